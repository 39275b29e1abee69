/*
 * Wires the workbench's global cut, copy, paste, delete, select-all and find commands to the Java
 * editor. init must run first: it stores the action bars and adds an input-position status line
 * item, and until then setActiveEditor does nothing. Each setActiveEditor call points the five
 * shared actions at the new part and registers them as global handlers. It also creates a fresh
 * find action for that part.
 */
package com.xj.miremex.views.fulljava;

import com.xj.miremex.actions.StatusLineContributionItem;
import com.miremex.ui.ActionLabels;
import com.xj.miremex.views.fulljava.actions.JavaEditorAction;
import com.xj.miremex.views.fulljava.actions.PasteAction;
import com.xj.miremex.views.fulljava.actions.SelectionListeningAction;

import java.util.Enumeration;
import java.util.ResourceBundle;

import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorActionBarContributor;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.texteditor.FindReplaceAction;

public class JavaEditorActionBarContributor implements IEditorActionBarContributor {

    private IActionBars actionBars;
    private JavaEditorAction cutAction = new SelectionListeningAction("com.xj.miremex.commands.CutCommand", ActionLabels.Cut,  "icons/etool16/Cut_edit.gif", ITextOperationTarget.CUT); //$NON-NLS-1$
    private JavaEditorAction copyAction = new SelectionListeningAction("com.xj.miremex.commands.CopyCommand", ActionLabels.Copy, "icons/etool16/Copy_edit.gif",ITextOperationTarget.COPY);

    /**
     * Field initialisers run in order, so the cut and copy actions already exist when they are
     * handed to the paste action.
     */
    private PasteAction pasteAction = new PasteAction(cutAction, copyAction);
    private JavaEditorAction deleteAction = new JavaEditorAction("com.xj.miremex.commands.DeleteCommand", ActionLabels.Delete,"icons/etool16/Delete_edit.gif",ITextOperationTarget.DELETE); //$NON-NLS-1$
    private JavaEditorAction selectAllAction = new JavaEditorAction("com.xj.miremex.commands.SelectAllCommand", ActionLabels.SelectAll,null,ITextOperationTarget.SELECT_ALL); //$NON-NLS-1$
    private FindReplaceAction findAction;

    public void dispose() {
        cutAction.dispose();
        copyAction.dispose();
        pasteAction.dispose();
        deleteAction.dispose();
        selectAllAction.dispose();
    }

    public void init(IActionBars bars, IWorkbenchPage page) {
        actionBars = bars;
        IToolBarManager manager = bars.getToolBarManager();
        manager.update(false);

        IStatusLineManager statusLineManager = bars.getStatusLineManager();
        // Adds a status line item with the id InputPosition and makes it visible.
        StatusLineContributionItem contributionItem = new StatusLineContributionItem("InputPosition",20);  //$NON-NLS-1$
        statusLineManager.add(contributionItem);

        contributionItem.setVisible(true);

        bars.updateActionBars();
    }

    public void setActiveEditor(IEditorPart part) {
        // Before init there are no bars to register handlers with, so nothing is done.
        if(actionBars == null) return;

        cutAction.setEditor(part);
        actionBars.setGlobalActionHandler(ActionFactory.CUT.getId(), cutAction);
        copyAction.setEditor(part);
        actionBars.setGlobalActionHandler(ActionFactory.COPY.getId(), copyAction);

        pasteAction.setEditor(part);
        actionBars.setGlobalActionHandler(ActionFactory.PASTE.getId(), pasteAction);
        deleteAction.setEditor(part);
        actionBars.setGlobalActionHandler(ActionFactory.DELETE.getId(), deleteAction);
        selectAllAction.setEditor(part);
        actionBars.setGlobalActionHandler(ActionFactory.SELECT_ALL.getId(), selectAllAction);

        // A bundle whose getKeys and handleGetObject both return null, so it offers the find
        // action no entries.
        ResourceBundle bundle = new ResourceBundle() {
            public Enumeration<String> getKeys() { return null;  }
            protected Object handleGetObject(String key) { return null; }
        };

        // A new find action is built on each activation because it is bound to the part it is
        // given.
        findAction = new FindReplaceAction(bundle, null, part);
        findAction.setActionDefinitionId("com.xj.miremex.commands.FindCommand"); //$NON-NLS-1$
        actionBars.setGlobalActionHandler(ActionFactory.FIND.getId(), findAction);

        // Refreshes the bars so the newly registered handlers take effect.
        actionBars.updateActionBars();
    }







}
