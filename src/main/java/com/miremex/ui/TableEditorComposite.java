/*
 * Edits a three-column table of type, name and value rows that getMappings turns into
 * ChartDataMapping objects. The grid always ends with an empty placeholder row. Editing that row
 * in a cell editor adds a new placeholder after it, so the user can keep adding rows. A mouse
 * click opens a combo or text editor on the clicked cell. A remove button deletes a single
 * selected row other than the last one, and each edit reports completion to the owning
 * CompareRunsResultPage.
 */
package com.miremex.ui;

import com.xj.miremex.ImageManager;
import com.xj.miremex.components.combo.ALCombo;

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
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;

public class TableEditorComposite extends Composite {

	private CompareRunsResultPage wizardPage;

	/**
	 * Created on the current display when the class loads, so the class must first be loaded on
	 * the UI thread, where Display.getCurrent() is not null.
	 */
	public static final Font dialogFont = new Font(Display.getCurrent(),
			"org.eclipse.jface.dialogfont", 10, SWT.NORMAL);

	private Grid grid;

	/**
	 * Holds at most one live editor control, which is disposed before a new cell is edited or rows
	 * are removed.
	 */
	private GridEditor cellEditor;

	/**
	 * Always refers to the last empty row added, and it is replaced when that row gets edited.
	 */
	private GridItem placeholderItem;

	private Button removeButton;

	private SelectionListener removeListener = new SelectionAdapter() {
		// The active editor is disposed first so no editor is left over a removed row.
		public void widgetSelected(SelectionEvent e) {
			Control control = cellEditor.getEditor();
			if (control != null) {
				control.dispose();
			}

			int[] indices = grid.getSelectionIndices();
			grid.remove(indices);
			updateButtons();
		}
	};

	public TableEditorComposite(Composite parent, int style,
			CompareRunsResultPage wizardPage) {
		super(parent, style);
		this.wizardPage = wizardPage;
		initLayout();
		createHint();
	}

	private void initLayout() {
		setLayout(new GridLayout(2, false));
		createGrid();
	}

	private void updateButtons() {
		int[] indices = grid.getSelectionIndices();
		if (indices.length > 0) {
			// Removal is allowed only for one selected row that is not the last. For example, with
			// 4 rows, selecting index 2 enables the button and selecting index 3 disables it.
			int firstIndex = indices[0];
			removeButton.setEnabled(indices.length == 1
					&& firstIndex < grid.getItemCount() - 1);
		} else {
			removeButton.setEnabled(false);
		}
		wizardPage.setPageComplete(true);
	}

	private void createGrid() {
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		grid = new Grid(this, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		grid.setLayoutData(gd);
		grid.setLinesVisible(true);
		grid.setHeaderVisible(true);

		GridColumn column = new GridColumn(grid, SWT.NONE);
		column.setText(UiMessages.typeColumnTitle);
		column.setWidth(100);

		column = new GridColumn(grid, SWT.NONE);
		column.setText(UiMessages.nameColumnTitle);
		column.setWidth(250);

		column = new GridColumn(grid, SWT.NONE);
		column.setText(UiMessages.valueColumnTitle);
		column.setWidth(400);

		cellEditor = new GridEditor(grid);
		cellEditor.grabHorizontal = true;
		cellEditor.horizontalAlignment = SWT.LEFT;
		grid.addMouseListener(new CellMouseListener());
		grid.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				updateButtons();
			}
		});

		GridData btnData = new GridData();
		btnData.verticalAlignment = SWT.BEGINNING;
		removeButton = new Button(this, SWT.NONE);
		removeButton.setLayoutData(btnData);
		removeButton.addSelectionListener(removeListener);
		ImageDescriptor removeImage = ExperimentWizard.imageManager.findImage(
				"Remove", ImageManager.ImageType.TOOLBAR); //$NON-NLS-1$
		if (removeImage != null) {
			final Image image = removeImage.createImage();
			removeButton.setImage(image);
			removeButton.addDisposeListener(new DisposeListener() {
				@Override
				public void widgetDisposed(DisposeEvent e) {
					image.dispose();
				}
			});
		}

		// Adds the first placeholder row, so an empty table starts with one item.
		placeholderItem = new GridItem(grid, SWT.NONE);
		placeholderItem.setText("");
		updateButtons();
	}

	public boolean isValid() {
		int total = grid.getItemCount();
		if (total > 0) {
			// The rows before the last must pass hasFilledFrom from column 0. The last row is
			// accepted if either helper reports true for it, and an empty grid is valid.
			for (int i = 0; i < total - 1; i++) // all but last should be filled
			{
				if (!TextMeasureUtils
						.hasFilledFrom(0, grid.getItem(i)))
					return false;
			}
			GridItem lastItem = grid.getItem(total - 1);
			if (TextMeasureUtils
					.hasEmptyFrom(0, lastItem) || TextMeasureUtils
					.hasFilledFrom(0, lastItem))
				return true;
			else
				return false;
		} else
			return true;
	}

	public ChartDataMapping[] getMappings() {
		List<ChartDataMapping> mapping = new ArrayList<ChartDataMapping>();
		// Stops before the last row, so the placeholder is never exported.
		for (int i = 0; i < grid.getItemCount() - 1; i++) {
			GridItem item = grid.getItem(i);
			// An empty type cell gives a null type, the primary option text gives PRIMARY, and any
			// other text gives SECONDARY. The value column (2) is passed before the name column
			// (1).
			mapping.add(new ChartDataMapping(item.getText(0).equals("") ? null : item.getText()
					.equals(UiMessages.primaryTypeOption) ? 
							ChartDataMapping.ChartDataType.PRIMARY : ChartDataMapping.ChartDataType.SECONDARY, item
					.getText(2), item.getText(1)));
		}
		return mapping.toArray(new ChartDataMapping[mapping.size()]);
	}

	private void createHint() {
		Text hintText = new Text(this, SWT.MULTI | SWT.WRAP);
		hintText.setText(UiMessages.mappingHint);
		hintText.setEditable(false);
		hintText.setBackground(getBackground());
		GridData hintData = new GridData();
		// Spans both layout columns, so the hint sits below the grid and the remove button.
		hintData.horizontalSpan = 2;
		hintData.horizontalAlignment = SWT.FILL;
		hintData.verticalAlignment = SWT.FILL;
		hintData.grabExcessHorizontalSpace = true;
		hintText.setLayoutData(hintData);
	}

	private class CellMouseListener extends MouseAdapter {
		@Override
		public void mouseDown(MouseEvent event) {
			Control oldEditor = cellEditor.getEditor();
			if (oldEditor != null) {
				oldEditor.dispose();
			}

			final Point point = new Point(event.x, event.y);
			// Clicks on the empty area below the rows find no item and only close the previous
			// editor.
			final GridItem clicked = grid.getItem(point);
			if (clicked != null) {
				int ind = grid.indexOf(clicked);
				final GridItem item = grid.getItem(ind);

				for (int c = 0; c < grid.getColumnCount(); c++) {
					Rectangle rect = item.getBounds(c);
					if (rect.contains(point)) {
						final int column = c;
						// The type column uses a read-only combo offering the two type options,
						// and the other columns use a plain text field.
						if (column == 0) {
							final CCombo combo = new ALCombo(grid, SWT.READ_ONLY);
							combo.add(UiMessages.primaryTypeOption);
							combo.add(UiMessages.secondaryTypeOption);
							// The initial text is set before the listener is added, so opening the
							// editor does not write back into the row.
							combo.setText(clicked.getText(column));
							combo.setFocus();
							cellEditor.setEditor(combo, clicked, column);
							combo.addSelectionListener(new SelectionAdapter() {
								@Override
								public void widgetSelected(SelectionEvent e) {
									if (combo.getText() != "") {
										clicked.setText(column, combo.getText());
										// Adding a new row here keeps an empty placeholder at the
										// end of the grid.
										if (placeholderItem == clicked) {
											// the placeholder row was edited, so add
											// a new placeholder at the end
											placeholderItem = new GridItem(grid,
													SWT.NONE);
											placeholderItem.setText(""); //$NON-NLS-1$
										}

										wizardPage.setPageComplete(true);
									}
								}
							});
						} else {
							final Text text = new Text(grid, SWT.NONE);
							text.setText(clicked.getText(column));
							text.setFocus();
							text.selectAll();

							cellEditor.setEditor(text, clicked, column);
							// Every keystroke is copied straight into the cell, so the grid is
							// current even if the editor is disposed without a commit step.
							text.addModifyListener(new ModifyListener() {
								@Override
								public void modifyText(ModifyEvent e) {
									String nsText = text.getText();
									clicked.setText(column, nsText);
									if(nsText != "" && placeholderItem == clicked ) { // the placeholder row was edited, so a new placeholder goes to the end
										placeholderItem = new GridItem(grid, SWT.NONE);
										placeholderItem.setText(""); //$NON-NLS-1$
									}
									
									wizardPage.setPageComplete(true);
								}
							});
						}
						// Runs after the editor opens, refreshing the remove button for the
						// current selection and marking the page complete.
						updateButtons();
					}
				}
			}
		}
	}
}
