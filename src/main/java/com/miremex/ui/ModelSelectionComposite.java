/*
 * Offers three side-by-side wizard buttons: population, single agent and agent type. Each one
 * records its AgentScope in the page content's creationMode, sets selectionMade and moves the
 * wizard to the next page. When the content's limit flags contain the EO limit, the first two
 * buttons are disabled; the agents limit disables the agent type button. Each disabled button gets
 * a tooltip and a decoration. A FormLayout splits the width into thirds, and every resize calls
 * updateLayout, which lines up the cases labels of all three buttons below the tallest top part.
 */
package com.miremex.ui;

import com.xj.miremex.components.WidgetUtils;
import com.xj.miremex.components.cbutton.ICButtonSelectionListener;
import com.xj.miremex.components.cbutton.WizardButton;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class ModelSelectionComposite extends ModelWidget<ObjectClassWizardPage> {

    /**
     * Becomes true when any of the three buttons fires; only resetSelection clears it.
     */
    private boolean selectionMade;
    private WizardButton agentTypeButton;
    private WizardButton singleAgentButton;
    private WizardButton populationButton;
    /**
     * Top parts of the three buttons; updateLayout measures them together so the cases sections
     * start at the same height.
     */
    private List<Control> topControls = new ArrayList<Control> ();


    ModelSelectionComposite(Composite parent, ObjectClassWizardPage page) {
        super(parent, page);
        // Text wraps differently at each width, so every resize re-measures the top parts and
        // realigns the cases labels.
        this.addListener(SWT.Resize, new Listener() {
            public void handleEvent(Event e) {
               updateLayout();
            }
        });
        createControls();
    }

    protected boolean isSelectionMade(){
        return this.selectionMade;
    }

    protected void resetSelection(){
        this.selectionMade = false;
    }

    @Override
    protected void createControls() {
        // The limit flags are read once, at creation; later changes to them do not enable or
        // disable the buttons.
        boolean eoLimit = ((AgentCreationModel) wizardPage.getContent()).limitFlags.get().contains(ModelLimitType.numberOfEOLimit);
        boolean agLimit = ((AgentCreationModel) wizardPage.getContent()).limitFlags.get().contains(ModelLimitType.numberOfAgentsLimit);
        //populationButton
        populationButton = new WizardButton(this, Messages2.POPULATION_BUTTON_TITLE,
                Messages2.POPULATION_BUTTON_DESCRIPTION,
                Messages2.AGENT_BUTTON_CASES_HEADER + "\n" + Messages2.POPULATION_BUTTON_CASES,
                "Population");
        topControls.add(populationButton.getTopPart());

        populationButton.addCButtonSelectionListener(new ICButtonSelectionListener() {

            public void cButtonSelected() {
                selectionMade = true;
                wizardPage.getContent().creationMode.set(AgentScope.POPULATION);
                WizardUtils.goToNextPage(wizardPage);
            }
        });
        // The EO limit disables this button and the single agent button; the agent type button
        // checks the agents limit instead.
        if (eoLimit) {
            populationButton.setEnabled(false);
            // The tooltip is the content label followed by the limit text, and the same string is
            // then reused as the decoration's message.
            populationButton.setToolTipText(((AgentCreationModel) wizardPage.getContent()).label.get()
                    + ModelLimitType.numberOfEOLimit.getText());
            WidgetUtils.decoratorHandler(new ControlDecoration(populationButton, SWT.LEFT | SWT.TOP, this), true,
                    populationButton.getToolTipText());
        }
        //singleAgentButton
        singleAgentButton = new WizardButton(this, Messages2.SINGLE_AGENT_BUTTON_TITLE,
                Messages2.SINGLE_AGENT_BUTTON_DESCRIPTION,
                Messages2.AGENT_BUTTON_CASES_HEADER + "\n" + Messages2.SINGLE_AGENT_BUTTON_CASES,
                "Single");
        topControls.add(singleAgentButton.getTopPart());
        singleAgentButton.addCButtonSelectionListener(new ICButtonSelectionListener() {

            public void cButtonSelected() {
                selectionMade = true;
                wizardPage.getContent().creationMode.set(AgentScope.SINGLE_AGENT);
                WizardUtils.goToNextPage(wizardPage);
            }
        });
        if (eoLimit) {
            singleAgentButton.setEnabled(false);
            singleAgentButton.setToolTipText(((AgentCreationModel) wizardPage.getContent()).label.get()
                    + ModelLimitType.numberOfEOLimit.getText());
            WidgetUtils.decoratorHandler(new ControlDecoration(singleAgentButton, SWT.LEFT | SWT.TOP, this), true,
                    singleAgentButton.getToolTipText());
        }    //agentTypeButton
        agentTypeButton = new WizardButton(this, Messages2.AGENT_TYPE_BUTTON_TITLE,
                Messages2.AGENT_TYPE_BUTTON_DESCRIPTION,
                Messages2.AGENT_BUTTON_CASES_HEADER + "\n" + Messages2.AGENT_TYPE_BUTTON_CASES,
                "Type");
        topControls.add(agentTypeButton.getTopPart());
        agentTypeButton.addCButtonSelectionListener(new ICButtonSelectionListener() {

            public void cButtonSelected() {
                selectionMade = true;
                wizardPage.getContent().creationMode.set(AgentScope.AGENT_TYPE_ONLY);
                WizardUtils.goToNextPage(wizardPage);
            }
        });
        // Only the agents limit affects this button.
        if (agLimit) {
            agentTypeButton.setEnabled(false);
            agentTypeButton.setToolTipText(((AgentCreationModel) wizardPage.getContent()).label.get()
                    + ModelLimitType.numberOfAgentsLimit.getText());
            WidgetUtils.decoratorHandler(new ControlDecoration(agentTypeButton, SWT.LEFT | SWT.TOP, this), true,
                    agentTypeButton.getToolTipText());
        }
        FormLayout aLayout = new FormLayout();
        aLayout.marginHeight = 15;
        aLayout.marginWidth = 15;
        setLayout(aLayout);

        FormData populationButtonData = new FormData();
        populationButtonData.top = new FormAttachment(0);
        populationButtonData.bottom = new FormAttachment(100);
        populationButtonData.left = new FormAttachment(0);
        // A -10 offset here and +10 on the next button leave a 20 px gap at each third. With 600
        // px available, the buttons span about 0–188, 208–386 and 406–600.
        populationButtonData.right = new FormAttachment(33, -10);
        populationButton.setLayoutData(populationButtonData);

        FormData singleAgentData = new FormData();
        singleAgentData.top = new FormAttachment(0);
        singleAgentData.bottom = new FormAttachment(100);
        singleAgentData.left = new FormAttachment(33, 10);
        singleAgentData.right = new FormAttachment(66, -10);
        singleAgentButton.setLayoutData(singleAgentData);

        FormData agentTypeButtonData = new FormData();
        agentTypeButtonData.top = new FormAttachment(0);
        agentTypeButtonData.bottom = new FormAttachment(100);
        agentTypeButtonData.left = new FormAttachment(66, 10);
        agentTypeButtonData.right = new FormAttachment(100);
        agentTypeButton.setLayoutData(agentTypeButtonData);

        // Initial alignment pass, so the cases labels line up before the first resize.
        updateLayout();
    }

    @Override
    public void dispose() {
        // The children are disposed explicitly before the composite itself.
        WidgetUtils.disposeCompositeChildren(this);
        super.dispose();
    }

    private void updateLayout(){
        // The first layout gives the description label its real width at the current size, which
        // the measurement below depends on.
        layout(true, true);
        // The population button's description width is used as the wrap width for all three top
        // parts, which relies on the three columns being equal.
        int maxDescLabelWidth = this.populationButton.getDescLabel().getSize().x;
        // 12 px gap under the tallest top part; a tallest part of 88 px puts every cases label 100
        // px from the top of its button.
        int maxTopHeight = WidgetUtils.getMaxHeight(this.topControls, maxDescLabelWidth) + 12;
        ((FormData)this.populationButton.getCasesLabels().getLayoutData()).top = new FormAttachment(0, maxTopHeight);
        ((FormData)this.singleAgentButton.getCasesLabels().getLayoutData()).top = new FormAttachment(0, maxTopHeight);
        ((FormData)this.agentTypeButton.getCasesLabels().getLayoutData()).top = new FormAttachment(0, maxTopHeight);
        // A second layout is needed to apply the new top attachments.
        layout(true, true);
    }
}
