package com.xj.miremex.objectmodel.support.indication;

import com.xj.miremex.objectmodel.elements.AbstractModelElement;

/**
 * A problem found in a model, about one of its elements or about none.
 */
public class Indicator {

    private final IndicatorTypeEnum type;
    private final IndicatorReasonEnum reason;
    private final AbstractModelElement element;
    private final String message;

    public Indicator(IndicatorTypeEnum type, IndicatorReasonEnum reason, AbstractModelElement element, String message) {
        this.type = type;
        this.reason = reason;
        this.element = element;
        this.message = message;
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
}
