/*
 * Adds the "array" overlay image to an element's label when the element adapts to a property
 * source whose "Array" property is Boolean true. Elements that are not adaptable or have no
 * property source are left undecorated.
 */
package com.xj.miremex.decorators;

import com.xj.miremex.ImageManager;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.ui.views.properties.IPropertySource;

public class ArrayDecorator extends BaseDecorator {

  @Override
  public void decorate(Object element, IDecoration decoration) {

    if (element instanceof IAdaptable) {
      IAdaptable adaptable = (IAdaptable)element;
      IPropertySource source = (IPropertySource)adaptable.getAdapter(IPropertySource.class);
      if (source == null) {
        return;
      }
      Boolean isArray = (Boolean)source.getPropertyValue("Array");
      // A null property value leaves the label undecorated, exactly as false does.
      if (isArray != null && isArray.equals(true)) {
        decoration.addOverlay(im.findImage("array", ImageManager.ImageType.DECORATION));
      }
    }
  }

}
