/*
 * Wizard page where the user either chooses no CVS root or picks one from the roots kept in
 * RepositoryHistoryStore, shown in a one-column table. createControl builds the radio buttons and
 * the table, then initSelection loads the roots and sets the first choice, and only after that are
 * the selection listeners attached. The current choice is kept in selectedRoot, which
 * getSelectedRoot returns; it is null while "no root" is chosen. Every handler here marks the page
 * complete, so the choice never blocks moving on.
 */
package com.miremex.ui;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.netbeans.lib.cvsclient.CVSRoot;

class CvsRootWizardPage extends BasePage {
    private TableViewer tableViewer;
    private Button existingRootButton;
    private Button noRootButton;
    private CVSRoot selectedRoot;
    /**
     * Optional caption. If it is still null when createControl runs, the default message is used,
     * so setLabel has effect only when called before the control is created.
     */
    String label;

    public CvsRootWizardPage(String pageName, String title, ImageDescriptor imageDescriptor) {
        super(pageName, title, imageDescriptor);
    }
    
    /**
     * One column with weight 100 takes the whole table width, and the preferred width is 200
     * pixels. SINGLE selection makes getFirstElement the only selected root.
     */
    protected TableViewer createTable(Composite parent, int colSpan) {
		Table table = new Table(parent, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.SINGLE | SWT.FULL_SELECTION);
		GridData data = new GridData(GridData.FILL_BOTH);
		data.horizontalSpan = colSpan;
		data.widthHint = 200;
		table.setLayoutData(data);

		TableLayout layout = new TableLayout();
		layout.addColumnData(new ColumnWeightData(100, true));
		table.setLayout(layout);

		TableColumn column = new TableColumn(table, SWT.NONE);
		column.setResizable(true);

		return new TableViewer(table);
	}

    @Override
    public void createControl(Composite parent) {
        Composite composite = SwtUiHelper.createGridComposite(parent, 1, false);
        if (label == null) {
            label = WizardMessages.CVS_ROOT_PAGE_LABEL;
        }
        SwtUiHelper.createWideLabel(composite, label, SWT.NONE, 1);
        noRootButton = SwtUiHelper.createRadioButton(composite, WizardMessages.NO_ROOT_OPTION, 1);
        existingRootButton = SwtUiHelper.createRadioButton(composite, WizardMessages.EXISTING_ROOT_OPTION, 1);

        tableViewer = createTable(composite, 1);
        tableViewer.setContentProvider(new IStructuredContentProvider() {
            public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
            }

            public void dispose() {
            }

            // The input is the CVSRoot array set in initSelection, returned as is.
            public Object[] getElements(Object inputElement) {
                return (Object[]) inputElement;
            }
        });
        tableViewer.setLabelProvider(new LabelProvider() {
            @Override
            public String getText(Object element) {
                return RepositoryHistoryStore.toRepositoryString((CVSRoot) element);
            }
        });
        // Double-clicking a row moves straight to the next page without pressing Next.
        tableViewer.addDoubleClickListener(new IDoubleClickListener() {
            public void doubleClick(DoubleClickEvent event) {
                CvsRootWizardPage.this.getContainer().showPage(getNextPage());
            }
        });
        setControl(composite);
        // initSelection runs before the selection listener is added, so its own setSelection call
        // does not reach that listener; that is why it stores selectedRoot itself.
        initSelection();
        Dialog.applyDialogFont(parent);
		tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				selectedRoot = (CVSRoot)((IStructuredSelection)tableViewer.getSelection()).getFirstElement();
				CvsRootWizardPage.this.setPageComplete(true);
		    }
		}
		);

		// The listener is only on the existing-root button. SWT sends radio selection events both
		// to the button being selected and to the one being deselected, so checking noRootButton
		// here covers a switch in either direction.
		existingRootButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				if (noRootButton.getSelection()) {
					tableViewer.getTable().setEnabled(false);
					selectedRoot = null;
				} else {
					tableViewer.getTable().setEnabled(true);
					// Switching back restores the table's current row, which is null if no row is
					// selected.
					selectedRoot = (CVSRoot)((IStructuredSelection)tableViewer.getSelection()).getFirstElement();
				}
				CvsRootWizardPage.this.setPageComplete(true);
			}
		}
		);
    }

    /**
     * With an empty history, "no root" is chosen, the table is disabled and selectedRoot stays
     * null. Otherwise the first stored root is chosen both in the field and in the table; with
     * three roots, for example, the first row is highlighted.
     */
    private void initSelection() {
        CVSRoot[] cvsRoots = loadRoots();
        tableViewer.setInput(cvsRoots);

        if (cvsRoots.length == 0) {
            noRootButton.setSelection(true);
            existingRootButton.setSelection(false);
            tableViewer.getTable().setEnabled(false);
        } else {
            noRootButton.setSelection(false);
            existingRootButton.setSelection(true);
            tableViewer.getTable().setEnabled(true);
            selectedRoot = cvsRoots[0];
            tableViewer.setSelection(new StructuredSelection(selectedRoot));
        }
        this.setPageComplete(true);
    }

    public CVSRoot getSelectedRoot() {
        return selectedRoot;
    }

    /**
     * Focus goes to the existing-root button each time the page is shown, which needs
     * createControl to have run.
     */
    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        if (visible) {
            existingRootButton.setFocus();
        }
    }

    public void setLabel(String label) {
        this.label = label;
    }
    
    /**
     * Called only from initSelection, so the table shows the store's contents as they were when
     * the control was built.
     */
    private static CVSRoot[] loadRoots() {
    	return RepositoryHistoryStore.getRepositories();
    }
}
