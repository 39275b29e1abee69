/*
 * Lets the user choose between creating a new account and reusing a stored SvnCredentials entry
 * listed in a single-column table. The table's input is the array from SvnRepositoryStore, which
 * refreshAccounts loads at the end of createControl and again after each removal through the
 * context menu. The radio buttons and the table selection together set selectedAccount, pass it to
 * the CheckoutWizard through setSelectedLocation, and decide completion: the page is complete when
 * create-new is chosen or a row is selected. canFlipToNextPage also asks the wizard whether a next
 * page resolves.
 */
package com.miremex.ui;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class ForioAccountSelectionPage extends WizardPage {

    private TableViewer accountTable;
    private Button createNewButton;
    private Button useExistingButton;

    /**
     * Created once when the class loads and shared by every row, because the label provider
     * returns this same instance for each element.
     */
    public final static Image image = CheckoutWizard.repositoryIcon.createImage();

    /**
     * The row chosen in the table; it is null when create-new is active or nothing is selected.
     */
    private SvnCredentials selectedAccount;

    public ForioAccountSelectionPage(String pageName, String title, ImageDescriptor titleImage) {
        super(pageName, title, titleImage);
        // The page starts incomplete; refreshAccounts completes it at once when no accounts are
        // stored.
        this.setPageComplete(false);
    }

    @Override
    public void createControl(Composite parent) {
        final CheckoutWizard wizard = (CheckoutWizard) getWizard();
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.numColumns = 1;
        composite.setLayout(layout);
        composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        createNewButton = new Button(composite, SWT.RADIO);
        createNewButton.setText(ActionLabels2.CREATE_NEW_TEXT);
        useExistingButton = new Button(composite, SWT.RADIO);
        useExistingButton.setText(ActionLabels2.USE_EXISTING_TEXT);
        accountTable = createTable(composite, 1);

        accountTable.setContentProvider(new IStructuredContentProvider() {
            public void inputChanged(Viewer v, Object oldInput, Object newInput) {
            }

            public void dispose() {
            }

            public Object[] getElements(Object parent) {
                // The input set by refreshAccounts is a SvnCredentials array, so the cast returns
                // it unchanged as the row elements.
                return (Object[]) parent;
            }
        });
        accountTable.setLabelProvider(new LabelProvider() {
            @Override
            public String getText(Object element) {
                // Each row shows its account's URL, and the remove action later relies on this
                // text to identify the entry.
                return ((SvnCredentials) element).getUrl().toString();
            }

            @Override
            public Image getImage(Object element) {
                return image;
            }
        });
        accountTable.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                // getFirstElement gives null when the selection is cleared, so the page is marked
                // complete below only when creating a new account or when a row is selected.
                selectedAccount = (SvnCredentials) ((IStructuredSelection) accountTable.getSelection()).getFirstElement();
                wizard.setSelectedLocation(selectedAccount);
                ForioAccountSelectionPage.this.setPageComplete(createNewButton.getSelection() || selectedAccount != null);
            }
        });
        // SWT sends Selection to a radio button both when it gains and when it loses selection.
        // This one listener therefore also reacts when the user switches to create-new, and it
        // checks the other button to tell which way the change went.
        useExistingButton.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                if (createNewButton.getSelection()) {
                    accountTable.getTable().setEnabled(false);
                    // Only the local field is cleared; the wizard keeps whichever location it was
                    // last given.
                    selectedAccount = null;
                } else {
                    accountTable.getTable().setEnabled(true);
                    selectedAccount = (SvnCredentials) ((IStructuredSelection) accountTable.getSelection()).getFirstElement();
                    wizard.setSelectedLocation(selectedAccount);
                }
                setPageComplete(createNewButton.getSelection() || !accountTable.getSelection().isEmpty());
            }
        });

        // add context menu to the table
        MenuManager menuMgr = new MenuManager();
        Menu menu = menuMgr.createContextMenu(accountTable.getTable());

        menuMgr.addMenuListener(new org.eclipse.jface.action.IMenuListener() {
            public void menuAboutToShow(IMenuManager manager) {
                fillContextMenu(manager);
            }
        });

        // fillContextMenu rebuilds the menu contents each time it opens, so actions do not
        // accumulate.
        menuMgr.setRemoveAllWhenShown(true);

        accountTable.getTable().setMenu(menu);

        setMessage(ActionLabels2.SELECT_ACCOUNT_MESSAGE);

        setControl(composite);
        refreshAccounts();
    }

    private void fillContextMenu(IMenuManager manager) {

        manager.add(new Action(ActionLabels.REMOVE_ACCOUNT) {
            @Override
            public void run() {
                // -1 means no row is selected, and in that case the action does nothing.
                int index = accountTable.getTable().getSelectionIndex();
                if (index != -1) {
                    // The store removes the entry by the row's displayed text, which is the URL
                    // string from the label provider, and the table is then reloaded.
                    SvnRepositoryStore.getInstance().removeRepository(accountTable.getTable().getItem(index).getText());
                    refreshAccounts();
                }
            }
        });
    }

    public void refreshAccounts() {
        SvnCredentials[] repositories = SvnRepositoryStore.getInstance().getRepositories();
        accountTable.setInput(repositories);
        Table table = accountTable.getTable();
        // With no stored accounts, create-new is forced, reuse is disabled and the page is marked
        // complete. Otherwise reuse is preselected and completion is left unchanged until a row is
        // selected.
        if (repositories.length == 0) {
            createNewButton.setSelection(true);
            useExistingButton.setSelection(false);
            useExistingButton.setEnabled(false);
            table.setEnabled(false);
            setPageComplete(true);
        } else {
            useExistingButton.setEnabled(true);
            useExistingButton.setSelection(true);
            createNewButton.setSelection(false);
            table.setEnabled(true);
        }
    }

    protected TableViewer createTable(Composite parent, int nrColspan) {
        //table
        Table table = new Table(parent, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
        GridData data = new GridData(GridData.FILL_BOTH);
        data.horizontalSpan = nrColspan;
        table.setLayoutData(data);
        //table column layout
        TableLayout layout = new TableLayout();
        // A single column with weight 100 takes the whole table width.
        layout.addColumnData(new ColumnWeightData(100, true));
        table.setLayout(layout);
        TableColumn c0 = new TableColumn(table, SWT.NONE);
        c0.setResizable(true);
        //table and his table viewer
        return new TableViewer(table);
    }

    public SvnCredentials getSelectedAccount() {
        return selectedAccount;
    }


    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
    }

    @Override
    public boolean canFlipToNextPage() {
        CheckoutWizard wizard = (CheckoutWizard) getWizard();
        if (wizard != null) {
            // Both conditions are needed: a complete page is not enough if the wizard resolves no
            // page to follow this one.
            if (isPageComplete() && wizard.resolveNextPage(this, false) != null)
                return true;
            return false;
        }
        // Without a wizard, the JFace default decides.
        return super.canFlipToNextPage();
    }

    public boolean isCreateNewSelected() {
        return createNewButton.getSelection();
    }
}
