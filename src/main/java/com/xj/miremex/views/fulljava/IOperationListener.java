/*
 * Callback told, by an integer code, that an operation was performed.
 */
package com.xj.miremex.views.fulljava;

public interface IOperationListener {

    void operationPerformed(int operationCode);

}
