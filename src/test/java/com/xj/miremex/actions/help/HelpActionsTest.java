/*
 * Drives the Help menu's survey, purchase and changes-history actions inside the workbench run by
 * Workbenches.run. The first lambda builds the three actions from the window, and the second runs
 * them in order. Each run checks one effect. For the survey, that is the request path recorded by
 * a loopback HTTP server. For the purchase, it is the message dialog reached after confirming the
 * purchase dialog. For the changes history, it is the page recorded in RecordedHelp.DISPLAYED.
 */
package com.xj.miremex.actions.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.miremex.ui.PurchaseDialog;
import com.sun.net.httpserver.HttpServer;
import com.xj.miremex.help.RecordedHelp;
import com.xj.miremex.osgi.Dialogs;
import com.xj.miremex.osgi.InEquinox;
import com.xj.miremex.osgi.Workbenches;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The Help menu's survey, support purchase and changes history, made as the action bar makes
 * them: the survey opens the page at its preference's address, here a server on this machine; the
 * purchase asks the billing service, here its stand-in, and says that the renewal is not paid; the
 * changes history asks the help system for its page.
 */
@RunWith(InEquinox.class)
public class HelpActionsTest {

    /**
     * Writes to the instance scope of the ui node, the node whose WebPages keys the test points at
     * local servers before each action runs.
     */
    private static void put(String key, String address) {
        InstanceScope.INSTANCE.getNode("com.xj.miremex.ui").put(key, address); //$NON-NLS-1$
    }

    @Test
    public void surveyPurchaseAndChangesHistory() throws Throwable {
        // One-element arrays carry the actions out of the building lambda, since a lambda may only
        // capture effectively final locals and cannot assign them.
        final SurveyAction[] survey = new SurveyAction[1];
        final PurchaseSupportAction[] purchase = new PurchaseSupportAction[1];
        final ChangesHistoryAction[] history = new ChangesHistoryAction[1];
        Workbenches.run(window -> {
            survey[0] = new SurveyAction();
            purchase[0] = new PurchaseSupportAction(window);
            history[0] = new ChangesHistoryAction(window);
        }, () -> {
            // Port 0 lets the system pick a free port, read back from getAddress below, and a
            // backlog of 0 takes the system default; binding to loopback keeps the server off the
            // network.
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            // The handler runs on the server's own threads while the assertion reads on the UI
            // thread, so the list must tolerate concurrent access.
            final List<String> requested = new CopyOnWriteArrayList<String>();
            server.createContext("/", exchange -> {
                requested.add(exchange.getRequestURI().getPath());
                // A length of -1 sends the 200 status with no response body.
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
            });
            server.start();
            put(WebPages.SURVEY_URL, "http://127.0.0.1:" + server.getAddress().getPort() + "/survey/"); //$NON-NLS-1$ //$NON-NLS-2$
            survey[0].run();
            // stop(0) closes the server without waiting for open exchanges, so the list is frozen
            // before it is compared.
            server.stop(0);
            assertEquals(List.of("/survey"), requested); //$NON-NLS-1$

            BillingServiceStandIn billing = new BillingServiceStandIn(0);
            put(WebPages.BILLING_URL, billing.getAddress());
            final Display display = Display.getCurrent();
            final boolean[] notPaid = new boolean[1];
            // The purchase run below does not return while its dialogs are open, so the test
            // answers them from this timer, which fires inside their event loop. Every 100 ms it
            // presses the purchase dialog's default button. When the message dialog comes, it
            // records whether that dialog shows the not-paid text, closes it and stops
            // rescheduling.
            display.timerExec(100, new Runnable() {
                @Override
                public void run() {
                    Shell shell = display.getActiveShell();
                    if (shell != null && shell.getData() instanceof PurchaseDialog) {
                        shell.getDefaultButton().notifyListeners(SWT.Selection, new Event());
                    } else if (shell != null && shell.getData() instanceof MessageDialog) {
                        notPaid[0] = Dialogs.shows(shell, HelpMessages.purchaseNotPaid);
                        shell.close();
                        return;
                    }
                    display.timerExec(100, this);
                }
            });
            purchase[0].run();
            billing.stop();
            // Stays false unless a message dialog was seen, so a purchase that never reached one
            // also fails here.
            assertTrue(notPaid[0]);

            history[0].run();
            assertTrue(RecordedHelp.DISPLAYED.contains(ChangesHistoryAction.CHANGES_HISTORY_PAGE));
        });
    }
}
