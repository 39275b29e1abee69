/*
 * Lets a live help page open an example model. The help system first hands setInitializationString
 * a "pluginId;folder;exampleName" string, and run must come after it because it reads the three
 * stored fields. On the UI thread, run restores and activates the workbench window. It then opens
 * the example, except for the professional examples plug-in under two product types, which get an
 * information dialog instead.
 */
package com.xj.miremex.actions.help;

import com.xj.miremex.actions.OpenExampleAction;
import com.xj.miremex.ui.LicenseManager;
import com.miremex.ui.UiMessages;

import org.eclipse.help.ILiveHelpAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class OpenSampleModelFromHelpAction implements ILiveHelpAction {
	
	private static final String EXAMPLES_PRO_PLUGIN_ID = "com.xj.miremex.examples.pro";
	private String pluginId;
	private String folder;
	private String exampleName;

	@Override
	public void setInitializationString(String data) {
		// Without initialization data the action has nothing to open, so the help system gets an
		// exception instead of a half-set action.
		if (data == null) {
			throw new IllegalArgumentException("Plug-in ID and example name are not specified"); //$NON-NLS-1$
		}
		// String.split drops trailing empty parts, so "p;f;e" gives three parts and passes, while
		// "p;f;" gives two and is rejected.
		String[] parts = data.split(";");//$NON-NLS-1$
		if (parts.length != 3) {
			throw new IllegalArgumentException("There must be tree arguments separated by \";\" : Plugin_ID;folder;exampleName"); //$NON-NLS-1$
		}
		pluginId = parts[0];
		folder = parts[1];
		exampleName = parts[2];
	}

	@Override
	public void run() {
		// syncExec runs the body on the UI thread, where shells and dialogs must be touched, and
		// blocks the caller until it finishes.
		Display.getDefault().syncExec(new Runnable() {
			
			@Override
			public void run() {
				IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
				// With no active workbench window the request is dropped without any message.
				if (window != null) {
					Shell shell = window.getShell();
					// The window is un-minimized and brought forward so the opened example or the
					// dialog is visible in front of the help window.
					shell.setMinimized(false);
					shell.forceActive();
					// these product types cannot open the professional examples
					if (pluginId.equals(EXAMPLES_PRO_PLUGIN_ID)
							&& (LicenseManager.getProductType() == 307 
							|| LicenseManager.getProductType() == 1232)) {
						MessageDialog.openInformation(shell, UiMessages.exampleUnavailableTitle, UiMessages.exampleUnavailableMessage);
					} else {

						OpenExampleAction.openExample(pluginId, folder, exampleName);
					}
				}
			}
		});
	}
}
