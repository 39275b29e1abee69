/*
 * Wraps an ExportModelPageComposite as the single page for exporting a model, optionally for an
 * experiment. The composite is built in createControl with the page's dialog settings, and every
 * getter that reads the composite needs that control to exist first, or it fails on a null
 * contentPanel.
 */
package com.miremex.ui;

import com.xj.miremex.ImageManager;
import com.xj.miremex.application.MireMexUIPlugin;
import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.objectmodel.elements.experiment.IExperiment;

import java.util.Locale;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

class ExportWizardPage extends WizardPage {

    private ExportModelPageComposite contentPanel;
    
    private Model model;
    private boolean forExperiment;
    
    private static final ImageManager imageManager = ImageManager.getInstance(MireMexUIPlugin.getDefault()
            .getBundle());
    
    /**
     * The page name is fixed, and the experiment flag is passed unchanged to the composite.
     */
    public ExportWizardPage(Model model, boolean forExperiment) {
        super("page1");
        this.model = model;
        this.forExperiment = forExperiment;
        setImageDescriptor(imageManager.findImage("icons/export_wiz_big.gif"));
    }

    public void createControl(Composite parent) {
        IDialogSettings dialogSettings = getDialogSettings();
        contentPanel = new ExportModelPageComposite(parent, SWT.NONE, this, model, forExperiment, dialogSettings);
        setControl(contentPanel);
        setTitle(com.miremex.ui.Messages2.exportPageTitle);
        setDescription(com.miremex.ui.Messages2.exportPageDescription + " " + model.getName());
    }

    public String getFileName() {
        return contentPanel.getPath();
    }
    
    public IExperiment getExperiment(){
        return contentPanel.getSelectedExperiment();
    }

    /**
     * Despite its name, reports whether the composite's open-in-browser option is set.
     */
    public boolean isOutputValid() {
        return contentPanel.isOpenInBrowser();
    }
   
    public boolean isForExperiment() {
        return forExperiment;
    }
    
    public Locale getLocale(){
        return contentPanel.getSelectedLocale();
    }

    /**
     * Passes through the boxed value from get3DMode.
     */
    public Boolean getBooleanOption(){
        return contentPanel.get3DMode();
    }
    
    /**
     * Returns the composite's isValid result.
     */
    public boolean isFlagSet(){
    	return contentPanel.isValid();
    }
    
    /**
     * The cast fails with ClassCastException if the page is hosted in a container other than a
     * WizardDialog.
     */
    public WizardDialog getWizardDialog(){
    	return (WizardDialog) getContainer();
    }
    
}
