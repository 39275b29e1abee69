package com.xj.miremex.objectmodel.elements.graphical;

/**
 * The shape that shows an embedded object in the presentation of the agent type that holds it.
 */
public class EmbeddedObjectPresentation extends AbstractAnimationLayerElement {

    private EmbeddedObject owner;

    /**
     * The embedded object shown.
     */
    public EmbeddedObject getOwner() {
        return owner;
    }

    public void setOwner(EmbeddedObject owner) {
        this.owner = owner;
    }

    @Override
    public EmbeddedObjectPresentation clone() throws CloneNotSupportedException {
        return (EmbeddedObjectPresentation) super.clone();
    }
}
