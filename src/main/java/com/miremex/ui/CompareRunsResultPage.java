/*
 * Wizard page that shows a TableEditorComposite and hands its chart data mappings to the wizard.
 * The page counts as complete when that composite validates.
 */
package com.miremex.ui;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class CompareRunsResultPage extends WizardPage
{

	private TableEditorComposite panel;

	public CompareRunsResultPage()
	{
		super("compare runs experiment page3");
		setTitle(UiMessages.compareRunsResultPageTitle);
		setDescription(UiMessages.compareRunsResultPageDescription);
	}

	public void createControl(Composite parent)
	{
		// The panel is built here rather than in the constructor, so getPanel, getRunItems and
		// isPageComplete need createControl to have run first.
		panel = new TableEditorComposite(parent, SWT.NONE, this);
		setControl(panel);
	}

	public TableEditorComposite getPanel()
	{
		return panel;
	}

	public ChartDataMapping[] getRunItems()
	{
		return panel.getMappings();
	}

	@Override
	public boolean isPageComplete()
	{
		return panel.isValid();
	}
}
