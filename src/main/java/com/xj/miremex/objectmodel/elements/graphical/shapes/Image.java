package com.xj.miremex.objectmodel.elements.graphical.shapes;

import com.xj.miremex.objectmodel.elements.Model;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * An image shape. It shows one of its image files, which are named relative to the folder of
 * its model.
 */
public class Image extends AbstractShape {

    private List<String> images = new ArrayList<String>();

    /**
     * The names of the image files, in order, relative to the model folder.
     */
    public List<String> getImages() {
        return Collections.unmodifiableList(images);
    }

    public void addImage(String fileName) {
        images.add(fileName);
    }

    public void setImage(int index, String fileName) {
        images.set(index, fileName);
    }

    /**
     * The image files as absolute paths, resolved against the folder of the model that holds the
     * image now; outside any model, against the current folder.
     */
    public Collection<String> getAbsoluteImageFiles() {
        Model model = getModel();
        List<String> files = new ArrayList<String>();
        for (String image : images) {
            File file = new File(image);
            if (!file.isAbsolute() && model != null && model.getModelFolder() != null) {
                file = new File(model.getModelFolder(), image);
            }
            files.add(file.getAbsolutePath());
        }
        return files;
    }

    /**
     * A copy with its own list of image files.
     */
    @Override
    public Image clone() throws CloneNotSupportedException {
        Image copy = (Image) super.clone();
        copy.images = new ArrayList<String>(images);
        return copy;
    }
}
