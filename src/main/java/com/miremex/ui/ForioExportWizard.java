/*
 * Drives the export-to-hosting flow as a chain of wizard pages, where each Next press performs the
 * step for the page being left. getNextPage dispatches on that page and either prepares the model,
 * logs in or registers an account, exports and uploads the model, or deploys the selected files.
 * Each step returns the next page, or the same page again when that page's error message is set.
 * Login and registration store a LoginContext on settingsPage, which later steps read. Export and
 * deploy failures become summaryPage's error message, which also decides whether performFinish
 * opens hosting.
 */
package com.miremex.ui;

import com.xj.miremex.actions.model.ModelExporter;
import com.xj.miremex.actions.model.ModelExporter.ExportType;
import com.xj.miremex.application.MireMexUIPlugin;
import com.xj.miremex.internal.wizards.exporttoforio.context.LoginContext;
import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.objectmodel.elements.experiment.IExperiment;
import com.xj.miremex.util.ErrorHandlingUtils;
import com.xj.miremex.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.UnknownHostException;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Display;

public class ForioExportWizard extends Wizard {

    private ForioIntroPage introPage;
    private ExperimentPage modelPage;
    private ConnectionSettingsPage credentialsPage;
    private ForioRegistrationPage accountPage;
    private LoginPage settingsPage;
    private FileSelectionPage hostingPage;
    private DialogWizardPage summaryPage;

    private Model model;

    public ForioExportWizard(Model model) {
        this.model = model;
        setNeedsProgressMonitor(true);
        setWindowTitle(UiMessages.WINDOW_TITLE);
    }

    @Override
    public void addPages() {

        super.addPages();
        //create pages;
        introPage = new ForioIntroPage(UiMessages.INTRO_TITLE, UiMessages.INTRO_DESCRIPTION, UiMessages.INTRO_TEXT);
        modelPage = new ExperimentPage(model, true, null);
        credentialsPage = new ConnectionSettingsPage();
        accountPage = new ForioRegistrationPage();
        settingsPage = new LoginPage(model);
        hostingPage = new FileSelectionPage();
        summaryPage = new DialogWizardPage(model.getName(),
                UiMessages.SUMMARY_TITLE,
                UiMessages.SUMMARY_DESCRIPTION,
                null);
        // add pages
        IScopeContext instanceScope = InstanceScope.INSTANCE;

        String nodeId = "com.xj.miremex.ui";
        IEclipsePreferences miremexUINode = instanceScope.getNode(nodeId);
        // Defaults to true, so the intro page is shown until the user clears the option;
        // getNextPage writes the new value when the intro page is left.
        boolean showIntroPage = miremexUINode.getBoolean(PreferenceKeys.SHOW_INTRO_PAGE, true);

        if (showIntroPage) {
            addPage(introPage);
        }
        // Order matters: JFace's default getNextPage returns the page added after the given one,
        // and the intro case and the skipped-credentials case rely on that.
        addPage(modelPage);
        addPage(credentialsPage);
        addPage(accountPage);
        addPage(settingsPage);
        addPage(hostingPage);
        addPage(summaryPage);
    }

    @Override
    public boolean canFinish() {
        IWizardPage currentPage = getContainer().getCurrentPage();
        // Finish is offered only on the summary page, and reaching it also disables Next when the
        // container is an ExportWizardDialog.
        boolean canFinish = currentPage == summaryPage;
        if (canFinish) {
            IWizardContainer container = getContainer();
            if (container instanceof ExportWizardDialog) {
                ((ExportWizardDialog) container).setNextEnabled(false);
            }
        }
        return canFinish;
    }

    @Override
    public boolean performFinish() {

        // Hosting opens only when both settingsPage and summaryPage are free of errors; returning
        // true closes the wizard in either case.
        if (settingsPage.getErrorMessage() == null && summaryPage.getErrorMessage() == null) {
            ForioApi.openHosting(settingsPage.getLoginContext(), hostingPage.getSimulationPath());
        }
        return true;
    }

    @Override
    public IWizardPage getNextPage(IWizardPage page) {
        if (page == introPage) {
            // The preference is saved asynchronously on the display thread after the current event
            // finishes, and control then falls through to the default next page.
            Display.getCurrent().asyncExec(new Runnable() {
                @Override
                public void run() {
                    boolean showAgain = introPage.isComplete();
                    InstanceScope.INSTANCE.getNode("com.xj.miremex.ui").putBoolean(PreferenceKeys.SHOW_INTRO_PAGE, showAgain);
                }
            });
        } else if (page == modelPage) {
            IExperiment experiment = modelPage.getExperiment();
            return prepareExport(experiment);
        } else if (page == credentialsPage) {
            // With skip selected, the account form is reset and the default next page, the account
            // page, follows. Otherwise a valid form logs in and an invalid one keeps the user on
            // this page.
            if (!credentialsPage.isSkipSelected()) {
                if (credentialsPage.validatePage()) {
                    return logIn();
                }
                return credentialsPage;
            }
            accountPage.resetFields();
        } else if (page == accountPage) {
            // An invalid form returns the same page so the user can correct it.
            if (accountPage.validatePage()) {
                return registerAccount();
            } else {
                return accountPage;
            }
        } else if (page == settingsPage) {
            return exportModel();
        } else if (page == hostingPage) {
            return deployModel();
        }
        return super.getNextPage(page);
    }

    /**
     * Returns the credentials page when preparation succeeds and the model reports no errors;
     * otherwise it returns the summary page carrying the message.
     */
    private IWizardPage prepareExport(IExperiment experiment) {
        // prepare the model for export
        boolean success = true;
        String errorMessage = "";

        try {
            ModelExporter.prepareForExport(model, ExportType.FORIO, experiment);
        } catch (InvocationTargetException e) {
            success = false;
            errorMessage = e.getMessage();
        } catch (InterruptedException e) {
            success = false;
            errorMessage = e.getMessage();
        }

        // Model errors are checked even when preparation has already failed. In that case the
        // exception message is kept, but the error header is still set.
        boolean hasErrors = model.hasErrors(true);
        if (success && hasErrors) {
            success = false;
            errorMessage = String.format(UiMessages.MODEL_ERROR_FORMAT, model.getName());
        }

        if (!success) {
            summaryPage.setErrorMessage(errorMessage);
            if (hasErrors) {
                summaryPage.setHeader(UiMessages.ERROR_HEADER);
            }
        }

        if (success) {
            credentialsPage.refresh();
            return credentialsPage;
        } else {
            return summaryPage;
        }
    }

    private IWizardPage logIn() {
        LoginOperation runnable = new LoginOperation(credentialsPage.getEmail(), credentialsPage.getPassword());
        // The message is cleared first because the final error message alone decides whether the
        // user stays on this page, and a stale one would block progress.
        credentialsPage.setErrorMessage(null);
        try {
            // The operation runs forked and cannot be cancelled; run returns only when it has
            // finished, so its results can be read right after.
            getContainer().run(true, false, runnable);
            if (runnable.getErrorMessage() == null) {
                // Settings are saved only after a login with no error.
                saveSettings();
                settingsPage.setLoginContext(runnable.getLoginContext());

                // The simulation list is loaded only for a 200 status; otherwise settingsPage
                // keeps whatever it already had.
                if (runnable.getSimulationsContext().getStatus_code() == 200) {
                    settingsPage.setSimulationContexts(runnable.getSimulationsContext().getSimulations());
                }
            } else {
                credentialsPage.setErrorMessage(runnable.getErrorMessage());
            }
        } catch (InvocationTargetException e) {
            // Unwraps to the innermost cause. UnknownHostException is tested before IOException
            // because it is a subclass and would otherwise get the generic I/O text.
            Throwable cause = e;
            while (cause.getCause() != null) {
                cause = cause.getCause();
            }
            if (cause instanceof UnknownHostException) {
                credentialsPage.setErrorMessage(UiMessages.UNKNOWN_HOST_ERROR);
            } else
            if (cause instanceof IOException) {
                credentialsPage.setErrorMessage(RtmExportWizard.getErrorText(cause));
            } else {
                credentialsPage.setErrorMessage(UiMessages.GENERIC_ERROR);
            }
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), cause);
        } catch (InterruptedException e) {
            // An interruption also counts as an error, which keeps the user on the credentials
            // page.
            credentialsPage.setErrorMessage(RtmExportWizard.getErrorText(e));
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
        }

        if (credentialsPage.getErrorMessage() != null) {
            return credentialsPage;
        } else {
            return settingsPage;
        }
    }

    /**
     * Works like logIn but for a new account. On success the returned login context, and the
     * simulation list when the status is 200, go to settingsPage; an error message keeps the user
     * on the account page.
     */
    private IWizardPage registerAccount() {
        accountPage.setErrorMessage(null);
        try {
            ForioRegisterRunnable runnable = new ForioRegisterRunnable(
                    accountPage.getUsername(),
                    accountPage.getEmail(),
                    accountPage.getPassword(),
                    accountPage.getCompany(),
                    accountPage.getCountry());
            getContainer().run(true, false, runnable);
            if (runnable.getErrorMessage() == null) {
                settingsPage.setLoginContext(runnable.getLoginContext());

                if (runnable.getSimulationsContext().getStatus_code() == 200) {
                    settingsPage.setSimulationContexts(runnable.getSimulationsContext().getSimulations());
                }
            } else {
                accountPage.setErrorMessage(runnable.getErrorMessage());
            }
        } catch (InvocationTargetException e) {
            Throwable cause = e;
            while (cause.getCause() != null) {
                cause = cause.getCause();
            }
            if (cause instanceof UnknownHostException) {
                accountPage.setErrorMessage(UiMessages.UNKNOWN_HOST_ERROR);
            } else if (cause instanceof IOException) {
                accountPage.setErrorMessage(RtmExportWizard.getErrorText(cause));
            } else {
                accountPage.setErrorMessage(UiMessages.GENERIC_ERROR);
            }
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), cause);
        } catch (InterruptedException e) {
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
        }

        if (accountPage.getErrorMessage() != null) {
            return accountPage;
        } else {
            return settingsPage;
        }
    }

    private IWizardPage exportModel() {
        ForioExportJob job = null;
        settingsPage.setErrorMessage(null);
        File tmpDir = null;
        try {
            // A new temporary directory receives the exported files, and the finally block deletes
            // it whatever the outcome.
            tmpDir = FileUtils.createTempDirectory();
            ModelExporter exporter = new ModelExporter(
                    modelPage.getExperiment(),
                    ExportType.FORIO,
                    ExportConstants.Platform.ALL,
                    tmpDir.getCanonicalPath(),
                    null,
                    Platform.getPreferencesService().getBoolean("com.xj.miremex.preferences",
                            PreferenceKeys.OPEN_FOLDER_AFTER_EXPORT, true, null),
                    false);
            // The exporter's static runnable context points at this wizard's container only while
            // this export runs; the finally block resets it to null.
            ModelExporter.setRunnableContext(getContainer());
            // a failed export is not uploaded
            if (!exporter.export()) {
                // Turning a failed export into an IOException sends it to the summary page's error
                // message, and no upload job is created.
                throw new IOException(DialogMessages.EXPORT_FAILED);
            }

            LoginContext loginContext = settingsPage.getLoginContext();
            // A valid login builds the job with the password and the model description; otherwise
            // the job gets only the login context and the username.
            if (settingsPage.isLoginValid()) {
                job = new ForioExportJob(model, loginContext, settingsPage.getPassword(), model.getDescription(), tmpDir);
            } else {
                job = new ForioExportJob(loginContext, settingsPage.getUsername(), tmpDir);
            }

            // The temporary directory still exists here because run blocks until the job ends; it
            // is deleted afterwards in finally.
            getContainer().run(true, false, job);
            if (job.getErrorMessage() == null) {
                summaryPage.setErrorMessage(null);
            } else {
                summaryPage.setErrorMessage(job.getErrorMessage());
            }
        } catch (IOException e) {
            summaryPage.setErrorMessage(RtmExportWizard.getErrorText(e));
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
        } catch (InvocationTargetException e) {
            // Unwraps to the innermost cause as logIn does, but every cause here is turned into
            // text by getErrorText.
            Throwable cause = e;
            while (cause.getCause() != null) {
                cause = cause.getCause();
            }
            summaryPage.setErrorMessage(RtmExportWizard.getErrorText(cause));
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), cause);
        } catch (InterruptedException e) {
            summaryPage.setErrorMessage(RtmExportWizard.getErrorText(e));
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
        } finally {
            if (tmpDir != null) {
                try {
                    FileUtils.deleteDirectory(tmpDir);
                } catch (IOException e) {
                    ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
                }
            }
            ModelExporter.setRunnableContext(null);
        }

        // Refreshes the Next and Finish buttons now that summaryPage's error state may have
        // changed.
        getContainer().updateButtons();

        // the job is not created when the export itself failed
        if (job != null) {
            hostingPage.setSimulationPath(job.getSimulationPath());
        }
        // The hosting page always receives the model folder, but it receives the simulation path
        // above only when a job was created.
        hostingPage.setPath(model.getModelFolder());

        // An error skips file selection and goes straight to the summary.
        if (summaryPage.getErrorMessage() != null) {
            return summaryPage;
        }
        else return hostingPage;

    }

    /**
     * Uploads only when the hosting page is complete. The summary page comes next either way, so
     * an incomplete selection leaves the earlier error state unchanged.
     */
    private IWizardPage deployModel() {
        ModelUploadTask task = null;
        if (hostingPage.isComplete()) {
            try {
                LoginContext loginContext = settingsPage.getLoginContext();
                // Combines the login context stored during login or registration with the chosen
                // simulation path and files.
                task = new ModelUploadTask(model, loginContext, hostingPage.getSimulationPath(), hostingPage.getSelectedFiles());
                getContainer().run(true, false, task);
                if (task.getErrorMessage() == null) {
                    summaryPage.setErrorMessage(null);
                } else {
                    summaryPage.setErrorMessage(task.getErrorMessage());
                }
            } catch (InvocationTargetException e) {
                Throwable cause = e;
                while (cause.getCause() != null) {
                    cause = cause.getCause();
                }
                summaryPage.setErrorMessage(RtmExportWizard.getErrorText(cause));
                ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), cause);
            } catch (InterruptedException e) {
                summaryPage.setErrorMessage(RtmExportWizard.getErrorText(e));
                ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
            }
            getContainer().updateButtons();
        }

        return summaryPage;
    }


    /**
     * Runs only after a successful login. The remember-password choice decides whether the
     * password is stored, encrypted with DesStringCipher, or any previously stored value is
     * removed.
     */
    private void saveSettings() {
        IEclipsePreferences prefs = InstanceScope.INSTANCE.getNode("com.xj.miremex.ui");

        prefs.put(PreferenceKeys.SERVER_URL, credentialsPage.getEmail());
        boolean rememberPassword = credentialsPage.isRememberPassword();
        prefs.putBoolean(PreferenceKeys.USE_PROXY, rememberPassword);
        if (rememberPassword) {
            String password = credentialsPage.getPassword();
            String encryptedPassword = new DesStringCipher().encrypt(password);
            prefs.put(PreferenceKeys.PASSWORD, encryptedPassword);
        } else {
            prefs.remove(PreferenceKeys.PASSWORD);
        }
    }
}
