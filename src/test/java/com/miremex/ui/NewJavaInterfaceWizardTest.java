/*
 * Runs the new Java interface action on a model that holds the class Vehicle and the interface
 * Movable. A handler registered before the action runs checks the proposed name, checks which
 * types the base combo offers, fills the form and presses Finish. After run returns, the test
 * checks that the interface was appended to the model with the generated text, then dispatches
 * events until the model tree stops at its licence check.
 */
package com.miremex.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.xj.miremex.actions.createnew.NewJavaInterfaceAction;
import com.xj.miremex.objectmodel.elements.JavaClass;
import com.xj.miremex.objectmodel.elements.JavaTypeEnum;
import com.xj.miremex.objectmodel.elements.MiremexWorkspace;
import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.osgi.Dialogs;
import com.xj.miremex.osgi.InEquinox;
import com.xj.miremex.osgi.Workbenches;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The new Java interface action's wizard offers the model's interfaces as the base, and adds the
 * interface it writes to the model. The model tree, which the action then opens to select the
 * interface, stops at its licence check.
 */
@RunWith(InEquinox.class)
public class NewJavaInterfaceWizardTest {

    @Test
    public void interfaceExtendingAnotherOfTheModelIsAdded() throws Throwable {
        Model model = new Model();
        model.setName("Traffic");
        JavaClass vehicle = new JavaClass();
        vehicle.setName("Vehicle");
        model.addModelElement(vehicle);
        JavaClass movable = new JavaClass();
        movable.setName("Movable");
        // Only Movable is marked an interface, which makes it the single type the base combo
        // should list.
        movable.setType(JavaTypeEnum.INTERFACE);
        model.addModelElement(movable);
        MiremexWorkspace.getWorkspace().addModelElement(model);
        Workbenches.run(() -> {
            NewJavaInterfaceAction action = new NewJavaInterfaceAction();
            Workbenches.select(action, model);
            // The handler must be in place before action.run() so that it can answer the wizard's
            // shell when the action opens it.
            Dialogs wizard = Dialogs.answer(shell -> shell.getData() instanceof WizardDialog, shell -> {
                Composite form = (Composite) ((WizardDialog) shell.getData()).getCurrentPage().getControl();
                // The proposed name uses the first free number, 1; odd children 1, 3 and 5 are the
                // name text, the base combo and the description text.
                assertEquals("JavaInterface1", ((Text) form.getChildren()[1]).getText());
                // Vehicle is a class, so it is left out of the base choices, which hold just
                // Movable.
                assertArrayEquals(new String[] {"Movable"}, ((Combo) form.getChildren()[3]).getItems());
                ((Text) form.getChildren()[1]).setText("Drivable");
                ((Combo) form.getChildren()[3]).setText("Movable");
                ((Text) form.getChildren()[5]).setText("Can be driven");
                Dialogs.press(shell, IDialogConstants.FINISH_LABEL);
            });
            action.run();
            wizard.done();
            // Vehicle and Movable were added first, so the new interface is the third element, at
            // index 2.
            assertEquals(3, model.getJavaClasses().size());
            JavaClass drivable = model.getJavaClasses().get(2);
            assertEquals("Drivable", drivable.getName());
            assertSame(JavaTypeEnum.INTERFACE, drivable.getType());
            // An interface with a base gets "extends Movable" and an empty body, with the
            // description as its Javadoc.
            assertEquals("/**\n * Can be driven\n */\npublic interface Drivable extends Movable {\n}\n", drivable.getText());

            Dialogs.dispatchUntilLicenceStop();
        });
    }
}
