/*
 * Builds a two-column grid in which the bold label and the detail span both columns, while the
 * error icon and the header share the middle row. Hiding the icon lets the header take the full
 * width.
 */
package com.miremex.ui;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Content of a {@link DialogWizardPage}: the name of what the page is about in bold, a header
 * with an error sign while the page shows an error, and a wrapping detail text.
 */
public class DialogPanel extends Composite {

    private final Label label;
    private final Label errorIcon;
    private final Label header;
    private final Label detail;

    public DialogPanel(Composite parent, String labelText, String headerText, String detailText) {
        super(parent, SWT.NONE);
        setLayout(new GridLayout(2, false));

        label = new Label(this, SWT.NONE);
        label.setFont(JFaceResources.getBannerFont());
        label.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));

        errorIcon = new Label(this, SWT.NONE);
        errorIcon.setImage(getDisplay().getSystemImage(SWT.ICON_ERROR));
        errorIcon.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
        header = new Label(this, SWT.WRAP);
        header.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        detail = new Label(this, SWT.WRAP);
        GridData detailData = new GridData(SWT.FILL, SWT.TOP, true, true, 2, 1);
        // A wrapping label needs a width hint, or it reports its preferred size as one unbroken
        // line.
        detailData.widthHint = 400;
        detail.setLayoutData(detailData);

        setLabel(labelText);
        setHeader(headerText);
        setDetail(detailText);
        // The panel starts without the error sign.
        setErrorVisible(false);
    }

    public void setLabel(String text) {
        // SWT labels reject null text, so null becomes empty.
        label.setText(text == null ? "" : text); //$NON-NLS-1$
    }

    public void setHeader(String text) {
        header.setText(text == null ? "" : text); //$NON-NLS-1$
        // The panel is laid out again because new text can change how many lines the header wraps
        // to.
        layout(true);
    }

    public void setDetail(String text) {
        detail.setText(text == null ? "" : text); //$NON-NLS-1$
        layout(true);
    }

    public void setErrorVisible(boolean visible) {
        errorIcon.setVisible(visible);
        ((GridData) errorIcon.getLayoutData()).exclude = !visible;
        layout(true);
    }
}
