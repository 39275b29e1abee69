/*
 * Wizard page holding a FileChooserComposite for entering a path. Next is enabled only while the
 * path is valid. The composite is given this page, so it can call refreshButtons to make the
 * container check that again.
 */
package com.miremex.ui;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Composite;

public class TextWizardPage extends WizardPage {
    private FileChooserComposite contentPanel;

    protected TextWizardPage() {
        super("");
        setTitle(WizardMessages.PATH_PAGE_TITLE);
    }

    public void createControl(Composite parent) {
        contentPanel = new FileChooserComposite(parent, this);
        setControl(contentPanel);
    }

    @Override
    public boolean canFlipToNextPage() {
        return contentPanel.isPathValid();
    }

    public String getValue() {
        return contentPanel.getPath();
    }

    public void refreshButtons() {
        getContainer().updateButtons();
    }
}
