/*
 * Wizard page for choosing the parameters to compare. It is backed by a
 * ParameterSelectionComposite, which createControl builds; that method also sets the page's title
 * and description.
 */
package com.miremex.ui;

import com.xj.miremex.objectmodel.elements.graphical.variables.Parameter;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class CompareParamsPage extends WizardPage
{
    private ParameterSelectionComposite panel;

    public CompareParamsPage()
    {
        super("compare runs experiment page2");
    }

    public void createControl(Composite parent)
    {
        panel = new ParameterSelectionComposite(parent, SWT.NONE, this);
        setControl(panel);
        setDescription(UiMessages.compareParamsPageDescription);
        setTitle(UiMessages.compareParamsPageTitle);
    }

    public ParameterSelectionComposite getPanel()
    {
        return panel;
    }

    public Parameter[] getSelectedParams()
    {
        return panel.getSelectedParameters();
    }

    @Override
    public boolean isPageComplete()
    {
        // Always false, so this page never counts as complete by itself; the wizard leaves it
        // through Next instead.
        return false;
    }

    @Override
    public boolean canFlipToNextPage()
    {
        // Next becomes available only once the composite reports at least one selected parameter.
        return panel.hasSelectedParameters();
    }
}
