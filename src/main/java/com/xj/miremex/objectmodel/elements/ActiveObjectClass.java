package com.xj.miremex.objectmodel.elements;

import com.xj.miremex.objectmodel.elements.graphical.AgentLink;
import com.xj.miremex.objectmodel.elements.graphical.ContainerLink;
import com.xj.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.xj.miremex.objectmodel.elements.graphical.Function;
import com.xj.miremex.objectmodel.elements.graphical.connections.Connector;
import com.xj.miremex.objectmodel.elements.graphical.controls.Control;
import com.xj.miremex.objectmodel.elements.graphical.markup.Ground;
import com.xj.miremex.objectmodel.elements.graphical.shapes.AbstractShape;
import com.xj.miremex.objectmodel.elements.graphical.shapes.Group;
import com.xj.miremex.objectmodel.elements.graphical.variables.CollectionVariable;
import com.xj.miremex.objectmodel.elements.graphical.variables.DynamicVariable;
import com.xj.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.xj.miremex.objectmodel.elements.graphical.variables.PlainVariable;
import com.xj.miremex.objectmodel.elements.treegroups.PresentationGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * An agent type of a model: a class whose elements (variables, parameters, shapes...) are its
 * children.
 */
public class ActiveObjectClass extends AbstractContainerElement {

    /** Java code added to the class generated for the agent type: its own fields and methods. */
    private String additionalCode = ""; //$NON-NLS-1$
    /** The class that the generated class extends, as the user wrote it; empty for the default. */
    private String extendsText = ""; //$NON-NLS-1$

    public void setAdditionalCode(String additionalCode) {
        this.additionalCode = additionalCode;
    }

    public void setExtendsText(String extendsText) {
        this.extendsText = extendsText;
    }

    /**
     * The shapes of the agent type's presentation, but those in groups of shapes.
     */
    public List<AbstractShape> getShapes() {
        List<AbstractShape> shapes = new ArrayList<AbstractShape>();
        for (AbstractModelElement child : getChildren()) {
            if (child instanceof AbstractShape) {
                shapes.add((AbstractShape) child);
            }
        }
        return shapes;
    }

    /**
     * The controls of the agent type's presentation, but those in groups of shapes.
     */
    public List<Control> getControls() {
        List<Control> controls = new ArrayList<Control>();
        for (AbstractModelElement child : getChildren()) {
            if (child instanceof Control) {
                controls.add((Control) child);
            }
        }
        return controls;
    }

    /**
     * The node of the model tree that holds the agent type's shapes and controls.
     */
    public PresentationGroup getPresentationGroup() {
        return new PresentationGroup(this);
    }

    /**
     * The elements of the agent type's space markup (grounds, networks, rail yards, services...),
     * and with includeGroups those in its groups of shapes as well.
     */
    public List<AbstractModelElement> getMarkupElements(boolean includeGroups) {
        List<AbstractModelElement> markup = new ArrayList<AbstractModelElement>();
        collectMarkupElements(getChildren(), includeGroups, markup);
        return markup;
    }

    private static void collectMarkupElements(List<AbstractModelElement> elements, boolean includeGroups, List<AbstractModelElement> markup) {
        // The markup elements are those of the markup package and its subpackages.
        String markupPackage = Ground.class.getPackage().getName();
        for (AbstractModelElement element : elements) {
            if (element.getClass().getName().startsWith(markupPackage + '.')) {
                markup.add(element);
            } else if (includeGroups && element instanceof Group) {
                collectMarkupElements(((Group) element).getChildren(), true, markup);
            }
        }
    }

    /**
     * The grounds of the agent type's space markup, those in groups of shapes included.
     */
    public List<Ground> getGrounds() {
        List<Ground> grounds = new ArrayList<Ground>();
        for (AbstractModelElement element : getMarkupElements(true)) {
            if (element instanceof Ground) {
                grounds.add((Ground) element);
            }
        }
        return grounds;
    }

    /**
     * The children of the agent type of the given kind, in their order.
     */
    private <T> List<T> getChildren(Class<T> kind) {
        List<T> found = new ArrayList<T>();
        for (AbstractModelElement child : getChildren()) {
            if (kind.isInstance(child)) {
                found.add(kind.cast(child));
            }
        }
        return found;
    }

    public List<Parameter> getParameters() {
        return getChildren(Parameter.class);
    }

    public List<PlainVariable> getPlainVariables() {
        return getChildren(PlainVariable.class);
    }

    public List<CollectionVariable> getCollectionVariables() {
        return getChildren(CollectionVariable.class);
    }

    public List<Function> getFunctions() {
        return getChildren(Function.class);
    }

    public List<EmbeddedObject> getEmbeddedObjects() {
        return getChildren(EmbeddedObject.class);
    }

    public List<Connector> getConnectors() {
        return getChildren(Connector.class);
    }

    public List<AgentLink> getAgentLinks() {
        return getChildren(AgentLink.class);
    }

    /**
     * The standard link of the agent type, the first of its agent links (the one every agent type
     * gets when it is made), or null when it has none.
     */
    public AgentLink getAgentLink() {
        List<AgentLink> links = getAgentLinks();
        return links.isEmpty() ? null : links.get(0);
    }

    public List<ContainerLink> getContainerLinks() {
        return getChildren(ContainerLink.class);
    }

    private String genericParametersLabel = ""; //$NON-NLS-1$

    /**
     * The label of the class's generic parameters, shown where a library's class is used; empty
     * when it has none.
     */
    public String getGenericParametersLabel() {
        return genericParametersLabel;
    }

    public void setGenericParametersLabel(String genericParametersLabel) {
        this.genericParametersLabel = genericParametersLabel;
    }

    /**
     * The stocks of the agent type's system dynamics, in their order.
     */
    public List<DynamicVariable> getStockVariables() {
        return getDynamicVariables(DynamicVariable.Kind.STOCK);
    }

    /**
     * The flows that fill and drain the stocks of the agent type, in their order.
     */
    public List<DynamicVariable> getFlows() {
        return getDynamicVariables(DynamicVariable.Kind.FLOW);
    }

    /**
     * The auxiliary variables of the agent type's system dynamics, in their order.
     */
    public List<DynamicVariable> getAuxVariables() {
        return getDynamicVariables(DynamicVariable.Kind.AUXILIARY);
    }

    private List<DynamicVariable> getDynamicVariables(DynamicVariable.Kind kind) {
        List<DynamicVariable> variables = new ArrayList<DynamicVariable>();
        for (DynamicVariable variable : getChildren(DynamicVariable.class)) {
            if (variable.getKind() == kind) {
                variables.add(variable);
            }
        }
        return variables;
    }
}
