/*
 * Edits how many agents a new population starts with, through a bordered field whose text is
 * checked as a positive integer; every valid edit goes straight into the page content's
 * agentCount. refreshControls works the other way: it copies agentCount and the creation mode from
 * the content into the field's text and visibility. It runs at the end of the constructor and is
 * public so callers can bring the field back in line with the content later.
 */
package com.miremex.ui;

import com.xj.miremex.objectmodel.elements.ActiveObjectClass;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * The number of agents that a new population starts with, in the agent type that holds it. The
 * field shows only for a population; a valid number goes to the page's content as it is typed.
 */
public class ObjectLimitComposite extends Composite {

    private final ActiveObjectClassPage page;
    private final ValidationSupport validation = new ValidationSupport(true);
    private final Label countLabel;
    private final Text countText;

    public ObjectLimitComposite(Composite parent, ActiveObjectClass activeClass, ActiveObjectClassPage page) {
        super(parent, SWT.NONE);
        this.page = page;
        FormLayout layout = new FormLayout();
        layout.marginWidth = 15;
        layout.marginHeight = 15;
        setLayout(layout);

        countLabel = new Label(this, SWT.NONE);
        countLabel.setText(UiMessages.agentCountLabel);
        // The provider reads countText only when validation runs, after the constructor has
        // assigned the field.
        countText = validation.createText(this, SWT.BORDER, "", new StatusProvider() { //$NON-NLS-1$
            @Override
            public IStatus getStatus() {
                return ValueValidators.validatePositiveInteger(countText.getText());
            }
        });
        countText.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                // An invalid text, such as 0 or abc, is never parsed, so agentCount keeps its last
                // valid value.
                if (isValid()) {
                    ObjectLimitComposite.this.page.getContent().agentCount.set(Integer.valueOf(countText.getText().trim()));
                }
                // The buttons refresh after every edit, valid or not; the check skips this while
                // the container shows no page yet.
                IWizardContainer container = ObjectLimitComposite.this.page.getWizard().getContainer();
                if (container.getCurrentPage() != null) {
                    container.updateButtons();
                }
            }
        });

        FormData labelData = new FormData();
        // The label is centred on the field's vertical middle, and the 80-pixel field sits 10
        // pixels to its right.
        labelData.top = new FormAttachment(countText, 0, SWT.CENTER);
        countLabel.setLayoutData(labelData);
        FormData textData = new FormData();
        textData.left = new FormAttachment(countLabel, 10);
        textData.width = 80;
        countText.setLayoutData(textData);
        refreshControls();
    }

    /**
     * Shows the number that the content holds, and the field only for a population.
     */
    public void refreshControls() {
        boolean population = page.getContent().creationMode.get() == AgentScope.POPULATION;
        String count = String.valueOf(page.getContent().agentCount.get());
        // Writing the text only when it differs keeps the modify listener from firing when the
        // field already shows the content's number.
        if (!count.equals(countText.getText())) {
            countText.setText(count);
        }
        countLabel.setVisible(population);
        countText.setVisible(population);
        layout(true, true);
    }

    /**
     * Whether the number is a whole number over 0.
     */
    public boolean isValid() {
        return !validation.validate();
    }
}
