/*
 * A wizard page whose whole control is an ActiveObjectImageChooser, which gets the page as its
 * EditorContext. The page always reports itself complete, and the experiment name it reports is
 * the chooser's current path.
 */
package com.miremex.ui;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class CustomExperimentPage extends WizardPage implements EditorContext {

    private ActiveObjectImageChooser experimentPanel;

    public CustomExperimentPage() {
        super("custom experiment page2");
        setTitle(Messages2.CUSTOM_EXPERIMENT_PAGE_TITLE);
        setDescription(Messages2.CUSTOM_EXPERIMENT_PAGE_DESCRIPTION);
    }

    @Override
    public void createControl(Composite parent) {
        experimentPanel = new ActiveObjectImageChooser(parent, SWT.NONE, this);
        setControl(experimentPanel);
    }

    public ActiveObjectImageChooser getExperimentPanel() {
        return experimentPanel;
    }

    @Override
    public boolean isPageComplete() {
        return true;
    }

    /**
     * experimentPanel is null until createControl has run, so call this only after the page's
     * control exists.
     */
    public String getExperimentName() {
        return experimentPanel.getPath();
    }
}
