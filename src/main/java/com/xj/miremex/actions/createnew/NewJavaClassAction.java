/*
 * Menu action that creates a Java class in the model that owns the first selected tree node. It
 * applies pending changes, resolves the model, and runs NewJavaClassWizard in a dialog on the
 * active window's shell. If any of those steps yields nothing, the action ends silently. On OK it
 * executes a CreateCommand for the new class, records a dependency on the chosen base class's
 * model or library, and then opens the class in the Java editor and selects it in the model tree.
 */
package com.xj.miremex.actions.createnew;

import com.xj.miremex.actions.ActionUtilities;
import com.xj.miremex.actions.showin.ShowInJavaEditorAction;
import com.xj.miremex.objectmodel.commands.CreateCommand;
import com.xj.miremex.objectmodel.elements.MiremexWorkspace;
import com.xj.miremex.objectmodel.elements.JavaClass;
import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.objectmodel.elements.references.LibraryReference;
import com.xj.miremex.objectmodel.elements.treegroups.ITreeNode;
import com.miremex.ui.ActionLabels;
import com.miremex.ui.NewJavaClassWizard;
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
 * Action that launches <code>NewJavaClassWizard</code>.
 */
public class NewJavaClassAction extends AbstractNewAction {
	
	/**
	 * Constructor.
	 */
	public NewJavaClassAction() {	
		
		setText(ActionLabels.NEW_JAVA_CLASS);

		setImageDescriptor(im.findImage("icons/etool16/NewJavaClass_wiz.gif")); //$NON-NLS-1$
	}
	
    /** Open the Java class wizard. */
    public void run() {  
        // This runs before any guard, so pending changes are applied even when the action then
        // returns early.
        ActionUtilities.applyChanges();

        if(selection == null) return;

        if(!(selection instanceof IStructuredSelection)) return;
        Object sel = selection.getFirstElement();
        if(sel == null || !(sel instanceof ITreeNode)) return;
        
              
        //extract model
        Model model = extractModel(sel);
        // Without an owning model there is nowhere to add the class, so nothing happens.
        if(model == null) return;

        NewJavaClassWizard wizard = new NewJavaClassWizard(model);
        
        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();      
        if(window == null) return;
        
        Shell shell = window.getShell();        
        if(shell == null) return;
        WizardDialog dialog = new WizardDialog(shell, wizard);      
        // Cancelling the dialog leaves the model untouched.
        if(dialog.open() == Window.OK) {
        	final JavaClass javaClass = wizard.getCreatedClass();        	
            CreateCommand c = new CreateCommand(model, javaClass);
            // The class is added by executing a command on the workspace command stack, not by
            // changing the model directly.
            MiremexWorkspace.getCommandStack().execute(c);
            
            JavaClass superClass = wizard.getBaseClass();
            // A base class from another model makes that model required. A base class with no
            // model but with a library adds a reference to that library instead. With neither, or
            // with no base class, no dependency is recorded.
            if(superClass != null){
            	Model superModel = superClass.getModel();
            	if(superModel != null){
            		model.addRequiredModel(superModel);
            	}else{
            		com.xj.miremex.objectmodel.elements.library.Library superLibrary = superClass.getLibrary();
            		if(superLibrary != null){
            			model.addRequiredLibrary(new LibraryReference(superLibrary));
            		}
            	}
            }
            
            // asyncExec defers opening the editor and selecting the tree node until the current UI
            // event, including the closed dialog, has finished.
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
