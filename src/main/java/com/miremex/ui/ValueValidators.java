package com.miremex.ui;

import com.xj.miremex.objectmodel.elements.AbstractModelElement;
import com.xj.miremex.objectmodel.elements.IContainer;
import com.xj.miremex.objectmodel.support.indication.ElementNameValidation;

import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Checks of the values typed in the fields of wizard pages: each gives OK, or an error that says
 * what is wrong.
 */
public final class ValueValidators {

    private static final String PLUGIN_ID = "com.xj.miremex.ui"; //$NON-NLS-1$

    private ValueValidators() {
    }

    /**
     * A name for a new element of the container: a Java identifier that no element of the
     * container has yet.
     */
    public static IStatus validateElementName(IContainer container, String name) {
        return ElementNameValidation.elementNameValidation(AbstractModelElement.class, name, null, container,
                UiMessages.elementNameLabel);
    }

    /**
     * A name that is none of the given names.
     */
    public static IStatus validateUniqueName(List<String> names, String name) {
        return names.contains(name) ? error(ValidationMessages.duplicateName) : Status.OK_STATUS;
    }

    public static IStatus validateInteger(String text) {
        try {
            Integer.parseInt(text.trim());
            return Status.OK_STATUS;
        } catch (NumberFormatException e) {
            return error(ValidationMessages.invalidNumberFormat);
        }
    }

    /**
     * An integer over 0.
     */
    public static IStatus validatePositiveInteger(String text) {
        return validateIntegerComparison(text, 0, false);
    }

    /**
     * An integer over the bound, or equal to it too when equalAllowed.
     */
    public static IStatus validateIntegerComparison(String text, int bound, boolean equalAllowed) {
        IStatus status = validateInteger(text);
        if (!status.isOK()) {
            return status;
        }
        int value = Integer.parseInt(text.trim());
        return value > bound || equalAllowed && value == bound ? Status.OK_STATUS : error(ValidationMessages.negativeValueError);
    }

    /**
     * A number over 0.
     */
    public static IStatus validatePositiveDouble(String text) {
        double value;
        try {
            value = Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return error(ValidationMessages.invalidNumberFormat);
        }
        return value > 0 ? Status.OK_STATUS : error(ValidationMessages.negativeValueError);
    }

    private static IStatus error(String message) {
        return new Status(IStatus.ERROR, PLUGIN_ID, message);
    }
}
