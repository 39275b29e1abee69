/*
 * Drives a wizard that exports a model and uploads it to a remote model service through an
 * RTMClient. All the work happens in getNextPage: leaving each page triggers the next step, which
 * checks the model for export, logs in and lists the user's models, loads an existing model's
 * info, fetches categories, optionally packs selected source files into an archive, and finally
 * exports and uploads. A step that fails either returns the current page with an error so the user
 * can retry, or jumps to the finish page carrying the error text. The pages are fields shared
 * across these steps, and one RTMClient instance is created lazily and reused by every step.
 */
package com.miremex.ui;

import com.xj.miremex.ImageManager;
import com.xj.miremex.actions.model.ModelExporter;
import com.xj.miremex.application.MireMexUIPlugin;
import com.xj.miremex.internal.wizards.exporttortm.util.ModelDefinition;
import com.xj.miremex.internal.wizards.exporttortm.util.ModelInfo;
import com.xj.miremex.internal.wizards.exporttortm.util.ModelInfoData;
import com.xj.miremex.internal.wizards.exporttortm.util.RTMClient;
import com.xj.miremex.internal.wizards.exporttortm.util.UploadResultData;
import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.objectmodel.elements.experiment.Experiment;
import com.xj.miremex.objectmodel.elements.experiment.IExperiment;
import com.xj.miremex.objectmodel.elements.util.ModelUtilities;
import com.xj.miremex.util.ErrorHandlingUtils;
import com.xj.miremex.util.FileUtils;
import com.xj.miremex.util.RelativePath;

import java.awt.Dimension;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jdt.internal.corext.util.Strings;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Display;

public class RtmExportWizard extends Wizard {

    /**
     * The banner image is loaded once from the plugin bundle and passed to every page.
     */
    public final static ImageManager imageManager = ImageManager.getInstance(MireMexUIPlugin.getDefault().getBundle());
    public final static ImageDescriptor wizardBanner = imageManager.findImage("/icons/wizban/rtm_wizban.png");
    /**
     * Used when the model has a blank description and again in getEffectiveDescription to detect
     * an unchanged default before uploading.
     */
    private static final String defaultDescription = UiMessages.RTM_DEFAULT_DESCRIPTION;

    private Model model;
    /**
     * Created on first use by getRtmClient, or directly in getNextPage, and then reused so every
     * remote call goes through the same client.
     */
    private RTMClient rtmClient;

    private RulesLinkAction introPage;
    private ExperimentPage experimentPage;
    private PreferencesPage credentialsPage;
    private ModelDefinitionPage modelChoicePage;
    private ImageUrlPage uploadInfoPage;
    private RtmExportPage detailsPage;
    private FileListWizardPage folderPage;
    private DialogWizardPage finishPage;

    public RtmExportWizard(final Model model) {
        this.model = model;
        // Needed because several steps run long operations through getContainer().run.
        setNeedsProgressMonitor(true);
        setWindowTitle(UiMessages.RTM_WIZARD_TITLE);
    }

    /**
     * Every page is created before the pages are added; the intro page is added only while the
     * RTM_SHOW_INTRO preference is true, which is also the default when it has never been set.
     */
    public void addPages() {
        introPage = new RulesLinkAction(UiMessages.RTM_WIZARD_TITLE, UiMessages.RTM_INTRO_MESSAGE, wizardBanner);
        experimentPage = new ExperimentPage(model, false, wizardBanner);
        credentialsPage = new PreferencesPage(wizardBanner);
        modelChoicePage = new ModelDefinitionPage(model.getName(), wizardBanner);
        uploadInfoPage = new ImageUrlPage(wizardBanner);
        detailsPage = new RtmExportPage(wizardBanner);
        folderPage = new FileListWizardPage(wizardBanner);
        finishPage = new DialogWizardPage(model.getName(), UiMessages.RTM_FINISH_TITLE, UiMessages.RTM_FINISH_MESSAGE, wizardBanner);

        IEclipsePreferences preferences = InstanceScope.INSTANCE.getNode("com.xj.miremex.ui");
        if (preferences.getBoolean(PreferenceKeys.RTM_SHOW_INTRO, true)) {
            addPage(introPage);
        }
        addPage(experimentPage);
        addPage(credentialsPage);
        addPage(modelChoicePage);
        addPage(uploadInfoPage);
        addPage(detailsPage);
        addPage(folderPage);
        addPage(finishPage);
    }

    @Override
    public boolean canFinish() {
        // Finishing is allowed only on the finish page; there the Next button is disabled as well
        // when the container is an ExportWizardDialog.
        final boolean result = getContainer().getCurrentPage() == finishPage;

        if (result) {
            IWizardContainer container = getContainer();
            if (container instanceof ExportWizardDialog) {
                ((ExportWizardDialog) container).setNextEnabled(false);
            }
        }

        return result;
    }

    /**
     * Nothing is left to do here because the export and upload already ran while moving to the
     * finish page.
     */
    public boolean performFinish() {
        return true;
    }

    @Override
    public IWizardPage getNextPage(IWizardPage page) {
        if (page == introPage) {
            // The preference is written later on the UI thread rather than during page navigation;
            // the intro is shown again next time only if the intro page reports complete. The
            // method then falls through to the default page order.
            Display.getCurrent().asyncExec(new Runnable() {
                @Override
                public void run() {
                    final boolean showNext = introPage.isComplete();
                    final IEclipsePreferences preferences = InstanceScope.INSTANCE.getNode("com.xj.miremex.ui");
                    preferences.putBoolean(PreferenceKeys.RTM_SHOW_INTRO, showNext);
                }
            });
        } else if (page == experimentPage) {
            // Either the credentials page on success or the finish page holding the error.
            return prepareModelExport(experimentPage.getExperiment());
        } else if (page == credentialsPage) {
            // Invalid input keeps the user on the credentials page; otherwise the login is checked
            // remotely.
            if (credentialsPage.validatePage()) {
                return validateLogin();
            } else {
                return credentialsPage;
            }
        } else if (page == modelChoicePage) {
            uploadInfoPage.initPage();

            // When isValid() is true, the upload page is filled from the local model; otherwise it
            // is filled from the chosen ModelDefinition and the info the service returns for its
            // id.
            if (modelChoicePage.isValid()) {
                uploadInfoPage.setModelName(model.getName());

                String description = model.getDescription();

                // A blank model description is replaced by the default text, which is later
                // compared in getEffectiveDescription.
                if ("".equals(description.trim())) {
                    description = defaultDescription;
                }

                uploadInfoPage.setModelDescription(description);
                uploadInfoPage.setExperiment(experimentPage.getExperiment());
                uploadInfoPage.setSourceIncluded(true);
            } else {
                final ModelDefinition modelDefinition = modelChoicePage.getModelDefinition();
                uploadInfoPage.setModelName(modelDefinition.getName());
                uploadInfoPage.setModelId(modelDefinition.getId());

                try {
                    if (rtmClient == null) {
                        rtmClient = new RTMClient();
                    }
                    final ModelInfo modelInfo = rtmClient.getModelInfo(modelDefinition.getId());
                    uploadInfoPage.setModelDescription(modelInfo.getData().getDescription());
                    uploadInfoPage.setAccessType(modelInfo.getData().getAccessType());
                    uploadInfoPage.setIconUrl(modelInfo.getData().getIconURL());

                    uploadInfoPage.setExperiment(experimentPage.getExperiment());
                    uploadInfoPage.setSourceIncluded(modelInfo.getData().isSourceIncluded());
                } catch (IOException e) {
                    finishPage.setErrorMessage(getErrorText(e));
                    ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
                    return finishPage;
                }
            }
        } else if (page == uploadInfoPage) {
            if (!uploadInfoPage.validatePage()) {
                return uploadInfoPage;
            }

            // Only valid upload details lead to the category fetch, which returns either the
            // details page or this page with an error.
            return fetchModelInfo();
        } else if (page == detailsPage) {
            if (detailsPage.validatePage()) {
                // When source is included, the user picks files on the folder page first;
                // otherwise the upload runs now with no archive.
                if (uploadInfoPage.isSourceIncluded()) {
                    folderPage.setModel(model);
                    return folderPage;
                } else {
                    return exportAndUpload(null);
                }
            } else {
                return detailsPage;
            }
        } else if (page == folderPage) {
            String modelFolder = model.getModelFolder();
            String absolutePath = model.getFileName();
            String relativePath = RelativePath.getRelativePath(new File(modelFolder), new File(absolutePath));
            // Strips the trailing ".alp" so the name has no extension; for a relative path
            // "sub/Model.alp" lastIndexOf returns 9 and the result is "sub/Model".
            if (relativePath.endsWith(".alp")) {
                int alpExtensionIndex = relativePath.lastIndexOf(".alp");
                relativePath = relativePath.substring(0, alpExtensionIndex);
            }

            final ModelExportRunnable exportRunnable = new ModelExportRunnable(model.getModelFolder(), relativePath, folderPage.getSelectedFiles());

            boolean errorCreateJar = false;
            File jarFile = null;

            try {
                // Runs on the UI thread (fork false) and cannot be cancelled; the archive is read
                // back from the runnable only after it completes.
                getContainer().run(false, false, exportRunnable);
                jarFile = exportRunnable.getArchiveFile();
            } catch (InvocationTargetException e) {
                // fetching the short error message
                Throwable iteratedException = e;
                // Walks to the innermost cause so the finish page shows the root error's message,
                // not the wrapper's.
                while (iteratedException.getCause() != null) {
                    iteratedException = iteratedException.getCause();
                }

                finishPage.setErrorMessage(getErrorText(iteratedException));
                ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), iteratedException);
                errorCreateJar = true;
            } catch (InterruptedException e) {
                finishPage.setErrorMessage(getErrorText(e));
                ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
                errorCreateJar = true;
            }

            // Any archive failure ends the wizard on the finish page with the error already set.
            if (errorCreateJar) {
                if (jarFile != null) {
                    jarFile.delete();
                }
                return finishPage;
            }

            return exportAndUpload(jarFile);
        }

        return super.getNextPage(page);
    }

    /**
     * Exports the chosen experiment into a fresh temporary folder, uploads it with the collected
     * page data and the optional archive, and always returns the finish page with either the model
     * URL or an error message. The finally block removes the temporary folder, a generated preview
     * image and the archive, and clears the exporter's static runnable context whether or not the
     * upload succeeded.
     */
    private IWizardPage exportAndUpload(final File zipFile) {
        final Experiment experiment = (Experiment) experimentPage.getExperiment();
        RtmUploadTask uploadTask;
        File exportFolder = null;
        String previewPath = null;
        try {
            exportFolder = FileUtils.createTempDirectory();
            System.out.println("exportFolder:" + exportFolder.getCanonicalPath() +
                    ", " + exportFolder.isDirectory() + ", " + exportFolder.exists());
            ModelExporter modelExporter = new ModelExporter(experiment, ModelExporter.ExportType.RUN_THE_MODEL,
                    ExportConstants.Platform.ALL, exportFolder.getCanonicalPath(), experimentPage.getSelectedLocale(), experimentPage.getRunOptions(), false);
            // ModelExporter keeps this context in static state, so the finally block resets it to
            // null.
            ModelExporter.setRunnableContext(getContainer());
            // a failed export is not uploaded
            if (!modelExporter.export()) {
                throw new IOException(DialogMessages.EXPORT_FAILED);
            }

            previewPath = uploadInfoPage.getPreviewImagePath();
            Dimension decorationsSize = FrameDecorations.getDecorationsSize();

            // The window size sent with the upload is the experiment frame plus the decoration
            // size; a frame 800 wide with decorations 16 wide gives 816.
            double width = experiment.getFrame().getWidth() + decorationsSize.width;
            double height = experiment.getFrame().getHeight() + decorationsSize.height;

            String appletClassName = getAppletClassName(experiment);

            final boolean containsWindow3D = ModelUtilities.containsWindow3D(model);

            uploadTask = new RtmUploadTask(getRtmClient(), uploadInfoPage.getModelId(), uploadInfoPage.getModelName(), getEffectiveDescription(),
                    detailsPage.getCategories(), detailsPage.getApplicationArea(), detailsPage.getSimulationMethods(), detailsPage.getTags(),
                    uploadInfoPage.getAccessType(), width, height, experiment.getMaximumMemory(), containsWindow3D, appletClassName,
                    exportFolder, previewPath, zipFile);

            // Forked off the UI thread and not cancellable; the task reports failure through
            // getErrorMessage rather than by throwing.
            getContainer().run(true, false, uploadTask);

            // Success clears any earlier error on the finish page; a URL is shown only when the
            // service returned one.
            if (uploadTask.getErrorMessage() == null) {
                finishPage.setErrorMessage(null);
                UploadResultData resultData = uploadTask.getUploadResult();
                if (resultData.getUrl() != null) {
                    finishPage.setModelUrl(resultData.getUrl());
                }
            } else {
                finishPage.setErrorMessage(uploadTask.getErrorMessage());
            }
        } catch (IOException e) {
            finishPage.setErrorMessage(getErrorText(e));
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
        } catch (InvocationTargetException e) {
            // fetching the short error message
            Throwable iteratedException = e;
            while (iteratedException.getCause() != null) {
                iteratedException = iteratedException.getCause();
            }

            finishPage.setErrorMessage(getErrorText(iteratedException));
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), iteratedException);
        } catch (InterruptedException e) {
            finishPage.setErrorMessage(getErrorText(e));
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
        } finally {
            // the preview made for the upload goes; the user's own image file stays
            if (previewPath != null && !uploadInfoPage.isPreviewFromFile()) {
                final File previewFile = new File(previewPath);
                previewFile.delete();
            }
            if (exportFolder != null) {
                try {
                    FileUtils.deleteDirectory(exportFolder);
                } catch (IOException e) {
                    ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
                }
            }
            if (zipFile != null && zipFile.exists()) {
                zipFile.delete();
            }
            ModelExporter.setRunnableContext(null);
        }

        return finishPage;
    }

    /**
     * When isValid() is true, a description whose similarity to the default text exceeds 0.8 is
     * sent empty; otherwise the user's text is sent unchanged.
     */
    private String getEffectiveDescription() {
        String userValue = uploadInfoPage.getModelDescription();

        if (modelChoicePage.isValid()) {
            if (similarity(defaultDescription, userValue) > 0.8) {
                return "";
            }
        }
        return userValue;
    }

    /**
     * Splits both texts into words at commas and whitespace, keeps the matching words from the
     * list that is not longer, and divides by the longer list's size, giving a value from 0 to 1.
     * With a default of "a b c d e" and a user value of "a b c d", 4 of the 4 user words match and
     * 4/5 = 0.8, which does not exceed the 0.8 threshold. Matching is case-sensitive, and repeated
     * words count once for each occurrence.
     */
    private static double similarity(String defaultDescription, String userValue) {
        if ("".equals(userValue.trim())) {
            return 0; // an empty value is not similar to anything
        }

        String defaultText = defaultDescription.replaceAll(",", " ");
        String userText = userValue.replaceAll(",", " ");

        ArrayList<String> defaultWords = new ArrayList<String>(Arrays.asList(defaultText.split("\\s+")));
        ArrayList<String> userWords = new ArrayList<String>(Arrays.asList(userText.split("\\s+")));

        if (userWords.size() > defaultWords.size()) {
            defaultWords.retainAll(userWords);
            return defaultWords.size() / (double) userWords.size();
        } else {
            userWords.retainAll(defaultWords);
            return userWords.size() / (double) defaultWords.size();
        }
    }

    private String getAppletClassName(IExperiment experiment) {
        // Package name "pkg" and experiment "Sim" give "pkg/Sim$Applet.class".
        return model.getJavaPackageName() + "/" + experiment.getName() + "$Applet.class";
    }

    /**
     * Fetches the category list, fills the details page and, for an existing remote model,
     * preloads its stored categories, application area, methods and tags; any error keeps the user
     * on the upload info page.
     */
    private IWizardPage fetchModelInfo() {

        final CategoriesFetchOperation fetchOperation = new CategoriesFetchOperation(getRtmClient());

        // Clears an error from an earlier attempt, because the check after the try block uses the
        // error message to decide which page to return.
        uploadInfoPage.setErrorMessage(null);
        try {
            getContainer().run(true, false, fetchOperation);

            if (fetchOperation.getErrorMessage() == null) {
                detailsPage.setRtmClient(getRtmClient());
                detailsPage.setCategoryData(fetchOperation.getCategories());

                if (!modelChoicePage.isValid()) {
                    final ModelDefinition modelDefinition = modelChoicePage.getModelDefinition();
                    // The rtmClient field is non-null here because getRtmClient was called when
                    // the operation was built.
                    final ModelInfo modelInfo = rtmClient.getModelInfo(modelDefinition.getId());
                    final ModelInfoData data = modelInfo.getData();
                    detailsPage.setCategories(data.getCategories());
                    detailsPage.setApplicationArea(data.getApplicationArea());
                    detailsPage.setSimulationMethods(data.getSimulationMethods());
                    // Tags come back as an array and are joined into one comma-separated string
                    // for the text field.
                    detailsPage.setTags(Strings.concatenate(data.getTags(), ", "));
                }
            } else {
                uploadInfoPage.setErrorMessage(fetchOperation.getErrorMessage());
            }
        } catch (InvocationTargetException e) {
            // fetching the short error message
            Throwable iteratedException = e;
            while (iteratedException.getCause() != null) {
                iteratedException = iteratedException.getCause();
            }

            uploadInfoPage.setErrorMessage(getErrorText(iteratedException));
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), iteratedException);
        } catch (IOException e) {
            uploadInfoPage.setErrorMessage(getErrorText(e));
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
        } catch (InterruptedException e) {
            uploadInfoPage.setErrorMessage(getErrorText(e));
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
        }

        if (uploadInfoPage.getErrorMessage() != null) {
            return uploadInfoPage;
        }

        // The details page is initialised only after a successful fetch.
        detailsPage.initPage();

        return detailsPage;
    }
    
    /**
     * Checks that the model can be exported with the chosen experiment, using the container as the
     * exporter's runnable context. Success also requires the model to have no logged errors; then
     * the credentials page is initialised and returned. Otherwise the finish page gets the error
     * text, plus a hint when the model's error log is non-empty.
     */
    private IWizardPage prepareModelExport(IExperiment experiment) {
        String errorMessage = ""; //$NON-NLS-1$
        boolean success = true;
        try {
            ModelExporter.setRunnableContext(getContainer());
            ModelExporter.prepareForExport(model, ModelExporter.ExportType.RUN_THE_MODEL, experiment);
        } catch (InvocationTargetException iException) {
            Throwable ex = iException;
            while (true) {
                if (ex.getCause() == null) {
                    break;
                }
                ex = ex.getCause();
            }
            errorMessage = getErrorText(ex);
            success = false;
        } catch (InterruptedException iException) {
            errorMessage = getErrorText(iException);
            success = false;        
        } finally {
            // Reset even after a failure so no page keeps the static context.
            ModelExporter.setRunnableContext(null);
        }

        // Checked even when preparation already failed, so the hint also appears alongside an
        // exception message if the model has errors.
        boolean errorLoggerHasErrors = model.hasErrors(true);
        if (success && errorLoggerHasErrors) {
            // report errors found in the model during the export check
            errorMessage = String.format(UiMessages.RTM_MODEL_HAS_ERRORS, model.getName());
            success = false;        
        }
        
        if (!success) {
            finishPage.setErrorMessage(errorMessage);
            if (errorLoggerHasErrors) {
                finishPage.setDetail(UiMessages.RTM_MODEL_ERRORS_HINT);
            }
        }
        
        if (success) {
            credentialsPage.initPage();
            return credentialsPage;
        }
        return finishPage;        
    }

    /**
     * Logs in by listing the user's models with the entered values, the ones savePreferences later
     * stores as login and password. The credentials are saved only when the fetch succeeds; the
     * user stays on the credentials page whenever any error message is set.
     */
    private IWizardPage validateLogin() {
        RtmModelsFetchJob modelsFetchJob = new RtmModelsFetchJob(getRtmClient(), credentialsPage.getSelectedPath(), credentialsPage.getSelectedName());

        credentialsPage.setErrorMessage(null);
        try {
            getContainer().run(true, false, modelsFetchJob);

            if (modelsFetchJob.getErrorMessage() == null) {
                savePreferences();
                modelChoicePage.setModelDefinitions(modelsFetchJob.getModels());
            } else {
                credentialsPage.setErrorMessage(modelsFetchJob.getErrorMessage());
            }
        } catch (InvocationTargetException e) {
            // fetching the short error message
            Throwable iteratedException = e;
            while (iteratedException.getCause() != null) {
                iteratedException = iteratedException.getCause();
            }

            credentialsPage.setErrorMessage(getErrorText(iteratedException));
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), iteratedException);
        } catch (InterruptedException e) {
            credentialsPage.setErrorMessage(getErrorText(e));
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
        }

        return credentialsPage.getErrorMessage() != null ? credentialsPage : modelChoicePage;
    }

    /**
     * Stores the login; the password is stored encrypted with DesStringCipher only when the
     * remember option is checked, and any stored password is removed otherwise.
     */
    private void savePreferences() {
        IEclipsePreferences preferences = InstanceScope.INSTANCE.getNode("com.xj.miremex.ui");

        preferences.put(PreferenceKeys.RTM_LOGIN, credentialsPage.getSelectedPath());
        boolean toRemember = credentialsPage.isOptionChecked();
        preferences.putBoolean(PreferenceKeys.RTM_REMEMBER_PASSWORD, toRemember);
        if (toRemember) {
            String password = credentialsPage.getSelectedName();
            DesStringCipher cipher = new DesStringCipher();
            String passwordEncrypted = cipher.encrypt(password);
            preferences.put(PreferenceKeys.RTM_PASSWORD, passwordEncrypted);
        } else {
            preferences.remove(PreferenceKeys.RTM_PASSWORD);
        }
    }

    /**
     * Creates the client on first call and returns the same instance afterwards.
     */
    private RTMClient getRtmClient() {
        RTMClient client;
        if (rtmClient != null) {
            client = rtmClient;
        } else {
            rtmClient = new RTMClient();
            client = rtmClient;
        }
        return client;
    }

    /** The exception's message, or the unknown-error text when it has none. */
    static String getErrorText(Throwable e) {
        return e.getMessage() == null ? UiMessages.UNKNOWN_ERROR : e.getMessage();
    }
}
