package com.miremex.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * A custom composite that allows a user to select a .ld file
 *
 */
public class FileChooserComposite extends Composite {    
    /**
     * Layout is three columns: prompt label, path text, browse button.
     */
    private Text pathText;
    private Button browseButton;
    private String selectedPath;
    private TextWizardPage pageCallback;


    public FileChooserComposite(Composite parent, TextWizardPage pageCallback) {
        // Composite with 3 fields - label, text, button
        super(parent, SWT.NONE);
        this.pageCallback = pageCallback;
        createControls();
    }

    private void createControls() {        
        // Set up layout
        setLayout(new GridLayout(3, false));

        // Prompt
        GridData data = new GridData();
        data.horizontalAlignment = GridData.END;
        Label prompt = new Label(this, SWT.NONE);
        prompt.setText(UiMessages.pathPromptText);
        prompt.setLayoutData(data);

        // Text field for user path
        GridData data2 = new GridData(GridData.FILL_HORIZONTAL);
        pathText = new Text(this, SWT.BORDER);
		pathText.setLayoutData(data2);
		pathText.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				// Kept trimmed; each edit, including one from the browse dialog, refreshes the
				// wizard buttons.
				selectedPath = pathText.getText().trim();
				pageCallback.refreshButtons();
			}
		});
		// Set once here because the listener fires only on later changes; it gives an empty,
		// non-null initial path.
		selectedPath = pathText.getText().trim();
        
        // Browse button
        GridData data3 = new GridData();
        data3.horizontalAlignment = GridData.END;
        browseButton = new Button(this, SWT.NONE);
        browseButton.setText(UiMessages.browseButtonText);
        browseButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Open a file dialog
                String path = openFileDialog(pathText.getText());
                // A null path means the dialog was cancelled, so the text is left as it is.
                if (path != null) {
                    // The user has finished specifying a path
                    pathText.setText(path);
                }                
            }
            
        });
        browseButton.setLayoutData(data3);
    }
    
    /**
     * Allows a user to choose a file
     */
    private String openFileDialog(String path) {
        FileDialog fileDialog = new FileDialog(getShell());      
        
        fileDialog.setFilterNames(new String[] { "*.ld",
        		UiMessages.allFilesFilterName 
        });
        
        // Each entry pairs with the filter name at the same index in setFilterNames.
        fileDialog.setFilterExtensions(new String[] { "*.ld", "*.*" });
        fileDialog.setFilterPath(path);
        
        return fileDialog.open();
    }
 
    /**
     * @return the path entered by the user.
     */
    public String getPath() {
        return selectedPath;
    }
    
    /**
     * @return true if the path is longer than one character.
     */
    public boolean isPathValid() {
        // Null, empty and single-character paths are rejected. Existence of the file is not
        // checked.
        if (selectedPath != null && selectedPath.length() > 1) 
        	return true;
        
        return false;
    }
}
