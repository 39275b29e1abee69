package com.xj.miremex.components.cbutton;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;

/**
 * A large button of a wizard page that shows one choice: a top part with its title and
 * description, and below it the cases the choice fits. A click anywhere on it selects it.
 */
public class WizardButton extends Composite {

    private final Composite topPart;
    private final Label titleLabel;
    private final Label descLabel;
    private final Label casesLabel;
    private final List<ICButtonSelectionListener> listeners = new ArrayList<ICButtonSelectionListener>();

    private final Listener clickListener = new Listener() {
        @Override
        public void handleEvent(Event event) {
            if (isEnabled()) {
                for (ICButtonSelectionListener listener : new ArrayList<ICButtonSelectionListener>(listeners)) {
                    listener.cButtonSelected();
                }
            }
        }
    };

    /**
     * @param name the name of the choice, kept as the button's data so that it can be found
     */
    public WizardButton(Composite parent, String title, String description, String cases, String name) {
        super(parent, SWT.BORDER);
        setData(name);
        setLayout(new FormLayout());

        topPart = new Composite(this, SWT.NONE);
        GridLayout topLayout = new GridLayout(1, false);
        topLayout.marginWidth = 10;
        topPart.setLayout(topLayout);
        titleLabel = new Label(topPart, SWT.WRAP);
        titleLabel.setText(title);
        titleLabel.setFont(JFaceResources.getBannerFont());
        titleLabel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        descLabel = new Label(topPart, SWT.WRAP);
        descLabel.setText(description);
        descLabel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

        casesLabel = new Label(this, SWT.WRAP);
        casesLabel.setText(cases);

        FormData topData = new FormData();
        topData.top = new FormAttachment(0);
        topData.left = new FormAttachment(0);
        topData.right = new FormAttachment(100);
        topPart.setLayoutData(topData);
        FormData casesData = new FormData();
        casesData.top = new FormAttachment(topPart, 12);
        casesData.left = new FormAttachment(0, 10);
        casesData.right = new FormAttachment(100, -10);
        casesLabel.setLayoutData(casesData);

        for (Control control : new Control[] {this, topPart, titleLabel, descLabel, casesLabel}) {
            control.addListener(SWT.MouseUp, clickListener);
        }
    }

    public void addCButtonSelectionListener(ICButtonSelectionListener listener) {
        listeners.add(listener);
    }

    /**
     * The part with the title and the description.
     */
    public Control getTopPart() {
        return topPart;
    }

    public Label getDescLabel() {
        return descLabel;
    }

    /**
     * The label with the cases, laid out with a FormData that callers may move.
     */
    public Label getCasesLabels() {
        return casesLabel;
    }

    /**
     * Disabling the button also greys its labels, whose tooltip is the button's own.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        for (Control control : new Control[] {titleLabel, descLabel, casesLabel}) {
            control.setEnabled(enabled);
        }
    }

    @Override
    public void setToolTipText(String text) {
        super.setToolTipText(text);
        for (Control control : new Control[] {topPart, titleLabel, descLabel, casesLabel}) {
            control.setToolTipText(text);
        }
    }
}
