/*
 * Menu action that creates a Java interface in the model that owns the first selected tree node.
 * It applies pending changes, resolves the model, and runs NewJavaInterfaceWizard on the active
 * window's shell, returning silently when any step yields nothing. On OK the interface, held as a
 * JavaClass, is added through a CreateCommand on the workspace command stack. It is then opened in
 * the Java editor and selected in the model tree. Unlike the class action, no base-type dependency
 * is recorded.
 */
package com.xj.miremex.actions.createnew;

import com.xj.miremex.actions.ActionUtilities;
import com.xj.miremex.actions.showin.ShowInJavaEditorAction;
import com.xj.miremex.objectmodel.commands.CreateCommand;
import com.xj.miremex.objectmodel.elements.MiremexWorkspace;
import com.xj.miremex.objectmodel.elements.JavaClass;
import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.objectmodel.elements.treegroups.ITreeNode;
import com.miremex.ui.ActionLabels;
import com.miremex.ui.NewJavaInterfaceWizard;
import com.xj.miremex.views.modeltree.commands.CommandUtil;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Action that launches <code>NewJavaInterfaceWizard</code>.
 */
public class NewJavaInterfaceAction extends AbstractNewAction {
	
	/**
	 * Constructor.
	 */
	public NewJavaInterfaceAction() {	
		
		setText(ActionLabels.NEW_JAVA_INTERFACE);

		setImageDescriptor(im.findImage("icons/etool16/NewJavaInterface_wiz.gif")); //$NON-NLS-1$
	}
	
    /** Open the Java interface wizard. */
    public void run() {  
        // This runs ahead of every guard, so pending changes are applied even if the action stops
        // early.
        ActionUtilities.applyChanges();

        if(selection == null) return;

        if(!(selection instanceof IStructuredSelection)) return;
        Object sel = selection.getFirstElement();
        if(sel == null || !(sel instanceof ITreeNode)) return;
        
              
        //extract model
        Model model = extractModel(sel);
        // A node without an owning model gives the interface nowhere to go, so the action returns.
        if(model == null) return;

        NewJavaInterfaceWizard wizard = new NewJavaInterfaceWizard(model);
        
        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();      
        if(window == null) return;
        
        Shell shell = window.getShell();        
        if(shell == null) return;
        WizardDialog dialog = new WizardDialog(shell, wizard);      
        // Any result other than OK, such as Cancel, creates nothing.
        if(dialog.open() == Window.OK) {
        	// The created interface is a JavaClass object, so the same create command and editor
        	// opening serve for it.
        	final JavaClass javaClass = wizard.getCreatedInterface();        	
            CreateCommand c = new CreateCommand(model, javaClass);
            MiremexWorkspace.getCommandStack().execute(c);
            
            
            // Deferred so the editor opens and the tree selection changes only after the current
            // UI event has completed.
            Display.getDefault().asyncExec(new Runnable() {
                public void run()
                {
                	//open both tree and java editor
                    ShowInJavaEditorAction.openJavaEditor(window.getActivePage(), javaClass);
                    CommandUtil.getTreeView().setSelection(new StructuredSelection(javaClass));
                }
            });            
        }      
    }
}
