/*
 * Undo-stack command that replays a property change made in a Java editor. Undo and redo run the
 * wrapped PropertyChangeCommand and then activate the editor, while execute does nothing.
 */
package com.xj.miremex.views.fulljava;

import com.xj.miremex.objectmodel.commands.ICommand;
import com.xj.miremex.objectmodel.commands.PropertyChangeCommand;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IUndoManager;
import org.eclipse.ui.internal.UIPlugin;

public class JavaEditorPropertyChangeCommand implements ICommand {

    private JavaEditorSourceViewer sourceViewer;
    private String undoLabel;
    private String redoLabel;
    private IDocument document;
    private JavaEditor editor;

    private PropertyChangeCommand propertyCommand;

    public JavaEditorPropertyChangeCommand(JavaEditorSourceViewer sourceViewer, PropertyChangeCommand propertyCommand, IDocument document,  JavaEditor editor) {
        this.sourceViewer = sourceViewer;
        this.propertyCommand = propertyCommand;
        this.editor = editor;
    }

    public void redo() {
        applyUndoOrRedo(false);
        activateEditor();
    }

    public void undo() {
        applyUndoOrRedo(true);
        activateEditor();
    }

    public void execute() {

    }

    private void activateEditor() {
        // Brings the editor to the front through the active window's active page.
        UIPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getActivePage().activate(editor);
    }

    private void applyUndoOrRedo(boolean isUndo) {
        IUndoManager undoManager = sourceViewer.getUndoManager();
        if(undoManager!=null) {
            // The viewer's undo manager is disconnected while the property command runs, so
            // changes it makes to the document stay out of the text undo history, and it is
            // reconnected afterwards. Without an undo manager nothing is applied, though the
            // editor is still activated.
            undoManager.disconnect();
            if(isUndo)
                propertyCommand.undo();
            else
                propertyCommand.redo();

            undoManager.connect(sourceViewer);
        }

    }

    @Override
    public String getCommandName() {
        return "Edit java class";
    }

}
