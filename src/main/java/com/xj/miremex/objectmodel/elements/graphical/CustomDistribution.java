package com.xj.miremex.objectmodel.elements.graphical;

import com.xj.miremex.objectmodel.elements.AbstractModelElement;
import com.xj.miremex.objectmodel.elements.TableFunctionValue;
import com.xj.miremex.objectmodel.elements.options.Option;
import com.xj.miremex.objectmodel.elements.options.OptionsList;

import java.util.ArrayList;
import java.util.List;

/**
 * A distribution given by its points: each argument with its weight. A distribution of options
 * draws options of an options list of its model instead, each with its weight.
 */
public class CustomDistribution extends AbstractModelElement {

    static {
        declareProperty(CustomDistribution.class, "Options List", CustomDistribution::getOptionsList, //$NON-NLS-1$
                (e, v) -> e.setOptionsList((OptionsList) v));
        declareProperty(CustomDistribution.class, "Custom Distribution Option Values", CustomDistribution::getOptionValues, //$NON-NLS-1$
                (e, v) -> e.setOptionValues(castOptions(v)));
    }

    @SuppressWarnings("unchecked")
    private static List<Option> castOptions(Object value) {
        return (List<Option>) value;
    }

    private List<TableFunctionValue> values = new ArrayList<TableFunctionValue>();
    private CustomDistributionTypeEnum type = CustomDistributionTypeEnum.CONTINUOUS;
    private OptionsList optionsList;
    private List<Option> optionValues = new ArrayList<Option>();

    public List<TableFunctionValue> getValues() {
        return values;
    }

    public void setValues(List<TableFunctionValue> values) {
        this.values = values;
    }

    public CustomDistributionTypeEnum getType() {
        return type;
    }

    public void setType(CustomDistributionTypeEnum type) {
        this.type = type;
    }

    /**
     * The options list whose options an OPTIONS distribution draws, or null.
     */
    public OptionsList getOptionsList() {
        return optionsList;
    }

    public void setOptionsList(OptionsList optionsList) {
        this.optionsList = optionsList;
    }

    /**
     * The options an OPTIONS distribution draws, in the order of its points.
     */
    public List<Option> getOptionValues() {
        return optionValues;
    }

    public void setOptionValues(List<Option> optionValues) {
        this.optionValues = optionValues;
    }

    /**
     * A copy with copies of the points, so that editing one distribution leaves the other as it is.
     */
    @Override
    public CustomDistribution clone() {
        try {
            CustomDistribution copy = (CustomDistribution) super.clone();
            copy.values = new ArrayList<TableFunctionValue>();
            for (TableFunctionValue value : values) {
                copy.values.add(new TableFunctionValue(value.getArgument(), value.getValue()));
            }
            copy.optionValues = new ArrayList<Option>(optionValues);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
