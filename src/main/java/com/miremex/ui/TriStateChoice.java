package com.miremex.ui;

/**
 * A choice of yes, no or "as the model says" in the export wizards' combos (e.g. whether an
 * exported applet shows its 3D window). The combos list the values in this order.
 */
public enum TriStateChoice {
	DEFAULT(null, UiMessages.triStateDefault),
	YES(Boolean.TRUE, UiMessages.triStateYes),
	NO(Boolean.FALSE, UiMessages.triStateNo);

	private final Boolean value;
	private final String label;

	TriStateChoice(Boolean value, String label) {
		this.value = value;
		this.label = label;
	}

	/**
	 * The choice as a flag: null for the model's own setting.
	 */
	public Boolean toBoolean() {
		return value;
	}

	public String getLabel() {
		return label;
	}
}
