/*
 * Overlays the "3d" image on animation layer elements whose draw mode, as returned by
 * ModelUtilities.getDrawMode, reports that they are shown in 3D.
 */
package com.xj.miremex.decorators;

import com.xj.miremex.ImageManager;
import com.xj.miremex.objectmodel.elements.graphical.AbstractAnimationLayerElement;
import com.xj.miremex.objectmodel.elements.util.ModelUtilities;

import org.eclipse.jface.viewers.IDecoration;

public class Element3dDecorator extends BaseDecorator {

  @Override
  public void decorate(Object element, IDecoration decoration) {
    // Any other kind of object, including null, is skipped without a decoration.
    if (!(element instanceof AbstractAnimationLayerElement)) return;
    
    AbstractAnimationLayerElement presentElement = (AbstractAnimationLayerElement) element;
    
    if (ModelUtilities.getDrawMode(presentElement).isShowIn3D()) 
      decoration.addOverlay(im.findImage("3d", ImageManager.ImageType.DECORATION));
  }

}
