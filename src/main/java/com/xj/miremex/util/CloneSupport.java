package com.xj.miremex.util;

import com.xj.miremex.objectmodel.elements.AbstractModelElement;
import com.xj.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/**
 * Mends copies of model elements made together: a copy refers to the copies of the elements that
 * its original referred to, and does not cover its original.
 */
public final class CloneSupport {

    /** How far a copy is moved from an original at the same place. */
    private static final double PASTE_OFFSET = 10;

    private CloneSupport() {
    }

    /**
     * Where a copy's parent, or one of its properties, is an original that was copied too, the
     * copy gets that original's copy in its place.
     */
    public static void restoreClonesRelations(Map<AbstractModelElement, AbstractModelElement> cloneByOriginal) {
        for (AbstractModelElement clone : cloneByOriginal.values()) {
            AbstractModelElement parentClone = cloneByOriginal.get(clone.getParent());
            if (parentClone != null) {
                clone.setParent(parentClone);
            }
            for (String propertyName : clone.getPropertyNames()) {
                Object value = clone.getPropertyValue(propertyName);
                if (value instanceof AbstractModelElement && cloneByOriginal.containsKey(value)) {
                    clone.setPropertyValue(propertyName, cloneByOriginal.get(value));
                }
            }
        }
    }

    /**
     * Leaves out the copies that belong to no element: those whose parent was not copied with them.
     */
    public static void fixElementsToPaste(Collection<AbstractModelElement> clones) {
        for (Iterator<AbstractModelElement> it = clones.iterator(); it.hasNext();) {
            if (it.next().getParent() == null) {
                it.remove();
            }
        }
    }

    /**
     * Moves each graphical copy that lies in the same container as its original, at the same
     * place, a little down and to the right, so that it does not hide the original.
     */
    public static void fixCloneCoordinates(Map<AbstractModelElement, AbstractModelElement> cloneByOriginal) {
        for (Map.Entry<AbstractModelElement, AbstractModelElement> entry : cloneByOriginal.entrySet()) {
            if (entry.getKey() instanceof AbstractGraphicalElement && entry.getValue() instanceof AbstractGraphicalElement
                    && entry.getKey().getParent() == entry.getValue().getParent()) {
                AbstractGraphicalElement original = (AbstractGraphicalElement) entry.getKey();
                AbstractGraphicalElement clone = (AbstractGraphicalElement) entry.getValue();
                if (original.getX() == clone.getX() && original.getY() == clone.getY()) {
                    clone.setX(clone.getX() + PASTE_OFFSET);
                    clone.setY(clone.getY() + PASTE_OFFSET);
                }
            }
        }
    }
}
