/*
 * Saves an existing model under the file name chosen in the wizard page and carries its image
 * files along to the new model folder. createModel renames the model and points its folder and
 * file name at the chosen location. It then walks the element tree with collectImageFiles to
 * gather image paths, rewriting the stored names to bare file names and turning names that contain
 * ".tmp." into ".png" names. Each gathered image is found either as given or relative to the old
 * model folder. It is skipped when an identical file already sits at the destination, compared
 * first by length and then byte by byte. The wizard shows a single name page and can finish once
 * that page is complete.
 */
package com.miremex.ui;

import com.xj.miremex.application.MireMexUIPlugin;
import com.xj.miremex.objectmodel.elements.AbstractModelElement;
import com.xj.miremex.objectmodel.elements.MiremexWorkspace;
import com.xj.miremex.objectmodel.elements.IContainer;
import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.objectmodel.elements.graphical.shapes.Image;
import com.xj.miremex.util.ErrorHandlingUtils;
import com.xj.miremex.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Wizard that saves an existing model under a new file and copies its images
 * next to the new model file.
 */
public class NewModelWizard2 extends NewModelWizard {

    /**
     * The model passed in is edited in place and returned by createModel rather than a new model
     * being built.
     */
    private final Model model;

    public NewModelWizard2(MiremexWorkspace workspace, final Model model) {
        super(workspace, model.getName());
        this.model = model;
    }

    @Override
    protected Model createModel(String name, String description) {
        model.setName(name);
        model.setEngineVersion("6");
        // The old folder is read before setModelFolder overwrites it, because unreadable image
        // paths are retried relative to it; the trailing separator lets plain concatenation with
        // an image name form a path.
        String modelFolderPath = model.getModelFolder();
        if (!modelFolderPath.endsWith(File.separator)) {
            modelFolderPath += File.separator;
        }

        // The new folder is the parent of the chosen file name: path is its string form, used for
        // the model folder and the destination names, and imagePath is the File used to create the
        // folder.
        String path = new File(getName()).getParent();
        File imagePath = new File(getName()).getParentFile();

        if (!path.endsWith(File.separator)) {
            path += File.separator;
        }

        model.setModelFolder(path);
        model.setFileName(getName());

        List<String> imageNames = new ArrayList<String>();
        collectImageFiles(model, imageNames);
        // The folder is created only when at least one image was collected.
        if (!imageNames.isEmpty() && !imagePath.exists()) {
            imagePath.mkdirs();
        }

        for (String imageName : imageNames) {
            File imageFile = new File(imageName);
            // An image is tried first as given, then relative to the old model folder; one
            // readable in neither place is reported and skipped.
            if (!imageFile.canRead()) {
                imageFile = new File(modelFolderPath+imageName);
                if (!imageFile.canRead()) {
                    System.err.println("ImportModelWizard.createNewModel(): could not read \""+imageName+"\"");
                    continue;
                }
            }

            // The destination uses the name from toPngName, so "chart.tmp.3.png" is copied as
            // "chart.png", the same name collectImageFiles wrote into the model.
            File destinationFile = new File(path + toPngName(imageFile.getName()));
            boolean copy = true;
            // The byte comparison runs only when both files exist and have equal length; in every
            // other case copy stays true.
            if (imageFile.exists() && destinationFile.exists() && imageFile.length() == destinationFile.length()) {
                // image file name is potentially the same: compare files
                FileInputStream inputStream1 = null;
                FileInputStream inputStream2 = null;
                try {
                    inputStream1 = new FileInputStream(imageFile);
                    inputStream2 = new FileInputStream(destinationFile);
                    byte[] buf1 = new byte[2048];
                    byte[] buf2 = new byte[buf1.length];
                    boolean equal = true;
                    while (true) {
                        int r1 = inputStream1.read(buf1);
                        int r2 = inputStream2.read(buf2);
                        if (r1 != r2) {
                            equal = false;
                        } else {
                            if (r1 == -1) {
                                break;
                            }
                            // After a short final read, bytes from the previous chunk remain past
                            // r1 in both buffers; zeroing them lets Arrays.equals compare whole
                            // buffers, e.g. after reading 500 bytes, positions 500 to 2047 are
                            // zeroed in both.
                            if (r1 < buf1.length) {
                                Arrays.fill(buf1, r1, buf1.length, (byte) 0);
                                Arrays.fill(buf2, r2, buf2.length, (byte) 0);
                            }
                            equal &= Arrays.equals(buf1, buf2);
                        }
                        if (!equal) {
                            break;
                        }
                    }
                    inputStream1.close();
                    inputStream2.close();
                    // On an IOException this line is not reached, so copy stays true and the image
                    // is copied anyway.
                    if (equal) {
                        copy = false;
                    }
                } catch (IOException e) {
                    ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
                } finally {
                    // closeQuietly accepts streams that were never opened (null) as well as those
                    // already closed above.
                    closeQuietly(inputStream1);
                    closeQuietly(inputStream2);
                }
            }
            if (copy) {
                FileUtils.copyFile(destinationFile, imageFile);
            }
        }

        return model;
    }

    /**
     * Cuts the name at the first ".tmp." and appends ".png", e.g. "a.tmp.xyz" becomes "a.png"; a
     * name without that marker is returned unchanged.
     */
    private static String toPngName(String imageName) {
        int idx = imageName.indexOf(".tmp.");
        if (idx >= 0) {
            return imageName.substring(0, idx) + ".png";
        }
        return imageName;
    }

    /**
     * Logs rather than throws, so a failure closing the first stream still lets the second one be
     * closed.
     */
    private static void closeQuietly(FileInputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
            }
        }
    }

    /**
     * Walks the tree depth first and adds each Image's original path strings to imageNames before
     * rewriting them, so the copy loop still sees source paths while the model keeps only bare
     * file names; duplicate paths are not filtered. Because the comparison uses the base name, a
     * path with a folder such as "img/x.png" is also rewritten, here to "x.png".
     */
    private static void collectImageFiles(IContainer container, Collection<String> imageNames) {
        for (AbstractModelElement child : container.getChildren()) {
            if (child instanceof Image) {
                List<String> imageName = ((Image)child).getImages();
                imageNames.addAll(imageName);
                for (int i = 0; i < imageName.size(); i++) {
                    String str = imageName.get(i);
                    String newName = toPngName(new File(str).getName());
                    if (!newName.equals(str)) {
                        ((Image)child).setImage(i, newName);
                    }
                }
            }
            // An element that is both an Image and an IContainer is collected and also descended
            // into.
            if (child instanceof IContainer) {
                collectImageFiles((IContainer) child, imageNames);
            }
        }
    }

    @Override
    public final void addPages() {
        // The single page gets both description messages joined by a newline; createModelPage
        // ignores the image descriptor and initial name it is given.
        modelPage = createModelPage(
                workspace, description, getDefaultTitle(),
                UiMessages.NEW_MODEL_DESCRIPTION_1 + "\n" + UiMessages.NEW_MODEL_DESCRIPTION_2,
                null, initialName);

        addPage(modelPage);
    }

    @Override
    protected String getDefaultTitle() {
        return UiMessages.NEW_MODEL_PAGE_TITLE;

    }

    @Override
    protected ModelNamePage3 createModelPage(MiremexWorkspace workspace, String description, String title,
                                                     String msgDescription,
                                                     String imageDescriptor, String initialName) {
        // Passes an empty string and true in place of the imageDescriptor and initialName
        // arguments.
        return new ModelNamePage3(workspace, description, title, msgDescription, "", true);
    }

    @Override
    public boolean canFinish() {
        // Finishing depends only on the name page being complete.
        return modelPage.isPageComplete();
    }
}
