/*
 * Wizard page for writing a comment, with a free-text area and a read-only combo of earlier
 * comments from RepositoryHistoryStore. Picking an earlier comment copies it into the text area
 * and replaces what was typed. The first combo entry is a placeholder that leaves the text as it
 * is. getText returns the final text, and getItems returns every combo entry, the placeholder
 * included.
 */
package com.miremex.ui;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

public class TemplateWizardPage extends WizardPage {
    private static final String DEFAULT_TEXT = WizardMessages.COMMENT_COMBO_DEFAULT;
    private StyledText textArea;
    private Combo templateCombo;

    protected TemplateWizardPage(String pageName, ImageDescriptor imageDescriptor, String title) {
        super(pageName);
        // The title is the caller's title placed into the format string.
        setTitle(String.format(WizardMessages.COMMENT_PAGE_TITLE_FORMAT, title));
        setDescription(WizardMessages.COMMENT_PAGE_DESCRIPTION);
        setImageDescriptor(imageDescriptor);
    }

    public void createControl(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(1, false));
        textArea = new StyledText(composite, SWT.BORDER | SWT.WRAP | SWT.MULTI | SWT.V_SCROLL);
        textArea.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
        templateCombo = new Combo(composite, SWT.BORDER | SWT.READ_ONLY);
        templateCombo.setLayoutData(new GridData(GridData.FILL, GridData.BEGINNING, true, false));
        templateCombo.add(DEFAULT_TEXT);
        for (String comment : RepositoryHistoryStore.getComments()) {
            templateCombo.add(comment);
        }
        // Selecting index 0 in code does not fire the selection listener, so the text area starts
        // empty.
        templateCombo.select(0);
        templateCombo.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                String text = templateCombo.getText();
                // The check compares text, so a stored comment that reads the same as the
                // placeholder also leaves the text area unchanged.
                if (!text.equals(DEFAULT_TEXT)) {
                    textArea.setText(text);
                }
            }
        });
        setControl(composite);
    }

    public String getText() {
        return textArea.getText();
    }

    public String[] getItems() {
        return templateCombo.getItems();
    }
}
