package com.xj.miremex.objectmodel.support.indication;

/**
 * How serious a problem is.
 */
public enum IndicatorTypeEnum {
    ERROR,
    WARNING
}
