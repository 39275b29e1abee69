package com.miremex.ui;

import com.xj.miremex.objectmodel.elements.AbstractModelElement;
import com.xj.miremex.objectmodel.elements.IContainer;
import com.xj.miremex.objectmodel.elements.JavaClass;
import com.xj.miremex.objectmodel.elements.util.StringUtilities;
import com.xj.miremex.util.IdGenerator;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Creates the elements of a model.
 */
public final class JavaClassFactory {

    private JavaClassFactory() {
    }

    /**
     * A new element of the class, with a new id.
     *
     * @throws IllegalArgumentException when the class cannot be instantiated
     */
    public static AbstractModelElement create(Class<? extends AbstractModelElement> type) {
        try {
            AbstractModelElement element = type.getDeclaredConstructor().newInstance();
            element.setId(IdGenerator.getId());
            return element;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(type.getName(), e);
        }
    }

    /**
     * A new element of the class, named after its class with the first index that no child of the
     * container has yet ("image1"). The element is not added to the container.
     */
    public static AbstractModelElement createElement(Class<? extends AbstractModelElement> type, IContainer container) {
        AbstractModelElement element = create(type);
        element.setName(generateUniqueName(StringUtilities.toLowerCaseFirstLetter(type.getSimpleName()) + 1, container.getChildren()));
        return element;
    }

    /**
     * The element's name when no other child of its parent has it; otherwise the name without its
     * trailing digits, followed by the smallest index from 1 that makes it free.
     */
    public static String createUniqueName(AbstractModelElement element) {
        List<AbstractModelElement> siblings = new ArrayList<AbstractModelElement>();
        if (element.getParent() instanceof IContainer) {
            siblings.addAll(((IContainer) element.getParent()).getChildren());
            siblings.remove(element);
        }
        return generateUniqueName(element.getName(), siblings);
    }

    /**
     * The name when none of the elements has it; otherwise the name without its trailing digits,
     * followed by the smallest index from 1 that none of them has.
     */
    public static String generateUniqueName(String name, Collection<AbstractModelElement> elements) {
        Set<String> names = new HashSet<String>();
        for (AbstractModelElement element : elements) {
            names.add(element.getName());
        }
        return IdentifierNames.uniqueName(name, names);
    }

    /**
     * The name with its trailing number one higher, or with 1 appended when it ends in no digit:
     * "Model" gives "Model1", "Model9" gives "Model10".
     */
    public static String nextName(String name) {
        Matcher number = Pattern.compile("(\\d+)$").matcher(name); //$NON-NLS-1$
        if (number.find()) {
            return name.substring(0, number.start()) + new BigInteger(number.group(1)).add(BigInteger.ONE);
        }
        return name + 1;
    }

    /**
     * A new Java class whose source declares the fields, with the comment as its Javadoc.
     *
     * @param baseClassName the class it extends, or empty for none
     * @param createConstructor whether the class gets a constructor that sets every field
     * @param createToString whether the class gets a toString() that lists the fields' values
     */
    public static JavaClass createJavaClass(String name, String comment, String baseClassName,
            Collection<SelectedElement> fields, boolean createConstructor, boolean createToString) {
        StringBuilder text = new StringBuilder();
        if (comment != null && comment.trim().length() > 0) {
            text.append("/**\n"); //$NON-NLS-1$
            for (String line : comment.trim().split("\\R")) { //$NON-NLS-1$
                text.append(" * ").append(line).append('\n'); //$NON-NLS-1$
            }
            text.append(" */\n"); //$NON-NLS-1$
        }
        text.append("public class ").append(name); //$NON-NLS-1$
        if (baseClassName != null && baseClassName.length() > 0) {
            text.append(" extends ").append(baseClassName); //$NON-NLS-1$
        }
        text.append(" {\n"); //$NON-NLS-1$
        for (SelectedElement field : fields) {
            text.append("\n    "); //$NON-NLS-1$
            if (field.modifier.length() > 0) {
                text.append(field.modifier).append(' ');
            }
            text.append(field.type).append(' ').append(field.name);
            if (field.value.length() > 0) {
                text.append(" = ").append(field.value); //$NON-NLS-1$
            }
            text.append(';');
        }
        if (createConstructor) {
            StringBuilder parameters = new StringBuilder();
            StringBuilder assignments = new StringBuilder();
            for (SelectedElement field : fields) {
                parameters.append(parameters.length() > 0 ? ", " : "").append(field.type).append(' ').append(field.name); //$NON-NLS-1$ //$NON-NLS-2$
                assignments.append("        this.").append(field.name).append(" = ").append(field.name).append(";\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            }
            text.append("\n\n    public ").append(name).append('(').append(parameters).append(") {\n") //$NON-NLS-1$ //$NON-NLS-2$
                    .append(assignments).append("    }"); //$NON-NLS-1$
        }
        if (createToString) {
            StringBuilder values = new StringBuilder();
            for (SelectedElement field : fields) {
                values.append(values.length() > 0 ? " + \", " : "\"").append(field.name).append(" = \" + ").append(field.name); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            }
            text.append("\n\n    @Override\n    public String toString() {\n        return ") //$NON-NLS-1$
                    .append(values.length() > 0 ? values : "super.toString()").append(";\n    }"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        text.append("\n}\n"); //$NON-NLS-1$
        JavaClass javaClass = (JavaClass) create(JavaClass.class);
        javaClass.setName(name);
        javaClass.setText(text.toString());
        return javaClass;
    }
}
