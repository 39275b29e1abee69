package com.miremex.ui;

import com.xj.miremex.application.MireMexUIPlugin;
import com.xj.miremex.internal.wizards.exporttortm.util.ModelDefinition;
import com.xj.miremex.internal.wizards.exporttortm.util.Models;
import com.xj.miremex.internal.wizards.exporttortm.util.RTMClient;
import com.xj.miremex.internal.wizards.exporttortm.util.Response;
import com.xj.miremex.util.ErrorHandlingUtils;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Signs in to the model site with the client and fetches the models of the account. A refusal of
 * the server is stored in errorMessage and leaves the models null; a failure to reach the server
 * is rethrown wrapped in InvocationTargetException. The client stays signed in for the next steps.
 */
public class RtmModelsFetchJob extends RtmExportTask {

	private String login;
	private String password;
	private ModelDefinition[] models;

	public RtmModelsFetchJob(RTMClient rtmClient, String login, String password) {
		super(rtmClient);
		this.login = login;
		this.password = password;
	}

	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException {
		monitor.beginTask(UiMessages.FetchModels_TaskName, IProgressMonitor.UNKNOWN);
		try {
			Response loginResponse = rtmClient.loginUser(login, password);
			if (!loginResponse.isOK()) {
				fail(loginResponse);
				return;
			}
			Models response = rtmClient.getModels();
			if (response.isOK()) {
				models = response.getData();
			} else {
				fail(response);
			}
		} catch (Exception e) {
			throw new InvocationTargetException(e);
		} finally {
			monitor.done();
		}
	}

	/**
	 * The translated message is logged along with the server's raw description.
	 */
	private void fail(Response response) {
		errorMessage = translateError(response.getCode(), response.getDescription());
		ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), errorMessage + ". Error description:  " + response.getDescription()); //$NON-NLS-1$
	}

	/**
	 * The models of the account; null if the fetch failed or has not run.
	 */
	public ModelDefinition[] getModels() {
		return models;
	}
}
