/*
 * Runs a category fetch through the shared RTM client as a progress-monitored operation and keeps
 * the returned names for later reading through getCategories. A response that is not OK leaves
 * categories as it was and stores a translated message in the inherited errorMessage field. An
 * IOException is rethrown wrapped in InvocationTargetException.
 */
package com.miremex.ui;

import com.xj.miremex.application.MireMexUIPlugin;
import com.xj.miremex.internal.wizards.exporttortm.util.RTMClient;
import com.xj.miremex.internal.wizards.exporttortm.util.StringArray;
import com.xj.miremex.util.ErrorHandlingUtils;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;

public class CategoriesFetchOperation extends RtmExportTask {

	/**
	 * Stays null until run finishes with an OK response.
	 */
	private String[] categories;

	public CategoriesFetchOperation(RTMClient rtmClient) {
		super(rtmClient);
	}

	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException {
		// The amount of work is unknown, so the monitor shows indeterminate progress; the outer
		// finally calls done even when the IOException is rethrown.
		monitor.beginTask(UiMessages.FetchCategories_TaskName, IProgressMonitor.UNKNOWN);
		try {
			try {
				StringArray response = rtmClient.getCategories();
				if ( response.isOK() ) {
					categories = response.getData();
				} else {
					errorMessage = translateError(response.getCode(), response.getDescription());
					ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), errorMessage + ". Error description:  " + response.getDescription());
				}

			} catch (IOException e1) {
				// Wrapping matches the checked exception that run declares.
				throw new InvocationTargetException(e1);
			}
		} finally {
			monitor.done();
		}
	}

	public String[] getCategories() {
		return categories;
	}
}
