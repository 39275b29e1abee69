package com.xj.miremex.objectmodel.elements.graphical.connectivity;

import com.xj.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;

/**
 * A database that an agent type connects to. An Excel or Access database is a file, named
 * relative to the model folder (or an absolute path).
 */
public class Database extends AbstractGraphicalElement {

    private DatabaseTypeEnum databaseType = DatabaseTypeEnum.EXCEL_ACCESS;
    private String dbFileName = ""; //$NON-NLS-1$

    public DatabaseTypeEnum getDatabaseType() {
        return databaseType;
    }

    public void setDatabaseType(DatabaseTypeEnum databaseType) {
        this.databaseType = databaseType;
    }

    /**
     * The file of an Excel or Access database, "" when not chosen.
     */
    public String getDbFileName() {
        return dbFileName;
    }

    public void setDbFileName(String dbFileName) {
        this.dbFileName = dbFileName;
    }
}
