/*
 * Generic supplier whose get returns a value of type T; each implementation decides what that
 * value is.
 */
package com.miremex.ui;

public interface ValueProvider<T> {

    T get();
}
