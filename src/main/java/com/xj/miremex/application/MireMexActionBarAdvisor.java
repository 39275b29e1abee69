/*
 * Builds the workbench window's actions, menu bar, cool bar toolbars and status line, and reads
 * license content that decides which items are usable or present. The workbench calls makeActions
 * first, which creates every action, hooks many of them to the window's selection service and
 * registers most of them. fillMenuBar, fillCoolBar and fillStatusLine then place those same
 * instances, so they depend on makeActions having set the fields. License data from
 * loadLicenseContent feeds two decisions: whether the fallback export action is enabled, and
 * whether the status line shows the support-expired text. The static supportExpired flag is
 * written by updateSupportExpiredStatusLine and read by the status label's mouse listener.
 */
package com.xj.miremex.application;

import com.xj.miremex.ui.LicenseManager;
import com.xj.miremex.ImageManager;
import com.xj.miremex.actions.StatusLineContributionItem;
import com.xj.miremex.actions.StatusLineProblemsToolbar;
import com.xj.miremex.actions.code_wizard.CodeWizardAction;
import com.xj.miremex.actions.code_wizard.CodeWizardItem;
import com.xj.miremex.actions.createnew.NewModelAction;
import com.xj.miremex.actions.debug.ParseAction;
import com.xj.miremex.actions.edit.FocusGainableContributionItem;
import com.xj.miremex.actions.edit.RedoAction;
import com.xj.miremex.actions.edit.UndoAction;
import com.xj.miremex.actions.file.CheckModelSnapshotSupportAction;
import com.xj.miremex.actions.file.CheckModelUnitsAction;
import com.xj.miremex.actions.file.CloseAction;
import com.xj.miremex.actions.file.CloseAllAction;
import com.xj.miremex.actions.file.CloseOthersAction;
import com.xj.miremex.actions.file.ExitAction;
import com.xj.miremex.actions.file.OpenModelAction;
import com.xj.miremex.actions.file.OpenResentModelAction;
import com.xj.miremex.actions.file.SaveAction;
import com.xj.miremex.actions.file.SaveAllAction;
import com.xj.miremex.actions.file.SaveAsAction;
import com.xj.miremex.actions.help.ChangesHistoryAction;
import com.xj.miremex.actions.help.CheckForUpdatesAction;
import com.xj.miremex.actions.help.DongleUpdateAction;
import com.xj.miremex.actions.help.PurchaseSupportAction;
import com.xj.miremex.actions.help.SupportContributionItem;
import com.xj.miremex.actions.help.SupportServicesAction;
import com.xj.miremex.actions.help.SurveyAction;
import com.xj.miremex.actions.model.BuildAction;
import com.xj.miremex.actions.model.DebugExperimentAction;
import com.xj.miremex.actions.model.ExportLibraryFromMainMenuAction;
import com.xj.miremex.actions.model.ExportModelAction;
import com.xj.miremex.actions.model.ExportModelToForioAction;
import com.xj.miremex.actions.model.ExportModelToRTMAction;
import com.xj.miremex.actions.model.RunExperimentAction;
import com.xj.miremex.actions.model.StopAction;
import com.xj.miremex.actions.model.VensimImportAction;
import com.xj.miremex.actions.model.team.CheckOutAction;
import com.xj.miremex.actions.model.team.CommitAction;
import com.xj.miremex.actions.model.team.ShareAction;
import com.xj.miremex.actions.model.team.UpdateAction;
import com.xj.miremex.actions.svn.SVNCheckoutAction;
import com.xj.miremex.actions.svn.SVNCommitAction;
import com.xj.miremex.actions.svn.SVNShareAction;
import com.xj.miremex.actions.svn.SVNUpdateAction;
import com.xj.miremex.actions.view.ShowExamplesAction;
import com.xj.miremex.actions.view.ShowIntroAction;
import com.xj.miremex.actions.view.ShowViewAction;
import com.xj.miremex.actions.window.ResetPerspectiveAction;
import com.xj.miremex.actions.window.ShowPreferencesAction;
import com.miremex.internal.application.licenseserver.License;
import com.xj.miremex.internal.payload.HIA;
import com.xj.miremex.lm.LicenseContent;
import com.xj.miremex.objectmodel.elements.MiremexWorkspace;
import com.xj.miremex.preferences.MireMexPreferencesPlugin;
import com.miremex.ui.BuildInfo;
import com.miremex.ui.SupportRegistrationAction;
import com.miremex.ui.LimitationChecker;
import com.miremex.ui.PreferenceKeys;
import com.miremex.ui.UiMessages;
import com.miremex.ui.PackedString;
import com.miremex.ui.DialogMessages;
import com.miremex.ui.KeyFactory2;
import com.miremex.ui.ActionLabels;
import com.miremex.ui.OpenAboutAction;
import com.miremex.ui.ModelChangeTracker;
import com.miremex.ui.PreferenceHolder;
import com.miremex.ui.SignedRequest;
import com.miremex.ui.DongleProtocol;
import com.miremex.ui.PublicKeyProvider;
import com.miremex.ui.LicenseResponse;
import com.xj.miremex.util.ErrorHandlingUtils;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.lang.reflect.Method;
import java.security.PublicKey;
import java.security.Signature;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import javax.xml.bind.DatatypeConverter;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.ICoolBarManager;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarContributionItem;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.internal.UIPlugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleException;

/**
 * Creates actions and populates menus in an application window.
 */
public class MireMexActionBarAdvisor extends ActionBarAdvisor
{
    /**
     * fillStatusLine adds status items under these ids, and updateSupportExpiredStatusLine looks
     * up SUPPORT_EXPIRATION_ITEM_ID by the same string. If the two strings ever differ, find
     * returns no matching item and the update silently does nothing.
     */
    public static final String SUPPORT_EXPIRATION_ITEM_ID = "Support expiration";
    public static final String STATUS_LINE_VIEWS_ID = "Status Line Views";
    public static final String MODEL_TIME_UNITS = "Model time units";

    /**
     * Menu identifiers.
     */
    public static final String MENU_FILE = "AL.File";
    /**
     * Submenu ids are built from their parent id. For example, MENU_FILE_RECOPENED is
     * "AL.File.RecOpened" and MENU_TEAM_SVN is "AL.Model.Team.SVN".
     */
    public static final String MENU_FILE_RECOPENED = MENU_FILE + ".RecOpened";
    public static final String MENU_FILE_IMPORT = MENU_FILE + ".Import";
    public static final String MENU_FILE_EXPORT = MENU_FILE + ".Export";
    public static final String MENU_EDIT = "AL.Edit";
    public static final String MENU_VIEW = "AL.View";
    public static final String MENU_MODEL = "AL.Model";
    public static final String MENU_TEAM = MENU_MODEL + ".Team";
    public static final String MENU_TEAM_SVN = MENU_TEAM + ".SVN";
    public static final String MENU_TOOLS = "AL.Tools";
    public static final String MENU_HELP = "AL.Help";
    /**
     * Id of the Zoom submenu, which fillMenuBar builds inside the View menu.
     */
    private final static String zoomMenuId = "AL.Zoom";

    /**
     * Resolved once when the class initializes, from the UI plugin's bundle, so
     * MireMexUIPlugin.getDefault() must already return the plugin at that point.
     */
    private final static ImageManager imageManager = ImageManager.getInstance(MireMexUIPlugin.getDefault().getBundle());

    // File menu
    private NewModelAction newModelAction;
    private OpenModelAction openModelAction;
    private SaveAction saveAction;
    private SaveAsAction saveAsAction;
    private SaveAllAction saveAllAction;
    private CloseAction closeAction;
    private CloseAllAction closeAllAction;
    private CloseOthersAction closeOthersAction;
    private ExitAction exitAction;

    // View menu
    private ShowViewAction projectTreeAction;
    private ShowViewAction propertiesAction;
    private ShowViewAction problemsViewAction;
    private ShowViewAction paletteAction;
    private ShowViewAction searchAction;

    // Model menu
    private BuildAction buildAction;
    private DebugExperimentAction debugExperimentAction;
    private RunExperimentAction runExperimentAction;
    private StopAction stopAction;
    private SVNCheckoutAction svnCheckoutAction;
    private CheckOutAction checkOutAction;

    // File | Import menu
    private VensimImportAction vensimImportAction;

    // File | Export menu
    private ExportModelAction exportModelAction;
    /**
     * A second ExportModelAction built with false where exportModelAction uses true. Whether it
     * listens to selection or is shown disabled with replacement text is decided by
     * isExportAllowed in makeActions.
     */
    private ExportModelAction exportModelFallbackAction;
    private ExportModelToForioAction exportModelToForioAction;
    private ParseAction parseAction;
    private ExportModelToRTMAction exportModelToRtmAction;
    private ExportLibraryFromMainMenuAction exportLibraryAction;

    // Tools menu
    private CheckModelSnapshotSupportAction checkModelSnapshotSupportAction;
    private CheckModelUnitsAction checkModelUnitsAction;

    private ShareAction shareAction;
    private CommitAction commitAction;
    private UpdateAction updateAction;

    private SVNShareAction svnShareAction;
    private SVNCommitAction svnCommitAction;
    private SVNUpdateAction svnUpdateAction;
    private ShowPreferencesAction showPreferencesAction;
    private ResetPerspectiveAction resetPerspectiveAction;

    private ActionFactory.IWorkbenchAction selectAllAction;
    private IAction undoAction;
    private IAction redoAction;
    private FocusGainableContributionItem undoItem;
    private FocusGainableContributionItem redoItem;
    private ActionFactory.IWorkbenchAction cutAction;
    private ActionFactory.IWorkbenchAction copyAction;
    private ActionFactory.IWorkbenchAction pasteAction;
    private ActionFactory.IWorkbenchAction deleteAction;

    private ActionFactory.IWorkbenchAction helpContentsAction;
    private ShowIntroAction showIntroAction;
    private ShowExamplesAction showExamplesAction;
    private ActionFactory.IWorkbenchAction aboutAction;
    private ActionFactory.IWorkbenchAction changesHistoryAction;
    private SupportRegistrationAction supportInfoItem;
    private ActionFactory.IWorkbenchAction helpContentsLabelAction;
    private SupportServicesAction supportServicesAction;
    private PurchaseSupportAction purchaseSupportAction;
    private DongleUpdateAction dongleUpdateAction;
    private SupportContributionItem supportContributionItem;
    private CheckForUpdatesAction checkForUpdatesAction;
    private SurveyAction surveyAction;
    private CodeWizardAction codeWizardAction;
    private CodeWizardItem codeWizardItem;

    private ShowViewAction consoleAction;
    private ShowViewAction debugViewAction;
    private ShowViewAction breakpointsViewAction;
    private ShowViewAction variablesViewAction;
    private ShowViewAction expressionsViewAction;
    private ShowViewAction logViewAction;

    /**
     * Set by updateSupportExpiredStatusLine and read by the support status label's mouse listener
     * to decide whether a click opens the support-expired dialog. It is static so the static
     * updater can write it.
     */
    private static boolean supportExpired = false;

    /**
     * Constructs an instance of <code>MireMexActionBarAdvisor</code>
     *
     * @param configurer reference to the action bar configurer
     */
    public MireMexActionBarAdvisor(IActionBarConfigurer configurer)
    {
        super(configurer);
    }

    /*
      * (non-Javadoc)
      *
      * @see org.eclipse.ui.application.ActionBarAdvisor #makeActions(org.eclipse.ui.IWorkbenchWindow)
      */
    @Override
    protected void makeActions(IWorkbenchWindow window)
    {
        // File menu actions
        newModelAction = new NewModelAction( true, window );
        newModelAction.setText( ActionLabels.newModel );
        openModelAction = new OpenModelAction();
        saveAction = new SaveAction(window);
        // Actions added as selection listeners update themselves from the window's current
        // selection. saveAllAction, closeAllAction and exitAction are not added, so they receive
        // no selection events.
        window.getSelectionService().addSelectionListener(saveAction);
        saveAsAction = new SaveAsAction(window);
        window.getSelectionService().addSelectionListener(saveAsAction);
        saveAllAction = new SaveAllAction(window);
        closeAction = new CloseAction(window);
        window.getSelectionService().addSelectionListener(closeAction);
        closeAllAction = new CloseAllAction(window);
        closeOthersAction = new CloseOthersAction(window);
        window.getSelectionService().addSelectionListener(closeOthersAction);
        exitAction = new ExitAction(window);

        // Edit menu actions
        redoAction = new RedoAction();
        redoItem = new FocusGainableContributionItem( redoAction );
        undoAction = new UndoAction();
        undoItem = new FocusGainableContributionItem( undoAction );
        // The standard workbench cut action is rebound to this application's command id, so its
        // key binding follows that command. The action starts disabled.
        cutAction = ActionFactory.CUT.create( window );
        cutAction.setActionDefinitionId( "com.xj.miremex.commands.CutCommand" );
        cutAction.setEnabled( false );
        copyAction = ActionFactory.COPY.create( window );
        copyAction.setActionDefinitionId( "com.xj.miremex.commands.CopyCommand" );
        copyAction.setEnabled( false );
        pasteAction = ActionFactory.PASTE.create( window );
        pasteAction.setActionDefinitionId( "com.xj.miremex.commands.PasteCommand" );
        pasteAction.setEnabled( false );
        deleteAction = ActionFactory.DELETE.create( window );
        deleteAction.setActionDefinitionId( "com.xj.miremex.commands.DeleteCommand" );
        deleteAction.setEnabled( false );

        // helpContentsAction is only registered. The Help menu uses the separate
        // helpContentsLabelAction created further down.
        helpContentsAction = ActionFactory.HELP_CONTENTS.create(window);
        selectAllAction = ActionFactory.SELECT_ALL.create( window );
        selectAllAction.setActionDefinitionId( "com.xj.miremex.commands.SelectAllCommand" );

        // View menu actions
        projectTreeAction = new ShowViewAction( ActionLabels.projectTreeView, "ProjectTree", "com.xj.miremex.views.modeltree.ModelTreeView", window );
        propertiesAction = new ShowViewAction( ActionLabels.propertiesView, "Properties", "org.eclipse.ui.views.PropertySheet", window );
        consoleAction = new ShowViewAction( ActionLabels.consoleView, "Console", "org.eclipse.ui.console.ConsoleView", window );
        problemsViewAction = new ShowViewAction( ActionLabels.problemsView, "ProblemsView", "com.xj.miremex.views.problem.ProblemView", window );

        paletteAction = new ShowViewAction( ActionLabels.paletteView, "Palette", "com.xj.miremex.views.palette.GEPaletteView", window );
        searchAction = new ShowViewAction( ActionLabels.searchView, "Search", "com.xj.miremex.search.view.SearchView", window );

        // Log view action
        logViewAction = new ShowViewAction( ActionLabels.logView, "Log", "com.xj.miremex.views.conversionlog.ConversionLogView", window);

        // Debug view actions
        if (LicenseManager.isLimitedEdition())
        {
            debugViewAction = new ShowViewAction(ActionLabels.debugView, "Debug",
                    "org.eclipse.debug.ui.DebugView", window);

            breakpointsViewAction = new ShowViewAction(ActionLabels.breakpointsView, "Breakpoints", "org.eclipse.debug.ui.BreakpointView", window);
            variablesViewAction = new ShowViewAction(ActionLabels.variablesView, "Variables", "org.eclipse.debug.ui.VariableView", window);
            expressionsViewAction = new ShowViewAction(ActionLabels.expressionsView, "Expressions",
                    "com.xj.miremex.debug.view.ExpressionsView", window);
        }

        // Model menu actions
        buildAction = new BuildAction( window );
        window.getSelectionService().addSelectionListener( buildAction );

        // Null outside that edition. register and fillCoolBar test the field for null, while
        // fillMenuBar repeats the edition check instead.
        debugExperimentAction = LicenseManager.isLimitedEdition() ? new DebugExperimentAction( window ) : null;
        runExperimentAction = new RunExperimentAction( window );
        stopAction = new StopAction( window );
        vensimImportAction = new VensimImportAction();
        checkOutAction = new CheckOutAction( window );

        // File | Export menu actions
        exportModelAction = new ExportModelAction( window, true );
        window.getSelectionService().addSelectionListener( exportModelAction );
        exportModelFallbackAction = new ExportModelAction( window, false );

        // The license result is read once here and decides the fallback action's fate for the life
        // of this advisor. Calling isExportAllowed can block inside loadLicenseContent's retry
        // loop.
        boolean exportAllowed = isExportAllowed();

        if ( exportAllowed )
        {
            window.getSelectionService().addSelectionListener( exportModelFallbackAction );
        }
        else
        {
            // This branch runs only when exportAllowed is false, so the action is disabled and its
            // text is replaced with the not-available message. It is never added as a selection
            // listener, so nothing here re-enables it.
            exportModelFallbackAction.setEnabled( exportAllowed );
            exportModelFallbackAction.setText( UiMessages.exportNotAvailable );
        }

        parseAction = new ParseAction();
        exportModelToRtmAction = new ExportModelToRTMAction( window );
        window.getSelectionService().addSelectionListener( exportModelToRtmAction );

        // exportLibraryAction listens to selection, and the Export submenu listener uses its
        // enabled state to decide whether to show it.
        exportLibraryAction = new ExportLibraryFromMainMenuAction( window );
        window.getSelectionService().addSelectionListener( exportLibraryAction );

        // Tools menu actions
        checkModelSnapshotSupportAction = new CheckModelSnapshotSupportAction( window );
        window.getSelectionService().addSelectionListener( checkModelSnapshotSupportAction );

        checkModelUnitsAction = new CheckModelUnitsAction( window );
        window.getSelectionService().addSelectionListener( checkModelUnitsAction );

        shareAction = new ShareAction( window );
        window.getSelectionService().addSelectionListener( shareAction );

        commitAction = new CommitAction( window );
        window.getSelectionService().addSelectionListener( commitAction );

        updateAction = new UpdateAction( window );
        window.getSelectionService().addSelectionListener( updateAction );

        // Unlike the other three svn actions, the checkout action is not a selection listener.
        svnCheckoutAction = new SVNCheckoutAction( window );

        svnShareAction = new SVNShareAction( window );
        window.getSelectionService().addSelectionListener( svnShareAction );

        svnCommitAction = new SVNCommitAction( window );
        window.getSelectionService().addSelectionListener( svnCommitAction );

        svnUpdateAction = new SVNUpdateAction( window );
        window.getSelectionService().addSelectionListener( svnUpdateAction );
        showPreferencesAction = new ShowPreferencesAction();
        resetPerspectiveAction = new ResetPerspectiveAction();

        // Help menu actions
        aboutAction = new OpenAboutAction( window );
        changesHistoryAction = new ChangesHistoryAction( window );
        supportServicesAction = new SupportServicesAction( window );
        purchaseSupportAction = new PurchaseSupportAction( window );
        // The dongle update action exists only when the platform code is 123 or 456 and the
        // product type is not 307. The same three-part condition guards register and the Help
        // menu. All three must change together, or a null action would be registered or added to
        // the menu.
        if ((BuildInfo.getPlatformCode() == 123 || BuildInfo.getPlatformCode() == 456) && LicenseManager.getProductType() != 307)
        {
            dongleUpdateAction = new DongleUpdateAction();
        }
        // The support toolbar item and the support registration item both wrap the same
        // supportServicesAction instance.
        supportContributionItem = new SupportContributionItem( supportServicesAction );
        checkForUpdatesAction = new CheckForUpdatesAction();
        surveyAction = new SurveyAction();
        supportInfoItem = new SupportRegistrationAction( window, supportServicesAction );
        // A second HELP_CONTENTS action, separate from helpContentsAction, with its own label.
        // Only this one is added to the Help menu.
        helpContentsLabelAction = ActionFactory.HELP_CONTENTS.create( window );
        helpContentsLabelAction.setText( ActionLabels.helpContents );

        showIntroAction = new ShowIntroAction( window );
        showExamplesAction = new ShowExamplesAction( window );

        codeWizardAction = new CodeWizardAction( window );
        // The code wizard action starts disabled before its toolbar item is built around it.
        codeWizardAction.setEnabled( false );
        codeWizardItem = new CodeWizardItem( codeWizardAction );

        //Register actions
        register( newModelAction );
        register( openModelAction );
        register( saveAction );
        register( saveAsAction );
        register( saveAllAction );
        register( closeAction );
        register( closeAllAction );
        register( exitAction );
        register( redoAction );
        register( undoAction );
        register( cutAction );
        register( copyAction );
        register( pasteAction );
        register( deleteAction );
        register( helpContentsAction );
        register( selectAllAction );
        register( projectTreeAction );
        register( problemsViewAction );
        register( propertiesAction );
        register( consoleAction );
        register( paletteAction );
        register( searchAction );
        register( logViewAction );

        if (LicenseManager.isLimitedEdition())
        {
            register( debugViewAction );
            register( breakpointsViewAction );
            register( variablesViewAction );
            register( expressionsViewAction );
        }

        // debugExperimentAction is tested for null here, while the debug view actions above rely
        // on the edition check.
        register( buildAction );
        if ( debugExperimentAction != null )
        {
            register( debugExperimentAction );
        }
        register( runExperimentAction );
        register( stopAction );
        register( showIntroAction );
        register( showExamplesAction );
        register( aboutAction );
        register( supportInfoItem );
        register( changesHistoryAction );
        register( supportServicesAction );
        register( purchaseSupportAction );
        if ((BuildInfo.getPlatformCode() == 123 || BuildInfo.getPlatformCode() == 456) && LicenseManager.getProductType() != 307)
        {
            register( dongleUpdateAction );
        }
        register( checkForUpdatesAction );
        register( surveyAction );
        register( helpContentsLabelAction );
        register( codeWizardAction );

        // The base implementation is called only after every field above has been assigned.
        super.makeActions( window );
    }

    /*
      * (non-Javadoc)
      *
      * @see org.eclipse.ui.application.ActionBarAdvisor #fillMenuBar(org.eclipse.jface.action.IMenuManager)
      */
    protected void fillMenuBar(IMenuManager menuBar)
    {
        /*
         * Construct File menu
         */
        MenuManager fileMenu = new MenuManager( ActionLabels.fileMenu, MireMexActionBarAdvisor.MENU_FILE );

        // The new-model action supplies its own submenu manager. The listener below runs each time
        // that submenu is about to open.
        MenuManager newModelMenuManager = newModelAction.getMenuManager();
        newModelMenuManager.addMenuListener(new IMenuListener()
        {
            @Override
            public void menuAboutToShow( final IMenuManager manager )
            {
                // If the tracker reports pending changes, the user is asked to confirm. On OK the
                // pending changes are discarded; on Cancel they stay. The listener does not stop
                // the submenu from opening either way.
                ModelChangeTracker modelChangeTracker = ModelChangeTracker.getInstance();
                if ( modelChangeTracker.hasPendingChanges() && MessageDialog.openConfirm( UIPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell(), ActionLabels.newModelConfirmTitle, ActionLabels.newModelConfirmMessage ) )
                {
                    modelChangeTracker.discardChanges();
                }
            }

        });
        fileMenu.add( newModelMenuManager );

        fileMenu.add( openModelAction );
        ImageDescriptor recentIcon = imageManager.findImage("open", ImageManager.ImageType.TOOLBAR, true);
        MenuManager recentMenu = new MenuManager( ActionLabels.recentModelsMenu, recentIcon, MENU_FILE_RECOPENED );
        // This saveAction entry is removed the first time the submenu opens, because
        // fillRecentModelsMenu clears every existing item before refilling the menu.
        recentMenu.add(saveAction);
        fileMenu.add(recentMenu);

        // The recent-models list is rebuilt from workspace history every time the submenu is about
        // to show, so it reflects models opened since the last time.
        recentMenu.addMenuListener( new IMenuListener() {
            @Override
            public void menuAboutToShow(IMenuManager manager) {
                fillRecentModelsMenu(manager);
            }
        });

        fileMenu.add( new Separator() );

        fileMenu.add( saveAction );
        fileMenu.add( saveAsAction );
        fileMenu.add( saveAllAction );
        fileMenu.add( new Separator() );

        fileMenu.add( closeAction );
        fileMenu.add( closeOthersAction );
        fileMenu.add( closeAllAction );
        fileMenu.add( new Separator() );

        MenuManager importMenu = new MenuManager( ActionLabels.importMenu, MENU_FILE_IMPORT );
        fileMenu.add( importMenu );
        importMenu.add( vensimImportAction );

        // Export menu
        ImageDescriptor exportIcon = imageManager.findImage("export", ImageManager.ImageType.TOOLBAR, true);
        final MenuManager exportMenu = new MenuManager( ActionLabels.exportMenu, exportIcon, MENU_FILE_EXPORT );
        fileMenu.add( exportMenu );
        exportMenu.add( exportModelAction );
        exportMenu.add( exportModelFallbackAction );

        exportMenu.add( new Separator() );
        exportMenu.add( exportModelToRtmAction );

        // handle the export library from the main menu
        exportMenu.addMenuListener( new IMenuListener() {

            @Override
            public void menuAboutToShow(IMenuManager manager)
            {
                // Removing the separator and the library item by id first keeps repeated openings
                // from piling up duplicates. Removing an id that is absent changes nothing. Both
                // are added back only while exportLibraryAction is enabled, so a disabled action
                // disappears instead of showing greyed out.
                manager.remove( "MainMenuLibraryExportSeparator" );
                manager.remove( exportLibraryAction.getId() );
                if ( exportLibraryAction.isEnabled() )
                {
                    Separator libExportSeparator = new Separator();
                    libExportSeparator.setId( "MainMenuLibraryExportSeparator" );
                    manager.add( libExportSeparator );
                    manager.add( exportLibraryAction );
                }
            }
        });

        fileMenu.add( new Separator() );

        fileMenu.add( new Separator() );

        ImageDescriptor svnRepoIcon = imageManager.findImage("icons/etool16/svn_newconnect_wiz.gif");
        // The svn and team submenus carry ids under MENU_MODEL even though they are added to the
        // File menu. Code that looks them up must use these ids.
        MenuManager svnMenu = new MenuManager( ActionLabels.svnMenu, svnRepoIcon, MENU_TEAM_SVN );
        fileMenu.add(svnMenu);
        svnMenu.add(svnCheckoutAction);
        svnMenu.add( svnShareAction );
        svnMenu.add( svnCommitAction );
        svnMenu.add( svnUpdateAction );

        ImageDescriptor repoIcon = imageManager.findImage("icons/etool16/NewConnect_wiz.gif");
        MenuManager teamMenu = new MenuManager( ActionLabels.teamMenu, repoIcon, MENU_TEAM );
        fileMenu.add( teamMenu );
        teamMenu.add(checkOutAction);
        teamMenu.add( shareAction );
        teamMenu.add( commitAction );
        teamMenu.add( updateAction );

        fileMenu.add( new Separator() );

        fileMenu.add( exitAction );

        /*
         * Construct Edit menu
         */
        MenuManager editMenu = new MenuManager( ActionLabels.editMenu, MENU_EDIT );

        editMenu.add( undoAction );
        editMenu.add( redoAction );
        editMenu.add( new Separator() );

        editMenu.add( cutAction );
        editMenu.add( copyAction );
        editMenu.add( pasteAction );
        editMenu.add( new Separator() );

        editMenu.add( deleteAction );

        editMenu.add( selectAllAction );
        editMenu.add( new Separator() );

        /*
         * Construct View menu
         */
        MenuManager viewMenu = new MenuManager( ActionLabels.viewMenu, MENU_VIEW );

        viewMenu.add( projectTreeAction );
        viewMenu.add(propertiesAction);
        viewMenu.add( paletteAction );
        viewMenu.add( consoleAction );
        viewMenu.add( problemsViewAction );
        viewMenu.add(searchAction);
        viewMenu.add( new Separator());

        if (LicenseManager.isLimitedEdition())
        {
            // The "Debug" group marker gives contributions a named insertion point ahead of the
            // debug view entries.
            viewMenu.add( new GroupMarker("Debug") );

            // Starting the debug bundle here activates it before the debug view entries are added.
            // If the bundle is absent, nothing is started. A BundleException is only logged, so
            // menu construction carries on.
            Bundle debugPlugin = Platform.getBundle("com.xj.miremex.debug");
            if (debugPlugin != null) {
                try {
                    debugPlugin.start();
                } catch (BundleException e) {
                    ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
                }
            }

            viewMenu.add( debugViewAction );
            viewMenu.add(breakpointsViewAction);
            viewMenu.add(variablesViewAction);
            viewMenu.add(expressionsViewAction);

            viewMenu.add( new Separator() );
        }

        viewMenu.add( logViewAction );

        // "groupA" markers appear both in the View menu and inside the Zoom submenu as named
        // insertion points. The Zoom submenu has no items of its own here.
        viewMenu.add( new GroupMarker( "groupA" ) );

        MenuManager zoom = new MenuManager( ActionLabels.zoomMenu, zoomMenuId );
        zoom.add( new GroupMarker( "groupA" ) );
        viewMenu.add( zoom );

        /*
         * Construct Model menu
         */
        MenuManager modelMenu = new MenuManager( ActionLabels.modelMenu, MENU_MODEL );
        modelMenu.add( buildAction );
        modelMenu.add( runExperimentAction );
        // This is the same edition check that created debugExperimentAction, so the action added
        // here is not null. The "DebugLaunchDrive" marker is a named slot after it.
        if ( LicenseManager.isLimitedEdition() )
        {
            modelMenu.add( debugExperimentAction );
            modelMenu.add( new Separator() );
            modelMenu.add( new GroupMarker( "DebugLaunchDrive" ) );
        }
        modelMenu.add( stopAction );
        modelMenu.add( new Separator() );

        /*
         * Construct Tools menu
         */
        MenuManager toolsMenu = new MenuManager( ActionLabels.toolsMenu, MENU_TOOLS );
        // The "Report" marker reserves a named slot at the top of the Tools menu.
        toolsMenu.add( new GroupMarker( "Report" ) );
        toolsMenu.add( new Separator() );
        toolsMenu.add( checkModelSnapshotSupportAction );
        toolsMenu.add( checkModelUnitsAction );
        toolsMenu.add( new Separator() );
        toolsMenu.add( resetPerspectiveAction );
        toolsMenu.add( showPreferencesAction );

        /*
         * Construct Help menu
         */
        MenuManager helpMenu = new MenuManager( ActionLabels.helpMenu, MENU_HELP );

        helpMenu.add( helpContentsLabelAction );
        helpMenu.add( new Separator() );

        helpMenu.add( showIntroAction );
        helpMenu.add( showExamplesAction );
        helpMenu.add( changesHistoryAction );

        helpMenu.add( new Separator() );
        helpMenu.add( supportServicesAction );
        helpMenu.add( surveyAction );
        helpMenu.add( purchaseSupportAction );

        helpMenu.add(new Separator());

        // The same platform and product-type condition used when creating dongleUpdateAction keeps
        // a null action out of the menu.
        if ((BuildInfo.getPlatformCode() == 123 || BuildInfo.getPlatformCode() == 456) && LicenseManager.getProductType() != 307)
        {
            helpMenu.add( dongleUpdateAction );
        }
        helpMenu.add( checkForUpdatesAction );
        helpMenu.add( supportInfoItem );

        helpMenu.add(new Separator());
        helpMenu.add(aboutAction);

        // Add the menu to the menu manager
        menuBar.add( fileMenu );
        menuBar.add( editMenu );
        menuBar.add( viewMenu );
        menuBar.add( modelMenu );
        menuBar.add( toolsMenu );
        menuBar.add( helpMenu );
    }

    /**
     * Returns true only when the license's modification field has bit value 4 or 8 set and the
     * product type is 74. For example, mod = 12 or mod = 4 passes the bit test, while mod = 3
     * fails it. Even with a passing bit test, any product type other than 74 gives false.
     */
    private static boolean isExportAllowed()
    {
        // The extra object is cast to LData. This matches mode 3 of loadLicenseContent, which
        // stores an LData there.
        LData licenseStatus = (LData) loadLicenseContent().getExtra();
        long mod = licenseStatus.getModification();
        return ( ((mod & 4L) == 4L) || ((mod & 8L)== 8L) ) && ( LicenseManager.getProductType() == 74 );
    }

    /**
     * Clears the submenu and refills it with OpenResentModelAction entries taken from the end of
     * the workspace's open-models history.
     */
    private void fillRecentModelsMenu(IMenuManager manager)
    {
        IContributionItem[] items = manager.getItems();
        boolean remove = true;
        // The loop iterates over the array from getItems, so removing items does not disturb the
        // iteration. Because remove starts true and is only ever set to true, every existing item
        // is removed.
        for (IContributionItem item : Arrays.asList(items) )
        {
            if ( remove )
            {
                manager.remove( item );
            }
            if ( ! remove && "ModelsHistory".equals( item.getId() ) )
            {
                remove = true;
            }
        }

        // A missing preferences plugin is treated as fatal. The IllegalStateException is thrown
        // from inside the menu listener.
        MireMexPreferencesPlugin plugin = MireMexPreferencesPlugin.getDefault();
        if ( plugin == null )
        {
            throw new IllegalStateException( "Unable to get instance of preferences plugin" );
        }

        Preferences preferences = plugin.getPluginPreferences();
        // A stored count of 0 falls back to 10. A negative count makes min greater than the last
        // index, so no entries are added.
        int historySize = preferences.getInt( PreferenceKeys.RECENT_MODELS_COUNT );

        if ( historySize == 0 )
        {
            historySize = 10;
        }

        List<String> models = MiremexWorkspace.getWorkspace().getSettings().getOpenModelsHistory();

        int size = models.size();
        // min is the lowest index shown, clamped at 0. For example, 15 entries with historySize 10
        // give min = 5, so indices 14 down to 5 are added at positions 0 to 9. With 4 entries, min
        // is 0 and all four are added.
        int min = size - historySize < 0 ? 0 : size - historySize;
        int modelToShow = 0;

        if ( models.size() > 0 )
        {
            for ( int i = size - 1; i >= min; i--)
            {
                // modelToShow numbers the entries from 0 in the order they are added to the menu.
                manager.add(new OpenResentModelAction(models.get(i), modelToShow++));
            }
        }
    }

    /*
      * (non-Javadoc)
      *
      * @see org.eclipse.ui.application.ActionBarAdvisor #fillCoolBar(org.eclipse.jface.action.ICoolBarManager)
      */
    protected void fillCoolBar(ICoolBarManager coolBar)
    {
        // create toolbars
        IToolBarManager fileToolbar = new ToolBarManager( SWT.FLAT | SWT.RIGHT );
        fileToolbar.add( newModelAction );
        fileToolbar.add( openModelAction );

        fileToolbar.add( saveAction );
        fileToolbar.add( saveAllAction );

        coolBar.add( new ToolBarContributionItem( fileToolbar, "File" ) );

        IToolBarManager editToolbar = new ToolBarManager( SWT.FLAT | SWT.RIGHT );
        // Named separators "History", "Clipboard" and "Editor" split the Edit toolbar into groups
        // that others can address by id.
        editToolbar.add( new Separator( "History" ) );
        editToolbar.add( undoItem );
        editToolbar.add( redoItem );
        editToolbar.add( new Separator( "Clipboard" ) );
        editToolbar.add( cutAction );
        editToolbar.add( copyAction );
        editToolbar.add( pasteAction );
        editToolbar.add( deleteAction );
        editToolbar.add( new Separator( "Editor" ) );

        coolBar.add( new ToolBarContributionItem( editToolbar, "Edit" ) );

        IToolBarManager modelToolbar = new ToolBarManager( SWT.FLAT | SWT.RIGHT );
        modelToolbar.add(new GroupMarker("Build"));

        modelToolbar.add( buildAction );
        modelToolbar.add( runExperimentAction );
        // The debug group and button are added only when makeActions created
        // debugExperimentAction.
        if ( debugExperimentAction != null )
        {
            modelToolbar.add( new GroupMarker("Debug") );
            modelToolbar.add( debugExperimentAction );
        }
        modelToolbar.add( stopAction );

        modelToolbar.add( new Separator("Search"));
        coolBar.add( new ToolBarContributionItem( modelToolbar, "Model" ) );

        // This toolbar is added empty under an id taken from an editor class name. The model
        // toolbar's "Search" separator above is also left empty here.
        ToolBarManager designViewSwitchBar = new ToolBarManager( SWT.FLAT | SWT.RIGHT );
        coolBar.add( new ToolBarContributionItem( designViewSwitchBar, "com.xj.miremex.graphicaleditor.ActiveObjectClassEditor" ) );

        IToolBarManager supportToolbar = new ToolBarManager( SWT.FLAT | SWT.RIGHT );
        supportToolbar.add(supportContributionItem);
        coolBar.add( new ToolBarContributionItem( supportToolbar, "Support" ) );

        IToolBarManager codeWizardToolbar = new ToolBarManager( SWT.FLAT | SWT.RIGHT );
        codeWizardToolbar.add(codeWizardItem);
        coolBar.add( new ToolBarContributionItem( codeWizardToolbar, "Code Wizard" ) );
    }

    /**
     * Loads the license content, retrying until it is available.
     * The way it is obtained depends on the configured key type.
     */
    private final static LicenseContent loadLicenseContent()
    {
        // l stays null until one branch produces content, so the loop repeats. Each exception is
        // logged and followed by a choice dialog before the next attempt.
        LicenseContent l = null;
        while ( l == null )
        {
            try
            {
                // PreferenceHolder.getMode() is read again in each condition. Mode 1 or 4 takes
                // the content straight from the current license.
                if ( PreferenceHolder.getMode() == 1 || PreferenceHolder.getMode() == 4 )
                {
                    l = LicenseManager.getCurrentLicense().getContent();
                }
                else if ( PreferenceHolder.getMode() == 3 )
                {
                    // In mode 3 the license record holds three hex strings: getMds gives signature
                    // bytes, getMsg gives the signed payload, and getLdata gives serialized
                    // license details.
                    License lf = com.miremex.internal.application.licenseserver.LicenseManager.getInstance().getLicense();
                    byte[] signature = DatatypeConverter.parseHexBinary( lf.getMds() );
                    byte[] licensePayload = DatatypeConverter.parseHexBinary( lf.getMsg() );

                    Signature s = Signature.getInstance(new PackedString(new long[]{-3324808917914538811L,
                            -3115036010294539395L, 4790671793363594163L}).toString());
                    // When PublicKeyProvider returns a key, the signature is verified over the
                    // payload bytes. A mismatch throws, which sends control to the failure
                    // handling below.
                    PublicKey publicKey = PublicKeyProvider.getPublicKey();
                    if (publicKey != null) {
                        s.initVerify(publicKey);
                        s.update(licensePayload);
                        if (!s.verify(signature)) {
                            throw new Exception();
                        }
                    }

                    byte[] licenseContentBytes = DatatypeConverter.parseHexBinary( lf.getLdata() );
                    // The getLdata bytes are deserialized and cast to LData. A wrong type or a
                    // corrupt stream throws and is handled like any other failure.
                    ObjectInputStream ois = new ObjectInputStream( new ByteArrayInputStream( licenseContentBytes ) );
                    LData licenseDetails = (LData) ois.readObject();

                    // When HIA supplies an instance, its host info must equal the hardware hash
                    // stored in the license details byte for byte; otherwise this attempt fails.
                    HIA hostInfo = HIA.getInstance();
                    if(( hostInfo != null) && ( !Arrays.equals(hostInfo.getHostInfo(), licenseDetails.getHardwareInformationHash())))
                    {
                        throw new Exception();
                    }

                    // Mode 3 wraps the details in a new LicenseContent as its extra object.
                    // isExportAllowed and updateSupportExpiredStatusLine later cast that extra
                    // object back to LData.
                    l = new LicenseContent();
                    l.setExtra(licenseDetails);
                } else if (PreferenceHolder.getMode() == 2) {
                    // Mode 2 talks to a dongle through DongleProtocol. It first sends a challenge
                    // of 40 random decimal digits, so hex holds a 40-character string such as one
                    // beginning "3918".
                    final KeyFactory2 kf = KeyFactory2.forKey(DongleProtocol.DEFAULT_KEY);
                    DongleProtocol dp = new DongleProtocol(kf);

                    StringBuilder sb = new StringBuilder();
                    Random random = new Random();
                    int i = 0;
                    while (i < 40) {
                        sb.append(random.nextInt(10));
                        ++i;
                    }

                    String hex = sb.toString();
                    SignedRequest r = new SignedRequest(hex.getBytes());
                    r.setClientKey(LicenseManager.clientKey);

                    dp.send(r);

                    // The signature returned for the challenge is checked with SHA1withRSA over
                    // the same digit bytes when a public key is available. A mismatch throws.
                    byte[] signedData = r.getSignature();
                    Signature sg = Signature.getInstance("SHA1withRSA");

                    PublicKey publicKey = PublicKeyProvider.getPublicKey();
                    if (publicKey != null) {
                        sg.initVerify(publicKey);
                        sg.update(hex.getBytes());
                        if (!sg.verify(signedData)) {
                            throw new Exception();
                        }
                    }

                    // A LicenseResponse carrying the same client key is then sent, and its content
                    // becomes the result. If getContent returns null, no exception occurs and the
                    // loop simply sends a new challenge without showing a dialog.
                    LicenseResponse lr = new LicenseResponse(false);
                    lr.setClientKey(LicenseManager.clientKey);

                    dp.send(lr);
                    l = lr.getContent();
                } else {
                    // Any other mode throws with the unknown-key-type message and goes through the
                    // same failure handling as a failed check.
                    throw new Exception(DialogMessages.unknownKeyType);
                }
            }
            catch ( Exception e )
            {
                ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
                // The dialog's return value picks the next step. Unless choice 0 throws, l is
                // still null afterwards, so the while loop tries again.
                switch (LimitationChecker.openChoiceDialog())
                {
                    // Choice 0 loads a class by name, looks up a static method that takes an int,
                    // and invokes it with 0; both names are produced by PackedString.toString().
                    // Any Throwable on this path is logged and rethrown as IllegalStateException,
                    // which leaves the loop and this method.
                    case 0:
                        try
                        {
                            Class<?> targetClass = Class.forName(new PackedString(new long[]{-4245313438466783589L,
                                    3817369350433706829L, -1333480530263546341L}).toString());
                            Method method = targetClass.getMethod(new PackedString(new long[]{6302221240974918402L,
                                    7343216803912882386L}).toString(), int.class);
                            method.invoke(null, 0);
                        }
                        catch (Throwable throwable)
                        {
                            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), throwable);
                            throw new IllegalStateException(throwable);
                        }
                        break;
                    // Choice 1 shows the exit dialog only outside mode 2, then loops again. Any
                    // other return value also just loops.
                    case 1:
                    {
                        if (PreferenceHolder.getMode() != 2) LimitationChecker.showExitDialog();
                        break;
                    }
                }
            }
        }
        return l;
    }

    /*
      * (non-Javadoc)
      *
      * @see org.eclipse.ui.application.ActionBarAdvisor #fillStatusLine(org.eclipse.jface.action.IStatusLineManager)
      */
    protected void fillStatusLine(IStatusLineManager statusLine)
    {
        // Console and problems actions share one status-line toolbar. The support-expiration item
        // must be added before updateSupportExpiredStatusLine runs, because that method finds the
        // item by id and does nothing if it is absent.
        StatusLineProblemsToolbar statusLineViewsToolbar = new StatusLineProblemsToolbar( STATUS_LINE_VIEWS_ID );
        statusLineViewsToolbar.add( consoleAction );
        statusLineViewsToolbar.add( problemsViewAction );
        statusLineViewsToolbar.setVisible(true);
        statusLine.add(statusLineViewsToolbar);

        addSupportExpiredItem(statusLine);

        MireMexActionBarAdvisor.updateSupportExpiredStatusLine();

        addModelTimeUnitsItem(statusLine);
    }

    /**
     * Looks up the support item through the application's status line manager and does nothing
     * unless it is a StatusLineContributionItem. It then loads license content, which can block in
     * the retry loop.
     */
    public static void updateSupportExpiredStatusLine() {
        IContributionItem supportExpirationItemIEConstantnstList = MireMexApplication.getStatusLineManager().find(MireMexActionBarAdvisor.SUPPORT_EXPIRATION_ITEM_ID);
        if (supportExpirationItemIEConstantnstList instanceof StatusLineContributionItem) {
            StatusLineContributionItem statusLineContributionItem = (StatusLineContributionItem) supportExpirationItemIEConstantnstList;
            LicenseContent licenseContent = loadLicenseContent();
            LData licenseContentExtra = (LData) licenseContent.getExtra();
            // The end date is compared with System.currentTimeMillis. A value of 0 or less counts
            // as no end date and clears the text and the flag. An end date one millisecond in the
            // past sets the expired message and makes supportExpired true.
            if (licenseContentExtra.getSupportEndDate() > 0
                    &&
                    licenseContentExtra.getSupportEndDate() < System.currentTimeMillis()) {
                statusLineContributionItem.setText(DialogMessages.supportExpired);
                MireMexActionBarAdvisor.supportExpired = true;
            } else {
                statusLineContributionItem.setText("");
                MireMexActionBarAdvisor.supportExpired = false;
            }
        }
    }

    /**
     * The anonymous subclass attaches a mouse listener to label after super.fill runs, so label
     * must be set by then. The item's text is filled later by updateSupportExpiredStatusLine.
     */
    private void addSupportExpiredItem(IStatusLineManager statusLine) {
        StatusLineContributionItem statusLineItem = new StatusLineContributionItem(SUPPORT_EXPIRATION_ITEM_ID, 46) {
            @Override
            public void fill(Composite parent)
            {
                super.fill(parent);
                label.addMouseListener( new MouseListener()
                {
                    @Override
                    public void mouseUp( MouseEvent event )
                    {
                        // On Mac OS X the dialog opens on mouse down, elsewhere on mouse up, so a
                        // single click opens it once on either platform. Nothing happens while
                        // supportExpired is false.
                        if ( supportExpired && !Platform.getOS().equals(Platform.OS_MACOSX) )
                        {
                            MireMexWorkbenchAdvisor.showSupportExpiredDialog();
                        }
                    }

                    @Override
                    public void mouseDown(MouseEvent paramMouseEvent)
                    {
                        if ( supportExpired && Platform.getOS().equals(Platform.OS_MACOSX) )
                        {
                            MireMexWorkbenchAdvisor.showSupportExpiredDialog();
                        }
                    }

                    @Override
                    public void mouseDoubleClick(MouseEvent arg0) {}
                });
            }
        };
        statusLineItem.setVisible(true);
        // The item is shown in red. Its text is empty until updateSupportExpiredStatusLine finds
        // support expired.
        statusLineItem.setForegroundColor(ColorConstants.red);
        statusLine.add(statusLineItem);
    }

    /**
     * Adds an empty status item under MODEL_TIME_UNITS. Its text is not set here, and it can be
     * found by that id through the status line manager.
     */
    private void addModelTimeUnitsItem(IStatusLineManager statusLine) {
        StatusLineContributionItem statusLineItem = new StatusLineContributionItem(MODEL_TIME_UNITS, 30);
        statusLineItem.setVisible(true);
        statusLine.add(statusLineItem);
    }
}
