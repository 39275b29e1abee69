/*
 * Builds the wizard's last page as one column with a wrapped header label, a location panel and a
 * wrapped footer label. The wizard reads the entered location through getLocation when it
 * finishes.
 */
package com.miremex.ui;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Last page of new model location wizard.
 *
 */
public class FinishPage extends LayoutWizardPage {

    private LocationPanel locationPanel;
    
    public FinishPage(String pageName, String title, ImageDescriptor titleImage) {
        super(pageName, title, titleImage);
    }

    @Override
    public void createControl(Composite parent) {
        Composite container = createGridComposite(parent, 1);
        
        GridData gd = new GridData();
        // A width hint is set so that the SWT.WRAP label wraps at 500 pixels rather than
        // stretching to the full length of its text.
        gd.widthHint = 500;
        Label lblLocation = new Label(container, SWT.LEFT|SWT.WRAP);
        lblLocation.setText(ActionLabels2.FINISH_PAGE_HEADER);
        lblLocation.setLayoutData(gd);
        
        // The panel exists only after createControl has run. Calling getLocation before that
        // reaches a null field.
        locationPanel = new LocationPanel(null, null);
        locationPanel.setDescription(ActionLabels2.LOCATION_PANEL_DESCRIPTION);
        locationPanel.createControl(container);

        gd = new GridData();
        gd.widthHint = 500;
        lblLocation = new Label(container, SWT.LEFT|SWT.WRAP);
        lblLocation.setText(ActionLabels2.FINISH_PAGE_FOOTER);
        lblLocation.setLayoutData(gd);

        setControl(container);
    }

    public String getLocation() {
        // Writes the panel's current value back into it before reading it, so both calls return
        // the same string.
        locationPanel.setLocation(locationPanel.getLocation());
        return locationPanel.getLocation();
    }
}
