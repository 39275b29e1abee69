/*
 * Part of the plain stand-in for the simulation engine, which is not part of this repository
 * (see README.md): the descriptions of the random distributions that the code wizard lists.
 */
package com.xj.miremex.engine.internal.annotation.code_wizard;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an engine function that the code wizard offers as a random distribution.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface MiremexStandardAPI {

    /** Whether the distribution is a truncated one. */
    boolean truncated() default false;

    /** The name shown in the wizard; the function's name when empty. */
    String readableName() default "";
}
