/*
 * Collects the indicators that ProblemView lists and drops warnings unless they are enabled. Model
 * property events, the end of command execution, selection changes and the two toggles all call
 * scheduleRefresh. That method merges them into one delayed UI job, which refreshes the viewer,
 * updates the view's status line and may hide the view. The indicator list is rebuilt in place on
 * each getElements call and shared with the view through getIndicators.
 */
package com.xj.miremex.views.problem;

import com.xj.miremex.objectmodel.commands.ICommandStackListener;
import com.xj.miremex.objectmodel.elements.AbstractModelElement;
import com.xj.miremex.objectmodel.elements.MiremexWorkspace;
import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.objectmodel.support.indication.IIndicatable;
import com.xj.miremex.objectmodel.support.indication.Indicator;
import com.xj.miremex.objectmodel.support.indication.IndicatorTypeEnum;
import com.xj.miremex.preferences.MireMexPreferencesPlugin;
import com.miremex.ui.PreferenceKeys;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.preferences.ScopedPreferenceStore;
import org.eclipse.ui.progress.UIJob;

/**
 * Supplies the indicators shown in the problem view, either for the whole
 * workspace or only for the selected elements, and refreshes the view
 * when the model or the selection changes.
 */
public class ProblemViewContentProvider implements ICommandStackListener, PropertyChangeListener, IStructuredContentProvider,ISelectionListener {
	/**
	 * Root whose indicators are listed when filtering is off. inputChanged swaps it and moves the
	 * property listener along with it.
	 */
	private AbstractModelElement element;
	private Viewer viewer;
	private boolean filterProblems = false;
	private boolean showWarnings = false;

	/**
	 * Replaced as a whole on each structured selection. It is cleared when a Model is removed, so
	 * no indicatables from that model remain in it.
	 */
	private List<IIndicatable> selectedIndicatables = new ArrayList<IIndicatable>();
	private IWorkbenchPage workbenchPage;

	private ProblemView problemView;
	/**
	 * Set while a refresh job is pending. Guarded by refreshMonitor.
	 */
	private Boolean refreshLock = false;
	private final Object refreshMonitor = new Object();
	/**
	 * The same list object is kept and refilled, so the view's references to it reflect the latest
	 * refresh.
	 */
	private List<Indicator> indicators;

	/**
	 * Removal events that, like child additions and removals, can change which indicators exist.
	 */
	private static final List<String> removedEventNames = Arrays.asList(new String[] {
			"Statistics Removed",
			"Histogram Data Expression Removed",
			"Abstract Plot Data Item Removed",
			"Custom Expression Removed",
			"Ordinary Chart Data Item Removed",
			"Colored Condition Expression Removed",
			"Histogram 2d Data Expression Removed",
			"Dataset Expression Removed"
	});


	public ProblemViewContentProvider(ProblemView view, 
			TableViewer viewer, IWorkbenchPage activePage,
			AbstractModelElement element) {

		this.problemView = view;
		this.element = element;
		this.workbenchPage = activePage;
		// Reads the current selection up front, so filtering has something to show before the
		// first selection change arrives.
		if (activePage != null) {
			activePage.addSelectionListener(this);
			ISelection selection = activePage.getSelection();
			if (selection instanceof IStructuredSelection) {
				updateSelection(selection);
			}
		}
		this.viewer = viewer;
		// Registered with both the command stack and the root element; dispose undoes both
		// registrations.
		MiremexWorkspace.getCommandStack().addCommandStackListener(this);
		element.addPropertyChangeListener(this);

		final ScopedPreferenceStore iPrefStore = (ScopedPreferenceStore) MireMexPreferencesPlugin.getDefault().getPreferenceStore();
		showWarnings = iPrefStore.getBoolean(PreferenceKeys.SHOW_WARNINGS);
	}

	/**
	 * Reflects model changes by refreshing the viewer that is
	 * displaying it.
	 * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
	 */
	public void propertyChange(PropertyChangeEvent event) {
		// Indicator events schedule a refresh directly. Structural events set refreshRequired
		// instead, which endExecution turns into a refresh once the command finishes. They refresh
		// at once only when the workspace itself fired them.
		String eventName = event.getPropertyName();
		if (eventName.equals("Indicators changed") 
				|| eventName.equals("Indicator added")
				|| eventName.equals("Indicator removed")) {

			scheduleRefresh();
		} else if (eventName.equals("Child added") 
				|| eventName.equals("Child removed")
				|| removedEventNames.contains(eventName)
				|| "Required Library Reference".equals(eventName)) {
			if (eventName.equals("Child removed")
					&& event.getOldValue() instanceof Model) {
				//since object model of the model have been removed - indicatables list must be cleared 
				selectedIndicatables.clear(); 
			}
			if (event.getSource() instanceof MiremexWorkspace) {
				scheduleRefresh();
			}
			refreshRequired = true;
		}
	}

	/**
	 * Stores selected indicatables related to the model 
	 */
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		// Selection is tracked while filtering is off too, so that switching it on shows the
		// problems of what is selected then; only a filtered list changes with it.
		if (selection instanceof StructuredSelection) {
			updateSelection(selection);
			if (filterProblems) {
				scheduleRefresh();
			}
		}
	}

	/**
	 * Selected objects that are not indicatables are ignored. A selection with no indicatables
	 * therefore leaves a filtered list empty.
	 */
	private void updateSelection(ISelection selection) {
		selectedIndicatables.clear();	    
		for (Object obj : (StructuredSelection) selection) {
			if (obj instanceof IIndicatable) {
				selectedIndicatables.add(((IIndicatable)obj));
			}
		}
	}

	public void setFilterProblems(boolean filterProblems)
	{
		this.filterProblems = filterProblems;
		scheduleRefresh();
	}

	public void setShowWarnings(boolean showWarnings)
	{
		this.showWarnings = showWarnings;
		// Persists the choice under the same key ShowWarningsAction reads for its initial state.
		final ScopedPreferenceStore iPrefStore = (ScopedPreferenceStore) MireMexPreferencesPlugin.getDefault().getPreferenceStore();
		iPrefStore.setValue(PreferenceKeys.SHOW_WARNINGS, showWarnings);
		scheduleRefresh();
	}

	public List<Indicator> getIndicators() {
		return indicators;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
	 */
	public Object[] getElements(Object parent)
	{		
		// Clears and refills the existing list rather than replacing it, so the reference handed
		// to ProblemView stays current.
		if (this.indicators == null) {
			this.indicators = new LinkedList<Indicator>();
		} else {
			indicators.clear();
		}

		if (filterProblems)	{
			for (IIndicatable  i : selectedIndicatables) {
				addIndicators(i.getIndicators(true));
			}	
		} else {
			addIndicators(element.getIndicators(true));
		}
		return indicators.toArray(); 
	}


	public void dispose() {
		if (element!=null) {
			element.removePropertyChangeListener(this);
		}
		if (workbenchPage != null){
			workbenchPage.removeSelectionListener(this);
		}
		MiremexWorkspace.getCommandStack().removeCommandStackListener(this);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
	 */
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		this.viewer = viewer;
		if (element != newInput) {
			if (element != null) {
				element.removePropertyChangeListener(this);
			}
			this.element = (AbstractModelElement)newInput;
			if (element != null) {
				element.addPropertyChangeListener(this);
			}
		}
		
	}

	/**
	 * Merges bursts of requests: while a job is pending, refreshLock stays true and further calls
	 * return without scheduling. The job runs 500 ms later on the UI thread. Example: three
	 * indicator events within 500 ms produce a single refresh. The finally block clears the flag
	 * even if the refresh throws, so later calls can schedule again.
	 */
	void scheduleRefresh() {
		synchronized (refreshMonitor)
		{
			if (!refreshLock)
			{
				new UIJob("Problem View Refresh") {
					@Override
					public IStatus runInUIThread(IProgressMonitor monitor) {
						synchronized(refreshMonitor)
						{
							try {
								if (viewer!= null
										&& !viewer.getControl().isDisposed()) {
									
									viewer.refresh();
									if (indicators!=null) {
										problemView.refreshStatusLine(indicators);
									}
									hideViewIfEmpty();
								}
							} finally {
								refreshLock = false;
							}
							return Status.OK_STATUS;
						}
					}
				}.schedule(500);
				// Setting the flag after schedule is safe. The job's body needs the same monitor,
				// which this thread still holds, so it cannot clear the flag first.
				refreshLock = true;
			}
		}
	}

	/**
	 * Set by structural property events during a command and acted on in endExecution.
	 * startExecution resets it, so each command starts without a pending refresh.
	 */
	protected boolean refreshRequired = false;
	public void startExecution() {
		refreshRequired = false;		
	}

	public void endExecution() {
		if (refreshRequired) {
			scheduleRefresh();
		}		
	}

	public void stackChanged() {
		
	}

	/**
	 * Hides the view only when the list is empty, the hide preference is on and filtering is off.
	 * An empty filtered list therefore keeps the view open.
	 */
	private void hideViewIfEmpty(){
		boolean hideOnEmpty = MireMexPreferencesPlugin.getDefault().getPluginPreferences()
				.getBoolean(PreferenceKeys.HIDE_EMPTY_PROBLEMS_VIEW); 
		if ((indicators == null || indicators.isEmpty()) && hideOnEmpty && !filterProblems) {
			IWorkbenchPage activePage = problemView.getSite().getPage();
			IViewPart findView = activePage.findView("com.xj.miremex.views.problem.ProblemView");
			activePage.hideView(findView);
		}
	}

	/**
	 * With warnings off, every indicator except warnings is kept, including types other than
	 * error.
	 */
	private void addIndicators(final Collection<Indicator> addIndicators) {
		if (!showWarnings) {
			for (Indicator i : addIndicators) {
				if (i.getType() != IndicatorTypeEnum.WARNING) {
					this.indicators.add(i);
				}
			}
		} else {
			this.indicators.addAll(addIndicators);
		}
	}
}
