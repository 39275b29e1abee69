package com.xj.miremex.components;

import com.xj.miremex.objectmodel.elements.AbstractModelElement;

import org.eclipse.swt.custom.StyledText;

/**
 * The code wizard as seen by the property sheet: told which element's code property, and which
 * text widget, it inserts into.
 */
public interface ICodeWizardAction {

    /**
     * Tells the wizard the element, the name of its code property and the text widget being
     * edited; any of them null when there is nothing to insert into.
     */
    void selectionChanged(AbstractModelElement selectedElement, String propertyName, StyledText widget);
}
