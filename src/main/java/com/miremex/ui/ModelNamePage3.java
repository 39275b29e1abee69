package com.miremex.ui;

import com.xj.miremex.objectmodel.elements.MiremexWorkspace;
import com.xj.miremex.objectmodel.elements.util.StringUtilities;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * The page where a new model gets its name, folder and Java package, through a
 * {@link ModelSettingsControl}: the model goes to a folder of its name under the folder chosen,
 * in a file of its name. A name or package taken by an open model is refused.
 */
public class ModelNamePage3 extends WizardPage {

    private final MiremexWorkspace workspace;
    private final String modelName;
    private final String packageName;
    private final String elementName;
    private final boolean automaticPackageName;
    private ModelSettingsControl settings;
    private String secondaryName;

    /**
     * @param modelName the name proposed for the model
     * @param packageName the package proposed, or null for the one made from the model's name
     * @param elementName the name of the element made, which a package may share (see
     *            {@link ModelSettingsControl})
     * @param automaticPackageName whether the package follows the model's name
     */
    public ModelNamePage3(MiremexWorkspace workspace, String modelName, String title, String description,
            String packageName, String elementName, boolean automaticPackageName) {
        super("modelNamePage", title, null); //$NON-NLS-1$
        setDescription(description);
        this.workspace = workspace;
        this.modelName = modelName;
        this.packageName = packageName != null ? packageName : StringUtilities.createPackageName(modelName);
        this.elementName = elementName;
        this.automaticPackageName = automaticPackageName;
    }

    /**
     * A page that proposes the package made from the model's name.
     */
    public ModelNamePage3(MiremexWorkspace workspace, String modelName, String title, String description,
            String elementName, boolean automaticPackageName) {
        this(workspace, modelName, title, description, null, elementName, automaticPackageName);
    }

    @Override
    public void createControl(Composite parent) {
        settings = new ModelSettingsControl(parent, SWT.NONE, modelName, elementName, packageName, this,
                automaticPackageName);
        if (secondaryName != null) {
            settings.setFolder(secondaryName);
        }
        setControl(settings);
    }

    /**
     * Sets the page's second name, the folder that the model's folder is made in, in place of
     * the default one; it is checked as if the user typed it.
     *
     * @param secondaryName the folder, or null to keep the default
     */
    public void setSecondaryName(String secondaryName) {
        this.secondaryName = secondaryName;
        if (settings != null && secondaryName != null) {
            settings.setFolder(secondaryName);
        }
    }

    /**
     * The workspace whose open models the name and the package must not clash with.
     */
    public MiremexWorkspace getWorkspace() {
        return workspace;
    }

    public String getModelName() {
        return settings.getModelName();
    }

    /**
     * Enters the name, which is checked as if the user typed it.
     */
    public void setModelName(String name) {
        settings.setModelName(name);
    }

    /**
     * The folder of the model, named after it, with a separator at its end.
     */
    public String getFolder() {
        return settings.getModelFolderPath();
    }

    /**
     * The location shown on the page: the path of the model's file, empty while the name is
     * wrong.
     */
    public String getLocation() {
        return settings.getLocationText().getText();
    }

    /**
     * The canonical path of the model's file.
     */
    public String getFileName() {
        return settings.getCanonicalPath();
    }
}
