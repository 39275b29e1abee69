package com.xj.miremex.objectmodel.elements.graphical.connectivity;

/**
 * The kind of database a database element connects to.
 */
public enum DatabaseTypeEnum {
    /** An Excel or Access file, named relative to the model folder. */
    EXCEL_ACCESS
}
