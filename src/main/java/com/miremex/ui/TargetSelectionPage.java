/*
 * Lets the user pick repository entries from a tree and enter a local target directory. The tree's
 * input is the adapter's URL string, which the content provider maps to the adapter as the single
 * top node. Deeper children load in the background through a deferred manager. Each selection
 * change pushes the selected adapters to the owning CheckoutWizard. The page is complete only when
 * the selection is non-empty and the directory text is not blank; that text is prefilled from the
 * page's own dialog settings and written back by saveSettings.
 */
package com.miremex.ui;

import java.io.File;
import java.util.ArrayList;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.eclipse.ui.progress.DeferredTreeContentManager;

public class TargetSelectionPage extends WizardPage {

	private static final int TREE_HEIGHT = 250;
	private static final int TREE_WIDTH = 450;

	/**
	 * Set by setModel, possibly before createControl; in that case createControl applies it when
	 * the tree is built.
	 */
	private SvnUrlAdapter input;
	private TreeViewer treeViewer;
	private Text targetDirText;
	private Button browseButton;
	
	private static final String TARGET_DIR_KEY = "CheckoutWizardSelectionPage.STORE_TARGETDIR_ID";
	private IDialogSettings dialogSettings;
	
	public TargetSelectionPage(String name, String title, ImageDescriptor titleImage) {
		super(name, title, titleImage);
		setPageComplete(false);
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		treeViewer = new TreeViewer(composite, SWT.MULTI|SWT.H_SCROLL|SWT.V_SCROLL|SWT.BORDER);
		ModelTreeContentProvider modelTreeProvider = new ModelTreeContentProvider();
		treeViewer.setContentProvider(modelTreeProvider);
		treeViewer.setLabelProvider(new WorkbenchLabelProvider());
		if (input != null) {
			treeViewer.setInput(input.getUrl().toString());
		}
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.heightHint = TREE_HEIGHT;
		gd.widthHint = TREE_WIDTH;
		gd.horizontalSpan = 2;
		treeViewer.getControl().setLayoutData(gd);
		treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				CheckoutWizard wizard = (CheckoutWizard) getWizard();

				// Only SvnUrlAdapter elements are passed on, so an empty array reaches setSources
				// when none is selected.
				ArrayList list = new ArrayList();
				for (Object s : (IStructuredSelection)treeViewer.getSelection()) {
					if (s instanceof SvnUrlAdapter) list.add((SvnUrlAdapter)s);
				}
				SvnUrlAdapter[] lds = new SvnUrlAdapter[list.size()];
				list.toArray(lds);
					
				wizard.setSources(lds);
				setPageComplete(!treeViewer.getSelection().isEmpty() && hasValidTarget());
			}
		});
		
		// targetDir row
		GridData labelGD = new GridData(GridData.FILL,GridData.CENTER,true, false);
		labelGD.horizontalSpan = 2;
		labelGD.verticalIndent = 5;
		Label l = new Label(composite, SWT.NONE);
		l.setText(ActionLabels2.targetDirectoryLabel);
		l.setLayoutData(labelGD);

		GridData targetGD = new GridData(GridData.FILL,GridData.CENTER,true, false);
		targetDirText = new Text(composite, SWT.SINGLE | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
		targetDirText.setLayoutData(targetGD);
		// It also runs before the modify listener is attached, so prefilling the field triggers no
		// completeness check.
		loadTargetDir();  // should be called after targetDirText is created
		targetDirText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				setPageComplete(!treeViewer.getSelection().isEmpty() && hasValidTarget());
			}
		});
		
		GridData folderGD = new GridData();
		browseButton = new Button(composite, SWT.NONE);
		browseButton.setText(UiMessages.browseButtonText);
		browseButton.setLayoutData(folderGD);
		browseButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				String selectedFolder = browseDirectory();
				// DirectoryDialog.open returns null on cancel, which leaves the field unchanged.
				if (selectedFolder != null) targetDirText.setText(selectedFolder);
			}
		});
		
		
		setMessage(ActionLabels2.targetSelectionMessage);
		
		setControl(composite);
	}
	
	private void loadTargetDir() {
		IDialogSettings s = getDialogSettings();
		if (s != null) {
			String sDir = s.get(TARGET_DIR_KEY);
			// With settings present but no stored or an empty value, the home directory plus a
			// separator is used, e.g. "/home/user/". Without settings the field stays empty until
			// the user fills it.
			if (sDir == null || "".equals(sDir)) {
				sDir = System.getProperty("user.home") + File.separator;
				targetDirText.setText(sDir);
			} else {
				targetDirText.setText(sDir);
			}
		}
	}
	
	/**
	 * Returns only what setDialogSettings supplied instead of the wizard's settings; it must be
	 * set before createControl for prefilling to happen.
	 */
	public IDialogSettings getDialogSettings() {
		return dialogSettings;
	}

	public void setDialogSettings(IDialogSettings settings) {
		dialogSettings = settings;
	}

	private void saveTargetDir() {
		IDialogSettings s = getDialogSettings();
		if (s != null) {
			s.put(TARGET_DIR_KEY, targetDirText.getText());
		}
	}

	public void saveSettings() {
		saveTargetDir();
	}

	private String browseDirectory() {
		DirectoryDialog dirDialog = new DirectoryDialog(getShell());
		dirDialog.setFilterPath(targetDirText.getText());
		return dirDialog.open();
	}

	private boolean hasValidTarget() {
		// The null check covers calls before createControl; whitespace-only text counts as empty.
		if (targetDirText == null || targetDirText.getText().trim().length() <= 0)
			return false;
		else
			return true;
	}

	public String getTargetDir() {
		return targetDirText != null ? targetDirText.getText() : null;
	}
	
	public boolean canFlipToNextPage() {
		CheckoutWizard rtpWizard = (CheckoutWizard) getWizard();
		if (rtpWizard != null) {
			// Requires both completion and a page that the CheckoutWizard resolves from this one;
			// without a wizard the default WizardPage rule applies.
			return isPageComplete() && rtpWizard.resolveNextPage(this, false) != null;
		} else {
			return super.canFlipToNextPage();
		}
	}
	
	/**
	 * Expanding to level 2 shows the URL root and the input node under it.
	 */
	public void setModel(SvnUrlAdapter ver) {
		input = ver;
		if (treeViewer != null) {
			treeViewer.setInput(ver.getUrl().toString());
			treeViewer.refresh();
			treeViewer.expandToLevel(2);
		}
	}

	// ---------------------------------------------------------------------
	// content provider
	// ---------------------------------------------------------------------
	class ModelTreeContentProvider extends WorkbenchContentProvider {
		
		private DeferredTreeContentManager modelTreeManager;
		
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			if (viewer instanceof AbstractTreeViewer) {
				// A new deferred manager is bound to the viewer on each input change, before the
				// superclass handles the change.
				modelTreeManager = new DeferredTreeContentManager((AbstractTreeViewer) viewer);
			}
			super.inputChanged(viewer, oldInput, newInput);
		}

		public boolean hasChildren(Object obj) {
			// Every non-null element reports children, so each node shows an expander and its
			// children are requested only on expansion.
			return obj != null ? true : false;
		}
		
		public Object[] getChildren(Object obj) {
			if (obj instanceof String) {
				return new Object[]{input};
			}
			if (modelTreeManager != null) {
				// The deferred manager fetches children in a background job and shows a pending
				// placeholder meanwhile; super is used only when no manager exists yet.
				return modelTreeManager.getChildren(obj);
			}
			return super.getChildren(obj);
		}
	}
}
