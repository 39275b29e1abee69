/*
 * Menu action that creates a library in the model that owns the first selected tree node. After
 * applying pending changes, it resolves the model, suggests a free default name, and runs
 * NewLibraryWizard in a dialog. On OK the library is added through a CreateCommand, opened in its
 * editor straight away, and selected in the model tree.
 */
package com.xj.miremex.actions.createnew;

import com.xj.miremex.actions.ActionUtilities;
import com.xj.miremex.actions.showin.ShowInGEAction;
import com.xj.miremex.objectmodel.commands.CreateCommand;
import com.xj.miremex.objectmodel.elements.MiremexWorkspace;
import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.objectmodel.elements.library.Library;
import com.xj.miremex.objectmodel.elements.treegroups.ITreeNode;
import com.miremex.ui.ActionLabels;
import com.miremex.ui.NewLibraryWizard;
import com.xj.miremex.views.modeltree.commands.CommandUtil;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Action that launches <code>NewLibraryWizard</code>.
 */
public class NewLibraryAction extends AbstractNewAction {
	
	/**
	 * Constructor.
	 */
	public NewLibraryAction() {	
		
		setText(ActionLabels.NEW_LIBRARY);

		setImageDescriptor(im.findImage("icons/etool16/NewLibrary_wiz.gif")); //$NON-NLS-1$
	}
	
    /** Open the new library wizard. */
    public void run() {  
        // This runs before the guards, so pending changes are applied whether or not a library is
        // created.
        ActionUtilities.applyChanges();

        if(selection == null) return;

        // Unlike the sibling actions, the type is asserted rather than checked; the field's
        // declared type already guarantees it.
        assert selection instanceof IStructuredSelection;
        Object sel = selection.getFirstElement();
        if(sel == null || !(sel instanceof ITreeNode)) return;
        
              
        Model model = extractModel(sel);
        // Without an owning model there is nowhere to add a library.
        if(model == null) return;

        
        //open the new library wizard
        NewLibraryWizard wizard = new NewLibraryWizard(model);
        // The model supplies a name based on "MyLibrary" that is used to prefill the wizard.
        wizard.setLibraryName(model.getFreeElementName("MyLibrary")); //$NON-NLS-1$
        
        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();      
        // This is an assertion rather than a return guard, so it is checked only when the JVM runs
        // with assertions enabled.
        assert window != null;
        
        Shell shell = window.getShell();        
        assert shell != null;
        WizardDialog dialog = new WizardDialog(shell, wizard);      
        if(dialog.open() == Window.OK) {
        	Library lib = wizard.getLibrary();        	
            CreateCommand c = new CreateCommand(model, lib);
            MiremexWorkspace.getCommandStack().execute(c);
            // Unlike the Java actions, the editor opens synchronously, right after the command has
            // run.
            ShowInGEAction.openLibraryEditor(lib);          
            CommandUtil.getTreeView().setSelection(new StructuredSelection(lib));
        }      
    }
}
