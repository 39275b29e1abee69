package com.miremex.ui;

import java.util.ArrayList;
import java.util.List;

/**
 * A version of the program, such as "8.7.2" or "8.7.2.202412011200": dot-separated parts, compared
 * part by part, numerically where both parts are numbers and as text otherwise; a missing part
 * counts as 0.
 */
public class SimulationDetails implements Comparable<SimulationDetails> {

    private final String text;
    private final List<String> parts = new ArrayList<String>();

    private SimulationDetails(String text) {
        this.text = text;
        for (String part : text.split("\\.")) { //$NON-NLS-1$
            parts.add(part.trim());
        }
    }

    /**
     * @param version the version as written
     * @return the version
     * @throws IllegalArgumentException if the text is null or empty
     */
    public static SimulationDetails parse(String version) {
        if (version == null || version.trim().isEmpty()) {
            throw new IllegalArgumentException("No version given"); //$NON-NLS-1$
        }
        return new SimulationDetails(version.trim());
    }

    @Override
    public int compareTo(SimulationDetails other) {
        int count = Math.max(parts.size(), other.parts.size());
        for (int i = 0; i < count; i++) {
            String mine = i < parts.size() ? parts.get(i) : "0"; //$NON-NLS-1$
            String theirs = i < other.parts.size() ? other.parts.get(i) : "0"; //$NON-NLS-1$
            int result;
            if (mine.matches("\\d+") && theirs.matches("\\d+")) { //$NON-NLS-1$ //$NON-NLS-2$
                result = new java.math.BigInteger(mine).compareTo(new java.math.BigInteger(theirs));
            } else {
                result = mine.compareTo(theirs);
            }
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof SimulationDetails && compareTo((SimulationDetails) obj) == 0;
    }

    @Override
    public int hashCode() {
        // Trailing zero parts do not change the version, so they do not change the hash.
        int end = parts.size();
        while (end > 1 && parts.get(end - 1).matches("0+")) { //$NON-NLS-1$
            end--;
        }
        int hash = 0;
        for (int i = 0; i < end; i++) {
            String part = parts.get(i);
            hash = 31 * hash + (part.matches("\\d+") ? new java.math.BigInteger(part).hashCode() : part.hashCode()); //$NON-NLS-1$
        }
        return hash;
    }

    /**
     * @return the version as written
     */
    @Override
    public String toString() {
        return text;
    }
}
