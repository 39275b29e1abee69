/*
 * Wizard page that lets the user pick one workspace model from a read-only combo and then check
 * files and folders under that model's folder in a lazily loaded checkbox tree. Choosing a model
 * calls setModel, which replaces the tree input and clears the grayed and expanded bookkeeping.
 * Check clicks go through onCheckStateChanged, which pushes the new state down to loaded children
 * and recomputes the gray and checked state up the parent chain. DeferredExpandListener checks
 * children that arrive later from background loading. getCheckedFiles then reads the tree back,
 * returning whole folders where a folder is fully checked and single entries only beneath grayed
 * folders.
 */
package com.miremex.ui;

import com.xj.miremex.objectmodel.elements.MiremexWorkspace;
import com.xj.miremex.objectmodel.elements.Model;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.eclipse.ui.progress.DeferredTreeContentManager;

/**
 * Wizard page for selecting a model and its files
 */
public class ModelSelectionPage extends WizardPage {
    private Label modelLabel;
    private Combo modelCombo;
    private File modelFile;

    // File tree
    private CheckboxTreeViewer fileTree;
    /**
     * Elements currently shown grayed (partly checked), kept so select-all and a model change can
     * clear the gray state without walking the whole tree.
     */
    private List<Object> grayedItems = new ArrayList<Object>();
    /**
     * Elements whose children have finished deferred loading; setNodeChecked treats these as
     * expanded even when collapsed, so checks reach their already loaded children.
     */
    private Set<Object> expandedItems = new HashSet<Object>();
    /**
     * Tree input for the current model folder; null until a model is set, which getCheckedFiles
     * and setChildrenChecked both tolerate.
     */
    private FileTreeAdapter rootNode;

    /**
     * Maps each combo entry back to its model. With duplicate names the later model from the
     * workspace collection overwrites the earlier one, so both combo entries resolve to it.
     */
    final Map<String, Model> modelsByName = new HashMap<String, Model>();

    /**
     * One shared listener for deferred-load completion; the content provider registers it and
     * tells it which element was requested last.
     */
    private DeferredExpandListener expandListener = new DeferredExpandListener();

    protected ModelSelectionPage() {
        // The page name is built from a PackedString over four long values.
        super(new PackedString(new long[]{
                -6905931812922326794L,
                -3883911481498942897L,
                8917067212806455076L,
                5447521566517806888L}).toString());
        this.setTitle(Messages2.modelSelectionTitle);
        this.setDescription(Messages2.modelSelectionDescription);
        // Marked incomplete here, but isPageComplete below returns true regardless of this flag.
        this.setPageComplete(false);
    }

    public void createControl(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        // Three columns: the label takes one, the combo spans two, and the tree spans all three.
        composite.setLayout(new GridLayout(3, false));

        PlatformUI.getWorkbench().getHelpSystem().setHelp(composite, "com.xj.miremex.core.MireMexSupport"); //$NON-NLS-1$

        GridData data = new GridData(GridData.VERTICAL_ALIGN_CENTER);
        data.horizontalAlignment = GridData.FILL;
        data.verticalSpan = 1;
        data.horizontalSpan = 1;

        modelLabel = new Label(composite, SWT.NONE);
        modelLabel.setText(Messages2.modelLabel + ":"); //$NON-NLS-1$
        modelLabel.setLayoutData(data);

        GridData data1 = new GridData();
        data1.horizontalAlignment = GridData.FILL;
        data1.grabExcessHorizontalSpace = true;
        data1.verticalSpan = 1;
        data1.horizontalSpan = 2;

        modelCombo = new Combo(composite, SWT.READ_ONLY);
        // Names are collected in the collection's iteration order, which becomes the combo order
        // and decides which model is selected by default.
        Collection models = MiremexWorkspace.getWorkspace().getModels();
        Iterator iterator = models.iterator();
        String[] modelNames = new String[models.size()];
        int idx = 0;
        while (iterator.hasNext()) {
            Model model = (Model) iterator.next();
            String name = model.getName();
            modelNames[idx] = name;
            modelsByName.put(name, model);
            idx++;
        }
        modelCombo.addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent e) {
                onSelect();
            }

            public void widgetDefaultSelected(SelectionEvent e) {
            }

            // The selected name is looked up in modelsByName rather than by index, so the combo
            // items and the map must stay in step.
            private void onSelect() {
                int selectedIndex = modelCombo.getSelectionIndex();
                String selectedModelName = modelCombo.getItem(selectedIndex);
                selectModel(selectedModelName);
            }
        });
        // The Finish button is enabled on each repaint once the combo has a selection; the
        // container is cast to ExportWizardDialog, so the page must be hosted in one.
        modelCombo.addPaintListener(new PaintListener() {
            public void paintControl(PaintEvent e) {
                if (modelCombo.getSelectionIndex() != -1) {
                    ((ExportWizardDialog) getContainer()).setButtonEnabled(IDialogConstants.FINISH_ID, true);
                }
            }
        });
        modelCombo.setLayoutData(data1);

        fileTree = new CheckboxTreeViewer(composite, SWT.MULTI | SWT.BORDER);
        // Hash lookup lets the viewer map FileTreeAdapter elements to tree items through their
        // equals and hashCode.
        fileTree.setUseHashlookup(true);
        fileTree.setContentProvider(new ModelTreeContentProvider());
        fileTree.setLabelProvider(new WorkbenchLabelProvider());
        fileTree.addCheckStateListener(new ICheckStateListener() {
            public void checkStateChanged(CheckStateChangedEvent event) {
                onCheckStateChanged(event);
            }
        });

        GridData data2 = new GridData();
        data2.horizontalAlignment = GridData.FILL;
        data2.verticalAlignment = GridData.FILL;
        data2.grabExcessHorizontalSpace = true;
        data2.grabExcessVerticalSpace = true;
        data2.horizontalSpan = 3;

        Tree widget = (Tree) fileTree.getControl();
        widget.setLayoutData(data2);

        // Create context menu
        MenuManager menuManager = new MenuManager();
        Menu menu = menuManager.createContextMenu(widget);
        menuManager.addMenuListener(new IMenuListener() {
            public void menuAboutToShow(IMenuManager manager) {
                fillContextMenu(manager);
            }
        });
        // The menu is emptied before each showing, so fillContextMenu rebuilds the select-all
        // action every time.
        menuManager.setRemoveAllWhenShown(true);
        widget.setMenu(menu);

        // Combo.select does not fire a selection event, so selectModel is called directly to fill
        // the tree. With no models the combo stays empty and rootNode stays null.
        if (modelNames.length != 0) {
            modelCombo.setItems(modelNames);
            modelCombo.select(0);
            String selectedModel = modelCombo.getItem(0);
            selectModel(selectedModel);
        }

        // Set default control
        setControl(composite);
    }

    private void selectModel(String modelName) {
        setModel(modelsByName.get(modelName));
    }

    // Create context menu
    private void fillContextMenu(IMenuManager manager) {
        // Select-all checks every loaded node and then clears all gray marks, since a fully
        // checked tree has no partial folders.
        manager.add(new Action(ActionLabels2.selectAll) {
            public void run() {
                // Check all files and folders
                setAllChecked(true);

                // Remove half-checked using "grayedItems" list
                Iterator i = grayedItems.iterator();
                while (i.hasNext()) {
                    fileTree.setGrayed(i.next(), false);
                }
                grayedItems.clear();
            }
        });
    }

    /**
     * Updates the visual of the check/uncheck state of it's children
     *
     * @param event Event
     */
    private void onCheckStateChanged(CheckStateChangedEvent event) {
        Object element = event.getElement();
        boolean isChecked = event.getChecked();
        FileTreeAdapter fileItem = (FileTreeAdapter) element;
        // The model's own file cannot be unchecked: clearing its box is reverted at once. This
        // only guards that item itself; unchecking an ancestor folder goes through the normal
        // branch.
        if (!isChecked && modelFile.equals(fileItem.getFile())) {
            fileTree.setChecked(element, true);
        } else {
            // A clicked node is never partial: its gray mark is cleared, the state is pushed to
            // its loaded descendants, and then each ancestor is recomputed.
            fileTree.setGrayed(element, false);
            grayedItems.remove(element);
            setChildrenChecked((FileTreeAdapter) element, isChecked);
            updateParentState(fileItem, isChecked);
        }
    }

    /**
     * Recomputes the parent from its children and recurses upward until an item whose parent is
     * null. Example: a parent has children A checked and B unchecked; the user checks B, every
     * child now matches true, so the parent becomes checked and ungrayed. If A is then unchecked,
     * the children differ, so the parent is grayed and still shown checked, because !allSame
     * forces the check mark on.
     */
    private void updateParentState(FileTreeAdapter element, boolean isChecked) {
        if (element == null || element.getParentItem() == null) {
            return;
        }
        Object parentItem = element.getParentItem();
        boolean allSame = true;
        Object[] children = ((FileTreeAdapter) parentItem).loadChildren();
        // Any child that differs from the new state, or is itself grayed, makes the parent
        // partial.
        for (int i = children.length - 1; i >= 0; --i) {
            if (fileTree.getChecked(children[i]) != isChecked
                    || fileTree.getGrayed(children[i])) {
                allSame = false;
                break;
            }
        }
        if ((!allSame))
            grayedItems.add(parentItem);
        else
            grayedItems.remove(parentItem);
        fileTree.setGrayed(parentItem, !allSame);
        fileTree.setChecked(parentItem, !allSame || isChecked);
        // The same isChecked is passed upward; a grayed parent counts as different at the next
        // level, so partial state spreads to every ancestor above it.
        updateParentState((FileTreeAdapter) parentItem, isChecked);
    }

    /**
     * Page is considered to be valid at all times
     *
     * @return Is page valid
     */
    public boolean isPageComplete() {
        return true;
    }

    public void setModel(Model model) {
        // Remembered so onCheckStateChanged can keep the model's own file checked.
        this.modelFile = new File(model.getFileName());
        rootNode = new FileTreeAdapter(new File(model.getModelFolder()));
        fileTree.setInput(rootNode);
        // The new input rebuilds the tree, so gray marks and the expanded set refer to elements of
        // the previous model and are dropped.
        Iterator iterator = grayedItems.iterator();
        while (iterator.hasNext()) {
            fileTree.setGrayed(iterator.next(), false);
        }
        grayedItems.clear();
        expandedItems.clear();
    }

    private void setAllChecked(boolean check) {
        setChildrenChecked(rootNode, check);
    }

    private void setChildrenChecked(FileTreeAdapter node, boolean check) {
        if (node != null) {
            Object[] elements = node.loadChildren();
            for (Object element : elements) {
                setNodeChecked((FileTreeAdapter) element, check);
            }
        }
    }

    // Set checked item and all children
    private void setNodeChecked(FileTreeAdapter element, boolean check) {
        fileTree.setChecked(element, check);
        // Collapsed nodes whose children were never loaded are left alone; DeferredExpandListener
        // checks their children when loading finishes, if the node is checked at that point.
        boolean isExpanded = fileTree.getExpandedState(element) || expandedItems.contains(element);
        if (isExpanded)
            setChildrenChecked(element, check);
    }

    /**
     * Gathers the selection with the fewest entries: a checked, non-grayed node is returned whole
     * without visiting its children, and only grayed nodes are descended. Example: folder F
     * checked with all files checked yields just F; folder G grayed with only file x checked
     * yields x.
     */
    private List<FileTreeAdapter> collectCheckedFiles(FileTreeAdapter element) {
        List<FileTreeAdapter> list = new ArrayList<FileTreeAdapter>();
        if (fileTree.getGrayed(element)) {
            Object[] children = element.loadChildren();
            for (Object child : children) {
                list.addAll(collectCheckedFiles((FileTreeAdapter) child));
            }
        } else {
            if (fileTree.getChecked(element)) {
                list.add(element);
            }
        }
        return list;
    }

    public File[] getCheckedFiles() {
        List<FileTreeAdapter> result = new ArrayList<FileTreeAdapter>();
        if (rootNode != null) {
            // Starts at the root's children, so the model folder itself is never returned.
            for (Object node : rootNode.loadChildren()) {
                result.addAll(collectCheckedFiles((FileTreeAdapter) node));
            }
        }
        File[] array = new File[result.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = result.get(i).getFile();
        }
        return array;
    }

    public Model getSelectedModel() {
        // Expects a selection; when models exist, createControl selects the first one.
        int selectedIndex = modelCombo.getSelectionIndex();
        String selectedModelName = modelCombo.getItem(selectedIndex);
        return modelsByName.get(selectedModelName);
    }

    private class DeferredExpandListener extends JobChangeAdapter {
        /**
         * Single slot holding the element whose children were requested last; each getChildren
         * call overwrites it, so done acts on that most recent element.
         */
        private Object pendingElement;

        public void setPendingElement(Object pendingElement) {
            this.pendingElement = pendingElement;
        }

        public void done(IJobChangeEvent event) {
            // Recording the element in expandedItems lets later setNodeChecked calls reach its new
            // children. The root counts as checked, so top-level items start out checked after
            // each model change.
            if (pendingElement != null) {
                expandedItems.add(pendingElement);
                boolean checkNode = fileTree.getChecked(pendingElement) || pendingElement.equals(rootNode);
                if (checkNode) {
                    setChildrenChecked((FileTreeAdapter) pendingElement, true);
                }
            }
        }
    }

    /**
     * Content provider for model files
     */
    private class ModelTreeContentProvider extends WorkbenchContentProvider {
        private DeferredTreeContentManager deferredManager;

        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
            if (viewer instanceof AbstractTreeViewer) {
                // A new deferred manager is made on each input change with the shared listener
                // attached; before the first input, getChildren has no manager and returns null.
                deferredManager = new DeferredTreeContentManager((AbstractTreeViewer) viewer);
                deferredManager.addUpdateCompleteListener(expandListener);
            }
            super.inputChanged(viewer, oldInput, newInput);
        }

        public Object getParent(Object obj) {
            if (obj instanceof FileTreeAdapter) {
                return ((FileTreeAdapter) obj).getParentItem();
            }
            return null;
        }

        public boolean hasChildren(Object obj) {
            if (obj instanceof FileTreeAdapter) {
                return ((FileTreeAdapter) obj).isContainer();
            } else if (obj != null) {
                return true;
            } else {
                return false;
            }
        }

        public Object[] getChildren(Object obj) {
            if (deferredManager != null) {
                // Recorded before the fetch so the completion listener knows whose children were
                // loaded. The deferred manager may return a placeholder first and add the real
                // children when its job completes.
                expandListener.setPendingElement(obj);
                return deferredManager.getChildren(obj);
            } else {
                return null;
            }
        }
    }
}
