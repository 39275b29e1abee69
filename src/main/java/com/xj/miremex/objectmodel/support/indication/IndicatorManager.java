package com.xj.miremex.objectmodel.support.indication;

import com.xj.miremex.objectmodel.elements.AbstractModelElement;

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
     * element's code (see {@link com.xj.miremex.codegen.markup.ISourceMarker}): a problem goes to
     * the element of the innermost region that holds its start, with the property of that region;
     * a problem outside all regions goes to the class of its source, and one outside the sources
     * of the classes (e.g. in the class path) to the model.
     *
     * @return true when the compiler found no error in the project
     */
    public static boolean updateJavaIndicators(com.xj.miremex.objectmodel.elements.Model model) {
        java.util.Map<Long, AbstractModelElement> elements = new java.util.HashMap<Long, AbstractModelElement>();
        model.accept(node -> {
            if (node instanceof AbstractModelElement) {
                AbstractModelElement element = (AbstractModelElement) node;
                elements.put(element.getId(), element);
                for (Indicator indicator : new java.util.ArrayList<Indicator>(element.getIndicators(false))) {
                    if (indicator.getReason() == IndicatorReasonEnum.JAVA_COMPILE_INDICATOR) {
                        element.removeIndicator(indicator);
                    }
                }
            }
        });
        org.eclipse.core.resources.IProject project = model.getEclipseProjectForBuild();
        if (!project.isAccessible()) {
            return false;
        }
        java.util.List<org.eclipse.core.resources.IMarker> problems = new java.util.ArrayList<org.eclipse.core.resources.IMarker>();
        try {
            problems.addAll(java.util.Arrays.asList(project.findMarkers(org.eclipse.jdt.core.IJavaModelMarker.JAVA_MODEL_PROBLEM_MARKER,
                    true, org.eclipse.core.resources.IResource.DEPTH_INFINITE)));
            problems.addAll(java.util.Arrays.asList(project.findMarkers(org.eclipse.jdt.core.IJavaModelMarker.BUILDPATH_PROBLEM_MARKER,
                    true, org.eclipse.core.resources.IResource.DEPTH_INFINITE)));
        } catch (org.eclipse.core.runtime.CoreException e) {
            return false;
        }
        boolean ok = true;
        for (org.eclipse.core.resources.IMarker problem : problems) {
            int severity = problem.getAttribute(org.eclipse.core.resources.IMarker.SEVERITY, -1);
            IndicatorTypeEnum type;
            if (severity == org.eclipse.core.resources.IMarker.SEVERITY_ERROR) {
                type = IndicatorTypeEnum.ERROR;
                ok = false;
            } else if (severity == org.eclipse.core.resources.IMarker.SEVERITY_WARNING) {
                type = IndicatorTypeEnum.WARNING;
            } else {
                continue;
            }
            int start = problem.getAttribute(org.eclipse.core.resources.IMarker.CHAR_START, -1);
            int end = problem.getAttribute(org.eclipse.core.resources.IMarker.CHAR_END, start);
            AbstractModelElement element = model;
            String propertyName = null;
            com.xj.miremex.codegen.markup.JavaResource source = findSource(model, problem.getResource());
            if (source != null) {
                element = source.getClassElement();
                com.xj.miremex.codegen.markup.ISourceMarker innermost = null;
                for (com.xj.miremex.codegen.markup.ISourceMarker marker : source.getMarkers()) {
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
                    problem.getAttribute(org.eclipse.core.resources.IMarker.MESSAGE, ""), propertyName, start, Math.max(0, end - start))); //$NON-NLS-1$
        }
        return ok;
    }

    /**
     * The generated source of a class of the model, in the project of its build, that is the
     * resource; or null.
     */
    private static com.xj.miremex.codegen.markup.JavaResource findSource(com.xj.miremex.objectmodel.elements.Model model,
            org.eclipse.core.resources.IResource resource) {
        for (AbstractModelElement child : model.getChildren()) {
            com.xj.miremex.codegen.markup.JavaResource source = child.getJavaResource(1);
            if (source != null && source.getClassElement() == child && source.getSourceFile().equals(resource)) {
                return source;
            }
        }
        return null;
    }
}
