package com.xj.miremex.engine;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Priority of an engine member among the code completion proposals; members with a higher
 * value are proposed first.
 */
@Documented
@Retention(RetentionPolicy.CLASS)
@Target({ ElementType.METHOD, ElementType.FIELD })
public @interface MireMexCustomProposalPriority {

    /**
     * The priority of a static member that code completion proposes before all others, under its
     * fully qualified name: the highest there is.
     */
    Integer FULLY_QUALIFIED_STATIC_ELEMENT = Integer.MAX_VALUE;

    int value();
}
