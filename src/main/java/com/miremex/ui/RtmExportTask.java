/*
 * Abstract base for export steps that run under a progress monitor. It holds the client given at
 * construction, an error message that subclasses set and callers read after the step runs, and
 * translateError, which maps server error codes to localized messages.
 */
package com.miremex.ui;

import com.xj.miremex.internal.wizards.exporttortm.util.RTMClient;

import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * Base class for RTM export steps
 */
abstract class RtmExportTask implements IRunnableWithProgress {

	/**
	 * Joins two strings with a colon, for example "A" and "B" give "A: B".
	 */
	protected static final String errorFormat = "%s: %s"; //$NON-NLS-1$
	
	protected RTMClient rtmClient;
	
	/**
	 * Stays null unless a subclass assigns it; getErrorMessage returns it as it is.
	 */
	protected String errorMessage = null;
	
	public RtmExportTask(RTMClient client) {
		this.rtmClient = client;
	}
	
	public String getErrorMessage() {
		return errorMessage;
	}
	
	/**
	 * Compares the code against each known code in turn; any unmatched code, including null, gives
	 * UNKNOWN_ERROR, and calling equals on the literal means a null code throws nothing. Only four
	 * codes use details, formatting it into their message.
	 */
	protected String translateError(String error, String details) {
		String resultErrorMessage = UiMessages.UNKNOWN_ERROR;
		if ("login_failed".equals(error)) { //$NON-NLS-1$
			resultErrorMessage = UiMessages.LOGIN_FAILED;
		} else if ("not_authorized".equals(error)) { //$NON-NLS-1$
			resultErrorMessage = UiMessages.NOT_AUTHORIZED;
		} else if ("verification_error_filesize".equals(error)) { //$NON-NLS-1$
			resultErrorMessage = UiMessages.VERIFICATION_FILESIZE;
		} else if ("verification_error_internal".equals(error)) { //$NON-NLS-1$
			resultErrorMessage = UiMessages.VERIFICATION_INTERNAL;
		} else if ("verification_error_int".equals(error)) { //$NON-NLS-1$
			resultErrorMessage = UiMessages.VERIFICATION_INT;
		} else if ("file_not_uploaded".equals(error)) { //$NON-NLS-1$
			resultErrorMessage = UiMessages.FILE_NOT_UPLOADED;
		} else if ("not_verified".equals(error)) { //$NON-NLS-1$
			resultErrorMessage = UiMessages.NOT_VERIFIED;
		} else if ("model_not_found".equals(error)) { //$NON-NLS-1$
			resultErrorMessage = UiMessages.MODEL_NOT_FOUND;
		} else if ("parameter_wrong_or_missing".equals(error)) { //$NON-NLS-1$
			// String.format puts details into the message's placeholder; a null details is printed
			// as "null".
			resultErrorMessage = String.format(UiMessages.PARAMETER_WRONG_OR_MISSING, details);
		} else if ("model_create".equals(error)) { //$NON-NLS-1$
			resultErrorMessage = String.format(UiMessages.MODEL_CREATE, details);
		} else if ("file_not_in_cache".equals(error)) { //$NON-NLS-1$
			resultErrorMessage = String.format(UiMessages.FILE_NOT_IN_CACHE, details);
		} else if ("no_model_file".equals(error)) { //$NON-NLS-1$
			resultErrorMessage = UiMessages.NO_MODEL_FILE;
		} else if ("zip_invalid".equals(error)) { //$NON-NLS-1$
			resultErrorMessage = UiMessages.ZIP_INVALID;
		} else if ("model_no_jars".equals(error)) { //$NON-NLS-1$
			resultErrorMessage = UiMessages.MODEL_NO_JARS;
		} else if ("model_update".equals(error)) { //$NON-NLS-1$
			resultErrorMessage = String.format(UiMessages.MODEL_UPDATE, details);
		} else if ("no_command".equals(error)) { //$NON-NLS-1$
			resultErrorMessage = UiMessages.NO_COMMAND;
		}
		return resultErrorMessage;
	}

}
