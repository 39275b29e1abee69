/*
 * Builds an editor for experiment parameters and calibration rows, shown as two grids stacked in a
 * FormLayout and split by a draggable sash. setActiveObjectClass fills the upper grid so that row
 * i stands for parameters.get(i), and populateTypeCombo and getParamValues both rely on that
 * match. Each grid has a single GridEditor; a mouse-down disposes its current control before
 * opening a combo or text box over the clicked cell, and typed text lives only in the grid cells
 * until the getters read it. The calibration grid always ends in an empty placeholder row, which
 * is left out of getCalibrationRows and cannot be removed. Edits report back through
 * page.setPageComplete.
 */
package com.miremex.ui;

import com.xj.miremex.ImageManager;
import com.xj.miremex.components.combo.ALCombo;
import com.xj.miremex.objectmodel.elements.ActiveObjectClass;
import com.xj.miremex.objectmodel.elements.experiment.optimization.OptimizationExperimentParamValue;
import com.xj.miremex.objectmodel.elements.experiment.optimization.OptimizationParamTypeEnum;
import com.xj.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.xj.miremex.objectmodel.elements.util.ModelUtilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.nebula.widgets.grid.GridEditor;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Sash;
import org.eclipse.swt.widgets.Text;

public class ParamCalibrationPanel extends Composite
{
    /**
     * Immutable snapshot of one calibration row, built by getCalibrationRows from the five grid
     * columns: name, the type label mapped back to its enum, the two text cells, and the weight
     * parsed as a double.
     */
    public static class CalibrationRow
    {
        public final String name;
        public final Calibration.CalibrationType type;
        public final String firstText;
        public final String secondText;
        public final double weight;

        public CalibrationRow(String name, Calibration.CalibrationType type,
            String firstText, String secondText, double weight)
        {
            this.name = name;
            this.type = type;
            this.firstText = firstText;
            this.secondText = secondText;
            this.weight = weight;
        }
    }

    /**
     * Opens an in-place editor on the clicked calibration cell. Column 1 (type) gets a read-only
     * combo, and every other column gets a Text box. Both editors write into the row as the user
     * works, turn the placeholder into a real row by appending a fresh empty one, and give the row
     * a default weight of 1.0.
     */
    private class CalibrationGridMouseAdapter extends MouseAdapter {

        @Override
        public void mouseDown(MouseEvent e) {
            // Only one editor exists at a time, so the previous one is closed before the click is
            // examined. A click below the last row therefore just closes it.
            final Control old = calibrationEditor.getEditor();
            if (old != null) old.dispose();

            Point pt = new Point(e.x, e.y);
            final GridItem clickedRow = calibrationGrid.getItem(pt);
            if (clickedRow != null) {
                final int row = calibrationGrid.indexOf(clickedRow);
                final GridItem item = calibrationGrid.getItem(row);
                // Scans the columns for the one whose cell bounds contain the click point; only
                // that column gets an editor.
                for (int col = 0; col < calibrationGrid.getColumnCount(); col++) {
                    Rectangle rect = item.getBounds(col);
                    if (rect.contains(pt)) {
                        final int column = col;
                        switch (col) {
                            case 1:
                                final CCombo combo = new ALCombo(calibrationGrid, SWT.READ_ONLY);
                                // Lists every CalibrationType in enum order. getCalibrationRows
                                // later maps the chosen label back through
                                // getCalibrationTypeByLabel.
                                for (Calibration.CalibrationType type : Calibration.CalibrationType.values())
                                    combo.add(UILabelsProvider.getLabelByCalibrationType(type));
                                combo.setText(clickedRow.getText(column));
                                combo.setFocus();
                                calibrationEditor.setEditor(combo, clickedRow, column);
                                combo.addSelectionListener(new SelectionAdapter() {
                                    @Override
                                    public void widgetSelected(SelectionEvent e) {
                                        // An empty combo text is ignored, so the row, the
                                        // placeholder and the page state stay as they were.
                                        if (!combo.getText().equals("")) {
                                            clickedRow.setText(column, combo.getText());
                                            // Editing the placeholder promotes it to a real row. A
                                            // new empty GridItem is appended and becomes the
                                            // placeholder, so a blank row stays at the end.
                                            if (placeholderItem == clickedRow) {
                                                placeholderItem =
                                                    new GridItem(calibrationGrid, SWT.NULL);
                                                placeholderItem.setText("");
                                            }
                                            // The default weight is written only while the weight
                                            // cell is empty, so a weight the user entered is never
                                            // overwritten.
                                            if (clickedRow.getText(4).equals(""))
                                                clickedRow.setText(4, "1.0");
                                            page.setPageComplete(true);
                                        }
                                    }
                                });
                                break;
                            default:
                                final Text text = new Text(calibrationGrid, SWT.NULL);
                                // Text of the cell before editing. A non-numeric weight edit
                                // restores this value.
                                final String original = clickedRow.getText(column);
                                text.setText(original);
                                text.setFocus();
                                text.selectAll();
                                calibrationEditor.setEditor(text, clickedRow, column);
                                // Runs on every keystroke, so the cell follows the box live,
                                // unlike the parameter grid, which stores text only when focus is
                                // lost.
                                text.addModifyListener(new ModifyListener() {
                                    @Override
                                    public void modifyText(ModifyEvent e) {
                                        final String value = text.getText();
                                        clickedRow.setText(column, value);
                                        // Clearing the box empties the cell but skips the
                                        // promotion and the default weight; the page is still
                                        // marked complete.
                                        if (!value.equals("")) {
                                            if (column == 4) {
                                                try {
                                                    // Only the weight column is checked. Example: with
                                                    // original "1.0", typing "1.0x" fails to parse, so
                                                    // the cell goes back to "1.0" and the handler
                                                    // returns before setPageComplete.
                                                    Double.parseDouble(value);
                                                } catch (NumberFormatException ex) {
                                                    clickedRow.setText(column, original);
                                                    return;
                                                }
                                            }
                                            if (placeholderItem == clickedRow) {
                                                placeholderItem =
                                                    new GridItem(calibrationGrid, SWT.NULL);
                                                placeholderItem.setText("");
                                            }
                                            // When column 4 is edited, the cell already holds the
                                            // typed non-empty value, so the default weight applies
                                            // only to edits of the other columns.
                                            if (column != 4 && clickedRow.getText(4).equals(""))
                                                clickedRow.setText(4, "1.0");
                                        }
                                        page.setPageComplete(true);
                                    }
                                });
                                break;
                        }
                        // Re-evaluates the remove button once the editor is open, because the
                        // click may also have changed the selection.
                        updateButtons();
                    }
                }
            }
        }
    }

    /**
     * Divider between the two grids. The parameter grid's bottom and the calibration label and
     * grid tops attach to it, so dragging it resizes both areas.
     */
    private Sash sash;
    
    private Grid paramGrid;
    private GridEditor paramEditor;
    /**
     * Index of the last clicked parameter row, which is also the index into parameters.
     */
    private int selectedParamRow;

    /**
     * Parameters of the active class in grid row order; refreshParams clears and refills it
     * together with the grid.
     */
    private List<Parameter> parameters = new ArrayList<Parameter>();

    private CalibrationExperimentPage page;
    private ActiveObjectClass activeClass;

    private Grid calibrationGrid;
    private GridEditor calibrationEditor;

    /**
     * The current empty trailing row of the calibration grid. It is replaced by a new one the
     * first time it is edited.
     */
    private GridItem placeholderItem;
    private Button removeButton;

    public ParamCalibrationPanel(Composite parent, int style, CalibrationExperimentPage page) {
        super(parent, style);
        // page has to be set before createControls, because updateButtons runs while the
        // calibration grid is built and calls page.setPageComplete.
        this.page = page;
        createControls();
    }

    private void createControls() {
        setLayout(new GridLayout(1, false));

        Composite c = new Composite(this, SWT.NONE);
        c.setLayoutData(new GridData(GridData.FILL_BOTH));
        c.setLayout(new FormLayout());

        // Both grids and the sash are created before any layout data is set, because their
        // FormAttachments point at one another. The parameter grid's bottom and the calibration
        // grid's top attach to the sash, and each label attaches to its grid.
        paramGrid = new Grid(c, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
        sash = new Sash(c, SWT.HORIZONTAL);
        calibrationGrid = new Grid(c, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);

        createParamGrid(c);
        addSashListener(c);
        createCalibrationGrid(c);

        Text txtNote = new Text(this, SWT.MULTI | SWT.WRAP);
        txtNote.setText(UiMessages.panelNote);
        txtNote.setEditable(false);
        // Takes the panel's background so the read-only note does not look like an input box.
        txtNote.setBackground(getBackground());
        GridData gd = new GridData();
        gd.horizontalAlignment = GridData.FILL;
        gd.verticalAlignment = GridData.FILL;
        gd.grabExcessHorizontalSpace = true;
        txtNote.setLayoutData(gd);
    }

    /**
     * Places the sash at half the composite's height. Dragging can then move it anywhere that
     * keeps it at least 40 pixels from the top and bottom.
     */
    private void addSashListener(final Composite parent) {
        final FormData formData = new FormData();
        formData.left = new FormAttachment(0, 0);
        formData.right = new FormAttachment(100, 0);
        formData.top = new FormAttachment(50, 0);
        sash.setLayoutData(formData);
        sash.addListener(SWT.Selection, new Listener() {

            public void handleEvent(Event e) {
                Rectangle sashRect = sash.getBounds();
                Rectangle clientArea = parent.getClientArea();
                // Example: a client height of 400 and a 3-pixel sash give maxY 357. A drag to 380
                // is held at 357, and a drag to 10 is raised to 40. Below 83 pixels of height maxY
                // drops under 40, and the outer max keeps the sash at 40.
                int maxY = clientArea.height - sashRect.height - 40;
                e.y = Math.max(Math.min(e.y, maxY), 40);
                // Skips the relayout when the clamped position equals the current one.
                if (e.y != sashRect.y) {
                    // The top changes from 50 percent to a fixed pixel offset. After a drag, the
                    // split stays at that offset when the composite is resized instead of
                    // following its height.
                    formData.top = new FormAttachment(0, e.y);
                    parent.layout();
                }
            }
        });
    }

    /**
     * Places the parameter label and grid between the composite's top and the sash, adds six
     * columns (name, type, value, lower, upper, step) and hooks up the cell editor.
     */
    private void createParamGrid(Composite parent) {
        FormData fd = new FormData();
        fd.left = new FormAttachment(0, 0);
        fd.right = new FormAttachment(100, 0);
        fd.top = new FormAttachment(0, 0);
        fd.bottom = new FormAttachment(paramGrid, 0);
        Label label = new Label(parent, SWT.NULL);
        label.setText(UiMessages.parametersLabel);
        label.setLayoutData(fd);
        // Label height plus a 5-pixel gap; the grid's top is offset by this much so the label fits
        // above it.
        int labelHeight = label.computeSize(SWT.DEFAULT, SWT.DEFAULT).y + 5;

        FormData gd = new FormData();
        gd.left = new FormAttachment(0, 0);
        gd.right = new FormAttachment(100, 0);
        gd.top = new FormAttachment(0, labelHeight);
        gd.bottom = new FormAttachment(sash, 0);
        paramGrid.setLayoutData(gd);

        paramGrid.setLinesVisible(true);
        paramGrid.setHeaderVisible(true);

        final String[] headers = new String[] { UiMessages.paramNameColumn, UiMessages.paramTypeColumn,
            UiMessages.paramValueColumn, UiMessages.paramLowerColumn, UiMessages.paramUpperColumn,
            UiMessages.paramStepColumn, };
        GridColumn column = new GridColumn(paramGrid, SWT.NONE);
        column.setText(headers[0]);
        column.setWidth(150);
        column = new GridColumn(paramGrid, SWT.NONE);
        column.setText(headers[1]);
        column.setWidth(100);
        column = new GridColumn(paramGrid, SWT.NONE);
        column.setText(headers[2]);
        column.setWidth(100);
        column = new GridColumn(paramGrid, SWT.NONE);
        column.setText(headers[3]);
        column.setWidth(100);
        column = new GridColumn(paramGrid, SWT.NONE);
        column.setText(headers[4]);
        column.setWidth(100);
        column = new GridColumn(paramGrid, SWT.NONE);
        column.setText(headers[5]);
        column.setWidth(100);

        // One editor serves the whole grid; grabHorizontal stretches the editor control to the
        // cell width.
        paramEditor = new GridEditor(paramGrid);
        paramEditor.grabHorizontal = true;
        paramEditor.horizontalAlignment = GridData.CENTER;
        paramGrid.addMouseListener(new ParamGridMouseListener());
    }

    public void setActiveObjectClass(ActiveObjectClass activeClass) {
        // The grid is rebuilt only when the class differs from the current one, so calling again
        // with the same class keeps what the user typed. Passing null while a class is set clears
        // the grid, because equals(null) is false by the equals contract.
        if (this.activeClass == null || !this.activeClass.equals(activeClass)) {
            this.activeClass = activeClass;
            refreshParams();
        }
    }

    private void refreshParams() {
        // The open editor sits on a row that is about to be removed, so it is disposed first.
        final Control oldCell = paramEditor.getEditor();
        if (oldCell != null) oldCell.dispose();
        paramGrid.removeAll();
        parameters.clear();

        if (activeClass != null) {
            // Rows are created below in this list's order, which keeps row i matched to
            // parameters.get(i).
            parameters.addAll(TextMeasureUtils.getAllParameters(activeClass));
        }

        for (Parameter param : parameters) {
            final String fixed = UILabelsProvider
                    .getLabelByOptimizationParamType(OptimizationParamTypeEnum.FIXED);
            GridItem item = new GridItem(paramGrid, SWT.NONE);
            String name = ModelUtilities.getParameterEditorLabel(param);
            // Falls back to the raw parameter name when the editor label is empty.
            if (name.equals("")) {
                name = param.getName();
            }
            item.setText(0, name);
            item.setText(1, fixed);
            item.setText(2, "");
            // Every row starts as FIXED with an empty value and shaded bound and step cells.
            applyTypeColors(item, OptimizationParamTypeEnum.FIXED);
        }
    }

    /**
     * Offers the types a parameter may take, chosen by its declared type string. FIXED is always
     * offered, and a method gets nothing more. "boolean" adds BOOLEAN, "double" adds CONTINUOUS
     * and DISCRETE, and "int" adds DESIGN, INTEGER and DISCRETE. Any other string, for example
     * "long", gets FIXED only. row must be a valid index into parameters.
     */
    private void populateTypeCombo(final int row, CCombo combo) {
        combo.add(UILabelsProvider.getLabelByOptimizationParamType(OptimizationParamTypeEnum.FIXED));
        if (ModelUtilities.isMethod(parameters.get(row))) {
            return;
        }
        if (parameters.get(row).getType().equals("boolean")) {
            combo.add(UILabelsProvider
                    .getLabelByOptimizationParamType(OptimizationParamTypeEnum.BOOLEAN));
        } else if (parameters.get(row).getType().equals("double")) {
            combo.add(UILabelsProvider
                    .getLabelByOptimizationParamType(OptimizationParamTypeEnum.CONTINUOUS));
            combo.add(UILabelsProvider
                    .getLabelByOptimizationParamType(OptimizationParamTypeEnum.DISCRETE));
        } else if (parameters.get(row).getType().equals("int")) {
            combo.add(UILabelsProvider
                    .getLabelByOptimizationParamType(OptimizationParamTypeEnum.DESIGN));
            combo.add(UILabelsProvider
                    .getLabelByOptimizationParamType(OptimizationParamTypeEnum.INTEGER));
            combo.add(UILabelsProvider
                    .getLabelByOptimizationParamType(OptimizationParamTypeEnum.DISCRETE));
        }
    }

    /**
     * Gives the button color to cells the mouse listener will not edit for this type and white to
     * the ones it will, and clears the text that becomes editable. Range types clear bounds and
     * step but keep any value text. FIXED and BOOLEAN clear the value but keep bounds and step
     * text, which getParamValues then ignores. Choosing FIXED again on a FIXED row therefore
     * erases its value.
     */
    private void applyTypeColors(GridItem item, OptimizationParamTypeEnum type) {
        switch (type) {
            case DISCRETE:
            case INTEGER:
            case DESIGN:
            case CONTINUOUS:
                item.setBackground(2, ColorConstants.button);
                item.setBackground(3, ColorConstants.white);
                item.setBackground(4, ColorConstants.white);
                item.setText(3, "");
                item.setText(4, "");
                item.setText(5, "");
                if (type == OptimizationParamTypeEnum.CONTINUOUS)
                    item.setBackground(5, ColorConstants.button);
                else
                    item.setBackground(5, ColorConstants.white);
                break;
            case FIXED:
            case BOOLEAN:
                item.setBackground(2, ColorConstants.white);
                item.setBackground(3, ColorConstants.button);
                item.setBackground(4, ColorConstants.button);
                item.setBackground(5, ColorConstants.button);
                item.setText(2, "");
                break;
        }
    }

    /**
     * Opens the matching editor for a parameter cell. The type column gets a combo. For FIXED and
     * BOOLEAN rows only the value column is editable, and for other types only the bounds and step
     * columns are.
     */
    private class ParamGridMouseListener implements MouseListener {

        @Override
        public void mouseDown(MouseEvent e) {
            // As in the calibration grid, the previous editor is closed before the click is
            // handled.
            final Control old = paramEditor.getEditor();
            if (old != null) old.dispose();

            Point pt = new Point(e.x, e.y);
            final GridItem clickedRow = paramGrid.getItem(pt);
            if (clickedRow != null) {
                // Stored so that populateTypeCombo can look up this row's parameter.
                selectedParamRow = paramGrid.indexOf(clickedRow);
                for (int col = 0; col < paramGrid.getColumnCount(); col++) {
                    Rectangle rect = clickedRow.getBounds(col);
                    if (rect.contains(pt)) {
                        final int column = col;
                        if (col == 1) {
                            final CCombo combo = new ALCombo(paramGrid, SWT.READ_ONLY);
                            combo.setBounds(rect);
                            populateTypeCombo(selectedParamRow, combo);
                            combo.setText(clickedRow.getText(column));
                            combo.setFocus();
                            paramEditor.setEditor(combo, clickedRow, column);
                            combo.addSelectionListener(new SelectionListener() {

                                public void widgetSelected(SelectionEvent e) {
                                    String text = combo.getText();
                                    // Writes the new label, then resets colors and texts for that
                                    // type; redraw makes the changed backgrounds visible.
                                    clickedRow.setText(column, text);
                                    OptimizationParamTypeEnum type = UILabelsProvider
                                            .getOptimizationParamTypeByLabel(text);
                                    applyTypeColors(clickedRow, type);
                                    paramGrid.redraw();
                                }

                                public void widgetDefaultSelected(SelectionEvent e) {
                                    //do nothing
                                }
                            });
                            // Moves on to the next column. No other column contains the point, so
                            // nothing else opens.
                            continue;
                        }

                        // The value cell can be edited only on FIXED and BOOLEAN rows, which are
                        // the rows where applyTypeColors leaves it white.
                        if ((clickedRow.getText(1).equals(
                                UILabelsProvider
                                        .getLabelByOptimizationParamType(OptimizationParamTypeEnum.FIXED))
                                || clickedRow.getText(1).equals(
                                UILabelsProvider
                                        .getLabelByOptimizationParamType(OptimizationParamTypeEnum.BOOLEAN)))
                                && col == 2) {
                            final Text text = new Text(paramGrid, SWT.NONE);
                            text.setBounds(rect);
                            text.setText(clickedRow.getText(column));
                            text.setFocus();
                            paramEditor.setEditor(text, clickedRow, column);
                            text.addFocusListener(new FocusListener() {

                                public void focusLost(FocusEvent e) {
                                    // The cell is updated only when the box loses focus, with
                                    // surrounding spaces trimmed. Bound and step edits below are
                                    // stored untrimmed.
                                    String textStr = text.getText().trim();
                                    clickedRow.setText(column, textStr);

                                }

                                public void focusGained(FocusEvent e) {
                                    //ignored
                                }
                            });
                            continue;
                        }
                        // Bound and step cells can be edited only on range-type rows. Column 0,
                        // and the value cell on range rows, open no editor.
                        if (!clickedRow.getText(1).equals(
                                UILabelsProvider
                                        .getLabelByOptimizationParamType(OptimizationParamTypeEnum.FIXED))
                                && !clickedRow.getText(1).equals(
                                UILabelsProvider
                                        .getLabelByOptimizationParamType(OptimizationParamTypeEnum.BOOLEAN))
                                && col > 2) {
                            // the step column is not editable for continuous parameters
                            if (clickedRow.getText(1).equals(
                                    UILabelsProvider
                                            .getLabelByOptimizationParamType(OptimizationParamTypeEnum.CONTINUOUS))
                                    && col == 5)
                                return;
                            final Text text = new Text(paramGrid, SWT.NONE);
                            text.setBounds(rect);
                            text.setText(clickedRow.getText(column));
                            text.setFocus();
                            paramEditor.setEditor(text, clickedRow, column);

                            text.addFocusListener(new FocusListener() {

                                public void focusLost(FocusEvent e) {
                                    String textStr = text.getText();
                                    clickedRow.setText(column, textStr);
                                }

                                public void focusGained(FocusEvent e) {
                                    //ignored
                                }
                            });
                        }

                    }
                }
            }

        }

        @Override
        public void mouseDoubleClick(MouseEvent e) {
            // ignore double-click

        }

        @Override
        public void mouseUp(MouseEvent e) {
            // ignore up-click

        }

    }

    /**
     * Places the calibration label under the sash, the remove button beside the grid's top, and
     * the grid in the remaining space down to the bottom. Then adds five columns and seeds the
     * placeholder row.
     */
    private void createCalibrationGrid(Composite parent) {
        FormData fd = new FormData();
        fd.left = new FormAttachment(0, 0);
        fd.right = new FormAttachment(100, 0);
        fd.top = new FormAttachment(sash, 0);
        fd.bottom = new FormAttachment(calibrationGrid, 0);
        Label label = new Label(parent, SWT.NULL);
        label.setText(UiMessages.calibrationsLabel);
        label.setLayoutData(fd);
        // Label height plus a 5-pixel gap; the grid's top is set this far below the sash.
        int labelHeight = label.computeSize(SWT.DEFAULT, SWT.DEFAULT).y + 5;

        fd = new FormData();
        // The button sits 5 pixels to the right of the grid, with its top aligned to the grid's
        // top.
        fd.left = new FormAttachment(calibrationGrid, 5);
        fd.top = new FormAttachment(calibrationGrid, 0, SWT.TOP);
        removeButton = new Button(parent, SWT.NULL);
        removeButton.addSelectionListener(removeListener);
        final ImageDescriptor descriptor = ExperimentWizard.imageManager.findImage("Remove",
                ImageManager.ImageType.TOOLBAR);
        final Image image = descriptor.createImage();
        if (descriptor != null) {
            removeButton.setImage(image);
            // The image is disposed together with the button, because SWT images are not freed
            // automatically.
            removeButton.addDisposeListener(new DisposeListener() {

                public void widgetDisposed(DisposeEvent e) {
                    image.dispose();
                }
            });
        }
        removeButton.setLayoutData(fd);
        // The button's width plus 5 pixels. The grid's right edge is
        // moved in by that amount to leave room for the button.
        int removeButtonWidth = removeButton.computeSize(SWT.DEFAULT, SWT.DEFAULT).x + 5;

        FormData gd = new FormData();
        gd.left = new FormAttachment(0, 0);
        gd.right = new FormAttachment(100, -removeButtonWidth);
        gd.top = new FormAttachment(sash, labelHeight);
        gd.bottom = new FormAttachment(100, 0);
        calibrationGrid.setLayoutData(gd);

        calibrationGrid.setLinesVisible(true);
        calibrationGrid.setHeaderVisible(true);

        final String[] headers = new String[] { UiMessages.calibrationNameColumn, UiMessages.calibrationTypeColumn,
            UiMessages.calibrationFirstTextColumn, UiMessages.calibrationSecondTextColumn,
            UiMessages.calibrationWeightColumn, };
        // Widths in column order: name, type, first text, second text, weight.
        final int[] columnWidths = new int[] { 150, 100, 150, 150, 100 };
        for (int i = 0; i < headers.length; i++) {
            GridColumn column = new GridColumn(calibrationGrid, SWT.NONE);
            column.setText(headers[i]);
            column.setWidth(columnWidths[i]);
        }

        calibrationEditor = new GridEditor(calibrationGrid);
        calibrationEditor.grabHorizontal = true;
        calibrationEditor.horizontalAlignment = SWT.LEFT;
        calibrationGrid.addMouseListener(new CalibrationGridMouseAdapter());
        // Any selection change re-checks whether removal is allowed.
        calibrationGrid.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                updateButtons();
            }
        });

        // empty trailing row used for entering a new calibration
        placeholderItem = new GridItem(calibrationGrid, SWT.NULL);
        placeholderItem.setText("");
        // Runs once now, so the button starts disabled because nothing is selected, and the page
        // is marked complete.
        updateButtons();
    }

    /**
     * Initialized at its declaration, which runs before the constructor body, so the listener
     * already exists when createCalibrationGrid registers it.
     */
    private SelectionListener removeListener = new SelectionAdapter() {
        @Override
        public void widgetSelected(SelectionEvent e) {
            // The editor may sit on a row that is being removed, so it is closed first.
            final Control oldEdit = calibrationEditor.getEditor();
            if (oldEdit != null) {
                oldEdit.dispose();
            }
            final int[] sel = calibrationGrid.getSelectionIndices();
            // updateButtons enables this button only for one selected row that is not the last, so
            // the trailing placeholder is never removed here.
            calibrationGrid.remove(sel);
            updateButtons();
        }
    };

    /**
     * Enables remove only when exactly one row is selected and it is not the last row. Example:
     * with 3 rows, selecting row 2 gives 2 < 2, which is false, so the button is disabled;
     * selecting row 1 enables it. Every call also marks the page complete.
     */
    private void updateButtons() {
        int[] sel = calibrationGrid.getSelectionIndices();
        if (sel.length > 0) {
            final int row = sel[0];
            boolean enabled = (sel.length == 1) && (row < calibrationGrid.getItemCount() - 1);
            removeButton.setEnabled(enabled);
        } else {
            removeButton.setEnabled(false);
        }
        page.setPageComplete(true);
    }

    public Map<Parameter, OptimizationExperimentParamValue> getParamValues() {
        Map<Parameter, OptimizationExperimentParamValue> map = new HashMap<Parameter, OptimizationExperimentParamValue>();
        // Builds one value per parameter from the grid row with the same index. Range types take
        // the lower, upper and step text, while FIXED and BOOLEAN take the value text. All strings
        // are passed on as typed, without parsing.
        for (int i = 0; i < parameters.size(); i++) {
            Parameter parameter = parameters.get(i);
            GridItem item = paramGrid.getItem(i);
            OptimizationParamTypeEnum type = UILabelsProvider
                    .getOptimizationParamTypeByLabel(item.getText(1));
            OptimizationExperimentParamValue value = null;
            switch (type) {
                case DISCRETE:
                case INTEGER:
                case DESIGN:
                case CONTINUOUS:
                    String lower = item.getText(3);
                    String upper = item.getText(4);
                    String step = item.getText(5);
                    value = new OptimizationExperimentParamValue(parameter, type, lower, upper, step);
                    break;
                case FIXED:
                case BOOLEAN:
                    String val = item.getText(2);
                    value = new OptimizationExperimentParamValue(parameter, type, val);
                    break;
            }
            // value stays null only for a type outside the listed cases, and such a parameter is
            // left out of the map.
            if (value != null) map.put(parameter, value);
        }
        return map;
    }

    /**
     * Converts every row except the last, which is treated as the placeholder, in grid order. The
     * weight goes through Double.parseDouble, so an empty or non-numeric weight cell, such as one
     * cleared in the editor, throws NumberFormatException.
     */
    public CalibrationRow[] getCalibrationRows() {
        List<CalibrationRow> rows = new ArrayList<CalibrationRow>();
        Control placeholder = null;
        for (int i = 0; i < calibrationGrid.getItemCount() - 1; i++) {
            GridItem item = calibrationGrid.getItem(i);
            String name = item.getText(0);
            Calibration.CalibrationType type = UILabelsProvider.getCalibrationTypeByLabel(item.getText(1));
            String firstText = item.getText(2);
            String secondText = item.getText(3);
            double weight = Double.parseDouble(item.getText(4));
            rows.add(new CalibrationRow(name, type, firstText, secondText, weight));
        }
        return rows.toArray(new CalibrationRow[rows.size()]);
    }

    /**
     * With no rows the result is false. With one row, the placeholder alone, that row must pass
     * hasFilledFrom from column 1. Otherwise every row before the last must pass hasFilledFrom
     * from column 1, and the last row must pass either hasEmptyFrom from column 0 or hasFilledFrom
     * from column 1.
     */
    public boolean isValid() {
        if (calibrationGrid.getItemCount() == 1) {
            return TextMeasureUtils.hasFilledFrom(1, calibrationGrid.getItem(0));
        } else if (calibrationGrid.getItemCount() > 1) {
            for (int i = 0; i < calibrationGrid.getItemCount() - 1; i++) {
                if (!TextMeasureUtils.hasFilledFrom(1, calibrationGrid.getItem(i)))
                    return false;
            }
            // Both flags start false, so each |= leaves its flag equal to its helper's result.
            boolean empty = false;
            boolean filled = false;
            empty |= TextMeasureUtils.hasEmptyFrom(
                0,
                calibrationGrid.getItem(calibrationGrid.getItemCount() - 1));
            filled |= TextMeasureUtils.hasFilledFrom(
                1,
                calibrationGrid.getItem(calibrationGrid.getItemCount() - 1));
            return empty || filled;
        }
        return false;
    }

    /**
     * Turns each row from getCalibrationRows into a Calibration, keeping grid order. It throws in
     * the same cases getCalibrationRows does.
     */
    public List<Calibration> getCalibrations() {
        final List<Calibration> result = new ArrayList<Calibration>();
        for (CalibrationRow row: getCalibrationRows()) {
            result.add(new Calibration(row.name, row.type, row.firstText, row.secondText, row.weight));
        }
        return result;
    }

}
