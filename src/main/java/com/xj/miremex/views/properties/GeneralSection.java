/*
 * Builds a two-column grid of name and field for the first selected model element, and rebuilds it
 * only when a different element is selected. String values get an editable single-line StyledText
 * and other values a Label; both are kept by property name so that change events from the element
 * can update them. A focus loss commits an edit as a command inside a new workspace transaction,
 * but only when no transaction is already active. Focus gain hands the field to the page's code
 * wizard. The section listens to one element at a time, moves its listener on each new selection
 * and removes it on dispose.
 */
package com.xj.miremex.views.properties;

import com.xj.miremex.components.ICodeWizardAction;
import com.xj.miremex.objectmodel.elements.AbstractModelElement;
import com.xj.miremex.objectmodel.elements.MiremexWorkspace;
import com.xj.miremex.views.properties.tabbed.AbstractPropertySection;
import com.xj.miremex.views.properties.tabbed.PropertySheetPage;
import com.xj.miremex.views.property.PVPropertyChangeCommand;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

/**
 * The section of the "General" tab of the property sheet: the properties of the selected model
 * element, by name. A text property is edited in a text field, and set through the property
 * view's command when the field loses the focus; while the field has the focus, the code wizard
 * inserts its code there. Any other property shows its value.
 */
public class GeneralSection extends AbstractPropertySection implements PropertyChangeListener {

    private Composite composite;
    private PropertySheetPage page;
    private AbstractModelElement element;
    /**
     * Maps each property name to its field for propertyChange; it is cleared and refilled together
     * with the composite's children.
     */
    private final Map<String, Control> fields = new LinkedHashMap<String, Control>();

    @Override
    public void createControls(Composite parent, TabbedPropertySheetPage tabbedPropertySheetPage) {
        super.createControls(parent, tabbedPropertySheetPage);
        // Page is null when the tabbed page is not MireMex's PropertySheetPage, and the focus
        // listener then skips the code wizard.
        page = tabbedPropertySheetPage instanceof PropertySheetPage ? (PropertySheetPage) tabbedPropertySheetPage : null;
        composite = getWidgetFactory().createComposite(parent);
        composite.setLayout(new GridLayout(2, false));
    }

    @Override
    public void setInput(IWorkbenchPart part, ISelection selection) {
        super.setInput(part, selection);
        Object first = ((IStructuredSelection) selection).getFirstElement();
        // When the same element is selected again, the existing fields and listener stay, so text
        // typed but not yet committed is kept.
        if (first == element) {
            return;
        }
        if (element != null) {
            element.removePropertyChangeListener(this);
        }
        // Precondition: the first selected element is a non-null AbstractModelElement, since the
        // next line registers on it.
        element = (AbstractModelElement) first;
        element.addPropertyChangeListener(this);
        // Old labels and fields go before new ones are made, so each label sits beside its own
        // field in the two columns.
        for (Control control : composite.getChildren()) {
            control.dispose();
        }
        fields.clear();
        for (String name : element.getPropertyNames()) {
            getWidgetFactory().createLabel(composite, name);
            Object value = element.getPropertyValue(name);
            // Example: a String value "Pump" gets an editable field, an Integer 3 becomes the
            // label "3", and a null value shows "null".
            Control field = value instanceof String ? createField(name, (String) value)
                    : getWidgetFactory().createLabel(composite, String.valueOf(value));
            field.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
            fields.put(name, field);
        }
        composite.layout(true);
    }

    private StyledText createField(final String name, String value) {
        final StyledText field = new StyledText(composite, SWT.SINGLE | SWT.BORDER);
        field.setText(value);
        field.addFocusListener(new FocusListener() {
            @Override
            public void focusGained(FocusEvent e) {
                ICodeWizardAction codeWizardAction = page == null ? null : page.getCodeWizardAction();
                if (codeWizardAction != null) {
                    codeWizardAction.selectionChanged(element, name, field);
                }
            }

            @Override
            public void focusLost(FocusEvent e) {
                // Comparing with the element's current value means no command runs when the text
                // was left unchanged.
                if (!field.getText().equals(element.getPropertyValue(name))) {
                    setValue(name, field.getText());
                }
            }
        });
        return field;
    }

    private void setValue(String name, String value) {
        MiremexWorkspace workspace = MiremexWorkspace.getWorkspace();
        // With a transaction already active the value is not set; otherwise endTransaction closes
        // the new one even if execute throws.
        if (!workspace.isTransactionActive()) {
            workspace.beginTransaction();
            try {
                MiremexWorkspace.getCommandStack().execute(new PVPropertyChangeCommand(new StructuredSelection(element), name, value));
            } finally {
                workspace.endTransaction();
            }
        }
    }

    /**
     * Shows a new value of a property of the element.
     */
    @Override
    public void propertyChange(PropertyChangeEvent event) {
        // Events from other sources, for properties without a field, or for fields disposed by a
        // newer setInput are ignored.
        Control field = event.getSource() == element ? fields.get(event.getPropertyName()) : null;
        if (field == null || field.isDisposed()) {
            return;
        }
        String value = String.valueOf(event.getNewValue());
        if (field instanceof StyledText) {
            // Text is replaced only when it differs, so an event that carries the field's own text
            // leaves the field as it is.
            if (!((StyledText) field).getText().equals(value)) {
                ((StyledText) field).setText(value);
            }
        } else {
            ((Label) field).setText(value);
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        // Unregistering keeps the element from holding this section after the page is gone.
        if (element != null) {
            element.removePropertyChangeListener(this);
        }
    }
}
