/*
 * Composite with name, folder and package fields for creating a model, which checks the input on
 * each edit and reports results through its ModelNamePage3 page. Edits call update, which reads
 * the name, derives the package name in automatic mode, runs validate, and then builds the folder
 * path and the .alp file path shown in the read-only location box. When update runs in quiet mode,
 * as on first build, a name whose file already exists is replaced with the next name from
 * JavaClassFactory until one is free. The static eventsEnabled flag switches the name and package
 * listeners off while the code itself rewrites those fields.
 */
package com.miremex.ui;

import com.xj.miremex.application.MireMexUIPlugin;
import com.xj.miremex.objectmodel.elements.MiremexWorkspace;
import com.xj.miremex.objectmodel.elements.IPackage;
import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.objectmodel.elements.util.StringUtilities;
import com.xj.miremex.util.ErrorHandlingUtils;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.JavaConventions;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Control with model name, folder and package settings
 */
class ModelSettingsControl extends Composite {
    /**
     * Static, so shared by every instance: while false, edits to the name and package fields skip
     * their listeners. The folder listener ignores it.
     */
    private static boolean eventsEnabled = true;

    private Text nameText = null;
    private Label nameLabel = null;
    private Label folderLabel = null;
    private Text folderText = null;
    private Button browseButton = null;
    private Label locationLabel = null;
    private Text locationText = null;
    /**
     * Canonical path of the model file last computed by update; null until then.
     */
    private String canonicalPath = null;
    /**
     * Chosen folder plus the model name plus a trailing separator.
     */
    private String modelFolderPath = null;
    /**
     * The starting name, or the name last picked by update's quiet rename; isNameChanged compares
     * against it.
     */
    private String originalName = "";
    private String modelName = "MyModel"; //$NON-NLS-1$
    /**
     * Name of the element being edited; in manual package mode an existing model package with this
     * name is not treated as a clash.
     */
    private String initialName;
    private ModelNamePage3 page;
    private Label packageLabel = null;
    private Text packageText = null;
    /**
     * When true the package field follows the model name; when false the user types it.
     */
    private boolean autoPackageName = true;
    private String initialPackageName;

    /**
     * Creates GUI for model general settings (name, location). May adjust package name
     * to avoid duplicated java class names as well.
     *
     * @param parent            Parent control
     * @param style             Control style
     * @param modelName         Initial name of a new model
     * @param elName            Name of a java element (model, experiment) that is being
     *                          created
     * @param initialPackageName Initial package name
     * @param page              Parent wizard page
     * @param automatic         Automatically present a new package name, or let user enter it
     */
    public ModelSettingsControl(Composite parent, int style, String modelName,
                                String elName, String initialPackageName, ModelNamePage3 page, boolean automatic) {
        super(parent, style);
        this.modelName = modelName;
        this.initialName = elName;
        this.page = page;
        this.autoPackageName = automatic;
        this.initialPackageName = initialPackageName;
        buildLayout();
    }

    private void buildLayout() {
        GridData gridData1 = new GridData();
        gridData1.horizontalAlignment = GridData.FILL;
        gridData1.grabExcessHorizontalSpace = true;
        gridData1.horizontalSpan = 2;
        gridData1.verticalAlignment = GridData.CENTER;
        GridData gridData2 = new GridData();
        gridData2.horizontalSpan = 3;
        gridData2.horizontalAlignment = GridData.FILL;
        gridData2.verticalAlignment = GridData.FILL;
        gridData2.verticalSpan = 1;
        gridData2.grabExcessVerticalSpace = true;
        gridData2.grabExcessHorizontalSpace = false;
        GridData gridData21;
        gridData21 = new GridData();
        gridData21.horizontalSpan = 3;
        GridData gridData5 = new GridData();
        gridData5.horizontalAlignment = GridData.END;
        gridData5.verticalAlignment = GridData.CENTER;
        GridData gridData3 = new GridData();
        gridData3.horizontalAlignment = GridData.FILL;
        gridData3.grabExcessHorizontalSpace = true;
        gridData3.horizontalSpan = 2;
        gridData3.verticalAlignment = GridData.CENTER;
        GridData gridData = new GridData();
        gridData.grabExcessHorizontalSpace = true;
        gridData.horizontalAlignment = GridData.FILL;
        gridData.verticalAlignment = GridData.CENTER;
        gridData.horizontalSpan = 1;
        gridData.grabExcessVerticalSpace = false;
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 3;
        gridLayout.makeColumnsEqualWidth = false;
        this.setLayout(gridLayout);
        this.setSize(new Point(435, 181));
        GridData gridData6 = new GridData();
        gridData6.horizontalAlignment = GridData.END;
        nameLabel = new Label(this, SWT.NONE);
        nameLabel.setText(Messages2.modelNameLabel);
        nameLabel.setLayoutData(gridData6);
        nameText = new Text(this, SWT.BORDER);
        nameText.setText(modelName);
        originalName = modelName;
        nameText.selectAll();
        nameText.addModifyListener(new org.eclipse.swt.events.ModifyListener() {
            public void modifyText(org.eclipse.swt.events.ModifyEvent e) {
                if (eventsEnabled) {
                    update(false);
                }
            }
        });
        nameText.setLayoutData(gridData3);
        GridData gridData11 = new GridData();
        gridData11.horizontalAlignment = GridData.END;
        folderLabel = new Label(this, SWT.NONE);
        folderLabel.setText(Messages2.modelFolderLabel);
        folderLabel.setLayoutData(gridData11);
        folderText = new Text(this, SWT.BORDER);
        String separator = System.getProperty("file.separator"); //$NON-NLS-1$
        folderText.setText(System.getProperty("user.home") + separator + "Models"); //$NON-NLS-1$ //$NON-NLS-2$
        folderText.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                // There is no eventsEnabled check here, so every folder change re-runs update,
                // including changes made through setFolder.
                update(false);
            }
        });
        folderText.setLayoutData(gridData);
        browseButton = new Button(this, 0);
        browseButton.setText(Messages2.browseButton);
        browseButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                String newFolder = chooseFolder(folderText.getText());
                if (newFolder != null) {
                    folderText.setText(newFolder);
                    update(false);
                }
            }
        });
        browseButton.setLayoutData(gridData5);
        GridData gridData12 = new GridData();
        gridData12.horizontalAlignment = GridData.END;
        packageLabel = new Label(this, SWT.NONE);
        packageLabel.setText(Messages2.packageNameLabel);
        packageLabel.setLayoutData(gridData12);
        packageText = new Text(this, SWT.BORDER);
        packageText.setLayoutData(gridData1);
        packageText.setText(initialPackageName);
        packageText.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                if (eventsEnabled) {
                    // In automatic mode update would overwrite the typed package with one derived
                    // from the name, so only validate runs; in manual mode update runs in full.
                    if (autoPackageName) {
                        validate(false);
                    } else {
                        update(false);
                    }
                }
            }
        });

        locationLabel = new Label(this, SWT.NONE);
        locationLabel.setText(Messages2.modelLocationLabel);
        locationLabel.setLayoutData(gridData21);
        locationText = new Text(this, SWT.BORDER | SWT.WRAP | SWT.MULTI);
        locationText.setEditable(false);
        locationText.setLayoutData(gridData2);
        nameText.setFocus();

        // Runs once in quiet mode so a default name whose file already exists is replaced before
        // the user sees it.
        this.update(true);
    }

    public Text getLocationText() {
        return locationText;
    }

    /**
     * Show directory browse dialog
     *
     * @param current Current folder name
     * @return Path to the new folder
     */
    private String chooseFolder(String current) {
        DirectoryDialog dlg = new DirectoryDialog(getShell());
        dlg.setFilterPath(current);
        return dlg.open();
    }

    private void update(boolean quiet) {
        // Clears earlier messages and marks the page complete; validate and the steps below set
        // errors again as needed.
        page.setMessage(null);
        page.setPageComplete(true);
        modelName = nameText.getText();
        if (autoPackageName) {
            packageText.setText(StringUtilities.createPackageName(modelName));
        }
        if (validate(quiet)) {
            String separator = System.getProperty("file.separator"); //$NON-NLS-1$
            // Example on a Unix-like system: folder "/home/u/Models" and name "Foo" give folder
            // path "/home/u/Models/Foo/" and file "/home/u/Models/Foo/Foo.alp". Only the folder
            // text is trimmed, not the name.
            modelFolderPath = folderText.getText().trim()
                    + separator + modelName + separator;
            File newModelFile = new File(modelFolderPath
                    + modelName + ".alp"); //$NON-NLS-1$
            try {
                canonicalPath = newModelFile.getCanonicalPath();
                locationText.setText(canonicalPath);
            } catch (IOException ex) {
                ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), ex);
                page.setErrorMessage(Messages2.pathError);
                page.setPageComplete(false);
            }
            // An existing file is only a warning in interactive mode; the page stays complete.
            if (newModelFile.exists()) {
                if (quiet) {
                    /* reselect model name*/
                    MiremexWorkspace workspace = page.getWorkspace();
                    do {
                        // Steps through names from JavaClassFactory until the workspace reports
                        // the name free and, in automatic package mode, its derived package
                        // unused. Without a workspace the first step is kept as it is.
                        modelName = JavaClassFactory.nextName(modelName);
                        String packageName = StringUtilities.createPackageName(modelName);
                        if (workspace == null) {
                            break;
                        }
                        if (workspace.isFreeElementName(modelName)) {
                            if (!autoPackageName || workspace.findPackageElement(packageName) == null) {
                                break;
                            }
                        }
                    } while (true);

                    // The name is written with listeners off so the edit doesn't re-enter
                    // update(false); update(true) then repeats the check, so renaming goes on
                    // until a name whose file does not exist is found.
                    eventsEnabled = false;
                    nameText.setText(modelName);
                    originalName = modelName;
                    eventsEnabled = true;
                    update(true);
                } else {
                    page.setMessage(String.format(Messages2.modelFileExists, canonicalPath), IMessageProvider.WARNING);
                }
            }
        } else {
            // Even after a failed validation the path is rebuilt and shown; an IOException here is
            // ignored because validate has already set an error.
            String separator = System.getProperty("file.separator"); //$NON-NLS-1$
            modelFolderPath = folderText.getText().trim()
                    + separator + modelName + separator;
            File newModelFile = new File(modelFolderPath
                    + modelName + ".alp"); //$NON-NLS-1$
            try {
                canonicalPath = newModelFile.getCanonicalPath();
                locationText.setText(canonicalPath);
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Validate model's path and name, and also package name.
     * If automatic naming is set, modify model name to satisfy all the restrictions,
     * otherwise just report a warning.
     *
     * @param automatic Automatically rename model or just report a warning
     * @return Is file path and name OK
     */
    private boolean validate(boolean automatic) {
        page.setPageComplete(true);
        page.setErrorMessage(null);
        boolean valid = true;
        if (modelName.trim().length() > 0 && folderText.getText().trim().length() > 0) {
            try {
                // The result is unused; only a failure matters, rejecting names the platform
                // cannot turn into a canonical path.
                File canonicalFile = new File(modelName).getCanonicalFile();
            } catch (Throwable ex) {
                valid = false;
            }
            if (valid) {
                // Names holding a backslash, colon, hash or exclamation mark are rejected on every
                // platform.
                valid = !modelName.contains("\\")
                        && !modelName.contains(":")
                        && !modelName.contains("#")
                        && !modelName.contains("!");
            }
        } else {
            valid = false;
        }
        if (!valid) {
            locationText.setText(""); //$NON-NLS-1$
            page.setPageComplete(false);
            page.setErrorMessage(Messages2.invalidModelName);
        } else {
            // The package name is checked against Java naming rules at source and compliance level
            // 1.5, and the status message is appended to the error text.
            IStatus status = JavaConventions.validatePackageName(packageText.getText(), JavaCore.VERSION_1_5, JavaCore.VERSION_1_5);

            if (!status.isOK()) {
                valid = false;
                page.setPageComplete(false);
                page.setErrorMessage(Messages2.invalidPackageName + status.getMessage());
            }

            if (valid) {
                MiremexWorkspace workspace = page.getWorkspace();
                if (workspace != null) {
                    // Automatic mode needs both a free element name and an unused package.
                    if (autoPackageName) {
                        if (!workspace.isFreeElementName(modelName)
                                || workspace.findPackageElement(packageText.getText()) != null) {
                            if (automatic) {
                                // Same search as in update; the derived package is kept in
                                // initialPackageName, and both fields are written with listeners
                                // off so the rename doesn't trigger another round. The result
                                // stays valid.
                                do {
                                    modelName = JavaClassFactory.nextName(modelName);
                                    initialPackageName = StringUtilities.createPackageName(modelName);
                                    if (workspace.isFreeElementName(modelName)) {
                                        if (!autoPackageName || workspace.findPackageElement(initialPackageName) == null) {
                                            break;
                                        }
                                    }
                                } while (true);

                                eventsEnabled = false;
                                nameText.setText(modelName);
                                packageText.setText(initialPackageName);
                                eventsEnabled = true;
                            } else {
                                valid = false;
                                // When both the name and the package are taken, the name clash is
                                // the one reported.
                                page.setErrorMessage(
                                        !workspace.isFreeElementName(modelName) ? Messages2.nameInUse : Messages2.packageInUse);
                                page.setPageComplete(false);
                            }
                        }
                    } else {
                        // Manual mode: a package clash matters only when the package belongs to a
                        // Model not named initialName; packages of other element kinds pass.
                        IPackage packageElement = workspace.findPackageElement(packageText.getText());
                        if (packageElement != null && packageElement instanceof Model) {
                            valid = ((Model) packageElement).getName().equals(initialName);
                            if (!valid) {
                                page.setErrorMessage(Messages2.packageInUse);
                                page.setPageComplete(false);
                            }
                        }
                    }
                }
            }
        }
        return valid;
    }

    public void setFolder(String folder) {
        // Changing the text fires the folder listener, so this re-runs update(false).
        folderText.setText(folder);
    }

    /**
     * Get canonical path of the model file. The model folder path can be retrieved
     * using {@link #getModelFolderPath()}
     *
     * @return Model path and file name
     */
    public String getCanonicalPath() {
        return canonicalPath;
    }

    /**
     * Get model folder path. This path has the same name as model's name, and is located in a
     * folder chosen by user.
     *
     * @return Model folder path or null
     */
    public String getModelFolderPath() {
        return modelFolderPath;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
        // Fires the name listener, which re-runs update while events are enabled.
        nameText.setText(modelName);
    }

    public String getPackageName() {
        return packageText.getText();
    }

    public boolean isNameChanged() {
        // originalName follows renames made in update but not those made in validate, so a rename
        // made by validate counts as a change.
        return !originalName.equals(modelName);
    }
}
