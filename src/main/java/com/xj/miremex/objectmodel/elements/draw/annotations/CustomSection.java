package com.xj.miremex.objectmodel.elements.draw.annotations;

import com.xj.miremex.objectmodel.elements.draw.util.SectionName;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Within a {@link Section}: the section that shows the property for the elements of some classes.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface CustomSection {

    SectionName value();

    Class<?>[] classes();
}
