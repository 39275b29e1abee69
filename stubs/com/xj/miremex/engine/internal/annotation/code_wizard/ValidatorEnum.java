/*
 * Part of the plain stand-in for the simulation engine, which is not part of this repository
 * (see README.md): the descriptions of the random distributions that the code wizard lists.
 */
package com.xj.miremex.engine.internal.annotation.code_wizard;

/**
 * The checks that a distribution's parameter can ask for.
 */
public enum ValidatorEnum {

    /** The value is greater than zero. */
    POSITIVE("The value must be greater than 0") { //$NON-NLS-1$
        @Override
        boolean passes(double value) {
            return value > 0;
        }
    },
    /** The value is zero or more. */
    NON_NEGATIVE("The value must not be negative") { //$NON-NLS-1$
        @Override
        boolean passes(double value) {
            return value >= 0;
        }
    },
    /** The value is a probability, from 0 to 1. */
    PROBABILITY("The value must lie between 0 and 1") { //$NON-NLS-1$
        @Override
        boolean passes(double value) {
            return value >= 0 && value <= 1;
        }
    };

    private final String message;

    ValidatorEnum(String message) {
        this.message = message;
    }

    abstract boolean passes(double value);

    /**
     * The check; a value that is not a number passes it.
     */
    public IFieldValidator getValidator() {
        return new IFieldValidator() {
            @Override
            public Status validate(RandomDistributionEntity entity, Object value) {
                if (value instanceof Number && !passes(((Number) value).doubleValue())) {
                    return new Status(Status.ERROR, message);
                }
                return Status.OK_STATUS;
            }
        };
    }
}
