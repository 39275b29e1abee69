/*
 * Wizard page wrapping a ModelFileSelectionPanel; the wizard may advance only when the panel
 * reports a valid selection, and the chosen files are read back from the panel.
 */
package com.miremex.ui;

import java.io.File;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Composite;

public class FileSelectionPage extends WizardPage  {

    private String simulationPath;

    private ModelFileSelectionPanel fileChooser;

    protected FileSelectionPage() {
        super("");
    }

    public void createControl(Composite parent) {
        fileChooser = new ModelFileSelectionPanel(parent);
        setControl(fileChooser);
        setTitle(UiMessages.fileSelectionTitle);
    }

    @Override
    public IWizardPage getPreviousPage() {
        // Returning null means this page offers no Back step.
        return null;
    }

    @Override
    public boolean canFlipToNextPage() {
        return fileChooser.isSelectionValid();
    }

    public void setPath(String path) {
        // Delegates to the panel, so it may be called only after createControl has built it.
        fileChooser.setRootPath(path);
    }

    public boolean isComplete() {
        return fileChooser.isTreeEnabled();
    }

    public String getSimulationPath() {
        return simulationPath;
    }

    public void setSimulationPath(String simulationPath) {
        this.simulationPath = simulationPath;
    }

    public File[] getSelectedFiles() {
        return fileChooser.getSelectedFiles();
    }

}
