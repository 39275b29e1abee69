/*
 * Shows the MiremexWorkspace as a tree of models and their elements, and connects the model, edit,
 * team and export actions to the tree's context menu, the global edit handlers and the window
 * selection service. Workspace property and transaction events, plus one preference key, only set
 * a pending-refresh flag or queue models and element ids to expand. refreshView later applies that
 * work on the UI thread, and nothing is refreshed while a transaction is open. A part listener
 * tracks the element edited in the active editor so the label provider can draw it in bold, and
 * listeners attached to the problem and conversion log views select and center the elements those
 * views locate. init must run before createPartControl, because createPartControl uses the
 * providers and actions that init creates, and dispose removes the registrations made by both.
 */
package com.xj.miremex.views.modeltree;

import com.xj.miremex.ISelectableView;
import com.xj.miremex.ImageManager;
import com.xj.miremex.actions.convert.ConvertEOsAction;
import com.xj.miremex.actions.createnew.NewAOCAction;
import com.xj.miremex.actions.createnew.NewDimensionAction;
import com.xj.miremex.actions.createnew.NewExperimentAction;
import com.xj.miremex.actions.createnew.NewJavaClassAction;
import com.xj.miremex.actions.createnew.NewJavaInterfaceAction;
import com.xj.miremex.actions.createnew.NewLibraryAction;
import com.xj.miremex.actions.createnew.NewModelAction;
import com.xj.miremex.actions.createnew.NewOptionsListAction;
import com.xj.miremex.actions.edit.CopyAction;
import com.xj.miremex.actions.edit.CutAction;
import com.xj.miremex.actions.edit.DeleteAction;
import com.xj.miremex.actions.edit.PasteAction;
import com.xj.miremex.actions.file.CheckModelSnapshotSupportAction;
import com.xj.miremex.actions.file.CheckModelUnitsAction;
import com.xj.miremex.actions.file.CloseAction;
import com.xj.miremex.actions.file.CloseAllAction;
import com.xj.miremex.actions.file.CloseOthersAction;
import com.xj.miremex.actions.file.OpenModelAction;
import com.xj.miremex.actions.file.SaveAction;
import com.xj.miremex.actions.file.SaveAsAction;
import com.xj.miremex.actions.lock.LockAction;
import com.xj.miremex.actions.lock.UnlockAction;
import com.xj.miremex.actions.model.BuildAction;
import com.xj.miremex.actions.model.DebugExperimentAction;
import com.xj.miremex.actions.model.ExportLibraryAction;
import com.xj.miremex.actions.model.ExportModelAction;
import com.xj.miremex.actions.model.ExportModelToForioAction;
import com.xj.miremex.actions.model.ExportModelToRTMAction;
import com.xj.miremex.actions.model.PrepareLibraryBlocksAction;
import com.xj.miremex.actions.model.RevertAction;
import com.xj.miremex.actions.model.RunExperimentAction;
import com.xj.miremex.actions.model.team.CheckOutAction;
import com.xj.miremex.actions.model.team.CommitAction;
import com.xj.miremex.actions.model.team.ShareAction;
import com.xj.miremex.actions.model.team.UpdateAction;
import com.xj.miremex.actions.refactor.rename.RenameAction;
import com.xj.miremex.actions.showin.ShowInGEAction;
import com.xj.miremex.actions.showin.ShowInJavaEditorAction;
import com.xj.miremex.actions.svn.SVNCheckoutAction;
import com.xj.miremex.actions.svn.SVNCommitAction;
import com.xj.miremex.actions.svn.SVNShareAction;
import com.xj.miremex.actions.svn.SVNUpdateAction;
import com.xj.miremex.actions.view.CollapseAllAction;
import com.xj.miremex.application.MireMexUIPlugin;
import com.xj.miremex.application.LData;
import com.xj.miremex.codegen.IGeneratable;
import com.xj.miremex.codegen.markup.JavaResource;
import com.xj.miremex.help.HelpContextProvider;
import com.miremex.internal.application.licenseserver.License;
import com.miremex.internal.application.licenseserver.LicenseManager;
import com.xj.miremex.internal.payload.HIA;
import com.xj.miremex.lm.LicenseContent;
import com.xj.miremex.objectmodel.elements.AbstractContainerElement;
import com.xj.miremex.objectmodel.elements.AbstractModelElement;
import com.xj.miremex.objectmodel.elements.ActiveObjectClass;
import com.xj.miremex.objectmodel.elements.MiremexWorkspace;
import com.xj.miremex.objectmodel.elements.Expression;
import com.xj.miremex.objectmodel.elements.IModelChangeTransactionListener;
import com.xj.miremex.objectmodel.elements.IUnique;
import com.xj.miremex.objectmodel.elements.JavaClass;
import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.objectmodel.elements.ParamValue;
import com.xj.miremex.objectmodel.elements.dimension.Dimension;
import com.xj.miremex.objectmodel.elements.dimension.DimensionItem;
import com.xj.miremex.objectmodel.elements.experiment.Experiment;
import com.xj.miremex.objectmodel.elements.experiment.IExperiment;
import com.xj.miremex.objectmodel.elements.experiment.compareruns.CompareRunsExperiment;
import com.xj.miremex.objectmodel.elements.experiment.optimization.OptimizationExperiment;
import com.xj.miremex.objectmodel.elements.experiment.paramvariation.ParamVariationExperiment;
import com.xj.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.xj.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.xj.miremex.objectmodel.elements.graphical.EmbeddedObjectPresentation;
import com.xj.miremex.objectmodel.elements.graphical.StatisticsItem;
import com.xj.miremex.objectmodel.elements.graphical.shapes.AbstractShape;
import com.xj.miremex.objectmodel.elements.graphical.shapes.Camera3D;
import com.xj.miremex.objectmodel.elements.graphical.shapes.Light3D;
import com.xj.miremex.objectmodel.elements.library.Library;
import com.xj.miremex.objectmodel.elements.treegroups.ITreeNode;
import com.xj.miremex.objectmodel.elements.treegroups.ITreeNodeVisitor;
import com.xj.miremex.objectmodel.elements.util.JointCollection;
import com.xj.miremex.objectmodel.support.dnd.ObjectTransfer;
import com.xj.miremex.objectmodel.support.indication.Indicator;
import com.xj.miremex.preferences.MireMexPreferencesPlugin;
import com.miremex.ui.PartUtils;
import com.miremex.ui.ConversionLogEntry;
import com.miremex.ui.LimitationChecker;
import com.miremex.ui.PreferenceKeys;
import com.miremex.ui.UiMessages;
import com.miremex.ui.PackedString;
import com.miremex.ui.DialogMessages;
import com.miremex.ui.KeyFactory2;
import com.miremex.ui.ActionLabels;
import com.miremex.ui.ModelChangeTracker;
import com.miremex.ui.PreferenceHolder;
import com.miremex.ui.PreferenceDefaults;
import com.miremex.ui.SignedRequest;
import com.miremex.ui.DongleProtocol;
import com.miremex.ui.PublicKeyProvider;
import com.miremex.ui.LicenseResponse;
import com.miremex.ui.ContainerLookup;
import com.xj.miremex.util.ErrorHandlingUtils;
import com.xj.miremex.views.ICentered;
import com.xj.miremex.views.IModelElementsView;
import com.xj.miremex.views.ISelectModelElementListener;
import com.xj.miremex.views.SelectModelElementObserver;
import com.xj.miremex.views.conversionlog.ConversionLogView;
import com.xj.miremex.views.conversionlog.ILogEntryLocationListener;
import com.xj.miremex.views.conversionlog.ILogEntryLocationProvider;
import com.xj.miremex.views.modeltree.actions.ConvertJavaClassToAOCAction;
import com.xj.miremex.views.modeltree.actions.DebugAction;
import com.xj.miremex.views.modeltree.actions.RunAction;
import com.xj.miremex.views.modeltree.dnd.TreeViewDragSourceListener;
import com.xj.miremex.views.modeltree.dnd.TreeViewDropTargetListener;
import com.xj.miremex.views.problem.IProblemLocationListener;
import com.xj.miremex.views.problem.ProblemView;
import com.xj.miremex.views.properties.tabbed.ITabbedPropertySheetPageContributor;
import com.xj.miremex.views.properties.tabbed.PropertySheetPage;

import java.beans.PropertyChangeListener;
import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import javax.xml.bind.DatatypeConverter;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.help.IContextProvider;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ContentViewer;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.internal.UIPlugin;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.progress.UIJob;
import org.eclipse.ui.views.properties.IPropertySheetPage;
import org.osgi.service.prefs.Preferences;

/**
 * The model tree view.
 */
public class ModelTreeView extends ViewPart implements ISelectableView, IModelElementsView, ITabbedPropertySheetPageContributor {
    /**
     * Resolves icons from this UI plugin's bundle for the export, run, debug, team and SVN menu
     * entries and for the experiment items built in this class.
     */
    private static final ImageManager imageManager = ImageManager.getInstance(MireMexUIPlugin.getDefault().getBundle());

    /**
     * The tree viewer.
     * Initialized in createPartControl(Composite.)
     */
    TreeViewer viewer;

    /**
     * The content provider for the tree.
     */
    private ModelTreeViewContentProvider contentProvider;

    /**
     * Cut, paste, copy actions.
     */
    private CutAction cutAction;
    private CopyAction copyAction;
    private PasteAction pasteAction;
    /**
     * createActions stores an instance of the model tree's own DeleteAction class here, which must
     * be a subtype of this field's type. The workbench Delete command and the context menu
     * therefore run that variant, not the plain edit action.
     */
    private DeleteAction deleteAction;

    /**
     * Show in graphical editor action.
     */
    private ShowInGEAction showInGEAction;

    /**
     * Open Java editor action.
     */
    private ShowInJavaEditorAction showInJavaEditorAction;

    /**
     * Run and Debug actions.
     */
    private RunAction runAction;
    /**
     * Stays null unless LicenseManager.isLimitedEdition() returned true in createActions. The
     * subscription in createPartControl, the context menu and dispose each check for null before
     * using it.
     */
    private DebugAction debugAction;

    /**
     * Build action.
     */
    private BuildAction buildAction;

    /**
     * Export model actions.
     */
    private ExportModelAction exportModelAction;
    /**
     * A second ExportModelAction, built with false where the first uses true. createActions either
     * registers it with the window selection service or, when isModificationAllowed() returns
     * false, disables it and replaces its text with the disabled-export label.
     */
    private ExportModelAction exportModelOptionalAction;
    private ExportModelToForioAction exportModelToForioAction;
    /**
     * Follows the window selection from createActions until dispose, and fillContextMenu adds it
     * to the Export submenu after a separator.
     */
    private ExportModelToRTMAction exportModelToRTMAction;

    /**
     * Created and registered with the window selection service in createActions and unregistered
     * in dispose. The context menu built in this class does not list it.
     */
    private CheckModelSnapshotSupportAction  checkModelSnapshotSupportAction;

    /**
     * Like the snapshot check action, it follows the window selection and is not added to the
     * context menu here.
     */
    private CheckModelUnitsAction checkModelUnitsAction;

    /**
     * Rename action.
     * Renames model element.
     */
    private RenameAction renameAction;

    /**
     * Close actions.
     */
    private CloseAction closeAction;
    /**
     * Unlike the other two close actions, it is not registered with the window selection service.
     * It appears in the menu only when the selection is made up of models.
     */
    private CloseAllAction closeAllAction;
    /**
     * Built with the window and this view. It is added to every context menu after its own
     * separator, whatever the selection.
     */
    private CollapseAllAction collapseAllAction;
    private CloseOthersAction closeOthersAction;

    /**
     * Open model action.
     */
    private OpenModelAction openModelAction;

    /**
     * Save model action.
     */
    private SaveAction saveAction;
    /**
     * Save, Save As and Revert all follow the window selection and are shown only in the
     * models-only branch of fillContextMenu.
     */
    private SaveAsAction saveAsAction;

    /**
     * Revert model action.
     */
    private RevertAction revertAction;

    /**
     * New model action.
     * Creates new model element.
     */
    private NewModelAction newModelAction;

    /**
     * New active object class action.
     * Creates new active object class.
     */
    private NewAOCAction newAOCAction;

    /**
     * New java class action.
     * Creates new java class.
     */
    private NewJavaClassAction newJavaClassAction;

    /**
     * New java interface action.
     * Creates new java interface.
     */
    private NewJavaInterfaceAction newJavaInterfaceAction;

    /**
     * New dimension action.
     * Creates new dimension.
     */
    private NewDimensionAction newDimensionAction;

    /**
     * New experiment action.
     * Creates new experiment.
     */
    private NewExperimentAction newExperimentAction;

    /**
     * New Library action.
     * Creates new library.
     */
    private NewLibraryAction newLibraryAction;

    /**
     * New options list action.
     * Creates new options list.
     */
    private NewOptionsListAction newOptionsListAction;

    /**
     * Export library action.
     */
    private ExportLibraryAction exportLibraryAction;

    /**
     * Prepare library blocks action.
     */
    private PrepareLibraryBlocksAction prepareLibraryBlocksAction;

    /**
     * Checkout model action.
     */
    private CheckOutAction checkOutAction;

    /**
     * Share model action.
     */
    private ShareAction shareAction;

    /**
     * Checkin shared model action.
     */
    private CommitAction commitAction;

    /**
     * Update shared model action.
     */
    private UpdateAction updateAction;

    /**
     * Svn actions.
     */
    private SVNCheckoutAction svnCheckoutAction;
    /**
     * Share, commit and update follow the window selection, and addSvnMenu lists them only when
     * something is selected. Checkout has no selection listener and is always the first SVN entry.
     */
    private SVNShareAction svnShareAction;
    private SVNCommitAction svnCommitAction;
    private SVNUpdateAction svnUpdateAction;

    /**
     * Lock/Unlock actions.
     */
    private LockAction lockAction;
    /**
     * Both actions receive this tree's selection changes. They are offered in the Locking submenu
     * only when every selected element is a shape other than an embedded-object presentation, a 3D
     * camera or a 3D light.
     */
    private UnlockAction unlockAction;

    /**
     * The model element edited in the active editor.
     */
    private AbstractModelElement selectedModelElement;

    /**
     * The display this tree view running.
     */
    private final Display display = Display.getCurrent();

    /**
     * Set of interested to select model element in active model listeners.
     */
    private SelectModelElementObserver selectModelElementObserver = new SelectModelElementObserver();

    /**
     * Updates the status line when the selection in this view changes.
     */
    private ISelectionListener selectionListener = new ISelectionListener() {

        /**
         * Sent when the selection in the active part changes.
         * Shows the model name of the selected element, or the number of selected elements, in the status bar.
         *
         * @param part      the part that changed the current selection.
         * @param selection the currently selected element or <code>null</code>.
         */
        public void selectionChanged(final IWorkbenchPart part, final ISelection selection) {
            // Selection events from every part on the page arrive here, so the status line is
            // written only when the part that changed is this view, matched by its site id.
            if (part.getSite().getId().equals("com.xj.miremex.views.modeltree.ModelTreeView")) {
                if (selection instanceof IStructuredSelection) {
                    final IStatusLineManager statusLineManager = getViewSite().getActionBars().getStatusLineManager();
                    // Clears the old message first. An empty selection then falls to the count
                    // branch and shows a count of 0.
                    statusLineManager.setMessage("");

                    if (((IStructuredSelection) selection).size() == 1) {
                        final Object firstElement = ((IStructuredSelection) selection).getFirstElement();
                        // Falls back to the element's toString when the element is not a tree node
                        // or when no Model ancestor is found.
                        String message = firstElement.toString();
                        // for a tree node, show the name of the model that contains it
                        if (firstElement instanceof ITreeNode) {
                            ITreeNode elementToProcess = (ITreeNode) firstElement;
                            // Walks getTreeParent links until it reaches a Model or a null parent.
                            // For example, a variable inside a class inside model M yields M's
                            // name.
                            while (elementToProcess != null && !(elementToProcess instanceof Model)) {
                                elementToProcess = elementToProcess.getTreeParent();
                            }

                            if (elementToProcess instanceof Model) {
                                message = ((Model) elementToProcess).getName();
                            }
                        }

                        statusLineManager.setMessage(message);
                    } else {
                        // Used for zero or for two or more elements. For example, three selected
                        // rows fill the selected-count pattern with 3.
                        statusLineManager.setMessage(String.format(DialogMessages.SELECTED_COUNT_FORMAT,
                                ((IStructuredSelection) selection).size()));
                    }
                }
            }
        }
    };

    /**
     * The listener interested in changes in active editor.
     */
    private IPartListener2 partListener = new IPartListener2() {

        /**
         * De-selects the model element.
         */
        private void clearSelectedElement() {
            // Reads the field before nulling it, so the old element can still be repainted. During
            // that update getFont no longer matches it, so the element loses its bold font.
            final AbstractModelElement oldSelected = selectedModelElement;
            selectedModelElement = null;
            if (oldSelected != null) {
                viewer.update(oldSelected, null);
            }
        }

        // Gets the bold element from the active editor. Any missing link in the chain of window,
        // page, editor and input clears it. Otherwise the input's AbstractModelElement adapter
        // becomes selectedModelElement.
        private void updateSelectedElementFromEditor() {
            final IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
            if (window == null) {
                clearSelectedElement();
                return;
            }

            final IWorkbenchPage page = window.getActivePage();
            if (page == null) {
                clearSelectedElement();
                return;
            }

            final IEditorPart editor = page.getActiveEditor();
            if (editor == null) {
                clearSelectedElement();
                return;
            }

            final IEditorInput editorInput = editor.getEditorInput();
            if (editorInput == null) {
                clearSelectedElement();
                return;
            }

            // Editors whose input does not adapt to a model element end in the else branch, which
            // clears the bold element.
            final AbstractModelElement editedElement = editorInput.getAdapter(AbstractModelElement.class);
            if (editedElement != null) {
                // save previous selection
                final AbstractModelElement previouslySelected = selectedModelElement;

                // create list for containing elements to update
                // last previous selection and new selection
                // ( 1 or 2 elements)
                final List<AbstractModelElement> elementsToUpdate = new ArrayList<AbstractModelElement>(2);
                // If the same element is still being edited, the list holds it only once.
                // Switching from element A to element B holds A and then B, so A is repainted in
                // plain type and B in bold.
                if (previouslySelected != null && !previouslySelected.equals(editedElement)) {
                    // selection will be change here
                    // from previous to new
                    // add previous to items to update
                    elementsToUpdate.add(previouslySelected);
                }

                // update currently selected
                selectedModelElement = editedElement;

                // add new selection to items to update
                if (selectedModelElement != null) {
                    elementsToUpdate.add(selectedModelElement);
                }

                if (!elementsToUpdate.isEmpty()) {
                    // A null property array makes the viewer refresh the full label of each item,
                    // including its font.
                    viewer.update(elementsToUpdate.toArray(), null);
                }
            } else {
                // deselect model element due to changing current editor
                clearSelectedElement();
            }
        }

        /**
         * Notifies that a existing part was activated.
         *
         * @param reference the part that was activated.
         */
        public void partActivated(final IWorkbenchPartReference reference) {
            // Activating the graphical class editor or the Java editor clears the tree selection
            // and the pending list used by addToSelection and commitSelection.
            if (reference.getId().equals("com.xj.miremex.graphicaleditor.ActiveObjectClassEditor")
                    || reference.getId().equals("com.xj.miremex.views.fulljava.JavaEditor")
                    || reference.getId().equals("com.xj.miremex.views.fulljava.JavaEditor")) {
                clearSelection();
            }

            // getPart(false) does not restore a part that was never created. Such a reference
            // returns null, which fails the instanceof test and is ignored.
            final IWorkbenchPart part = reference.getPart(false);
            if (part instanceof IEditorPart) {
                updateSelectedElementFromEditor();
            }
        }

        /**
         * Notifies that a existing part was brought to top.
         *
         * @param reference the part that was brought to top.
         */
        public void partBroughtToTop(final IWorkbenchPartReference reference) {
            // Runs for every part brought to top, views included, and simply re-reads whichever
            // editor is active now.
            updateSelectedElementFromEditor();
        }

        /**
         * Notifies that a existing part was closed.
         *
         * @param reference the part that was closed.
         */
        public void partClosed(final IWorkbenchPartReference reference) {

            // Detaches the location listeners from a problem or conversion log view that is
            // closing. partOpened attaches them again if such a view is opened later.
            IWorkbenchPart part = reference.getPart(false);
            if(part instanceof ProblemView) {
                final ProblemView problemView = (ProblemView) part;
                problemView.removeProblemLocationListener(problemLocationListener);
            }
            if(part instanceof ConversionLogView) {
                final ILogEntryLocationProvider logView = (ILogEntryLocationProvider)part;
                logView.removeLogEntryLocationListener(logEntryLocationListener);
            }

            // we want to de-select model element
            // when model element's editor was closed
            final IWorkbenchPart closedPart = reference.getPart(false);
            // The closed editor may have owned the bold element. Re-reading the active editor
            // either moves the bold font to the next editor's element or clears it.
            if (closedPart instanceof IEditorPart) {
                updateSelectedElementFromEditor();
            }
        }

        /**
         * Notifies that a existing part was deactivated.
         *
         * @param reference the part that was deactivated.
         */
        public void partDeactivated(final IWorkbenchPartReference reference) {
            final IWorkbenchPart part = reference.getPart(false);
            // When focus moves from an editor to a view, the page's active editor may still be the
            // same one, and then the bold element is kept.
            if (part instanceof IEditorPart) {
                updateSelectedElementFromEditor();
            }
        }

        /**
         * Notifies that a part was hidden.
         *
         * @param reference the part that was hidden.
         */
        public void partHidden(final IWorkbenchPartReference reference) {
            // nothing
        }

        /**
         * Notifies that the input of a part was changed.
         *
         * @param reference the part whose input was changed.
         */
        public void partInputChanged(final IWorkbenchPartReference reference) {
            // nothing
        }

        /**
         * Notifies that a existing part was opened.
         *
         * @param reference the part that was opened.
         */
        public void partOpened(final IWorkbenchPartReference reference) {
            // Covers problem and conversion log views opened after this view. createPartControl
            // hooks up the views that were already open, so locate requests from either kind reach
            // this tree.
            IWorkbenchPart part = reference.getPart(false);
            if(part instanceof ProblemView) {
                final ProblemView problemView = (ProblemView) part;
                problemView.addProblemLocationListener(problemLocationListener);
            }
            if(part instanceof ConversionLogView) {
                final ILogEntryLocationProvider logView = (ILogEntryLocationProvider)part;
                logView.addLogEntryLocationListener(logEntryLocationListener);
            }
        }

        /**
         * Notifies that a new part was shown.
         *
         * @param reference the part that was shown.
         */
        public void partVisible(final IWorkbenchPartReference reference) {
            final IWorkbenchPart part = reference.getPart(false);
            if (part instanceof IEditorPart) {
                updateSelectedElementFromEditor();
            }
        }
    };

    /**
     * The listener interested in selection changed
     */
    private ISelectionChangedListener selectionChangedListener = new ModelTreeViewClosure2(this);

    /**
     * Indicates whether we are inside of a model change transaction.
     * When true, refreshes are deferred until the transaction ends.
     */
    private boolean inTransaction = false;

    /**
     * Indicates that the refresh will be executed.
     */
    private boolean refreshPending = false;

    /**
     * The collection contains models to expands after refresh.
     */
    private final Collection<Model> modelsToExpand = Collections.synchronizedCollection(new LinkedList<Model>());

    /**
     * The candidates to expand after refresh.
     */
    private final Collection<Long> expandedElementIds = Collections.synchronizedCollection(new LinkedList<Long>());

    /**
     * Transaction events lister.
     */
    private IModelChangeTransactionListener transactionListener = new IModelChangeTransactionListener() {

        /**
         * Transaction started.
         */
        public void begin() {
            // While this flag is set, the workspace and preference listeners only record flags and
            // queues and do not call refreshView.
            inTransaction = true;
        }

        /**
         * Transaction finished.
         */
        public void end() {
            // The flag is cleared inside asyncExec, so the change happens on the UI thread after
            // runnables already queued there. The single refreshView call then applies everything
            // collected during the transaction.
            display.asyncExec(new Runnable() {
                public void run() {
                    inTransaction = false;
                    // The view may have been closed before the transaction ended, in which case
                    // nothing is refreshed.
                    if (viewer != null && !viewer.getControl().isDisposed()) {
                        refreshView();
                    }
                }
            });
        }
    };

    /**
     * The set of properties whose changes should trigger refresh of tree view.
     */
    private static final Collection<String> refreshPropertyNames = new HashSet<String>();

    // initialize refresh properties set
    static {
        // model related elements
        refreshPropertyNames.add("Dirty Flag");

        // variable related elements
        refreshPropertyNames.add("Constant");
        // Entries are matched exactly, including case, against event property names in
        // workspaceChangeListener. A property that changes tree labels or children must be added
        // here verbatim, or its changes will not refresh the tree.
        refreshPropertyNames.add("Array");
        refreshPropertyNames.add("Flow");
        refreshPropertyNames.add("Agent");
        refreshPropertyNames.add("Default Value Code");
        refreshPropertyNames.add("Default Value");
        refreshPropertyNames.add("Type");
        refreshPropertyNames.add("Text");

        // Class, build-exclusion, shape, connection and naming changes all reuse the same full
        // refresh, so each entry costs one viewer.refresh when its event arrives.
        refreshPropertyNames.add("Active Object Class");
        refreshPropertyNames.add("Exclude From Build");

        refreshPropertyNames.add("Lock Shape");
        refreshPropertyNames.add("Shape Draw Mode");

        refreshPropertyNames.add("Connection Source");
        refreshPropertyNames.add("Connection Target");
        refreshPropertyNames.add("Name");
        refreshPropertyNames.add("Statecharts");
        refreshPropertyNames.add("UnresolvedStatecharts");

        refreshPropertyNames.add("Dimension Items"); // update dimension items

        refreshPropertyNames.add("z-order has been changed"); // update labels for shapes after changing z-order

        refreshPropertyNames.add("Indicators changed");
        refreshPropertyNames.add("Indicator added");
        refreshPropertyNames.add("Indicator removed");

        refreshPropertyNames.add("Children order changed");
        refreshPropertyNames.add("Reference Resolved");
        refreshPropertyNames.add("Params Order Changed");
        refreshPropertyNames.add("Java Class Type");

        refreshPropertyNames.add("Decision Link to Previous Element");

        refreshPropertyNames.add("Statistics Removed");

        refreshPropertyNames.add("PublicElement");

        refreshPropertyNames.add("Embedded Icon");
    }

    /**
     * The listener interested in changes of miremex preferences.
     */
    private final IPropertyChangeListener preferenceChangeListener = new IPropertyChangeListener() {
        public void propertyChange(final PropertyChangeEvent event) {
            // Only the refresh preference key is handled. Every other preference change returns at
            // once.
            if (!event.getProperty().equals(PreferenceKeys.REFRESH_PREFERENCE)) {
                return;
            }

            // The flag is set before the transaction check, so a change made during a transaction
            // is still applied by the refresh that end() schedules.
            refreshPending = true;

            if (inTransaction) {
                return;
            } else if (Display.getCurrent() == null) {
                // Preference events can arrive on a non-UI thread, where Display.getCurrent() is
                // null. syncExec blocks that thread until refreshView has queued its work on the
                // view's display.
                display.syncExec(new Runnable() {
                    public void run() {
                        refreshView();
                    }
                });
            } else {
                refreshView();
            }
        }
    };


    /**
     * Listener interested in model structure change events.
     */
    private final PropertyChangeListener workspaceChangeListener = new PropertyChangeListener() {

        /**
         * This method gets called when value of the bound property is changed.
         *
         * @param event A PropertyChangeEvent object describing the event source
         *                 and the property that has changed.
         */
        public void propertyChange(final java.beans.PropertyChangeEvent event) {
            final Object source = event.getSource();
            final Object oldValue = event.getOldValue();
            final Object newValue = event.getNewValue();

            final String propertyName = event.getPropertyName();
            try {
                // Until createPartControl has built the viewer, events are not recorded in any
                // flag or queue.
                if (viewer == null) {
                    // the tree is not created yet
                } else if (refreshPropertyNames.contains(propertyName)) {
                    // whether it is the one of 'refresh' properties
                    refreshPending = true;
                } else if (propertyName.equals("Child added")) {
                    // A newly added Model is queued for expansion instead of setting the refresh
                    // flag, because refreshView refreshes the viewer before it expands queued
                    // models. Other added children set the refresh flag, and containers,
                    // dimensions and Java classes are also passed straight to viewer.setSelection.
                    if (newValue instanceof Model) {
                        final Model addedModel = (Model) newValue;

                        modelsToExpand.add(addedModel);
                    } else {
                        // refresh needed for elements to appear
                        refreshPending = true;

                        // select in tree view only exclusive elements
                        // (appropriate tree node will be selected in model tree view)
                        if (newValue instanceof AbstractContainerElement
                                || newValue instanceof Dimension
                                || newValue instanceof JavaClass) {
                            // select new model element
                            viewer.setSelection(new StructuredSelection(newValue));
                        }
                    }
                } else if (propertyName.equals("Model reverted")) {
                    // A reverted model restores its expansion from the revert action's
                    // instance-scope preference node. That node stores an arrayLength entry plus
                    // one entry per index. For example, arrayLength 3 with keys 0, 1 and 2 queues
                    // up to three ids, and any key that reads as -1 is skipped.
                    if (newValue instanceof Model) {
                        // obtain preferences node
                        final Preferences preferences = Platform.getPreferencesService()
                                .getRootNode()
                                .node(InstanceScope.SCOPE)
                                .node("com.xj.miremex.ui.revertAction");

                        // -1 is the default when no arrayLength was stored, and then nothing is
                        // queued.
                        int arrayLength = preferences.getInt("arrayLength", -1);
                        if (arrayLength != -1) {
                            // The Integer loop variable lets i.toString() produce the key names
                            // "0", "1" and so on.
                            for (Integer i = 0; i < arrayLength; i++) {
                                final Long elementId = preferences.getLong(i.toString(), -1);
                                if (elementId != -1) {
                                    expandedElementIds.add(elementId);
                                }
                            }
                        }
                    }
                } else if (propertyName.equals("Child removed")) {
                    refreshPending = true;
                    // Removing a model also sets the refresh flag and returns focus to this view's
                    // composite. Removing any other child only sets the flag.
                    if (oldValue instanceof Model) {
                        setFocus();
                    }
                } else if (propertyName.equals("Dimension Type") || propertyName.equals("Super Dimension")) {
                    // A dimension type or super-dimension change refreshes the tree only for a
                    // dimension directly under a Model. The cast expects the event source to be a
                    // model element; any other source throws, and the catch below logs the
                    // exception.
                    final AbstractModelElement element = (AbstractModelElement) source;
                    if (element.getParent() instanceof Model) {
                        refreshPending = true;
                    }
                }

            } catch (final Throwable e) {
                // A failure while classifying the event is logged. Control still reaches the
                // refresh step below.
                ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
            }

            // Inside a transaction only the flags and queues set above take effect, and end()
            // performs the single refresh.
            if (inTransaction) {
                return;
            }

            // refreshView is reached even when this event set nothing. It then finds no pending
            // work and changes nothing in the tree.
            if (Display.getCurrent() == null) {
                display.syncExec(new Runnable() {
                    public void run() {
                        refreshView();
                    }
                });
            } else {
                refreshView();
            }
        }
    };

    /**
     * Refreshes view.
     */
    private void refreshView() {
        // All work is deferred to the UI event loop. The first runnable of a burst applies the
        // queued ids and models, and then does a full refresh if refreshPending is set. Later
        // runnables from the same burst find the queues empty and the flag cleared.
        Display.getDefault().asyncExec(new Runnable() {
            public void run() {
                if (!PlatformUI.isWorkbenchRunning()) {
                    // the workbench may already be shutting down
                    return;
                }

                // ensure viewer is not disposed
                final Display display = Display.getCurrent();
                // The view may close between scheduling and running. A null or disposed display,
                // or a disposed tree, makes the runnable do nothing.
                if (display == null || display.isDisposed() || viewer.getTree().isDisposed()) {
                    return;
                }

                // Ids queued by a revert need the reloaded model's nodes in the tree, so the
                // viewer refreshes first. setExpandedUniqueElements then collapses everything and
                // re-expands the nodes that match.
                if (!expandedElementIds.isEmpty()) {
                    // force refresh to ensure all previously expanded elements
                    // are expanded when loading new model
                    viewer.refresh();
                    setExpandedUniqueElements(expandedElementIds);
                    expandedElementIds.clear();
                }

                if (!modelsToExpand.isEmpty()) {
                    // force refresh to ensure all previously expanded elements
                    // are expanded when loading new model
                    viewer.refresh();
                    // expand newly added model
                    synchronized (modelsToExpand) {
                        // Iterating a synchronized collection requires holding its lock by hand.
                        // Holding the lock until clear also stops listener threads from adding a
                        // model between the loop and clear, which would lose that model.
                        for (final Iterator<Model> i = modelsToExpand.iterator(); i.hasNext();) {
                            final Model addedModel = i.next();
                            expandModel(addedModel);
                        }
                        modelsToExpand.clear();
                    }
                }

                // The finally block clears refreshPending even if refresh throws, so a single
                // failure is not repeated by every later runnable.
                try {
                    if (refreshPending) {
                        // wait until the tree view is no longer busy before refreshing it
                        try {
                            // Polls every 100 ms on the UI thread while the viewer reports it is
                            // busy. The display handles no other events during this wait.
                            while (viewer.isBusy()) {
                                Thread.sleep(100);
                            }
                        } catch (final InterruptedException ie) {
                            ie.printStackTrace();
                        }
                        viewer.refresh();
                    }

                } finally {
                    //reset pending to do refresh cases
                    refreshPending = false;
                }
            }

            /**
             * Expands the given model.
             *
             * @param addedModel model to expand
             */
            private void expandModel(final Model addedModel) {
                // Expands only the model node itself. Its children keep their current expansion
                // states.
                viewer.setExpandedState(addedModel, true);
            }
        });
    }

    /**
     * Stress tests of the selection feature.
     * Starts a job repeatedly deselecting and then selecting active object classes.
     *
     * @param aViewer treeViewer view
     * @param model   to select class from
     */
    private void stressTestSelection(final TreeViewer aViewer, final Model model) {
        final Object[] aos = model.getActiveObjectClasses().toArray();

        final Job stressJob = new UIJob("Selection Stress Test") {
			public IStatus runInUIThread(final IProgressMonitor monitor) {
                while (true) {
                    try {
                        final int position = (int) Math.round(Math.random() * (aos.length - 1));

                        aViewer.setSelection(StructuredSelection.EMPTY);

                        aViewer.setSelection(new StructuredSelection(aos[position]));

                        try {
                            Thread.sleep(2000);
                        } catch (final InterruptedException e) {
                            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
                        }
                    } catch (final Throwable t) {
                        ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), t);
                    }

                }
            }
        };

        stressJob.schedule(15000);
    }

    /**
     * Registers the preference, workspace property and transaction listeners, then builds the
     * content and label providers and all actions. createPartControl relies on every one of these,
     * and dispose removes the same three listeners.
     */
    public void init(final IViewSite site) throws PartInitException {
        super.init(site);

        // initialize model change listeners
        final MiremexWorkspace workspace = MiremexWorkspace.getWorkspace();

        // add preference changes listener
        final IPreferenceStore preferenceStore = MireMexPreferencesPlugin.getDefault().getPreferenceStore();
        preferenceStore.addPropertyChangeListener(preferenceChangeListener);

        // add listeners
        workspace.addPropertyChangeListener(workspaceChangeListener);
        workspace.addTransactionListener(transactionListener);

        // initialize data and label providers
        contentProvider = new ModelTreeViewContentProvider();
        // The plain label provider is kept in a field so that createPartControl can wrap it in the
        // decorating provider that adds the bold font.
        labelProvider = new ModelTreeViewLabelProvider();

        // initialize actions
        createActions();
    }

    /**
     * Create actions for context and local menu.
     */
    private void createActions() {
        // new model
        newModelAction = new NewModelAction(false, getSite().getWorkbenchWindow());
        newModelAction.setText(ActionLabels.NEW_MODEL);

        // new model element
        newAOCAction = new NewAOCAction();
        newJavaClassAction = new NewJavaClassAction();
        newJavaInterfaceAction = new NewJavaInterfaceAction();
        newDimensionAction = new NewDimensionAction();
        newExperimentAction = new NewExperimentAction();
        newLibraryAction = new NewLibraryAction();
        newOptionsListAction = new NewOptionsListAction();

        // edit model element actions
        cutAction = new CutAction();
        copyAction = new CopyAction();
        pasteAction = new PasteAction();
        deleteAction = new com.xj.miremex.views.modeltree.actions.DeleteAction();

        // lock/unlock actions
        lockAction = new LockAction();
        unlockAction = new UnlockAction();

        // show in graphical editor, java editor
        showInGEAction = new ShowInGEAction();
        showInJavaEditorAction = new ShowInJavaEditorAction();

        // build, export model
        final IWorkbenchWindow window = getViewSite().getWorkbenchWindow();
        buildAction = new BuildAction(window);
        // Build and the later window-level actions listen to the workbench selection service, not
        // only to this tree, so they follow model selections made in other parts too. dispose
        // removes each of these registrations.
        window.getSelectionService().addSelectionListener(buildAction);

        exportModelAction = new ExportModelAction(window, true);
        window.getSelectionService().addSelectionListener(exportModelAction);

        exportModelOptionalAction = new ExportModelAction(window, false);

        // isModificationAllowed loads the license through loadLicense, which retries until content
        // is found and shows a choice dialog after each failure. Creating the actions can
        // therefore wait on the user.
        boolean modificationAllowed = isModificationAllowed();
        if (modificationAllowed) {
            window.getSelectionService().addSelectionListener(exportModelOptionalAction);
        } else {
            // Passes the false result, which disables the action. In this branch the action is not
            // registered with the selection service.
            exportModelOptionalAction.setEnabled(modificationAllowed);
            exportModelOptionalAction.setText(UiMessages.DISABLED_EXPORT_TEXT);
        }

        exportModelToRTMAction = new ExportModelToRTMAction(window);
        window.getSelectionService().addSelectionListener(exportModelToRTMAction);

        checkModelSnapshotSupportAction = new CheckModelSnapshotSupportAction(window);
        window.getSelectionService().addSelectionListener(checkModelSnapshotSupportAction);

        checkModelUnitsAction = new CheckModelUnitsAction(window);
        window.getSelectionService().addSelectionListener(checkModelUnitsAction);

        // run experiment
        runAction = new RunAction();
        // The same limited-edition check later decides whether the context menu offers Debug
        // submenus and Debug items.
        if (com.xj.miremex.ui.LicenseManager.isLimitedEdition()) {
            // debug experiment
            debugAction = new DebugAction();
        }

        // rename element
        renameAction = new RenameAction(getViewSite());

        // close actions
        closeAction = new CloseAction(window);
        window.getSelectionService().addSelectionListener(closeAction);

        // Close All gets no selection listener. Close and Close Others do.
        closeAllAction = new CloseAllAction(window);

        closeOthersAction = new CloseOthersAction(window);
        window.getSelectionService().addSelectionListener(closeOthersAction);

        collapseAllAction = new CollapseAllAction(window, this);

        // open model action
        openModelAction = new OpenModelAction();

        // save, revert actions
        saveAction = new SaveAction(window);
        window.getSelectionService().addSelectionListener(saveAction);

        saveAsAction = new SaveAsAction(window);
        window.getSelectionService().addSelectionListener(saveAsAction);

        revertAction = new RevertAction(window);
        window.getSelectionService().addSelectionListener(revertAction);

        exportLibraryAction = new ExportLibraryAction();

        prepareLibraryBlocksAction = new PrepareLibraryBlocksAction(window);
        window.getSelectionService().addSelectionListener(prepareLibraryBlocksAction);

        // Checkout has no selection listener and is always listed first in the Team submenu.
        checkOutAction = new CheckOutAction(window);

        shareAction = new ShareAction(window);
        window.getSelectionService().addSelectionListener(shareAction);

        commitAction = new CommitAction(window);
        window.getSelectionService().addSelectionListener(commitAction);

        updateAction = new UpdateAction(window);
        window.getSelectionService().addSelectionListener(updateAction);

        // svn actions
        svnCheckoutAction = new SVNCheckoutAction(window);
        svnShareAction = new SVNShareAction(window);
        window.getSelectionService().addSelectionListener(svnShareAction);
        svnCommitAction = new SVNCommitAction(window);
        window.getSelectionService().addSelectionListener(svnCommitAction);
        svnUpdateAction = new SVNUpdateAction(window);
        window.getSelectionService().addSelectionListener(svnUpdateAction);
    }

    /**
     * The view part composite containing the tree.
     */
    private Composite viewComposite;

    /**
     * Selects the elements of problems located from the problem view.
     */
    private IProblemLocationListener problemLocationListener = new ProblemLocationListener();

    /**
     * Selects the elements of entries located from the conversion log view.
     */
    private ILogEntryLocationListener logEntryLocationListener = new LogEntryLocationListener();

    /**
     * {@inheritDoc}
     */
    public void createPartControl(final Composite parent) {
        // The composite uses a one-column grid with no margins or spacing, so the tree fills the
        // view. The composite also receives focus requests and the help context.
        viewComposite = new Composite(parent, SWT.NONE);
        final GridLayout gl = new GridLayout();
        gl.marginHeight = 0;
        gl.marginWidth = 0;
        gl.verticalSpacing = 0;
        gl.numColumns = 1;
        viewComposite.setLayout(gl);

        // SWT.MULTI allows several rows to be selected, which the selection count, the shared menu
        // flags and the embedded-object conversion depend on.
        viewer = new TreeViewer(viewComposite, (SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER));
        viewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        // For example, two Java classes labelled "beta" and "Alpha" sort Alpha first, because the
        // case-insensitive label comparison runs once their categories (0 unless category is
        // overridden) are equal. A Java class next to a dimension compares as 0.
        final ViewerComparator comparator = new ViewerComparator() {
            public int compare(final Viewer sortedViewer, final Object first, final Object second) {
                // sort elements of the same class by category and label;
                // models, shapes and elements of different classes keep their order
                final Boolean theSameClasses = first.getClass().equals(second.getClass());
                // Only the first element is tested, which is enough: the result is used only when
                // both elements share one runtime class.
                final Boolean bothOfClassModel = first instanceof Model;
                final Boolean bothOfClassShape = first instanceof AbstractShape;

                // compare only elements with **identical** objects classes
                // and NOT of Model and shape's classes
                if (theSameClasses && !bothOfClassModel && !bothOfClassShape) {
                    final int category1 = category(first);
                    final int category2 = category(second);
                    if (category1 != category2) {
                        return category1 - category2;
                    } else {
                        String keyText1;
                        String keyText2;

                        // Labels come from the viewer's ILabelProvider, here the decorating
                        // provider, so sorting follows the displayed text. Without such a
                        // provider, toString is used.
                        if (sortedViewer != null && sortedViewer instanceof ContentViewer) {
                            final IBaseLabelProvider labelProvider = ((ContentViewer) viewer).getLabelProvider();
                            if (labelProvider instanceof ILabelProvider) {
                                final ILabelProvider labelProv = (ILabelProvider) labelProvider;

                                keyText1 = labelProv.getText(first);
                                keyText2 = labelProv.getText(second);
                            } else {
                                keyText1 = first.toString();
                                keyText2 = second.toString();
                            }

                        } else {
                            keyText1 = first.toString();
                            keyText2 = second.toString();
                        }

                        // A null label counts as an empty string, which sorts before any non-empty
                        // label.
                        if (keyText1 == null) {
                            keyText1 = "";
                        }
                        if (keyText2 == null) {
                            keyText2 = "";
                        }

                        return keyText1.compareToIgnoreCase(keyText2);
                    }
                } else {
                    return 0;
                }
            }
        };
        viewer.setComparator(comparator);

        // opens the editor of a double-clicked element
        viewer.addDoubleClickListener(new OpenElementListener());

        // A second double-click listener passes the selection to the ISelectModelElementListener
        // subscribers. It is notified after OpenElementListener, which was added first.
        viewer.addDoubleClickListener(new IDoubleClickListener() {

            public void doubleClick(final DoubleClickEvent event) {
                selectModelElementObserver.notifyListeners((IStructuredSelection) event.getSelection());
            }

        });
        viewer.addSelectionChangedListener(selectionChangedListener);

        viewer.setContentProvider(contentProvider);
        // Wraps the decorating provider so that selectedModelElement is drawn in bold. The bold
        // font is made once, on first use, from the tree's own font and is released in dispose.
        viewer.setLabelProvider(new ModelTreeViewDecoratingProvider(labelProvider) {

            private Font boldFont;

            /**
             * {@inheritDoc}
             * The element edited in the active editor is shown in bold.
             */
            @Override
            public Font getFont(final Object element) {
                // When no element is being edited the field is null and equals never matches, so
                // every element gets the decorator's font.
                if (element.equals(selectedModelElement)) {
                    if (this.boldFont == null) {
                        final Font font = viewer.getControl().getFont();
                        // getFontData returns copies, so setting SWT.BOLD on them leaves the
                        // control's own font unchanged.
                        final FontData[] boldData = font.getFontData();
                        for (final FontData fd : boldData) {
                            fd.setStyle(SWT.BOLD);
                        }

                        // The font is created on the view's display and belongs to this provider,
                        // which is why its dispose releases it before calling the superclass.
                        boldFont = new Font(display, boldData);
                    }
                    return this.boldFont;
                } else {
                    return super.getFont(element);
                }
            }

            @Override
            public void dispose() {
                if (this.boldFont != null) {
                    this.boldFont.dispose();
                    this.boldFont = null;
                }
                super.dispose();
            }
        });

        final MiremexWorkspace workspace = MiremexWorkspace.getWorkspace();
        // The workspace is the root input. setExpandedUniqueElements requires that input to be an
        // ITreeNode so it can walk the tree.
        viewer.setInput(workspace);

        // initialize drag-n-drop
        final DragSource dragSource = new DragSource(viewer.getControl(), DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_LINK);
        // Drags offer copy, move and link and carry model objects through ObjectTransfer. The drop
        // target accepts only move and copy, of either model objects or files.
        dragSource.setTransfer(new Transfer[]{ObjectTransfer.getInstance()});
        dragSourceListener = new TreeViewDragSourceListener(viewer);
        dragSource.addDragListener(dragSourceListener);

        final DropTarget dropTarget = new DropTarget(viewer.getControl(), DND.DROP_MOVE | DND.DROP_COPY);
        dropTarget.setTransfer(new Transfer[]{ObjectTransfer.getInstance(), FileTransfer.getInstance()});
        // dropTargetListener is a field set at construction, so it already exists here. The drag
        // listener needs the viewer and is therefore created in this method.
        dropTarget.addDropListener(dropTargetListener);

        // initialize selection provider
        getSite().setSelectionProvider(viewer);

        // create Context menu
        createContextMenu();

        // register part listener
        getSite().getWorkbenchWindow().getPartService().addPartListener(partListener);

        // Problem and conversion log views that are already open fire no partOpened event for this
        // listener, so they are found by id and hooked up directly.
        final IViewPart viewPart = getSite()
                .getPage()
                .findView("com.xj.miremex.views.problem.ProblemView");
        if (viewPart != null) {
            final ProblemView problemView = (ProblemView) viewPart;
            problemView.addProblemLocationListener(problemLocationListener);
        }
        final IViewPart logViewPart = getSite().getPage().findView("com.xj.miremex.views.conversionlog.ConversionLogView");
        if (logViewPart != null) {
            final ILogEntryLocationProvider logView = (ILogEntryLocationProvider) logViewPart;
            logView.addLogEntryLocationListener(logEntryLocationListener);
        }
        // Registered on the page, so the selections of all parts reach selectionListener, which
        // keeps only those from this view.
        getSite().getPage().addSelectionListener(selectionListener);

        // subscribe actions on changes in the viewer
        viewer.addSelectionChangedListener(newModelAction);
        // Each action receives this tree's selection changes directly. dispose removes the same
        // actions, plus selectionChangedListener.
        viewer.addSelectionChangedListener(newAOCAction);
        viewer.addSelectionChangedListener(newJavaClassAction);
        viewer.addSelectionChangedListener(newJavaInterfaceAction);
        viewer.addSelectionChangedListener(newDimensionAction);
        viewer.addSelectionChangedListener(newExperimentAction);
        viewer.addSelectionChangedListener(newLibraryAction);
        viewer.addSelectionChangedListener(newOptionsListAction);
        viewer.addSelectionChangedListener(copyAction);
        viewer.addSelectionChangedListener(cutAction);
        viewer.addSelectionChangedListener(pasteAction);
        viewer.addSelectionChangedListener(deleteAction);
        viewer.addSelectionChangedListener(lockAction);
        viewer.addSelectionChangedListener(unlockAction);
        viewer.addSelectionChangedListener(showInGEAction);
        viewer.addSelectionChangedListener(showInJavaEditorAction);
        viewer.addSelectionChangedListener(runAction);
        if (debugAction != null) {
            viewer.addSelectionChangedListener(debugAction);
        }
        viewer.addSelectionChangedListener(renameAction);
        viewer.addSelectionChangedListener(exportLibraryAction);

        // associate top level menu items with appropriate delegate actions
        final IActionBars actionBars = getViewSite().getActionBars();
        // Sends the workbench Cut, Copy, Paste and Delete commands, from the menu bar and key
        // bindings, to this view's actions while the view is active.
        actionBars.setGlobalActionHandler(ActionFactory.CUT.getId(), cutAction);
        actionBars.setGlobalActionHandler(ActionFactory.COPY.getId(), copyAction);
        actionBars.setGlobalActionHandler(ActionFactory.PASTE.getId(), pasteAction);
        actionBars.setGlobalActionHandler(ActionFactory.DELETE.getId(), deleteAction);

        // add context help for this view
        PlatformUI.getWorkbench().getHelpSystem().setHelp(viewComposite, "com.xj.miremex.core.ProjectsView");
    }

    /**
     * Release and dispose all resources.
     */
    public void dispose() {
        super.dispose();

        // remove listeners
        final MiremexWorkspace workspace = MiremexWorkspace.getWorkspace();
        // Removes the workspace and preference listeners added in init, so later events no longer
        // reach a disposed view.
        workspace.removePropertyChangeListener(workspaceChangeListener);
        workspace.removeTransactionListener(transactionListener);

        // remove preference listener
        final IPreferenceStore preferenceStore = MireMexPreferencesPlugin.getDefault().getPreferenceStore();
        preferenceStore.removePropertyChangeListener(preferenceChangeListener);

        // Problem and conversion log views that are still open would otherwise keep calling this
        // view's location listeners.
        final IViewPart viewPart = getSite()
                .getPage()
                .findView("com.xj.miremex.views.problem.ProblemView");
        if (viewPart != null) {
            final ProblemView problemView = (ProblemView) viewPart;
            problemView.removeProblemLocationListener(problemLocationListener);
        }
        final IViewPart logViewPart = getSite()
                .getPage()
                .findView("com.xj.miremex.views.conversionlog.ConversionLogView");
        if (logViewPart != null) {
            final ILogEntryLocationProvider logView = (ILogEntryLocationProvider) logViewPart;
            logView.removeLogEntryLocationListener(logEntryLocationListener);
        }

        getSite().getWorkbenchWindow().getPartService().removePartListener(partListener);
        getSite().getPage().removeSelectionListener(selectionListener);

        // unsubscribe actions from changes in the viewer
        viewer.removeSelectionChangedListener(newModelAction);
        viewer.removeSelectionChangedListener(newAOCAction);
        viewer.removeSelectionChangedListener(newJavaClassAction);
        viewer.removeSelectionChangedListener(newJavaInterfaceAction);
        viewer.removeSelectionChangedListener(newDimensionAction);
        viewer.removeSelectionChangedListener(newExperimentAction);
        viewer.removeSelectionChangedListener(newLibraryAction);
        viewer.removeSelectionChangedListener(newOptionsListAction);
        viewer.removeSelectionChangedListener(cutAction);
        viewer.removeSelectionChangedListener(copyAction);
        viewer.removeSelectionChangedListener(pasteAction);
        viewer.removeSelectionChangedListener(deleteAction);
        viewer.removeSelectionChangedListener(lockAction);
        viewer.removeSelectionChangedListener(unlockAction);
        viewer.removeSelectionChangedListener(showInGEAction);
        viewer.removeSelectionChangedListener(showInJavaEditorAction);
        viewer.removeSelectionChangedListener(runAction);
        if (debugAction != null) {
            viewer.removeSelectionChangedListener(debugAction);
        }
        viewer.removeSelectionChangedListener(renameAction);
        // The view's own selection listener, added in createPartControl before the actions, is
        // removed together with them.
        viewer.removeSelectionChangedListener(selectionChangedListener);
        viewer.removeSelectionChangedListener(exportLibraryAction);

        // remove listeners
        final IWorkbenchWindow window = getViewSite().getWorkbenchWindow();

        // The window outlives this view, so every action registered with its selection service in
        // createActions is unregistered here.
        window.getSelectionService().removeSelectionListener(saveAsAction);
        window.getSelectionService().removeSelectionListener(buildAction);
        window.getSelectionService().removeSelectionListener(exportModelAction);
        window.getSelectionService().removeSelectionListener(exportModelOptionalAction);
        window.getSelectionService().removeSelectionListener(exportModelToRTMAction);

        window.getSelectionService().removeSelectionListener(checkModelSnapshotSupportAction);
        window.getSelectionService().removeSelectionListener(checkModelUnitsAction);

        window.getSelectionService().removeSelectionListener(closeAction);
        window.getSelectionService().removeSelectionListener(closeOthersAction);
        window.getSelectionService().removeSelectionListener(saveAction);
        window.getSelectionService().removeSelectionListener(saveAsAction);
        window.getSelectionService().removeSelectionListener(revertAction);
        window.getSelectionService().removeSelectionListener(shareAction);
        window.getSelectionService().removeSelectionListener(commitAction);
        window.getSelectionService().removeSelectionListener(updateAction);
        window.getSelectionService().removeSelectionListener(svnShareAction);
        window.getSelectionService().removeSelectionListener(svnCommitAction);
        window.getSelectionService().removeSelectionListener(svnUpdateAction);
        window.getSelectionService().removeSelectionListener(prepareLibraryBlocksAction);
    }

    /**
     * Create context menu.
     */
    private void createContextMenu() {
        // setRemoveAllWhenShown empties the menu each time it opens, and the listener rebuilds it
        // from the current tree selection through fillContextMenu.
        final MenuManager menuMgr = new MenuManager("#PopupMenu");
        menuMgr.setRemoveAllWhenShown(true);
        menuMgr.addMenuListener(new IMenuListener() {
            public void menuAboutToShow(final IMenuManager manager) {
                fillContextMenu(manager);
            }
        });
        final Menu menu = menuMgr.createContextMenu(viewer.getControl());
        viewer.getControl().setMenu(menu);
        // Registering the menu with the site lets object and viewer contributions from other
        // plugins be added for the viewer's selection.
        getSite().registerContextMenu(menuMgr, viewer);
    }

    /**
     * Fill context menu.
     *
     * @param manager to fill with items
     */
    private void fillContextMenu(final IMenuManager manager) {
        manager.removeAll();

        // add 'New' menu
        final MenuManager menuAdd = new MenuManager(ActionLabels.NEW_MENU, "AL.New");
        // Opening the New submenu first asks, if ModelChangeTracker has pending changes, whether
        // to discard them. Cancelling keeps the changes, and the submenu opens either way.
        menuAdd.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
                final ModelChangeTracker mm = ModelChangeTracker.getInstance();
                if (mm.hasPendingChanges() && MessageDialog.openConfirm(
                        UIPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell(),
                        ActionLabels.DISCARD_TITLE,
                        ActionLabels.DISCARD_MESSAGE)) {
                    mm.discardChanges();
                }
			}
        });
        manager.add(menuAdd);
        menuAdd.add(newModelAction);
        menuAdd.add(new Separator());
        menuAdd.add(newAOCAction);
        menuAdd.add(newOptionsListAction);
        menuAdd.add(newDimensionAction);
        menuAdd.add(newExperimentAction);
        menuAdd.add(newJavaClassAction);
        menuAdd.add(newJavaInterfaceAction);
        menuAdd.add(newLibraryAction);

        IStructuredSelection selection = null;
        final ISelection sel = viewer.getSelection();
        if (sel != null && sel instanceof IStructuredSelection) {
            selection = (IStructuredSelection) sel;
        }

        // determine whether selected elements are AOC's elements
        boolean selectionOfSameAbstractElementClasses = true;
        // These three flags start true, and any selected element that fails a flag's test clears
        // that flag. With an empty selection all three stay true, so the Show In submenu and the
        // model entries still appear.
        boolean selectionOfSameGeneratableElementsClasses = true;
        boolean selectionOfModels = true;

		Object element;


        final Iterator<?> iterator = selection.iterator();

        Object firstElement = null;

        // Unlike the three flags above, this flag and the next start false for an empty selection.
        boolean selectionOfAgentShapes = selection.size() > 0;


		// Never changed below, so it is simply true whenever at least one element is selected. It
		// controls the share, commit and update entries in the SVN and Team submenus.
		boolean excludeFromBuildItemsSelection = selection.size() > 0;


        // enumerate all selected elements and check our needs,
        // for example, Java contributions for tree nodes
        while (iterator.hasNext()) {
			element = iterator.next();

            // Any element that is not an AbstractShape, or is an embedded-object presentation, a
            // 3D camera or a 3D light, turns off the Locking submenu.
            if (!(element instanceof AbstractShape)
                    || element instanceof EmbeddedObjectPresentation
                    || element instanceof Camera3D
                    || element instanceof Light3D) {
                selectionOfAgentShapes = false;
            }

            // whether only active object ot experiment classes
            if (selectionOfSameAbstractElementClasses
                    && !(element instanceof ActiveObjectClass)
                    && !(element instanceof Experiment)) {
                selectionOfSameAbstractElementClasses = false;
            }

            // whether only generatable elements which contain java resources (Java contribution)
            if (selectionOfSameGeneratableElementsClasses) {
                // An element keeps this flag only if it is both IGeneratable and an
                // AbstractModelElement whose getJavaResource(1) is not null.
                if (!(element instanceof IGeneratable)
                        || !(element instanceof AbstractModelElement)) {
                    selectionOfSameGeneratableElementsClasses = false;
                } else {
                    final JavaResource jr = ((AbstractModelElement) element).getJavaResource(1);
                    if (jr == null) {
                        selectionOfSameGeneratableElementsClasses = false;
                    }
                }
            }

            if (selectionOfModels && !(element instanceof Model)) {
                selectionOfModels = false;
            }
        }

        // add 'Show in' submenu if actions are enabled
        if (selectionOfSameAbstractElementClasses || selectionOfSameGeneratableElementsClasses) {
            // The Show In submenu is added when either flag holds, and then contains only the
            // actions whose own flag holds.
            final MenuManager showInSubmenu = new MenuManager(ActionLabels.SHOW_IN_MENU);
            manager.add(showInSubmenu);

            // add action 'open in graphical editor'
            if (selectionOfSameAbstractElementClasses) {
                showInSubmenu.add(showInGEAction);
            }
            // add action 'open in Java editor'
            if (selectionOfSameGeneratableElementsClasses) {
                showInSubmenu.add(showInJavaEditorAction);

                // obtain java resource of selected elements
                firstElement = selection.getFirstElement();
                // Only the first selected element's resource is examined. A missing resource or an
                // empty master document disables the Java editor action. Otherwise the action
                // keeps the enabled state it already had.
                if (firstElement instanceof AbstractModelElement) {
                    final AbstractModelElement abstractModelElement = (AbstractModelElement) firstElement;
                    final JavaResource jr = abstractModelElement.getJavaResource(1);
                    if (jr == null) {
                        // disable Show in Java editor action if resource is null
                        showInJavaEditorAction.setEnabled(false);
                    } else if (jr.getMasterDocument().get().equals("")) {
                        // disable Show in Java editor action if resource has no content
                        showInJavaEditorAction.setEnabled(false);
                    }
                }
            }
        }

        // menu items
        manager.add(openModelAction);

        // add save, save as, revert actions, separator if only models are selected
        if (selectionOfModels) {
            // Shown when every selected element is a Model, which includes the empty selection.
            manager.add(new Separator());

            // add action 'Save'
            manager.add(saveAction);
            manager.add(saveAsAction);
            manager.add(revertAction);

            manager.add(new Separator());
            manager.add(closeAction);
            manager.add(closeOthersAction);
            manager.add(closeAllAction);
        }

        //add Collapse All action
        manager.add(new Separator());
        manager.add(collapseAllAction);

        // add standard WORKBENCH support cut, copy, paste, delete
        manager.add(new Separator());
        // Cut, copy, paste and delete are listed for any selection.
        manager.add(cutAction);
        manager.add(copyAction);
        manager.add(pasteAction);

        manager.add(deleteAction);

        manager.add(new Separator());

        // add 'Locking' menu if shape(s) selected
        if (selectionOfAgentShapes) {
            addLockingMenu(manager);
        }

        manager.add(new Separator());

        if (selectionOfModels) {
            manager.add(new Separator());

            // add action 'Build'
            manager.add(buildAction);

            // add 'Export' menu
            final ImageDescriptor exportIcon = imageManager.findImage("export", ImageManager.ImageType.TOOLBAR, true);
            final MenuManager exportSubmenu = new MenuManager(ActionLabels.EXPORT_MENU, exportIcon, null);
            exportSubmenu.add(exportModelAction);
            exportSubmenu.add(exportModelOptionalAction);
            exportSubmenu.add(new Separator());
            exportSubmenu.add(exportModelToRTMAction);

            // if single model element selected
            // add Run/Debug menu with list of experiments
            if (selection.size() == 1 && selection.getFirstElement() instanceof Model) {
                // For one selected model, the experiment count chooses the layout. Two or more
                // experiments give Run (and, in the limited edition, Debug) submenus, exactly one
                // gives direct items, and zero gives nothing.
                final Model model = (Model) selection.getFirstElement();

                final JointCollection<IExperiment> experiments = getExperiments(model);
                final int size = experiments.size();
                // The submenus are created even when every experiment is excluded from build. The
                // filter is applied per item, so such a submenu can end up with no entries.
                if (size > 1) {
                    // create Run submenu
                    final MenuManager runSubmenu = new MenuManager(ActionLabels.RUN_MENU,
                            imageManager.findImage("icons/etool16/Run_co.gif"),
                            null);
                    addRunMenuItems(model, runSubmenu);
                    manager.add(runSubmenu);

                    if (com.xj.miremex.ui.LicenseManager.isLimitedEdition()) {
                        // create Debug submenu
                        final MenuManager debugSubmenu = new MenuManager(ActionLabels.DEBUG_MENU,
                                imageManager.findImage("icons/etool16/Debug_co.gif"),
                                null);
                        addDebugMenuItems(model, debugSubmenu);
                        manager.add(debugSubmenu);
                    }
                } else if (size == 1) {
                    // add Run item
                    final IExperiment experiment = experiments.iterator().next();
                    // A single experiment excluded from build produces no Run or Debug item at
                    // all.
                    if (!((AbstractModelElement) experiment).isExcludeFromBuild()) {
                        // add Run item
                        final RunExperimentItem runItem = new RunExperimentItem();
                        runItem.setExperiment(experiment);
                        manager.add(runItem);

                        if (com.xj.miremex.ui.LicenseManager.isLimitedEdition()) {
                            // add Debug item
                            final DebugExperimentItem debugItem = new DebugExperimentItem();
                            debugItem.setExperiment(experiment);
                            manager.add(debugItem);
                        }
                    }
                }

                System.out.println(model.getLibraries().size());
                // Export Library is appended to the Export submenu only when the model has exactly
                // one library and that library is not excluded from build.
                if (model.getLibraries().size() == 1 && !model.getLibraries().iterator().next().isExcludeFromBuild()) {
                    // add a separator
                    exportSubmenu.add(new Separator());

                    // add a action 'Export Library'
                    exportSubmenu.add(exportLibraryAction);
                }
            }

            // add 'Export' submenu to main menu
            manager.add(new Separator());
            manager.add(exportSubmenu);
            // The Report group marker gives other contributions a named place right after the
            // Export submenu.
            manager.add(new GroupMarker("Report"));

            manager.add(new Separator());
            // add SVN menu items
            addSvnMenu(excludeFromBuildItemsSelection, manager);

            // add Team menu items
            addTeamMenu(excludeFromBuildItemsSelection, manager);
        }

        // available for library only actions
        if (selection != null && selection.size() == 1 && selection.getFirstElement() instanceof Library) {
            // A single selected Library gets Export Library directly. Prepare Library Blocks also
            // requires a boolean preference in the core plugin's instance scope, which defaults to
            // PreferenceDefaults.SHOW_LIBRARY_ACTION.
            manager.add(exportLibraryAction);

            // add blocks preparation action
            if (InstanceScope.INSTANCE
                    .getNode("com.xj.miremex.core")
                    .getBoolean(PreferenceKeys.SHOW_LIBRARY_ACTION,
                    PreferenceDefaults.SHOW_LIBRARY_ACTION)) {
                manager.add(prepareLibraryBlocksAction);
            }
        }

        // rename
        if (selection.size() == 1
                && selection.getFirstElement() instanceof AbstractModelElement
                && !(selection.getFirstElement() instanceof Model)) {
            // Offered for one selected model element that is not itself a Model.
            manager.add(renameAction);
        }

        // available for experiments only actions
        if (selection.size() == 1
                && selection.getFirstElement() instanceof IExperiment
                && !((AbstractModelElement) selection.getFirstElement()).isExcludeFromBuild()) {
            // For one experiment that is not excluded from build, the tree's Run action is added,
            // and so is Debug when it was created.
            manager.add(new Separator());
            manager.add(runAction);
            if (debugAction != null) {
                manager.add(debugAction);
            }
        }

        // conversion to AOC
        if (selection.size() == 1
                && selection.getFirstElement() instanceof JavaClass) {
            manager.add(new Separator());
            // A new conversion action is built each time the menu opens, from the current
            // selection and this view.
            final Action convertToAOCAction = new ConvertJavaClassToAOCAction(selection, this);
            manager.add(convertToAOCAction);
        }

        // conversion of embedded objects to agents
        if (selection.size() > 0) {
            // The scan stops at the first element that is not an EmbeddedObject, and then no
            // action is added. For example, three selected embedded objects produce one action
            // that converts all three.
            boolean allEOs = true;
            final List<EmbeddedObject> eoList = new ArrayList<>();
            for (final Object obj: selection) {
                if (!(obj instanceof EmbeddedObject)) {
                    allEOs = false;
                    break;
                } else {
                    eoList.add((EmbeddedObject) obj);
                }
            }
            if (allEOs) {
                manager.add(new Separator());
                final Action convertToAgentAction = new ConvertEOsAction(eoList, this);
                manager.add(convertToAgentAction);
            }
        }
    }

    /**
     * Sub menu action item for running particular experiment.
     */
    private class RunExperimentItem extends Action {
        /**
         * The experiment to run.
         */
        private IExperiment experiment;

        /**
         * Default constructor.
         */
        public RunExperimentItem() {
            // createRunExperimentItem replaces this default text and icon with the experiment's
            // name and type icon. The single-experiment entry keeps the defaults.
            setText(ActionLabels.RUN_MENU);
            setImageDescriptor(imageManager.findImage("icons/etool16/Run_co.gif"));
        }

        /**
         * Run experiment.
         */
        public void run() {
            // Without an experiment the item shows an information dialog instead of running
            // anything.
            if (experiment != null) {
                RunExperimentAction.runExperiment(experiment);
            } else {
                MessageDialog.openInformation(null, UiMessages.NO_EXPERIMENT_TITLE, UiMessages.NO_EXPERIMENT_RUN_MESSAGE);
            }
        }

        /**
         * Set experiment to run.
         *
         * @param newExperiment to run
         */
        public void setExperiment(final IExperiment newExperiment) {
            experiment = newExperiment;
        }
    }

    /**
     * Sub menu action item for debugging particular experiment.
     */
    private class DebugExperimentItem extends Action {
        /**
         * The experiment to debug.
         */
        private IExperiment experiment;

        /**
         * Default constructor.
         */
        public DebugExperimentItem() {
            // createDebugExperimentItem replaces these defaults, while the single-experiment entry
            // keeps them.
            setText(ActionLabels.DEBUG_MENU);
            setImageDescriptor(imageManager.findImage("icons/etool16/Debug_co.gif"));
        }

        /**
         * Debug experiment.
         */
        public void run() {
            // With no experiment set, an information dialog with the debug message is shown
            // instead.
            if (experiment != null) {
                // debug experiment
                DebugExperimentAction.debugExperiment(experiment);
            } else {
                MessageDialog.openInformation(null, UiMessages.NO_EXPERIMENT_TITLE, UiMessages.NO_EXPERIMENT_DEBUG_MESSAGE);
            }
        }

        /**
         * Set experiment to debug.
         *
         * @param newExperiment to debug
         */
        public void setExperiment(final IExperiment newExperiment) {
            experiment = newExperiment;
        }
    }

    /**
     * Creates {@link RunExperimentItem} for experiment.
     *
     * @param experiment to create
     * @return new item
     */
    private RunExperimentItem createRunExperimentItem(final IExperiment experiment) {
        final RunExperimentItem item = new RunExperimentItem();
        item.setText(experiment.getName());

        ImageDescriptor image = null;
        // The icon is chosen by experiment subtype, tested in this order. Any type that matches
        // none of the three gets the simulation icon.
        if (experiment instanceof OptimizationExperiment) {
            image = imageManager.findImage("icons/obj16/OptimizationExperiment_obj.gif");
        } else if (experiment instanceof ParamVariationExperiment) {
            image = imageManager.findImage("icons/obj16/ParamVariationExperiment_obj.gif");
        } else if (experiment instanceof CompareRunsExperiment) {
            image = imageManager.findImage("icons/obj16/CompareRunsExperiment_obj.gif");
        } else {
            image = imageManager.findImage("icons/obj16/SimulationExperiment_obj.gif");
        }
        item.setImageDescriptor(image);
        item.setExperiment(experiment);
        return item;
    }

    /**
     * Creates {@link DebugExperimentItem} for experiment.
     *
     * @param experiment to create
     * @return new item
     */
    private DebugExperimentItem createDebugExperimentItem(final IExperiment experiment) {
        // Chooses icons the same way as the Run variant, so an experiment shows the same icon in
        // both submenus.
        final DebugExperimentItem item = new DebugExperimentItem();
        item.setText(experiment.getName());

        ImageDescriptor image = null;
        if (experiment instanceof OptimizationExperiment) {
            image = imageManager.findImage("icons/obj16/OptimizationExperiment_obj.gif");
        } else if (experiment instanceof ParamVariationExperiment) {
            image = imageManager.findImage("icons/obj16/ParamVariationExperiment_obj.gif");
        } else if (experiment instanceof CompareRunsExperiment) {
            image = imageManager.findImage("icons/obj16/CompareRunsExperiment_obj.gif");
        } else {
            image = imageManager.findImage("icons/obj16/SimulationExperiment_obj.gif");
        }
        item.setImageDescriptor(image);
        item.setExperiment(experiment);
        return item;
    }

    /**
     * Add items for the Run menu.
     *
     * @param model   to run
     * @param manager the menu manager for Run menu
     */
    @SuppressWarnings("unchecked")
    private void addRunMenuItems(final Model model, final MenuManager manager) {

        // Reads the experiments from the model again and creates items only for those not excluded
        // from build. The cast expects every IExperiment to be an AbstractModelElement.
        final JointCollection<IExperiment> experiments = getExperiments(model);

        for (final IExperiment experiment : experiments) {
            if (!((AbstractModelElement) experiment).isExcludeFromBuild()) {
                manager.add(createRunExperimentItem(experiment));
            }
        }
    }

    /**
     * Add items for the Debug menu.
     *
     * @param model   to debug
     * @param manager the menu manager for Debug menu
     */
    private void addDebugMenuItems(final Model model, final MenuManager manager) {

        // Same filter as addRunMenuItems, so the Run and Debug submenus list the same experiments.
        final JointCollection<IExperiment> experiments = getExperiments(model);

        for (final IExperiment experiment : experiments) {
            if (!((AbstractModelElement) experiment).isExcludeFromBuild()) {
                manager.add(createDebugExperimentItem(experiment));
            }
        }
    }

    /**
     * Returns the collection of all model experiments.
     *
     * @param model to get experiments from
     * @return the collection of all model experiments
     */
    @SuppressWarnings("unchecked")
    private JointCollection<IExperiment> getExperiments(final Model model) {
        // Combines the model's simulation, optimization, parameter-variation, compare-runs and
        // custom experiments, so callers can count and iterate them as one collection.
        final JointCollection<IExperiment> experiments = new JointCollection<IExperiment>(model.getSimulationExperiments(),
                model.getOptimizationExperiments(),
                model.getParamVariationExperiments(),
                model.getCompareRunsExperiments(),
                model.getCustomExperiments());
        return experiments;
    }

    /**
     * Add items for Team menu.
     *
     * @param tnSelected if any tree nodes selected
     * @param manager    the menu manager
     */
    private void addTeamMenu(final boolean tnSelected, final IMenuManager manager) {
        // add Team items
        final ImageDescriptor teamIcon = imageManager.findImage("icons/etool16/NewConnect_wiz.gif");

        final MenuManager teamSubmenu = new MenuManager(ActionLabels.TEAM_MENU, teamIcon, null);
        manager.add(teamSubmenu);

        teamSubmenu.add(checkOutAction);

        // Checkout is always present. Share, commit and update require a non-empty selection, as
        // in the SVN submenu.
        if (tnSelected) {
            teamSubmenu.add(shareAction);

            teamSubmenu.add(commitAction);

            teamSubmenu.add(updateAction);
        }
    }

    /**
     * Add items for SVN menu.
     *
     * @param tnSelected if any tree nodes selected
     * @param manager    the menu manager
     */
    private void addSvnMenu(final boolean tnSelected, final IMenuManager manager) {
        // add SVN items
        final ImageDescriptor svnIcon = imageManager.findImage("icons/etool16/svn_newconnect_wiz.gif");

        final MenuManager svnSubmenu = new MenuManager(ActionLabels.SVN_MENU, svnIcon, null);
        manager.add(svnSubmenu);

        svnSubmenu.add(svnCheckoutAction);

        if (tnSelected) {
            svnSubmenu.add(svnShareAction);

            svnSubmenu.add(svnCommitAction);

            svnSubmenu.add(svnUpdateAction);
        }
    }

    /**
     * Add items for Locking menu.
     *
     * @param manager the menu manager
     */
    private void addLockingMenu(final IMenuManager manager) {
        // add Locking items
        final MenuManager lockingSubmenu = new MenuManager(ActionLabels.LOCKING_MENU, "AL.Locking");
        // The Locking submenu gets the id AL.Locking so other contributions can target it.
        manager.add(lockingSubmenu);

        lockingSubmenu.add(lockAction);

        lockingSubmenu.add(unlockAction);
    }

    /**
     * Passes the focus request to this view's composite.
     */
    public void setFocus() {
        // Does nothing before createPartControl has created the composite.
        if (viewComposite != null) {
            viewComposite.setFocus();
        }
    }

    /**
     * Returns this view's contributor ID.
     * This value specifies the id of the object contribution to the properties view.
     *
     * @return the contributor ID.
     */
    public String getContributorId() {
        // The tabbed property sheet page built in getAdapter uses this id to find its property
        // contributions.
        return "com.xj.miremex.properties.PropertyContributor";
    }

    /**
     * {@inheritDoc}
     */
    public Object getAdapter(final Class adapterType) {
        // The help context is built from the selection at the time of the request, and each
        // property-sheet request creates a new page for this view.
        if (IContextProvider.class.equals(adapterType)) {
            return new HelpContextProvider(viewer.getSelection());
        }
        if (IPropertySheetPage.class.equals(adapterType)) {
            return new PropertySheetPage(this);
        }

        return super.getAdapter(adapterType);
    }

    /**
     * Adds model elements selection listener.
     *
     * @param listener - listener to add
     */
    public void addSelectModelElementListener(final ISelectModelElementListener listener) {
        selectModelElementObserver.addSelectModelElementListener(listener);
    }

    /**
     * Removes model elements selection listener.
     *
     * @param listener - listener to remove
     */
    public void removeSelectModelElementListener(final ISelectModelElementListener listener) {
        selectModelElementObserver.removeSelectModelElementListener(listener);
    }

    /**
     * Select Model Tree View item for specified model element.
     *
     * @param aSelection the selection
     */
    public void setSelection(final ISelection aSelection) {
        // Must be called on the UI thread, because Display.getCurrent() is null elsewhere. The
        // selection is applied later through asyncExec, after runnables already queued such as a
        // pending refreshView, so newly added elements can be present in the tree.
        if (aSelection == null || !(aSelection instanceof IStructuredSelection)) {
            throw new IllegalArgumentException("Invalid selection");
        }

        Display.getCurrent().asyncExec(new Runnable() {
            public void run() {
                // true makes the viewer reveal the selected elements. The property sheet view is
                // then looked up through PartUtils in visible mode.
                viewer.setSelection(aSelection, true);
                PartUtils.findView("org.eclipse.ui.views.PropertySheet", IWorkbenchPage.VIEW_VISIBLE);
            }
        });
    }

    /**
     * Selected model elements.
     */
    private List<AbstractModelElement> selectedElements = new ArrayList<AbstractModelElement>();

    /**
     * {@inheritDoc}
     */
    public void clearSelection() {
        // Clears both the tree's visible selection and the list gathered by addToSelection. The
        // SWT deselectAll call does not fire selection events.
        viewer.getTree().deselectAll();
        selectedElements.clear();
    }

    /**
     * Finalizes selection set.
     */
    public void commitSelection() {
        // Pushes all elements gathered since the last clearSelection into the viewer as one
        // selection, notifying its listeners. The expected sequence is clearSelection, several
        // addToSelection calls, then commitSelection.
        viewer.setSelection(new StructuredSelection(selectedElements));
    }

    /**
     * {@inheritDoc}
     */
    public void addToSelection(final AbstractModelElement element) {
        // contains uses equals, so adding an element twice keeps one entry, and the list keeps the
        // order of first insertion.
        if (!selectedElements.contains(element)) {
            selectedElements.add(element);
        }
    }

    /**
     * Returns the expanded elements of this viewer.
     *
     * @return expanded elements
     */
    public Object[] getExpandedElements() {
        // Returns null before the control exists.
        return viewer != null ? viewer.getExpandedElements() : null;
    }

    /**
     * Collapses all nodes of the viewer's tree, starting with the root.
     */
    public void collapseAll() {
        viewer.collapseAll();
    }

    /**
     * Sets the expanded unique elements of this viewer.
     *
     * @param expandedIds list of model element unique ids to expand
     */
    public void setExpandedUniqueElements(final Collection<Long> expandedIds) {
        // Collapses the whole tree, then visits every node from the input root and expands each
        // IUnique node whose id is in the collection. For example, ids {7, 12} expand just those
        // two nodes, and ids with no matching node are ignored.
        if (viewer != null && contentProvider != null && viewer.getInput() instanceof ITreeNode) {
            final ITreeNode root = (ITreeNode) viewer.getInput();

            // reset all expanded elements to not expanded state
            viewer.collapseAll();

            root.accept(new ITreeNodeVisitor() {
                public void visit(final ITreeNode treeNode) {
                    if (treeNode instanceof IUnique && expandedIds.contains(((IUnique) treeNode).getId())) {
                        viewer.setExpandedState(treeNode, true);
                    }
                }
            });

        } else {
            System.err.println("ModelTreeView.setExpandedElements(): viewer is null");
        }
    }

    /**
     * Returns the tree viewer of this view.
     *
     * @return the tree viewer, or <code>null</code> if the control is not created yet.
     */
    public TreeViewer getViewer() {
        return viewer;
    }

    /**
     * dragSourceListener.
     */
    private DragSourceListener dragSourceListener;

    /**
     * ModelTreeView's dropTargetListener.
     */
    private DropTargetListener dropTargetListener = new TreeViewDropTargetListener();

    /**
     * Open the Graphical Editor with model element that is selected and centred if necessary.
     *
     * @param element to centre
     * @param center  - is the selected element centred.
     */
    public static void centeredElementInGE(final AbstractModelElement element, final boolean center) {
        // Non-graphical elements are ignored. For a graphical element, the graphical editor of its
        // enclosing container is opened. If that editor implements ICentered, the element is
        // centered and the editor is brought to top when it is not visible.
        IEditorPart ep = null;
        if (element instanceof AbstractGraphicalElement) {
            final AbstractGraphicalElement graphicalElement = (AbstractGraphicalElement) element;

            // When ContainerLookup finds no container, ep stays null and nothing is centered.
            final AbstractContainerElement container = ContainerLookup.findContainer(graphicalElement);
            if (container != null && container instanceof AbstractContainerElement) {
                final AbstractContainerElement activeObjectClass = container;
                ep = ShowInGEAction.openGraphicalEditor(activeObjectClass,
                        graphicalElement);
            }
            if (ep != null && ep instanceof ICentered) {
                final ICentered icentred = (ICentered) ep;
                icentred.ensureCentred(graphicalElement, center);
                // bring editor to top, if it not visible
                if (!ep.getSite().getPage().isPartVisible(ep)) {
                    ep.getEditorSite().getPage().bringToTop(ep);
                }
            }

        }
    }

    public class ProblemLocationListener implements IProblemLocationListener {
        /**
         * Expressions, statistics items, dimension items and parameter values are replaced by
         * their parent for the tree selection, while centering in the editor still uses the
         * original element. If showView fails, the error is logged and the selection is still
         * applied.
         */
        public void locateProblem(final Indicator indicator, final int problemType) {
            final AbstractModelElement element = indicator.getElement();
            IStructuredSelection structuredSelection = null;
            AbstractModelElement modelElement = null;
            if (element instanceof Expression || element instanceof StatisticsItem) {
                modelElement = element.getParent();
                structuredSelection = new StructuredSelection(modelElement);
            } else if (element instanceof DimensionItem) {
                modelElement = element.getParent();
                structuredSelection = new StructuredSelection(modelElement);
            } else if (element instanceof ParamValue) {
                modelElement = element.getParent();
                structuredSelection = new StructuredSelection(modelElement);
            } else {
                structuredSelection = new StructuredSelection(element);
            }
            final IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
            try {
                page.showView("com.xj.miremex.views.modeltree.ModelTreeView");
            } catch (final PartInitException e) {
                ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
            }

            // Uses this view's setSelection, so the tree selection is applied asynchronously,
            // after this listener returns.
            setSelection(structuredSelection);

            centeredElementInGE(element, true);
        }
    }

    public class LogEntryLocationListener implements ILogEntryLocationListener {
        /**
         * Only dimension items are replaced by their parent. Unlike the problem listener, the
         * parent is also the element that gets centered in the graphical editor.
         */
        public void locale(final ConversionLogEntry logEntry) {
            AbstractModelElement element = logEntry.getElement();
            IStructuredSelection structuredSelection = null;
            if (element instanceof DimensionItem) {
                element = element.getParent();
            }
            structuredSelection = new StructuredSelection(element);
            final IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
            try {
                page.showView("com.xj.miremex.views.modeltree.ModelTreeView");
            } catch (final PartInitException e) {
                ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
            }

            setSelection(structuredSelection);

            centeredElementInGE(element, true);
        }
    }

    /**
     * The label provider for the tree.
     */
    private ModelTreeViewLabelProvider labelProvider;

    /**
     * The Convert AOC Action.
     */
	private ConvertJavaClassToAOCAction convertJavaClassToAOCAction = null;


	/**
	 * Opens the editor of a double-clicked element.
	 */
	private class OpenElementListener implements IDoubleClickListener {

        /**
         * Opens only the first selected element, testing branches in this order, so a type
         * matching several branches takes the first. Containers open their graphical editor, other
         * graphical elements open their container's editor at that element, Java classes open the
         * Java editor and libraries open the library editor. Anything else does nothing.
         */
        public void doubleClick(DoubleClickEvent event) {
            ISelection selection = event.getSelection();
            IStructuredSelection structuredSelection = (IStructuredSelection) selection;
            Object obj = structuredSelection.getFirstElement();
            // A double-click with an empty selection returns here.
            if (obj == null) return;

            if (obj instanceof AbstractContainerElement) {
                // obj is a active object class
                ShowInGEAction.openGraphicalEditor(structuredSelection);
            } else if (obj instanceof AbstractGraphicalElement){
	            final AbstractGraphicalElement ageObj = (AbstractGraphicalElement) obj;
	            final AbstractContainerElement container = ContainerLookup.findContainer(ageObj);
	            if (container != null && container instanceof AbstractContainerElement) {
	            	final AbstractContainerElement activeObjectClass = container;
	            	ShowInGEAction.openGraphicalEditor(activeObjectClass, ageObj);
	            }
            }else if (obj instanceof JavaClass) {
                ShowInJavaEditorAction.openJavaEditor(getViewSite().getPage(), (JavaClass) obj);
            }else if (obj instanceof Library) {
				ShowInGEAction.openLibraryEditor((Library) obj);
			}
        }
    }

	/**
	 * Returns true only when the license's modification flags contain bit value 4 or 8 and the
	 * product type equals 74. For example, flags 12 with product type 74 give true, while flags 1
	 * give false whatever the product type.
	 */
	private static boolean isModificationAllowed() {
		LicenseContent licenseContent = loadLicense();
		// The cast expects the license extra to be LData.
		LData content = (LData)licenseContent.getExtra();
		
		long modflags = content.getModification();
		boolean forbid = (modflags & 4) == 4 || (modflags & 8) == 8;
		return forbid && com.xj.miremex.ui.LicenseManager.getProductType() == 74;
	}

	/**
	 * Loops until license content is obtained, choosing its source by PreferenceHolder.getMode().
	 * Modes 1 and 4 take the current license, mode 3 checks a stored signed license, mode 2
	 * queries a dongle, and any other mode fails. Each failure is logged and followed by a choice
	 * dialog before the next attempt.
	 */
	private static final LicenseContent loadLicense() {
        LicenseContent licenseContent = null;

        while (licenseContent == null) {
            try {
                if (PreferenceHolder.getMode() == 1
                        || PreferenceHolder.getMode() == 4) {
                    licenseContent = com.xj.miremex.ui.LicenseManager.getCurrentLicense().getContent();
                } else if (PreferenceHolder.getMode() == 3) {
                    final License license = LicenseManager.getInstance().getLicense();

                    // Both fields are hex strings. As the verify call below shows, the value from
                    // getMsg is the signed data and the value from getMds is the signature.
                    final byte[] msg = DatatypeConverter.parseHexBinary(license.getMds());
                    final byte[] hash = DatatypeConverter.parseHexBinary(license.getMsg());

                    final Signature signature = Signature.getInstance(new PackedString(new long[]{-3324808917914538811L,
                            -3115036010294539395L, 4790671793363594163L}).toString());

                    final PublicKey licenseKey = PublicKeyProvider.getPublicKey();
                    if (licenseKey != null) {
                        signature.initVerify(licenseKey);
                        signature.update(hash);
                        // A failed verification throws, so control goes to the catch block and its
                        // dialog instead of to the payload below.
                        if (!signature.verify(msg)) {
                            throw new Exception();
                        }
                    }

                    // The payload is decoded from hex and read back as a serialized LData. When
                    // HIA returns an instance, its host information must equal the payload's
                    // hardware hash, or the attempt fails.
                    final byte[] ldata = DatatypeConverter.parseHexBinary(license.getLdata());
                    final ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(ldata));
                    final LData content = (LData) ois.readObject();
                    final HIA hostinfo = HIA.getInstance();
                    if (hostinfo != null) {
                        if (!Arrays.equals(hostinfo.getHostInfo(), content.getHardwareInformationHash())) {
                            throw new Exception();
                        }
                    }
                    // The decoded data becomes the extra of a new LicenseContent, which
                    // isModificationAllowed reads back.
                    licenseContent = new LicenseContent();
                    licenseContent.setExtra(content);

                } else if (PreferenceHolder.getMode() == 2) {
                    // Create security key and dongle objects
                    final KeyFactory2 key = KeyFactory2.forKey(DongleProtocol.DEFAULT_KEY);
                    final DongleProtocol dongle = new DongleProtocol(key);

                    final StringBuilder builder = new StringBuilder();
                    final Random random = new SecureRandom();
                    // Builds a 40-digit decimal nonce from SecureRandom, each digit 0 to 9, so
                    // each request asks the dongle to sign fresh data.
                    for (int i = 0; i < 40; i++) {
                        builder.append(random.nextInt(10));
                    }
                    final String nonce = builder.toString();

                    // Send request to the dongle and obtain signature
                    final SignedRequest sr = new SignedRequest(nonce.getBytes());
                    // The dongle signs the nonce bytes. The signature is checked with SHA1withRSA
                    // against the public key before credentials are requested, and digits encode
                    // the same in any platform charset.
                    sr.setClientKey(com.xj.miremex.ui.LicenseManager.clientKey);
                    dongle.send(sr);
                    final byte[] signatureBytes = sr.getSignature();

                    // verify signature for the sent request
                    final Signature signature = Signature.getInstance("SHA1withRSA");

                    final PublicKey licenseKey = PublicKeyProvider.getPublicKey();
                    if (licenseKey != null) {
                        signature.initVerify(licenseKey);
                        signature.update(nonce.getBytes());
                        if (!signature.verify(signatureBytes)) {
                            throw new Exception();
                        }
                    }

                    // get credentials from the dongle
                    final LicenseResponse lr = new LicenseResponse(false);
                    // A second request fetches the license content itself from the dongle.
                    lr.setClientKey(com.xj.miremex.ui.LicenseManager.clientKey);
                    dongle.send(lr);
                    licenseContent = lr.getContent();
                } else {
                    // An unknown mode throws with the invalid-state message and is handled like
                    // any other failure.
                    throw new Exception(DialogMessages.INVALID_LICENSE_STATE);

                }
            } catch (final Exception e) {
                ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
                // After logging, the user's choice decides what happens next. Choice 0 invokes,
                // with argument 0, a static method looked up reflectively by name. Choice 1 shows
                // the exit dialog except in mode 2. Any other result loops back for another
                // attempt.
                final int result = LimitationChecker.openChoiceDialog();
                switch (result) {
                    case 0:
                        try {
                            Class<?> targetClass = Class.forName(new PackedString(new long[]{-4245313438466783589L,
                                    3817369350433706829L, -1333480530263546341L}).toString());
                            targetClass.getMethod(new PackedString(new long[]{6302221240974918402L,
                                    7343216803912882386L}).toString(), int.class).invoke(null, 0);
                        } catch (final Throwable t) {
                            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), t);
                            // A failed reflective call is logged and rethrown as
                            // IllegalStateException, which leaves the loop and propagates to the
                            // caller.
                            throw new IllegalStateException(t);
                        }
                        break;
                    case 1:
                        if (PreferenceHolder.getMode() != 2) {
                            LimitationChecker.showExitDialog();
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        return licenseContent;
    }
}
