/*
 * Plain stand-in of part of the MireMex code generator (com.xj.miremex.codegen), which is not in
 * this repository.
 */
package com.xj.miremex.codegen;

/**
 * A model element whose code the code generator writes into the Java source of its class, so that
 * the Java editor can show it there.
 */
public interface IGeneratable {
}
