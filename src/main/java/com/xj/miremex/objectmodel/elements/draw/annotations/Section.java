package com.xj.miremex.objectmodel.elements.draw.annotations;

import com.xj.miremex.objectmodel.elements.draw.util.SectionName;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The section of the property sheet that shows a property of a model element, on the field or
 * the accessor that holds it.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface Section {

    /**
     * The section, for the classes that no custom section names.
     */
    SectionName value() default SectionName.NO_SECTION;

    /**
     * Other sections for some classes; the first that names a class is the one for it.
     */
    CustomSection[] customSection() default {};

    /**
     * The classes whose elements do not show the property in the section of {@link #value()}.
     */
    Class<?>[] hideFor() default {};

    /**
     * The property that this one is placed right of, on the same line; "" for none.
     */
    String leftAdjacent() default ""; //$NON-NLS-1$

    /**
     * The property that this one is placed under, on a new line; "" for none.
     */
    String topAdjacent() default ""; //$NON-NLS-1$
}
