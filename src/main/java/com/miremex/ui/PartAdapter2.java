/*
 * Implements each of the eight IPartListener2 callbacks with an empty body, so a subclass
 * overrides only the events it handles and does nothing on the rest.
 */
package com.miremex.ui;

import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPartReference;

/**
 * An {@link IPartListener2} that does nothing, to extend with the events a listener needs.
 */
public class PartAdapter2 implements IPartListener2 {

    /**
     * Every callback ignores its reference and returns at once, so an override has nothing to pass
     * on to super.
     */
    @Override
    public void partActivated(IWorkbenchPartReference partRef) {
    }

    @Override
    public void partBroughtToTop(IWorkbenchPartReference partRef) {
    }

    @Override
    public void partClosed(IWorkbenchPartReference partRef) {
    }

    @Override
    public void partDeactivated(IWorkbenchPartReference partRef) {
    }

    @Override
    public void partOpened(IWorkbenchPartReference partRef) {
    }

    @Override
    public void partHidden(IWorkbenchPartReference partRef) {
    }

    @Override
    public void partVisible(IWorkbenchPartReference partRef) {
    }

    @Override
    public void partInputChanged(IWorkbenchPartReference partRef) {
    }
}
