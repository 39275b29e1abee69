package com.xj.miremex.preferences;

import java.util.HashMap;
import java.util.Map;

/**
 * The settings of the workspace that outlive a session: the last place each model or library was
 * exported to, and the custom properties that dialogs keep by name (such as the library export
 * options "externalize" and "javadoc").
 */
public class WorkspaceSettings {

    private final Map<Long, String> exportHistory = new HashMap<Long, String>();
    private final Map<String, Object> customProperties = new HashMap<String, Object>();

    /**
     * The path that the element of the id was last exported to, or null when it never was.
     */
    public String getExportHistory(long elementId) {
        return exportHistory.get(elementId);
    }

    public void addToExportHistory(long elementId, String path) {
        exportHistory.put(elementId, path);
    }

    /**
     * The value kept under the name, or null when there is none.
     */
    public Object getCustomProperty(String name) {
        return customProperties.get(name);
    }

    public void setCustomProperty(String name, Object value) {
        customProperties.put(name, value);
    }

    private final java.util.List<String> openModelsHistory = new java.util.ArrayList<String>();

    /**
     * The model files opened, each once, the last opened last (the "Recent models" menu).
     */
    public java.util.List<String> getOpenModelsHistory() {
        return java.util.Collections.unmodifiableList(openModelsHistory);
    }

    /**
     * Puts the model file at the end of the history, as the last opened.
     */
    public void addToOpenModelsHistory(String fileName) {
        openModelsHistory.remove(fileName);
        openModelsHistory.add(fileName);
    }
}
