/*
 * Shows an editable four-column grid of experiment, variable, runs and data source rows, with a
 * remove button beside it and a read-only note below, and turns the rows into DataTableRow
 * objects. The grid always ends in a blank row: editing that row makes it a data row and appends a
 * fresh blank one, and getRows, hasValidRows and updateButtons all treat the last item as that
 * blank row. A mouse click opens one shared Text editor over the clicked cell. Every selection
 * change or accepted edit updates the remove button and marks the owning page complete.
 */
package com.miremex.ui;

import com.xj.miremex.ImageManager;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.nebula.widgets.grid.GridEditor;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * The composite that displays the table with variables.
 */
public class DataTableComposite extends Composite {
    
    /**
     * Owning wizard page; updateButtons and accepted cell edits call setPageComplete(true) on it.
     */
    private MonteCarloRunPage page;
    
    /**
     * Parallel to columnWidths: buildGrid indexes both arrays with the same counter, so the two
     * must keep the same length; getRows reads columns 0 to 3 by position, and the runs check uses
     * column 2.
     */
    static final String[] columnTitles = {
    		UiMessages.experimentColumnTitle, UiMessages.variableColumnTitle, UiMessages.runsColumnTitle, UiMessages.dataSourceColumnTitle
    };
    
    static final int[] columnWidths = {
    	150, 150, 150, 150
    };
    
    /**
     * Single shared editor: each click or removal disposes the Text it currently holds first, so
     * at most one cell editor exists at a time.
     */
    private GridEditor editor;
	private Grid grid;
	/**
	 * Trailing empty row; it is replaced by a new one whenever it is edited, so the grid keeps a
	 * blank last line.
	 */
	private GridItem blankItem;
	private Button removeButton;

    
    public DataTableComposite(Composite parent, int style, MonteCarloRunPage page) {
        super(parent, style);
        this.page = page;
        init();
    }

    /**
     * Initialises this composite.
     */
    private void init() {
        // Two columns: the grid takes the first and the remove button the second, while the label
        // above and the note below span both.
        setLayout(new GridLayout(2, false));
        buildGrid();
        buildNote();
    }


	/**
	 * Builds the table.
	 */
	private void buildGrid() {
		GridData labelGridData = new GridData();
        labelGridData.horizontalSpan = 2;
        Label defineLabel = new Label(this, SWT.NONE);
        defineLabel.setText(UiMessages.defineDataLabel);
        defineLabel.setLayoutData(labelGridData);

        GridData tableGridData = new GridData(GridData.FILL_BOTH);
		// SWT.MULTI allows several rows to be selected; the remove handler removes every selected
		// row, though the button is only enabled for one.
		grid = new Grid(this, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		grid.setLayoutData(tableGridData);
		grid.setLinesVisible(true);
		grid.setHeaderVisible(true);
		
		//Create columns
		for (int i = 0; i < columnTitles.length; i++) {
			GridColumn gridColumn = new GridColumn(grid, SWT.NONE);
			gridColumn.setText(columnTitles[i]);
			gridColumn.setWidth(columnWidths[i]);
		}		

		//Setup cell editor
		editor = new GridEditor(grid);
		editor.grabHorizontal = true;
		editor.horizontalAlignment = SWT.LEFT;
		// Editing is driven by mouse-down rather than selection, so a click on any cell opens the
		// editor even when its row is already selected.
		grid.addMouseListener(new CellEditMouseListener());
		grid.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				updateButtons();
			}
		});
		
		//Remove button
        GridData buttonGridData = new GridData();
        buttonGridData.verticalAlignment = SWT.BEGINNING;
		removeButton = new Button(this, SWT.NONE);
		removeButton.setLayoutData(buttonGridData);
		removeButton.addSelectionListener(removeListener);
		// The image is optional: if the lookup finds nothing, the button is left with neither
		// image nor text.
		ImageDescriptor removeImage = ExperimentWizard.imageManager.findImage("Remove", ImageManager.ImageType.TOOLBAR);
		if (removeImage != null){
			// SWT images hold native resources that the button does not dispose, so the listener
			// below disposes this one together with the button.
			final Image image = removeImage.createImage();
			removeButton.setImage(image);
			removeButton.addDisposeListener(new DisposeListener(){
				@Override
				public void widgetDisposed(DisposeEvent e) {
					image.dispose();
				}
			});
		}
		
		//Blank line at the end of table
		blankItem = new GridItem(grid, SWT.NONE);
		blankItem.setText("");
		// The first call disables the remove button, since only the blank row exists and nothing
		// is selected.
		updateButtons();
	}
	
	/**
	 * Update remove button state.
	 */
	private void updateButtons(){
		int[] selectedLines = grid.getSelectionIndices();
		if(selectedLines.length > 0){
			int selectedLine = selectedLines[0];
	        // Enabled only for exactly one selected row that is not the trailing blank one; with 3
	        // items, selecting index 1 enables it, while selecting index 2 (the blank row) or two
	        // rows disables it.
	        removeButton.setEnabled(selectedLines.length == 1 && selectedLine < grid.getItemCount() - 1);
		} else {
	        removeButton.setEnabled(false);
		}
        // Page completion is set to true regardless of what the table holds.
        page.setPageComplete(true);
	}
	
	/**
	 * Checks if there are any valid data rows.
	 * 
	 * @return true if there are valid data rows
	 */
	public boolean hasValidRows(){		
		// With only one item, that item is the blank row, and the result depends only on the two
		// TextMeasureUtils checks from column 1 on.
		if(grid.getItemCount() == 1 && (TextMeasureUtils.hasFilledFrom(1, grid.getItem(0)) || TextMeasureUtils.hasEmptyFrom(1, grid.getItem(0)))){
			return true;
		} else if(grid.getItemCount() > 1) {
			// Every row before the last must pass hasFilledFrom(1, ...); the first row that fails
			// makes the table invalid.
			for(int i = 0; i < grid.getItemCount() - 1; i++){
				if(!TextMeasureUtils.hasFilledFrom(1, grid.getItem(i))){
					return false;
				}
			}
			
			boolean emptyLine = TextMeasureUtils.hasEmptyFrom(0, grid.getItem(grid.getItemCount() - 1));
			boolean blankLineFilled = TextMeasureUtils.hasFilledFrom(1, grid.getItem(grid.getItemCount() - 1));

			// The last row is accepted if it passes hasEmptyFrom from column 0 or hasFilledFrom
			// from column 1; if it fails both, the table is rejected.
			if(!emptyLine && !blankLineFilled){
				return false;
			}
			
			return true;
		} else {
			// No items at all counts as invalid.
			return false;
		}
	}
	
    /**
     * Checks if the composite is valid.
     * 
     * @return true if the composite is valid
     */
	public boolean isValid() {
		return hasValidRows();
	}

	/**
	 * Returns the content of table.
	 * 
	 * @return array of table rows
	 */
	public DataTableRow[] getRows(){
		List<DataTableRow> rows = new ArrayList<DataTableRow>();
		String experimentName = null;
		// Stops before the last item, so the trailing blank row is never returned.
		for(int i = 0; i < grid.getItemCount() - 1; i++){
			GridItem line = grid.getItem(i);
			experimentName = line.getText(0);
			String variable = line.getText(1);
			// Requires an integer in column 2 of every returned row; an empty or non-numeric cell
			// makes parseInt throw NumberFormatException, which this method does not catch.
			int runs = Integer.parseInt(line.getText(2));
			String dataSource = line.getText(3);
			rows.add(new DataTableRow(experimentName, variable, runs, dataSource));
		}
		return rows.toArray(new DataTableRow[rows.size()]);
	}
	
	/**
	 * Opens a Text editor over the clicked cell and writes accepted edits straight back into the
	 * grid item.
	 */
	private class CellEditMouseListener extends MouseAdapter {
		@Override
		public void mouseDown(MouseEvent e) {
			Control oldEditor = editor.getEditor();
			// Disposing first means a click elsewhere, even outside any item, closes the editor
			// left by the previous click.
			if (oldEditor != null) oldEditor.dispose();

			Point pt = new Point(e.x, e.y);
			final GridItem item = grid.getItem(pt);
			if (item == null) {
				return;
			}
			final int index = grid.indexOf(item);
			GridItem row = grid.getItem(index);
			// Finds the column whose cell bounds contain the click point; an editor is created
			// only when a column matches.
			for (int i = 0; i < grid.getColumnCount(); i++) {
				Rectangle rect = row.getBounds(i);
				if (rect.contains(pt)) {
					final int c = i;
					final Text text = new Text(grid, SWT.NONE);
					final String originalText = item.getText(c);
					text.setText(originalText);
					text.setFocus();
					text.selectAll();
					editor.setEditor(text, item, c);
					text.addModifyListener(new ModifyListener() {
						@Override
						public void modifyText(ModifyEvent e) {
							String editText = text.getText();
							// An empty edit is ignored, so clearing the text leaves the cell's
							// previous value in the item.
							if (!editText.equals("")) {
								// The runs column (index 2) accepts only text that parses as an
								// int; typing 12a, for example, restores the cell to the text it
								// had when the editor opened, while the Text widget still shows
								// 12a.
								if(c == 2){
									try{
										Integer.parseInt(editText);
									} catch (NumberFormatException ex){
										item.setText(c, originalText);
										return;
									}
								}

								item.setText(c, editText);
								// The first accepted edit of the trailing row turns it into a data
								// row and appends a new blank row, keeping a blank row last.
								if(blankItem == item){
									blankItem = new GridItem(grid, SWT.NONE);
									blankItem.setText("");
								}				
								page.setPageComplete(true);
							}
						}
					});
					updateButtons();
				}
			}
		}

	}


	private SelectionListener removeListener = new SelectionAdapter() {
		@Override
		public void widgetSelected(SelectionEvent event) {
			// The open editor is disposed before removal, so no Text is left over a row that no
			// longer exists.
			Control oldEditor = editor.getEditor();
			if (oldEditor != null) oldEditor.dispose();
			int[] selections = grid.getSelectionIndices();
			grid.remove(selections);
			// Runs again after removal because the selection is gone and the button must be
			// disabled.
			updateButtons();
		}
	};
	
    /**
     * A read-only wrapping Text spanning both layout columns; its background is copied from the
     * composite so it looks like a label while still wrapping.
     */
    private void buildNote(){
        Text noteText = new Text(this, SWT.WRAP | SWT.MULTI);
        noteText.setText(UiMessages.tableNote);
        noteText.setEditable(false);
        noteText.setBackground(getBackground());
        GridData noteLabelGridData = new GridData();
        noteLabelGridData.horizontalSpan = 2;
        noteLabelGridData.horizontalAlignment = SWT.FILL;
        noteLabelGridData.verticalAlignment = SWT.FILL;
        noteLabelGridData.grabExcessHorizontalSpace = true;
        noteText.setLayoutData(noteLabelGridData);
    }
    
}
