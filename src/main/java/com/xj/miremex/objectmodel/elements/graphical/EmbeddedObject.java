package com.xj.miremex.objectmodel.elements.graphical;

import com.xj.miremex.objectmodel.elements.references.ClassReference;
import com.xj.miremex.util.IdGenerator;

import java.util.ArrayList;
import java.util.List;

/**
 * An agent embedded in an agent type, or a population of such agents: an agent of the type its
 * reference names. Its presentation, the shape that shows it, is an element beside it in the same
 * container, and goes with it when it is copied or deleted.
 */
public class EmbeddedObject extends AbstractGraphicalElement {

    private ClassReference aocReference;
    private EmbeddedObjectPresentation presentation = createPresentation();
    private List<StatisticsItem> statistics = new ArrayList<StatisticsItem>();

    private EmbeddedObjectPresentation createPresentation() {
        EmbeddedObjectPresentation shape = new EmbeddedObjectPresentation();
        shape.setId(IdGenerator.getId());
        shape.setOwner(this);
        return shape;
    }

    /**
     * The reference to the agent type of the embedded agent, or null while it names none.
     */
    public ClassReference getAocReference() {
        return aocReference;
    }

    public void setAocReference(ClassReference aocReference) {
        this.aocReference = aocReference;
    }

    /**
     * The shape that shows the embedded object; its owner is this object.
     */
    public EmbeddedObjectPresentation getPresentation() {
        return presentation;
    }

    /**
     * The statistics computed over the agents of the population, each with this object as its
     * parent.
     */
    public List<StatisticsItem> getStatistics() {
        return statistics;
    }

    /**
     * The copy has a copy of the presentation, owned by the copy and not yet in any container, and
     * copies of the statistics.
     */
    @Override
    public EmbeddedObject clone() throws CloneNotSupportedException {
        EmbeddedObject copy = (EmbeddedObject) super.clone();
        copy.presentation = presentation.clone();
        copy.presentation.setOwner(copy);
        copy.statistics = new ArrayList<StatisticsItem>();
        for (StatisticsItem item : statistics) {
            StatisticsItem itemCopy = (StatisticsItem) item.clone();
            itemCopy.setParent(copy);
            copy.statistics.add(itemCopy);
        }
        return copy;
    }
}
