package com.xj.miremex.objectmodel.elements.draw.util;

import com.xj.miremex.objectmodel.elements.AbstractModelElement;
import com.xj.miremex.objectmodel.elements.ComplexProperty;
import com.xj.miremex.objectmodel.elements.draw.annotations.CustomSection;
import com.xj.miremex.objectmodel.elements.draw.annotations.Section;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Reads the {@link Section} annotations of a class of model elements: which of its properties a
 * section of the property sheet shows, and how it lays them out.
 */
public class AnnotationAnalyser {

    public static final AnnotationAnalyser INSTANCE = new AnnotationAnalyser();

    private AnnotationAnalyser() {
    }

    /**
     * The properties that the section shows for the elements of a class, in the order of their
     * declaration, those of the superclasses first. The properties of a {@link ComplexProperty}
     * value are shown with those of the class, unless the value is a model element of its own. A
     * property annotated on both its field and its accessor is listed once.
     *
     * @param sectionName the name of the section ({@link SectionName})
     * @param type the class of the elements
     */
    public List<PropertyEntry> analyse(String sectionName, Class<?> type) {
        List<PropertyEntry> result = new ArrayList<PropertyEntry>();
        collect(sectionName, type, type, result, new HashSet<String>(), new HashSet<Class<?>>());
        return result;
    }

    private void collect(String sectionName, Class<?> clazz, Class<?> type, List<PropertyEntry> result, Set<String> names,
            Set<Class<?>> visited) {
        if (clazz == null || clazz == Object.class || !visited.add(clazz)) {
            return;
        }
        collect(sectionName, clazz.getSuperclass(), type, result, names, visited);
        for (Field field : clazz.getDeclaredFields()) {
            if (field.isAnnotationPresent(ComplexProperty.class)) {
                if (!AbstractModelElement.class.isAssignableFrom(field.getType())) {
                    collect(sectionName, field.getType(), type, result, names, visited);
                }
            } else {
                add(sectionName, type, field, field.getName(), field.getType(), result, names);
            }
        }
        for (Method method : clazz.getDeclaredMethods()) {
            Class<?> valueType = method.getReturnType() != void.class || method.getParameterCount() != 1
                    ? method.getReturnType() : method.getParameterTypes()[0];
            add(sectionName, type, method, propertyName(method.getName()), valueType, result, names);
        }
    }

    private void add(String sectionName, Class<?> type, AccessibleObject member, String propertyName, Class<?> valueType,
            List<PropertyEntry> result, Set<String> names) {
        Section section = member.getAnnotation(Section.class);
        if (section == null || !sectionName.equals(sectionOf(section, type)) || !names.add(propertyName)) {
            return;
        }
        result.add(new PropertyEntry(propertyName, WidgetType.forType(valueType), emptyToNull(section.leftAdjacent()),
                emptyToNull(section.topAdjacent())));
    }

    /**
     * The section that shows the property for the elements of a class: that of the first custom
     * section naming the class; else the default section, unless the class is hidden from it.
     */
    private static String sectionOf(Section section, Class<?> type) {
        for (CustomSection customSection : section.customSection()) {
            for (Class<?> clazz : customSection.classes()) {
                if (clazz.equals(type)) {
                    return customSection.value().toString();
                }
            }
        }
        for (Class<?> clazz : section.hideFor()) {
            if (clazz.equals(type)) {
                return null;
            }
        }
        return section.value().toString();
    }

    /**
     * "getName", "isName" and "setName" are the property "name"; other methods are known by their
     * names.
     */
    private static String propertyName(String methodName) {
        for (String prefix : new String[] { "get", "is", "set" }) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            if (methodName.length() > prefix.length() && methodName.startsWith(prefix)
                    && Character.isUpperCase(methodName.charAt(prefix.length()))) {
                return Character.toLowerCase(methodName.charAt(prefix.length())) + methodName.substring(prefix.length() + 1);
            }
        }
        return methodName;
    }

    private static String emptyToNull(String s) {
        return s.isEmpty() ? null : s;
    }
}
