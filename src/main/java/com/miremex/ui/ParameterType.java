package com.miremex.ui;

/**
 * Parameter value type to expect in the UI
 *
 */
public enum ParameterType {
	/**
	 * NONE is the default type in ValueSpecBuilder.
	 */
	NONE,
	EXPRESSION,
	OPTION_LIST,
	CUSTOM_DISTRIBUTION,
	AGENT_TYPE,
	SINGLE_AGENT;
}
