/*
 * Sets up and restores the modelling workbench window around its open and close. Before the window
 * opens it sets preference defaults, configures the window and the Eclipse resource workspace, and
 * loads libraries. It then reopens saved models and restores workspace settings and markers. After
 * opening it closes broken restored editors, hides action sets, restores the model tree, schedules
 * background jobs and attaches part, perspective and debug listeners. A property-change listener
 * on the model workspace closes or reopens editors when elements are removed or Java resources are
 * disposed. Static helpers open models from '|'-separated strings or command-line arguments.
 */
package com.xj.miremex.application;

import com.xj.miremex.ui.LicenseManager;
import com.xj.miremex.ImageManager;
import com.xj.miremex.actions.file.OpenLibraryAction;
import com.xj.miremex.actions.file.OpenProjectsJob;
import com.xj.miremex.actions.model.DebugExperimentAction;
import com.xj.miremex.actions.model.IDebugSupport;
import com.xj.miremex.actions.model.RunExperimentAction;
import com.xj.miremex.actions.showin.ShowInJavaEditorAction;
import com.xj.miremex.codegen.ModelGenerationManager;
import com.xj.miremex.codegen.markup.GlobalMarkerStorage;
import com.xj.miremex.graphics3d.Renderer;
import com.xj.miremex.graphics3d.RendererRegistry;
import com.xj.miremex.help.HelpManager;
import com.xj.miremex.lm.LicenseContent;
import com.xj.miremex.objectmodel.elements.AbstractModelElement;
import com.xj.miremex.objectmodel.elements.MiremexWorkspace;
import com.xj.miremex.objectmodel.elements.JavaClass;
import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.objectmodel.elements.experiment.Experiment;
import com.xj.miremex.objectmodel.elements.util.ModelUtilities;
import com.xj.miremex.objectmodel.support.ReferenceManager;
import com.xj.miremex.preferences.MireMexPreferences;
import com.xj.miremex.preferences.MireMexPreferencesPlugin;
import com.xj.miremex.preferences.BooleanPropertySerializer;
import com.xj.miremex.preferences.WorkspaceSettingsSerializer;
import com.xj.miremex.serialization.SerializationException;
import com.miremex.ui.PartAdapter2;
import com.miremex.ui.BuildInfo;
import com.miremex.ui.SurveyManager;
import com.miremex.ui.PreferenceKeys;
import com.miremex.ui.UiMessages;
import com.miremex.ui.LicenseInfoDialog;
import com.miremex.ui.UpdateChecker;
import com.miremex.ui.PreferenceHolder;
import com.xj.miremex.util.ErrorHandlingUtils;
import com.xj.miremex.views.fulljava.JavaEditorInput;
import com.xj.miremex.views.modeltree.ModelTreeView;

import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.image.VolatileImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IDebugEventSetListener;
import org.eclipse.debug.internal.ui.DebugUIPlugin;
import org.eclipse.e4.ui.model.application.ui.menu.MToolControl;
import org.eclipse.e4.ui.workbench.addons.perspectiveswitcher.PerspectiveSwitcher;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.internal.ui.JavaPlugin;
import org.eclipse.jface.action.CoolBarManager;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.ICoolBarManager;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.swt.custom.CBanner;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveListener;
import org.eclipse.ui.IPerspectiveRegistry;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;
import org.eclipse.ui.editors.text.EditorsUI;
import org.eclipse.ui.internal.ErrorEditorPart;
import org.eclipse.ui.internal.ViewIntroAdapterPart;
import org.eclipse.ui.internal.Workbench;
import org.eclipse.ui.internal.WorkbenchWindow;
import org.eclipse.ui.internal.layout.LayoutUtil;
import org.eclipse.ui.internal.part.NullEditorInput;
import org.eclipse.ui.internal.registry.PerspectiveRegistry;
import org.eclipse.ui.internal.util.PrefUtil;
import org.eclipse.ui.part.FileEditorInput;
import org.osgi.framework.Bundle;

/**
 * Window advisor whose hooks run in workbench order: preWindowOpen, createWindowContents,
 * openIntro, postWindowOpen, and preWindowShellClose when the shell is about to close.
 */
public class MireMexWorkbenchWindowAdvisor extends WorkbenchWindowAdvisor {
    /**
     * Model elements waiting to be shown in a Java editor once a debug session terminates. A
     * concurrent queue is used because debug events are handled off the UI thread while the
     * iterator removes entries; only JavaClass entries are removed when drained, and other kinds
     * stay queued.
     */
    private final ConcurrentLinkedQueue<AbstractModelElement> pendingElements = new ConcurrentLinkedQueue<AbstractModelElement>();

    /**
     * Reacts to three cases: "Child removed" (old value is the removed element), and "Java
     * Resource Disposed" whose source is either a Model or a JavaClass. Each case works only on
     * the active page of the active window.
     */
    private PropertyChangeListener workspaceChangeListener = new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent evt) {
            IWorkbenchWindow activeWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
            // Events fired while no workbench window is active are dropped entirely, including the
            // dispose cases further down.
            if (activeWindow == null)
                return;
            if (evt.getPropertyName().equals("Child removed")) {
                final Object reference = evt.getOldValue();
                final IWorkbenchPage activePage = activeWindow.getActivePage();
                IEditorReference[] editorReferences = activePage.getEditorReferences();
                ArrayList<IEditorReference> list = new ArrayList<IEditorReference>();
                // A removed Model closes every editor tied to it by name: a JavaEditorInput yields
                // the model name through its String adapter, while other inputs are compared by
                // their own input name.
                if (reference instanceof Model) {
                    String modelName = ((Model) reference).getName();
                    for (int i = 0; i < editorReferences.length; i++) {
                        IEditorReference editorReference = editorReferences[i];
                        try {
                            IEditorInput editorInput = editorReference.getEditorInput();
                            String editorModelName;
                            if (editorInput instanceof JavaEditorInput)
                                editorModelName = (String) editorInput.getAdapter(String.class);
                            else
                                editorModelName = editorInput.getName();
                            // Matching is by name only, so editors of any model whose name equals
                            // the removed one are closed too.
                            if (modelName.equals(editorModelName))
                                list.add(editorReference);
                        } catch (PartInitException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (reference instanceof AbstractModelElement) {
                    AbstractModelElement theElement = (AbstractModelElement) reference;
                    Model obModel = theElement.getModel();
                    if (obModel != null) {
                        String modelName = obModel.getName();
                        for (int i = 0; i < editorReferences.length; i++) {
                            IEditorReference editorReference = editorReferences[i];
                            try {
                                Object adapter = editorReference.getEditorInput().getAdapter(AbstractModelElement.class);
                                AbstractModelElement deletedElement = adapter instanceof AbstractModelElement ? (AbstractModelElement) adapter : null;
                                if (deletedElement != null) {
                                    boolean isCorrectModel = modelName.equals(deletedElement.getModel().getName());
                                    boolean isCorrectElement = (theElement.getName().equals(deletedElement.getName()) ? true : false);
                                    if (isCorrectModel && isCorrectElement)
                                        list.add(editorReference);
                                }
                            } catch (PartInitException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // The collected references are copied into an array because closeEditors takes
                // one; with no matches the array is empty.
                IEditorReference[] editorReferencesToClose = new IEditorReference[list.size()];
                for (int i = 0; i < editorReferencesToClose.length; i++) {
                    editorReferencesToClose[i] = list.get(i);
                }
                // Passing false closes the editors without saving or prompting, so unsaved edits
                // in them are dropped.
                activePage.closeEditors(editorReferencesToClose, false);
            }
            // For the dispose cases the affected object is the event source, not the old value.
            final Object theModel = evt.getSource();
            if (evt.getPropertyName().equals("Java Resource Disposed") && theModel instanceof Model) {
                // Only a model still held by the workspace has its Java editors reopened; a
                // disposed model that has already been removed is left alone.
                if (MiremexWorkspace.getWorkspace().getModels().contains(theModel)) {
                    final IWorkbenchPage activePage = activeWindow.getActivePage();
                    IEditorReference[] editorReferences = activePage.getEditorReferences();
                    // Classes are gathered first and opened later, so the editor list being
                    // scanned is not changed while the loop runs.
                    List<JavaClass> list = new LinkedList<JavaClass>();
                    for (int i = 0; i < editorReferences.length; i++) {

                        IEditorReference editorReference = editorReferences[i];
                        try {
                            IEditorInput editorInput = editorReference.getEditorInput();
                            if (editorInput instanceof JavaEditorInput){
                                AbstractModelElement abstractModelElement = ((JavaEditorInput) editorInput).getAbstractModelElement();
                                if (abstractModelElement instanceof JavaClass) {
                                    JavaClass javaClass = (JavaClass) abstractModelElement;
                                    if(javaClass.getModel().equals(theModel)){
                                        list.add(javaClass);
                                    }
                                }
                            }
                        } catch (PartInitException e) {
                            e.printStackTrace();
                        }
                    }
                    for(final JavaClass jc : list){
                        // Each open is posted to the UI thread with asyncExec, so it runs after
                        // the current event has finished being handled.
                        Display.getDefault().asyncExec(new Runnable() {
                            @Override
                            public void run() {
                                ShowInJavaEditorAction.openJavaEditor(activePage, jc);
                            }
                        });
                    }
                }

            }

            // If JavaClass resource disposed
            if (evt.getPropertyName().equals("Java Resource Disposed") && theModel instanceof JavaClass) {
                // A disposed JavaClass closes its editor, then reopens it only while the class is
                // still a child of its model; a class that has left the model stays closed.
                final JavaClass theClass = (JavaClass) theModel;
                final IWorkbenchPage activePage = activeWindow.getActivePage();
                IEditorReference[] editorReferences = activePage.getEditorReferences();
                for (int i = 0; i < editorReferences.length; i++) {
                    IEditorReference editorReference = editorReferences[i];
                    try {
                        IEditorInput editorInput = editorReference.getEditorInput();
                        if (editorInput instanceof JavaEditorInput) {
                            AbstractModelElement theElement = ((JavaEditorInput) editorInput).getAbstractModelElement();
                            if (theElement instanceof JavaClass && ((JavaClass) theElement).equals(theClass)) {
                                // Editors are closed one at a time inside the loop, which is safe
                                // because editorReferences is an array captured before the loop.
                                activePage.closeEditors(new IEditorReference[]{editorReference}, false);
                                if(theClass.getModel().getChildren().contains(theClass)){
                                    Display.getDefault().asyncExec(new Runnable() {
                                        @Override
                                        public void run() {
                                            ShowInJavaEditorAction.openJavaEditor(activePage, theClass);
                                        }
                                    });

                                }
                            }
                        }
                    } catch (PartInitException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * Construct an instance of MireMexWorkbenchWindowAdvisor.
     *
     * @param configurer
     */
    public MireMexWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
        super(configurer);
        // Registered at construction so the listener is in place before preWindowOpen restores
        // models.
        MiremexWorkspace.getWorkspace().addPropertyChangeListener(workspaceChangeListener);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer configurer) {
        // Menus, toolbars and the status line are built by MireMexActionBarAdvisor.
        return new MireMexActionBarAdvisor(configurer);
    }

    /**
     * Most calls here use setDefault, so they only fill in values the user has not set. The JDT
     * compiler option, the debug launch option's save and the spelling flag are different: they
     * write real values on every start and override earlier choices.
     */
    public void initializeDefaultPreferences() {
        int buildId = BuildInfo.getPlatformCode();
        // preference store
        IPreferenceStore preferenceStore = MireMexPreferencesPlugin.getDefault().getPreferenceStore();

        preferenceStore.setDefault("RefactorRenamePreviewChanges", true);
        // The content assist key defaults to Alt+Space when the platform code is 456 and to
        // Ctrl+Space otherwise.
        preferenceStore.setDefault(PreferenceKeys.CONTENT_ASSIST_KEY, buildId == 456 ? "Alt+Space" : "Ctrl+Space");
        preferenceStore.setDefault(PreferenceKeys.SHOW_INTRO, true);
        preferenceStore.setDefault(PreferenceKeys.STARTUP_OPTION, true);
        preferenceStore.setDefault(PreferenceKeys.SHOW_MEMORY_MONITOR, false);
        preferenceStore.setDefault(PreferenceKeys.AUTOCHECK_UPDATES, true);
        preferenceStore.setDefault("MireMex.ConnectionFlowChartsBySingleClickOnPort", false);
        preferenceStore.setDefault("MireMex.ConnectionFlowChartsByMovingBlockCloseToAnotherBlock", true);
        preferenceStore.setDefault(PreferenceKeys.CHECK_FOR_SURVEYS, true);
        preferenceStore.setDefault(PreferenceKeys.GENERAL_OPTION, true);
        preferenceStore.setDefault(PreferenceKeys.EDITING_OPTION, true);

        preferenceStore.setDefault(PreferenceKeys.MAKE_BACKUP, true);
        preferenceStore.setDefault(PreferenceKeys.AUTOSAVE_ENABLED, true);
        preferenceStore.setDefault(PreferenceKeys.AUTOSAVE_PERIOD, 5);
        // The processor count default follows the machine, e.g. 8 on an eight-core host.
        preferenceStore.setDefault(PreferenceKeys.PROCESSOR_COUNT, Runtime.getRuntime().availableProcessors());
        // The language default is taken from the JVM's default locale, such as "en".
        preferenceStore.setDefault("MireMex.CurrentLanguage", Locale.getDefault().getLanguage());

        // set plugin preferences for java editor
        JavaPlugin javaPlugin = JavaPlugin.getDefault();
        IPreferenceStore javaUIStore = javaPlugin.getPreferenceStore();
        // These JDT defaults go into the Java UI store, and savePluginPreferences persists them.
        javaUIStore.setDefault("org.eclipse.jdt.core.compiler.taskTags", "TODO,FIXME,XXX");
        javaUIStore.setDefault("org.eclipse.jdt.core.compiler.source", "1.6");
        javaPlugin.savePluginPreferences();

        DebugUIPlugin debugUIPlugin = DebugUIPlugin.getDefault();
        IPreferenceStore debugUIStore = debugUIPlugin.getPreferenceStore();
        debugUIStore.setDefault("org.eclipse.debug.ui.cancel_launch_with_compile_errors", "prompt");
        debugUIPlugin.savePluginPreferences();

        // The options table is read from JavaCore, changed, then written back as a whole with
        // setOptions. Static members accessed through an instance receiver are then not reported.
        Hashtable<String, String> hashtable = JavaCore.getOptions();
        hashtable.put("org.eclipse.jdt.core.compiler.problem.staticAccessReceiver", "ignore");
        JavaCore.setOptions(hashtable);

        IPreferenceStore preferences = EditorsUI.getPreferenceStore();
        // setValue rather than setDefault, so spelling checks are switched off at every start
        // whatever the user chose.
        preferences.setValue("spellingEnabled", false);
    }

    /**
     * Order matters here: defaults are set first because SHOW_INTRO and SHOW_MEMORY_MONITOR are
     * read from the store a few lines later. Libraries are loaded before restoreWorkspace opens
     * models, and settings and markers are restored after the models are in the workspace.
     */
    public void preWindowOpen() {

        initializeDefaultPreferences();

        IWorkbenchWindowConfigurer configurer = getWindowConfigurer();
        // show the status line and progress indicator
        configurer.setShowStatusLine(true);
        configurer.setShowProgressIndicator(true);
        // Only the initial size of the window is set here.
        configurer.setInitialSize(new Point(1280, 800));
        IPreferenceStore apiPreferenceStore = PrefUtil.getAPIPreferenceStore();
        apiPreferenceStore.setValue("SHOW_TEXT_ON_PERSPECTIVE_BAR", false);
        apiPreferenceStore.setValue("SHOW_OPEN_ON_PERSPECTIVE_BAR", false);

        // The perspective bar is shown only when LicenseManager reports the limited edition.
        boolean showPerspectives = LicenseManager.isLimitedEdition();
        configurer.setShowPerspectiveBar(showPerspectives);
        IPreferenceStore platformStore = PlatformUI.getPreferenceStore();
        // The application's intro and memory-monitor choices are copied into the platform store,
        // which the workbench reads.
        platformStore.setValue("showIntro", MireMexPreferencesPlugin.getDefault().getPreferenceStore().getBoolean(PreferenceKeys.SHOW_INTRO));
        platformStore.setValue("SHOW_MEMORY_MONITOR", MireMexPreferencesPlugin.getDefault().getPreferenceStore().getBoolean(PreferenceKeys.SHOW_MEMORY_MONITOR));
        platformStore.setValue("DOCK_PERSPECTIVE_BAR", "topRight");

        removeEclipsePerspectives();

        IWorkspace ws = ResourcesPlugin.getWorkspace();
        IWorkspaceDescription wsDescription = ws.getDescription();
        // Auto-build is turned off, and the file-state limits (size 0, longevity 0) leave the
        // local history nothing to keep. A snapshot interval of Long.MAX_VALUE means no periodic
        // snapshots.
        wsDescription.setAutoBuilding(false);
        wsDescription.setMaxFileStates(Integer.MAX_VALUE);
        wsDescription.setMaxFileStateSize(0);
        wsDescription.setFileStateLongevity(0);
        wsDescription.setSnapshotInterval(Long.MAX_VALUE);
        try {
            // clearHistory then drops history already stored. Because both calls share one try
            // block, a failure in setDescription also skips the clearing; the error is logged.
            ws.setDescription(wsDescription);
            ws.getRoot().clearHistory(null);
        } catch (CoreException e) {
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
        }
        Preferences ps = MireMexPreferencesPlugin.getDefault().getPluginPreferences();
        loadLibraries(ps);
        restoreWorkspace();
        restoreWorkspaceSettings(ps);
        restoreGlobalMarkers(ps);
        // The flag is read by restoreGlobalMarkers just above and then cleared, so the next start
        // restores markers only if the flag is set to true again in between.
        ps.setValue("MireMex.SuccessfulTermination", false);
    }

    private void restoreGlobalMarkers(Preferences ps) {
        // Markers are restored only when the previous run left the termination flag true; any
        // failure is logged and startup continues.
        if (ps.getBoolean("MireMex.SuccessfulTermination")) {
            try {
                GlobalMarkerStorage.restoreMarkers();
            } catch (Exception e) {
                ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), "Starting MireMex application: can't restore markers", e);
            }
        }
    }


    /* (non-Javadoc)
     * @see org.eclipse.ui.application.WorkbenchWindowAdvisor#createWindowContents(org.eclipse.swt.widgets.Shell)
     */
    @Override
    public void createWindowContents(Shell shell) {
        // The default contents must be created first so the banner exists among the shell's
        // children.
        super.createWindowContents(shell);
        Control[] children = shell.getChildren();
        for (Control c : children) {
            if (c instanceof CBanner) {
                CBanner banner = (CBanner) c;
                // The right side of every CBanner found is fixed at 54 pixels, and
                // LayoutUtil.resize lays it out again with that width.
                int button = 54;
                banner.setRightWidth(button);
                LayoutUtil.resize(banner);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void postWindowOpen() {
        super.postWindowOpen();

        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        final IWorkbenchPage activePage = window.getActivePage();

        // This block and the listeners further down run only for product type 74.
        if (LicenseManager.getProductType() == 74) {
            IPerspectiveDescriptor[] perspectiveDescriptors = PlatformUI.getWorkbench().getPerspectiveRegistry().getPerspectives();
            IPerspectiveDescriptor debugPerspective = null;
            for(IPerspectiveDescriptor perspectiveDescriptor:perspectiveDescriptors){
                if("com.xj.miremex.perspectives.DebugPerspective".equals(perspectiveDescriptor.getId())){
                    debugPerspective = perspectiveDescriptor;
                    break;
                }
            }
            if(debugPerspective != null){
                // Despite its name, the flag becomes true when the debug perspective is already
                // open in the page. Only when it is not open is the page switched to it and
                // straight back.
                boolean toAddDebugPerspective = false;
                IPerspectiveDescriptor[] openPerspectives = activePage.getOpenPerspectives();
                for(int i=0; i<openPerspectives.length; i++){
                    if(openPerspectives[i].getId().equals(debugPerspective.getId())){
                        toAddDebugPerspective = true;
                        break;
                    }
                }
                // The perspective bar shows the perspectives open in the page: the debug
                // perspective is opened, then the active one is shown again.
                if(!toAddDebugPerspective) {
                    IPerspectiveDescriptor activePerspective = activePage.getPerspective();
                    activePage.setPerspective(debugPerspective);
                    // Switching back restores the perspective that was active, so the user sees no
                    // change apart from the extra entry.
                    activePage.setPerspective(activePerspective);
                }
            }
            // remove the menu detect listeners of the perspective bar
            MToolControl perspectiveBar = (MToolControl) ((WorkbenchWindow) window).getService(EModelService.class)
                    .find(PerspectiveSwitcher.PERSPECTIVE_SWITCHER_ID, ((WorkbenchWindow) window).getModel());
            ToolBar toolbar = findToolBar((Control) perspectiveBar.getWidget());
            // Every listener registered for this event type on the switcher's toolbar is removed,
            // whoever added it.
            Listener[] listeners = toolbar.getListeners(35);
            if (listeners != null){
                for (Listener listener : listeners) {
                    toolbar.removeListener(35, listener);
                }
            }
        }
        IEditorReference[] editorReferences = activePage.getEditorReferences();
        // The loop walks the restored editors from last to first. editorReferences is a captured
        // array, so closing editors does not shift the indices being read.
        for (int i = editorReferences.length - 1; i > -1; i--) {
            IEditorReference editorReference = editorReferences[i];

            try {
                IEditorInput editorInput = editorReference.getEditorInput();
                // getPart(true) restores the editor if it has not been created yet; an
                // ErrorEditorPart marks one that failed to restore.
                IWorkbenchPart thePart = editorReference.getPart(true);
                // A NullEditorInput or a file input whose file has no location cannot be shown, so
                // such editors are closed without saving.
                if (editorInput instanceof NullEditorInput) {
                    activePage.closeEditor(editorReference.getEditor(true),false);
                }
                if (thePart instanceof ErrorEditorPart) {
                    activePage.closeEditor(editorReference.getEditor(true),false);
                }
                if (editorInput instanceof FileEditorInput) {
                    IFile file = ((FileEditorInput) editorInput).getFile();
                    if (file == null) {
                        activePage.closeEditor(editorReference.getEditor(true),false);
                    }
                    if (file.getLocationURI() == null) {
                        activePage.closeEditor(editorReference.getEditor(true),false);
                    }
                }
            } catch (PartInitException e) {
                System.out.println("Error during restoring editor");
                // An editor whose input or part throws while restoring is also closed.
                activePage.closeEditor(editorReference.getEditor(true),false);
            }

        }
        LicenseManager.updateWindowTitle();
        removeUnusedActionSets(activePage);

        // The coolbar order is reset only when the configurer holds no value under the "Workbench
        // state version" key.
        if(getWindowConfigurer().getWorkbenchConfigurer().getData("Workbench state version") == null){
            CoolBarManager coolBarManager = (CoolBarManager) getWindowConfigurer().getActionBarConfigurer().getCoolBarManager();
            coolBarManager.resetItemOrder();
        }

        // The model tree state, the update and survey jobs, autosave, view toolbars and the
        // renderer warm-up all start only after the editors have been checked.
        restoreModelTreeState();
        scheduleUpdateCheck();
        scheduleSurveyCheck();
        enableAutosave();

        updateViewToolBars();

        warmUpRenderer();

        // The help follows the selected element and the tab selected in the property sheet.
        HelpManager helpManager = new HelpManager();
        // One HelpManager is both a part listener and a selection listener, so it hears about part
        // changes and selection changes.
        activePage.addPartListener(helpManager);
        window.getSelectionService().addSelectionListener(helpManager);

        // The license expiry warning is checked only in preference mode 4.
        if(PreferenceHolder.getMode() == 4) {
            LicenseContent lc = LicenseManager.resolveLicenseContent();
            showLicenseExpirationWarning(lc);
        }

        activePage.addPartListener(new IPartListener() {

            @Override
            public void partOpened(IWorkbenchPart part) {

            }

            @Override
            public void partDeactivated(IWorkbenchPart part) {
                IWorkbenchWindow activeWindow = Workbench.getInstance().getActiveWorkbenchWindow();
                // When the intro part loses focus, the coolbar is made visible again if it was
                // hidden.
                if (part instanceof ViewIntroAdapterPart) {
                    if (activeWindow instanceof WorkbenchWindow) {
                        WorkbenchWindow ww = (WorkbenchWindow) activeWindow;
                        if (!ww.getCoolBarVisible()) {
                            ww.setCoolBarVisible(true);
                        }
                    }
                }
            }

            @Override
            public void partClosed(IWorkbenchPart part) {
            }

            @Override
            public void partBroughtToTop(IWorkbenchPart part) {

            }

            @Override
            public void partActivated(IWorkbenchPart part) {

            }
        });

        if(LicenseManager.getProductType()==74){
            DebugPlugin.getDefault().addDebugEventListener(new IDebugEventSetListener() {

                // Debug events come from DebugPlugin; an empty set is ignored.
                public void handleDebugEvents(DebugEvent[] events) {
                    if (events.length == 0) {
                        return;
                    }
                    // only consider the first event in the set
                    switch (events[0].getKind()) {
                    case DebugEvent.TERMINATE:
                            Iterator<AbstractModelElement> i=pendingElements.iterator();
                            while (i.hasNext()) {
                                final AbstractModelElement c=i.next();
                                if (c instanceof JavaClass)
                                {
                                    // syncExec blocks the debug thread until the editor has been
                                    // opened on the UI thread, and only then is the class removed
                                    // from the queue.
                                    Display.getDefault().syncExec(new Runnable() {
                                        public void run() {
                                            ShowInJavaEditorAction.openJavaEditor(activePage, (JavaClass) c);
                                        }
                                    });
                                    // Removing through the iterator is supported by
                                    // ConcurrentLinkedQueue, and elements added meanwhile are not
                                    // lost.
                                    i.remove();
                                }
                            }
                        break;
                    default:
                        break;
                    }
                }
            });



            final IWorkbenchWindow activeWindow = Workbench.getInstance().getActiveWorkbenchWindow();
            activeWindow.addPerspectiveListener(new IPerspectiveListener() {

                @Override
                public void perspectiveActivated(IWorkbenchPage page, IPerspectiveDescriptor perspective) {
                    // Both activating and changing a perspective remove the debug toolbar, so it
                    // does not reappear after either kind of switch.
                    removeDebugToolBar(page, perspective, activeWindow);
                }

                @Override
                public void perspectiveChanged(IWorkbenchPage page, IPerspectiveDescriptor perspective, String changeId) {
                    removeDebugToolBar(page, perspective, activeWindow);
                }

            });

            IDebugSupport debugSupport = DebugExperimentAction.getDebugSupport();
            if(debugSupport != null){
                // Breakpoint toggling is set up only when a debug support object is available.
                debugSupport.getBreakPointToggler().init();
            }
            addTimeUnitsStatusListener(activePage);
        }
    }

    /**
     * Keeps the status line's model time units in step with the active editor. Only four editor
     * ids are handled, and the units are cleared when the last editor on the page closes.
     */
    private void addTimeUnitsStatusListener(final IWorkbenchPage page){
        page.addPartListener(new PartAdapter2() {
            @Override
            public void partActivated(IWorkbenchPartReference partRef) {
                // getPart(false) does not create the part, so references that have not been
                // restored give null and are skipped.
                IWorkbenchPart thePart = partRef.getPart(false);
                if (thePart != null) {
                    String editorId = thePart.getSite().getId();
                    if ("com.xj.miremex.graphicaleditor.ActiveObjectClassEditor".equals(editorId) ||
                            "com.xj.miremex.graphicaleditor.ExperimentEditor".equals(editorId) || "com.xj.miremex.views.libraryeditor.LibraryEditor".equals(editorId) || "com.xj.miremex.views.fulljava.JavaEditor".equals(editorId)) {
                        IEditorPart part = (IEditorPart) thePart;
                        final Object element = part.getEditorInput().getAdapter(AbstractModelElement.class);
                        // Inputs that do not adapt to a model element leave the status line
                        // unchanged.
                        if (element == null) {
                            return;
                        }
                        Model model = ((AbstractModelElement) element).getModel();
                        ModelUtilities.updateTimeUnitsStatusLine(MireMexApplication.getStatusLineManager(), "Model time units", model);
                    }
                }
            }

            @Override
            public void partClosed(IWorkbenchPartReference partRef){
                // partClosed also fires for views, but the line is cleared only when no editor
                // remains on the page.
                if(page.getEditorReferences().length == 0)
                    ModelUtilities.updateTimeUnitsStatusLine(MireMexApplication.getStatusLineManager(), "Model time units", null);
            }
        });
    }

    /**
     * The tool bar of the perspective switcher: the control itself or the first below it.
     */
    private static ToolBar findToolBar(Control control) {
        // Depth-first search that returns the control itself when it is a ToolBar, otherwise the
        // first ToolBar found among its descendants, or null when there is none.
        if (control instanceof ToolBar) {
            return (ToolBar) control;
        }
        for (Control child : control instanceof Composite ? ((Composite) control).getChildren() : new Control[0]) {
            ToolBar toolBar = findToolBar(child);
            if (toolBar != null) {
                return toolBar;
            }
        }
        return null;
    }

    private void removeDebugToolBar(IWorkbenchPage page, IPerspectiveDescriptor perspective, IWorkbenchWindow window){
        // Acts only on the debug perspective and only while the coolbar is visible. The platform's
        // main debug toolbar item is removed and disposed, so later calls find nothing and do
        // nothing.
        if ("com.xj.miremex.perspectives.DebugPerspective".equals(perspective.getId()) && window instanceof WorkbenchWindow) {
            WorkbenchWindow wwindow = (WorkbenchWindow) window;
            if (wwindow.getCoolBarVisible()) {
                ICoolBarManager coolBar = wwindow.getCoolBarManager2();
                IContributionItem mainTB = coolBar.find("org.eclipse.debug.ui.main.toolbar");
                if (mainTB != null) {
                    coolBar.remove(mainTB);
                    mainTB.dispose();
                }
            }
        }
    }

    private void showLicenseExpirationWarning(LicenseContent licenseContent) {
        // One day is 86,400,000 ms, which fits in an int; 7 * oneDay is computed as a long,
        // 604,800,000 ms.
        final long oneDay = 24 * 3600 * 1000;
        Date expiresAt = licenseContent.getNotAfter();
        // The warning is shown when the current time is more than seven days past the not-after
        // date. For example, an expiry ten days ago gives about 864,000,000 ms, above the limit,
        // so it is shown; an expiry tomorrow gives a negative difference, so it is not.
        if(expiresAt != null && ((new Date()).getTime() - expiresAt.getTime()) > (7 * oneDay))
        {
            String warning = makeExpirationDateWarningText(licenseContent);
            ImageManager im = ImageManager.getInstance(MireMexUIPlugin.getDefault().getBundle());
            // A new SWT Image is created from the descriptor on each call.
            Image statusIcon = im.findImage("icons/status16/Warning_misc.gif").createImage();
            this.getStatusLineManager().setMessage(statusIcon, warning );
        }
    }

    public String makeExpirationDateWarningText(LicenseContent licenseContent) {
        Date expiresAt = licenseContent.getNotAfter();
        // The locale comes from the osgi.nl system property. The date is passed three times so the
        // pattern can use it at each of its positions; a null date is handed on to the message as
        // null.
        String formattedExpirationDate = (expiresAt != null) ? String.format(new Locale(System.getProperty("osgi.nl")), LicenseInfoDialog.DATE_PATTERN, expiresAt, expiresAt, expiresAt) : null;
        return String.format(UiMessages.EXPIRATION_WARNING_FORMAT, formattedExpirationDate);
    }
    @Override
    public void openIntro() {
        // View toolbars are refreshed before the intro opens.
        updateViewToolBars();
        super.openIntro();
    }

    private void enableAutosave() {
        Preferences preferences = MireMexPreferencesPlugin.getDefault().getPluginPreferences();
        if (preferences.getBoolean(PreferenceKeys.AUTOSAVE_ENABLED)) {
            // The stored period is passed to AutosaveManager as it is; the default is 5.
            AutosaveManager.enableAutosave(preferences.getInt(PreferenceKeys.AUTOSAVE_PERIOD));
        }
    }

    private void scheduleSurveyCheck() {
        if (MireMexPreferencesPlugin.getDefault().getPluginPreferences().getBoolean(PreferenceKeys.CHECK_FOR_SURVEYS)) {
            Job job = new Job("Check for new survey") {

                @Override
                protected IStatus run(IProgressMonitor monitor) {
                    new SurveyManager().checkAndShowSurvey();
                    return Status.OK_STATUS;
                }
            };
            // The survey check runs as a job 120,000 ms (two minutes) after it is scheduled, and
            // only when survey checks are enabled.
            job.schedule(1000 * 60 * 2);
        }
    }

    private void scheduleUpdateCheck() {
        if (!MireMexPreferencesPlugin.getDefault().getPluginPreferences().getBoolean(PreferenceKeys.AUTOCHECK_UPDATES))
            return;
        Job job = new Job("Check for updates") {
            protected IStatus run(IProgressMonitor monitor) {
                try {
                    UpdateChecker checker = new UpdateChecker(false);
                    checker.checkForUpdates();
                } catch (Throwable e) {
                    ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
                }
                return Status.OK_STATUS;
            }
        };
        // LONG priority lets shorter jobs run before this network check.
        job.setPriority(Job.LONG);
        job.schedule(30000); // check for updates after a half minute from the start up
    }

    /**
     * Hides platform action sets by id on the given page. The launch drive actions are hidden too
     * unless the edition is limited, so only the limited edition keeps them.
     */
    public static void removeUnusedActionSets(IWorkbenchPage page) {
     page.hideActionSet("org.eclipse.ui.WorkingSetActionSet");
     page.hideActionSet("org.eclipse.ui.actions.showKeyAssistHandler");
     page.hideActionSet("org.eclipse.update.ui.softwareUpdates");
        page.hideActionSet("org.eclipse.ui.edit.text.actionSet.navigation");
    page.hideActionSet("org.eclipse.ui.edit.text.actionSet.convertLineDelimitersTo");
        page.hideActionSet("org.eclipse.ui.edit.text.actionSet.annotationNavigation");
            page.hideActionSet("org.eclipse.jdt.ui.SearchActionSet");
             page.hideActionSet("org.eclipse.search.searchActionSet");
             page.hideActionSet("org.eclipse.debug.ui.debugActionSet");
        page.hideActionSet("org.eclipse.debug.ui.breakpointActionSet");
    page.hideActionSet("org.eclipse.ui.NavigateActionSet");
    page.hideActionSet("org.eclipse.jdt.debug.ui.JDTDebugActionSet");
        page.hideActionSet("org.eclipse.debug.ui.launchActionSet");
        page.hideActionSet("org.eclipse.debug.ui.profileActionSet");
            page.hideActionSet("org.eclipse.ui.externaltools.ExternalToolsSet");
        if(!LicenseManager.isLimitedEdition()){
            page.hideActionSet("com.xj.miremex.debug.LaunchDriveActions");
        }
    }

    private void removeEclipsePerspectives() {
        IPerspectiveRegistry persReg = PlatformUI.getWorkbench().getPerspectiveRegistry();
        IPerspectiveDescriptor[] pers = persReg.getPerspectives();
        List<IPerspectiveDescriptor> eclipseDescriptors = new ArrayList<IPerspectiveDescriptor>();
        for(IPerspectiveDescriptor perspectiveDescriptor : pers){
           // A perspective is removed when its id contains "org.eclipse." anywhere, not only at
           // the start; ids that are null are kept.
           if(perspectiveDescriptor.getId()!=null && perspectiveDescriptor.getId().contains("org.eclipse.")){
               eclipseDescriptors.add(perspectiveDescriptor);
           }
        }
        ((PerspectiveRegistry)persReg).removeExtension(null, eclipseDescriptors.toArray(new IPerspectiveDescriptor[eclipseDescriptors.size()]));
    }

    private void restoreWorkspace() {
        try {
            // run(false, true, ...) runs the work in the UI thread, with a cancelable progress
            // dialog.
            PlatformUI.getWorkbench().getProgressService().run(false, true, new IRunnableWithProgress() {
                
                @Override
                public void run(IProgressMonitor monitor) {
                    // Total work is four plus the number of saved windows. done() completes the
                    // bar whatever has been reported so far.
                    monitor.beginTask("Restoring workspace", 4 + getOpenedWindowCount());
                    try {
                    	// Event listening in model generation and the reference manager is paused
                    	// while models are opened and orphan projects deleted, so they do not
                    	// react to each step. After restoring it, a single full reference update
                    	// is done.
                    	ModelGenerationManager.setDisableEventListening(true);
                        ReferenceManager.setDisableEventListening(true);
                        Preferences p = MireMexPreferencesPlugin.getDefault().getPluginPreferences();                    
                        restoreOpenModels(p);
                        monitor.worked(1);
                        deleteOrphanProjects();
                        monitor.worked(1);
                        ReferenceManager.setDisableEventListening(false);
                        ModelGenerationManager.setDisableEventListening(false);
                        ReferenceManager.updateAllWithoutJob();
                        // Restoring marks models as changed, so every model is reset to not dirty
                        // at the end.
                        for (Model model : MiremexWorkspace.getWorkspace().getModels()) {
                            model.setDirty(false);
                        }
                        monitor.worked(1);
                    } finally {
                        monitor.done();
                    }                    
                }
            });
        } catch (InvocationTargetException e) {
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
        } catch (InterruptedException e) {
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
        }
    }

    private int getOpenedWindowCount(){
        int count = 0;
        // The UI plugin's preference file is loaded directly; if loading fails, whatever the store
        // already holds is used.
        PreferenceStore ps = MireMexPreferences.getPreferenceStore("com.xj.miremex.ui");
        try {
            ps.load();
        } catch (IOException e) {
            System.out.println("Error during opening preference file");
        }
        String[] fileNames = ps.getString("MireMex.OpenedWindows").split(",");
        // Splitting an empty string gives one empty element, which counts as zero windows; "a,b"
        // gives two.
        if(!fileNames[0].equals(""))
            count = fileNames.length;
        return count;
    }

    private void restoreWorkspaceSettings(Preferences ps) {
        String data = ps.getString("MireMex.WorkspaceSettings");
        if(data != null && data.length() > 0){
            try {
                WorkspaceSettingsSerializer sw = WorkspaceSettingsSerializer.getInstance();
                // The two boolean property serializers must be registered before load so those
                // properties can be read from the saved data.
                sw.registerCustomPropertySerializer(new BooleanPropertySerializer("externalize"));
                sw.registerCustomPropertySerializer(new BooleanPropertySerializer("javadoc"));
                sw.load(MiremexWorkspace.getWorkspace(), data);
            } catch (SerializationException e) {
                ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), "MireMexWorkbenchWindowAdvisor.restoreWorkspaceSettings(): an error occured", e);
            }
        }
        // The loaded notification fires even when there is no saved data or loading failed, so
        // listeners always get it once.
        MiremexWorkspace.getWorkspace().firePropertyChange("Workspace Settings Loaded");
    }

    private void restoreModelTreeState() {
        IWorkbenchWindow activeWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        IWorkbenchPage activePage = activeWindow.getActivePage();
        ModelTreeView treeView = (ModelTreeView) activePage.findView("com.xj.miremex.views.modeltree.ModelTreeView");
        if (treeView != null) {
            Preferences preferences = MireMexPreferencesPlugin.getDefault().getPluginPreferences();
            String s = preferences.getString("MireMex.ExpandedElementIDs");
            Collection<Long> ids;
            if (s != null && s.length() != 0) {
                // Ids are stored separated by '|'. For "12|x|40" the set becomes {12, 40}, and "x"
                // is skipped. Duplicates collapse in the HashSet, and an empty string gives an
                // empty list.
                String[] idStrings = s.split("\\|");
                ids = new HashSet<Long>(idStrings.length);
                for (String idString : idStrings) {
                    try {
                        Long id = Long.valueOf(idString);
                        ids.add(id);
                    } catch (NumberFormatException e) {
                        // ignore
                    }
                }
            } else {
                ids = Collections.emptyList();
            }
            treeView.setExpandedUniqueElements(ids);
        } else {
            System.out.println("MireMexWorkbenchWindowAdvisor.restoreModelTreeState(): treeView is closed, cannot load expanded information");
        }
    }

    private void restoreOpenModels(Preferences p) {
        // Saved models are opened with createNewModel true, then any model files from the stored
        // command-line argument.
        openModelsList(p.getString("MireMex.OpenModels"), true);
        processCommandLineArguments(p.getString("OpenModelsCommandLineArg"));
    }

    private static Model findModelByFileName(String fileName) {
        try {
            // Files are compared in canonical form, so different spellings of one path, such as
            // relative against absolute, still match. An IOException is logged and gives null.
            File f = new File(fileName).getCanonicalFile();
            for (Model model : MiremexWorkspace.getWorkspace().getModels()) {
                String modelFileName = model.getFileName();
                File modelFile = new File(modelFileName).getCanonicalFile();
                if (modelFile.equals(f)) {
                    return model;
                }
            }
        } catch (IOException e) {
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
            return null;
        }
        return null;
    }

    /**
     * Model file names in the argument take priority and are opened. Otherwise the model to run is
     * looked up, opened if needed and looked up again. Every experiment whose name equals the
     * requested one is then run; with no match nothing runs.
     */
    public static void processCommandLineArguments(String commandLineArg) {
        final Arguments arg = new Arguments(commandLineArg);
        if (!arg.getFilenames().isEmpty()) {
            openModelsList(arg.toPreferenceString(), false);
        } else if (arg.getModelToRun() != null) {
            Model m = findModelByFileName(arg.getModelToRun());
            if (m == null) {
                openModelsList(arg.getModelToRun(), true);
                m = findModelByFileName(arg.getModelToRun());
            }
            if (m != null) {
                for (final Experiment a : m.getExperiments()) {
                    if (a.getName().equals(arg.getExperimentToRun())) {
                        // run the experiment on the UI thread
                        Display.getDefault().asyncExec(new Runnable() {

                            @Override
                            public void run() {
                                RunExperimentAction.runExperiment(a);
                            }
                        });
                    }
                }
            }
        }
    }

    public static void openModelsList(String preferenceString, boolean createNewModel) {
        // Null or empty input does nothing. Otherwise the string is logged and split on '|', so
        // "a|b" opens two entries.
        if (preferenceString != null && preferenceString.length() > 0) {
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), "Restore models: " + preferenceString);
            String[] projects = preferenceString.split("\\|");
            openModelsList(projects, createNewModel);
        }
    }

    public static void openModelsList(String[] preferenceString, boolean createNewModel) {
        try {
            // A single OpenProjectsJob opens all entries. busyCursorWhile shows a busy cursor and
            // may show a progress dialog while it runs.
            OpenProjectsJob job = new OpenProjectsJob(preferenceString, createNewModel, false, true);
            try {
                PlatformUI.getWorkbench().getProgressService().busyCursorWhile(job);
            } catch (InvocationTargetException e) {
                ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
            } catch (InterruptedException e) {
                ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
            }
        } catch (Throwable e) {
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
        }
    }

    private void loadLibraries(Preferences p) {
        Collection<String> jars = MiremexWorkspace.getWorkspace().getStandardLibrariesJars();
        // The workspace's standard library jars load first, then the saved '|'-separated library
        // list.
        if (!jars.isEmpty()) {
            OpenLibraryAction.loadLibraries(jars.toArray(new String[jars.size()]));
        }
        String libraries = p.getString("MireMex.OpenLibraries");
        if (libraries != null && libraries.length() > 0) {
            System.out.println("Load libraries: " + libraries);
            String[] librariesArray = libraries.split("\\|");
            OpenLibraryAction.loadLibraries(librariesArray);
        }
    }

    public IStatusLineManager getStatusLineManager() {
        // Resolved through the window configurer on each call.
        return getWindowConfigurer().getActionBarConfigurer().getStatusLineManager();
    }

    private void deleteOrphanProjects() {
        IProject[] resources = ResourcesPlugin.getWorkspace().getRoot().getProjects();
        // Every model adds both its project and its build project, so each model keeps two entries
        // in the list.
        List<IProject> usedQebasProjects = new ArrayList<IProject>(MiremexWorkspace.getWorkspace().getModels().size());
        for (Model model : MiremexWorkspace.getWorkspace().getModels()) {
            usedQebasProjects.add(model.getEclipseProject());
            usedQebasProjects.add(model.getEclipseProjectForBuild());
        }
        for (IProject r : resources) {
            // Any Eclipse project not claimed by a loaded model is deleted with force; failures
            // are logged one by one, and the loop goes on.
            if (!usedQebasProjects.contains(r)) {
                try {
                    r.delete(true, null);
                } catch (CoreException e) {
                    ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
                }
            }
        }
    }

    private void updateViewToolBars() {
        try {
            IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
            for (IWorkbenchPage page : window.getPages()) {
                for (IViewReference vr : page.getViewReferences()) {
                    // getView(false) returns only views that already exist, so views that have not
                    // been restored are skipped rather than created.
                    IViewPart view = vr.getView(false);
                    if (view != null) {
                        IViewSite site = view.getViewSite();
                        if (site != null) {
                            IActionBars bars = site.getActionBars();
                            if (bars != null && bars.getToolBarManager() != null) {
                                bars.getToolBarManager().update(true);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // do nothing
        }
    }

    private void warmUpRenderer() {
        // Runs a background job that renders a sample X3D file once into a 100 by 100 offscreen
        // image. If the file cannot be found, or the renderer reports itself invalid, nothing is
        // drawn.
        Job job = new Job(UiMessages.JOB_WARM_UP_RENDERER) {

            @Override
            protected IStatus run(IProgressMonitor monitor) {
                Bundle rendererBundle = Platform.getBundle("com.xj.miremex.graphics3d");
                URL x3dFile = null;
                try {
                    // find returns null when the file is missing from the bundle; any exception
                    // from resolving is swallowed, and x3dFile stays null.
                    x3dFile = FileLocator.resolve(FileLocator.find(rendererBundle, new Path("/lib/box.x3d"), null));
                } catch (Exception e) {
                }
                if (x3dFile != null) {
                    Renderer renderer = RendererRegistry.getRendererForFile(x3dFile.getFile());
                    if (renderer.isValid()) {
                        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
                        GraphicsConfiguration gc = ge.getDefaultScreenDevice().getDefaultConfiguration();
                        VolatileImage image = gc.createCompatibleVolatileImage(100, 100);
                        Graphics2D g2 = image.createGraphics();
                        renderer.render(g2, 0, 100, 100);
                    }
                }
                return Status.OK_STATUS;
            }
        };
        job.schedule();
    }

    @Override
    public boolean preWindowShellClose() {
        try {
            // true requests a full save of the resource workspace.
            ResourcesPlugin.getWorkspace().save(true, null);
            IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
            IWorkbenchPage page = window.getActivePage();
            // The page is switched to the model perspective before closing.
            page.setPerspective(page.getWorkbenchWindow().getWorkbench().getPerspectiveRegistry().findPerspectiveWithId("com.xj.miremex.perspectives.ModelPerspective"));
        } catch (CoreException e) {
            e.printStackTrace();
        }
        // Always returns true, so the close goes ahead even when saving failed.
        return true;
    }
}
