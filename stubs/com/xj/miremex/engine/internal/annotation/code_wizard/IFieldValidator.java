/*
 * Part of the plain stand-in for the simulation engine, which is not part of this repository
 * (see README.md): the descriptions of the random distributions that the code wizard lists.
 */
package com.xj.miremex.engine.internal.annotation.code_wizard;

/**
 * A check of the value of a distribution's parameter.
 */
public interface IFieldValidator {

    /**
     * @param entity the distribution whose parameter is checked
     * @param value the value entered
     * @return {@link Status#OK_STATUS} when the value passes, otherwise an error
     */
    Status validate(RandomDistributionEntity entity, Object value);
}
