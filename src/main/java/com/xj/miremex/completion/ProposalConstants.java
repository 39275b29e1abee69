/*
 * Shared string constants for completion: the names of java.lang.Object and its members, the array
 * length field and the array bracket suffix, plus a fixed set of simple type names.
 */
package com.xj.miremex.completion;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public final class ProposalConstants {
	
	public static final String FULLY_QUALIFIED_OBJECT_CLASS_NAME = "java.lang.Object";
	public static final String SIMPLE_OBJECT_CLASS_NAME = "Object";
	public static final String TO_STRING_METHOD_NAME = "toString";
	public static final String HASHCODE_METHOD_NAME = "hashCode";
	public static final String EQUALS_METHOD_NAME = "equals";
	public static final String CLONE_METHOD_NAME = "clone";
	public static final String FINALIZE_METHOD_NAME = "finalize";
	public static final String ARRAY_LEGTH_FIELD = "length";
	public static final String ARRAY_SQUARE_BRACKETS = "[]";
	
	/**
	 * Built once at class load from the listed names. Membership checks are exact and
	 * case-sensitive, and because the field is a public HashSet, any code can add or remove
	 * entries.
	 */
	public static final Set<String> terminalSet = new HashSet<String>(Arrays.asList("Shape", "AbstractShapeGISMap", "Chart", 
			"ShapeButton", "ShapeCheckBox", "ShapeComboBox", "ShapeFileChooser", "ShapeListBox", "ShapeProgressBar", 
			"ShapeRadioButtonGroup", "ShapeSlider", "ShapeTextField", "ShapeWindow3D", "MarkupShape", 
			"AbstractMarkupSubunit", "ChartItem", "ConnectivityBase", "AgentList", "EventOriginator", "Experiment", 
			"LinkToAgent", "AbstractLinkToAgentImpl", "Locatable2D", "Point"));
}
