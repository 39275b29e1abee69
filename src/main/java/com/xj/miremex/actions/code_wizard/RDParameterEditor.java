/*
 * Builds one labelled text field for a single distribution parameter and validates the text the
 * user types. The field's status provider parses the text, stores the value in the descriptor and
 * runs the descriptor's validators. While the field has focus, it also updates the entity and
 * draws one value to catch illegal-argument failures. Each text change calls the shared
 * ValidationSupport, which also drives the dialog's chart. createEditor must run before getLabel
 * or getText return anything other than null.
 */
package com.xj.miremex.actions.code_wizard;

import com.xj.miremex.application.MireMexUIPlugin;
import com.xj.miremex.engine.ProbabilityDistributionIllegalArgumentException;
import com.xj.miremex.engine.ProbabilityDistributionInfiniteLoopException;
import com.xj.miremex.engine.internal.annotation.code_wizard.IFieldValidator;
import com.xj.miremex.engine.internal.annotation.code_wizard.RandomDistributionEntity;
import com.xj.miremex.engine.internal.annotation.code_wizard.RandomDistributionParameterDescriptor;
import com.miremex.ui.ValidationMessages;
import com.miremex.ui.ValidationSupport;
import com.miremex.ui.StatusProvider;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class RDParameterEditor<T> {
    private RandomDistributionParameterDescriptor<T> descriptor;
    private RandomDistributionEntity entity;
    private org.eclipse.swt.widgets.Label nameLabel;
    private org.eclipse.swt.widgets.Text valueText;

    public RDParameterEditor(RandomDistributionParameterDescriptor<T> descriptor, RandomDistributionEntity entity) {
        this.descriptor = descriptor;
        this.entity = entity;
    }

    public Composite createEditor(Composite parent, final ValidationSupport support) {
        Composite parentGroup = new Composite(parent, SWT.NONE);
        parentGroup.setLayout(new FormLayout());

        nameLabel = new Label(parentGroup, SWT.NONE);
        nameLabel.setText(new StringBuilder().append(descriptor.getName()).append(":").toString());
        // The initial text is the descriptor's current value, or empty when that value is null.
        valueText = support.createText(parentGroup, SWT.BORDER | SWT.SINGLE, descriptor.getValue() == null ? "" : descriptor.getValue().toString(), new StatusProvider() {
            public IStatus getStatus()
            {
                try {
                    // The parsed value is stored before the validators run, so a value they reject
                    // still stays in the descriptor.
                    T newValue = descriptor.valueOf(valueText.getText());
                    descriptor.setValue(newValue);

                    for (IFieldValidator validator : descriptor.getValidators()) {
                        IStatus status;
                        try {
                            // The engine status is converted to an Eclipse status; a validator
                            // that throws NullPointerException counts as passing.
                            status = RDParameterEditor.toPluginStatus(validator.validate(entity, newValue));
                        } catch (NullPointerException e) {
                            status = Status.OK_STATUS;
                        }

                        // The first non-OK status is returned and the remaining validators are
                        // skipped.
                        if (!status.equals(Status.OK_STATUS)) {
                            return status;
                        }
                    }
                }
                catch (NumberFormatException e) {
                    // Text that cannot be parsed yields an ERROR with the invalid-number message.
                    return new Status(IStatus.ERROR, MireMexUIPlugin.getDefault().getBundle().getSymbolicName(), ValidationMessages.invalidNumberFormat);
                }

                // The trial run happens only while this field has focus, so value changes made in
                // code skip it.
                if ((valueText.isFocusControl())) {
                    try {
                        entity.update();
                        entity.getDistributionValue();
                    }
                    catch (InvocationTargetException invocationTargetException) {
                        Throwable exception = invocationTargetException.getCause();

                        // Only an illegal-argument failure becomes an ERROR here; an infinite-loop
                        // failure is left for the dialog's validateAll to report as a WARNING.
                        if (exception instanceof ProbabilityDistributionIllegalArgumentException)
                        {
                            String message = exception.getLocalizedMessage();
                            return new Status(IStatus.ERROR, MireMexUIPlugin.getDefault().getBundle().getSymbolicName(), message);
                        }
                        else if (!(exception instanceof ProbabilityDistributionInfiniteLoopException))
                        {
                            invocationTargetException.printStackTrace();
                        }
                    }
                    catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                    catch (IllegalAccessException e)
                    {
                        e.printStackTrace();
                    }
                }

                // Reflection failures that are not reported above are printed and still count as
                // OK.
                return Status.OK_STATUS;
            }
        });
        valueText.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e)
            {
                // Every keystroke revalidates the whole support, which resamples the chart when no
                // field check returns ERROR.
                support.validate();
            }
        });

        FormData nameLabelFD = new FormData();
        // Centres the label vertically on the text field.
        nameLabelFD.top = new FormAttachment(valueText, 0, SWT.CENTER);
        nameLabel.setLayoutData(nameLabelFD);

        FormData innerFRD = new FormData();
        // The text field sits 10 pixels to the right of the label and is 50 pixels wide.
        innerFRD.left = new FormAttachment(nameLabel, 10);
        innerFRD.width = 50;
        valueText.setLayoutData(innerFRD);

        return parentGroup;
    }

    /**
     * Converts an engine status to an Eclipse status tagged with the plugin's bundle name.
     */
    private static IStatus toPluginStatus(com.xj.miremex.engine.internal.annotation.code_wizard.Status status)
    {
        if (status.equals(com.xj.miremex.engine.internal.annotation.code_wizard.Status.OK_STATUS)) {
            // An OK result maps to the shared OK_STATUS instance, so the comparison with
            // Status.OK_STATUS in getStatus matches it.
            return Status.OK_STATUS;
        }
        return new Status(status.getSeverity(), MireMexUIPlugin.getDefault().getBundle().getSymbolicName(), status.getMessage());
    }

    /**
     * Null until createEditor has run; the dialog collects these labels to align their widths.
     */
    public Label getLabel() {
        return this.nameLabel;
    }

    public Text getText() {
        return this.valueText;
    }
}
