package com.xj.miremex.objectmodel.support.indication;

import com.xj.miremex.objectmodel.elements.AbstractModelElement;
import com.xj.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.views.properties.IPropertySource;

/**
 * A problem found in a model, about one of its elements or about none. It may say where the
 * problem lies: in a property of the element, and at a range of the Java source of the element.
 */
public class Indicator implements IAdaptable {

    private final IndicatorTypeEnum type;
    private final IndicatorReasonEnum reason;
    private final AbstractModelElement element;
    private final String message;
    private final String propertyName;
    private final int offsetAbsolute;
    private final int lengthAbsolute;

    /**
     * A problem with no place in a property or in the Java source.
     */
    public Indicator(IndicatorTypeEnum type, IndicatorReasonEnum reason, AbstractModelElement element, String message) {
        this(type, reason, element, message, null, -1, 0);
    }

    /**
     * @param propertyName the property of the element in which the problem lies, or null
     * @param offsetAbsolute where the problem starts in the Java source of the element, from the
     *            start of that source; negative when it has no place there
     * @param lengthAbsolute how many characters of that source the problem spans
     */
    public Indicator(IndicatorTypeEnum type, IndicatorReasonEnum reason, AbstractModelElement element, String message,
            String propertyName, int offsetAbsolute, int lengthAbsolute) {
        this.type = type;
        this.reason = reason;
        this.element = element;
        this.message = message;
        this.propertyName = propertyName;
        this.offsetAbsolute = offsetAbsolute;
        this.lengthAbsolute = lengthAbsolute;
    }

    public IndicatorTypeEnum getType() {
        return type;
    }

    public IndicatorReasonEnum getReason() {
        return reason;
    }

    /**
     * @return the element with the problem, or null
     */
    public AbstractModelElement getElement() {
        return element;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Where the problem starts in the Java source of the element (that of the Java editor showing
     * the element), counted from the start of that source; negative when it has no place there.
     */
    public int getOffsetAbsolute() {
        return offsetAbsolute;
    }

    /**
     * How many characters of the Java source of the element the problem spans.
     */
    public int getLengthAbsolute() {
        return lengthAbsolute;
    }

    /**
     * Whether the problem lies in a property of its element, which the property sheet shows.
     */
    public boolean hasPropertyLocation() {
        return element != null && propertyName != null;
    }

    /**
     * Whether the element with the problem is drawn in the graphical editor of its agent type.
     */
    public boolean hasGELocation() {
        return element instanceof AbstractGraphicalElement;
    }

    /**
     * Whether the Java compiler found the problem at a place of the Java source of its element.
     */
    public boolean hasJavaSourceLocation() {
        return reason == IndicatorReasonEnum.JAVA_COMPILE_INDICATOR && element != null && offsetAbsolute >= 0;
    }

    /**
     * While this is the active problem (see {@link IndicatorManager#setActiveIndicator(Indicator)}),
     * the property sheet shows the properties of its element in place of the problem's own.
     */
    @Override
    public <T> T getAdapter(Class<T> adapter) {
        if (adapter == IPropertySource.class && element != null && IndicatorManager.getActiveIndicator() == this) {
            return element.getAdapter(adapter);
        }
        return null;
    }

    @Override
    public String toString() {
        return type + ": " + message; //$NON-NLS-1$
    }
}
