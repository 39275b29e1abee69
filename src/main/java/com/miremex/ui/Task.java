/*
 * Single-method callback for work run through execute, which takes no arguments and returns
 * nothing.
 */
package com.miremex.ui;

public interface Task {

    void execute();

}
