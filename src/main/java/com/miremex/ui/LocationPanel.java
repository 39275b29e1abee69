package com.miremex.ui;

import org.eclipse.jface.dialogs.DialogPage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * The comment that goes with a new repository location, offered from the comments used before.
 */
public class LocationPanel extends DialogPage {

    private String comment = ""; //$NON-NLS-1$

    public LocationPanel(String title, ImageDescriptor image) {
        super(title, image);
    }

    @Override
    public void createControl(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(1, false));
        composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        new Label(composite, SWT.WRAP).setText(getDescription() == null ? "" : getDescription()); //$NON-NLS-1$
        Combo commentCombo = new Combo(composite, SWT.DROP_DOWN);
        commentCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        commentCombo.setItems(SvnRepositoryStore.getInstance().getComments());
        commentCombo.addModifyListener(e -> comment = commentCombo.getText());
        setControl(composite);
    }

    /**
     * The comment as last entered; it may be read outside the user interface thread.
     */
    public String getLocation() {
        return comment;
    }

    /**
     * Takes the comment and keeps it among those offered next time.
     */
    public void setLocation(String comment) {
        this.comment = comment;
        SvnRepositoryStore.getInstance().addComment(comment);
    }
}
