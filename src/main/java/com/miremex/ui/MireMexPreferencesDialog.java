/*
 * Builds and runs a resizable, tabbed preferences dialog with general, connection and keys tabs,
 * plus a server tab only when PreferenceHolder.getMode() returns 3 or 4. createDialogArea lays out
 * the tab folder and the page composites, then each create*Page method adds widgets to its page
 * and fills them from the plugin Preferences, the instance-scope nodes "com.xj.miremex.core" and
 * "com.xj.miremex.ui", the debug UI preference store and the "osgi.nl" system property. Some
 * values read at load time, such as the autosave settings and the language, are kept in fields so
 * the OK handling can compare them with what is shown. On OK, savePreferences writes the widget
 * values back and calls AutosaveManager only when the autosave state changed,
 * applyDebugPreferences stores the compile-error launch choice, and applyLanguage switches
 * language and prompts a restart when it differs. The keys table's mouse listener and
 * keyCaptureListener share selectedItem and selectedRow while a shortcut is being edited.
 */
package com.miremex.ui;

import com.xj.miremex.application.AutosaveManager;
import com.xj.miremex.components.combo.ALCombo;
import com.xj.miremex.preferences.MireMexPreferencesPlugin;

import java.util.Locale;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.debug.internal.ui.DebugUIPlugin;
import org.eclipse.jface.bindings.keys.KeySequence;
import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

/**
 * A dialog for the preferences
 */
public class MireMexPreferencesDialog extends TrayDialog {

	/**
	 * Matches any string with no whitespace character, including the empty string. The server host
	 * field tests it after trimming, so only whitespace inside the value makes the input fail.
	 */
	public static final String nonWhitespacePattern = "[^\\s]*";

    /**
     * Upper bound of the autosave period spinner. savePreferences also clamps the shown period to
     * this value before it stores anything.
     */
    public static final int maxAutosavePeriod = 30;
    /**
     * Lower bound of the autosave period spinner, so the dialog cannot set a period below one.
     */
    public static final int minAutosavePeriod = 1;

    /**
     * Tab page composites. serverPage is created only under the mode check in createDialogArea and
     * stays null otherwise.
     */
    private Composite generalPage;
    private Composite connectionPage;
    private Composite keysPage;
    private Composite webPage;
    private Composite serverPage;

    // paints the one-pixel-wide line below a section
    PaintListener separatorPainter = new PaintListener() {
        @Override
        public void paintControl(PaintEvent event) {
            // The cast holds because this listener is only added to the page composites. The line
            // runs along the composite's own bottom pixel row, from x 0 to width minus one, so a
            // 400 by 300 page gets a line from (0, 299) to (399, 299) in the widget shadow color.
            Composite widget = (Composite) event.widget;
            Point size = widget.getSize();
            event.gc.setForeground(event.display.getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
            event.gc.drawLine(0, size.y - 1, size.x - 1, size.y - 1);
        }
    };

 // General page
    private Button renamePreviewButton;
    /**
     * Checkboxes for boolean plugin preferences. Each one is restored in createGeneralPage and
     * written back under the same key in savePreferences.
     */
    private Button secondOptionButton;
    private Button thirdOptionButton;
    private Button fourthOptionButton;
    private Button fifthOptionButton;
    private Button sixthOptionButton;
    private Button seventhOptionButton;
    /**
     * Unlike the other checkboxes, this one is read from and written to the "com.xj.miremex.core"
     * instance node, not the plugin Preferences.
     */
    private Button connectionCheckButton;
    private Button ninthOptionButton;
    private Button tenthOptionButton;

    // Connection page
    private Button serverEnableButton;
    /**
     * Connection fields. setConnectionControlsEnabled enables and disables them together with
     * their labels.
     */
    private Text hostText;
    private Text portText;
    private Text userText;
    private Text passwordText;

    // Web page
    private Text urlText;

    // Server page
    private Text serverHostText;

    // Web page
    private Button webEnableButton;

    /**
     * Labels are kept as fields so they can be greyed out together with the fields they describe.
     */
    private Label hostLabel;
    private Label hostPortLabel;
    private Label userLabel;
    private Label passwordLabel;
    private Label urlLabel;
    private Label serverHostLabel;

    // Keys table
    TableItem selectedItem;
    /**
     * Row index of selectedItem, set when a mouse-down lands inside a cell. The editor's
     * focus-lost handler writes a new value back only for row 0.
     */
    int selectedRow;
    /**
     * Holds exactly one row, and savePreferences reads the stored shortcut from row 0, column 1.
     */
    Table keysTable;
    /**
     * One editor is reused for every edit. Its current control is disposed before a new one is
     * attached, so at most one Text editor exists at a time.
     */
    TableEditor keysTableEditor;

    /**
     * Radio pair for the debug UI's compile-error launch setting. At most one is selected, and
     * neither is selected when the stored value is something else.
     */
    private Button alwaysStopButton;
    private Button promptButton;

    private String nationalLanguage; // language from "osgi.nl" when the page was built, compared with the selection on OK
    /**
     * Entries are added in the order of LanguageSupport.getLocales(), so a selection index maps
     * straight back to a locale in applyLanguage.
     */
    private CCombo languageCombo;

    /**
     * Autosave state as loaded in createGeneralPage. savePreferences compares the shown checkbox
     * and interval with these two to decide whether AutosaveManager must be called.
     */
    private boolean autosaveEnabled;
    private int savedAutosaveValue;
    private int autosavePeriod; // period as loaded from the preferences

    private Button autosaveCheckbox;
    private Label autosaveIntervalLabel;
    private Spinner autosaveSpinner;
    private Label periodSpinnerLabel;
    private Spinner autosavePeriodSpinner;
    private Label autosaveUnitLabel;
    /**
     * Read-only, holding the text "1" up to the machine's processor count. savePreferences parses
     * its text back into an int.
     */
    private CCombo processorCountCombo;

    private Label serverPortLabel;
    /**
     * Created only by createServerPage, so it exists only in the modes that get a server tab.
     */
    private Text serverPortText;

    private Button movingBlockButton;
    private Button singleClickButton;

    /**
     * Register a shell and and create widgets using another method.
     * 
     * @param parentShell
     *            the parent shell to register with
     */
    public MireMexPreferencesDialog(Shell parentShell) {
        super(parentShell);
        // Adds resizing to the inherited shell style bits rather than replacing them.
        setShellStyle(getShellStyle() | SWT.RESIZE);
        // Binds the general help context to the parent shell before any tab is chosen. The tab
        // folder listener in createDialogArea rebinds the dialog's own shell on later tab
        // switches.
        IWorkbench workbench = PlatformUI.getWorkbench();
        workbench.getHelpSystem().setHelp(parentShell,
                "com.xj.miremex.core.MireMexPreferences_General");
    }

    /**
     * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
     */
    @Override
    protected Control createDialogArea(Composite parent) {
        // Every tab folder and page sits inside this margin-less single-column composite, which is
        // also the returned dialog area.
        Composite topLevel = createPageComposite(parent);

        CTabFolder folder = new CTabFolder(topLevel, SWT.TOP);
        folder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        CTabItem generalTab = new CTabItem(folder, SWT.NONE);
        generalTab.setText(UiMessages.generalTabTitle);

        CTabItem connectionTab = new CTabItem(folder, SWT.NONE);
        connectionTab.setText(UiMessages.connectionTabTitle);

        CTabItem keysTab = new CTabItem(folder, SWT.NONE);
        keysTab.setText(UiMessages.keysTabTitle);

        CTabItem webTab = null;
        CTabItem serverTab = null;
        // modes 3 and 4 get the server tab
        if (PreferenceHolder.getMode() == 3 || PreferenceHolder.getMode() == 4) {
            serverTab = new CTabItem(folder, SWT.NONE);
            serverTab.setText(UiMessages.serverTabTitle);
        }

        // Switches the dialog shell's help context to match the selected tab. The server tab has
        // no case, so selecting it keeps whichever context was set last.
        folder.addSelectionListener(new SelectionAdapter() {            
            @Override
            public void widgetSelected(SelectionEvent event) {
                if (event.item.equals(generalTab)) {
                IWorkbench workbench = PlatformUI.getWorkbench();
                workbench.getHelpSystem().setHelp(getShell(),
                        "com.xj.miremex.core.MireMexPreferences_General");
                } else if  (event.item.equals(connectionTab)) {
                    IWorkbench workbench = PlatformUI.getWorkbench();
                    workbench.getHelpSystem().setHelp(getShell(),
                            "com.xj.miremex.core.MireMexPreferences_Connection");
                } else if  (event.item.equals(keysTab)) {
                    IWorkbench workbench = PlatformUI.getWorkbench();
                    workbench.getHelpSystem().setHelp(getShell(),
                            "com.xj.miremex.core.MireMexPreferences_Keys");
                }
            }
        });

        // Each page is a white composite placed under its tab with separatorPainter attached. The
        // connection and server pages use four columns so that a label, field, label, field
        // sequence fills one row.
        generalPage = new Composite(folder, SWT.NONE);
        generalPage.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
        generalPage.setLayout(new GridLayout());
        generalPage.addPaintListener(separatorPainter);
        generalTab.setControl(generalPage);

        connectionPage = new Composite(folder, SWT.NONE);
        connectionPage.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
        connectionPage.setLayout(new GridLayout(4, false));
        connectionPage.addPaintListener(separatorPainter);
        connectionTab.setControl(connectionPage);

        keysPage = new Composite(folder, SWT.NONE);
        keysPage.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
        keysPage.setLayout(new GridLayout());
        keysPage.addPaintListener(separatorPainter);
        keysTab.setControl(keysPage);

        // Repeats the mode check so that serverTab is used only when it was created above;
        // otherwise it is still null here.
        if (PreferenceHolder.getMode() == 3 || PreferenceHolder.getMode() == 4) {
	        serverPage = new Composite(folder, SWT.NONE);
	        serverPage.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
	        serverPage.setLayout(new GridLayout(4, false));
	        serverPage.addPaintListener(separatorPainter);
	        serverTab.setControl(serverPage);
        }

        // The pages are filled only after every page composite exists, because each create method
        // adds its widgets to one of these fields.
        folder.setSelection(0);
        createGeneralPage();
        createConnectionPage();
        createKeysPage();
        // Same mode check again. createServerPage needs serverPage, and savePreferences applies
        // the same guard before reading the server fields.
        if (PreferenceHolder.getMode() == 3 || PreferenceHolder.getMode() == 4) {
        	createServerPage();
        }

        return topLevel;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(UiMessages.dialogTitle);
    }

    /**
     * Single-column grid with zero margins, vertical and horizontal spacing converted from dialog
     * units to pixels, and the dialog font applied.
     */
    private Composite createPageComposite(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);

        GridLayout layout = new GridLayout();
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        layout.verticalSpacing = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING);
        layout.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);
        layout.numColumns = 1;
        composite.setLayout(layout);
        composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        applyDialogFont(composite);

        return composite;
    }

    private void createGeneralPage() {

        // Span 1 matches the general page's single-column grid.
        addSectionHeader(generalPage, UiMessages.generalSectionTitle, 1);
        renamePreviewButton = new Button(generalPage, SWT.CHECK);
        renamePreviewButton.setBackground(generalPage.getBackground());
        renamePreviewButton.setText(UiMessages.renamePreviewText);
        secondOptionButton = new Button(generalPage, SWT.CHECK);
        secondOptionButton.setBackground(generalPage.getBackground());
        secondOptionButton.setText(UiMessages.secondOptionText);
        thirdOptionButton = new Button(generalPage, SWT.CHECK);
        thirdOptionButton.setBackground(generalPage.getBackground());
        thirdOptionButton.setText(UiMessages.thirdOptionText);
        fourthOptionButton = new Button(generalPage, SWT.CHECK);
        fourthOptionButton.setBackground(generalPage.getBackground());
        fourthOptionButton.setText(UiMessages.fourthOptionText);
        fifthOptionButton = new Button(generalPage, SWT.CHECK);
        fifthOptionButton.setBackground(generalPage.getBackground());
        fifthOptionButton.setText(UiMessages.fifthOptionText);
        sixthOptionButton = new Button(generalPage, SWT.CHECK);
        sixthOptionButton.setBackground(generalPage.getBackground());
        sixthOptionButton.setText(UiMessages.sixthOptionText);
        seventhOptionButton = new Button(generalPage, SWT.CHECK);
        seventhOptionButton.setBackground(generalPage.getBackground());
        seventhOptionButton.setText(UiMessages.seventhOptionText);

        // connection check        
        connectionCheckButton = new Button(generalPage, SWT.CHECK);
        connectionCheckButton.setBackground(generalPage.getBackground());
        connectionCheckButton.setText(UiMessages.connectionCheckText);

        ninthOptionButton = new Button(generalPage, SWT.CHECK);
        ninthOptionButton.setBackground(generalPage.getBackground());
        ninthOptionButton.setText(UiMessages.ninthOptionText);

        tenthOptionButton = new Button(generalPage, SWT.CHECK);
        tenthOptionButton.setBackground(generalPage.getBackground());
        tenthOptionButton.setText(UiMessages.tenthOptionText);

        // restore general preferences
        Preferences plugin_prefs = MireMexPreferencesPlugin.getDefault().getPluginPreferences();

        // The rename preview uses a literal key rather than a PreferenceKeys constant, and
        // savePreferences writes the same literal.
        renamePreviewButton.setSelection(plugin_prefs.getBoolean("RefactorRenamePreviewChanges"));
        secondOptionButton.setSelection(plugin_prefs.getBoolean(PreferenceKeys.SECOND_OPTION));
        thirdOptionButton.setSelection(plugin_prefs.getBoolean(PreferenceKeys.THIRD_OPTION));
        fourthOptionButton.setSelection(plugin_prefs.getBoolean(PreferenceKeys.FOURTH_OPTION));
        fifthOptionButton.setSelection(plugin_prefs.getBoolean(PreferenceKeys.FIFTH_OPTION));
        sixthOptionButton.setSelection(plugin_prefs.getBoolean(PreferenceKeys.SIXTH_OPTION));
        seventhOptionButton.setSelection(plugin_prefs.getBoolean(PreferenceKeys.SEVENTH_OPTION));

        // restore connection check state
        IEclipsePreferences checkPrefsNode = InstanceScope.INSTANCE.getNode("com.xj.miremex.core");
        // getBoolean falls back to PreferenceDefaults.CONNECTION_CHECK when this node has never
        // stored the key.
        connectionCheckButton.setSelection(checkPrefsNode.getBoolean(PreferenceKeys.CONNECTION_CHECK, PreferenceDefaults.CONNECTION_CHECK));
        
        ninthOptionButton.setSelection(plugin_prefs.getBoolean(PreferenceKeys.NINTH_OPTION));
        tenthOptionButton.setSelection(plugin_prefs.getBoolean(PreferenceKeys.TENTH_OPTION));

        // autosave settings
        MireMexPreferencesPlugin alPlugin = MireMexPreferencesPlugin.getDefault();
        // A stored 0 is treated as unset and becomes 10, so a fresh workspace shows 10 in the
        // period spinner. The field keeps that replaced value, and savePreferences compares
        // against it, so leaving 10 untouched writes nothing.
        autosavePeriod = alPlugin.getPreferenceStore().getInt(PreferenceKeys.AUTOSAVE_PERIOD);
        if (autosavePeriod == 0) {
            autosavePeriod = 10;
        }

        GridData dataLayout = new GridData(SWT.FILL, SWT.FILL, true, false);

        Composite periodComposite = new Composite(generalPage, SWT.NONE);
        periodComposite.setBackground(generalPage.getBackground());
        periodComposite.setLayout(new GridLayout(2, false));
        periodComposite.setLayoutData(dataLayout);

        periodSpinnerLabel = new Label(periodComposite, SWT.NONE);
        periodSpinnerLabel.setBackground(generalPage.getBackground());
        periodSpinnerLabel.setText(UiMessages.autosavePeriodText);

        // Minimum and maximum are set before the selection, and a Spinner adjusts an out-of-range
        // selection to fit. A stored period of 45 therefore shows as 30.
        autosavePeriodSpinner = new Spinner(periodComposite, SWT.BORDER);
        autosavePeriodSpinner.setMinimum(minAutosavePeriod);
        autosavePeriodSpinner.setMaximum(maxAutosavePeriod);
        autosavePeriodSpinner.setSelection(autosavePeriod);

        // flowchart connection options
        Group flowchartGroup = new Group(generalPage, SWT.NONE);
        flowchartGroup.setText(UiMessages.flowChartConnectionGroupTitle);
        flowchartGroup.setBackground(generalPage.getBackground());
        flowchartGroup.setLayout(new GridLayout(2, false));
        flowchartGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

        // Moving Block
        movingBlockButton = new Button(flowchartGroup, SWT.CHECK);
        movingBlockButton.setText(UiMessages.movingBlockText);
        movingBlockButton.setBackground(flowchartGroup.getBackground());
        // Single Click
        singleClickButton = new Button(flowchartGroup, SWT.CHECK);
        singleClickButton.setText(UiMessages.singleClickText);
        singleClickButton.setBackground(flowchartGroup.getBackground());

        // Literal keys that savePreferences writes back unchanged.
        movingBlockButton.setSelection(plugin_prefs.getBoolean("MireMex.ConnectionFlowChartsByMovingBlockCloseToAnotherBlock"));
        singleClickButton.setSelection(plugin_prefs.getBoolean("MireMex.ConnectionFlowChartsBySingleClickOnPort"));

        Group processorGroup = new Group(generalPage, SWT.NONE);
        processorGroup.setText(UiMessages.processorGroupTitle);
        processorGroup.setBackground(generalPage.getBackground());
        processorGroup.setLayout(new GridLayout(2, false));
        final GridData processorGroupLayout = new GridData(SWT.FILL, SWT.FILL, true, false);
        processorGroup.setLayoutData(processorGroupLayout);
        
        Label processorCountLabel = new Label(processorGroup, SWT.NONE);
        processorCountLabel.setText(UiMessages.processorCountText);
        processorCountLabel.setBackground(processorGroup.getBackground());

        GridData processorComboLayout = new GridData();
        processorComboLayout.widthHint = 40;
        // Read-only, so the user can pick only the counts added below.
        processorCountCombo = new ALCombo(processorGroup, SWT.BORDER | SWT.READ_ONLY);
        processorCountCombo.setBackground(processorGroup.getBackground());
        processorCountCombo.setLayoutData(processorComboLayout);

        final int availableProcessors = Runtime.getRuntime().availableProcessors();

        // Adds one entry per processor, from "1" up to the count, so a four-processor machine
        // offers 1, 2, 3 and 4.
        for (int i = 1; i <= availableProcessors; i++) {
            processorCountCombo.add(String.valueOf(i));
        }

        final int processorCount = plugin_prefs.getInt(PreferenceKeys.PROCESSOR_COUNT);
        // A stored count higher than this machine has, for example 12 on an eight-processor
        // machine, falls back to "1". Otherwise the stored number is shown as it is.
        processorCountCombo.setText(processorCount > availableProcessors ? "1" : String.valueOf(processorCount));
        // With a single processor the only entry is "1", so the combo is disabled.
        processorCountCombo.setEnabled(availableProcessors > 1);

        GridData processorInfoLayout = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
        processorInfoLayout.horizontalSpan = 2;
        final Label processorInfoLabel = new Label(processorGroup, SWT.WRAP);
        // The inner format chooses between the processor-count text and the single-processor text,
        // and its result is then inserted into the outer processor info format.
        processorInfoLabel.setText(String.format(UiMessages.processorInfoFormat, (availableProcessors > 1
                ? String.format(UiMessages.availableProcessorsFormat, availableProcessors)
                : UiMessages.singleProcessorText)));
        processorInfoLabel.setBackground(processorGroup.getBackground());
        processorInfoLabel.setLayoutData(processorInfoLayout);

        // compile errors launch behaviour group
        Group compileErrorsGroup = new Group(generalPage, SWT.NONE);
        compileErrorsGroup.setText(UiMessages.compileErrorsGroupTitle);
        compileErrorsGroup.setBackground(generalPage.getBackground());
        compileErrorsGroup.setLayout(new GridLayout(2, true));
        compileErrorsGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

        // Reads the launch-with-compile-errors choice from the debug UI store. Only "always" and
        // "prompt" select a radio button; any other value leaves both unselected.
        DebugUIPlugin dplugin = DebugUIPlugin.getDefault();
        IPreferenceStore debugPreferences = dplugin.getPreferenceStore();
        String cancel_launch_with_compile_errors = debugPreferences
                .getString("org.eclipse.debug.ui.cancel_launch_with_compile_errors");

        alwaysStopButton = new Button(compileErrorsGroup, SWT.RADIO);
        alwaysStopButton.setText(UiMessages.alwaysStopText);
        alwaysStopButton.setBackground(compileErrorsGroup.getBackground());

        promptButton = new Button(compileErrorsGroup, SWT.RADIO);
        promptButton.setText(UiMessages.promptText);
        promptButton.setBackground(compileErrorsGroup.getBackground());
        alwaysStopButton.setSelection(cancel_launch_with_compile_errors.equals("always"));
        promptButton.setSelection(cancel_launch_with_compile_errors.equals("prompt"));

        // Autosave Group
        GridData autosaveGroupLayout = new GridData(SWT.FILL, SWT.FILL, true, false);

        Group autosaveGroup = new Group(generalPage, SWT.NONE);
        autosaveGroup.setText(UiMessages.autosaveGroupTitle);
        autosaveGroup.setBackground(generalPage.getBackground());
        autosaveGroup.setLayout(new GridLayout(3, false));
        autosaveGroup.setLayoutData(autosaveGroupLayout);
        
        IPreferenceStore alPrefStore = alPlugin.getPreferenceStore();
        // Both values come from the same store as the period above. savePreferences uses them as
        // the baseline for detecting an autosave change.
        autosaveEnabled = alPrefStore.getBoolean(PreferenceKeys.AUTOSAVE_ENABLED);
        savedAutosaveValue = alPrefStore.getInt(PreferenceKeys.AUTOSAVE_VALUE);
        // Until an interval is saved here, autosave runs with the period that the start gave it.
        if (savedAutosaveValue == 0) {
            savedAutosaveValue = autosavePeriod;
        }

        GridData autosaveLayout = new GridData();
        autosaveLayout.horizontalSpan = 3;
        // The checkbox spans all three columns. Its listener greys out the interval label, spinner
        // and unit live as the box is toggled.
        autosaveCheckbox = new Button(autosaveGroup, SWT.CHECK);
        autosaveCheckbox.setBackground(generalPage.getBackground());
        autosaveCheckbox.setText(UiMessages.autosaveText);
        autosaveCheckbox.setLayoutData(autosaveLayout);
        autosaveCheckbox.setSelection(autosaveEnabled);
        autosaveCheckbox.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                setAutosaveControlsEnabled(autosaveCheckbox.getSelection());    
            }
        });

        GridData autosaveIntervalLayout = new GridData();
        autosaveIntervalLayout.horizontalIndent = 25;
        autosaveIntervalLabel = new Label(autosaveGroup, SWT.NONE);
        autosaveIntervalLabel.setBackground(generalPage.getBackground());
        autosaveIntervalLabel.setText(UiMessages.autosaveIntervalText);
        autosaveIntervalLabel.setLayoutData(autosaveIntervalLayout);

        GridData autosaveSpinnerLayout = new GridData();
        autosaveSpinnerLayout.horizontalIndent = 5;
        // Only a minimum of 1 is set here, so the interval spinner keeps the Spinner's default
        // maximum rather than the period bounds.
        autosaveSpinner = new Spinner(autosaveGroup, SWT.BORDER);
        autosaveSpinner.setMinimum(1);
        autosaveSpinner.setSelection(savedAutosaveValue);
        autosaveSpinner.setLayoutData(autosaveSpinnerLayout);

        autosaveUnitLabel = new Label(autosaveGroup, SWT.NONE);
        autosaveUnitLabel.setBackground(generalPage.getBackground());
        autosaveUnitLabel.setText(UiMessages.autosaveUnitText);

        // Locale selector
        GridData localeLayoutData = new GridData(SWT.FILL, SWT.FILL, true, false);

        Composite localeComposite = new Composite(generalPage, SWT.NONE);
        localeComposite.setBackground(generalPage.getBackground());
        localeComposite.setLayout(new GridLayout(2, false));
        localeComposite.setLayoutData(localeLayoutData);

        Label languageLabel = new Label(localeComposite, SWT.NONE);
        languageLabel.setText(UiMessages.languageText);
        languageLabel.setBackground(localeComposite.getBackground());

        GridData languageComboLayout = new GridData();
        languageCombo = new ALCombo(localeComposite, SWT.BORDER | SWT.READ_ONLY);
        languageCombo.setBackground(localeComposite.getBackground());
        languageCombo.setLayoutData(languageComboLayout);

        // Combo index i corresponds to locales[i]. Both the selection loop below and applyLanguage
        // rely on this.
        Locale[] locales = LanguageSupport.getLocales();
        for (Locale locale : locales) {
            languageCombo.add(LanguageSupport.getDisplayName(locale));
        }
        // Selects the first locale whose language code is a prefix of "osgi.nl". For "de_DE" that
        // is the first locale with language "de". If no locale matches, nothing is selected and
        // applyLanguage later does nothing.
        nationalLanguage = System.getProperty("osgi.nl");
        for (int i = 0; i < locales.length; ++i) {
            if (nationalLanguage.startsWith(locales[i].getLanguage())) {
                languageCombo.select(i);
                break;
            }
        }

        // Applies the loaded checkbox state to the interval controls. The selection listener only
        // reacts to later clicks, so without this call a disabled autosave would still show active
        // controls.
        setAutosaveControlsEnabled(autosaveCheckbox.getSelection());

        // the processor group is twice as wide as the wider of the two groups
        processorGroupLayout.widthHint = 2 * Math.max(compileErrorsGroup.computeSize(-1, -1).x, autosaveGroup.computeSize(-1, -1).x);
    }

    private void createConnectionPage() {
        // Span 4 makes the title and separator fill a whole row of the four-column page.
        addSectionHeader(connectionPage, UiMessages.connectionSectionTitle, 4);

        // The enable checkbox spans all four columns. Its listener enables or disables the host,
        // port, user and password controls to match.
        serverEnableButton = new Button(connectionPage, SWT.CHECK);
        serverEnableButton.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 4, 1));
        serverEnableButton.setText(UiMessages.enableText);
        serverEnableButton.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
        serverEnableButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                setConnectionControlsEnabled(serverEnableButton.getSelection());    
            }
        });

        hostLabel = new Label(connectionPage, SWT.NONE);
        hostLabel.setText(UiMessages.hostLabelText);
        hostLabel.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));

        hostText = new Text(connectionPage, SWT.BORDER);
        hostText.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));

        GridData labelLayout = new GridData();
        labelLayout.horizontalIndent = 15;
        hostPortLabel = new Label(connectionPage, SWT.NONE);
        hostPortLabel.setText(UiMessages.portLabelText);
        hostPortLabel.setLayoutData(labelLayout);
        hostPortLabel.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
        // The port field comes from createPortText, which reverts invalid input when the field
        // loses focus.
        portText = createPortText(connectionPage);

        userLabel = new Label(connectionPage, SWT.NONE);
        userLabel.setText(UiMessages.userLabelText);
        userLabel.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));

        userText = new Text(connectionPage, SWT.BORDER);
        userText.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));

        GridData passwordLabelLayout = new GridData();
        passwordLabelLayout.horizontalIndent = 15;
        passwordLabel = new Label(connectionPage, SWT.NONE);
        passwordLabel.setText(UiMessages.passwordLabelText);
        passwordLabel.setLayoutData(passwordLabelLayout);
        passwordLabel.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));

        // SWT.PASSWORD masks the typed characters. The value is still loaded and saved as plain
        // text through the plugin Preferences.
        passwordText = new Text(connectionPage, SWT.BORDER | SWT.PASSWORD);
        passwordText.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));

        // Values are loaded only after every widget exists. The enable state is then applied so
        // that disabled connection settings appear greyed out from the start.
        serverEnableButton.setSelection(MireMexPreferencesPlugin.getDefault().getPluginPreferences().getBoolean(PreferenceKeys.CONNECTION_ENABLED));
        hostText.setText(MireMexPreferencesPlugin.getDefault().getPluginPreferences().getString(PreferenceKeys.CONNECTION_HOST));
        portText.setText(MireMexPreferencesPlugin.getDefault().getPluginPreferences().getString(PreferenceKeys.CONNECTION_PORT));
        userText.setText(MireMexPreferencesPlugin.getDefault().getPluginPreferences().getString(PreferenceKeys.CONNECTION_USER));
        passwordText.setText(MireMexPreferencesPlugin.getDefault().getPluginPreferences().getString(PreferenceKeys.CONNECTION_PASSWORD));

        setConnectionControlsEnabled(serverEnableButton.getSelection());
    }

    private void createKeysPage() {
        addSectionHeader(keysPage, UiMessages.keysTabTitle, 1);
        createKeysTable();
    }

    /**
     * Builds a URL field and an enable checkbox on webPage, both filled from the
     * "com.xj.miremex.ui" instance node with fallbacks when nothing is stored.
     */
    private void createWebPage() {
        addSectionHeader(webPage, UiMessages.webSectionTitle, 2);

        urlLabel = new Label(webPage, SWT.NONE);
        urlLabel.setText(UiMessages.urlLabelText);
        urlLabel.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));

        urlText = new Text(webPage, SWT.BORDER);
        urlText.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));

        GridData utilityLayout = new GridData();
        utilityLayout.horizontalSpan = 2;

        webEnableButton = new Button(webPage, SWT.CHECK);
        webEnableButton.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
        webEnableButton.setText(UiMessages.enableText);
        webEnableButton.setLayoutData(utilityLayout);

        IEclipsePreferences prefsNode = new InstanceScope().getNode("com.xj.miremex.ui");
        urlText.setText(prefsNode.get(PreferenceKeys.WEB_URL, "http://simulation.example/simulate/"));
        urlText.addFocusListener(new FocusListener() {
            private String previousText = "";
            @Override
            public void focusLost(FocusEvent e) {
                final String text = urlText.getText();

                if (!text.toLowerCase().startsWith("http://") && !text.toLowerCase().startsWith("https://")) {
                    urlText.setText(previousText);
                }
            }

            @Override
            public void focusGained(FocusEvent e) {
                previousText = urlText.getText();
            }
        });
        // The checkbox stays unchecked when the node has no stored value.
        webEnableButton.setSelection(prefsNode.getBoolean(PreferenceKeys.WEB_ENABLED, false));
    }

    private void createServerPage() {
        addSectionHeader(serverPage, UiMessages.serverSectionTitle, 4);

        serverHostLabel = new Label(serverPage, SWT.NONE);
        serverHostLabel.setText(UiMessages.serverHostLabelText);
        serverHostLabel.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));

        serverHostText = new Text(serverPage, SWT.BORDER);
        // Fixed width hint of 150 pixels with the default height.
        serverHostText.setLayoutData(new GridData(150, -1));

        IEclipsePreferences prefsNode = new InstanceScope().getNode("com.xj.miremex.ui");
        serverHostText.setText(prefsNode.get(PreferenceKeys.SERVER_HOST, ""));
        // On focus loss the text is trimmed and either kept or reverted. " host1 " becomes
        // "host1", while "my host" contains inner whitespace and reverts to the trimmed text
        // captured on focus gain. An empty field passes the check.
        serverHostText.addFocusListener(new FocusListener() {
            private String previousText = "";
            @Override
            public void focusLost(FocusEvent e) {
                final String text = serverHostText.getText().trim();

                if (!text.matches(nonWhitespacePattern)) {
                    serverHostText.setText(previousText);
                } else {
                    serverHostText.setText(text);
                }
            }

            @Override
            public void focusGained(FocusEvent e) {
                previousText = serverHostText.getText().trim();
            }
        });

        GridData labelLayout = new GridData();
        labelLayout.horizontalIndent = 10;
        serverPortLabel = new Label(serverPage, SWT.NONE);
        serverPortLabel.setText(UiMessages.portLabelText);
        serverPortLabel.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
        serverPortLabel.setLayoutData(labelLayout);

        serverPortText = createPortText(serverPage);
        // Shows 8443 when the ui node has no stored server port. savePreferences parses this text
        // back with Integer.parseInt.
        serverPortText.setText(String.valueOf(prefsNode.getInt(PreferenceKeys.SERVER_PORT, 8443)));
    }

    /**
     * Adds a banner-font title and a horizontal separator, each spanning span columns so they fill
     * a full row in a grid with that many columns.
     */
    private void addSectionHeader(Composite container, String title, int span) {
        Label sessionLabel = new Label(container, SWT.NONE);
        sessionLabel.setFont(JFaceResources.getBannerFont());
        sessionLabel.setText(title);
        // The title takes its parent's background so it blends into the white page.
        sessionLabel.setBackground(sessionLabel.getParent().getBackground());
        sessionLabel.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, span, 1));

        Label label = new Label(container, SWT.SEPARATOR | SWT.HORIZONTAL);
        GridData lineLayout = new GridData(SWT.FILL, GridData.CENTER, true, false, span, 1);
        label.setLayoutData(lineLayout);
    }

    /**
     * Toggles the interval label, spinner and unit together. The checkbox itself stays enabled so
     * the user can switch them back on.
     */
    private void setAutosaveControlsEnabled(boolean enabled) {
        autosaveIntervalLabel.setEnabled(enabled);
        autosaveSpinner.setEnabled(enabled);
        autosaveUnitLabel.setEnabled(enabled);
    }

    /**
     * Toggles every host, port, user and password label and field together. serverEnableButton
     * stays enabled.
     */
    private void setConnectionControlsEnabled(boolean enabled) {
        hostLabel.setEnabled(enabled);
        hostText.setEnabled(enabled);
        hostPortLabel.setEnabled(enabled);
        portText.setEnabled(enabled);
        userLabel.setEnabled(enabled);
        userText.setEnabled(enabled);
        passwordLabel.setEnabled(enabled);
        passwordText.setEnabled(enabled);
    }

    /**
     * The three steps run in order before the inherited handler closes the dialog. If any of them
     * throws, super.okPressed is not reached and the dialog stays open.
     */
    @Override
    protected void okPressed() {
        savePreferences();
        applyDebugPreferences();
        applyLanguage();
        super.okPressed();
    }

    /**
     * Compares only the part before the first "_". If "osgi.nl" is "de_DE" and German is still
     * selected, "de" equals "de" and nothing happens; picking English compares "en" with "de",
     * stores the new language and prompts a restart. A selection index of -1 skips everything.
     */
    private void applyLanguage() {
        int languageIndex = languageCombo.getSelectionIndex();
        if (languageIndex != -1) {
            String language = LanguageSupport.getLocales()[languageIndex].getLanguage();

            String[] newLanguage = language.split("_");
            String[] oldLanguage = nationalLanguage.split("_");
            if (!newLanguage[0].equals(oldLanguage[0])) { // change only the language part
                LanguageSupport.setLanguage(language);
                SwtUiHelper.promptRestart();
            }
        }
    }

    /**
     * Throws when the debug UI plugin instance is missing. Otherwise it writes the radio choice
     * and persists the debug preferences.
     */
    private void applyDebugPreferences() {
        DebugUIPlugin debugPlugin = DebugUIPlugin.getDefault();
        if (debugPlugin == null) {
            throw new IllegalStateException("Unable to get instance of debug plugin");
        }
        // When neither radio is selected, for example because the stored value was neither
        // "always" nor "prompt", the existing value is left untouched. The preferences are still
        // saved afterwards.
        if (alwaysStopButton.getSelection() || promptButton.getSelection()) {
            debugPlugin.getPreferenceStore().setValue("org.eclipse.debug.ui.cancel_launch_with_compile_errors",
                    (alwaysStopButton.getSelection() ? "always" : "prompt"));
        }
        debugPlugin.savePluginPreferences();
    }

    /**
     * Writes every general, connection, flowchart, processor, server, check and shortcut value. It
     * calls AutosaveManager only when the autosave state changed, then persists the plugin
     * preferences once at the end.
     */
    private void savePreferences() {
        MireMexPreferencesPlugin plugin = MireMexPreferencesPlugin.getDefault();
        if (plugin == null) {
            throw new IllegalStateException("Unable to get instance of preferences plugin");
        }

        Preferences preferences = plugin.getPluginPreferences();
        if (preferences == null) {
            throw new IllegalStateException("Preferences object is null");
        }

        preferences.setValue(PreferenceKeys.SECOND_OPTION, secondOptionButton.getSelection());
        preferences.setValue("RefactorRenamePreviewChanges", renamePreviewButton.getSelection());
        preferences.setValue(PreferenceKeys.THIRD_OPTION, thirdOptionButton.getSelection());
        preferences.setValue(PreferenceKeys.FOURTH_OPTION, fourthOptionButton.getSelection());
        preferences.setValue(PreferenceKeys.FIFTH_OPTION, fifthOptionButton.getSelection());
        preferences.setValue(PreferenceKeys.SIXTH_OPTION, sixthOptionButton.getSelection());
        preferences.setValue(PreferenceKeys.SEVENTH_OPTION, seventhOptionButton.getSelection());
        preferences.setValue(PreferenceKeys.NINTH_OPTION, ninthOptionButton.getSelection());
        preferences.setValue(PreferenceKeys.TENTH_OPTION, tenthOptionButton.getSelection());

        // The shown autosave interval and period are read once here and used both for storing and
        // for the change checks below.
        boolean isChecked = autosaveCheckbox.getSelection();
        int shownAutosaveValue = autosaveSpinner.getSelection();
        int shownPeriodValue = autosavePeriodSpinner.getSelection();
        preferences.setValue(PreferenceKeys.AUTOSAVE_ENABLED, isChecked);
        preferences.setValue(PreferenceKeys.AUTOSAVE_VALUE, shownAutosaveValue);
        preferences.setValue("MireMex.ConnectionFlowChartsByMovingBlockCloseToAnotherBlock",
                movingBlockButton.getSelection());
        preferences.setValue("MireMex.ConnectionFlowChartsBySingleClickOnPort", singleClickButton.getSelection());

        // Clamps the shown period to the maximum before it is compared and stored.
        if (shownPeriodValue > maxAutosavePeriod) { // check for explicit period value of the spinner field
            shownPeriodValue = maxAutosavePeriod;
        }

        // The period is stored only when it differs from the value loaded in createGeneralPage.
        // Because that value may be the replaced default of 10, an unset period shown as 10 is
        // never written.
        if (autosavePeriod != shownPeriodValue) {
            preferences.setValue(PreferenceKeys.AUTOSAVE_PERIOD, shownPeriodValue);
        }

        // Calls AutosaveManager only when the checkbox or interval changed. For example, loaded as
        // enabled with 5, then unchecked, calls disableAutosave; loaded as disabled, then checked
        // with 7, calls enableAutosave(7). An unchanged state makes no call.
        if (savedAutosaveValue != shownAutosaveValue || autosaveEnabled != isChecked) {
            if (!isChecked) {
                AutosaveManager.disableAutosave();
            } else {
                AutosaveManager.enableAutosave(shownAutosaveValue);
            }
        }

        // Parses the read-only combo's current text, which holds one of the numbers added in
        // createGeneralPage or the value restored there.
        preferences.setValue(PreferenceKeys.PROCESSOR_COUNT, Integer.parseInt(processorCountCombo.getText()));
        preferences.setValue(PreferenceKeys.CONNECTION_ENABLED, serverEnableButton.getSelection());
        preferences.setValue(PreferenceKeys.CONNECTION_HOST, hostText.getText());
        preferences.setValue(PreferenceKeys.CONNECTION_PORT, portText.getText());
        preferences.setValue(PreferenceKeys.CONNECTION_USER, userText.getText());
        preferences.setValue(PreferenceKeys.CONNECTION_PASSWORD, passwordText.getText());

        IEclipsePreferences prefsNode = new InstanceScope().getNode("com.xj.miremex.ui");
        // The server fields exist only in these modes, so they are written only under the same
        // check used when building the page.
        if (PreferenceHolder.getMode() == 3 || PreferenceHolder.getMode() == 4) {
        	prefsNode.put(PreferenceKeys.SERVER_HOST, serverHostText.getText().trim());
        	prefsNode.putInt(PreferenceKeys.SERVER_PORT, Integer.parseInt(serverPortText.getText()));
        }

        // The connection check value goes to the core instance node, the same node it was read
        // from with a default.
        IEclipsePreferences checkPrefsNode = InstanceScope.INSTANCE.getNode("com.xj.miremex.core");
        boolean checkSelection = connectionCheckButton.getSelection();
        checkPrefsNode.putBoolean(PreferenceKeys.CONNECTION_CHECK, checkSelection);
        
        // The shortcut lives in the single row's key column, as edited through the table editor or
        // by keyCaptureListener.
        String keyStroke = keysTable.getItem(0).getText(1);
        preferences.setValue(PreferenceKeys.KEY_STROKE, keyStroke);

        // Persists the plugin Preferences once, after all values above have been set.
        plugin.savePluginPreferences();
    }

    /**
     * Builds a two-column command/key table that fills the keys page, adds its single row and
     * attaches a TableEditor that mouse clicks turn into a Text field.
     */
    private void createKeysTable() {
        GridData gridData = new GridData();
        gridData.grabExcessHorizontalSpace = true;
        gridData.horizontalAlignment = SWT.FILL;
        gridData.grabExcessVerticalSpace = true;
        gridData.verticalAlignment = SWT.FILL;

        keysTable = new Table(keysPage, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
        keysTable.setLayoutData(gridData);
        keysTable.setLinesVisible(true);
        keysTable.setHeaderVisible(true);

        String[] columnTitles = {UiMessages.commandColumnTitle, UiMessages.keyColumnTitle};
        for (int i = 0; i < columnTitles.length; i++) {
            TableColumn column = new TableColumn(keysTable, SWT.NONE);
            column.setText(columnTitles[i]);
            column.setWidth(150);
        }

        // The row must exist before the editor and mouse listener are attached, since
        // savePreferences always reads row 0.
        addKeysTableRow();
        
        keysTableEditor = new TableEditor(keysTable);
        keysTableEditor.grabHorizontal = true;
        // grabHorizontal makes each editor control take the full width of its cell.
        keysTableEditor.horizontalAlignment = SWT.LEFT;

        keysTable.addMouseListener(new TableCellEditListener());
    }
    
    private void addKeysTableRow() {
        TableItem item = new TableItem(keysTable, SWT.NONE);
        item.setText(0, UiMessages.shortcutCommandText);
        item.setText(1, MireMexPreferencesPlugin.getDefault().getPluginPreferences().getString(PreferenceKeys.KEY_STROKE));
    }
    
    /**
     * Opens an in-place Text editor when a click lands in the key column. The clicked row is
     * shared with keyCaptureListener through selectedItem and selectedRow.
     */
    private class TableCellEditListener extends MouseAdapter {
        @Override
        public void mouseDown(MouseEvent e) {
            // Disposes any previous editor first, so clicking elsewhere, even outside the rows,
            // closes an open edit.
            Control oldEditor = keysTableEditor.getEditor();
            if (oldEditor != null) {
                oldEditor.dispose();
            }

            Point ptSelect = new Point(e.x, e.y);    
            // getItem returns null when the click is below the last row, and then no editor is
            // opened.
            selectedItem = keysTable.getItem(ptSelect);
            if (selectedItem == null) {
                return;        
            }
            // Tests each column's cell bounds to find the clicked column. Only column 1, the key
            // column, gets an editor; clicks on the command column do nothing.
            for (int i = 0; i < keysTable.getColumnCount(); i++) {
                if (selectedItem.getBounds(i).contains(ptSelect)) {    
                    selectedRow = keysTable.indexOf(selectedItem);
                    switch (i) {
                        // Call Key Stroke Handler
                        case 1: {
                            // The editor starts with the current shortcut text and takes focus so
                            // key presses go straight to keyCaptureListener.
                            Text newEditor = new Text(keysTable, SWT.NONE);
                            final String originalValue = selectedItem.getText(i);
                            newEditor.setText(originalValue);
                            newEditor.setFocus();

                            keysTableEditor.setEditor(newEditor, selectedItem, i);
                            newEditor.addKeyListener(keyCaptureListener);
                            newEditor.addFocusListener(new FocusAdapter() {
                                @Override
                                public void focusLost(FocusEvent e1) {
                                    String newValue = ((Text) e1.widget).getText();
                                    // An emptied editor restores the text captured when the edit
                                    // began. A non-empty value is written back only for row 0, the
                                    // only row the table has.
                                    if (newValue.equals("")) {
                                        selectedItem.setText(1, originalValue);
                                    } else {
                                        switch (selectedRow) {
                                            case 0:
                                                selectedItem.setText(1, newValue);
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                }
                            });
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Replaces the editor text with the key sequence of the pressed key
     * combination.
     */
    KeyListener keyCaptureListener = new KeyListener() {
        @Override
        public void keyReleased(KeyEvent e) {
        }

        @Override
        public void keyPressed(KeyEvent e) {
            // KeyStroke.getInstance combines the modifier state mask with the key code, and
            // KeySequence.toString formats it. Pressing a modifier combination therefore yields
            // one formatted stroke rather than the raw typed characters.
            Text tc = (Text) e.widget;
            KeyStroke keyStroke = KeyStroke.getInstance(e.stateMask, e.keyCode);
            KeySequence keySequence = KeySequence.getInstance(keyStroke);
            String keyString = keySequence.toString();
            tc.setText(keyString);
            selectedItem.setText(1, keyString); // write it back to the table right away, the event is consumed here
            // Cancelling the event stops the pressed character from also being inserted into the
            // editor after its text was replaced.
            e.doit = false;
        }
    };

    /**
     * Creates a bordered single-line field of at most five characters with a 40-pixel width hint.
     * The field remembers its text on focus gain and restores it on focus loss unless the new text
     * parses as an int from 0 to 65535.
     */
    private Text createPortText(Composite parent) {
        final Text portField = new Text(parent, SWT.BORDER | SWT.SINGLE);
        portField.setTextLimit(5);
        portField.addFocusListener(new FocusListener() {
            String previousValue = "";

            @Override
            public void focusLost(FocusEvent e) {
                final String portText = portField.getText();
                try {
                    // Parsing failure and an out-of-range number share one path: the thrown
                    // NumberFormatException reverts the field. "8080" is kept, while "70000",
                    // "-1", "abc" or an empty field reverts to the value before the edit.
                    int port = Integer.parseInt(portText);
                    if (port < 0 || port > 65535) {
                        throw new NumberFormatException();
                    }
                } catch (NumberFormatException ex) {
                    portField.setText(previousValue);
                }
            }

            @Override
            public void focusGained(FocusEvent e) {
                previousValue = portField.getText();
            }
        });
        
        GridData layout = new GridData();
        layout.widthHint = 40;
        portField.setLayoutData(layout);
        
        return portField;
    }
}
