package com.miremex.ui;

import com.xj.miremex.objectmodel.elements.experiment.paramvariation.FreeformParamValue;
import com.xj.miremex.objectmodel.elements.experiment.paramvariation.RangeVariationParamValue;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Page of the sensitivity analysis in the experiment wizard: the range that the varied parameters
 * go through, from its minimum to its maximum, and the number of steps, set on a
 * {@link ParamRangePanel} (the range of the parameter shown, and the run count). The next page
 * says which parameters vary.
 */
public class VariationPage extends WizardPage implements ParamEditorHost {

    private ParamRangePanel panel;

    public VariationPage() {
        super("variation page"); //$NON-NLS-1$
        setTitle(UiMessages.experimentVariationPageTitle);
        setDescription(UiMessages.experimentVariationPageDescription);
    }

    @Override
    public void createControl(Composite parent) {
        panel = new ParamRangePanel(parent, SWT.NONE, this);
        setControl(panel);
        // The panel keeps what is typed when a field loses the focus; the buttons follow after.
        final Display display = panel.getDisplay();
        final Listener listener = new Listener() {
            @Override
            public void handleEvent(Event event) {
                if (event.widget instanceof Control && isInPanel((Control) event.widget)) {
                    display.asyncExec(new Runnable() {
                        @Override
                        public void run() {
                            if (!panel.isDisposed() && getContainer() != null
                                    && getContainer().getCurrentPage() == VariationPage.this) {
                                getContainer().updateButtons();
                            }
                        }
                    });
                }
            }
        };
        display.addFilter(SWT.FocusOut, listener);
        display.addFilter(SWT.Selection, listener);
        panel.addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(DisposeEvent e) {
                display.removeFilter(SWT.FocusOut, listener);
                display.removeFilter(SWT.Selection, listener);
            }
        });
    }

    private boolean isInPanel(Control control) {
        for (Control c = control; c != null; c = c.getParent()) {
            if (c == panel) {
                return true;
            }
        }
        return false;
    }

    public ParamRangePanel getPanel() {
        return panel;
    }

    /**
     * The range of the parameter shown, or null in freeform mode or with no parameter.
     */
    private RangeVariationParamValue getRange() {
        FreeformParamValue value = panel.getSelectedValue();
        return value instanceof RangeVariationParamValue ? (RangeVariationParamValue) value : null;
    }

    /**
     * The first value of the range, as typed ("" when none is given).
     */
    public String getMinValue() {
        RangeVariationParamValue range = getRange();
        return range == null ? "" : range.getFrom(); //$NON-NLS-1$
    }

    /**
     * The last value of the range, as typed ("" when none is given).
     */
    public String getMaxValue() {
        RangeVariationParamValue range = getRange();
        return range == null ? "" : range.getTo(); //$NON-NLS-1$
    }

    /**
     * The number of values the range holds, from its minimum to its maximum a step apart (the run
     * count of the panel when no step is given).
     *
     * @throws NumberFormatException when no number of values can be read from what is typed
     */
    public Integer getStepCount() {
        RangeVariationParamValue range = getRange();
        if (range != null && range.getStep().trim().length() > 0) {
            return stepCount(range.getFrom(), range.getTo(), range.getStep());
        }
        return panel.getRunCount();
    }

    /**
     * The next page follows when a range is given whose minimum does not exceed its maximum, with
     * a positive number of steps.
     */
    @Override
    public boolean canFlipToNextPage() {
        if (panel == null) {
            return false;
        }
        try {
            return isRangeValid(getMinValue(), getMaxValue(), getStepCount().intValue());
        } catch (NumberFormatException e) {
            return false;
        }
    }

    @Override
    public boolean isPageComplete() {
        return false;
    }

    /**
     * The number of values from min to max, step apart (min itself included).
     *
     * @throws NumberFormatException when a value is not a number or the step is not positive
     */
    static int stepCount(String min, String max, String step) {
        double from = Double.parseDouble(min.trim());
        double to = Double.parseDouble(max.trim());
        double delta = Double.parseDouble(step.trim());
        if (!(delta > 0)) {
            throw new NumberFormatException(step);
        }
        // a small tolerance, so that 0..1 step 0.1 holds 11 values
        return (int) Math.floor((to - from) / delta + 1e-9) + 1;
    }

    /**
     * Whether min and max are numbers with min not above max, and steps is positive.
     */
    static boolean isRangeValid(String min, String max, int steps) {
        try {
            return Double.parseDouble(min.trim()) <= Double.parseDouble(max.trim()) && steps > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
