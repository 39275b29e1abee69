package com.miremex.ui;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;

/**
 * Base of the MireMex wizard pages.
 */
public abstract class BasePage extends WizardPage {

    protected BasePage(String pageName) {
        super(pageName);
    }

    protected BasePage(String pageName, String title, ImageDescriptor titleImage) {
        super(pageName, title, titleImage);
    }
}
