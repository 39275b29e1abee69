package com.xj.miremex.actions.file;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * The action that opens models. So far it holds the format of the dates in the SVN revision
 * labels of models ("revision date author").
 */
public class OpenModelAction {

    public static final DateFormat SVN_LABEL_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm"); //$NON-NLS-1$
}
