/*
 * Equinox entry point that starts the first available main bundle, chooses the product edition
 * from the license type, keeps the application to a single running instance, and then runs the
 * workbench until it closes. If the instance location is already locked, the arguments are sent
 * over a loopback socket on a fixed port to the running process, and this one exits. Otherwise a
 * background job listens on that port and hands each received line to the UI thread. The
 * serverSocket field is shared by that job and stop(), which closes it to end the job.
 * getStatusLineManager reads the static workbench advisor that start assigns.
 */
package com.xj.miremex.application;

import com.xj.miremex.objectmodel.support.ClassPathManager;
import com.xj.miremex.preferences.MireMexPreferencesPlugin;
import com.xj.miremex.serialization.ObjectModelSerializerImpl;
import com.xj.miremex.serialization.Product;
import com.miremex.ui.ProductEditionSetter;
import com.xj.miremex.ui.LicenseManager;
import com.miremex.ui.PackedString;
import com.xj.miremex.util.ErrorHandlingUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.TimeZone;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.osgi.service.datalocation.Location;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleException;

/**
 * This class controls all aspects of the application's execution.
 * Its responsibilities include the arguments listening thread (application is single-instance).
 */
public final class MireMexApplication implements IApplication {
                 
	/**
	 * The listener and the sender must both use this same loopback port.
	 */
	private static final int COMMAND_LINE_PORT = 7880;
	private ServerSocket serverSocket = null;
	
    /**
     * Overwrites any earlier value stored under this preference key with the encoded argument
     * string.
     */
    private void storeCommandLineArgs(String args) {
        MireMexPreferencesPlugin.getDefault().getPluginPreferences().setValue("OpenModelsCommandLineArg", args);
    }
    
	/**
	 * Starts a fixed sequence of bundles in order, skipping any that are missing or fail to start.
	 * Some bundles start only for product types 74 and 1232, the codes that start() maps to
	 * Professional and University.
	 */
	public static void preloadPlugins() {
		startBundle("com.xj.miremex.dongle.user");
		startBundle(new PackedString(new long[] {4237097403986572570L, -3098776743931878551L, 7003160490899704174L, -3417402888927194538L, 6974845159252915631L}).toString());
		startBundle(new PackedString(new long[] {-7227643088085592288L, 2912372197383743279L, 8111840881039525690L, -3650348126366163808L}).toString());

        startBundle(new PackedString(new long[] {-3639036698135604893L, -2226001921508324764L, 3084283973790778849L, 769482635467765581L, 8940491599417912638L}).toString());

        startBundle(new PackedString(new long[] {-3318322651019550230L, -2303030297124108781L, 7065764386979842646L, 5155524676473042459L, -8839083859597701350L}).toString());

		startBundle(new PackedString(new long[] {-9013497695996497277L, 281630368494707290L, 965800569583092363L, -4916202963880955729L}).toString());
		
		boolean ultimate = LicenseManager.getProductType() == 74 || LicenseManager.getProductType() == 1232;
		startBundle(new PackedString(new long[] {3449090125012655535L, 8684358862728600245L, 569942070344073902L, 2205412869421833834L, -6714169233095937536L, 6263867230851604672L}).toString());
		if (ultimate) {
			startBundle(new PackedString(new long[] {-7913091036355738371L, 4859678967568488933L, -4627489824113697903L, 6293706572023187950L, 7051243459795377714L, -347700950523911882L}).toString());
			startBundle(new PackedString(new long[] {7023326858234111593L, -915481322444254382L, 1890338074057984878L, -1685405204602203908L, 5511625565609965797L}).toString());
			startBundle(new PackedString(new long[] {3345699408607664648L, 1243706739260735061L, -2220634765854719421L, 6002545628409123379L, -872195015194586957L, 4134813053033352320L}).toString());
		}
		startBundle(new PackedString(new long[] {645751203392163570L, -6410987613911050592L, -584360826332141400L, -6984919906661131459L, 8197602910584304833L, -303814363442259146L}).toString());
		if (ultimate) {	
			startBundle(new PackedString(new long[] {-7071984923484258986L, -3687653896306579643L, -582526348651612975L, -7188265011502467490L, 7514510019813650049L, 3663122330262355840L}).toString());
			startBundle(new PackedString(new long[] {-8604470556257085213L, -2536342168512122717L, 5285008318528366267L, 7403557842698873351L, -4049401112659100930L}).toString());
		}
		startBundle(new PackedString(new long[] {-2345059763417161434L, 5296567922762635244L, -1969019463520499103L, -1553341880327323134L}).toString());
		
		// Only when this last bundle is installed and started is java.class.path replaced with the
		// value that ClassPathManager derives from the bundle and the current path.
		Bundle b = startBundle(new PackedString(new long[] {-3197607019249405736L, -7184032421581707058L, -4552502131694616876L, 8335905780141472444L}).toString());
		if (b != null) {
			System.setProperty("java.class.path", ClassPathManager.updateClassPath(b, System.getProperty("java.class.path")));
		}
	}

	/**
	 * Returns the started bundle, or null when it is not installed or start threw a
	 * BundleException, which is logged. Callers treat null as absent.
	 */
	private static Bundle startBundle(final String id) {
    	final Bundle b = Platform.getBundle(id);
    	if (b != null) {
    		try {
    			b.start();
    		} catch (BundleException e) {
    			// A bundle that cannot start counts as not found.
    			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
    			return null;
    		}
    	}
    	return b;
    }
    
    /**
     * Prevent several running MireMex instances with single instance location.
     */
    private final boolean lockInstanceLocation() throws IOException {
        // Logs the location URL and then tries to lock it; the result is false when another
        // process already holds the lock.
        Location instanceLocation = Platform.getInstanceLocation();
        ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), "Instance location: " + instanceLocation.getURL());
        return instanceLocation.lock();
    }

    /**
     * Assigned in start before the workbench runs, so getStatusLineManager may only be called
     * after that point.
     */
    private static MireMexWorkbenchAdvisor workbenchAdvisor;
    public static IStatusLineManager getStatusLineManager() {
        return workbenchAdvisor.getStatusLineManager(); 
    }
    
    /**
     * Read once from the manifest when the class initialises, and also used for the startup log
     * line.
     */
    private static final String bundleVersion = (String) MireMexUIPlugin.getDefault().getBundle().getHeaders().get("Bundle-Version");
    public static final String getBundleVersion() { return bundleVersion; }
    
	/**
	 * Candidate main bundle ids, which start tries in this order.
	 */
	private static final String[] mainBundleIds = new String[]  {
		new PackedString(new long[] {8151404421205100291L, -2510749645427551863L, 427359151548121535L, 2019388328831458028L, 5883540908463686164L}).toString(),
		new PackedString(new long[] {5854849166651390219L, -4064932282586028393L, 6661231856995103599L, 8526126874864183226L, 2784028983943661891L}).toString(),
		new PackedString(new long[] {-5673481987546378971L, 6677499920037501085L, 5784651171623102177L, 2117040600625723005L}).toString(),
	};
	
	public Object start(IApplicationContext context) {
        
        Bundle mainPlugin = null;
        // The first id whose bundle is installed and starts wins; the remaining ids are not tried.
        for (String bundleId : mainBundleIds) {
            mainPlugin = startBundle(bundleId);
            if (mainPlugin != null) {
                break;
            }
        }
        
        // Ends the whole VM with status 0 instead of returning from start.
        if (mainPlugin == null) { // none found
            System.err.println("No main plugin found. Exit");
            System.exit(0);
        }
        
        ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), "Java VM version: " + java.lang.System.getProperty("java.vm.version"));        
        ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), new PackedString(new long[] {-1012969403789568342L, -6790872823735811994L, -5501632531179458274L, 2586277297707961360L}).toString() + bundleVersion);
         
        
		Product initialProductConfig;
		// Each recognised type sets both the UI edition and the serializer product. Any other type
		// aborts startup with IllegalStateException before the instance lock is taken or the
		// workbench starts.
		if (LicenseManager.getProductType() == 74) {
			ProductEditionSetter.setEdition(2);
			initialProductConfig = Product.Professional;
		} else if (LicenseManager.getProductType() == 307) {
			ProductEditionSetter.setEdition(1); // ADV
			initialProductConfig = Product.Advanced;
		} else if (LicenseManager.getProductType() == 1232) {
			ProductEditionSetter.setEdition(4); // University
			initialProductConfig = Product.University;
		} else {
			throw new IllegalStateException("Unknown product type");
		}
		ObjectModelSerializerImpl.setProduct(initialProductConfig);
        System.out.println("Edition: " + initialProductConfig);
        System.out.println(new PackedString(new long[] {-499673250196587993L, -2029538929342418077L, -2266599939167246706L, 2713837117645200917L, -7068410629344132998L}).toString());

		// Changes the default time zone for the entire JVM, so all later default date handling
		// uses GMT.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT"));
        
        try {
            // The arguments are encoded before the lock check, so the forwarded string and the
            // stored string have the same format.
            String args = new Arguments(context.getArguments().get("application.args")).toPreferenceString();
            // If the running instance cannot be reached, sendArgsToRunningInstance throws
            // IOException, which the catch below logs before exiting with EXIT_OK.
            if (!lockInstanceLocation()) {
                ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), "Another running instance of MireMex detected. Passing command line and exit.");
                sendArgsToRunningInstance(args);
                return IApplication.EXIT_OK;
            } else {
                // Only the process that holds the lock binds the listener port.
                startArgumentListener();
            }
            storeCommandLineArgs(args);
        } catch (IOException e) {
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
            return IApplication.EXIT_OK;
        }
        
        
        // Create the Display
        final Display display = PlatformUI.createDisplay();
        
        // Create and run the IDE Workbench
        try {
            // This local variable shadows the static field, so the next assignment is what makes
            // getStatusLineManager work.
            MireMexWorkbenchAdvisor workbenchAdvisor = new MireMexWorkbenchAdvisor();
            MireMexApplication.workbenchAdvisor = workbenchAdvisor;
            // Blocks until the workbench closes; RETURN_RESTART becomes EXIT_RESTART so that the
            // launcher restarts the application.
            final int result = PlatformUI.createAndRunWorkbench(display, workbenchAdvisor);
            if (result == PlatformUI.RETURN_RESTART) {
                return IApplication.EXIT_RESTART;
            }
            // exit the application with an appropriate return code
            return IApplication.EXIT_OK;
        } finally {
            // Disposes the display even when the workbench throws. Errors during disposal are only
            // printed, so they do not replace the method's result or original exception.
            try {
                if (display != null && !display.isDisposed()) {
                    display.dispose();
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
            
            
            System.out.println(new PackedString(new long[] {-590814998973235104L, 2950415964913863633L, -1067558900655671892L, -1765822951331494585L, -4764607529887621081L}).toString());
        }
    }
	
	private void startArgumentListener() {
        Job serverSocketJob = new Job("Accept arguments") {
            @Override
            protected IStatus run(IProgressMonitor monitor) {
                try {
                    // Bound to the loopback address, so it accepts connections only from this
                    // machine; a backlog of 0 means the implementation default. If binding fails,
                    // the job ends and later instances cannot forward their arguments here.
                    serverSocket = new ServerSocket(COMMAND_LINE_PORT, 0, InetAddress.getLoopbackAddress());
                } catch (IOException e) {
                    ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
                    return Status.OK_STATUS;
                }
                // The loop ends only when accept fails after the socket has been closed by stop();
                // any other accept error is logged and retried.
                while (true) {
                    Socket socket = null;
                    try {
                        socket = serverSocket.accept();
                    } catch (IOException e) {
                        ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
                        if (serverSocket.isClosed()) {
                            return Status.OK_STATUS;
                        }
                        continue;
                    }
                    try {
                        BufferedReader input =  new BufferedReader(new InputStreamReader(socket.getInputStream()));
                        // Reads only the first line, which is enough because the sender writes the
                        // whole argument string with a single println. The value is null if the
                        // peer closes without sending anything.
                        final String line = input.readLine();
                        // Processes the arguments on the UI thread and then brings the active
                        // window to the front.
                        Display.getDefault().asyncExec(new Runnable() {
                            @Override
                            public void run() {
                                    MireMexWorkbenchWindowAdvisor.processCommandLineArguments(line);
                                    if (PlatformUI.isWorkbenchRunning()) {
                                        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
                                        if (window != null) {
                                            window.getShell().forceActive();
                                        }
                                    }
                            }
                        });
                        // Closed again in finally, which has no effect on a socket that is already
                        // closed but covers the error path.
                        input.close();
                        socket.close();
                    } catch (IOException e) {
                        ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
                    } finally {
                        try {
                            socket.close();
                        } catch (IOException e) {
                            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
                        }
                    }
                }
            }
        };
        // A system job, so it is hidden from the progress UI.
        serverSocketJob.setSystem(true);
        serverSocketJob.schedule();
    }
    
    /**
     * Connects to the running instance's port and sends the arguments as one line through an
     * auto-flushing writer. If nothing is listening, the Socket constructor throws, and start
     * handles the exception.
     */
    private void sendArgsToRunningInstance(String args) throws IOException {
        Socket socket = null;
        PrintWriter out = null;
        InetAddress local = InetAddress.getLoopbackAddress();
        socket = new Socket(local, COMMAND_LINE_PORT);
        out = new PrintWriter(socket.getOutputStream(), true);
        out.println(args);
        out.close();
        socket.close();
    }

	/**
	 * Closing the socket makes the listener's blocked accept throw, and the job then sees isClosed
	 * and ends.
	 */
	public void stop() {
        if (serverSocket != null && !serverSocket.isClosed()) {
            try {
                serverSocket.close();
            } catch (IOException e) {
                ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
            }
        }
	}

}
