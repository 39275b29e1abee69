/*
 * Builds a form with a numeric repeat count and a two-column grid listing the parameters of an
 * active object class, where only the value column can be edited in place. setActiveObjectClass
 * refills the grid through refreshGrid, which keeps the parameters list in row order so that
 * getParameterValues can pair each row's value text with its parameter by index. A mouse listener
 * on the grid opens a Text editor over a clicked value cell and writes the trimmed text back when
 * that editor loses focus. The count field reverts to its earlier text on focus loss if it does
 * not parse as an integer, and getRepeatCount parses it on demand.
 */
package com.miremex.ui;

import com.xj.miremex.objectmodel.elements.ActiveObjectClass;
import com.xj.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.xj.miremex.objectmodel.elements.util.ModelUtilities;
import com.xj.miremex.util.Pair;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.nebula.widgets.grid.GridEditor;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Composite with a repeat count field and an editable grid of parameter values.
 */
public class ParameterValuesComposite extends Composite {

    private MonteCarloParametersPage host;
    private ActiveObjectClass objectClass;
    /**
     * Parallel to the grid rows: index i holds the parameter shown in row i, and refreshGrid
     * clears and refills both together.
     */
    private List<Parameter> parameters = new ArrayList<Parameter>();

    private Grid grid;
    /**
     * Holds at most one in-place Text editor; the previous one is disposed before a new one is
     * placed.
     */
    private GridEditor gridEditor;

    private Text countText;

    public ParameterValuesComposite(Composite parent, int style, MonteCarloParametersPage host) {
        super(parent, style);
        this.host = host;
        buildUi();
    }

    private void buildUi() {
        GridLayout layout = new GridLayout(2, false);
        layout.horizontalSpacing = 10;
        setLayout(layout);

        Label countLabel = new Label(this, SWT.NONE);
        countLabel.setText(UiMessages.PARAMETER_COUNT_LABEL);

        GridData data = new GridData();
        data.widthHint = 100;
        countText = new Text(this, SWT.BORDER | SWT.SINGLE);
        countText.setText("10");
        countText.setLayoutData(data);

        countText.addFocusListener(new FocusListener() {

            // Holds the text from the last focus gain, e.g. with "10" shown, typing "ab" and
            // leaving the field restores "10"; parseInt also rejects an empty field and values
            // beyond int range such as "3000000000".
            String previousText = "";

            @Override
            public void focusLost(FocusEvent event) {
                try {
                    Integer.parseInt(countText.getText());
                } catch (NumberFormatException e) {
                    countText.setText(previousText);
                }
            }

            @Override
            public void focusGained(FocusEvent event) {
                previousText = countText.getText();
            }
        });

        Label note = new Label(this, SWT.NONE);
        note.setText(UiMessages.PARAMETER_GRID_HINT);
        GridData gridData = new GridData();
        gridData.horizontalSpan = 2;
        note.setLayoutData(gridData);

        data = new GridData();
        data.horizontalSpan = 2;

        data.horizontalAlignment = GridData.FILL;
        data.grabExcessHorizontalSpace = true;
        data.verticalAlignment = GridData.FILL;
        data.grabExcessVerticalSpace = true;

        grid = new Grid(this, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
        grid.setLayoutData(data);
        grid.setLinesVisible(true);
        grid.setHeaderVisible(true);

        String[] columnTitles = {UiMessages.PARAMETER_COLUMN_NAME, UiMessages.VALUE_COLUMN_NAME };
        GridColumn column = new GridColumn(grid, SWT.NONE);
        column.setText(columnTitles[0]);
        column.setWidth(100);
        column = new GridColumn(grid, SWT.NONE);
        column.setText(columnTitles[1]);
        column.setWidth(400);

        gridEditor = new GridEditor(grid);
        gridEditor.grabHorizontal = true;
        gridEditor.horizontalAlignment = SWT.CENTER;

        grid.addMouseListener(new GridCellMouseListener());

        Text readOnlyHint= new Text(this, SWT.WRAP | SWT.MULTI);
        readOnlyHint.setText(UiMessages.PARAMETER_READ_ONLY_NOTE);
        readOnlyHint.setEditable(false);
        readOnlyHint.setBackground(getBackground());
        data = new GridData();
        data.horizontalSpan = 2;
        data.horizontalAlignment = GridData.FILL;
        data.verticalAlignment = GridData.FILL;
        data.grabExcessHorizontalSpace = true;
        readOnlyHint.setLayoutData(data);
    }

    public void setActiveObjectClass(ActiveObjectClass objectClass) {
        // Refreshes when no class was set yet (a null argument then just empties the grid) or when
        // the new class differs by equals; passing an equal class keeps the values already typed.
        if (this.objectClass == null || !this.objectClass.equals(objectClass)) {
            this.objectClass = objectClass;
            refreshGrid();
        }
    }

    private void refreshGrid() {
        // The open editor is disposed first so no Text is left over rows that are about to be
        // removed.
        Control oldEditor = gridEditor.getEditor();
        if (oldEditor != null)
            oldEditor.dispose();

        grid.removeAll();
        parameters.clear();

        if (objectClass == null) {
            return;
        }

        parameters.addAll(TextMeasureUtils.getAllParameters(objectClass));

        for (Parameter par : parameters) {
            GridItem i = new GridItem(grid, SWT.NONE);
            String name = ModelUtilities.getParameterEditorLabel(par);
            // Falls back to the parameter name when the editor label is empty.
            if (name.equals("")) {
                name = par.getName();
            }
            i.setText(name);
        }
    }

    public List<Pair<Parameter,String>> getParameterValues() {
        List<Pair<Parameter, String>> parameterValueList = new ArrayList<Pair<Parameter,String>>();
        // Relies on row i matching parameters index i, which refreshGrid sets up.
        for(int i = 0; i < grid.getItemCount(); i++){
            GridItem row = grid.getItem(i);
            Parameter par = this.parameters.get(i);
            String value = row.getText(1);
            parameterValueList.add(new Pair<Parameter,String>(par, value));
        }
        return parameterValueList;
    }

    public Integer getRepeatCount(){
        // Throws NumberFormatException if the field does not hold an int; the focus listener
        // restores a parseable value only when the field loses focus.
        return Integer.parseInt(this.countText.getText());
    }

    private class GridCellMouseListener implements MouseListener {

        @Override
        public void mouseDown(MouseEvent event) {
            // Each click first disposes the current editor, so clicking anywhere in the grid ends
            // the edit in progress.
            Control oldEditor = gridEditor.getEditor();
            if (oldEditor != null)
                oldEditor.dispose();

            Point pt = new Point(event.x, event.y);
            final GridItem item = grid.getItem(pt);
            if (item != null) {
                //find the column which is clicked on
                for (int i = 0; i < grid.getColumnCount(); i++) {
                    // Finds the clicked column by testing each cell's bounds in the clicked row
                    // against the click point.
                    final Rectangle rect = item.getBounds(i);
                    if (rect.contains(pt)) {
                        final int column = i;
                        // Only the value column (index 1) gets an editor; clicks on the name
                        // column just close any open editor.
                        if(column == 1){
                            final Text text = new Text(grid, SWT.NONE);
                            text.setBounds(rect);
                            text.setText(item.getText(column));
                            text.setFocus();
                            gridEditor.setEditor(text, item, column);
                            // The edit is committed on focus loss with surrounding spaces removed,
                            // e.g. "  5 " is stored as "5".
                            text.addFocusListener(new FocusListener(){
                                @Override
                                public void focusLost(FocusEvent arg0) {
                                    String str = text.getText().trim();
                                    item.setText(column, str);
                                }

                                @Override
                                public void focusGained(FocusEvent arg0) {
                                }

                            });
                        }
                    }
                }
            }
        }

        @Override
        public void mouseUp(MouseEvent arg0) {
        }

        @Override
        public void mouseDoubleClick(MouseEvent arg0) {
        }
    }
}
