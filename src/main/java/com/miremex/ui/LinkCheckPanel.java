/*
 * Shows a wrapping text, a clickable link and a checkbox stacked in one column. Clicking the link
 * calls refresh on the LinkListener passed to the constructor. The checkbox starts checked and is
 * read or changed through isChecked and setChecked.
 */
package com.miremex.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

public class LinkCheckPanel extends Composite {

    private String labelText;
    private String linkText;
    private Button checkBox;
    private LinkListener listener;

    /**
     * The fields must be assigned before createControls runs, because it reads labelText and
     * linkText to build the widgets.
     */
    public LinkCheckPanel(Composite parent, LinkListener listener, String labelText, String linkText) {
        super(parent, SWT.NONE);
        this.listener = listener;
        this.labelText = labelText;
        this.linkText = linkText;
        applyLayout();
        createControls();
    }

    private void applyLayout() {
        GridLayout l = new GridLayout(1, false);
        l.marginWidth = 10;
        l.horizontalSpacing = 10;
        setLayout(l);
    }

    private void createControls() {
        final GridData gd0 = new GridData(SWT.FILL, SWT.FILL, true, false);
        Label label0 = new Label(this, SWT.WRAP);
        label0.setText(labelText);
        label0.setLayoutData(gd0);

        final GridData gd1 = new GridData(SWT.FILL, SWT.TOP, false, false);
        Link link = new Link(this, SWT.NONE);
        // Wrapping the whole text in one anchor makes all of it the clickable part of the Link.
        link.setText("<a>" + linkText + "</a>");
        link.setLayoutData(gd1);
        link.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                listener.refresh();
            }
        });

        // This cell grabs the spare vertical space and puts the checkbox at its bottom, below the
        // label and link.
        final GridData gd2 = new GridData(SWT.FILL, SWT.BOTTOM, false, true);
        checkBox = new Button(this, SWT.CHECK);
        checkBox.setText(UiMessages.linkPanelCheckBox);
        checkBox.setLayoutData(gd2);
        // Starts checked until a caller uses setChecked.
        checkBox.setSelection(true);
    }

    public void setChecked(boolean checked) {
        checkBox.setSelection(checked);
    }

    public boolean isChecked() {
        return checkBox.getSelection();
    }
}
