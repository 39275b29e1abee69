package com.xj.miremex.properties;

import com.xj.miremex.objectmodel.elements.draw.util.PropertyEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays out the properties that a section of the property sheet shows.
 */
public final class PropertiesUtils {

    private PropertiesUtils() {
    }

    /**
     * Splits the properties of a section into its lines, in order: a property that is placed under
     * another ({@link PropertyEntry#getTopAdjacement()}) starts a new line; any other continues the
     * line of the property before it. The first property starts the first line.
     */
    public static List<List<PropertyEntry>> transformToLevels(List<PropertyEntry> entries) {
        List<List<PropertyEntry>> levels = new ArrayList<List<PropertyEntry>>();
        List<PropertyEntry> level = null;
        for (PropertyEntry entry : entries) {
            if (level == null || entry.getTopAdjacement() != null) {
                level = new ArrayList<PropertyEntry>();
                levels.add(level);
            }
            level.add(entry);
        }
        return levels;
    }
}
