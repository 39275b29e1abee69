/*
 * Finds the model tree view on the active workbench page and opens it if it is not yet shown.
 */
package com.xj.miremex.views.modeltree.commands;

import com.xj.miremex.views.modeltree.ModelTreeView;

import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class CommandUtil {
	

  public static ModelTreeView getTreeView() {
    ModelTreeView treeView;
    IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
    treeView = (ModelTreeView) page.findView("com.xj.miremex.views.modeltree.ModelTreeView");
    if(treeView == null) {
      try {
        // If opening fails, the exception is only printed and null is returned.
        treeView = (ModelTreeView) page.showView("com.xj.miremex.views.modeltree.ModelTreeView");
      } catch (PartInitException e) {
        e.printStackTrace();
      }
    }
    return treeView;
  }
	
}
