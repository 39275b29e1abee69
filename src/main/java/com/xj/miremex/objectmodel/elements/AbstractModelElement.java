package com.xj.miremex.objectmodel.elements;

import com.xj.miremex.codegen.markup.JavaResource;
import com.xj.miremex.objectmodel.elements.treegroups.ITreeNode;
import com.xj.miremex.objectmodel.elements.treegroups.ITreeNodeVisitor;
import com.xj.miremex.objectmodel.support.indication.IIndicatable;
import com.xj.miremex.objectmodel.support.indication.Indicator;
import com.xj.miremex.util.IdGenerator;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.views.properties.IPropertySource;

/**
 * Base of the elements of the object model. Each element but the workspace has a parent. A
 * property change of an element is told to its listeners and then to those of each of its
 * parents, with the element as the event's source.
 */
public abstract class AbstractModelElement implements ITreeNode, IAdaptable, Cloneable, IIndicatable, IModelElement, IUnique {

    /** The properties of each class, by the names that the commands and the property sheet use. */
    private static final Map<Class<?>, Map<String, Property>> PROPERTIES = new LinkedHashMap<Class<?>, Map<String, Property>>();

    static {
        declareProperty(AbstractModelElement.class, "Name", AbstractModelElement::getName, (e, v) -> e.setName((String) v)); //$NON-NLS-1$
        declareProperty(AbstractModelElement.class, "Exclude From Build", AbstractModelElement::isExcludeFromBuild, //$NON-NLS-1$
                (e, v) -> e.setExcludeFromBuild((Boolean) v));
    }

    private long id;
    private String name;
    private transient AbstractModelElement parent;
    private boolean excludeFromBuild;
    private transient PropertyChangeSupport listeners = new PropertyChangeSupport(this);

    /**
     * The problems found in this element, in the order found. A new list replaces the old one on
     * each change, so a list handed out never changes.
     */
    private transient List<Indicator> indicators = Collections.emptyList();

    private static final class Property {
        final Function<AbstractModelElement, Object> getter;
        final BiConsumer<AbstractModelElement, Object> setter;

        Property(Function<AbstractModelElement, Object> getter, BiConsumer<AbstractModelElement, Object> setter) {
            this.getter = getter;
            this.setter = setter;
        }
    }

    /**
     * Declares a property of the elements of a class, read and written through the given accessors.
     */
    @SuppressWarnings("unchecked")
    protected static <T extends AbstractModelElement> void declareProperty(Class<T> type, String name, Function<T, Object> getter,
            BiConsumer<T, Object> setter) {
        synchronized (PROPERTIES) {
            PROPERTIES.computeIfAbsent(type, t -> new LinkedHashMap<String, Property>())
                    .put(name, new Property((Function<AbstractModelElement, Object>) getter, (BiConsumer<AbstractModelElement, Object>) setter));
        }
    }

    private Property findProperty(String propertyName) {
        synchronized (PROPERTIES) {
            for (Class<?> type = getClass(); type != null; type = type.getSuperclass()) {
                Map<String, Property> properties = PROPERTIES.get(type);
                if (properties != null && properties.containsKey(propertyName)) {
                    return properties.get(propertyName);
                }
            }
        }
        throw new IllegalArgumentException(getClass().getSimpleName() + " has no property " + propertyName); //$NON-NLS-1$
    }

    /**
     * The names of the element's properties, those of its class and of its base classes.
     */
    public String[] getPropertyNames() {
        Map<String, Property> all = new LinkedHashMap<String, Property>();
        synchronized (PROPERTIES) {
            for (Class<?> type = getClass(); type != null; type = type.getSuperclass()) {
                Map<String, Property> properties = PROPERTIES.get(type);
                if (properties != null) {
                    for (Map.Entry<String, Property> entry : properties.entrySet()) {
                        all.putIfAbsent(entry.getKey(), entry.getValue());
                    }
                }
            }
        }
        return all.keySet().toArray(new String[all.size()]);
    }

    /**
     * @throws IllegalArgumentException when the element has no such property
     */
    public Object getPropertyValue(String propertyName) {
        return findProperty(propertyName).getter.apply(this);
    }

    /**
     * Sets the property and fires its change with the old and the new value.
     *
     * @throws IllegalArgumentException when the element has no such property
     */
    public void setPropertyValue(String propertyName, Object value) {
        Property property = findProperty(propertyName);
        Object oldValue = property.getter.apply(this);
        property.setter.accept(this, value);
        firePropertyChange(propertyName, oldValue, value);
    }

    /**
     * Copies of the elements, in their order, each with the given parent: the parts of an element
     * that its copy holds copies of.
     */
    @SuppressWarnings("unchecked")
    protected static <T extends AbstractModelElement> List<T> cloneAll(List<T> elements, AbstractModelElement parent)
            throws CloneNotSupportedException {
        List<T> copies = new ArrayList<T>(elements.size());
        for (T element : elements) {
            T copy = (T) element.clone();
            copy.setParent(parent);
            copies.add(copy);
        }
        return copies;
    }

    /**
     * The element's properties as a property source, for the property sheet and the commands that
     * change them.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T> T getAdapter(Class<T> adapter) {
        return adapter == IPropertySource.class ? (T) new ElementPropertySource(this) : null;
    }

    /**
     * A copy of the element with a new id, outside any container, with no listeners and no
     * problems.
     */
    @Override
    public AbstractModelElement clone() throws CloneNotSupportedException {
        AbstractModelElement copy = (AbstractModelElement) super.clone();
        copy.id = IdGenerator.getId();
        copy.parent = null;
        copy.listeners = new PropertyChangeSupport(copy);
        copy.indicators = Collections.emptyList();
        return copy;
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        listeners.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        listeners.removePropertyChangeListener(listener);
    }

    public void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
        PropertyChangeEvent event = new PropertyChangeEvent(this, propertyName, oldValue, newValue);
        for (AbstractModelElement element = this; element != null; element = element.getParent()) {
            element.listeners.firePropertyChange(event);
        }
    }

    /**
     * Tells the listeners of an event that carries no values.
     */
    public void firePropertyChange(String propertyName) {
        firePropertyChange(propertyName, null, null);
    }

    /**
     * Identifies the element among those of all open models; kept in the model file.
     */
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Whether the element is left out of the code generated for its model.
     */
    public boolean isExcludeFromBuild() {
        return excludeFromBuild;
    }

    public void setExcludeFromBuild(boolean excludeFromBuild) {
        this.excludeFromBuild = excludeFromBuild;
    }

    public AbstractModelElement getParent() {
        return parent;
    }

    public void setParent(AbstractModelElement parent) {
        this.parent = parent;
    }

    /**
     * The model that holds the element: the nearest model among the element and its parents, or
     * null for an element outside any model.
     */
    public Model getModel() {
        AbstractModelElement element = this;
        while (element != null && !(element instanceof Model)) {
            element = element.getParent();
        }
        return (Model) element;
    }

    /**
     * The name of the element's kind, shown to the user.
     */
    public String getObjectTypeName() {
        return getClass().getSimpleName();
    }

    @Override
    public ITreeNode getTreeParent() {
        return parent;
    }

    /**
     * None, but for the elements that hold others.
     */
    @Override
    public ITreeNode[] getTreeChildren() {
        return new ITreeNode[0];
    }

    @Override
    public void accept(ITreeNodeVisitor visitor) {
        visitor.visit(this);
        for (ITreeNode child : getTreeChildren()) {
            child.accept(visitor);
        }
    }

    @Override
    public Collection<Indicator> getIndicators(boolean includeChildren) {
        if (!includeChildren) {
            return indicators;
        }
        List<Indicator> all = new ArrayList<Indicator>(indicators);
        for (ITreeNode child : getTreeChildren()) {
            if (child instanceof IIndicatable) {
                all.addAll(((IIndicatable) child).getIndicators(true));
            }
        }
        return all;
    }

    /**
     * Adds a problem found in this element and fires "Indicator added" with it as the new value.
     */
    public void addIndicator(Indicator indicator) {
        List<Indicator> changed = new ArrayList<Indicator>(indicators);
        changed.add(indicator);
        indicators = Collections.unmodifiableList(changed);
        firePropertyChange("Indicator added", null, indicator); //$NON-NLS-1$
    }

    /**
     * Removes a problem of this element, if it has it, and fires "Indicator removed" with it as the
     * old value.
     */
    public void removeIndicator(Indicator indicator) {
        List<Indicator> changed = new ArrayList<Indicator>(indicators);
        if (changed.remove(indicator)) {
            indicators = Collections.unmodifiableList(changed);
            firePropertyChange("Indicator removed", indicator, null); //$NON-NLS-1$
        }
    }

    /**
     * The generated Java source that holds the element's code in the model's own project, where
     * the Java editor edits it: {@code getJavaResource(0)}.
     */
    public JavaResource getJavaResource() {
        return getJavaResource(0);
    }

    /**
     * The generated Java source that holds the element's code: that of the class (agent type,
     * experiment, Java class) that the element is or belongs to.
     *
     * @param buildMode 0 for the model's own project, 1 for the project that the build compiles
     * @return the source, or null for an element outside any model class of a model
     */
    public JavaResource getJavaResource(int buildMode) {
        Model model = getModel();
        if (model == null) {
            return null;
        }
        return (buildMode == 0 ? model.getSourceManager() : model.getSourceManagerForBuild()).getJavaResource(this);
    }
}
