/*
 * Runs a wizard that checks out one or more Subversion locations into a local target folder. Pages
 * are added in order: a page for choosing a stored repository (only when the store already holds
 * some), a page for entering a new repository, and a target selection page. resolveNextPage routes
 * between them and hands the chosen or newly built location to the target page. On finish, a
 * ModelCopyTask runs in a cancelable progress dialog, asks before replacing existing folders or
 * open models, and records each checked-out folder so getResultPath can report a single folder or
 * the shared target afterwards.
 */
package com.miremex.ui;

import com.xj.miremex.ImageManager;
import com.xj.miremex.actions.file.CloseAction;
import com.xj.miremex.application.MireMexUIPlugin;
import com.xj.miremex.objectmodel.elements.MiremexWorkspace;
import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.util.ErrorHandlingUtils;
import com.xj.miremex.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Display;
import org.tmatesoft.svn.core.SVNCancelException;
import org.tmatesoft.svn.core.SVNException;

public class CheckoutWizard extends Wizard {

	/**
	 * Set by performFinish; getResultPath reads its created files and returns null while this is
	 * still null.
	 */
	private ModelCopyTask copyTask;
	private ForioAccountSelectionPage locationPage;
	private RepositoryConfigurationPage createLocationPage;
	private TargetSelectionPage selectionPage;
	private String location;
	/**
	 * Repository given through setSelectedLocation; it is passed to the target page when the user
	 * leaves the account page without choosing to create a new one, and may be null if never set.
	 */
	private SvnUrlAdapter selectedLocation;
	/**
	 * Locations to check out; addPages fills this from the repository store, replacing any value
	 * set earlier through setSources, and the copy task iterates it.
	 */
	private SvnUrlAdapter[] sources;
	public static final ImageManager imageManager = ImageManager.getInstance(MireMexUIPlugin.getDefault().getBundle());
	public static final ImageDescriptor wizardBanner = imageManager.findImage("/icons/wizban/newconnect_wizban.gif");
	public static final ImageDescriptor folderIcon = imageManager.findImage("FolderPending", ImageManager.ImageType.OBJECT);
	public static final ImageDescriptor repositoryIcon = imageManager.findImage("RepositoryRep", ImageManager.ImageType.OBJECT);
	
	/**
	 * Reuses the persisted NewLocationWizard settings section, creating it on first use, so the
	 * pages' saved settings carry over between runs.
	 */
	public CheckoutWizard() {
		IDialogSettings dialogSettings = MireMexUIPlugin.getDefault().getDialogSettings();
		IDialogSettings section = dialogSettings.getSection("NewLocationWizard");
		if(section == null) {
			section = dialogSettings.addNewSection("NewLocationWizard");
		}
		setDialogSettings(section);
		setWindowTitle(com.miremex.ui.ActionLabels2.checkoutWizardTitle);
	}
	
	
	@Override
	public void addPages() {
		setNeedsProgressMonitor(true);
		sources = SvnRepositoryStore.getInstance().getRepositories();
		// The account selection page is offered only when stored repositories exist; otherwise
		// locationPage stays null and the wizard opens on the configuration page.
		if(sources.length>0){
			this.locationPage=new ForioAccountSelectionPage("locationPage", com.miremex.ui.ActionLabels2.repositoryLocationPageTitle,wizardBanner);
			addPage(locationPage);
		}
		this.createLocationPage=new RepositoryConfigurationPage("createLocationPage", com.miremex.ui.ActionLabels2.repositoryLocationPageTitle,wizardBanner);
		addPage(createLocationPage);
		createLocationPage.setDialogSettings(getDialogSettings());
		this.selectionPage=new TargetSelectionPage("selectionPage", com.miremex.ui.ActionLabels2.checkoutTargetPageTitle,wizardBanner);
		addPage(selectionPage);
		selectionPage.setDialogSettings(getDialogSettings());
	}
	
	
	@Override
	public IWizardPage getNextPage(IWizardPage page) {
		return resolveNextPage(page, true);
	}

	/**
	 * The apply flag separates navigation from side effects: with false it only reports the next
	 * page, with true it also pushes the location into the target page, and leaving the
	 * configuration page builds and stores a new repository.
	 */
	public IWizardPage resolveNextPage(IWizardPage page, boolean apply) {
		if(page == locationPage) {
			if(locationPage.isCreateNewSelected()) {
				return createLocationPage;
			} else {
				if(apply) {
					selectionPage.setModel(selectedLocation);
				}
				return selectionPage;
			}
		} else if (page == createLocationPage) {
			if(apply) {
				try {
					// On SVNException the error is shown and logged, but the wizard still moves to
					// the target page, which keeps whatever model it had before.
					SvnCredentials location = buildLocation();
					if(location!=null){
						selectionPage.setModel(location);
					}
				} catch (SVNException e) {
					SvnCommitDialog.showError(getShell(), e);
					e.printStackTrace();
				}
			}
			return selectionPage;
		} else {
			return super.getNextPage(page);
		}
	}
	
	
	/**
	 * Collects the page input into its properties before reading them, then registers a repository
	 * built from those properties in the store; callers tolerate a null result.
	 */
	private SvnCredentials buildLocation() throws SVNException {
		createLocationPage.collectSettings();
		Properties properties = createLocationPage.getProperties();
		return SvnRepositoryStore.getInstance().addRepositoryFromProperties(properties);
	}


	@Override
	public boolean canFinish() {
		// On the target page, finishing depends only on that page, so an unused configuration page
		// does not block it; on other pages the default rule requires every page to be complete.
		if(getContainer().getCurrentPage()==selectionPage){
			return selectionPage.isPageComplete();
		} else {
			return super.canFinish();
		}
	}


	public void setSelectedLocation(SvnCredentials repository) {
		selectedLocation = repository;
	}


	/**
	 * Checks out each source in turn into a subfolder of target; each successful checkout is
	 * appended to createdFiles, so a later failure still leaves the earlier folders recorded.
	 */
	private class ModelCopyTask implements IRunnableWithProgress {
		
		SvnUrlAdapter[] sources;
		File target;
		List<File> createdFiles = new ArrayList<File>();
		
		public ModelCopyTask(SvnUrlAdapter[] sources, File target) {
			this.sources = sources;
			this.target = target;
		}

		public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
			for(SvnUrlAdapter source: sources) {
				try {
					String name = getDisplayName(source);
					monitor.beginTask(String.format(com.miremex.ui.ActionLabels2.checkoutTaskName, name), IProgressMonitor.UNKNOWN);
					// When hasAlpLocation is false for the URL, the user must confirm; declining
					// skips only this source.
					if(!SvnService.getInstance().hasAlpLocation(source.getUrl())) {
						boolean confirm = SvnCommitDialog.confirm(com.miremex.ui.ActionLabels2.confirmCheckoutTitle, 
								String.format(com.miremex.ui.ActionLabels2.confirmCheckoutMessage, name));
						if(!confirm) {
							continue;
						}
					}
					// The folder name comes from getDisplayName, so two sources with the same last
					// path segment map to the same folder.
					File model = new File(target, name);
					if(model.exists()) {
						boolean replaced = false;
						boolean declined = false;
						// If the folder is an open workspace model, the user either closes and
						// deletes it or keeps it; the break means only the first matching model is
						// considered.
						Collection<Model> models = MiremexWorkspace.getWorkspace().getModels();
						for(final Model m: models) {
							if(model.equals(new File(m.getModelFolder()))) {
								boolean canDel = SvnCommitDialog.confirm(com.miremex.ui.ActionLabels2.overwriteConfirmTitle, 
										String.format(com.miremex.ui.ActionLabels2.overwriteOpenModelMessage, m.getName()));
								if(canDel) {
									// run executes on the progress dialog's worker thread because
									// fork is true, so the model is closed on the UI thread, and
									// syncExec waits for the close to finish before the delete.
									Display.getDefault().syncExec(new Runnable() {
										public void run() {
											CloseAction.closeModels(Collections.singletonList(m));
										}
									});
									
									FileUtils.deleteDirectory(model);
									replaced = true;
								} else {
									declined = true;
								}
								break;
							}
						}
						// the open model is kept, so this source is skipped
						if(declined) {
							continue;
						}
						// A folder not tied to an open model is questioned only if it has content;
						// an empty folder, or one where listFiles returns null, is checked out
						// into as it is.
						if(!replaced) {
							File[] listFiles = model.listFiles();
							if(listFiles!=null && listFiles.length>0) {
								boolean canDelete = SvnCommitDialog.confirm(com.miremex.ui.ActionLabels2.overwriteConfirmTitle, 
										String.format(com.miremex.ui.ActionLabels2.overwriteFolderMessage, 
												model.getCanonicalFile()));
								if(canDelete) {
									FileUtils.deleteDirectory(model);	
								} else {
									continue;
								}
							}
						}
					}
					SvnService.getInstance().checkout(source.getUrl(), model, true, monitor);
					createdFiles.add(model);
				} catch(SVNCancelException e) {
					throw new InterruptedException();
				} catch (SVNException e) {
					throw new InvocationTargetException(e);
				} catch (IOException e) {
					throw new InvocationTargetException(e);
				}
			}
		}
		
		/**
		 * Uses the last path segment of the URL for SvnCredentials and of the name for any other
		 * source, e.g. a URL ending in /models/Traffic gives Traffic; a source that is not an
		 * SvnNamedUrl fails the cast.
		 */
		public String getDisplayName(SvnUrlAdapter source) {
			String name;
			if(source instanceof SvnCredentials) {
				name = new File(source.getUrl().toString()).getName();
			} else {
				name = new File(((SvnNamedUrl)source).getName()).getName();
			}
			return name;
		}

		/**
		 * Returns a new array, so callers cannot change the task's list.
		 */
		public File[] getCreatedFiles() {
			return createdFiles.toArray(new File[createdFiles.size()]);
		}
		
		public File getTarget() {
			return target;
		}
		
	}

	/**
	 * Saves the target page settings, then runs the copy task forked and cancelable; failures are
	 * shown and logged, but true is always returned, so the wizard closes even after an error or
	 * cancel.
	 */
	public boolean performFinish() {
		ProgressMonitorDialog dlg = new ProgressMonitorDialog(getShell());
		try {
			selectionPage.saveSettings();
			copyTask =  new ModelCopyTask(sources, new File(selectionPage.getTargetDir()));
			dlg.run(true, true, copyTask);
		} catch (InvocationTargetException e) {
			// SVN failures get the SVN error dialog; other causes such as IOException get a plain
			// error dialog showing the cause's message.
			Throwable cause = e.getCause();
			if(cause instanceof SVNException) {
				SvnCommitDialog.showError(getShell(), (SVNException)cause);
			} else {
				MessageDialog.openError(getShell(), Messages2.errorDialogTitle, cause.getMessage());
			}
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), cause);
		} catch (InterruptedException e) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
		}
		return true;
	}


	/**
	 * Returns null when finish never ran or nothing was checked out, the single folder when
	 * exactly one was checked out, and the shared target when two or more were; a canonical path
	 * failure is logged and also yields null.
	 */
	public String getResultPath() {
		String resultPath = null;
		try {
			if(copyTask!=null) {
				File[] createdFiles = copyTask.getCreatedFiles();
				if(createdFiles.length == 1) {
					resultPath = createdFiles[0].getCanonicalPath();
				} else if (createdFiles.length >1) {
					resultPath = copyTask.getTarget().getCanonicalPath();
				}
			}
		} catch (IOException e) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
		}
		return resultPath;
	}

	public void setLocation(String svnUrl) {
		location = svnUrl;
	}


	public void setSources(SvnUrlAdapter[] sources) {
		this.sources = sources;
	}

	public SvnUrlAdapter[] getSources() {
		return sources;
	}


	public String getLocation() {
		return location;
	}
}
