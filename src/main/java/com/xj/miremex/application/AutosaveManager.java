/*
 * Periodically saves each dirty workspace model to its autosave file through a background Eclipse
 * job. One daemon Timer is shared by all callers, and the autosaveTask field tracks the one task
 * that enableAutosave and disableAutosave cancel. enableAutosave first cancels that task, then
 * schedules a new repeating one. On each tick the task copies the model list and, for each dirty
 * model, switches to the UI thread to schedule a Job that writes the file and reports failures on
 * the status line.
 */
package com.xj.miremex.application;

import com.xj.miremex.actions.file.SaveAction;
import com.xj.miremex.objectmodel.elements.MiremexWorkspace;
import com.xj.miremex.objectmodel.elements.Model;
import com.miremex.ui.Messages2;
import com.miremex.ui.DialogMessages;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.swt.widgets.Display;

public class AutosaveManager {
	private static final long INITIAL_DELAY_MS = 1000L;	
	private static final long MINUTE_MS = 60000L;
	
	/**
	 * A daemon thread, so a pending autosave never keeps the JVM alive. The timer itself is never
	 * cancelled, only its tasks, so later schedule calls still work.
	 */
	private static final Timer autosaveTimer = new Timer("autosave", true);
	private static TimerTask autosaveTask = null;

	public static void enableAutosave(int frequencyInMin) {
		cancelAutosaveTask();
		// The first run is after one second, then every frequencyInMin minutes; for example, 5
		// gives a period of 300000 ms. Zero or a negative value gives a non-positive period, which
		// Timer.schedule rejects with IllegalArgumentException.
		autosaveTimer.schedule(createAutosaveTask(), INITIAL_DELAY_MS, MINUTE_MS * frequencyInMin);
	}

	public static void disableAutosave() {
		cancelAutosaveTask();
	}

	private static void cancelAutosaveTask()
	{
		if (autosaveTask != null) {
			autosaveTask.cancel();
			autosaveTask = null;
		}
	}

	private static TimerTask createAutosaveTask()
	{
		autosaveTask = new TimerTask() {
			@Override public void run() {
				// Iterates over a copy, so changes the workspace makes to its model list during
				// the loop do not affect this pass.
				for (final Model model : new ArrayList<Model>(MiremexWorkspace.getWorkspace().getModels())) {
					if (model.isDirty()) {
						saveDirtyModel(model);
					}
				}
			}
		};
		return autosaveTask;
	}

	private static void saveDirtyModel(final Model model) {
		final String autosaveFileName = SaveAction.getAutosaveFileName(model);
		// syncExec blocks the timer thread until the UI thread has created and scheduled the save
		// job.
		Display.getDefault().syncExec(new Runnable() {
		    @Override public void run() {	
				new Job(Messages2.autosaveJobName) {
					
				      @Override
				      public IStatus run(IProgressMonitor monitor) {
				    	  
				          try {
				        	  SaveAction.save(autosaveFileName, model, false);
			                  Thread.sleep(1000L);
					      } catch (InterruptedException e) {
				              System.out.println("Error during start sleeping thread");
				          } catch(IllegalStateException e) {
				        	  final IStatusLineManager statusLineManager = MireMexApplication.getStatusLineManager();
				        	  Display.getDefault().asyncExec(new Runnable() {
								@Override public void run() {
				      	        	statusLineManager.setErrorMessage(null);
				      	        	statusLineManager.setMessage(DialogMessages.autosaveFailedMessage);
								}
				        	  });
                              return new Status(IStatus.WARNING, "com.xj.miremex.ui", 2, "internal warning", e);
					      }
				          
				          return Status.OK_STATUS;
				      }
					
				}.schedule();
				
		    }			
		});
	}
}
