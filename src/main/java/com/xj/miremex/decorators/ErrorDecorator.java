/*
 * Marks indicatable model elements with an error or a warning overlay. It gathers the element's
 * own indicators and, for an action chart, its child indicators too. The error image is shown if
 * any of them is of type ERROR. Otherwise, if at least one indicator exists and the SHOW_WARNINGS
 * preference is on, the warning image is shown. Any throwable raised along the way is logged and
 * not rethrown.
 */
package com.xj.miremex.decorators;

import com.xj.miremex.ImageManager;
import com.xj.miremex.application.MireMexUIPlugin;
import com.xj.miremex.objectmodel.elements.graphical.action.ActionChart;
import com.xj.miremex.objectmodel.support.indication.IIndicatable;
import com.xj.miremex.objectmodel.support.indication.Indicator;
import com.xj.miremex.objectmodel.support.indication.IndicatorTypeEnum;
import com.xj.miremex.preferences.MireMexPreferencesPlugin;
import com.miremex.ui.PreferenceKeys;
import com.xj.miremex.util.ErrorHandlingUtils;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

public class ErrorDecorator extends BaseDecorator {
  
  @Override
  public void decorate(Object element, IDecoration decoration) 
  {
    
    try {
      if (!(element instanceof IIndicatable))
        return;
      
      IIndicatable indicatable = (IIndicatable)element;
      
      
      // The indicators are copied into a new list, so adding a chart's child indicators leaves the
      // collection returned by getIndicators unchanged.
      Collection<Indicator> errors = new ArrayList<Indicator>(indicatable.getIndicators(true));
      
      if (element instanceof ActionChart) {
        errors.addAll(((ActionChart)element).getChildIndicators());
      }
      
      if (!errors.isEmpty()) 
      {
        boolean IsError = false;
        // One ERROR is enough and the loop stops at the first one. For example, [WARNING, ERROR]
        // gives the error overlay, while [WARNING] gives the warning overlay only when the
        // preference is set.
        for (Indicator i : errors) {
          if (i.getType().equals(IndicatorTypeEnum.ERROR)) {
            IsError = true;
            break;
          }
        }
        if (IsError) {
          decoration.addOverlay(im.findImage("error", ImageManager.ImageType.DECORATION));
        } 
        else if (((ScopedPreferenceStore) MireMexPreferencesPlugin.getDefault().getPreferenceStore()).getBoolean(PreferenceKeys.SHOW_WARNINGS)) {
          decoration.addOverlay(im.findImage("warning", ImageManager.ImageType.DECORATION));
        }
      }
    }
    catch (Throwable t) {
      // Catching Throwable keeps a failure on one element from escaping decorate.
      ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), t);
    }

  }
}
