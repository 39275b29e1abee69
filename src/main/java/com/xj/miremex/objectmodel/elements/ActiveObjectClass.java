package com.xj.miremex.objectmodel.elements;

import com.xj.miremex.codegen.IGeneratable;
import com.xj.miremex.objectmodel.elements.agents.LayoutTypeEnum;
import com.xj.miremex.objectmodel.elements.agents.NeigborhoodTypeEnum;
import com.xj.miremex.objectmodel.elements.agents.NetworkTypeEnum;
import com.xj.miremex.objectmodel.elements.agents.SpaceTypeEnum;
import com.xj.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.xj.miremex.objectmodel.elements.graphical.AgentLink;
import com.xj.miremex.objectmodel.elements.graphical.ContainerLink;
import com.xj.miremex.objectmodel.elements.graphical.DynamicEvent;
import com.xj.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.xj.miremex.objectmodel.elements.graphical.Event;
import com.xj.miremex.objectmodel.elements.graphical.Function;
import com.xj.miremex.objectmodel.elements.graphical.connections.Connector;
import com.xj.miremex.objectmodel.elements.graphical.controls.Control;
import com.xj.miremex.objectmodel.elements.graphical.markup.Ground;
import com.xj.miremex.objectmodel.elements.graphical.shapes.AbstractShape;
import com.xj.miremex.objectmodel.elements.graphical.shapes.Group;
import com.xj.miremex.objectmodel.elements.graphical.statechart.Transition;
import com.xj.miremex.objectmodel.elements.graphical.variables.CollectionVariable;
import com.xj.miremex.objectmodel.elements.graphical.variables.DynamicVariable;
import com.xj.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.xj.miremex.objectmodel.elements.graphical.variables.PlainVariable;
import com.xj.miremex.objectmodel.elements.references.ClassReference;
import com.xj.miremex.objectmodel.elements.treegroups.PresentationGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * An agent type of a model: a class whose elements (variables, parameters, shapes...) are its
 * children.
 */
public class ActiveObjectClass extends AbstractContainerElement implements IGeneratable {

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
     * The agent type or Java class of the model that the class extends, found by the name written
     * in extendsText; null when it extends none of them.
     */
    public ClassReference getExtendsReference() {
        Model model = getModel();
        if (model == null || extendsText.length() == 0) {
            return null;
        }
        for (AbstractModelElement element : model.getChildren()) {
            if ((element instanceof ActiveObjectClass || element instanceof JavaClass) && extendsText.equals(element.getName())) {
                return new ClassReference(element);
            }
        }
        return null;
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

    public List<Event> getEvents() {
        return getChildren(Event.class);
    }

    public List<DynamicEvent> getDynamicEvents() {
        return getChildren(DynamicEvent.class);
    }

    /**
     * The elements of the agent type's statecharts (those of the statechart package: transitions...),
     * in their order.
     */
    public List<AbstractGraphicalElement> getStateChartElements() {
        List<AbstractGraphicalElement> found = new ArrayList<AbstractGraphicalElement>();
        String statechartPackage = Transition.class.getPackage().getName();
        for (AbstractModelElement child : getChildren()) {
            if (child instanceof AbstractGraphicalElement
                    && child.getClass().getName().startsWith(statechartPackage + '.')) {
                found.add((AbstractGraphicalElement) child);
            }
        }
        return found;
    }

    /** Whether the agents of this type are created by themselves when the model starts. */
    private boolean autocreate;
    /** Whether the number of agents in a population of this type is limited. */
    private boolean limitNumberOfArrayElements;

    /**
     * Whether the agents of this type are created by themselves when the model starts, with no
     * code of the user.
     */
    public boolean isAutocreate() {
        return autocreate;
    }

    /**
     * Whether the number of agents in a population (an array) of this type is limited.
     */
    public boolean isLimitNumberOfArrayElements() {
        return limitNumberOfArrayElements;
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

    /** The space that agents living in this agent type take, and its network and layout. */
    private EnvironmentProperties environmentProperties = new EnvironmentProperties();

    /**
     * The space that agents living in this agent type take, and its network and layout.
     */
    public EnvironmentProperties getEnvironmentProperties() {
        return environmentProperties;
    }

    /**
     * The environment of an agent type: the space of the agents that live in it (continuous,
     * discrete or a GIS map), its size, and how its agents are laid out and connected. Sizes and
     * counts are Java code, as the user writes them.
     */
    public static class EnvironmentProperties {
        private SpaceTypeEnum spaceType = SpaceTypeEnum.CONTINUOUS;
        private String widthCode = "500"; //$NON-NLS-1$
        private String heightCode = "500"; //$NON-NLS-1$
        private String columnsCountCode = "100"; //$NON-NLS-1$
        private String rowsCountCode = "100"; //$NON-NLS-1$
        private NetworkTypeEnum networkType = NetworkTypeEnum.USER_DEF;
        private String connectionsPerAgentCode = "2"; //$NON-NLS-1$
        private String connectionsRangeCode = "50"; //$NON-NLS-1$
        private String neighborLinkFractionCode = "0.95"; //$NON-NLS-1$
        private String mCode = "2"; //$NON-NLS-1$
        private LayoutTypeEnum layoutType = LayoutTypeEnum.RANDOM;
        private boolean layoutTypeApplyOnStartup = true;
        private NeigborhoodTypeEnum neigborhoodType = NeigborhoodTypeEnum.MOORE;
        private String gisMapCode = ""; //$NON-NLS-1$

        public SpaceTypeEnum getSpaceType() {
            return spaceType;
        }

        public String getWidthCode() {
            return widthCode;
        }

        public String getHeightCode() {
            return heightCode;
        }

        /** The number of columns of a discrete space. */
        public String getColumnsCountCode() {
            return columnsCountCode;
        }

        /** The number of rows of a discrete space. */
        public String getRowsCountCode() {
            return rowsCountCode;
        }

        public NetworkTypeEnum getNetworkType() {
            return networkType;
        }

        /** The connections of each agent, for a random, ring lattice or small world network. */
        public String getConnectionsPerAgentCode() {
            return connectionsPerAgentCode;
        }

        /** The distance under which agents are connected, for a distance based network. */
        public String getConnectionsRangeCode() {
            return connectionsRangeCode;
        }

        /** The fraction of links to neighbours, for a small world network. */
        public String getNeighborLinkFractionCode() {
            return neighborLinkFractionCode;
        }

        /** The links that each new agent makes, for a scale free network. */
        public String getMCode() {
            return mCode;
        }

        public LayoutTypeEnum getLayoutType() {
            return layoutType;
        }

        /** Whether the layout is applied when the model starts. */
        public boolean isLayoutTypeApplyOnStartup() {
            return layoutTypeApplyOnStartup;
        }

        /** Which cells are the neighbours of a cell, for a discrete space. */
        public NeigborhoodTypeEnum getNeigborhoodType() {
            return neigborhoodType;
        }

        /** The GIS map of a GIS space; empty for none. */
        public String getGisMapCode() {
            return gisMapCode;
        }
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
