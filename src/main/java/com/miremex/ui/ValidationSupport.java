package com.miremex.ui;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * Text fields that are each checked by a status provider. A validation asks every field for its
 * status, marks the fields that are wrong and reports the worst severity found: IStatus.OK (0),
 * WARNING (2) or ERROR (4).
 */
public class ValidationSupport {

    private final boolean decorated;

    private final Map<Text, StatusProvider> providers = new LinkedHashMap<Text, StatusProvider>();

    private final Map<Text, ControlDecoration> decorations = new LinkedHashMap<Text, ControlDecoration>();

    /**
     * @param decorated true to show the status of each field in a decoration beside it
     */
    public ValidationSupport(boolean decorated) {
        this.decorated = decorated;
    }

    /**
     * Creates a checked text field with its decoration at the top left.
     */
    public Text createText(Composite parent, int style, String text, StatusProvider provider) {
        return createTextWithDecoration(parent, style, SWT.LEFT | SWT.TOP, text, provider);
    }

    /**
     * Creates a checked text field with its decoration at the given SWT position.
     */
    public Text createTextWithDecoration(Composite parent, int style, int decorationPosition, String text, StatusProvider provider) {
        Text field = new Text(parent, style);
        field.setText(text);
        providers.put(field, provider);
        if (decorated) {
            ControlDecoration decoration = new ControlDecoration(field, decorationPosition);
            decoration.hide();
            decorations.put(field, decoration);
        }
        return field;
    }

    /**
     * Stops checking the field; the field itself stays.
     */
    public void removeWidget(Text field) {
        providers.remove(field);
        ControlDecoration decoration = decorations.remove(field);
        if (decoration != null) {
            decoration.dispose();
        }
    }

    /**
     * Disposes every field created here and forgets them.
     */
    public void disposeAll() {
        for (Text field : new ArrayList<Text>(providers.keySet())) {
            removeWidget(field);
            if (!field.isDisposed()) {
                field.dispose();
            }
        }
    }

    /**
     * Checks every field, marks them and passes the worst severity to onValidated.
     *
     * @return true when a field has an error
     */
    public boolean validate() {
        int severity = validateAll();
        onValidated(severity);
        return severity >= IStatus.ERROR;
    }

    /**
     * Checks every field and marks the wrong ones, without notice.
     *
     * @return true when a field has an error
     */
    public boolean hasErrors() {
        return validateAll() >= IStatus.ERROR;
    }

    /**
     * Asks every field for its status and shows it beside the field.
     *
     * @return the worst severity
     */
    protected int validateAll() {
        int worst = IStatus.OK;
        for (Map.Entry<Text, StatusProvider> entry : providers.entrySet()) {
            IStatus status = entry.getValue().getStatus();
            int severity = status == null ? IStatus.OK : status.getSeverity();
            worst = Math.max(worst, severity);
            ControlDecoration decoration = decorations.get(entry.getKey());
            if (decoration == null) {
                continue;
            }
            if (severity == IStatus.OK) {
                decoration.hide();
            } else {
                String id = severity >= IStatus.ERROR ? FieldDecorationRegistry.DEC_ERROR : FieldDecorationRegistry.DEC_WARNING;
                decoration.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(id).getImage());
                decoration.setDescriptionText(status.getMessage());
                decoration.show();
            }
        }
        return worst;
    }

    /**
     * Called after each validation with the worst severity found.
     */
    protected void onValidated(int severity) {
    }
}
