/*
 * Declares a public class with no fields, constructors or methods.
 */
package com.miremex.ui;

public class Empty {
}
