/*
 * Exposes the dialog texts as static String fields that Eclipse NLS fills once, by reflection,
 * from the properties bundle named below. The filling happens when the class is first used. Code
 * reads a field directly, and the class holds no other state.
 */
package com.miremex.ui;

import org.eclipse.osgi.util.NLS;

/**
 * Messages shown in dialogs, read from DialogMessages.properties beside this class.
 */
public final class DialogMessages extends NLS {

    /**
     * Base name of the bundle, resolved through this class's class loader; NLS looks for
     * locale-specific variants of the file before the default one.
     */
    private static final String BUNDLE_NAME = "com.miremex.ui.DialogMessages"; //$NON-NLS-1$

    /**
     * Each field name is a key of the properties file, matched exactly and case-sensitively, so
     * ERROR_MESSAGE and errorMessage are two separate texts. Renaming a field without renaming its
     * key loses its text. The fields are listed in ASCII order of name.
     */
    public static String A;
    public static String AGENTS_LIMIT_TEXT;
    public static String CANNOT_CREATE_FOLDER;
    public static String E;
    public static String ELEMENT_LIMIT;
    public static String ELEMENT_LIMIT_FORMAT;
    public static String ENGINE_COPY_ERROR;
    public static String EO_LIMIT_TEXT;
    public static String ERROR_MESSAGE;
    public static String EXPORT_ERROR;
    public static String EXPORT_FAILED;
    public static String EXPORT_SUCCESS;
    public static String EXPORT_SUCCESS_MESSAGE;
    public static String EXPORT_TASK;
    public static String EXPORT_TITLE;
    public static String FEATURE_NOT_LICENSED;
    public static String FLAGGED_ELEMENT_LIMIT;
    /**
     * Mixed-case keys such as FileNotReadable sort here among the uppercase ones because ASCII
     * ranks every capital letter before any lowercase letter.
     */
    public static String FileNotReadable;
    public static String FileTooLarge;
    public static String FileTooLargeHint;
    public static String HTML_ERROR;
    public static String INVALID_LICENSE_STATE;
    public static String LICENSE_MODE_ERROR;
    public static String LIMIT_EXCEEDED;
    public static String MoveCommandName;
    public static String NO_LICENSE_MESSAGE;
    public static String OPTIMIZER_COPY_ERROR;
    public static String OPTIMIZER_NOT_FOUND;
    public static String OVERWRITE_CONFIRM_MESSAGE;
    public static String OVERWRITE_CONFIRM_TITLE;
    public static String OVERWRITE_MESSAGE;
    public static String OVERWRITE_TITLE;
    public static String R;
    public static String README_ERROR;
    public static String RUN_SCRIPT_ERROR;
    public static String SELECTED_COUNT_FORMAT;
    public static String UNSUPPORTED_LICENSE_MODE;
    public static String UNSUPPORTED_RESPONSE;
    public static String UP_TO_DATE_MESSAGE;
    public static String UP_TO_DATE_TITLE;
    public static String X;
    /**
     * The lowercase block starts here; its first four keys come before agentLimitExceeded because
     * capitals W to Z rank below lowercase g.
     */
    public static String aW;
    public static String aX;
    public static String aY;
    public static String aZ;
    /**
     * NLS assigns only public static non-final String fields, so every message field here keeps
     * that form.
     */
    public static String agentLimitExceeded;
    public static String agentLimitExceededIntro;
    public static String autosaveFailedMessage;
    public static String ba;
    public static String bb;
    public static String bc;
    public static String bd;
    public static String be;
    public static String bg;
    public static String bh;
    public static String bi;
    public static String bj;
    public static String bk;
    public static String bo;
    public static String bq;
    public static String br;
    public static String bs;
    public static String bt;
    public static String buildErrorFormat;
    public static String buildFailedMessage;
    public static String buildSucceededMessage;
    public static String buildTimeFormat;
    public static String buildWhileDebuggingWarning;
    public static String buildingTaskName;
    public static String by;
    public static String c;
    public static String classLimitFormat;
    public static String commandName;
    public static String copyErrorPrefix;
    public static String copyErrorTitle;
    public static String cvsStatusTitle;
    public static String d;
    public static String deleteCommandName;
    public static String deleteConfirmMessage;
    public static String deleteConfirmTitle;
    public static String dimensionElementName;
    public static String dimensionLimitFormat;
    public static String dongleButtonLabel;
    public static String duplicateFieldNameFormat;
    public static String educationalLimitPrefix;
    public static String embeddedObjectLimitFormat;
    public static String error;
    public static String errorMessage;
    public static String errorTitle;
    public static String exportErrorMessage;
    public static String exportQuestionTitle;
    public static String exportWithErrorsQuestion;
    public static String groundLimitMessage;
    public static String j;
    public static String libraryLimitFormat;
    public static String libraryPropertyChangeCommandName;
    public static String licenseButtonLabel;
    public static String licenseErrorMessage;
    public static String licenseNotAllowed;
    public static String licenseWizardButton;
    public static String maxAgentsFormat;
    public static String modelElementKind;
    public static String modelNeedsUpdate;
    public static String modelUpToDate;
    public static String nameAlreadyInUse;
    public static String nameValidationTarget;
    public static String noActiveObjectClassForDebug;
    public static String noActiveObjectClassForRun;
    public static String pleLimitPrefix;
    public static String primaryButtonLabel;
    public static String professionalLimitPrefix;
    public static String q;
    public static String retryButton;
    public static String saveModelsButton;
    public static String servicesLimitFormat;
    public static String supportExpired;
    public static String supportRegistrationText;
    public static String teamFeatureUnavailable;
    public static String unknownKeyType;
    public static String unknownLicenseMode;
    public static String unknownLicenseType;
    public static String unsavedModelsFormat;
    public static String unsavedModelsTitle;
    public static String unsupportedLicenseMode;
    public static String variableLimitFormat;

    static {
        // Runs once when the class initializes, before any field can be read, so no caller sees
        // the fields unloaded. A field with no key in the file is set by NLS to a missing-message
        // text rather than left null.
        NLS.initializeMessages(BUNDLE_NAME, DialogMessages.class);
    }

    /**
     * The private constructor keeps the class from being instantiated; only its static fields are
     * used.
     */
    private DialogMessages() {
    }
}
