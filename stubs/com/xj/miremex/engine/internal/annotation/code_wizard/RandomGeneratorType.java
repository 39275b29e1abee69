/*
 * Part of the plain stand-in for the simulation engine, which is not part of this repository
 * (see README.md): the descriptions of the random distributions that the code wizard lists.
 */
package com.xj.miremex.engine.internal.annotation.code_wizard;

/**
 * The random number generator that the code written by the wizard draws with: the model's own,
 * or one that the user's code supplies.
 */
public enum RandomGeneratorType {
    DEFAULT, CUSTOM
}
