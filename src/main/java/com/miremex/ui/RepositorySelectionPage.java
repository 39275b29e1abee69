/*
 * Builds a wizard page with two radio buttons, create new and use existing, and a single-selection
 * table of the stored SVN locations, each shown by its URL. Use existing starts selected, and its
 * listener enables the table only while that choice holds. getSelectedRepository reads both
 * widgets to give the chosen location, or null.
 */
package com.miremex.ui;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * Chooses between one of the SVN locations used before and a new one.
 */
public class RepositorySelectionPage extends LayoutWizardPage {

    private Button useExistingButton;
    private TableViewer locationTable;

    public RepositorySelectionPage(String pageName, String title, ImageDescriptor titleImage) {
        super(pageName, title, titleImage);
    }

    @Override
    public void createControl(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(1, false));
        Button createNewButton = new Button(composite, SWT.RADIO);
        createNewButton.setText(ActionLabels2.CREATE_NEW_TEXT);
        useExistingButton = new Button(composite, SWT.RADIO);
        useExistingButton.setText(ActionLabels2.USE_EXISTING_TEXT);
        // Matches the table's default enabled state, so the page opens ready to pick an existing
        // location.
        useExistingButton.setSelection(true);
        locationTable = new TableViewer(composite, SWT.SINGLE | SWT.BORDER);
        locationTable.getControl().setLayoutData(new GridData(GridData.FILL_BOTH));
        locationTable.setContentProvider(ArrayContentProvider.getInstance());
        locationTable.setLabelProvider(new LabelProvider() {
            @Override
            public String getText(Object element) {
                // Every element is cast to SvnCredentials, so the table's input must hold only
                // those.
                return ((SvnCredentials) element).getUrl().toString();
            }
        });
        locationTable.setInput(SvnRepositoryStore.getInstance().getRepositories());
        // SWT fires Selection on a radio button both when it gains and when it loses the
        // selection, so this one listener handles switching in either direction.
        useExistingButton.addListener(SWT.Selection, e -> locationTable.getControl().setEnabled(useExistingButton.getSelection()));
        setControl(composite);
    }

    /**
     * The location chosen, or null when a new one is to be made.
     */
    public SvnCredentials getSelectedRepository() {
        // The null check covers a call made before createControl has built the buttons.
        if (useExistingButton == null || !useExistingButton.getSelection()) {
            return null;
        }
        // Also gives null when use existing is chosen but no row is selected, since
        // getFirstElement of an empty selection is null.
        return (SvnCredentials) ((IStructuredSelection) locationTable.getSelection()).getFirstElement();
    }
}
