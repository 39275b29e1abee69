/*
 * Shows a red error and warning summary in the workbench status line and opens the problem view
 * when that summary is clicked. A workspace property listener reacts to indicator changes by
 * scheduling one delayed UI job, and that job recounts the workspace indicators and pushes the new
 * text into the label through setText. The label is built in fill after the inherited separator
 * and tool bar. Text set before fill is kept in fields and applied when the label is created.
 * dispose detaches the listener from the workspace.
 */
package com.xj.miremex.actions;

import com.xj.miremex.actions.view.ShowViewAction;
import com.xj.miremex.objectmodel.elements.MiremexWorkspace;
import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.objectmodel.support.indication.Indicator;
import com.xj.miremex.objectmodel.support.indication.IndicatorTypeEnum;
import com.miremex.ui.ValidationMessages;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.StatusLineLayoutData;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.UIJob;

public class StatusLineProblemsToolbar extends StatusLineToolbar
{
	/**
	 * Any indicator event, or the removal of a child whose old value is a Model, triggers a
	 * refresh; other workspace events are ignored.
	 */
	PropertyChangeListener changeListener = new PropertyChangeListener()
	{
		@Override
		public void propertyChange(PropertyChangeEvent evt)
		{
			String eventName = evt.getPropertyName();
			if (eventName.equals("Indicators changed") || eventName.equals("Indicator added") || eventName.equals("Indicator removed"))
			{
				scheduleRefresh();
			}
			else if (eventName.equals("Child removed") && evt.getOldValue() instanceof Model)
			{
				scheduleRefresh();
			}
		}
	};

	/**
	 * One hand cursor shared by the labels of all instances.
	 */
	private static Cursor handCursor = new Cursor(null, SWT.CURSOR_HAND);

	/** The list of actions, which buttons are shown on tool bar. */
	protected List<IAction> actions = new ArrayList<IAction>();

	/** The status line label. */
	protected CLabel label;

	/** The text to show in status line label. */
	private String text = "";

	private String toolTip = "";
	/**
	 * True while a refresh job is queued, so a burst of events within the 500 ms delay results in
	 * a single status line update.
	 */
	private Boolean refreshScheduled = false;
	private final Object refreshLock = new Object();

	public StatusLineProblemsToolbar(String id)
	{
		super(id);
		MiremexWorkspace.getWorkspace().addPropertyChangeListener(changeListener);
	}

	/** Schedules a delayed status line refresh unless one is already pending. */
	void scheduleRefresh()
	{
		// The flag is set after schedule, but the job cannot see a stale value, because it must
		// take the same lock before it reads or clears the flag.
		synchronized (refreshLock)
		{
			if (!refreshScheduled)
			{
				new UIJob("Problem View Refresh")
				{
					@Override
					public IStatus runInUIThread(IProgressMonitor monitor)
					{
						synchronized (refreshLock)
						{
							try
							{
								updateStatusLine();
							}
							finally
							{
								// Cleared in finally so that a failing update does not block all
								// later refreshes.
								refreshScheduled = false;
							}

							return Status.OK_STATUS;
						}
					}
				}.schedule(500);

				refreshScheduled = true;
			}
		}
	}

	/** Update status line label and tool tip using current solution Indicators */
	protected void updateStatusLine()
	{
		updateStatusLine(MiremexWorkspace.getWorkspace().getIndicators(true));
	}

	/** Update status line label and tool tip using selected Indicators */
	public void updateStatusLine(Collection<Indicator> errors)
	{
		// Only ERROR and WARNING types are counted; other indicator types are ignored.
		int nErrors = 0;
		int nWarnings = 0;
		for (Indicator i : errors)
		{
			if (i.getType() == IndicatorTypeEnum.ERROR)
			{
				nErrors++;
			}
			if (i.getType() == IndicatorTypeEnum.WARNING)
			{
				nWarnings++;
			}

		}
		// With no errors the label is cleared, even when warnings exist.
		if (nErrors > 0)
		{
			StringBuffer buf = new StringBuffer();
			String mainStr = String.format(ValidationMessages.errorsCountFormat, nErrors);
			buf.append(mainStr);
			if (nWarnings > 0)
			{
				if (nErrors > 0)
				{
					buf.append(", ");
				}
				buf.append(String.format(ValidationMessages.warningsCountFormat, nWarnings));
			}
			buf.append("\n");
			// The tool tip gets the first three indicators of the collection, of any type. The
			// counter starts at 1 and the loop breaks once it passes 3. With five indicators,
			// three messages are listed and "..." follows.
			int errorsShown = 1;
			int errorsToShow = 3;
			for (Indicator i : errors)
			{
				buf.append(i.getMessage());
				buf.append("\n");
				errorsShown += 1;
				if (errorsShown > errorsToShow)
				{
					break;
				}
			}
			
			if (errors.size() > errorsToShow)
			{
				buf.append("...");
			}
			
			// The label shows only the count line, and the tool tip adds the sample messages.
			setText(mainStr, buf.toString());
		}
		else
		{
			setText("", "");
		}

	}

	/**
	 * Fills the status line with controls.
	 */
	@Override
	public void fill(Composite parent)
	{
		super.fill(parent);
		createStatusLabel(parent);
	}

	/** Replace null strings by empty one. */
	private String nullToEmpty(String text)
	{
		if (text == null || "".equals(text))
		{
			return "";
		}
		else
		{
			return text;
		}
	}

	/** Create status label. */
	private void createStatusLabel(Composite parent)
	{
		// The label is recreated only when it is missing or disposed, so repeated fill calls reuse
		// a live label.
		if (label == null || label.isDisposed())
		{
			label = new CLabel(parent, SWT.SHADOW_NONE);
			StatusLineLayoutData data = new StatusLineLayoutData();
			label.setLayoutData(data);
			// Applies text stored by setText calls made before the label existed.
			label.setText(nullToEmpty(text));
			label.setToolTipText(toolTip);
			label.setForeground(ColorConstants.red);
			label.setCursor(handCursor);
			label.addMouseListener(new MouseListener()
			{

				@Override
				public void mouseUp(MouseEvent e)
				{
				}

				@Override
				public void mouseDown(MouseEvent e)
				{
					openProblemView();
				}

				@Override
				public void mouseDoubleClick(MouseEvent e)
				{
				}
			});
		}
	}

	private void openProblemView()
	{
		ShowViewAction.showView(PlatformUI.getWorkbench().getActiveWorkbenchWindow(),
				"com.xj.miremex.views.problem.ProblemView", false);
	}

	/**
	 * Sets the text of this status line. Updates the status label.
	 */
	public void setText(String text, String toolTip)
	{
		// The tool tip is stored before the null check, so a null text still replaces the tool
		// tip.
		this.toolTip = toolTip;
		if (text == null) throw new IllegalArgumentException("Text should be not null");
		this.text = text;
		// Before fill, or after disposal, only the fields change and the label picks them up when
		// it is created.
		if (label != null && !label.isDisposed())
		{
			label.setText(nullToEmpty(text));
			label.setToolTipText(toolTip);
			label.update();
			setVisible(true);
			// Lays out the status line again so that a longer or shorter label gets its new width.
			IContributionManager parent = this.getParent();
			if (parent != null)
			{
				label.getParent().layout();
				parent.update(false);
			}
		}
	}
	
	@Override
	public void dispose()
	{
		// The listener is removed first so that workspace events no longer reach this item once it
		// is torn down.
		MiremexWorkspace.getWorkspace().removePropertyChangeListener(changeListener);
		
		super.dispose();
		try 
		{
			if (label != null && !label.isDisposed())
			{
				label.dispose();
			}
		}
		catch (Throwable e)
		{
			
		}
	}
}
