/*
 * Builds a three-column table editor for a histogram-style custom distribution: the model is a
 * list of points, and each table row is the interval between two neighbouring points. The
 * model-to-table converter pairs consecutive points so that adjacent rows share one point object,
 * and the reverse converter flattens the rows back into points. The element creator keeps that
 * sharing when rows are inserted. Labels and text converters read the distribution type each time
 * they run and show and parse whole numbers when it is discrete. setCustomDistribution must be
 * called before the table is shown, because every label and converter dereferences that field.
 */
package com.xj.miremex.components.table;

import com.xj.miremex.objectmodel.elements.TableFunctionValue;
import com.xj.miremex.objectmodel.elements.graphical.CustomDistribution;
import com.xj.miremex.objectmodel.elements.graphical.CustomDistributionTypeEnum;
import com.miremex.ui.Messages;
import com.miremex.ui.ValidationMessages;
import com.xj.miremex.util.MutablePair;
import com.xj.miremex.views.properties.tabbed.ComplementaryWidgetFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.widgets.Composite;

public class CustomDistributionTableFactory {
    private CustomDistribution customDistribution;
    /**
     * The same decorator is returned by getHistogramToolbarDecorator, so callers and the element
     * creator work on one table input.
     */
    private TableToolbarDecorator<MutablePair<TableFunctionValue, TableFunctionValue>, TableFunctionValue> toolbarDecorator = TableToolbarDecorator.create();

    public TableToolbarDecorator<MutablePair<TableFunctionValue, TableFunctionValue>, TableFunctionValue> getHistogramToolbarDecorator() {
        return this.toolbarDecorator;
    }

    public void setCustomDistribution(CustomDistribution customDistribution) {
        this.customDistribution = customDistribution;
    }

    /**
     * The caller supplies the edit, add, remove and paste behaviour; this method only wires them
     * to the columns and toolbar, then builds the composite under parent.
     */
    public Composite createHistogramComposite(Composite parent, ComplementaryWidgetFactory widgetFactory, EditAction<MutablePair<TableFunctionValue, TableFunctionValue>, Double> argumentEditAction, EditAction<MutablePair<TableFunctionValue, TableFunctionValue>, Double> endArgumentEditAction, EditAction<MutablePair<TableFunctionValue, TableFunctionValue>, Double> valueEditAction, AddAction<MutablePair<TableFunctionValue, TableFunctionValue>> addAction, RemoveAction<MutablePair<TableFunctionValue, TableFunctionValue>> removeAction, PasteAction<MutablePair<TableFunctionValue, TableFunctionValue>> pasteAction) {
        TableColumnDescriptor startColumnDescriptor = new TableColumnDescriptor();
        startColumnDescriptor.setName(Messages.histogramIntervalStart).setShowDefaultValue(true).setLabelProvider(new LabelProvider<MutablePair<TableFunctionValue, TableFunctionValue>>() {
            @Override
            public String getText(MutablePair<TableFunctionValue, TableFunctionValue> element) {
                Double d = element.getFirst().getArgument();
                // Discrete distributions show the start truncated to an integer, so 3.0 shows as
                // 3; continuous ones show the full double.
                if (CustomDistributionTableFactory.this.customDistribution.getType() == CustomDistributionTypeEnum.DISCRETE) {
                    return String.valueOf(d.intValue());
                }
                return String.valueOf(d);
            }
        }).setEditable(true).setCellEditorType(CellEditorTypeEnum.TEXT).setStringToValueConverter(new Converter<String, Double>() {
            @Override
            public Double convert(String value) {
                if (CustomDistributionTableFactory.this.customDistribution.getType() == CustomDistributionTypeEnum.DISCRETE) {
                    // In discrete mode, text that is not an integer, such as 1.5, makes
                    // Integer.valueOf throw NumberFormatException; continuous mode accepts any
                    // text that parses as a double.
                    return Double.valueOf(Integer.valueOf(value).intValue());
                }
                return Double.valueOf(Double.valueOf(value).doubleValue());
            }
        }).setEditAction(argumentEditAction).setValidator(new Validator<MutablePair<TableFunctionValue, TableFunctionValue>, Double>() {
            @Override
            public String validate(MutablePair<TableFunctionValue, TableFunctionValue> rowObject, Double value) {
                // Any parsed start value is accepted.
                return null;
            }
        });
        TableColumnDescriptor endColumnDescriptor = new TableColumnDescriptor();
        endColumnDescriptor.setName(Messages.histogramIntervalEnd).setLabelProvider(new LabelProvider<MutablePair<TableFunctionValue, TableFunctionValue>>() {
            @Override
            public String getText(MutablePair<TableFunctionValue, TableFunctionValue> element) {
                Double d = element.getSecond().getArgument();
                if (CustomDistributionTableFactory.this.customDistribution.getType() == CustomDistributionTypeEnum.DISCRETE) {
                    // In discrete mode the end is shown one less than its stored argument, so an
                    // interval stored as 0 to 5 displays as 0 to 4.
                    return String.valueOf(d.intValue() - 1);
                }
                return String.valueOf(d);
            }
        }).setEditable(true).setCellEditorType(CellEditorTypeEnum.TEXT).setStringToValueConverter(new Converter<String, Double>() {
            @Override
            public Double convert(String value) {
                if (CustomDistributionTableFactory.this.customDistribution.getType() == CustomDistributionTypeEnum.DISCRETE) {
                    return Double.valueOf(Integer.valueOf(value).intValue());
                }
                return Double.valueOf(Double.valueOf(value).doubleValue());
            }
        }).setEditAction(endArgumentEditAction).setValidator(new Validator<MutablePair<TableFunctionValue, TableFunctionValue>, Double>() {
            @Override
            public String validate(MutablePair<TableFunctionValue, TableFunctionValue> rowObject, Double value) {
                // Any parsed end value is accepted.
                return null;
            }
        });
        TableColumnDescriptor valueColumnDescriptor = new TableColumnDescriptor();
        valueColumnDescriptor.setName(Messages.histogramValue).setLabelProvider(new LabelProvider<MutablePair<TableFunctionValue, TableFunctionValue>>() {
            @Override
            public String getText(MutablePair<TableFunctionValue, TableFunctionValue> element) {
                // The value column reads the start point's value; the end point's value is never
                // shown in this row.
                return String.valueOf(element.getFirst().getValue());
            }
        }).setEditable(true).setCellEditorType(CellEditorTypeEnum.TEXT).setStringToValueConverter(new Converter<String, Double>() {
            @Override
            public Double convert(String value) {
                return Double.valueOf(value);
            }
        }).setEditAction(valueEditAction).setValidator(new Validator<MutablePair<TableFunctionValue, TableFunctionValue>, Double>() {
            @Override
            public String validate(MutablePair<TableFunctionValue, TableFunctionValue> rowObject, Double value) {
                // Only negative values are rejected; zero is allowed.
                if (value.doubleValue() < 0.0d) {
                    return ValidationMessages.negativeValueError;
                }
                return null;
            }
        });
        return this.toolbarDecorator.setWidgetFactory(widgetFactory).setElementCreator(new ElementCreator<MutablePair<TableFunctionValue, TableFunctionValue>>() {
            @Override
            public MutablePair<TableFunctionValue, TableFunctionValue> create(int index) {
                List<MutablePair<TableFunctionValue, TableFunctionValue>> input = CustomDistributionTableFactory.this.toolbarDecorator.getTableInput(true);
                boolean discrete = CustomDistributionTableFactory.this.customDistribution.getType() == CustomDistributionTypeEnum.DISCRETE;
                // Row indexes are insertion positions: 0 means before the first row, input.size()
                // means after the last row.
                if (index == 0) {
                    if (input.size() == 0) {
                        // On an empty table the first row is 0 to 1 when discrete, and 0 to 0
                        // otherwise.
                        return new MutablePair<>(new TableFunctionValue(0.0d, 0.0d), new TableFunctionValue(Double.valueOf(discrete ? 1.0d : 0.0d), 0.0d));
                    }
                    TableFunctionValue firstStart = input.get(0).getFirst();
                    // The new first row ends on the existing first start object, so the two rows
                    // stay joined; when discrete it starts one lower, so a first start of 3 gives
                    // a new row of 2 to 3, while continuous mode gives a zero-width row.
                    return new MutablePair<>(new TableFunctionValue(Double.valueOf(discrete ? firstStart.getArgument().doubleValue() - 1.0d : firstStart.getArgument().doubleValue()), 0.0d), firstStart);
                }
                if (index == input.size()) {
                    TableFunctionValue lastEnd = input.get(index - 1).getSecond();
                    // An appended row starts on the last end object and ends one unit later, so a
                    // last end of 10 gives 10 to 11.
                    return new MutablePair<>(lastEnd, new TableFunctionValue(Double.valueOf(lastEnd.getArgument().doubleValue() + 1.0d), 0.0d));
                }
                TableFunctionValue nextStart = input.get(index).getFirst();
                TableFunctionValue argLeft = new TableFunctionValue(nextStart.getArgument(), 0.0d);
                // For a middle insert, the previous row's end is replaced by a new point at the
                // next row's start. For example, with rows 0 to 5 and 5 to 10, inserting at 1
                // gives 0 to 5, 5 to 5 and 5 to 10.
                input.get(index - 1).setSecond(argLeft);
                return new MutablePair<>(argLeft, nextStart);
            }
        }).setAddAction(addAction).setRemoveButtonAction(removeAction).setPasteAction(pasteAction).setModelToTableInputConverter(new ListToListConverter<TableFunctionValue, MutablePair<TableFunctionValue, TableFunctionValue>>() {
            public List<MutablePair<TableFunctionValue, TableFunctionValue>> convert(List<TableFunctionValue> value) {
                // Points are cloned so that table edits don't change the model's objects until the
                // rows are converted back.
                List<TableFunctionValue> copies = new ArrayList<>();
                for (TableFunctionValue entry : value) {
                    copies.add(entry.clone());
                }
                List<MutablePair<TableFunctionValue, TableFunctionValue>> result = new ArrayList<>();
                // N points give N - 1 rows, row i pairing copies i and i + 1, so neighbouring rows
                // share one object. Points 0, 5, 10 become rows (0,5) and (5,10), and an empty or
                // single-point list gives no rows.
                for (int i = 0; i < value.size() - 1; i++) {
                    result.add(new MutablePair<>(copies.get(i), copies.get(i + 1)));
                }
                return result;
            }
        }).setTableToModelInputConverter(new ListToListConverter<MutablePair<TableFunctionValue, TableFunctionValue>, TableFunctionValue>() {
            public List<TableFunctionValue> convert(List<MutablePair<TableFunctionValue, TableFunctionValue>> value) {
                List<TableFunctionValue> result = new ArrayList<>();
                Iterator<MutablePair<TableFunctionValue, TableFunctionValue>> it = value.iterator();
                while (it.hasNext()) {
                    // Each row adds its start, and the last row also adds its end, so rows
                    // (0,5),(5,10) give 0, 5, 10 again; an empty table gives an empty list.
                    result.add(it.next().getFirst().clone());
                }
                if (value.size() > 0) {
                    result.add(value.get(value.size() - 1).getSecond().clone());
                }
                return result;
            }
        }).addColumnDescriptor(startColumnDescriptor).addColumnDescriptor(endColumnDescriptor).addColumnDescriptor(valueColumnDescriptor).buildComposite(parent);
    }
}
