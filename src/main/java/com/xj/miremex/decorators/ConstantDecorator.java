/*
 * Adds the "constant" overlay image to an element's label when the element adapts to a property
 * source whose "Constant" property is Boolean true. Elements that are not adaptable or have no
 * property source are left undecorated.
 */
package com.xj.miremex.decorators;

import com.xj.miremex.ImageManager;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.ui.views.properties.IPropertySource;

public class ConstantDecorator extends BaseDecorator {

  @Override
  public void decorate(Object element, IDecoration decoration) {
    if (element instanceof IAdaptable) {
      IAdaptable adaptable = (IAdaptable)element;
      IPropertySource source = (IPropertySource)adaptable.getAdapter(IPropertySource.class);
      if (source != null) {
        Boolean bConstant = (Boolean)source.getPropertyValue("Constant");
        // A null property value is treated like false, so no overlay is added.
        if (bConstant != null && bConstant.equals(true)) {
          decoration.addOverlay(im.findImage("constant", ImageManager.ImageType.DECORATION));
        }
      }
    }
  }

}
