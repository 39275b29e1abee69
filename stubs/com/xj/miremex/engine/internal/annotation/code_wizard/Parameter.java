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
 * Describes a parameter of a distribution: the value the wizard proposes and the checks its
 * value must pass.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface Parameter {

    /** The value proposed, as text. */
    String defaultValue() default "";

    /** The checks of the value. */
    ValidatorEnum[] validator() default {};
}
