/*
 * Shows an editable table of chart series, one row per series with a name, a type and an
 * expression, and turns its rows into ChartSeries objects. The table always ends with an empty
 * entry row: a mouse press opens an in-place editor over the clicked cell, and once the entry row
 * gets text a fresh empty row is appended. getChartData and isValid therefore treat the last row
 * as the entry row. A remove button beside the table deletes the selected row, and
 * updateRemoveButton keeps its enabled state in step with the selection while marking the owning
 * page complete.
 */
package com.miremex.ui;

import com.xj.miremex.ImageManager;
import com.xj.miremex.components.combo.ALCombo;
import com.miremex.ui.ChartData.ChartDataType;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.nebula.widgets.grid.GridEditor;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

public class ChartDataPage extends Composite {

	/**
	 * Owning wizard page; edits and selection changes call its setPageComplete(true).
	 */
	MonteCarloOutputPage page;
	
	private Grid grid;
	private GridEditor gridEditor;
	private Button removeButton;
	// empty last row used to add new entries
	private GridItem placeholderItem;
		
	private SelectionListener removeListener = new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
			
			// Disposes any open cell editor before deleting rows, so no editor stays drawn over a
			// row that is gone.
			Control oldEditor = gridEditor.getEditor();
			if (oldEditor != null) {				
				oldEditor.dispose();
			}
			
			int[] selectedItems = grid.getSelectionIndices();			
			// Removes every selected index, though updateRemoveButton enables the button only when
			// a single row other than the last is selected.
			grid.remove(selectedItems);
			
			updateRemoveButton();
		}
	};	
	
	public ChartDataPage(Composite parent, int style, MonteCarloOutputPage page) {
		super(parent, style);
		this.page = page;
		createControls();
	}
	
	private void createControls() {
		// Two columns: the grid and the remove button share the first row, and the note text below
		// spans both.
		setLayout(new GridLayout(2, false));
		
		createGrid();
		createNoteText();
	}
	
	private void createGrid() {
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		grid = new Grid(this, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI);
		grid.setLayoutData(gridData);
		grid.setLinesVisible(true);
		grid.setHeaderVisible(true);
				
		String[] columnNames = new String[] {UiMessages.nameColumn, UiMessages.typeColumn, UiMessages.expressionColumn};
		int[] columnSizes = new int[] {150, 100, 400};
		for (int i = 0; i < columnNames.length; i++) {
			GridColumn column = new GridColumn(grid, SWT.NONE);
			column.setText(columnNames[i]);
			column.setWidth(columnSizes[i]);
		}
		
		gridEditor = new GridEditor(grid);
		gridEditor.grabHorizontal = true;
		gridEditor.horizontalAlignment = SWT.LEFT;
		
		grid.addMouseListener(new CellEditorStarter());
		grid.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				updateRemoveButton();
			}
		});

		GridData buttonGridData = new GridData();
		buttonGridData.verticalAlignment = SWT.BEGINNING;
		
		removeButton = new Button(this, SWT.NONE);
		removeButton.setLayoutData(buttonGridData);
		removeButton.addSelectionListener(removeListener);

		ImageDescriptor img = ExperimentWizard.imageManager.findImage("Remove", ImageManager.ImageType.TOOLBAR);
		if (img != null) {
			// createImage allocates an operating-system image that SWT does not free by itself, so
			// it is disposed together with the button.
			final Image image = img.createImage();
			removeButton.setImage(image);
			removeButton.addDisposeListener(new DisposeListener() {
				
				@Override
				public void widgetDisposed(DisposeEvent e) {
					image.dispose();
				}
			});
		}

		// Initial entry row; it is the table's only row until something is typed into it.
		placeholderItem = new GridItem(grid, SWT.NONE);
		placeholderItem.setText("");
		
		updateRemoveButton();
	}
	
	private void updateRemoveButton() {
		int[] selectedItems = grid.getSelectionIndices();
		
		if (selectedItems.length > 0) {
			int index = selectedItems[0];
			// Enabled only for exactly one selected row that is not the last (entry) row. With
			// three rows (two series plus the entry row), selecting index 1 enables it, selecting
			// index 2 disables it, and selecting 0 and 1 together also disables it.
			removeButton.setEnabled(selectedItems.length == 1 && index < grid.getItemCount() - 1 ? true : false);
		} else {
			removeButton.setEnabled(false);
		}
		// Marks the page complete on every call, whatever the selection.
		page.setPageComplete(true);		
	}
	
	public ChartSeries[] getChartData() {
		List<ChartSeries> series = new ArrayList<ChartSeries>();
		ChartDataType dataType = null;
		
		// Stops one short of the item count to skip the entry row; with only the entry row present
		// the result is an empty array.
		for (int i = 0; i < grid.getItemCount() - 1; i++) {
			
			GridItem item = grid.getItem(i);
			
			String name = item.getText(0);
			// The type cell holds a display label, so it is mapped back to a ChartDataType.
			dataType = UILabelsProvider.getChartDataTypeByLabel(item.getText(1));
			String expression = item.getText(2);
			
			series.add(new ChartSeries(dataType, expression, name));
		}
		return series.toArray(new ChartSeries[series.size()]);
	}
	
	/**
	 * An empty grid returns false. A single row gets the same filled check as data rows, so a lone
	 * empty entry row is not accepted the way an empty last row is when data rows exist.
	 */
	public boolean isValid() {

		// a single row must be valid on its own
		if (grid.getItemCount() == 1)
			return TextMeasureUtils.hasFilledFrom(1, grid.getItem(0));
		
		// if there are more items
		else if (grid.getItemCount() > 1) {
			// check that all rows are correct until the last
			for (int i = 0; i < grid.getItemCount() - 1; i++) {
				if (!TextMeasureUtils.hasFilledFrom(1, grid.getItem(i)))
					return false;
			}
			// the last row must be empty or valid
			// The last row passes if either check holds.
			boolean empty = TextMeasureUtils.hasEmptyFrom(0, grid.getItem(grid.getItemCount() - 1));
			boolean validRow = TextMeasureUtils.hasFilledFrom(1, grid.getItem(grid.getItemCount() - 1));
			if (empty || validRow) {
				return true; 
			}			
			else
				return false;
		}
		// otherwise return false
		return false;
	}
	
	private void createNoteText() {
		Text noteText = new Text(this, SWT.MULTI | SWT.WRAP);
		noteText.setText(UiMessages.chartDataNote);
		noteText.setEditable(false);
		noteText.setBackground(getBackground());
		
		GridData gridData = new GridData();
		gridData.horizontalSpan = 2;
		gridData.horizontalAlignment = SWT.FILL;
		gridData.verticalAlignment = SWT.FILL;
		gridData.grabExcessHorizontalSpace = true;
		
		noteText.setLayoutData(gridData);
	}
	
	/**
	 * Edits are written straight into the grid item with no separate commit step, so getChartData
	 * always reads the latest text.
	 */
	private class CellEditorStarter extends MouseAdapter {
		
		public void mouseDown(MouseEvent e) {
			
			Control oldEditor = gridEditor.getEditor();
			if (oldEditor != null) {
				
				oldEditor.dispose();
			}
			
			Point pt = new Point(e.x, e.y);
			final GridItem item = grid.getItem(pt);
			
			if (item == null ) {
				return;
			}
			
			int row = grid.indexOf(item);
			int col = 0;
			final GridItem shownItem = grid.getItem(row);
			// Looks for the column whose cell bounds contain the press point; the editor is built
			// inside the match, so a press outside every column's bounds opens nothing.
			for (int i = 0; i < grid.getColumnCount(); i++) {
				if (shownItem.getBounds(i).contains(pt)) {
					col = i;
					
					final int colf = col;
					
					if (col == 1) {
						
						final CCombo combo = new ALCombo(grid, SWT.READ_ONLY);						
						for (ChartDataType dataType : ChartDataType.values()) {							
							combo.add(UILabelsProvider.getLabelByChartDataType(dataType));
						}
						combo.setText(item.getText(col));
						combo.setFocus();

						gridEditor.setEditor(combo, item, col);
						
						combo.addSelectionListener(new SelectionAdapter() {
							public void widgetSelected(SelectionEvent e) {
								if (!"".equals(combo.getText())) {
									item.setText(colf, combo.getText());
									if (placeholderItem == item) {
										placeholderItem = new GridItem(grid, SWT.NONE);
										placeholderItem.setText("");
									}
									page.setPageComplete(true);										
								}
							}
						});
						combo.addFocusListener(new FocusAdapter() {
							// On focus loss the combo text is written back even when empty, but
							// only a non-empty value turns the entry row into a data row.
							public void focusLost(FocusEvent e) {
								String s = combo.getText();
								item.setText(colf, s);

								if (!"".equals(s) && placeholderItem == item) {
									placeholderItem = new GridItem(grid, SWT.NONE);
									placeholderItem.setText("");
								}	
							}
						});						
					} else {

						final Text text = new Text(grid, SWT.NONE);
						text.setText(item.getText(col));
						text.setFocus();
						text.selectAll();
						
						gridEditor.setEditor(text, item, col);

						text.addModifyListener(new ModifyListener() { 
							public void modifyText(ModifyEvent e) { 							
								
								// Holds the text of whichever text column is being edited, name or
								// expression.
								String expression = text.getText(); 
								item.setText(colf, expression);
									
								String dataType = item.getText(1);
									// Typing into a row that has no type yet fills in the DEFAULT
									// label, so a row started from the name or expression column
									// always gets a type.
									if (!"".equals(expression) && "".equals(dataType)) {
										item.setText(1, UILabelsProvider.getLabelByChartDataType(ChartDataType.DEFAULT));
									}
									page.setPageComplete(true);
									
									// The first character typed into the entry row appends a new
									// entry row; later keystrokes find placeholderItem pointing at
									// the new row and add no more.
									if (!"".equals(expression) && placeholderItem == item) {
										placeholderItem = new GridItem(grid, SWT.NONE);
										placeholderItem.setText("");		
									}
							}	
						});						
					}
					
					updateRemoveButton();
				}
			}
		}
	}
}
