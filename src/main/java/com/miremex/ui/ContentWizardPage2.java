/*
 * Abstract base for wizard pages that share one banner image and one page skeleton. createControl
 * builds a single-column composite with no margins and lets the subclass fill it through
 * createContent. It then calls refreshControls, so the new widgets show their first state before
 * the composite becomes the page control. The image manager is resolved from the plugin bundle
 * when the class is first initialized, so the plugin's default instance must exist by then.
 */
package com.miremex.ui;

import com.xj.miremex.ImageManager;
import com.xj.miremex.application.MireMexUIPlugin;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public abstract class ContentWizardPage2 extends WizardPage {

    public static final ImageManager IMAGES;
    static {
        IMAGES = ImageManager.getInstance(MireMexUIPlugin.getDefault().getBundle());
    }
    /**
     * Relies on textual order: the static block above has already assigned IMAGES when this
     * initializer runs.
     */
    public static final ImageDescriptor BANNER_IMAGE = IMAGES.findImage("/icons/wizban/svn_wizban.png");   //$NON-NLS-1$
    
    protected static final int WIDTH_HINT = 400;

    /*
     * @see WizardPage(String, String, ImageDescriptor)
     */
    public ContentWizardPage2(String name, String title) {
        // Pages built with this constructor all show the shared BANNER_IMAGE.
        this(name, title, BANNER_IMAGE);
    }
    
    public ContentWizardPage2(String name, String title, ImageDescriptor banner) {
        super(name, title, banner);
    }

    public abstract String getPageName();
    
    public abstract void loadSettings();
    
    public abstract void createContent(Composite parent);
    
    public abstract boolean isInputValid();
    
    public abstract boolean isChanged();
    
    public abstract void refreshControls();
    
    public abstract void createDetails(Composite parent, PersistentWizardDialog wizardDialog);
    
    @Override
    public void createControl(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);

        GridLayout layout = new GridLayout();
        layout.numColumns = 1;
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        composite.setLayout(layout);

        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        composite.setLayoutData(data);
        
        createContent(composite);
        
        // Runs after createContent, so the widgets the subclass made already exist when it is
        // called.
        refreshControls();
        setControl(composite);
    }
    
    protected Label createDescriptionLabel(Composite parent) {
        Label label = new Label(parent, SWT.LEFT | SWT.WRAP);

        GridData data = new GridData();
        data.horizontalSpan = 1;
        data.horizontalAlignment = GridData.FILL;
        data.horizontalIndent = 0;
        data.grabExcessHorizontalSpace = true;
        // With SWT.WRAP, the width hint caps the label's preferred width at 400 pixels, so long
        // text wraps instead of widening the page.
        data.widthHint = WIDTH_HINT;
        label.setLayoutData(data);
        
        return label;
    }

}
