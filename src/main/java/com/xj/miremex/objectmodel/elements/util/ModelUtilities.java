package com.xj.miremex.objectmodel.elements.util;

import com.xj.miremex.objectmodel.elements.AbstractContainerElement;
import com.xj.miremex.objectmodel.elements.AbstractModelElement;
import com.xj.miremex.objectmodel.elements.ActiveObjectClass;
import com.xj.miremex.objectmodel.elements.IContainer;
import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.objectmodel.elements.graphical.AbstractAnimationLayerElement;
import com.xj.miremex.objectmodel.elements.graphical.AgentLink;
import com.xj.miremex.objectmodel.elements.graphical.ContainerLink;
import com.xj.miremex.objectmodel.elements.graphical.DrawModeEnum;
import com.xj.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.xj.miremex.objectmodel.elements.graphical.connectivity.ExcelFile;
import com.xj.miremex.objectmodel.elements.graphical.controls.Window3D;
import com.xj.miremex.objectmodel.elements.graphical.shapes.Camera3D;
import com.xj.miremex.objectmodel.elements.graphical.shapes.GISMap;
import com.xj.miremex.objectmodel.elements.graphical.shapes.GISShapeFile;
import com.xj.miremex.objectmodel.elements.graphical.shapes.Group;
import com.xj.miremex.objectmodel.elements.graphical.shapes.Light3D;
import com.xj.miremex.objectmodel.elements.graphical.shapes.Object3D;
import com.xj.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.xj.miremex.objectmodel.elements.library.Library;
import com.xj.miremex.objectmodel.elements.references.ClassReference;
import com.xj.miremex.objectmodel.elements.references.LibraryReference;
import com.xj.miremex.objectmodel.elements.treegroups.ITreeNode;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.ui.texteditor.IStatusField;

/**
 * Helpers that search the elements of models.
 */
public class ModelUtilities {

    /**
     * Whether the element holds other elements as its children.
     */
    public static boolean isContainer(AbstractModelElement element) {
        return element instanceof IContainer;
    }

    /**
     * The packages of the standard libraries that come with the program, whose agent types have
     * help of their own.
     */
    public static final Set<String> LIBRARY_PACKAGES = Collections.unmodifiableSet(new LinkedHashSet<String>(Arrays.asList(
            "com.xj.miremex.libraries.enterprise", //$NON-NLS-1$
            "com.xj.miremex.libraries.processmodeling", //$NON-NLS-1$
            "com.xj.miremex.libraries.pedestrian", //$NON-NLS-1$
            "com.xj.miremex.libraries.pedestrian6", //$NON-NLS-1$
            "com.xj.miremex.libraries.rail"))); //$NON-NLS-1$

    /**
     * The links to their owner of the agent types that the owner embeds: the agents of such a
     * type are held by an agent of the owner type.
     */
    public static List<ContainerLink> findContainerLinksToOwner(ActiveObjectClass owner) {
        List<ContainerLink> links = new ArrayList<ContainerLink>();
        for (EmbeddedObject embeddedObject : owner.getEmbeddedObjects()) {
            ClassReference reference = embeddedObject.getAocReference();
            if (reference != null && reference.getClassElement() instanceof ActiveObjectClass) {
                for (ContainerLink link : ((ActiveObjectClass) reference.getClassElement()).getContainerLinks()) {
                    if (!links.contains(link)) {
                        links.add(link);
                    }
                }
            }
        }
        return links;
    }

    /**
     * Where the element is shown: a group of shapes is shown with all that it holds, so the draw
     * mode of the outermost group that holds the element decides; outside any group, its own.
     */
    public static DrawModeEnum getDrawMode(AbstractAnimationLayerElement element) {
        AbstractAnimationLayerElement outermost = element;
        for (AbstractModelElement parent = element.getParent(); parent instanceof Group; parent = parent.getParent()) {
            outermost = (Group) parent;
        }
        return outermost.getDrawMode();
    }

    /**
     * Whether an agent type of the model shows a 3D window.
     */
    public static boolean containsWindow3D(Model model) {
        return !findBuiltElements(model, Window3D.class).isEmpty();
    }

    /**
     * Whether the model has an element of the 3D scene: a 3D object, a camera or a light.
     */
    public static boolean contains3DElement(Model model) {
        return !findBuiltElements(model, Object3D.class).isEmpty() || !findBuiltElements(model, Camera3D.class).isEmpty()
                || !findBuiltElements(model, Light3D.class).isEmpty();
    }

    /**
     * Whether the model uses a figure that the engine ships (its resources jar): a 3D object with
     * no file of its own in the model folder.
     */
    public static boolean usesEngineResources(Model model) {
        for (Object3D object : findBuiltElements(model, Object3D.class)) {
            if (object.getFileName() == null || object.getFileName().length() == 0
                    || !new File(object.getAbsoluteFileName()).isFile()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether an agent type of the model reads or writes an Excel file.
     */
    public static boolean containsExcelFile(Model model) {
        return !findBuiltElements(model, ExcelFile.class).isEmpty();
    }

    /**
     * Whether the model has a GIS map or a shape file.
     */
    public static boolean containsGISElement(Model model) {
        return !findBuiltElements(model, GISMap.class).isEmpty() || !findBuiltElements(model, GISShapeFile.class).isEmpty();
    }

    /**
     * The files of the model's shape files, relative to the model folder: each ".shp" file with
     * its ".ssx" spatial index, and each ".dbf" file.
     */
    public static Set<String> getGISFiles(Model model) {
        Set<String> files = new LinkedHashSet<String>();
        for (GISShapeFile shapeFile : findBuiltElements(model, GISShapeFile.class)) {
            String shapes = shapeFile.getShapeFileName();
            if (shapes != null && shapes.length() > 0) {
                files.add(shapes);
                files.add(shapes.replaceFirst("\\.shp$", ".ssx")); //$NON-NLS-1$ //$NON-NLS-2$
            }
            String attributes = shapeFile.getDbfFileName();
            if (attributes != null && attributes.length() > 0) {
                files.add(attributes);
            }
        }
        return files;
    }

    /**
     * The elements of the type among the model's elements and those they hold, but those left out
     * of the build with all that they hold.
     */
    private static <T> List<T> findBuiltElements(ITreeNode node, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (ITreeNode child : node.getTreeChildren()) {
            if (child instanceof AbstractModelElement && ((AbstractModelElement) child).isExcludeFromBuild()) {
                continue;
            }
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            found.addAll(findBuiltElements(child, type));
        }
        return found;
    }

    /**
     * The label of the parameter's editor, or the parameter's name when the editor has none.
     */
    public static String getParameterEditorLabel(Parameter parameter) {
        String label = parameter.getParamEditor().getLabel();
        return label == null || label.length() == 0 ? parameter.getName() : label;
    }

    /**
     * Whether the parameter is an array over dimensions of the model.
     */
    public static boolean isArray(Parameter parameter) {
        return !parameter.getDimensions().isEmpty();
    }

    /**
     * Whether the parameter is a method (an action): of type void, it holds no value, only code
     * that runs each time it is used.
     */
    public static boolean isMethod(Parameter parameter) {
        return "void".equals(parameter.getType()); //$NON-NLS-1$
    }

    /**
     * Whether agents live in the agent type's space: it holds agents (populations or single
     * agents) of its own.
     */
    public static boolean isEnvironmentEnabled(ActiveObjectClass activeObjectClass) {
        return !activeObjectClass.getEmbeddedObjects().isEmpty();
    }

    /**
     * Whether the link is the standard link of its agent type, which every agent type has and
     * which is not deleted, only left out of the build.
     */
    public static boolean isAgentLinkStandard(AgentLink link) {
        return link.getParent() instanceof ActiveObjectClass && ((ActiveObjectClass) link.getParent()).getAgentLink() == link;
    }

    /**
     * The elements that the container holds, in their order, as a new list.
     */
    public static List<AbstractModelElement> getChildren(AbstractContainerElement container) {
        return new ArrayList<AbstractModelElement>(container.getChildren());
    }

    /**
     * Shows the model's time units in the status line's field of that id; a null model empties
     * the field. Nothing happens when the status line has no such field.
     *
     * @param statusLine the status line, or null
     * @param itemId the id of the field
     * @param model the model, or null
     */
    public static void updateTimeUnitsStatusLine(IStatusLineManager statusLine, String itemId, Model model) {
        IContributionItem item = statusLine == null ? null : statusLine.find(itemId);
        if (item instanceof IStatusField) {
            ((IStatusField) item).setText(model == null ? "" : model.getTimeUnits()); //$NON-NLS-1$
        }
    }

    /**
     * The models whose libraries the model uses, directly or through other such models, each once,
     * a model after those whose libraries it uses; neither the model itself nor libraries that are
     * not held by a model (those opened in the workspace) are among them.
     */
    public static List<Model> getDeepDependendencies(Model model) {
        List<Model> found = new ArrayList<Model>();
        collectDependencies(model, model, found, new LinkedHashSet<Model>());
        return found;
    }

    private static void collectDependencies(Model root, Model model, List<Model> found, Set<Model> visited) {
        if (!visited.add(model)) {
            return;
        }
        for (LibraryReference reference : model.getRequiredLibraries()) {
            Library library = reference.getLibrary();
            Model used = library == null ? null : library.getModel();
            if (used != null && used != root) {
                collectDependencies(root, used, found, visited);
                if (!found.contains(used)) {
                    found.add(used);
                }
            }
        }
    }
}
