package com.miremex.ui;

import org.eclipse.jface.wizard.Wizard;

/**
 * A wizard of one page, shown in a {@link PersistentWizardDialog}; it finishes when the page's
 * input is valid.
 */
public class PageHostWizard extends Wizard {

    private final ContentWizardPage2 page;

    public PageHostWizard(ContentWizardPage2 page) {
        this.page = page;
    }

    @Override
    public void addPages() {
        addPage(page);
    }

    public ContentWizardPage2 getPage() {
        return page;
    }

    public void setDialog(PersistentWizardDialog dialog) {
        setContainer(dialog);
    }

    @Override
    public boolean canFinish() {
        return page.isInputValid();
    }

    @Override
    public boolean performFinish() {
        return page.isInputValid();
    }
}
