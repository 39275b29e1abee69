package com.miremex.ui;

/**
 * The page or editor that a panel editing part of an element is shown in.
 */
public interface EditorContext {
}
