package com.miremex.ui;

import com.xj.miremex.actions.help.HelpMessages;
import com.xj.miremex.actions.help.WebPages;
import com.xj.miremex.application.MireMexUIPlugin;
import com.xj.miremex.preferences.MireMexPreferencesPlugin;
import com.xj.miremex.util.ErrorHandlingUtils;

import java.io.IOException;
import java.io.StringReader;
import java.util.Properties;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Asks the survey service (whose address is the preference SURVEY_URL) for the survey now open,
 * and offers each survey once: its answer, at SURVEY_URL/current, holds the lines "id=", "title="
 * and "url=". The id of the survey offered last is kept in the preference DONT_SHOW_SURVEY_KEY.
 */
@SuppressWarnings("deprecation")
public class SurveyManager {

	/**
	 * Runs outside the user interface thread; the question is asked on it.
	 */
	public void checkAndShowSurvey() {
		// No service, no survey.
		String response = WebPages.read(WebPages.getAddress(WebPages.SURVEY_URL) + "/current"); //$NON-NLS-1$
		if (response == null || response.trim().isEmpty()) {
			return;
		}
		final Properties survey = new Properties();
		try {
			survey.load(new StringReader(response));
		} catch (IOException e) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
			return;
		}
		final String id = survey.getProperty("id"); //$NON-NLS-1$
		final String url = survey.getProperty("url"); //$NON-NLS-1$
		if (id == null || url == null) {
			return;
		}
		final Preferences preferences = MireMexPreferencesPlugin.getDefault().getPluginPreferences();
		if (id.equals(preferences.getString(PreferenceKeys.DONT_SHOW_SURVEY_KEY))) {
			return;
		}
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
				Shell shell = window == null ? null : window.getShell();
				// Offered once, whatever the answer.
				preferences.setValue(PreferenceKeys.DONT_SHOW_SURVEY_KEY, id);
				MireMexPreferencesPlugin.getDefault().savePluginPreferences();
				String title = survey.getProperty("title", id); //$NON-NLS-1$
				if (MessageDialog.openQuestion(shell, HelpMessages.surveyTitle,
						String.format(HelpMessages.surveyQuestion, title))) {
					WebPages.open(shell, url);
				}
			}
		});
	}
}
