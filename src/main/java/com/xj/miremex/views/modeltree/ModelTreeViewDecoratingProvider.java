/*
 * Label provider for the model tree that passes a styled label provider through the workbench's
 * label decorator, so base labels get decorations added. It changes one inherited behaviour: model
 * elements flagged as excluded from build get the system gray foreground. Every other element
 * keeps the inherited colour.
 */
package com.xj.miremex.views.modeltree;

import com.xj.miremex.objectmodel.elements.AbstractModelElement;

import org.eclipse.jface.viewers.DecoratingStyledCellLabelProvider;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public class ModelTreeViewDecoratingProvider extends DecoratingStyledCellLabelProvider {
    
    public ModelTreeViewDecoratingProvider(DelegatingStyledCellLabelProvider.IStyledLabelProvider provider) {
        super(provider, 
        		PlatformUI.getWorkbench().getDecoratorManager().getLabelDecorator(),
        		null);        
    }
    
    public Color getForeground(Object element) {
        if (element instanceof AbstractModelElement) {
            AbstractModelElement modelElement = (AbstractModelElement) element;
            if (modelElement.isExcludeFromBuild()) {
                return Display.getCurrent().getSystemColor(SWT.COLOR_GRAY);
            }
        }
        return super.getForeground(element);
    }
}
