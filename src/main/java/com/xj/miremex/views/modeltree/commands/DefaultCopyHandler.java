/*
 * Copy handler that always asks the user, in a yes/no dialog on the active window's shell, before
 * overwriting, without comparing file contents.
 */
package com.xj.miremex.views.modeltree.commands;

import com.miremex.ui.DialogMessages;

import java.io.File;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class DefaultCopyHandler implements ICopyHandler {

  @Override
  public boolean overwrite(File file, File target) {
    Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
    return MessageDialog.openQuestion(shell, DialogMessages.OVERWRITE_TITLE, 
        String.format(DialogMessages.OVERWRITE_MESSAGE, target.getName()));
  }

}
