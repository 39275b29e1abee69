/*
 * Supplies the table editing actions for a function table whose rows are pairs of
 * TableFunctionValue objects. initActions must run first: it builds the stored actions, and before
 * that every getter returns null. The argument and value edit actions write the typed number into
 * the first element of the row's pair and then refresh the decorator's table viewer so the cell
 * shows the new number. createDistributionEditAction builds a separate action on each call that
 * writes into the second element's argument, shifting it by one for discrete distributions.
 */
package com.miremex.ui;

import com.xj.miremex.components.table.AddAction;
import com.xj.miremex.components.table.EditAction;
import com.xj.miremex.components.table.PasteAction;
import com.xj.miremex.components.table.RemoveAction;
import com.xj.miremex.components.table.TableToolbarDecorator;
import com.xj.miremex.objectmodel.elements.TableFunctionValue;
import com.xj.miremex.objectmodel.elements.graphical.CustomDistributionTypeEnum;
import com.xj.miremex.util.MutablePair;

public class FunctionTableActions {

    /**
     * Each field holds an action for one row type, a MutablePair of two TableFunctionValue
     * objects, and stays null until initActions assigns it.
     */
    private AddAction<MutablePair<TableFunctionValue, TableFunctionValue>> addAction;
    private RemoveAction<MutablePair<TableFunctionValue, TableFunctionValue>> removeAction;
    private PasteAction<MutablePair<TableFunctionValue, TableFunctionValue>> pasteAction;
    private EditAction<MutablePair<TableFunctionValue, TableFunctionValue>, Double> argumentEditAction;
    private EditAction<MutablePair<TableFunctionValue, TableFunctionValue>, Double> valueEditAction;

    /**
     * The decorator is captured by the edit actions built here, so every later edit refreshes this
     * decorator's viewer; calling this again replaces all five actions with new instances.
     */
    public void initActions(final TableToolbarDecorator<MutablePair<TableFunctionValue, TableFunctionValue>, TableFunctionValue> tableToolbarDecorator) {
        addAction = new AddAction<MutablePair<TableFunctionValue, TableFunctionValue>>() {
            @Override
            public void add(int indexToAdd, MutablePair<TableFunctionValue, TableFunctionValue> toAdd) {
            }
        };

        removeAction = new RemoveAction<MutablePair<TableFunctionValue, TableFunctionValue>>() {
            @Override
            public void remove(int[] indexToDelete) {
            }
        };

        pasteAction = new PasteAction<MutablePair<TableFunctionValue, TableFunctionValue>>() {
            @Override
            public void paste() {
            }
        };

        argumentEditAction = new EditAction<MutablePair<TableFunctionValue, TableFunctionValue>, Double>() {
            @Override
            public void edit(MutablePair<TableFunctionValue, TableFunctionValue> element, Double argNew) {
                // Both entry points of the edit action share editElement, so a change made through
                // either one behaves the same.
                editElement(element, argNew);
            }

            @Override
            public void editElement(MutablePair<TableFunctionValue, TableFunctionValue> element, Double argNew) {
                // Only the first element of the pair changes; the refresh is needed because the
                // viewer does not notice in-place changes to the row object.
                element.getFirst().setArgument(argNew);
                tableToolbarDecorator.getTableViewer().refresh();
            }
        };

        valueEditAction = new EditAction<MutablePair<TableFunctionValue, TableFunctionValue>, Double>() {
            @Override
            public void edit(MutablePair<TableFunctionValue, TableFunctionValue> element, Double valueNew) {
                editElement(element, valueNew);
            }

            @Override
            public void editElement(MutablePair<TableFunctionValue, TableFunctionValue> element, Double valueNew) {
                // Unlike the argument edit, this sets the value, not the argument, of the same
                // first element.
                element.getFirst().setValue(valueNew);
                tableToolbarDecorator.getTableViewer().refresh();
            }
        };
    }

    public AddAction<MutablePair<TableFunctionValue, TableFunctionValue>> getAddAction() {
        return addAction;
    }

    public RemoveAction<MutablePair<TableFunctionValue, TableFunctionValue>> getRemoveAction() {
        return removeAction;
    }

    public PasteAction<MutablePair<TableFunctionValue, TableFunctionValue>> getPasteAction() {
        return pasteAction;
    }

    /**
     * A new action is returned on each call and is not stored in a field; the distribution type is
     * fixed when the action is built.
     */
    public EditAction<MutablePair<TableFunctionValue, TableFunctionValue>, Double> createDistributionEditAction(
            final CustomDistributionTypeEnum distributionType,
            final TableToolbarDecorator<MutablePair<TableFunctionValue, TableFunctionValue>, TableFunctionValue> tableToolbarDecorator) {
        return new EditAction<MutablePair<TableFunctionValue, TableFunctionValue>, Double>() {
            @Override
            public void edit(MutablePair<TableFunctionValue, TableFunctionValue> element, Double valueNew) {
                editElement(element, valueNew);
            }

            @Override
            public void editElement(MutablePair<TableFunctionValue, TableFunctionValue> element, Double valueNew) {
                // Discrete distributions store the typed number plus one, so typing 3.0 stores
                // 4.0, while other types store 3.0 as typed; a null Double throws
                // NullPointerException in the discrete branch when it is unboxed for the addition.
                if (distributionType == CustomDistributionTypeEnum.DISCRETE) {
                    element.getSecond().setArgument(valueNew + 1);
                } else {
                    element.getSecond().setArgument(valueNew);
                }
                tableToolbarDecorator.getTableViewer().refresh();
            }
        };
    }

    public EditAction<MutablePair<TableFunctionValue, TableFunctionValue>, Double> getArgumentEditAction() {
        return argumentEditAction;
    }

    public EditAction<MutablePair<TableFunctionValue, TableFunctionValue>, Double> getValueEditAction() {
        return valueEditAction;
    }
}
