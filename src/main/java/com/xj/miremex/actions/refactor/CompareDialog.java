/*
 * Shows a resizable dialog where the user reviews a list of property-change operations, picks
 * which ones to apply, and previews each change as a text diff. The operations are grouped under
 * the model elements they modify in a checkbox tree rooted at the workspace, and the content
 * provider only exposes branches that lead to at least one operation. Selecting or checking a node
 * feeds the compare pane a diff node whose right side shows the new value only while that
 * operation is checked. On OK, the checked operations are collected into a list read through
 * getSelectedOperations, and the preview checkbox state is saved to the preference store.
 */
package com.xj.miremex.actions.refactor;

import com.xj.miremex.ImageManager;
import com.xj.miremex.objectmodel.commands.SimplePropertyChangeOperation;
import com.xj.miremex.objectmodel.elements.AbstractModelElement;
import com.xj.miremex.objectmodel.elements.MiremexWorkspace;
import com.xj.miremex.objectmodel.elements.Expression;
import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.xj.miremex.objectmodel.elements.graphical.StatisticsItem;
import com.xj.miremex.objectmodel.elements.graphical.analysis.charts.AbstractChart;
import com.xj.miremex.objectmodel.elements.graphical.variables.CustomExpression;
import com.xj.miremex.objectmodel.elements.graphical.variables.DynamicVariable;
import com.xj.miremex.objectmodel.elements.treegroups.ITreeNode;
import com.xj.miremex.preferences.MireMexPreferencesPlugin;
import com.miremex.ui.UiMessages;
import com.xj.miremex.util.PropertyNameFormatter;
import com.xj.miremex.views.modeltree.ModelTreeViewLabelProvider;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.compare.CompareConfiguration;
import org.eclipse.compare.CompareUI;
import org.eclipse.compare.CompareViewerSwitchingPane;
import org.eclipse.compare.IEncodedStreamContentAccessor;
import org.eclipse.compare.ITypedElement;
import org.eclipse.compare.Splitter;
import org.eclipse.compare.structuremergeviewer.DiffNode;
import org.eclipse.compare.structuremergeviewer.ICompareInput;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ContainerCheckedTreeViewer;
import org.eclipse.ui.help.IWorkbenchHelpSystem;

/**
 * The dialog registers itself as the check, double-click and selection listener of its own tree
 * viewer in createDialogArea.
 */
public class CompareDialog extends TrayDialog implements ICheckStateListener,
		IDoubleClickListener, ISelectionChangedListener {

	/**
	 * Compare viewer pane that picks a content viewer for each input; both sides are read-only and
	 * carry the same property icon.
	 */
	private static final class ComparePane extends CompareViewerSwitchingPane {
		private final CompareConfiguration configuration;

		private Image image;

		public ComparePane(Composite parent, int style) {
			super(parent, style);
			configuration = new CompareConfiguration();
			// The pane owns this single image and releases it in dispose; both sides share it, so
			// it is disposed only once.
			image = OperationLabelProvider.getPropertyImageDescriptor().createImage();
			configuration.setLeftImage(image);
			configuration.setLeftEditable(false);
			configuration.setLeftLabel(UiMessages.originalSourceLabel);
			configuration.setRightImage(image);
			configuration.setRightEditable(false);
			configuration.setRightLabel(UiMessages.refactoredSourceLabel);
		}

		@Override
		protected Viewer getViewer(Viewer oldViewer, Object input) {
			// The viewer is chosen from the input's content type, which for OperationDiffNode is
			// always "java".
			Viewer diffViewer = CompareUI.findContentViewer(oldViewer,
					(ICompareInput) input, this, configuration);
			String text = null;
			if (input instanceof OperationDiffNode) {
				OperationDiffNode diffNode = (OperationDiffNode) input;
				text = diffNode.title;
			}
			// Sets the header text above the diff to the node's title, or to null when the input
			// is not an OperationDiffNode.
			diffViewer.getControl().setData(
					CompareUI.COMPARE_VIEWER_TITLE, text);
			return diffViewer;
		}

		@Override
		public void dispose() {
			super.dispose();
			// Skips the dispose call if the image was already released.
			if (!image.isDisposed()) {
				image.dispose();
			}
		}
	}

	/**
	 * Left side is always the old value; the right side is the new value only when isNewApplied is
	 * true, otherwise the old value again. For example, an unchecked rename of "a" to "b" shows
	 * "a" on both sides, so no difference appears.
	 */
	private static class OperationDiffNode extends DiffNode {

		public final String title;

		public OperationDiffNode(SimplePropertyChangeOperation operation, boolean isNewApplied) {
			super(new OperationContentElement(contentType, operation.getOldValue()),
					new OperationContentElement(contentType, isNewApplied ? 
							operation.getNewValue() : operation.getOldValue()));
			// Title is the element's object type name, a colon, and the formatted property name,
			// and is shown as the compare pane header.
			title = operation.getElement().getObjectTypeName() + ": " 
					+ PropertyNameFormatter.format(operation.getPropertyName());
		}

		/**
		 * Content type used to pick the compare viewer.
		 */
		private static final String contentType = "java";

		/**
		 * Holds one side of the diff as in-memory text with a fixed type and charset.
		 */
		private static class OperationContentElement implements
				IEncodedStreamContentAccessor, ITypedElement {

			/**
			 * getContents encodes with this charset and getCharset reports it, so the compare
			 * viewer decodes the bytes with the same encoding.
			 */
			static final String CHARSET = "UTF-16";

			private final String text;

			private final String type;

			public OperationContentElement(String type, String text) {
				this.type = type;
				this.text = text;
			}

			public Image getImage() {
				return null;
			}

			public String getName() {
				return "";
			}

			public String getType() {
				return type;
			}

			public InputStream getContents() {
				byte[] bytes;
				try {
					// UTF-16 is one of the charsets every Java platform must support, so the
					// fallback to the default encoding is not expected to run.
					bytes = text.getBytes(CHARSET);
				} catch (UnsupportedEncodingException e) {
					bytes = text.getBytes();
				}
				return new ByteArrayInputStream(bytes);
			}

			public String getCharset() {
				return CHARSET;
			}
		}
	}

	/**
	 * Adds text and icons for models, operations, expressions and statistics items; all other
	 * elements go to the model tree's own label provider.
	 */
	private static class OperationLabelProvider extends
			ModelTreeViewLabelProvider {

		@Override
		public String getText(Object element) {
			if (element instanceof Model) {
				return ((Model) element).getName();
			} else if (element instanceof SimplePropertyChangeOperation) {
				SimplePropertyChangeOperation operation =
					(SimplePropertyChangeOperation) element;
				return operation.getPropertyNameMessage();
			} else if (element instanceof Expression) {
				if (element instanceof CustomExpression) {
					CustomExpression ce = (CustomExpression) element;
					return ce.getName();
				} 
				// Expressions that are not CustomExpression all get the same fixed label.
				return "item";
			}
			return super.getText(element);
		}

		@Override
		public Image getImage(Object element) {
			if (element instanceof SimplePropertyChangeOperation) {
				// Every operation shows the property icon, the same one used by the compare pane.
				return getImage(getPropertyImageDescriptor());
			} else if (element instanceof Expression) {
				if (element instanceof CustomExpression) {
					return getImage(MIREMEX_IMAGE_MANAGER.findImage("CustomExpression", ImageManager.ImageType.OBJECT));
				} else {
					return getImage(MIREMEX_IMAGE_MANAGER.findImage("ChartItem", ImageManager.ImageType.OBJECT));
				}
			} else if (element instanceof StatisticsItem) {
				StatisticsItem item = (StatisticsItem) element;
				return getImage(MIREMEX_IMAGE_MANAGER.findImage("EOStatisticsItem", ImageManager.ImageType.OBJECT));
			}
			return super.getImage(element);
		}

		/**
		 * Static so ComparePane can build its image without a label provider instance.
		 */
		public static ImageDescriptor getPropertyImageDescriptor() {
			return MIREMEX_IMAGE_MANAGER.findImage("Property", ImageManager.ImageType.OBJECT);
		}

	}

	/**
	 * Operation comparison tree content provider.
	 */
	private static class OperationTreeContentProvider implements
			ITreeContentProvider {
		/**
		 * Maps each changed element to its operations keyed by property name; rebuilt in full by
		 * setOperations.
		 */
		private Map<AbstractModelElement, Map<String, SimplePropertyChangeOperation>> operationsByElement = null;

		private static final Object[] EMPTY_CHILDREN = new Object[0];

		public OperationTreeContentProvider(List<SimplePropertyChangeOperation> operations) {
			setOperations(operations);
		}

		public void setOperations(List<SimplePropertyChangeOperation> operations) {
			Map<AbstractModelElement, Map<String, SimplePropertyChangeOperation>> m = 
					new HashMap<AbstractModelElement, Map<String,SimplePropertyChangeOperation>>();
			for (SimplePropertyChangeOperation operation: operations) {
				// Operations on this property are dropped here, so they never appear in the tree,
				// cannot be checked, and are never returned from okPressed.
				if (operation.getPropertyName().equals(
						"Analysis Recurrence Code")) {
					continue;
				}
				Map<String, SimplePropertyChangeOperation> map = m.get(operation.getElement());
				if (map == null) {
					map = new HashMap<String, SimplePropertyChangeOperation>();
					m.put(operation.getElement(), map);
				}
				// For a repeated element and property pair, the later operation replaces the
				// earlier one in the map and a message goes to standard error, so only the last
				// one is shown.
				if (map.put(operation.getPropertyName(), operation) != null) {
					System.err.println("TreeViewContentProvider.setOperations(): operations" 
							+ " list is inconsistent: there are several operations having" +
									" the same element and property... When processing operation " + operation);
				}
			}
			// The map is built locally and assigned only when complete.
			this.operationsByElement = m;
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}

		public void dispose() {
		}

		/**
		 * Top-level nodes are computed like any children of the input, which is the workspace.
		 */
		public Object[] getElements(Object element) {
			return getChildren(element);
		}

		@Override
		public Object getParent(Object element) {
			// An operation's parent is the element it changes; any other node climbs the model
			// tree.
			if (element instanceof SimplePropertyChangeOperation) {
				return ((SimplePropertyChangeOperation) element).getElement();
			} else {
				assert (element instanceof ITreeNode);
				return ((ITreeNode) element).getTreeParent();
			}
		}

		@Override
		public Object[] getChildren(Object element) {
			assert (element instanceof ITreeNode);
			if (operationsByElement == null) {
				return EMPTY_CHILDREN;
			}
			if (element instanceof SimplePropertyChangeOperation) {
				return EMPTY_CHILDREN;
			}
			// Children come from three sources: this element's own operations, tree children that
			// are or contain a changed element, and for charts, dynamic variables and embedded
			// objects, sub-items that are not tree children but have operations.
			Map<String, SimplePropertyChangeOperation> map = operationsByElement.get(element);
			ITreeNode[] treeChildren = ((ITreeNode) element).getTreeChildren();
			
			// Charts, dynamic variables and embedded objects skip this early exit because their
			// relevant sub-items come from getChildren, getCustomExpressions or getStatistics
			// rather than from tree children.
			if ((treeChildren == null || treeChildren.length == 0)
					&& map == null
					&& !(element instanceof AbstractChart)
					&& !(element instanceof DynamicVariable)
					&& !(element instanceof EmbeddedObject)) {
				return EMPTY_CHILDREN;
			}
			List<Object> l = new ArrayList<Object>();
			if (map != null) {
				l.addAll(map.values());
			}
			if (treeChildren != null) {
				for (ITreeNode treeChild: treeChildren) {
					// Keeps a tree child if any changed element lies at or below it. For example,
					// with changed element X whose parents are F then M, the child F of M is kept
					// because walking up from X reaches F; the break adds F only once.
					for (AbstractModelElement child: operationsByElement.keySet()) {
						if (isSameOrAncestor(treeChild, child)) {
							l.add(treeChild);
							break;
						}
					}
				}
			}
			if (element instanceof AbstractChart) {
				AbstractChart ch = (AbstractChart) element;
				for (AbstractModelElement ae: ch.getChildren()) {
					if (operationsByElement.containsKey(ae)) {
						l.add(ae);
					}
				}
			} else if (element instanceof DynamicVariable) {
				DynamicVariable dv = (DynamicVariable) element;
				for (CustomExpression ce: dv.getCustomExpressions()) {
					if (operationsByElement.containsKey(ce)) {
						l.add(ce);
					}
				}
			} else if (element instanceof EmbeddedObject) {
				EmbeddedObject eo = (EmbeddedObject) element;
				for (StatisticsItem item: eo.getStatistics()) {
					if (operationsByElement.containsKey(item)) {
						l.add(item);
					}
				}
			}
			return l.toArray();
		}

		/**
		 * Walks up from element by getTreeParent until it reaches parent or null, comparing by
		 * identity.
		 */
		private static boolean isSameOrAncestor(ITreeNode parent, ITreeNode element) {
			while (element != null) {
				if (element == parent) {
					return true;
				}
				element = element.getTreeParent();
			}
			return false;
		}
		
		/** Tests whether this tree node has any relevant children (operations). */
		@Override
		public boolean hasChildren(Object element) {
			// Must agree with getChildren: selectFirstLeaf takes index 0 of getChildren whenever
			// this returns true.
			assert (element instanceof ITreeNode);
			if (operationsByElement == null) {
				return false;
			}
			if (element instanceof SimplePropertyChangeOperation) {
				return false;
			}
			// A key is only present once an operation was put under it, so getChildren then
			// returns at least that operation.
			if (operationsByElement.containsKey(element)) {
				return true;
			}
			if (element instanceof AbstractChart) {
				for (AbstractModelElement ae: ((AbstractChart) element).getChildren()) {
					if (operationsByElement.containsKey(ae)) {
						return true;
					}
				}
			} else if (element instanceof DynamicVariable) {
				for (CustomExpression ce: ((DynamicVariable) element).getCustomExpressions()) {
					if (operationsByElement.containsKey(ce)) {
						return true;
					}
				}
			} else if (element instanceof EmbeddedObject) {
				for (StatisticsItem item: ((EmbeddedObject) element).getStatistics()) {
					if (operationsByElement.containsKey(item)) {
						return true;
					}
				}
			}
			// check children
			ITreeNode[] treeChildren = ((ITreeNode) element).getTreeChildren();
			// A node without tree children and without matching sub-items has nothing to show.
			if (treeChildren == null || treeChildren.length == 0) {
				return false;
			}
			for (ITreeNode child: treeChildren) {
				for (AbstractModelElement op: operationsByElement.keySet()) {
					if (isSameOrAncestor(child, op)) {
						return true;
					}
				}
			}
			return false;
		}
	}

	/** Checkbox tree view. */
	private ContainerCheckedTreeViewer checkedTreeViewer;

	/**
	 * Lower half of the splitter, showing the diff for the selected operation.
	 */
	private ComparePane comparePane;

	/** Button to enable/disable preview selection. */
	private Button previewCheckBox;

	/** List of operations. */
	private final List<SimplePropertyChangeOperation> operations;

	/** 
	 * List of operations selected to apply by the user.
	 * This is what is returned from the dialog.
	 */
	private List<SimplePropertyChangeOperation> selectedOperations = null;

	/**
	 * Constructs the dialog for the given shell and operations.
	 * @param parent
	 * @param operations
	 */
	public CompareDialog(Shell parent, List<SimplePropertyChangeOperation> operations) {
		super(parent);
		this.operations = operations;
		// Adds resizing to the default dialog shell style.
		setShellStyle(getShellStyle() | SWT.RESIZE);
		
		IWorkbench workbench = PlatformUI.getWorkbench();
		IWorkbenchHelpSystem helpSystem =  workbench.getHelpSystem();
		// Attaches the help context to the parent shell passed in.
		helpSystem.setHelp(parent, "com.xj.miremex.core.RenameResultsPreview"); //$NON-NLS-1$
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(UiMessages.compareDialogTitle);
		// Fixed initial size, replacing the size the dialog would compute from its contents.
		shell.setSize(800, 600);
	}

	@Override
	public void create() {
		// The button bar exists only after super.create, so getButton in updateEnablements can
		// find the OK button only from here on.
		super.create();
		// Shows the diff for the leaf that createDialogArea selected.
		updatePreview(checkedTreeViewer.getSelection());
		updateEnablements();
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		Composite areaComposite = new Composite(composite, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
	    layout.marginHeight = 0;
	    layout.marginWidth = 0;
	    areaComposite.setLayout(layout);
	    areaComposite.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL
	    		| GridData.GRAB_VERTICAL | GridData.FILL_BOTH));
		Label label = new Label(areaComposite, SWT.LEFT | SWT.HORIZONTAL);
		label.setText(UiMessages.compareDialogMessage);
		
		// Vertical splitter stacks the tree above the compare pane.
		Splitter splitter = new Splitter(areaComposite, SWT.VERTICAL);
		splitter.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL
	    		| GridData.GRAB_VERTICAL | GridData.FILL_BOTH));
	    checkedTreeViewer = new ContainerCheckedTreeViewer(
				splitter, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL
						| SWT.SINGLE);
	    checkedTreeViewer.addDoubleClickListener(this);
	    checkedTreeViewer.addCheckStateListener(this);
		
	    GridData data = new GridData(GridData.GRAB_HORIZONTAL | 
	    		GridData.GRAB_VERTICAL | GridData.FILL_BOTH);
	    data.widthHint = 600;
	    // Initial tree height of about seven lines of text.
	    data.heightHint = convertHeightInCharsToPixels(7);
	    checkedTreeViewer.getTree().setLayoutData(data);
	    
	    checkedTreeViewer.addSelectionChangedListener(this);
	    
	    comparePane = new ComparePane(splitter, SWT.BORDER | SWT.FLAT);
	    GridData paneData = new GridData(SWT.FILL, SWT.FILL, true, true);
	    paneData.heightHint = 500;
	    comparePane.setLayoutData(paneData);
	    
	    // preview check box goes below everything else
		previewCheckBox = new Button(areaComposite, SWT.CHECK);
		previewCheckBox.setText(UiMessages.previewChangesLabel);
		previewCheckBox.setSelection(MireMexPreferencesPlugin
				.getDefault().getPreferenceStore().getBoolean(
						"RefactorRenamePreviewChanges"));

		// The content provider and label provider must be set before setInput, which passes the
		// workspace to getElements.
		checkedTreeViewer
				.setContentProvider(new OperationTreeContentProvider(operations));
		checkedTreeViewer.setLabelProvider(new OperationLabelProvider());
		checkedTreeViewer.setInput(MiremexWorkspace.getWorkspace());
		// Items start out checked, so OK applies the listed operations unless the user unchecks
		// some.
		checkedTreeViewer.setAllChecked(true);
		// Starts with the first leaf selected so the compare pane shows a diff right away.
		selectFirstLeaf(checkedTreeViewer, checkedTreeViewer.getInput());
		checkedTreeViewer.getTree().setFocus();
		
		applyDialogFont(composite);

		return composite;
	}

	/** Selects and expands path of first children till leaf in a tree viewer. */
	private static void selectFirstLeaf(TreeViewer viewer, Object parentElement) {
		ITreeContentProvider contentProvider = (ITreeContentProvider) viewer.getContentProvider();
		// Follows the first child down until a node with no children. For example, workspace to
		// model to element to operation ends at the operation, which becomes selected.
		while (contentProvider.hasChildren(parentElement)) {
			parentElement = contentProvider.getChildren(parentElement)[0];
		}
		// Expanding one level at the reached node reveals it in the tree.
		viewer.expandToLevel(parentElement, 1);
		viewer.setSelection(new StructuredSelection(parentElement));
	}

	/**
	 * Updates the enablement state of the buttons in response to state
	 * changes.
	 */
	protected void updateEnablements() {
		Button okButton = getButton(IDialogConstants.OK_ID);
		if (okButton != null) {
			// OK is enabled only while at least one node is checked.
			okButton.setEnabled(checkedTreeViewer.getCheckedElements().length > 0);
		}
	}

	@Override
	protected void okPressed() {
		// we don't change preferences on cancel
		MireMexPreferencesPlugin
				.getDefault()
				.getPreferenceStore()
				.setValue(
						"RefactorRenamePreviewChanges",
						previewCheckBox.getSelection());
		// The checked elements also include container nodes such as models and elements; only
		// operations are kept.
		selectedOperations = new ArrayList<SimplePropertyChangeOperation>(operations.size());
		for (Object object: checkedTreeViewer.getCheckedElements()) {
			if (object instanceof SimplePropertyChangeOperation) {
				selectedOperations.add((SimplePropertyChangeOperation) object);
			}
		}
		super.okPressed();
	}

	/**
	 * Returns selected (checked) operations.
	 * @return list of operations that was selected (checked)
	 */
	public List<SimplePropertyChangeOperation> getSelectedOperations() {
		// Stays null unless the dialog was closed with OK.
		return selectedOperations;
	}

	public void checkStateChanged(CheckStateChangedEvent event) {
		updateEnablements();
		// The preview depends on check state, so unchecking the selected operation redraws it with
		// the old value on both sides.
		updatePreview(checkedTreeViewer.getSelection());
	}

	public void doubleClick(DoubleClickEvent e) {
		ISelection selection = e.getSelection();
		if (selection instanceof TreeSelection) {
			Object object = ((TreeSelection) selection).getFirstElement();
			// Double-clicking a container node collapses it if expanded, otherwise expands down to
			// its first leaf and selects it; double-clicks on operations do nothing here.
			if (object != null && !(object instanceof SimplePropertyChangeOperation)) {
				if (checkedTreeViewer.getExpandedState(object)) {
					checkedTreeViewer.collapseToLevel(object, 1);
				} else {
					selectFirstLeaf(checkedTreeViewer, object);
				}
			}
		}
	}

	public void selectionChanged(SelectionChangedEvent event) {
		updatePreview(event.getSelection());
	}

	/**
	 * Updates preview by setting a proper input on selection.
	 * @param selection
	 */
	private void updatePreview(ISelection selection) {
		Object selectedObject = null;
		if (selection instanceof IStructuredSelection) {
			selectedObject = ((IStructuredSelection) selection).getFirstElement();
		}
		// Only an operation has a diff to show; the right side follows its current check state.
		if (selectedObject instanceof SimplePropertyChangeOperation) {
			comparePane.setInput(new OperationDiffNode((SimplePropertyChangeOperation) selectedObject,
					checkedTreeViewer.getChecked(selectedObject)));
		} else {
			// Selecting a container node clears the compare pane.
			comparePane.setInput(null);
		}
	}

}
