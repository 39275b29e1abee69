/*
 * Shows Java class files through the JDT class file editor with most interaction removed. No
 * editor actions are created, the text context menu is disposed as soon as it would open, the
 * ruler menu gets no entries, and drag detection is off in the text widget.
 */
package com.xj.miremex.views.fulljava;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.internal.ui.javaeditor.ClassFileEditor;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.source.IOverviewRuler;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;

public class BinaryClassEditor extends ClassFileEditor {


    @Override
    protected void createActions() {
        // do nothing
    }

    /**
     * Disposing the manager here tears the context menu down instead of showing it.
     */
    @Override
    public void editorContextMenuAboutToShow(IMenuManager menu) {
        menu.dispose();
    }

    @Override
    protected void rulerContextMenuAboutToShow(IMenuManager menu) {
        // do nothing
    }

    @Override
    protected ISourceViewer createJavaSourceViewer(Composite parent, IVerticalRuler ruler, IOverviewRuler overviewRuler, boolean isOverviewRulerVisible, int styles, IPreferenceStore store) {
        ISourceViewer viewer = super.createJavaSourceViewer(parent, ruler, overviewRuler, isOverviewRulerVisible, styles, store);
        // Turns off drag detection so mouse drags in the text are not taken as the start of a
        // drag.
        viewer.getTextWidget().setDragDetect(false);
        return viewer;
    }

    @Override
    protected void doSetInput(IEditorInput input) throws CoreException {
        // Any exception from the superclass is passed on to the caller.
        super.doSetInput(input);
    }

    @Override
    public void createPartControl(Composite parent) {
        // Failures while building the controls are passed on the same way.
        super.createPartControl(parent);
    }



}
