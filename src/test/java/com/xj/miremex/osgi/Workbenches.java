package com.xj.miremex.osgi;

import com.xj.miremex.application.MireMexApplication;
import com.xj.miremex.application.MireMexWorkbenchAdvisor;
import com.xj.miremex.perspectives.DebugPerspective;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;


import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;
import org.eclipse.ui.internal.WorkbenchWindow;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

/**
 * Runs a workbench in the tests, behind the application's gates: a window with the debug
 * perspective, whose views are not opened at first, so that the actions and views that a test
 * runs directly have a window. The 4.x workbench reads its
 * arguments from the running application's context, which a test offers itself. One workbench
 * runs in a test process.
 */
public final class Workbenches {

    private Workbenches() {
    }

    /**
     * Creates the workbench, runs the test in its UI thread once its window is open, then closes
     * it.
     *
     * @throws Throwable what the test threw
     */
    public static void run(ThrowingRunnable test) throws Throwable {
        run(window -> {
        }, test);
    }

    /**
     * Runs the test in a workbench whose window's actions, made before its page opens as the
     * program's action bar advisor makes them, are those that the consumer makes.
     *
     * @throws Throwable what the test threw
     */
    public static void run(final Consumer<IWorkbenchWindow> actions, final ThrowingRunnable test) throws Throwable {
        offerApplicationContext();
        final Throwable[] failure = new Throwable[1];
        final Display display = Display.getDefault();
        display.asyncExec(new Runnable() {
            @Override
            public void run() {
                if (!PlatformUI.isWorkbenchRunning() || PlatformUI.getWorkbench().getActiveWorkbenchWindow() == null) {
                    display.timerExec(100, this);
                    return;
                }
                try {
                    test.run();
                } catch (Throwable t) {
                    failure[0] = t;
                } finally {
                    PlatformUI.getWorkbench().close();
                }
            }
        });
        PlatformUI.createAndRunWorkbench(display, new WorkbenchAdvisor() {
            @Override
            public String getInitialWindowPerspectiveId() {
                return DebugPerspective.DEBUG_PERSPECTIVE_ID;
            }

            @Override
            public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
                return new WorkbenchWindowAdvisor(configurer) {
                    @Override
                    public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer configurer) {
                        return new ActionBarAdvisor(configurer) {
                            @Override
                            protected void makeActions(IWorkbenchWindow window) {
                                actions.accept(window);
                            }
                        };
                    }
                };
            }
        });
        if (failure[0] != null) {
            throw failure[0];
        }
    }

    /**
     * Gives MireMexApplication the window's status line, as its start does once past its gates: the
     * program's workbench advisor, with the window's advisor made from the window's configurer.
     */
    public static void giveStatusLine(IWorkbenchWindow window) throws Exception {
        MireMexWorkbenchAdvisor advisor = new MireMexWorkbenchAdvisor();
        Method configurer = WorkbenchWindow.class.getDeclaredMethod("getWindowConfigurer"); //$NON-NLS-1$
        configurer.setAccessible(true);
        advisor.createWorkbenchWindowAdvisor((IWorkbenchWindowConfigurer) configurer.invoke(window));
        Field workbenchAdvisor = MireMexApplication.class.getDeclaredField("workbenchAdvisor"); //$NON-NLS-1$
        workbenchAdvisor.setAccessible(true);
        workbenchAdvisor.set(null, advisor);
    }

    /**
     * Offers the running application's context, from which the 4.x workbench reads its arguments.
     */
    public static void offerApplicationContext() {
        BundleContext context = FrameworkUtil.getBundle(Workbenches.class).getBundleContext();
        context.registerService(IApplicationContext.class, new TestApplicationContext(), null);
    }

    /**
     * Selects the element in a viewer of model elements in the active window, which the listener
     * follows as the model tree's actions follow the tree.
     */
    public static void select(ISelectionChangedListener listener, Object element) {
        ListViewer viewer = new ListViewer(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
        viewer.setContentProvider(ArrayContentProvider.getInstance());
        viewer.setInput(new Object[] {element});
        viewer.addSelectionChangedListener(listener);
        viewer.setSelection(new StructuredSelection(element));
    }

    /**
     * The texts that the processor of the viewer's content assistant proposes at the offset (an
     * editor of generated code is read-only, so its own completion action is off).
     *
     * @throws IllegalStateException with the processor's error message when it proposes nothing
     */
    public static List<String> completions(SourceViewer viewer, int offset) throws ReflectiveOperationException {
        Field assistant = SourceViewer.class.getDeclaredField("fContentAssistant"); //$NON-NLS-1$
        assistant.setAccessible(true);
        IContentAssistProcessor processor = ((ContentAssistant) assistant.get(viewer))
                .getContentAssistProcessor(IDocument.DEFAULT_CONTENT_TYPE);
        ICompletionProposal[] proposals = processor.computeCompletionProposals(viewer, offset);
        if (proposals == null) {
            throw new IllegalStateException(processor.getErrorMessage());
        }
        List<String> texts = new ArrayList<String>();
        for (ICompletionProposal proposal : proposals) {
            texts.add(proposal.getDisplayString());
        }
        return texts;
    }

    /** A test's body, which may throw. */
    public interface ThrowingRunnable {
        void run() throws Throwable;
    }

    private static final class TestApplicationContext implements IApplicationContext {
        @Override
        public Map<String, String[]> getArguments() {
            return Collections.singletonMap(IApplicationContext.APPLICATION_ARGS, new String[0]);
        }

        @Override
        public void applicationRunning() {
        }

        @Override
        public String getBrandingApplication() {
            return null;
        }

        @Override
        public String getBrandingName() {
            return null;
        }

        @Override
        public String getBrandingDescription() {
            return null;
        }

        @Override
        public String getBrandingId() {
            return null;
        }

        @Override
        public String getBrandingProperty(String key) {
            return null;
        }

        @Override
        public Bundle getBrandingBundle() {
            return null;
        }

        @Override
        public void setResult(Object result, IApplication application) {
        }
    }
}
