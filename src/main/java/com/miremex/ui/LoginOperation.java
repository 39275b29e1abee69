package com.miremex.ui;

import com.xj.miremex.internal.wizards.exporttoforio.context.LoginContext;
import com.xj.miremex.internal.wizards.exporttoforio.context.SimulationsContext;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * Logs in to the hosting service with an existing account and loads the simulations of the
 * account; a refusal of the service is kept in getErrorMessage, a failure to reach it is thrown.
 */
public final class LoginOperation implements IRunnableWithProgress {

    private String email;
    private String password;

    private LoginContext loginContext;
    private SimulationsContext simulationsContext;

    private String errorMessage = null;

    public LoginOperation(String email, String password) {
        this.email = email;
        this.password = password;
    }

    /**
     * Null when the login succeeded.
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    public LoginContext getLoginContext() {
        return loginContext;
    }

    /**
     * The simulations of the account; null unless the login succeeded.
     */
    public SimulationsContext getSimulationsContext() {
        return simulationsContext;
    }

    public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
        try {
            monitor.beginTask(UiMessages.forioLoggingInTask, IProgressMonitor.UNKNOWN);
            loginContext = ForioApi.login(email, password);
            if (loginContext.getStatus_code() == 201) {
                monitor.beginTask(UiMessages.forioLoadingSimulationsTask, IProgressMonitor.UNKNOWN);
                simulationsContext = ForioApi.getSimulations(loginContext.getPath(), loginContext.getToken());
            } else {
                errorMessage = String.format("%s: %s", loginContext.getStatus_code(), loginContext.getMessage()); //$NON-NLS-1$
            }
        } catch (Exception e) {
            throw new InvocationTargetException(e);
        } finally {
            monitor.done();
        }
    }
}
