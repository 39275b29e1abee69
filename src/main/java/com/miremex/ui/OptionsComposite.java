/*
 * Shows two radio buttons that switch the options page's shared model flag between not using and
 * using an active class. The constructor calls the empty createControls hook and then
 * rebuildControls, which disposes every child, recreates both buttons from the model's current
 * flag and lays them out. Only the second button has a listener; because both radios share one
 * parent, selecting either one changes the second button's selection, and that writes the flag.
 */
package com.miremex.ui;

import com.xj.miremex.objectmodel.elements.Model;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Composite widget for selecting the agent creation options
 */
public class OptionsComposite extends ModelWidget<AgentOptionsPage> {

    private Button firstOptionButton;
    private Button secondOptionButton;

    OptionsComposite( Model model, Composite parent, AgentOptionsPage dialogModel ) {
        super(parent, dialogModel);
        createControls();
        rebuildControls();
    }

    @Override protected void createControls() {}

    /**
     * Can run again to resync with the model; disposing the old children first keeps the radio
     * group to just these two buttons.
     */
    public void rebuildControls() {
        // delete existing controls
        for( Control c : getChildren() ) {
            c.dispose();
        }

        firstOptionButton = new Button(this, SWT.RADIO);
        firstOptionButton.setText(UiMessages.NoActiveClassOption);
        // Both buttons read the same flag with opposite sense, so exactly one starts selected.
        firstOptionButton.setSelection(!wizardPage.getContent().useActiveClass.get());
        secondOptionButton = new Button(this, SWT.RADIO);
        secondOptionButton.setText(UiMessages.UseActiveClassOption);
        secondOptionButton.setSelection(wizardPage.getContent().useActiveClass.get());
        secondOptionButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected( SelectionEvent e ) {
                boolean useAC = ((Button) e.widget).getSelection();
                wizardPage.getContent().useActiveClass.set(useAC);
            }
        });

        FormLayout formlayout = new FormLayout();
        formlayout.marginHeight = 15;
        formlayout.marginWidth = 15;

        setLayout(formlayout);

        // The first button sits at the top left, and the second sits 30 pixels below it.
        FormData objButtonFD = new FormData();
        objButtonFD.top = new FormAttachment(0);
        objButtonFD.left = new FormAttachment(0);
        firstOptionButton.setLayoutData(objButtonFD);
        FormData acButtonFD = new FormData();
        acButtonFD.top = new FormAttachment(firstOptionButton, 30);
        acButtonFD.left = new FormAttachment(0);
        secondOptionButton.setLayoutData(acButtonFD);

        layout();
    }

}
