/*
 * Runs a wizard that either checks a CVS module out into a local folder and opens its model file,
 * or imports an existing model's folder into CVS and checks it back out in the same place. The
 * pages run from repository history to location, which is skipped when a stored repository is
 * picked, to module name, and finishing is allowed only on a valid module page. performFinish
 * stores the entered host, path and user, then runs the import or the update under a busy cursor.
 * Both paths resolve the CVS root the same way and use a stored password when the root carries
 * none.
 */
package com.miremex.ui;

import com.xj.miremex.ImageManager;
import com.xj.miremex.actions.file.OpenProjectsJob;
import com.xj.miremex.actions.model.team.CVSHelper;
import com.xj.miremex.application.MireMexUIPlugin;
import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.util.ErrorHandlingUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IProgressService;
import org.netbeans.lib.cvsclient.CVSRoot;
import org.netbeans.lib.cvsclient.command.GlobalOptions;
import org.netbeans.lib.cvsclient.command.checkout.CheckoutCommand;

/**
 * If the model is <code>null</code> then the wizard is used to create NEW models by importing from the CVS. Otherwise the
 * existing model is imported into CVS and checked out again.
 */
public class ModelCheckoutWizard extends Wizard {

	/**
	 * Looks up wizard images within this plug-in's bundle; one instance is shared by every wizard.
	 */
	protected final static ImageManager imageManager = new ImageManager(
			MireMexUIPlugin.getDefault().getBundle().getSymbolicName());

	Model				model;
	private CvsRootWizardPage importPage;
	private LocationPage locationPage;
	private ModelNamePage2 modulePage;

	public ModelCheckoutWizard(Model model) {
		super();
		this.model = model;
		this.setNeedsProgressMonitor(true);
		setWindowTitle(model == null ? UiMessages.checkoutWizardImportTitle : UiMessages.checkoutWizardUpdateTitle);
	}

	@Override
	public void addPages() {
		final ImageDescriptor defaultPageImageDescriptor = imageManager.findImage("Newconnect", ImageManager.ImageType.WIZARD); //$NON-NLS-1$

		// The repository page is added only when some repository was stored earlier; otherwise
		// importPage stays null and the wizard starts at the location page.
		if (RepositoryHistoryStore.getRepositories().length > 0) {
			importPage = new CvsRootWizardPage("importPage", model == null ? UiMessages.repositoryPageImportTitle : UiMessages.repositoryPageUpdateTitle, //$NON-NLS-1$
					defaultPageImageDescriptor);
			importPage.setDescription(UiMessages.repositoryPageDescription);
			if (model != null) {
				importPage.setLabel(UiMessages.repositoryPageLabel);
			}
			addPage(importPage);
		}

		locationPage = new LocationPage("createLocationPage", UiMessages.locationPageTitle, defaultPageImageDescriptor); //$NON-NLS-1$
		locationPage.setDescription(UiMessages.locationPageDescription);
		addPage(locationPage);

		modulePage = new ModelNamePage2("modulePage", UiMessages.modulePageTitle, defaultPageImageDescriptor); //$NON-NLS-1$
		modulePage.setDescription(UiMessages.modulePageDescription);
		if (model != null) {
			modulePage.setModel(model);
		}
		addPage(modulePage);
	}

	@Override
	public boolean canFinish() {
		// Finish is offered only while the module page is showing and valid.
		if (getContainer().getCurrentPage() == modulePage && modulePage.isValid()) {
			return true;
		}
		return false;
	}

	@Override
	public IWizardPage getNextPage(IWizardPage page) {
		return getNextPageFor(page, true);
	}

	/**
	 * From the repository page, the wizard goes straight to the module page when a stored root is
	 * selected and to the location page otherwise. The location page leads to the module page,
	 * which is the last page.
	 */
	public IWizardPage getNextPageFor(IWizardPage page, boolean forward) {
		if (page == importPage) {
			if (importPage.getSelectedRoot() == null) {
				return locationPage;
			}
			return modulePage;
		} else if (page == locationPage) {
			return modulePage;
		}
		return null;
	}
	
	/**
	 * Reads the revision of the model's .alp file from CVS/Entries inside the model folder; on an
	 * IOException or a missing entry the model's revision is left as it was.
	 */
	private void updateCvsFileRevision() {
		final String entriesPath = model.getModelFolder()
		+ System.getProperty("file.separator") + "CVS"
		+ System.getProperty("file.separator") + "Entries";
		String modelFileName = model.getName() + ".alp";
		String fileRevision = null;
		try {
			fileRevision = CVSHelper.getFileRevision(modelFileName, entriesPath);
		} catch (IOException e) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
		}
		if(fileRevision != null) {
			System.out.println(modelFileName + " revision : " + fileRevision);
			model.setCvsFileRevision(fileRevision);
		}
	}

	@Override
	public boolean performFinish() {
		// Remember the location they imported to
		RepositoryHistoryStore.addHost(null, locationPage.getHost());
		RepositoryHistoryStore.addPath(null, locationPage.getPath());
		RepositoryHistoryStore.addUser(null, locationPage.getUser());

		// A one-element array lets the anonymous runnable hand back its result, because captured
		// locals must be final.
		final boolean result[] = new boolean[1];

		// BusyIndicator runs the work on the current UI thread and returns only when it is done,
		// so result[0] is set before it is read.
		BusyIndicator.showWhile(Display.getCurrent(), new Runnable() {
			public void run() {
				if (model != null) {
					result[0] = updateExistingModel();
				} else {
					result[0] = importModel();
				}
			}
		});
		
		return result[0];
	}

    private boolean importModel() {
        final CVSRoot root = resolveCvsRoot();

        new GlobalOptions().setCVSRoot(RepositoryHistoryStore.toRepositoryString(root));

        String modelName = modulePage.getModelName();
        String modelParentDirectory = modulePage.getLocation();
         
        String password = null;
        // The stored password is looked up only when the root carries none.
        if (root.getPassword() == null) {
            password = RepositoryHistoryStore.getRepositoryPassword(root);
        }

        final CvsCheckoutOperation checkoutOperation = new CvsCheckoutOperation(getShell(), root);

        if (password != null) {
            checkoutOperation.setPassword(password);
        }

        checkoutOperation.setLocalPath(modelParentDirectory);
        checkoutOperation.setModule(modelName);
        // A module path such as a/b/Model is checked out into a folder named after its last part,
        // Model, and that short name is then used to find the model file.
        if (modelName.contains(System.getProperty("file.separator")) || modelName.contains("/")) {
            File f = new File(modelName);
            modelName = f.getName();
            ((CheckoutCommand) checkoutOperation.getCommand()).setCheckoutDirectory(modelName);	
        } 
       
        final boolean success = checkoutOperation.runWithBusyIndicator();

        if (success) {
            if(!modelParentDirectory.endsWith(System.getProperty("file.separator"))) {
                modelParentDirectory += System.getProperty("file.separator");
            }
            // The expected layout is parent/Model/Model.alp; for example, parent /work and module
            // Model give /work/Model/Model.alp.
            String alpFileName = modelParentDirectory + modelName + System.getProperty("file.separator") + modelName + ".alp";
            File file = new File(alpFileName); 
            // A missing model file shows a warning, but the checkout still counts as a success.
            if (file.isFile() && file.exists())
                openProject(alpFileName);
            else 
                MessageDialog.openWarning(null, "ModelStudio", String.format(UiMessages.modelFileNotFoundMessage, modelName + ".alp", modelParentDirectory + modelName));
        }

        return success;
	}

	private boolean updateExistingModel() {
		final CVSRoot root = resolveCvsRoot();

		new GlobalOptions().setCVSRoot(RepositoryHistoryStore.toRepositoryString(root));

		String provInitialFolder = model.getModelFolder();
		
		// The model folder's name is the module's last part. When the page's module path differs
		// from it, the folder name is appended; for example, path proj and folder Model give
		// proj/Model.
		String modelName = ModelNamePage2.getFileName(provInitialFolder);

		String modelPath = modulePage.getModelName();
		
		if(!modelPath.equals(modelName)) {
			if(!modelPath.endsWith("/")) {
				modelPath += "/";
			}
			modelPath += modelName;
		}

		String password = null;
		if (root.getPassword() == null) {
			password = RepositoryHistoryStore.getRepositoryPassword(root);
		}

		CvsImportOperation importOperation = new CvsImportOperation(getShell(), root);
		if (password != null) {
			importOperation.setPassword(password);
		}

 		importOperation.setLocalPath(provInitialFolder);
 		importOperation.setModule(modelPath);
		importOperation.runWithBusyIndicator();

		// Checking out the module which was imported
		File initialFolderFile = new File(provInitialFolder);
		File oldModelFolder = new File(initialFolderFile + ".orig");
		
		// A leftover .orig folder is removed with its contents, so the rename below can succeed.
		if(oldModelFolder.exists())
			deleteFolder(oldModelFolder);

		// Moving the folder aside frees the original path for the checkout; if the rename fails,
		// no checkout is run and success stays false.
		boolean success = initialFolderFile.renameTo(oldModelFolder);

		if (success) {
			CvsCheckoutOperation checkoutOperation = new CvsCheckoutOperation(getShell(), root);
			if (password != null) {
				checkoutOperation.setPassword(password);
			}

			// The checkout goes into the folder's parent, and the checkout directory is named
			// after the model folder when the module path is longer, so the files land back at the
			// original path.
			checkoutOperation.setLocalPath(new File(provInitialFolder).getParentFile().getPath());
			if (!modelPath.equals(modelName)) {
				((CheckoutCommand) checkoutOperation.getCommand()).setCheckoutDirectory(modelName);				
			}
			checkoutOperation.setModule(modelPath);
			success = checkoutOperation.runWithBusyIndicator();
		}

		if(success) {
			deleteFolder(oldModelFolder);
		} else { // if error ocured somehow, old folder should stay
			oldModelFolder.renameTo(initialFolderFile);
		}
		
		if (success) {
			// The model's revision is read from the new CVS metadata only after a successful
			// checkout.
			updateCvsFileRevision();
		}
		
		return success;
	}

	/**
	 * Opens the model file under a busy cursor from the progress service; failures are logged, not
	 * shown.
	 */
	private void openProject(String fileName) {
		OpenProjectsJob openProjectsJob = new OpenProjectsJob(new String[] { fileName }, false, false);

		IProgressService progressService = PlatformUI.getWorkbench().getProgressService();
		try {
			progressService.busyCursorWhile(openProjectsJob);
		} catch (InvocationTargetException e) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
		} catch (InterruptedException e) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
		}
	}
	
	/**
	 * Deletes depth-first: files and subfolders go before the folder itself, because a directory
	 * that is not empty cannot be deleted.
	 */
	private void deleteFolder(File folder) {
		if (folder.isDirectory()) {
			File listFiles[] = folder.listFiles();
			for (File file : listFiles) {
				if (file.isDirectory()) {
					deleteFolder(file);
				} else {
					file.delete();
				}
			}
		}
		folder.delete();
	}

	/**
	 * A root selected on the repository page wins; otherwise the root entered on the location page
	 * is used. In both cases a root that is not yet stored is added to the history.
	 */
	private CVSRoot resolveCvsRoot() {
		if (importPage != null) {
			CVSRoot root = importPage.getSelectedRoot();
			if (root != null) {
				return validateCvsRoot(root);
			}
		}

		return validateCvsRoot(locationPage.getRoot());
	}

	private CVSRoot validateCvsRoot(CVSRoot root) {
		// A null root is passed through unchanged, and a root that is already known is not added
		// twice.
		if (root != null && !RepositoryHistoryStore.hasRepository(root)) {
			RepositoryHistoryStore.addRepository(root);
		}

		return root;
	}

}
