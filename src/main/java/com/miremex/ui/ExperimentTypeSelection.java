package com.miremex.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * The name and the type of a new experiment, as the first page of the experiment wizard asks
 * them: a name field and one radio button for each type. A simulation is chosen at first.
 */
public class ExperimentTypeSelection extends Composite {

    /**
     * The kinds of experiment the wizard creates. SIMULATION, OPTIMIZATION and PARAM_VARIATION are
     * created from the first page alone; the others have pages of their own.
     */
    public enum Type {
        SIMULATION(UiMessages.experimentTypeSimulation, false),
        OPTIMIZATION(UiMessages.experimentTypeOptimization, false),
        PARAM_VARIATION(UiMessages.experimentTypeParamVariation, false),
        COMPARE_RUNS(UiMessages.experimentTypeCompareRuns, true),
        MONTE_CARLO(UiMessages.experimentTypeMonteCarlo, true),
        SENSITIVITY_ANALYSiS(UiMessages.experimentTypeSensitivity, true),
        CALIBRATION(UiMessages.experimentTypeCalibration, true),
        CUSTOM(UiMessages.experimentTypeCustom, true);

        private final String label;
        private final boolean hasPages;

        Type(String label, boolean hasPages) {
            this.label = label;
            this.hasPages = hasPages;
        }

        public String getLabel() {
            return label;
        }

        /**
         * Whether the wizard asks more of this type on pages after the first.
         */
        public boolean hasPages() {
            return hasPages;
        }
    }

    private Text nameText;
    private Type type = Type.SIMULATION;

    /**
     * @param listener told of each change of the name or of the type, or null
     */
    public ExperimentTypeSelection(Composite parent, int style, final ModifyListener listener) {
        super(parent, style);
        setLayout(new GridLayout(2, false));

        new Label(this, SWT.NONE).setText(UiMessages.nameLabel);
        nameText = new Text(this, SWT.SINGLE | SWT.BORDER);
        nameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        if (listener != null) {
            nameText.addModifyListener(listener);
        }

        Group group = new Group(this, SWT.NONE);
        group.setText(UiMessages.experimentTypeLabel);
        group.setLayout(new GridLayout(1, false));
        GridData groupData = new GridData(SWT.FILL, SWT.FILL, true, true);
        groupData.horizontalSpan = 2;
        group.setLayoutData(groupData);
        for (final Type t : Type.values()) {
            final Button radio = new Button(group, SWT.RADIO);
            radio.setText(t.getLabel());
            radio.setSelection(t == type);
            radio.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    if (radio.getSelection()) {
                        type = t;
                        if (listener != null) {
                            listener.modifyText(null);
                        }
                    }
                }
            });
        }
    }

    /**
     * The field holding the name of the new experiment.
     */
    public Text getNameText() {
        return nameText;
    }

    /**
     * The type chosen, never null.
     */
    public Type getType() {
        return type;
    }
}
