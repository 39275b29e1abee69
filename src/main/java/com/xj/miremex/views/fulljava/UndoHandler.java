/*
 * Routes the undo and redo commands to one source viewer's own undo and redo operations while that
 * viewer has focus. The owner calls bindActions on focus gain and unbindActions on focus loss.
 * Binding activates both command handlers in the handler service of the active part or editor and
 * activates a context named after the viewer's class; unbinding deactivates them through the same
 * service. The bound flag and the stored activations pair each bind with one unbind.
 */
package com.xj.miremex.views.fulljava;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.IHandler;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.contexts.IContextActivation;
import org.eclipse.ui.contexts.IContextService;
import org.eclipse.ui.handlers.IHandlerActivation;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.texteditor.ITextEditorActionConstants;

public class UndoHandler {
	/**
	 * Viewer types, which decide whether the handler service comes from the active part's site or
	 * the active editor's site.
	 */
	public static final int PROPERTY_SOURCE_VIEWER = 0;
	public static final int JAVA_EDITOR_SOURCE_VIEWER = 1;
	
    /**
     * Guards against activating the handlers twice without an unbind in between.
     */
    private boolean bound = false;
    private IHandler undoHandler;
    private IHandler redoHandler;
    private ISourceViewer viewer;
    private IContextActivation contextActivation;
    /**
     * Kept from the last bind so that unbind deactivates through the same service.
     */
    private IHandlerService handlerService;
    private IHandlerActivation undoActivation;
    private IHandlerActivation redoActivation;
    private int viewerType;

    /**
     * Creates a new undo handler connected to the viewer. Does nothing, initialization takes place
     * when bindActions and unbindActions are called.
     */
    public UndoHandler(ISourceViewer viewer, int viewerType) {
        undoHandler = new ActionCommandHandler(ITextEditorActionConstants.UNDO);
        redoHandler = new ActionCommandHandler(ITextEditorActionConstants.REDO);
        this.viewer = viewer;
        this.viewerType = viewerType;
    }

    /**
     * Does nothing when already bound or when no workbench window is active; in the second case
     * bound stays false, so a later focus gain tries again.
     */
    public void bindActions() {
        if (bound) {
            return;
        }
        handlerService = getHandlerService();
        if (handlerService == null) {
            return;
        }

        undoActivation = handlerService.activateHandler("com.xj.miremex.commands.UndoCommand", undoHandler);
        redoActivation = handlerService.activateHandler("com.xj.miremex.commands.RedoCommand", redoHandler);
        IContextService service = PlatformUI.getWorkbench().getService(IContextService.class);
        // The context id is the viewer's fully qualified class name.
        contextActivation = service.activateContext(viewer.getClass().getName());
    
        bound = true;
    }

    public void unbindActions() {
        // Unbinding without a prior successful bind does nothing.
        if (handlerService == null || !bound) {
            return;
        }

        if (undoActivation != null) {
            handlerService.deactivateHandler(undoActivation);
        }
        if (redoActivation != null) {
            handlerService.deactivateHandler(redoActivation);
        }
        if (contextActivation != null) {
            final IContextService service = PlatformUI.getWorkbench().getService(IContextService.class);
            service.deactivateContext(contextActivation);
        }
        
        bound = false;
    }

    /**
     * Uses the active part's site by default and the active editor's site for
     * JAVA_EDITOR_SOURCE_VIEWER; returns null only when there is no active window.
     */
    private IHandlerService getHandlerService() {
        IWorkbenchWindow activeWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        if (activeWindow == null) {
            return null;
        }
        IWorkbenchPartSite site = activeWindow.getActivePage().getActivePart().getSite();
        if (viewerType == UndoHandler.JAVA_EDITOR_SOURCE_VIEWER) {
        	site = activeWindow.getActivePage().getActiveEditor().getEditorSite();
        }
                
        return site.getService(IHandlerService.class);
    }

    /**
     * Runs TextViewer UNDO or REDO on the viewer, chosen by the action id, and only when the
     * viewer reports that the operation is possible; the viewer is cast to TextViewer.
     */
    private class ActionCommandHandler extends AbstractHandler {

        private final String actionId;

        public ActionCommandHandler(String actionId) {
            this.actionId = actionId;
        }

        public Object execute(ExecutionEvent event) {
        	if (actionId.equals(ITextEditorActionConstants.UNDO)) {
                if (((TextViewer)viewer).canDoOperation(TextViewer.UNDO)) {
                    ((TextViewer)viewer).doOperation(TextViewer.UNDO);
                }

            } else if (actionId.equals(ITextEditorActionConstants.REDO)) {
                if (((TextViewer)viewer).canDoOperation(TextViewer.REDO)) {
                    ((TextViewer)viewer).doOperation(TextViewer.REDO);
                }
            }

            return null;
        }
    }
}
