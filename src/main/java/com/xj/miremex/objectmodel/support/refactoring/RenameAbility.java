package com.xj.miremex.objectmodel.support.refactoring;

import com.miremex.ui.CommandLabels;
import com.xj.miremex.objectmodel.elements.AbstractModelElement;
import com.xj.miremex.objectmodel.elements.IContainer;

/**
 * How an element may be renamed.
 */
public enum RenameAbility {
    /** Not at all: only the elements of a container have names the user gives. */
    DISABLED,
    /** Its name alone changes: no code of a model is searched for it. */
    SIMPLE_RENAME,
    /** Its name changes, and so does each piece of code of its model that names it. */
    RENAME_WITH_REFERENCES;

    public static RenameAbility get(AbstractModelElement element) {
        if (!(element.getParent() instanceof IContainer)) {
            return DISABLED;
        }
        if (element.getModel() == null || element.isExcludeFromBuild()) {
            return SIMPLE_RENAME;
        }
        return RENAME_WITH_REFERENCES;
    }

    /**
     * What the user should know before a simple rename, or null when nothing.
     */
    public static String getElementRenameWarning(AbstractModelElement element) {
        return element.getModel() != null && element.isExcludeFromBuild() ? CommandLabels.renameExcludedWarning : null;
    }

    /**
     * Why the rename of the element is a simple one.
     */
    public static String getSimpleRenameReason(AbstractModelElement element) {
        return CommandLabels.renameOutsideModelReason;
    }
}
