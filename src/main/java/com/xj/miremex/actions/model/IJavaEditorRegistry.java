/*
 * Registers and unregisters Java editors, each registered together with a path.
 */
package com.xj.miremex.actions.model;

import com.xj.miremex.views.fulljava.JavaEditor;

import org.eclipse.core.runtime.IPath;

public interface IJavaEditorRegistry {

	void registerJavaEditor(JavaEditor javaEditor, IPath engineJavaPath);

	void unregisterJavaEditor(JavaEditor javaEditor);

}
