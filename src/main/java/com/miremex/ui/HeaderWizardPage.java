package com.miremex.ui;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Wizard page that shows its heading in a label;
 * the heading is changed with <code>setTitle</code>.
 */
final class HeaderWizardPage extends BasePage {
    /**
     * Label to display the title of the page.
     */
    private Label titleLabel;

    /**
     * Creates and configures a new page with
     * the given parameters.
     * @param pageName Page name
     * @param title Page title
     * @param defaultDescriptor Page title image
     */
    public HeaderWizardPage(String pageName, String title,
            ImageDescriptor defaultDescriptor) {
        super(pageName, title, defaultDescriptor);
    }

    /**
     * Creates controls shown by this page
     * @param parent Parent composite
     */
    public void createControl(Composite parent) {
        Composite composite = SwtUiHelper.createGridComposite(parent, 1, false);
        titleLabel = SwtUiHelper.createLabel(composite, UiMessages.headerPageDefaultTitle);
        setControl(composite);
    }

    /**
     * Sets page title
     * @param newTitle New value of page title
     */
    @Override
    public void setTitle(String newTitle) {
        // Only the label changes; the base page title is never set. Calling this before
        // createControl throws NullPointerException.
        titleLabel.setText(newTitle);
        // Lays out again so the label can resize to longer text.
        titleLabel.getParent().layout();
    }

    /**
     * Returns null, so this page has no previous page.
     */
    @Override
    public IWizardPage getPreviousPage() {
        // The wizard cannot go back from this page.
        return null;
    }
}
