package com.miremex.ui;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * The name of the folder that a model gets under the repository location; the model's name
 * unless the user gives another.
 */
public class ModulePage extends LayoutWizardPage {

    private final ModelSource source;
    private String moduleName;

    public ModulePage(String pageName, String title, ImageDescriptor titleImage, ModelSource source) {
        super(pageName, title, titleImage);
        this.source = source;
    }

    @Override
    public void createControl(Composite parent) {
        Composite composite = createGridComposite(parent, 2);
        new Label(composite, SWT.NONE).setText(WizardMessages.NAME_LABEL);
        Text moduleText = new Text(composite, SWT.SINGLE | SWT.BORDER);
        moduleText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        moduleText.addModifyListener(e -> {
            moduleName = moduleText.getText().trim();
            setPageComplete(isValid());
        });
        moduleText.setText(source.getModel().getName());
        setControl(composite);
    }

    /**
     * Whether a name is given that fits in one segment of a repository path.
     */
    public boolean isValid() {
        String name = getModuleName();
        return name != null && name.indexOf('/') < 0 && name.indexOf('\\') < 0;
    }

    /**
     * The name entered, or null when it is blank; it may be read outside the user interface
     * thread.
     */
    public String getModuleName() {
        return moduleName == null || moduleName.length() == 0 ? null : moduleName;
    }
}
