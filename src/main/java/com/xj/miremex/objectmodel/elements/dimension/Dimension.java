package com.xj.miremex.objectmodel.elements.dimension;

import com.xj.miremex.objectmodel.elements.AbstractContainerElement;
import com.xj.miremex.objectmodel.elements.AbstractModelElement;
import com.xj.miremex.objectmodel.elements.references.DimensionItemReference;
import com.xj.miremex.objectmodel.elements.references.DimensionReference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A dimension of the model, the index type of array variables. An enumeration has its items as
 * its children; a range has the integers of its range text. A dimension may extend another, its
 * super dimension, and then takes a part of the super dimension's items.
 */
public class Dimension extends AbstractContainerElement {

    static {
        declareProperty(Dimension.class, "Super Dimension", Dimension::getSuperDimensionReference, //$NON-NLS-1$
                (d, v) -> d.setSuperDimensionReference((DimensionReference) v));
    }

    private DimensionTypeEnum type = DimensionTypeEnum.enumeration;
    private String range;
    private DimensionReference superDimensionReference;
    private List<DimensionItemReference> superDimensionItemReferences = new ArrayList<DimensionItemReference>();

    public Dimension() {
    }

    public Dimension(String name) {
        setName(name);
    }

    public DimensionTypeEnum getType() {
        return type;
    }

    public void setType(DimensionTypeEnum type) {
        this.type = type;
    }

    /**
     * The range of a range dimension, as the user wrote it; null for an enumeration.
     */
    public String getRange() {
        return range;
    }

    public void setRange(String range) {
        this.range = range;
    }

    /**
     * Only items.
     */
    @Override
    public boolean acceptAsChild(AbstractModelElement element) {
        return element instanceof DimensionItem && super.acceptAsChild(element);
    }

    /**
     * Adds the item after the others.
     */
    public void addItem(DimensionItem item) {
        addModelElement(item);
    }

    /**
     * The items of the dimension itself, in order; those taken from a super dimension are its
     * super dimension item references.
     */
    public List<DimensionItem> getItems() {
        List<DimensionItem> items = new ArrayList<DimensionItem>();
        for (AbstractModelElement child : getChildren()) {
            if (child instanceof DimensionItem) {
                items.add((DimensionItem) child);
            }
        }
        return items;
    }

    public DimensionItem getItem(int index) {
        return getItems().get(index);
    }

    public int getItemCount() {
        return getItems().size();
    }

    /**
     * The dimension this one extends, or null.
     */
    public DimensionReference getSuperDimensionReference() {
        return superDimensionReference;
    }

    public void setSuperDimensionReference(DimensionReference superDimensionReference) {
        this.superDimensionReference = superDimensionReference;
    }

    /**
     * The items of the super dimension that this dimension takes, in order.
     */
    public List<DimensionItemReference> getSuperDimensionItemReferences() {
        return Collections.unmodifiableList(superDimensionItemReferences);
    }

    public DimensionItemReference getSuperDimensionItemReference(int index) {
        return superDimensionItemReferences.get(index);
    }

    public int getSuperDimensionItemReferenceCount() {
        return superDimensionItemReferences.size();
    }

    public void addSuperDimensionItemReference(DimensionItemReference reference) {
        superDimensionItemReferences.add(reference);
    }

    /**
     * A copy with its own list of super dimension item references, which name the same items.
     */
    @Override
    public Dimension clone() throws CloneNotSupportedException {
        Dimension copy = (Dimension) super.clone();
        copy.superDimensionItemReferences = new ArrayList<DimensionItemReference>(superDimensionItemReferences);
        return copy;
    }
}
