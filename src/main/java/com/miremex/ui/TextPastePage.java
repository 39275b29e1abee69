/*
 * Shows a wizard page with a large multi-line text field and a button that replaces the field's
 * content with the clipboard's text. getContent returns the field's text and clear empties it;
 * both need createControl to have run first.
 */
package com.miremex.ui;

import com.xj.miremex.application.MireMexUIPlugin;
import com.xj.miremex.util.ErrorHandlingUtils;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;

final class TextPastePage extends BasePage {
    
    private Text contentText;
    
    protected TextPastePage(String title) {
        super(title, UiMessages.pastePageTitle, null);
    }

    public void createControl(final Composite parent) {
        
        Composite top = SwtUiHelper.createGridComposite(parent, 1, false);

        SwtUiHelper.createLabel(top, UiMessages.pasteContentLabel);
        
        GridData gd = new GridData( SWT.FILL, SWT.FILL, true, true);
        
        contentText = new Text(top, SWT.MULTI | SWT.BORDER | SWT.WRAP | SWT.V_SCROLL);
        // Uses the font registered under this JFace symbolic name; JFace falls back to its default
        // font when that name is not registered.
        contentText.setFont(JFaceResources.getFont("org.eclipse.jdt.ui.editors.textfont"));
        contentText.setLayoutData(gd);
      
        gd = new GridData();
        gd.grabExcessHorizontalSpace = true;
        gd.horizontalAlignment = GridData.END;
        Button pasteButton = new Button(top, SWT.NONE);
        pasteButton.setText(UiMessages.pasteButtonText);
        pasteButton.setLayoutData(gd);
        
        pasteButton.addSelectionListener(new SelectionAdapter(){
            public void widgetSelected(SelectionEvent event) {
                Display display = event.display;
                // A new clipboard is created for each click and disposed at the end, since it
                // holds native resources.
                Clipboard clipboard = new Clipboard(display);
                TextTransfer transfer = TextTransfer.getInstance ();
                
                Object data = clipboard.getContents(transfer);
                // When the clipboard holds no text, getContents returns null and the field keeps
                // its content.
                if (data != null) {
                    try {
                        String s = (String)data;
                        contentText.setText(s);
                    } catch (Throwable e) {
                        ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
                    }
                }
                clipboard.dispose();
            }});
        
        setControl(top);
    }

    public String getContent() {
        return contentText.getText();
    }

    @Override
    public boolean canFlipToNextPage() {
        // Unlike the WizardPage default, this does not also require a next page to exist.
        return isPageComplete();
    }
    
    public void clear() {
        contentText.setText("");
    }
}
