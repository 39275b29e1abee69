package com.miremex.ui;

/**
 * A wizard page that hosts a panel editing the values of parameters, such as a
 * {@link ParamRangePanel}.
 */
public interface ParamEditorHost {
}
