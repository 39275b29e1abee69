package com.xj.miremex.actions.code_wizard;

import static org.junit.Assert.assertEquals;

import com.xj.miremex.objectmodel.elements.MiremexWorkspace;
import com.xj.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.xj.miremex.osgi.InEquinox;
import com.xj.miremex.views.property.PVPropertyChangeCommand;

import org.eclipse.jface.viewers.StructuredSelection;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The code wizard writes its expression into a parameter's default value with the command that
 * {@link CodeWizardAction} runs: a property change named "Default Value", in a transaction, on
 * the command stack.
 */
@RunWith(InEquinox.class)
public class CodeWizardParameterTest {

    @Test
    public void expressionGoesIntoTheDefaultValue() {
        Parameter parameter = new Parameter();
        parameter.setDefaultValue("1"); //$NON-NLS-1$

        MiremexWorkspace.getWorkspace().beginTransaction();
        try {
            MiremexWorkspace.getCommandStack().execute(
                    new PVPropertyChangeCommand(new StructuredSelection(parameter), "Default Value", "uniform(1, 2)")); //$NON-NLS-1$ //$NON-NLS-2$
        } finally {
            MiremexWorkspace.getWorkspace().endTransaction();
        }

        assertEquals("uniform(1, 2)", parameter.getDefaultValue()); //$NON-NLS-1$
    }
}
