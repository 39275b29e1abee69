/*
 * Progress task that registers an account through ForioApi, then logs in with the same email and
 * password, then loads the account's simulations using the login path and token. Each step runs
 * only after the previous one returns status 201. A reply other than 201 stops the chain and
 * leaves a readable message in errorMessage. Any thrown exception is wrapped in
 * InvocationTargetException for the runnable's caller. Callers read the outcome through the
 * getters after run returns.
 */
package com.miremex.ui;

import com.xj.miremex.internal.wizards.exporttoforio.context.ErrorContext;
import com.xj.miremex.internal.wizards.exporttoforio.context.LoginContext;
import com.xj.miremex.internal.wizards.exporttoforio.context.RegisterContext;
import com.xj.miremex.internal.wizards.exporttoforio.context.SimulationsContext;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * Creates new account on forio.com
 *
 */
public final class ForioRegisterRunnable
    implements IRunnableWithProgress
{
    private String username;
    private String email;
    private String password;
    private String company;
    private String country;

    private LoginContext loginContext;
    private SimulationsContext simulationsContext;

    /**
     * Stays null on success, so callers check it before using the contexts. simulationsContext is
     * set only when both requests succeed.
     */
    private String errorMessage = null;

    public String getErrorMessage()
    {
        return errorMessage;
    }

    public LoginContext getLoginContext()
    {
        return loginContext;
    }

    public SimulationsContext getSimulationsContext()
    {
        return simulationsContext;
    }


    public ForioRegisterRunnable(String username, String email, String password, String company, String country)
    {
        this.username = username;
        this.email = email;
        this.password = password;
        this.company = company;
        this.country = country;
    }


    public void run(IProgressMonitor monitor)
        throws InvocationTargetException, InterruptedException
    {
        try
        {
            // Each step restarts the task with UNKNOWN work, which only relabels the progress
            // without giving a measurable amount.
            monitor.beginTask(UiMessages.forioRegisteringTask, IProgressMonitor.UNKNOWN);
            RegisterContext registerContext = ForioApi.register(email, password, username, "", company); //$NON-NLS-1$
            if (registerContext.getStatus_code() == 201)
            {
                monitor.beginTask(UiMessages.forioLoggingInTask, IProgressMonitor.UNKNOWN);
                loginContext = ForioApi.login(email, password);

                if (loginContext.getStatus_code()==201)
                {
                    monitor.beginTask(UiMessages.forioLoadingSimulationsTask, IProgressMonitor.UNKNOWN);
                    simulationsContext = ForioApi.getSimulations(loginContext.getPath(), loginContext.getToken());
                }
                else
                {
                    errorMessage = String.format("%s: %s", loginContext.getStatus_code(), loginContext.getMessage());
                }
            }
            else
            {
                errorMessage = String.format("%s: %s", registerContext.getStatus_code(), registerContext.getMessage());
                if (registerContext.getErrors() != null)
                    for(ErrorContext ec : registerContext.getErrors())
                    {
                        // Each field error adds one line. For example, status 400 with two field
                        // errors gives three lines: the status and message first, then one field:
                        // error pair per line.
                        errorMessage += "\n" + String.format("%s: %s", ec.getField(), ec.getError());
                    }
            }

        }
        catch (Exception ie)
        {
            throw new InvocationTargetException(ie);
        }
        finally
        {
            // Runs on success, failure and exception alike, so the monitor is always closed.
            monitor.done();
        }
    }

}
