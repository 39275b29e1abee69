package com.miremex.ui;

import com.xj.miremex.application.MireMexUIPlugin;
import com.xj.miremex.components.palletecomposites.GraphicsItemDescriptor;
import com.xj.miremex.components.palletecomposites.GraphicsPage;
import com.xj.miremex.components.palletecomposites.ParsePicturesUtils;
import com.xj.miremex.components.palletecomposites.layout.GraphicsLayout;
import com.xj.miremex.components.palletecomposites.layout.ListLayout;

/**
 * A page of the pictures that an agent can look like, read from a pictures file of the UI
 * plug-in: each picture is an agent type whose first element is the picture, listed under its
 * category. A file that is absent gives an empty page.
 */
public class AnimationContainerPage extends GraphicsPage {

    private final GraphicsLayout layout = new ListLayout();

    /**
     * @param pageFileName the path of the pictures file in the UI plug-in, also the page's name
     */
    public AnimationContainerPage(String pageFileName) {
        pageName = pageFileName;
        for (GraphicsItemDescriptor descriptor : ParsePicturesUtils.getItemDescriptors(pageFileName, MireMexUIPlugin.getDefault())) {
            addItem(new ActiveObjectPaletteItem(descriptor.getPictureName(), descriptor.getPictureImage(), descriptor.getPictureData()),
                    descriptor.getCategoryName());
        }
    }

    @Override
    public GraphicsLayout getLayout() {
        return layout;
    }
}
