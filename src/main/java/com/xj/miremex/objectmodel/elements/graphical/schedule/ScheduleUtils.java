package com.xj.miremex.objectmodel.elements.graphical.schedule;

import java.util.Locale;

/**
 * Helpers of the schedules of a model.
 */
public final class ScheduleUtils {

    private ScheduleUtils() {
    }

    /**
     * The locale the operating system formats dates and numbers with, whatever language the
     * program shows.
     */
    public static Locale getSystemLocale() {
        return Locale.getDefault(Locale.Category.FORMAT);
    }
}
