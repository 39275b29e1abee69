package com.miremex.ui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * Base of the MireMex wizard pages.
 */
public abstract class BasePage extends WizardPage {

    private final List<TextValidator> validators = new ArrayList<TextValidator>();

    /** Checks the page again on each change of a field. */
    private final ModifyListener revalidate = e -> validatePage();

    protected BasePage(String pageName) {
        super(pageName);
    }

    protected BasePage(String pageName, String title, ImageDescriptor titleImage) {
        super(pageName, title, titleImage);
    }

    /**
     * A text field whose every change checks the page again.
     *
     * @param text the first text, or null for none; it is not checked
     */
    public Text createValidatedText(Composite parent, int style, String text, TextValidator validator) {
        Text field = new Text(parent, style);
        if (text != null) {
            field.setText(text);
        }
        validators.add(validator);
        field.addModifyListener(revalidate);
        return field;
    }

    /**
     * A combo whose every change checks the page again.
     */
    public Combo createValidatedCombo(Composite parent, int style, TextValidator validator) {
        Combo combo = new Combo(parent, style);
        validators.add(validator);
        combo.addModifyListener(revalidate);
        return combo;
    }

    /**
     * A check box whose every change checks the page again.
     */
    public Button createValidatedCheckbox(Composite parent, int style, TextValidator validator) {
        Button checkbox = new Button(parent, style);
        validators.add(validator);
        checkbox.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                validatePage();
            }
        });
        return checkbox;
    }

    /**
     * The page is complete while the rules of its fields hold; the message of the first rule that
     * fails is shown.
     *
     * @return whether the page is complete
     */
    public boolean validatePage() {
        for (TextValidator validator : validators) {
            if (!validator.isValid()) {
                setErrorMessage(validator.getMessage());
                setPageComplete(false);
                return false;
            }
        }
        setErrorMessage(null);
        setPageComplete(true);
        return true;
    }
}
