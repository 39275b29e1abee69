/*
 * Shows the files of a model folder as a checkbox tree whose children load in background jobs, and
 * lets the user pick files and folders while the model's own file stays checked. setModel must run
 * before any check event, because it sets the model file and root node and clears the grayed and
 * loaded bookkeeping. A change of check state is pushed down into children that are already
 * expanded or loaded, and up through the parents, which turn grayed when their children differ.
 * The job listener records each element whose children finished loading and checks those children
 * when the element is checked or is the root. getCheckedFiles walks down through grayed nodes and
 * returns the highest fully checked nodes.
 */
package com.miremex.ui;

import com.xj.miremex.objectmodel.elements.Model;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.eclipse.ui.progress.DeferredTreeContentManager;

public class CheckedFileTreeComposite extends Composite {
	
	/**
	 * Holds the parents that updateParentState grayed, so that select-all and setModel can clear
	 * the gray state of each of them.
	 */
	private List<Object> grayedElements = new ArrayList<Object>();
	/**
	 * Holds the nodes whose children finished loading in a background job; setNodeChecked recurses
	 * only into these nodes or expanded ones.
	 */
	private Set<Object> loadedElements = new HashSet<Object>();
	
	private File modelFile;
	
	private CheckboxTreeViewer treeViewer;
	private FileTreeAdapter rootNode;
	
	/**
	 * Shared with the content provider, which tells it the element being fetched before each
	 * deferred load.
	 */
	private TreeJobListener jobListener = new TreeJobListener();
	
	public CheckedFileTreeComposite(Composite parent) {
		super(parent, SWT.NONE);
		configureLayout();
		createTree();		
	}
	
	private void configureLayout() {
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 15;
		layout.horizontalSpacing = 10;
		setLayout(layout);
	}
	
	private void createTree() {
		GridData layoutData = new GridData(GridData.FILL_HORIZONTAL);
		layoutData.verticalAlignment = SWT.TOP;
		layoutData.verticalIndent = 10;		

		Label label = new Label(this, SWT.WRAP);
		label.setText(UiMessages.checkedFilesLabel);
		label.setLayoutData(layoutData);

		treeViewer = new CheckboxTreeViewer(this, SWT.BORDER | SWT.MULTI);
		// Hash lookup lets the viewer map elements to tree items by equality instead of by
		// scanning.
		treeViewer.setUseHashlookup(true);
		treeViewer.setContentProvider(new TreeContentProvider());
		treeViewer.setLabelProvider(new WorkbenchLabelProvider());
		treeViewer.addCheckStateListener(new ICheckStateListener() {
			@Override
			public void checkStateChanged(CheckStateChangedEvent event) {
				onCheckStateChanged(event);							
			}
		});
		
		Tree treeControl = (Tree) treeViewer.getControl();
		treeControl.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		MenuManager manager = new MenuManager();
		Menu menu = manager.createContextMenu(treeControl); 
		
		manager.addMenuListener(new IMenuListener() {				
			@Override
			public void menuAboutToShow(IMenuManager manager) {
				fillContextMenu(manager);					
			}
		});
		
		// The menu is emptied before each showing, so fillContextMenu rebuilds it and actions do
		// not pile up.
		manager.setRemoveAllWhenShown(true);
		treeControl.setMenu(menu);		
	}

	private void fillContextMenu(IMenuManager manager) {
		Action selectAll = new Action(ActionLabels2.selectAll) {					
			@Override
			public void run() {
				// Checks every loaded node from the root down, then drops the gray state from each
				// recorded parent.
				setAllChecked(true);
								
				for(Object element : grayedElements) {
					treeViewer.setGrayed(element, false);						
				}
				
				grayedElements.clear();
			}					
		};				
		
		manager.add(selectAll);		
	}
	
	private void onCheckStateChanged(CheckStateChangedEvent event) {
		Object element = event.getElement();
		boolean checked = event.getChecked();
		FileTreeAdapter node = (FileTreeAdapter) element; 
		
		// An attempt to uncheck the model file is undone. Any other change clears the node's gray
		// state and passes the new state to its loaded children and up through its parents.
		if (!checked && modelFile.equals(node.getFile())) {
			// Keep model alp-file checked			
			treeViewer.setChecked(element, true);
		}
		else {							
			treeViewer.setGrayed(element, false);
			grayedElements.remove(element);
					
			setChildrenChecked((FileTreeAdapter) element, checked);
			updateParentState(node, checked);
		}
	}
	
	public boolean isComplete() {
		return true;
	}
		
	/**
	 * Sets up all content for current model structure.
	 * 
	 * @param model Model to be added to tree
	 */
	public void setModel(Model model) {
		modelFile = new File(model.getFileName());
		rootNode = new FileTreeAdapter(new File(model.getModelFolder()));
		
		treeViewer.setInput(rootNode);
		
		for(Object element : grayedElements) {
			treeViewer.setGrayed(element, false);						
		}
		
		grayedElements.clear();
		loadedElements.clear();
	}
	
	/**
	 * Walks up from the node. Each parent takes checkState and is grayed unless every child has
	 * that same state and is not grayed. Example: unchecking one of three checked files leaves the
	 * folder unchecked but grayed, and unchecking the other two clears the gray.
	 */
	private void updateParentState(FileTreeAdapter node, boolean checkState) {
		// Recursion ends at a node that has no parent item.
		if (node == null || node.getParentItem() == null) return;
		
		Object parent = node.getParentItem();
		boolean allSelected = true;			
		Object[] children = ((FileTreeAdapter) parent).loadChildren();

		for (int i = children.length-1; i >= 0; i--) {
			if (treeViewer.getChecked(children[i]) != checkState || treeViewer.getGrayed(children[i])) {
				allSelected = false;				
				break;
			}
		}
	
		if (!allSelected) {
			grayedElements.add(parent);
		}
		else {
			grayedElements.remove(parent);
		}
		
		treeViewer.setGrayed(parent, !allSelected);
		treeViewer.setChecked(parent, checkState);
		
		updateParentState((FileTreeAdapter) parent, checkState);
	}
	
	private void setAllChecked(boolean checked) {
		setChildrenChecked(rootNode, checked);		
	}
	
	private void setChildrenChecked(FileTreeAdapter parent, boolean checked) {
		if(parent == null) return;
		
		for (Object element : parent.loadChildren()) {
			setNodeChecked((FileTreeAdapter) element, checked);
		}				
	}
	
	private void setNodeChecked(FileTreeAdapter node, boolean checked) {		
		treeViewer.setChecked(node, checked);
		
		// Children are set only when the node is expanded or its deferred load has finished; other
		// nodes get their children checked later by the job listener, if they are checked by then.
		boolean loaded = treeViewer.getExpandedState(node) || loadedElements.contains(node);
		if (loaded){
			setChildrenChecked(node, checked);
		}
	}
	
	/**
	 * A grayed node has mixed children, so its children are searched. A checked node that is not
	 * grayed is returned whole, without visiting its children, so a fully checked folder stands
	 * for all its contents.
	 */
	private List<FileTreeAdapter> getCheckedNodes(FileTreeAdapter node) {
		List<FileTreeAdapter> checkedNodes = new ArrayList<FileTreeAdapter>();		
		if (treeViewer.getGrayed(node)) {
			for (Object element : node.loadChildren()) {
				checkedNodes.addAll(getCheckedNodes((FileTreeAdapter) element));
			}
		} else if (treeViewer.getChecked(node)) {
			checkedNodes.add(node);
		}
		
		return checkedNodes;		
	}
	
	/**
	 * @return Checked files and folders (adapted to <code>File</code> objects). 
	 */
	public File[] getCheckedFiles() {
		// The search starts from the root's children, so the model folder itself is not returned;
		// with no model set the array is empty.
		List<FileTreeAdapter> checkedNodes = new ArrayList<FileTreeAdapter>();
		
		if (rootNode != null) {
			for(Object element : rootNode.loadChildren()) {			
				checkedNodes.addAll(getCheckedNodes((FileTreeAdapter) element));
			}
		}		
		
		File[] files = new File[checkedNodes.size()];
		for (int i = 0; i < files.length; i++) {
			files[i] = checkedNodes.get(i).getFile();			
		}
		
		return files;
	}
	
	/**
	 * Listens for deferred child loads to finish and acts on the single pending element set by the
	 * latest getChildren call.
	 */
	private class TreeJobListener extends JobChangeAdapter {
		
		private Object pendingElement;
		
		public void setPendingElement(Object element) {
			pendingElement = element;
		}
			        
        @Override
        public void done(IJobChangeEvent event) {
        	if(pendingElement == null) return;
        	
        	loadedElements.add(pendingElement);
        	
        	// The root counts as checked, so the first level of a new tree comes up checked once
        	// it loads.
        	boolean checked = treeViewer.getChecked(pendingElement) || pendingElement.equals(rootNode);
        	if(checked) {
        		setChildrenChecked((FileTreeAdapter) pendingElement, true);
        	}
        }
	}
	
	private class TreeContentProvider extends WorkbenchContentProvider {

		private DeferredTreeContentManager deferredManager;
		
		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			if(viewer instanceof AbstractTreeViewer) {
				// A new deferred manager, with the job listener attached, is made for each new
				// input before the base class handles the change.
				deferredManager = new DeferredTreeContentManager((AbstractTreeViewer) viewer);
				deferredManager.addUpdateCompleteListener(jobListener);
			}
			
			super.inputChanged(viewer, oldInput, newInput);
		}
		
		@Override
		public Object getParent(Object element) {
			if(element instanceof FileTreeAdapter) {
				return ((FileTreeAdapter) element).getParentItem();
			}
			
			return null;
		}
		
		@Override
		public boolean hasChildren(Object element) {
			if (element instanceof FileTreeAdapter) {
				return ((FileTreeAdapter) element).isContainer();
			}			

			// Elements that are not adapters are assumed to have children.
			if(element != null) return true;
			
			return false;
		}
		
		@Override
		public Object[] getChildren(Object parentElement) {
			if(deferredManager != null) {
				// The element is recorded before the fetch so the job listener knows whose
				// children finished loading; while the job runs, the deferred manager may return a
				// pending placeholder.
				jobListener.setPendingElement(parentElement);			
				return deferredManager.getChildren(parentElement);
			}	
			
			return null;
		}
	}	
}
