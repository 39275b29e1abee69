package com.xj.miremex.application;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The application's command line: model files to open, or, with -run, one model and the name of
 * its experiments to run. Other options are skipped. The same arguments are read back from their
 * preference string, whose entries are separated by "|".
 */
public final class Arguments {

    private static final String RUN_OPTION = "-run"; //$NON-NLS-1$
    private static final String SEPARATOR = "|"; //$NON-NLS-1$

    private final List<String> filenames = new ArrayList<String>();
    private String modelToRun;
    private String experimentToRun;

    /**
     * @param args the command line as a String[], or a preference string made by
     *            toPreferenceString; null for none
     */
    public Arguments(Object args) {
        List<String> list = new ArrayList<String>();
        if (args instanceof String[]) {
            list.addAll(Arrays.asList((String[]) args));
        } else if (args instanceof String && ((String) args).length() > 0) {
            list.addAll(Arrays.asList(((String) args).split("\\|"))); //$NON-NLS-1$
        }
        for (int i = 0; i < list.size(); i++) {
            String arg = list.get(i);
            if (RUN_OPTION.equals(arg)) {
                modelToRun = i + 1 < list.size() ? list.get(++i) : null;
                experimentToRun = i + 1 < list.size() ? list.get(++i) : null;
            } else if (!arg.startsWith("-")) { //$NON-NLS-1$
                filenames.add(arg);
            }
        }
    }

    public List<String> getFilenames() {
        return filenames;
    }

    public String getModelToRun() {
        return modelToRun;
    }

    public String getExperimentToRun() {
        return experimentToRun;
    }

    /**
     * The file names, or else the run option with its model and experiment, separated by "|".
     */
    public String toPreferenceString() {
        if (!filenames.isEmpty()) {
            return String.join(SEPARATOR, filenames);
        }
        if (modelToRun == null) {
            return ""; //$NON-NLS-1$
        }
        return RUN_OPTION + SEPARATOR + modelToRun + (experimentToRun == null ? "" : SEPARATOR + experimentToRun); //$NON-NLS-1$
    }
}
