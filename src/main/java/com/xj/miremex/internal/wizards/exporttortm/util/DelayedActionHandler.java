package com.xj.miremex.internal.wizards.exporttortm.util;

/**
 * Class that starts action execution after some delay after action is requested.<br>
 * Action request is actually associated with a parameter. In case of several requests made within a delay period corresponding action
 * is launched only once with the parameter of the last request.<br>
 *
 * @param <T> - action request parameter type
 */
public abstract class DelayedActionHandler<T> {	
	private final int delayMillis;
	private final int idleLifeTime;
	private T taskParameter;
	private boolean taskIsSet;
	private long actionTime = -1;	
	private Worker worker;

	public DelayedActionHandler(int delayMillis) {
		if (delayMillis < 0) throw new IllegalArgumentException();
		this.delayMillis = delayMillis;
		this.idleLifeTime = Math.max(300000, 2 * delayMillis);
	}

	/**
	 * Launches action execution (actually launches the worker thread if needed).
	 * @param parameter - request parameter
	 */
	public void requestAction(T parameter)  {
		synchronized (DelayedActionHandler.this) {
			if (worker == null) {
				worker = new Worker();
				worker.start();
			}
			taskParameter = parameter;
			taskIsSet = true;
			actionTime = System.currentTimeMillis() + delayMillis;
			DelayedActionHandler.this.notify(); 		
		}
	}

	/**
	 * Abstract method to be overridden by user.
	 * @param param request parameter
	 */
	public abstract void performAction(T param) ;


	private class Worker extends Thread {
		
		private Worker() {
			setDaemon(true);
		}
		
		public void run() {
			try {
				while (true) {
					T parameter = null;
					synchronized (DelayedActionHandler.this) {
						long timeToWait = taskIsSet ? actionTime - System.currentTimeMillis() : idleLifeTime;
						while (timeToWait > 0) {
							DelayedActionHandler.this.wait(timeToWait);
							if (!taskIsSet) {
								// The worker didn't receive another task requests over the idle lifetime => stop the worker thread
								worker = null;
								return;
							}
							timeToWait = actionTime - System.currentTimeMillis();
						}
						parameter = taskParameter;
						taskParameter = null;
						taskIsSet = false;
					}
					try {
						performAction(parameter);
					}
					catch (RuntimeException e) {
						e.printStackTrace();
					}
				}
			}
			catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
