/*
 * Menu action that creates an options list in the model that owns the first selected tree node.
 * After applying pending changes, it resolves the model and runs NewOptionsListWizard with a free
 * default name. On OK it adds the created list through a CreateCommand on the workspace command
 * stack. If the selected node is itself an options list, the wizard receives it as the list to
 * copy from. The new list is then selected in the model tree, and no editor is opened.
 */
package com.xj.miremex.actions.createnew;

import com.xj.miremex.actions.ActionUtilities;
import com.xj.miremex.objectmodel.commands.CreateCommand;
import com.xj.miremex.objectmodel.elements.MiremexWorkspace;
import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.objectmodel.elements.options.OptionsList;
import com.xj.miremex.objectmodel.elements.treegroups.ITreeNode;
import com.miremex.ui.ActionLabels;
import com.miremex.ui.DefaultNames;
import com.miremex.ui.NewOptionsListWizard;
import com.xj.miremex.views.modeltree.commands.CommandUtil;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Action that launches <code>NewOptionsListWizard</code>.
 */
public class NewOptionsListAction extends AbstractNewAction {
	
	/**
	 * Constructor.
	 */
	public NewOptionsListAction() {	
		
		setText(ActionLabels.NEW_OPTIONS_LIST);

		setImageDescriptor(im.findImage("icons/etool16/NewOptionsList_wiz.gif")); //$NON-NLS-1$
	}
	
    /** Open new options list wizard */
    public void run() {  
        // This runs ahead of the guards, so pending changes are applied even when no list is
        // created.
        ActionUtilities.applyChanges();

        if(selection == null) return;

        // Asserted rather than checked; the field's declared type already guarantees it.
        assert selection instanceof IStructuredSelection;
        Object sel = selection.getFirstElement();
        if(sel == null || !(sel instanceof ITreeNode)) return;
        
                
        //extract model
        Model model = extractModel(sel);
        // A node with no owning model gives the new list nowhere to go.
        if(model == null) return;
        
        OptionsList copyFrom = null;
        // Selecting an existing options list passes it to the wizard as a template; any other node
        // passes null.
        if(sel instanceof OptionsList){
        	copyFrom = (OptionsList)sel;
        }
        NewOptionsListWizard wizard = new NewOptionsListWizard(model, copyFrom);
        // The default name is derived by the model from DefaultNames.OPTIONS_LIST.
        wizard.setDefaultName(model.getFreeElementName(DefaultNames.OPTIONS_LIST));
        
        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        assert window != null;
        
        Shell shell = window.getShell();        
        // These are assertions only, so they are checked only when the JVM runs with assertions
        // enabled.
        assert shell != null;
        WizardDialog dialog = new WizardDialog(shell, wizard);      
        // Only OK creates the list; cancelling leaves the model unchanged.
        if(dialog.open() == Window.OK) {
        	OptionsList ol = wizard.getCreatedList();        	
            CreateCommand c = new CreateCommand(model, ol);
            MiremexWorkspace.getCommandStack().execute(c);
            
            //show in the tree
            CommandUtil.getTreeView().setSelection(new StructuredSelection(ol));
        }      
    }


}
