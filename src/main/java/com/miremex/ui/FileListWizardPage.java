/*
 * Wizard page that wraps a CheckedFileTreeComposite, where the user ticks files. Next is allowed
 * only while the composite reports that it is complete, and the ticked files are read through
 * getSelectedFiles.
 */
package com.miremex.ui;

import com.xj.miremex.objectmodel.elements.Model;

import java.io.File;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Composite;

public class FileListWizardPage extends WizardPage {
    private CheckedFileTreeComposite fileChooser;

	protected FileListWizardPage(ImageDescriptor image) {
		super("");
		setImageDescriptor(image);
    }

    public void createControl(Composite parent) {
        fileChooser = new CheckedFileTreeComposite(parent);
        setControl(fileChooser);

        // Set the page title.
        setTitle(WizardMessages.FILE_LIST_PAGE_TITLE);
    }

    @Override
    public boolean canFlipToNextPage() {
        return fileChooser.isComplete();
    }

    /**
     * Needs createControl to have run, since fileChooser is created there.
     */
    public void setModel(Model model) {
        fileChooser.setModel(model);
    }

    public File[] getSelectedFiles() {
        return fileChooser.getCheckedFiles();
    }
}
