package com.xj.miremex.actions;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.ContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.StatusLineLayoutData;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;

/**
 * Special ContributionItem for the status line: a separator followed by a tool bar with action buttons.
 */
public class StatusLineToolbar extends ContributionItem
{
	/** The separator label shown in the status line. */
	private Label statusLabel;

	private ToolBar toolBar;
	/** Special container to hold a tool bar and make it correct show in status line. */
	private Composite toolBarComposite;

	/** The list of actions, which buttons are shown on tool bar. */
	protected List<IAction> actions = new ArrayList<IAction>();

	/** The parent composite, holds all parts inside. */
	protected Composite statusLine = null;

	/** Create an status line with given id. */
	public StatusLineToolbar(String id)
	{
		super(id);
	}

	/** Add an action to status line, that will create a tool bar button. */
	public void add(IAction action)
	{
		actions.add(action);
	}

	/** Fill status line with its content, separator and tool bar. */
	public void fill(Composite parent)
	{
		statusLine = parent;
		
		createStatusLabel(parent);
		createToolBar();
	}

	/** Create separator label. */
	private void createStatusLabel(Composite parent)
	{
		// Guards against duplicate separators when fill is called again for the same item.
		if (statusLabel == null || statusLabel.isDisposed())
		{
			statusLabel = new Label(parent, SWT.SEPARATOR);
			StatusLineLayoutData data = new StatusLineLayoutData();
			statusLabel.setLayoutData(data);
		}
	}

	/** Create tool bar composite and tool bar, add buttons to it. This will be shown to right on status line. */
	private void createToolBar()
	{
		// The tool bar is built only once; actions added afterwards get no button until the tool
		// bar is disposed and fill runs again.
		if (toolBar == null || toolBar.isDisposed())
		{
			// Uses the parent stored by fill, so fill must run before this.
			toolBarComposite = new Composite(statusLine, SWT.NONE);
			FillLayout layout = new FillLayout(SWT.HORIZONTAL);
			// Margins differ by windowing system: GTK gets -1, every other system gets 2.
			if ("gtk".equals(Platform.getWS())) {
				layout.marginHeight = -1;
			} else {
				layout.marginHeight = 2;				
			}
			toolBarComposite.setLayout(layout);
			StatusLineLayoutData data = new StatusLineLayoutData();
			toolBarComposite.setLayoutData(data);

			toolBar = new ToolBar(toolBarComposite, SWT.NONE);
			for (IAction action : actions)
			{
				// An index of -1 appends each button in the order the actions were added.
				new ActionContributionItem(action).fill(toolBar, -1);
			}

		}
	}
	
	@Override
	public void dispose()
	{
		super.dispose();
		try 
		{
			if (statusLabel != null && !statusLabel.isDisposed())
			{
				statusLabel.dispose();
			}
			// Disposing the composite also disposes the tool bar it contains.
			if (toolBarComposite != null && !toolBarComposite.isDisposed())
			{
			
				toolBarComposite.dispose();
			}
		}
		catch (Throwable e)
		{
			
		}
	}
}
