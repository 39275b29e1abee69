package com.xj.miremex.decorators;

import org.eclipse.jface.viewers.ILightweightLabelDecorator;
import org.eclipse.jface.viewers.LabelProvider;

import com.xj.miremex.ImageManager;
import com.xj.miremex.application.MireMexUIPlugin;

/**
 * Base of the decorators that add overlays to the elements of the model tree.
 */
public abstract class BaseDecorator extends LabelProvider implements ILightweightLabelDecorator {

    protected static final ImageManager im = ImageManager.getInstance(MireMexUIPlugin.getDefault().getBundle());
}
