/*
 * Presents a four-column SWT table in which the user enters field names, picks types and modifiers
 * and types initial values, and reports whether the input is valid to the owning wizard page. A
 * mouse click on a cell disposes any open cell editor and places a new Text or combo over that
 * cell through one shared TableEditor. The editor's focus-lost and selection listeners copy the
 * edited text back into the row. Filling a cell of the trailing empty row appends a fresh empty
 * row. collectRows then rebuilds the list that getRows exposes, and after name and type edits its
 * result sets the page's completion state.
 */
package com.miremex.ui;

import com.xj.miremex.components.combo.ALCombo;
import com.xj.miremex.objectmodel.elements.JavaClass;
import com.xj.miremex.objectmodel.elements.Model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.JavaConventions;
import org.eclipse.jface.dialogs.DialogPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * Editable table of new fields: name, type, modifier and initial value.
 */
class FieldEditorComposite extends Composite {
	
	/**
	 * Indices follow the order in which createTable creates the columns, so the modifier column is
	 * 2 and the value column is 3.
	 */
	private static final int NAME_COLUMN = 0;
	private static final int TYPE_COLUMN = 1;
	private static final int VALUE_COLUMN = 3;
	private static final int MODIFIER_COLUMN = 2;
	
	// always the empty last row; filling it in appends a new empty row
	private TableItem placeholderItem;
	/**
	 * Widget data key for a Boolean. True means the editor's text is written back to the cell on
	 * focus loss; false means the cell's original text is restored.
	 */
	private final String FIELD_STATUS_KEY = "field name validation status ok key";

	/**
	 * Rebuilt from scratch by every collectRows call and holds only complete rows, in table order.
	 */
	private List<SelectedElement> rows = new LinkedList<SelectedElement>();
	/**
	 * Data key for the type combo's write-back flag; the modifier combo also sets it, but only the
	 * type combo's focus listener reads it.
	 */
	private final String TYPE_STATUS_KEY = "java type name validation status ok key";
	private Label statusLabel;
	private OptionsWizardPage2 wizardPage;
	private Table table;
	/**
	 * Shared by all cells, so only one editor control is open at a time; mouseDown disposes the
	 * previous one before opening another.
	 */
	private TableEditor tableEditor;
	private Model model;

	/**
	 * The page receives the editors' messages and completion state, and the model supplies the
	 * extra type choices offered in the type combo.
	 */
	public FieldEditorComposite(Composite parent, int style, OptionsWizardPage2 stepPage, Model model) {
		super(parent, style);
		
		this.wizardPage = stepPage;
		
		this.model=model;
		
		initLayout();
	}

	/**
	 * Builds the table with one initial empty row, which becomes the first placeholderItem, plus a
	 * TableEditor that stretches each editor to the full cell width.
	 */
	private void createTable() {
		GridData gd;

		gd = new GridData();
		gd.horizontalAlignment = org.eclipse.swt.layout.GridData.FILL;
		gd.verticalAlignment = org.eclipse.swt.layout.GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;

		table = new Table(FieldEditorComposite.this, SWT.BORDER | SWT.FULL_SELECTION);
		table.setHeaderVisible(true);
		table.setToolTipText("");

		table.setLayoutData(gd);
		table.setLinesVisible(true);
		table.addMouseListener(new TableMouseListener());
		
		TableColumn nameColumn = new TableColumn(table, SWT.NONE);
		nameColumn.setWidth(80);
		nameColumn.setText(UiMessages.nameColumnTitle);
		
		TableColumn typeColumn = new TableColumn(table, SWT.NONE);
		typeColumn.setWidth(80);
		typeColumn.setText(UiMessages.typeColumnTitle);

		TableColumn modifierColumn = new TableColumn(table, SWT.NONE);
		modifierColumn.setWidth(100);
		modifierColumn.setText(UiMessages.modifierColumnTitle);

		TableColumn valueColumn = new TableColumn(table, SWT.NONE);
		valueColumn.setWidth(120);
		valueColumn.setText(UiMessages.valueColumnTitle);
		
		
		placeholderItem = new TableItem(table, SWT.NONE);
		placeholderItem.setText("");

		tableEditor = new TableEditor(table);
		tableEditor.grabHorizontal = true;
		tableEditor.horizontalAlignment = SWT.LEFT;
	}

	private void initLayout() {
		GridLayout dialogLayout;

		// Single-column grid with 15-pixel side margins; the table created next fills and grabs
		// all the extra space.
		dialogLayout = new GridLayout();
		dialogLayout.marginWidth = 15;
		setLayout(dialogLayout);

		createTable();
		this.setSize(new org.eclipse.swt.graphics.Point(335, 269));
	}

	/**
	 * Collects the filled rows, skipping the empty last row.
	 * @return false if a row has only one of name and type
	 */
	private boolean collectRows() {
		rows.clear();
		

		// Stops one short of the item count so that the trailing placeholder row is skipped. With
		// only the placeholder present, the loop does not run, rows stays empty and the result is
		// true.
		for (int i = 0; i < table.getItemCount() - 1; i++) {
			SelectedElement info = new SelectedElement();
			info.type = table.getItem(i).getText(TYPE_COLUMN);
			info.name = table.getItem(i).getText(NAME_COLUMN);
			// A row with both name and type blank is skipped, for example a row in which only the
			// value cell was filled.
			if (info.type.equals("") && info.name.equals("")) {
				continue;
			}
			// Example: name "count" with an empty type returns false at once, leaving rows holding
			// only the complete rows before it.
			if (info.type.equals("") || info.name.equals("")) {
				return false; 
			}
			
			info.modifier = table.getItem(i).getText(MODIFIER_COLUMN);
			// The combo's "default" choice is stored as an empty modifier string.
			if(info.modifier.equals("default")){
				info.modifier="";
			}
			
			info.value = table.getItem(i).getText(VALUE_COLUMN);
			rows.add(info);
		}

		return true;
	}

	public Collection<SelectedElement> getRows() {
		// The view is not a copy, so it reflects later collectRows calls.
		return Collections.unmodifiableCollection(rows);
	}
	
	private class TableMouseListener extends MouseAdapter {
		public void mouseDown(MouseEvent event) {
			// The current editor is disposed before the clicked cell is looked up, so a click
			// outside every row simply closes it.
			Control old = tableEditor.getEditor();
			if (old != null)
				old.dispose();

			Point pt = new Point(event.x, event.y);
			final TableItem clickedItem = table.getItem(pt);
			if (clickedItem == null)
				return;
			int row_index = table.indexOf(clickedItem);
			final TableItem row = table.getItem(row_index);

			// Finds the column whose cell bounds contain the click point and opens that column's
			// editor.
			for (int i = 0; i < table.getColumnCount(); i++) {
				final int column = i;
				if (row.getBounds(i).contains(pt)) {
					switch (column) {
					case VALUE_COLUMN:
						final Text valueText = new Text(table, SWT.NONE);
						final String valueName = clickedItem.getText(column);
						valueText.setText(valueName);
						// The value editor never sets this flag to false, so its text is always
						// written back.
						valueText.setData(FIELD_STATUS_KEY, true);
						valueText.setFocus();
						valueText.selectAll();
						tableEditor.setEditor(valueText, clickedItem, column);

						valueText.addFocusListener(new FocusAdapter() {
							public void focusLost(FocusEvent e) {
								if (((Boolean) e.widget
										.getData(FIELD_STATUS_KEY)).booleanValue()) {
									String name = valueText.getText();
									clickedItem.setText(column, name);
									if (!name.equals("")) {
										// A non-empty value typed into the placeholder row turns
										// it into a real row and appends a new empty placeholder.
										if (placeholderItem.equals(clickedItem)) {
											placeholderItem = new TableItem(table,
													SWT.NONE);
											placeholderItem.setText("");
										}
									}
									// Refreshes rows without changing the page's completion state.
									collectRows();

								} else
									clickedItem.setText(column, valueName);
							}
						});

						break;
					case NAME_COLUMN:
						final Text nameText = new Text(table, SWT.NONE);
						final String name = clickedItem.getText(column);
						nameText.setText(name);
						// Starts true; the modify listener sets it to false while the name is
						// invalid or duplicated, so focus loss then restores the original name.
						nameText.setData(FIELD_STATUS_KEY, true);
						nameText.setFocus();
						nameText.selectAll();
						tableEditor.setEditor(nameText, clickedItem, column);

						nameText.addFocusListener(new FocusAdapter() {
							public void focusLost(FocusEvent e) {
								if (((Boolean) e.widget
										.getData(FIELD_STATUS_KEY)).booleanValue()) {
									String name = nameText.getText();
									clickedItem.setText(column, name);
									if (!name.equals("")) {
										if (placeholderItem.equals(clickedItem)) {
											placeholderItem = new TableItem(table,
													SWT.NONE);
											placeholderItem.setText("");
										}
									}

								} else
									clickedItem.setText(column, name);
								// Clears validation messages and recomputes completion from all
								// rows, so a reverted invalid name no longer blocks the page.
								wizardPage.setMessage(null);
								wizardPage.setErrorMessage(null);
								wizardPage.setPageComplete(collectRows());
								wizardPage.refreshButtons();
							}
						});

						nameText.addModifyListener(new ModifyListener() {
							@Override
							public void modifyText(ModifyEvent e) {
								String name = nameText.getText();

								// An error, such as for "1abc", blocks the page and marks the text
								// not to be kept. A warning is shown as a message but still allows
								// completion.
								IStatus status = JavaConventions.validateFieldName(name);

								if (status != null && !status.isOK()) {
									if (status.getSeverity() == IStatus.WARNING) {
										wizardPage.setErrorMessage(null);
										wizardPage.setMessage((status.getMessage()),
												DialogPage.WARNING);
										nameText.setData(FIELD_STATUS_KEY, true);
									} else {
										wizardPage.setMessage(null);
										wizardPage.setErrorMessage(status.getMessage());
										nameText.setData(FIELD_STATUS_KEY, false);
									}
									
									wizardPage.setPageComplete(status.getSeverity() == IStatus.WARNING);
									wizardPage.refreshButtons();
									return;
								} else if (isUnique(name)) {
									nameText.setData(FIELD_STATUS_KEY, true);
									wizardPage.setMessage(null);
									wizardPage.setErrorMessage(null);
									wizardPage.setPageComplete(collectRows());
								} else {
									wizardPage.setMessage(null);
									wizardPage.setErrorMessage(String.format(DialogMessages.duplicateFieldNameFormat, name));
									nameText.setData(FIELD_STATUS_KEY, false);
									wizardPage.setPageComplete(false);
								}
								wizardPage.refreshButtons();
							}
							
							
							// Trims the tested name but compares it with the raw cell text. Typing
							// "x " while another row holds "x" therefore counts as a duplicate.
							private boolean isUnique(String testName) {
								// Checks every row except the placeholder and the row being
								// edited.
								for (int i = 0; i < table.getItemCount() - 1; i++) {
									String name = table.getItem(i).getText(0);
									if (table.getItem(i) != clickedItem && name.equals(testName.trim())) {
										return false;
									}
								}
								return true;								
							}
						});

						break;
					case TYPE_COLUMN:
						// An editable combo, so a type can be typed as well as picked. The list
						// offers primitives and String, then active object class names, then the
						// model's Java class names.
						final CCombo typeCombo = new ALCombo(table, SWT.NONE);
						List<String> activeClases = new ArrayList<String>();
						
						Collections.addAll(activeClases, model.getActiveObjectClassNames());
						typeCombo.add("boolean");
						typeCombo.add("char");
						typeCombo.add("byte");
						typeCombo.add("short");
						typeCombo.add("int");
						typeCombo.add("long");
						typeCombo.add("float");
						typeCombo.add("double");
						typeCombo.add("String");
						for (String aOClass : activeClases) {
							typeCombo.add(aOClass);
						}
						for (JavaClass javaClass : model.getJavaClasses()) {
							typeCombo.add(javaClass.getName());
						}

						final String typeName = clickedItem.getText(column);
						typeCombo.setText(typeName);
						// This flag is only ever set to true for the type combo, so focus loss
						// always writes the typed text back.
						typeCombo.setData(TYPE_STATUS_KEY, true);
						typeCombo.setFocus();
						tableEditor.setEditor(typeCombo, clickedItem, column);

						// Picking an item writes it to the cell at once, turns a placeholder row
						// into a real row if needed, and updates page completion.
						typeCombo.addSelectionListener(new SelectionAdapter() {
							  public void widgetSelected(SelectionEvent e) {
								  	if(!typeCombo.getText().equals(""))
								  		{clickedItem.setText(column, typeCombo.getText());
								    if(placeholderItem.equals(clickedItem)){
								    	placeholderItem=new  TableItem(table, SWT.NONE);
								    	placeholderItem.setText("");
								    	
								    }
								  		}
									typeCombo.setData(TYPE_STATUS_KEY, true);
									
									wizardPage.setPageComplete(collectRows());
									wizardPage.refreshButtons();
							  }
							});		
						
						typeCombo.addFocusListener(new FocusAdapter() {
							
							public void focusLost(FocusEvent e) {
								if (((Boolean) e.widget
										.getData(TYPE_STATUS_KEY)).booleanValue())
								{
								  	String type = typeCombo.getText();
								  	clickedItem.setText(column, type);
								    // An empty type is still written back, clearing the cell, but
								    // it never turns the placeholder into a real row.
								    if(!type.equals("")){
								    if(placeholderItem.equals(clickedItem)){
								    	placeholderItem=new  TableItem(table, SWT.NONE);
								    	placeholderItem.setText("");
								    	
								    }
								    }
								}
								else
									clickedItem.setText(column, typeName);
								wizardPage.setMessage(null);
								wizardPage.setErrorMessage(null);
								wizardPage.setPageComplete(collectRows());
								wizardPage.refreshButtons();
							}
						});

						break;
					case MODIFIER_COLUMN:
						// READ_ONLY restricts the modifier to the four listed choices.
						final CCombo modifierCombo = new ALCombo(table, SWT.READ_ONLY);
						modifierCombo.add("default");
						modifierCombo.add("private");
						modifierCombo.add("protected");
						modifierCombo.add("public");
							
						modifierCombo.setText(clickedItem.getText(column));
						modifierCombo.setData(TYPE_STATUS_KEY, false);
						modifierCombo.setFocus();
						tableEditor.setEditor(modifierCombo, clickedItem, column);
						modifierCombo.addSelectionListener(new SelectionAdapter() {
							  public void widgetSelected(SelectionEvent e) {
								  	// A non-empty selection is written to the cell and, on the
								  	// placeholder row, appends a new empty row.
								  	if(!modifierCombo.getText().equals(""))
								  		{clickedItem.setText(column, modifierCombo.getText());
								    if(placeholderItem.equals(clickedItem)){
								    	placeholderItem=new  TableItem(table, SWT.NONE);
								    	placeholderItem.setText("");
								    	
								    }
								  		}
									modifierCombo.setData(TYPE_STATUS_KEY, true);	
									
							  }
							});		
						
						modifierCombo.addFocusListener(new FocusAdapter() {
							
							public void focusLost(FocusEvent e) {
								// Only rebuilds rows; page completion is not recalculated here, so
								// a modifier change alone leaves the page state unchanged.
								collectRows();
							}
						});
						
						break;
					default:
						break;
					}
					
				}
				
					
			}
			
		}
	}
}
