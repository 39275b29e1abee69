/*
 * Holds the translated texts of the views and editors as public static String fields that
 * Eclipse's NLS fills in one pass when the class is first initialized. NLS matches each field to
 * the key of the same name in the bundle. After that, callers simply read a field such as
 * Messages2.Browse and get the text for the running locale. Nothing needs to be called first,
 * because touching any field runs the static initializer before the value is read.
 */
package com.miremex.ui;

import org.eclipse.osgi.util.NLS;

/**
 * Messages of the views and editors, read from Messages2.properties beside this class.
 */
public final class Messages2 extends NLS {

    /**
     * The base name is dotted like a class name without the .properties suffix. NLS turns it into
     * a resource path and looks for locale variants first, such as a Messages2_de.properties next
     * to the default file.
     */
    private static final String BUNDLE_NAME = "com.miremex.ui.Messages2"; //$NON-NLS-1$

    /**
     * The field names must match their keys exactly, including case. Renaming a field therefore
     * means renaming the key in the default properties file and in every translation as well.
     * Under Eclipse's NLS, a field with no matching key gets a "missing message" marker text
     * instead of a translation.
     */
    public static String AGENT_BUTTON_CASES_HEADER;
    public static String AGENT_TYPE_BUTTON_CASES;
    public static String AGENT_TYPE_BUTTON_DESCRIPTION;
    public static String AGENT_TYPE_BUTTON_TITLE;
    public static String Browse;
    public static String CONFIRMATION_MESSAGE_FORMAT;
    public static String CONFIRMATION_PROCEED_BUTTON;
    public static String CUSTOM_EXPERIMENT_PAGE_DESCRIPTION;
    public static String CUSTOM_EXPERIMENT_PAGE_TITLE;
    public static String Clear;
    public static String DONT_ASK_AGAIN_CHECKBOX;
    public static String ERROR_TITLE;
    public static String Icon16Link;
    public static String Icon32Link;
    public static String ImageFilesFilter;
    public static String LABEL_BOOLEAN;
    public static String LABEL_CALIBRATION_PRIMARY;
    public static String LABEL_CALIBRATION_SECONDARY;
    public static String LABEL_CHART_DATA_PRIMARY;
    public static String LABEL_CHART_DATA_SECONDARY;
    public static String LABEL_CONTINUOUS;
    public static String LABEL_DESIGN;
    public static String LABEL_DISCRETE;
    public static String LABEL_FIXED;
    public static String LABEL_INTEGER;
    public static String LibraryEditor_ClassIconsHint;
    public static String LibraryEditor_ClassesHint;
    public static String LibraryEditor_ClassesSection;
    public static String LibraryEditor_Description;
    public static String LibraryEditor_DescriptionHint;
    public static String LibraryEditor_Export;
    public static String LibraryEditor_ExportHint;
    public static String LibraryEditor_ExportImportSection;
    public static String LibraryEditor_GeneralHint;
    public static String LibraryEditor_GeneralSection;
    public static String LibraryEditor_LibraryIconHint;
    public static String LibraryEditor_Name;
    public static String LibraryEditor_Open;
    public static String LibraryEditor_OpenHint;
    public static String LibraryEditor_OpenPrefix;
    public static String LibraryEditor_Provider;
    public static String LibraryEditor_TabTitle;
    public static String LibraryEditor_Title;
    public static String LibraryEditor_Version;
    public static String MoveDown;
    public static String MoveUp;
    public static String POPULATION_BUTTON_CASES;
    public static String POPULATION_BUTTON_DESCRIPTION;
    public static String POPULATION_BUTTON_TITLE;
    public static String SINGLE_AGENT_BUTTON_CASES;
    public static String SINGLE_AGENT_BUTTON_DESCRIPTION;
    public static String SINGLE_AGENT_BUTTON_TITLE;
    /**
     * Keys in camel case and in upper case with underscores are loaded in the same way, since only
     * the exact spelling of the name matters to the lookup.
     */
    public static String addParameter;
    public static String agentTypeLabel;
    public static String autosaveJobName;
    public static String browseButton;
    public static String confirmOpenJavaEditorMessage;
    public static String confirmOpenJavaEditorTitle;
    public static String connectionError;
    public static String defaultValueLabel;
    public static String distributionLabel;
    public static String distributionValuesLabel;
    public static String educationalEdition;
    public static String elementColumnTitle;
    public static String enterpriseEdition;
    public static String errorDialogTitle;
    public static String errorTitle;
    public static String existingOptionList;
    public static String exportPageDescription;
    public static String exportPageTitle;
    public static String expressionLabel;
    public static String expressionOption;
    public static String gettingStartedTitle;
    public static String inputDialogTitle;
    public static String internalError;
    public static String invalidModelName;
    public static String invalidPackageName;
    public static String ioError;
    public static String ir;
    public static String locationColumnTitle;
    public static String malformedReplyError;
    public static String messageColumnTitle;
    public static String modelFileExists;
    public static String modelFileNotFound;
    public static String modelFolderLabel;
    public static String modelLabel;
    public static String modelLocationLabel;
    public static String modelNameLabel;
    public static String modelSelectionDescription;
    public static String modelSelectionTitle;
    public static String nameInUse;
    public static String nameLabel;
    public static String newModelPageDescription;
    public static String newModelTitle;
    public static String newOptionList;
    public static String newOptionsListWizardTitle;
    public static String noRouteError;
    /**
     * These short names are kept exactly as written because they are bundle keys, and the
     * properties files must use the same spelling.
     */
    public static String oP;
    public static String oQ;
    public static String oR;
    public static String packageInUse;
    public static String packageNameLabel;
    public static String parameterColumn;
    public static String parametersTitle;
    public static String pathError;
    public static String preparingModelFiles;
    public static String professionalEdition;
    public static String professionalTitle;
    public static String samplesTitle;
    public static String savePasswordCheckbox;
    public static String singleAgentLabel;
    public static String supportTitle;
    public static String timeoutError;
    public static String totalWarning;
    public static String typeLabel;
    public static String unknownHostError;
    public static String uploadingModel;
    public static String welcomePageOptionText;
    public static String whatsNewTitle;

    static {
        // The fields have no initializers of their own, so their values come only from this call.
        // A field given an initializer after this block would overwrite the loaded text.
        NLS.initializeMessages(BUNDLE_NAME, Messages2.class);
    }

    /**
     * The private constructor prevents instances; the class serves only as a holder of static
     * texts.
     */
    private Messages2() {
    }
}
