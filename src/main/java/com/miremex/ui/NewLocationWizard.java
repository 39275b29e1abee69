/*
 * Drives a wizard that imports a model's folder into an SVN location and then checks that location
 * out over the same folder. Navigation starts on a repository selection page when stored
 * repositories exist, otherwise on a configuration page. Both lead to a module page and then a
 * finish page. performFinish runs on a worker thread through the wizard container. It resolves the
 * repository, refuses a module path that already exists, stores new repository credentials,
 * imports, checks out and records the commit revision on the model. An authentication failure
 * prompts for new credentials and runs the loop again.
 */
package com.miremex.ui;

import com.xj.miremex.actions.file.OpenModelAction;
import com.xj.miremex.application.MireMexUIPlugin;
import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.util.ErrorHandlingUtils;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.Properties;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.tmatesoft.svn.core.SVNAuthenticationException;
import org.tmatesoft.svn.core.SVNCommitInfo;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNURL;

/**
 * Wizard that imports the model folder into a new SVN location and checks it
 * out back into the model folder.
 * 
 */
public class NewLocationWizard extends Wizard implements IWizard
{

    private Model model;
    private RepositorySelectionPage importPage;
    private RepositoryConfigurationPage createLocationPage;
    private ModulePage modulePage;
    private FinishPage finishPage;
    /**
     * Stored repositories, read in addPages. Whether any exist decides whether importPage is
     * created at all.
     */
    private SvnCredentials[] locations;
    
    public NewLocationWizard(Model model)
    {
        super();
        // Uses a settings section named after the wizard and creates it on first use, so later
        // runs reuse saved values. addPages hands it on to createLocationPage.
        IDialogSettings workbenchSettings = MireMexUIPlugin.getDefault().getDialogSettings();
        IDialogSettings section = workbenchSettings.getSection("NewLocationWizard"); //$NON-NLS-1$
        if (section == null) {
            section = workbenchSettings.addNewSection("NewLocationWizard"); //$NON-NLS-1$
        }
        setDialogSettings(section);

        // Required because performFinish reports its progress through getContainer().run.
        setNeedsProgressMonitor(true);
        setWindowTitle(ActionLabels2.NEW_LOCATION_WIZARD_TITLE);
        this.model = model;
    }

    @Override
    public void addPages()
    {
        ImageDescriptor img = CheckoutWizard.wizardBanner;
        locations = SvnRepositoryStore.getInstance().getRepositories();
        // With no stored repositories importPage stays null, the first page is createLocationPage,
        // and getLocation has to handle the null.
        if (locations.length > 0)
        {
            importPage = new RepositorySelectionPage("importPage", //$NON-NLS-1$
                ActionLabels2.IMPORT_PAGE_TITLE, img);
            importPage.setDescription(ActionLabels2.IMPORT_PAGE_DESCRIPTION);
            addPage(importPage);
        }

        createLocationPage = new RepositoryConfigurationPage("createLocationPage", //$NON-NLS-1$
            ActionLabels2.CREATE_LOCATION_PAGE_TITLE, img);
        createLocationPage.setDescription(ActionLabels2.CREATE_LOCATION_PAGE_DESCRIPTION);
        addPage(createLocationPage);
        createLocationPage.setDialogSettings(getDialogSettings());

        // Lets modulePage ask for the repository and the model on demand. Each call goes through
        // getLocation, so it reflects the page values current at that time.
        ModelSource ms = new ModelSource()
        {
            @Override
            public SvnCredentials getRootElement()
            {
                return getLocation();
            }

            @Override
            public Model getModel()
            {
                return NewLocationWizard.this.getModel();
            }
        };
        modulePage = new ModulePage("modulePage", //$NON-NLS-1$
            ActionLabels2.MODULE_PAGE_TITLE, img, ms);
        modulePage.setDescription(ActionLabels2.CREATE_LOCATION_PAGE_DESCRIPTION);
        addPage(modulePage);

        finishPage = new FinishPage("finishPage", //$NON-NLS-1$
            ActionLabels2.FINISH_PAGE_TITLE, img);
        finishPage.setDescription(ActionLabels2.FINISH_PAGE_DESCRIPTION);
        addPage(finishPage);
    }

    @Override
    public boolean canFinish()
    {
        // On the module page, finishing is allowed once the page is valid or a module name exists,
        // so the finish page can be skipped. On the finish page it is always allowed. Elsewhere
        // the JFace default applies, which requires every page to be complete.
        IWizardPage cur = getContainer().getCurrentPage();
        if (cur == modulePage)
        {
            if (modulePage.isValid() || modulePage.getModuleName() != null)
            {
                return true;
            }
            return false;
        }
        if (cur == finishPage)
        {
            return true;
        }
        return super.canFinish();
    }

    @Override
    public IWizardPage getNextPage(IWizardPage page)
    {
        // If no stored repository is selected, the user must define one on createLocationPage. A
        // selection skips that page and goes straight to modulePage.
        if (page == importPage)
        {
            if (importPage.getSelectedRepository() == null)
            {
                return createLocationPage;
            }
            else
            {
                return modulePage;
            }
        }

        if (page == createLocationPage)
        {
            return modulePage;
        }

        if (page == modulePage)
        {
            return finishPage;
        }
        // Returning null after finishPage, or for any other page, ends forward navigation.
        return null;
    }

    @Override
    public boolean performFinish()
    {
        // A one-element array lets the anonymous runnables set the result. It stays true unless a
        // step fails or the module path already exists.
        final boolean[] retValue = { true };

        try
        {
            // With fork true the work runs off the UI thread, so dialogs and page reads inside it
            // go through syncExec. With cancelable false the user cannot cancel it.
            getContainer().run(true, false, new IRunnableWithProgress()
            {
                @Override
                public void run(IProgressMonitor monitor) throws InvocationTargetException
                {
                    boolean retry = true;
                    // Declared outside the try block so the authentication handler can reuse the
                    // repository whose credentials were rejected.
                    SvnCredentials res = null;
                    // retried after the user supplied new credentials
                    while (retry)
                    {
                        // Only the authentication handler sets this again, after the user supplies
                        // new credentials. Success, an existing module or any other error ends the
                        // loop.
                        retry = false;
                        try
                        {
                            monitor.beginTask("", 100); //$NON-NLS-1$
                            int work = 0;

                            SvnCredentials repository = getLocation();
                            res = repository;
                            // Checked before anything is written, so credentials are added to the
                            // store only for URLs it does not already hold.
                            boolean contains = SvnRepositoryStore.getInstance().containsRepository(
                                repository.getUrl().toString());

                            String moduleName = getModuleName();
                            // For example, a repository URL ending in /repo with module "Model1"
                            // gives /repo/Model1. When the module page has no name, the model's
                            // name is used.
                            SVNURL dstUrl = repository.getUrl().appendPath(moduleName, false);

                            // An existing target path shows a warning on the UI thread and clears
                            // retValue. performFinish then returns false, and JFace keeps the
                            // wizard open.
                            if (SvnService.getInstance().exists(dstUrl))
                            {
                                getShell().getDisplay().syncExec(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        MessageBox mb = new MessageBox(getShell(), SWT.OK | SWT.ICON_WARNING);
                                        mb.setText(ActionLabels2.MODULE_EXISTS_TITLE);
                                        mb.setMessage(ActionLabels2.MODULE_EXISTS_MESSAGE);
                                        mb.open();
                                        retValue[0] = false;
                                    }
                                });
                            }
                            if (!retValue[0])
                            {
                                return;
                            }

                            if (!contains)
                            {
                                SvnRepositoryStore.getInstance().addRepository(repository.getUrl().toString(),
                                    repository.getUser(), repository.getPassword());
                            }

                            File modelFolder = new File(model.getModelFolder());
                            // The commit info returned by the import is kept for applyCommitInfo.
                            // It is applied only after the checkout below succeeds.
                            SVNCommitInfo info = SvnService.getInstance().importFiles(modelFolder, dstUrl,
                                finishPage.getLocation(), true);

                            // Checks the new location out into the folder that was just imported
                            // from.
                            SvnService.getInstance().checkout(dstUrl, modelFolder, true, monitor);
                            applyCommitInfo(model, info);
                        }
                        catch (SVNAuthenticationException e)
                        {
                            // The prompt must return exactly a user and a password. A null or any
                            // other length gives up and rethrows the failure wrapped.
                            final String[] result = SvnCommitDialog.promptSvnUrl(res.getUrl(), res.getUser(),
                                res.getPassword());
                            if (result != null && result.length == 2)
                            {
                                retry = true;
                                // Updates the new credentials on the service and on the repository
                                // object before the next pass.
                                SvnService.getInstance().setCredentials(result[0], result[1]);
                                res.setUser(result[0]);
                                res.setPassword(result[1]);
                            }
                            else
                            {
                                throw new InvocationTargetException(e);
                            }
                        }
                        catch (SVNException e)
                        {
                            throw new InvocationTargetException(e);
                        }
                    }
                }
            });
        }
        catch (InvocationTargetException e)
        {
            // Any wrapped failure makes finish return false. SVN errors get the SVN error dialog,
            // and other errors show their message in a plain error box.
            retValue[0] = false;
            Throwable cause = e.getCause();
            if (cause instanceof SVNException)
            {
                SvnCommitDialog.showError(getShell(), (SVNException) cause);
            }
            else
            {
                MessageDialog.openError(getShell(), Messages2.ERROR_TITLE, cause.getMessage());
            }
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), cause);

        }
        catch (InterruptedException e)
        {
            // An interruption is only logged, and the result keeps whatever value it had.
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
        }

        return retValue[0];
    }

    private void applyCommitInfo(Model model, SVNCommitInfo commitInfo)
    {
        // A null commit info leaves the model's revision unchanged.
        if (commitInfo != null)
        {
            // Joins the revision number, the date in OpenModelAction's SVN label format and the
            // author with spaces. For example, revision 42 by author x gives "42 <formatted date>
            // x".
            String revision = String.format("%s %s %s", //$NON-NLS-1$
                commitInfo.getNewRevision(),
                OpenModelAction.SVN_LABEL_FORMAT.format(commitInfo.getDate()),
                commitInfo.getAuthor());

            model.setSvnFileRevision(revision);
        }
    }

    /**
     * Prefers the repository selected on importPage. Otherwise it collects the configuration
     * page's fields on the UI thread and builds credentials from its properties through the store.
     * syncExec lets this run from both the worker thread and the UI thread.
     */
    protected SvnCredentials getLocation()
    {
        if (importPage != null)
        {
            SvnCredentials repo = importPage.getSelectedRepository();
            if (repo != null)
            {
                return repo;
            }
        }
        getShell().getDisplay().syncExec(new Runnable()
        {
            @Override
            public void run()
            {
                createLocationPage.collectSettings();
            }
        });

        Properties properties = createLocationPage.getProperties();
        return SvnRepositoryStore.getInstance().addRepositoryFromProperties(properties);
    }

    private String getModuleName()
    {
        String moduleName = modulePage.getModuleName();
        // Falls back to the model's name when the module page gives null.
        if (moduleName == null)
        {
            moduleName = model.getName();
        }
        return moduleName;
    }

    public Model getModel()
    {
        return model;
    }

}
