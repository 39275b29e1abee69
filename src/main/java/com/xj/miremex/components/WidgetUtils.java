package com.xj.miremex.components;

import java.util.List;

import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * Helpers for SWT widgets shared by the editors, panels and wizards: measuring labels, enabling,
 * hiding and disposing groups of controls, decorations and mouse wheel scrolling.
 */
public final class WidgetUtils {

    private WidgetUtils() {
    }

    /**
     * @return whether the control exists and is not disposed
     */
    public static boolean okToUse(Control control) {
        return control != null && !control.isDisposed();
    }

    /**
     * The width, in pixels, of the widest of the texts in the default font of the display.
     */
    public static int getMaxLabelWidth(String[] texts) {
        int max = 0;
        GC gc = new GC(Display.getDefault());
        try {
            gc.setFont(Display.getDefault().getSystemFont());
            for (String text : texts) {
                if (text != null) {
                    max = Math.max(max, gc.textExtent(text).x);
                }
            }
        } finally {
            gc.dispose();
        }
        return max;
    }

    /**
     * The greatest height that the controls take when laid out at the given width.
     */
    public static int getMaxHeight(List<Control> controls, int widthHint) {
        int max = 0;
        for (Control control : controls) {
            if (okToUse(control)) {
                max = Math.max(max, control.computeSize(widthHint, SWT.DEFAULT).y);
            }
        }
        return max;
    }

    /**
     * Enables or disables the control and, for a composite, all the controls inside it.
     */
    public static void setEnabled(Control control, boolean enabled) {
        if (!okToUse(control)) {
            return;
        }
        if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                setEnabled(child, enabled);
            }
        }
        control.setEnabled(enabled);
    }

    /**
     * Disposes every control inside the composite, so that it can be filled anew.
     */
    public static void disposeCompositeChildren(Composite composite) {
        if (!okToUse(composite)) {
            return;
        }
        for (Control child : composite.getChildren()) {
            child.dispose();
        }
    }

    /**
     * Shows or hides the controls; hidden ones take no width in their parent's layout (grid or
     * form), so the controls beside them move in.
     */
    public static void setControlsVisibilityHorizontally(boolean visible, Control[] controls) {
        for (Control control : controls) {
            if (!okToUse(control)) {
                continue;
            }
            control.setVisible(visible);
            Object data = control.getLayoutData();
            if (data instanceof GridData) {
                ((GridData) data).exclude = !visible;
            } else if (data instanceof FormData) {
                ((FormData) data).width = visible ? SWT.DEFAULT : 0;
            }
            control.getParent().layout(true);
        }
    }

    /**
     * Gives all the controls the width of the widest of them.
     */
    public static void setControlsWidthToMax(List<Control> controls) {
        int max = 0;
        for (Control control : controls) {
            if (okToUse(control)) {
                max = Math.max(max, control.computeSize(SWT.DEFAULT, SWT.DEFAULT).x);
            }
        }
        for (Control control : controls) {
            if (!okToUse(control)) {
                continue;
            }
            Object data = control.getLayoutData();
            if (data instanceof FormData) {
                ((FormData) data).width = max;
            } else if (data instanceof GridData) {
                ((GridData) data).widthHint = max;
            } else {
                Point size = control.getSize();
                control.setSize(max, size.y);
            }
        }
    }

    /**
     * Shows the decoration with the information image and the description, or hides it.
     */
    public static void decoratorHandler(ControlDecoration decoration, boolean show, String description) {
        if (show) {
            decoration.setImage(FieldDecorationRegistry.getDefault()
                    .getFieldDecoration(FieldDecorationRegistry.DEC_INFORMATION).getImage());
            decoration.setDescriptionText(description);
            decoration.show();
        } else {
            decoration.hide();
        }
    }

    /**
     * Lets the mouse wheel scroll the scrolled composite wherever the pointer is over it, also
     * when a control inside it has the focus. The filter ends with the shell.
     */
    public static void transmitMouseWheelToScroll(Shell shell, final ScrolledComposite scrolledComposite) {
        if (!okToUse(shell) || !okToUse(scrolledComposite)) {
            return;
        }
        final Display display = shell.getDisplay();
        final Listener filter = new Listener() {
            @Override
            public void handleEvent(Event event) {
                if (!okToUse(scrolledComposite) || !(event.widget instanceof Control)) {
                    return;
                }
                Control control = (Control) event.widget;
                Point location = display.map(control, scrolledComposite, event.x, event.y);
                if (!scrolledComposite.getClientArea().contains(location)) {
                    return;
                }
                Point origin = scrolledComposite.getOrigin();
                int step = scrolledComposite.getVerticalBar() != null
                        ? Math.max(1, scrolledComposite.getVerticalBar().getIncrement()) : 1;
                scrolledComposite.setOrigin(origin.x, Math.max(0, origin.y - event.count * step));
                event.doit = false;
            }
        };
        display.addFilter(SWT.MouseWheel, filter);
        shell.addListener(SWT.Dispose, new Listener() {
            @Override
            public void handleEvent(Event event) {
                display.removeFilter(SWT.MouseWheel, filter);
            }
        });
    }
}
