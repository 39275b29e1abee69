package com.xj.miremex.objectmodel.support.indication;

import com.xj.miremex.codegen.markup.ISourceMarker;
import com.xj.miremex.codegen.markup.JavaResource;
import com.xj.miremex.objectmodel.elements.AbstractModelElement;
import com.xj.miremex.objectmodel.elements.Model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.IJavaModelMarker;

/**
 * Manages the problems found in the open models, which their elements hold (see
 * {@link IIndicatable}), and the active problem: the one the user asked to see in the property
 * sheet, which then shows the properties of the problem's element in place of the problem's own.
 */
public final class IndicatorManager {

    private static volatile Indicator activeIndicator;

    private IndicatorManager() {
    }

    /**
     * Makes the problem the active one; to be called before the property sheet is shown, so that
     * the sheet shows the properties of its element.
     *
     * @param indicator the problem, or null for none
     */
    public static void setActiveIndicator(Indicator indicator) {
        activeIndicator = indicator;
    }

    /**
     * @return the problem last made active, or null
     */
    static Indicator getActiveIndicator() {
        return activeIndicator;
    }

    /**
     * Replaces the Java compile problems of the model's elements with those that the compiler
     * found in the project of the model's build. The generated sources mark the region of each
     * element's code (see {@link ISourceMarker}): a problem goes to
     * the element of the innermost region that holds its start, with the property of that region;
     * a problem outside all regions goes to the class of its source, and one outside the sources
     * of the classes (e.g. in the class path) to the model.
     *
     * @return true when the compiler found no error in the project
     */
    public static boolean updateJavaIndicators(Model model) {
        Map<Long, AbstractModelElement> elements = new HashMap<Long, AbstractModelElement>();
        model.accept(node -> {
            if (node instanceof AbstractModelElement) {
                AbstractModelElement element = (AbstractModelElement) node;
                elements.put(element.getId(), element);
                for (Indicator indicator : new ArrayList<Indicator>(element.getIndicators(false))) {
                    if (indicator.getReason() == IndicatorReasonEnum.JAVA_COMPILE_INDICATOR) {
                        element.removeIndicator(indicator);
                    }
                }
            }
        });
        IProject project = model.getEclipseProjectForBuild();
        if (!project.isAccessible()) {
            return false;
        }
        List<IMarker> problems = new ArrayList<IMarker>();
        try {
            problems.addAll(Arrays.asList(project.findMarkers(IJavaModelMarker.JAVA_MODEL_PROBLEM_MARKER,
                    true, IResource.DEPTH_INFINITE)));
            problems.addAll(Arrays.asList(project.findMarkers(IJavaModelMarker.BUILDPATH_PROBLEM_MARKER,
                    true, IResource.DEPTH_INFINITE)));
        } catch (CoreException e) {
            return false;
        }
        boolean ok = true;
        for (IMarker problem : problems) {
            int severity = problem.getAttribute(IMarker.SEVERITY, -1);
            IndicatorTypeEnum type;
            if (severity == IMarker.SEVERITY_ERROR) {
                type = IndicatorTypeEnum.ERROR;
                ok = false;
            } else if (severity == IMarker.SEVERITY_WARNING) {
                type = IndicatorTypeEnum.WARNING;
            } else {
                continue;
            }
            int start = problem.getAttribute(IMarker.CHAR_START, -1);
            int end = problem.getAttribute(IMarker.CHAR_END, start);
            AbstractModelElement element = model;
            String propertyName = null;
            JavaResource source = findSource(model, problem.getResource());
            if (source != null) {
                element = source.getClassElement();
                ISourceMarker innermost = null;
                for (ISourceMarker marker : source.getMarkers()) {
                    if (start >= 0 && marker.getPosition().includes(start)
                            && (innermost == null || marker.getPosition().getLength() < innermost.getPosition().getLength())) {
                        innermost = marker;
                    }
                }
                if (innermost != null && elements.containsKey(innermost.getElementId())) {
                    element = elements.get(innermost.getElementId());
                    propertyName = innermost.getPropertyName();
                }
            } else {
                start = -1;
                end = -1;
            }
            element.addIndicator(new Indicator(type, IndicatorReasonEnum.JAVA_COMPILE_INDICATOR, element,
                    problem.getAttribute(IMarker.MESSAGE, ""), propertyName, start, Math.max(0, end - start))); //$NON-NLS-1$
        }
        return ok;
    }

    /**
     * The generated source of a class of the model, in the project of its build, that is the
     * resource; or null.
     */
    private static JavaResource findSource(Model model,
            IResource resource) {
        for (AbstractModelElement child : model.getChildren()) {
            JavaResource source = child.getJavaResource(1);
            if (source != null && source.getClassElement() == child && source.getSourceFile().equals(resource)) {
                return source;
            }
        }
        return null;
    }
}
