/*
 * Workbench action that runs NewModelWizard to add a model to the workspace. When built as a
 * drop-down, it also owns the sub-actions of the New menu. With shouldShowSubMenu true it creates
 * those sub-actions, the first being a plain NewModelAction, and installs a MenuCreator;
 * getMenuManager can also create them later. A page listener adds a part listener to each
 * activated page, so that whenever the model tree view is activated, setListening registers the
 * sub-actions on the tree viewer. listenerAttached is cleared when that view closes, so a later
 * activation attaches them again.
 */
package com.xj.miremex.actions.createnew;

import com.xj.miremex.actions.ModelProviderAction;
import com.xj.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.ui.ActionLabels;
import com.miremex.ui.ModelChangeTracker;
import com.miremex.ui.NewModelWizard;
import com.xj.miremex.views.modeltree.ModelTreeView;
import com.xj.miremex.views.modeltree.commands.CommandUtil;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IPageListener;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.internal.UIPlugin;

/**
 * Runs the new-model wizard on its own, or acts as a drop-down whose menu lists its sub-actions.
 */
public class NewModelAction extends ModelProviderAction implements IWorkbenchWindowActionDelegate 
{   
    
    /** Can be empty only if it's not "standalone" action */
    AbstractNewAction[] subActions;
    
    /**
     * Set once setListening has attached the sub-actions to the tree viewer. It is cleared when
     * the model tree view closes, so the next attach runs again.
     */
    boolean listenerAttached = false;
    
    /**
     * Window whose pages are observed; it is also passed on to the nested model action.
     */
    IWorkbenchWindow workbenchWindow;
    
    /**
     * Kept so that dispose can remove it from the window.
     */
    IPageListener pageListener;
    
    /**
     * Created on the first page activation and kept so that dispose can remove it from every page.
     */
    IPartListener2 partListener;
    
    /**
     * Creates sub "new" action (not dropdown)
     * Makes "Model"-action "dynamically bounded" to
     * the selection in tree view
     */
    private AbstractNewAction[] createSubActions()
    {      
        List<AbstractNewAction> acts = new ArrayList<AbstractNewAction>();   
        // Built with false, so this action has no submenu and no sub-actions, and its setListening
        // always returns at once. Its constructor still adds its own page listener to the window.
        NewModelAction modelAction =  new NewModelAction(false, this.workbenchWindow);
        modelAction.setText(ActionLabels.NEW_MODEL_ITEM);
        acts.add(modelAction);              
        
        acts.add(new NewAOCAction());
        
        //Options List
        acts.add(new NewOptionsListAction());
        
        //Dimension
        acts.add(new NewDimensionAction());
        
        //Experiment
        acts.add(new NewExperimentAction());
        
        //Java Class
        acts.add(new NewJavaClassAction());

        //Java Interface
        acts.add(new NewJavaInterfaceAction());

        //Library        
        acts.add(new NewLibraryAction());
        
        // Each id gets the suffix "sub". The nested model action, for example, becomes
        // com.xj.miremex.actions.createnew.NewModelActionsub, which differs from the drop-down's
        // own id.
        for(Action act : acts )
            act.setId(act.getId()+"sub");

        return acts.toArray(new AbstractNewAction[acts.size()]);
    }
    
    /** Creation of the "New.." action that works as dropdown. */
    public NewModelAction(boolean shouldShowSubMenu, IWorkbenchWindow window) {                
        this.workbenchWindow = window;
        
        // The id is used to refer to the action in a menu or toolbar
        setId("com.xj.miremex.actions.createnew.NewModelAction");        
        setText(ActionLabels.NEW_MODEL);
        setImageDescriptor(im.findImage("icons/etool16/NewMireMexProject_edit.gif")); //$NON-NLS-1$
        // Set the action accel key
        setActionDefinitionId("com.xj.miremex.commands.NewCommand"); //$NON-NLS-1$
        setEnabled(true); 
        // Starts without a menu creator; only the drop-down form gets one.
        setMenuCreator(null);
        
        if(shouldShowSubMenu) {
            
            subActions = createSubActions();
            setMenuCreator( new MenuCreator(this));
        }
        
        // This listener is added in both forms, so the nested model action also reacts to page and
        // part events.
        window.addPageListener(pageListener = new IPageListener() {

            public void pageOpened(IWorkbenchPage page)
            {
            }

            public void pageClosed(IWorkbenchPage page)
            {
            }

            public void pageActivated(IWorkbenchPage page)
            {
                // The same part listener is added on every page activation; repeated adds are ignored.
                if(partListener == null) partListener = new IPartListener2() {

                    public void partOpened(IWorkbenchPartReference partRef)
                    {
                    }

                    public void partInputChanged(IWorkbenchPartReference partRef)
                    {
                    }

                    public void partHidden(IWorkbenchPartReference partRef)
                    {
                    }

                    public void partDeactivated(IWorkbenchPartReference partRef)
                    {
                    }

                    public void partClosed(IWorkbenchPartReference partRef)
                    {
                        // Clearing the flag lets setListening attach again once the tree view
                        // reopens and is activated.
                        if("com.xj.miremex.views.modeltree.ModelTreeView".equals(partRef.getId()))
                            listenerAttached = false;
                    }

                    public void partBroughtToTop(IWorkbenchPartReference partRef)
                    {
                    }

                    public void partActivated(IWorkbenchPartReference partRef)
                    {
                        if("com.xj.miremex.views.modeltree.ModelTreeView".equals(partRef.getId()))
                            setListening();
                    }

                    public void partVisible(IWorkbenchPartReference partRef)
                    {
                    }
                };
                page.addPartListener(partListener);
            }
        });
    }

    /**
     * @return true if discard confirmed, 
     *         false if there are unsaved changes 
     *               and discard not requested. 
     */        
    final boolean confirmDiscard()
    {
        ModelChangeTracker tracker = ModelChangeTracker.getInstance();         

        // Without unsaved changes no dialog is shown and the result is true.
        if (tracker.hasUnsavedChanges())
        {
            boolean ok = MessageDialog.openConfirm(UIPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell(), 
                    ActionLabels.DISCARD_CHANGES_TITLE, 
                    ActionLabels.DISCARD_CHANGES_MESSAGE);

            //if confirmed than RESET the tracker
            if(ok){
                // Only a confirmed discard resets the tracker; cancelling leaves it as it was and
                // returns false.
                tracker.reset();
            }

            return ok;
        }                
        return true;
    }


    /** Create new project and model. */
    public void run()
    {     
        // The discard prompt appears only while the tracker is tracking; if the user refuses, no
        // wizard opens.
        if (ModelChangeTracker.getInstance().isTracking()) {
            //refuse if didn't confirm discarding the model.        
            if(!confirmDiscard())
                return;
        }

        //get the workspace
        MiremexWorkspace workspace = MiremexWorkspace.getWorkspace();
        
        //generate default model name string
        String modelID = workspace.getFreeElementName("Model");
        
        // The wizard receives a default id that the workspace derives from "Model".
        NewModelWizard wizard = new NewModelWizard(workspace, modelID);
        
        //this call will create the model and refresh the tree
        perform(wizard);        
    }

    public void dispose()
    {                
        // The part listener may have been added to several pages, so it is removed from every page
        // the window currently has.
        workbenchWindow.removePageListener(pageListener);
        if(partListener != null)
            for(IWorkbenchPage p : workbenchWindow.getPages())
                p.removePartListener(partListener);
    }    

    /** Dummy */
    public void init(IWorkbenchWindow window) {        
    }

    public void run(IAction action)
    {
        run();        
    }
    
    public void selectionChanged(IAction action, ISelection selection) {
    }

    /** Dummy */
    public void selectionChanged(SelectionChangedEvent event)
    {
    }
    
    public IAction[] getActions()
    {
        // Null when the action was built without a submenu and getMenuManager has not run yet.
        return subActions;
    }
    
    public void setListening()
    {
        // The nested model action has no sub-actions, so it always returns here. A tree view or
        // viewer that is not available yet also leaves the flag unset, so a later call can try
        // again.
        if(listenerAttached || subActions == null) return;
        
        ModelTreeView tree = CommandUtil.getTreeView();
        
        if(tree == null) return;
        
        TreeViewer viewer = tree.getViewer();
        
        if(viewer == null) return;
        
        boolean enabled = !viewer.getSelection().isEmpty();
        
        for(int i=0;i<subActions.length;i++){
            // Index 0 is the nested model action, which stays enabled because its run ignores the
            // selection. The others, such as the Java class action at index 5, are enabled only
            // while the tree selection is not empty.
            if(i > 0)
                subActions[i].setEnabled(enabled);
            // Every sub-action, including index 0, is registered so that it receives tree
            // selection changes.
            viewer.addSelectionChangedListener(subActions[i]);
        }
        listenerAttached = true;   
    }
    
    
    
    public MenuManager getMenuManager()
    {        
        MenuManager menu = new MenuManager(ActionLabels.NEW_MENU,"AL.File.New");                
        // Creates the sub-actions on demand when the action was built without a submenu.
        if(subActions == null) subActions = createSubActions();
        
        // The attach is queued on the UI thread after the current event; the listenerAttached flag
        // keeps it from registering twice.
        Display.getDefault().asyncExec(new Runnable(){
    
            public void run()
            {
                setListening();                
            }
        });
        
        for(AbstractNewAction a : subActions)
        {            
            menu.add(a);
        }
        // Placed after the model entry, matching the layout that fillMenu builds.
        menu.insert(1,new Separator());
        
        return menu;
    }
}
