package com.xj.miremex.objectmodel.elements.library;

import com.xj.miremex.objectmodel.elements.AbstractModelElement;
import com.xj.miremex.objectmodel.elements.ActiveObjectClass;

/**
 * An active object class that its library packs, with the icons that stand for it in the palette
 * of the models that use the library. The entry belongs to the library; the class to the model.
 */
public class AOCEntry extends AbstractModelElement {

    static {
        declareProperty(AOCEntry.class, "Icon 16", AOCEntry::getIcon16, (e, v) -> e.setIcon16((String) v)); //$NON-NLS-1$
        declareProperty(AOCEntry.class, "ICON 32", AOCEntry::getIcon32, (e, v) -> e.setIcon32((String) v)); //$NON-NLS-1$
    }

    private ActiveObjectClass activeObjectClass;
    private String icon16;
    private String icon32;

    /**
     * For the model files.
     */
    private AOCEntry() {
    }

    public AOCEntry(ActiveObjectClass activeObjectClass) {
        this.activeObjectClass = activeObjectClass;
    }

    public ActiveObjectClass getActiveObjectClass() {
        return activeObjectClass;
    }

    /**
     * Packs the given class instead, as a library file holds copies of the classes.
     */
    public void setActiveObjectClass(ActiveObjectClass activeObjectClass) {
        this.activeObjectClass = activeObjectClass;
    }

    /**
     * The class's name.
     */
    @Override
    public String getName() {
        return activeObjectClass == null ? super.getName() : activeObjectClass.getName();
    }

    /**
     * The file of the 16-pixel icon in the model folder, or null for the common icon.
     */
    public String getIcon16() {
        return icon16;
    }

    public void setIcon16(String icon16) {
        this.icon16 = icon16;
    }

    /**
     * The file of the 32-pixel icon in the model folder, or null for the common icon.
     */
    public String getIcon32() {
        return icon32;
    }

    public void setIcon32(String icon32) {
        this.icon32 = icon32;
    }
}
