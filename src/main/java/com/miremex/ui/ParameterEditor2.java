/*
 * Builds an SWT editor for a wizard's list of parameter specifications: a table on the left lists
 * parameter names, with a trailing add-link item, and panels on the right edit the selected
 * parameter's name, type and value source. Rows come from the wizard content's parameters list,
 * and edits reach them only through commitRow, which runs when another row is selected, when the
 * type combo gains focus, and from refresh2 or refreshSelection. Choosing a type disposes and
 * rebuilds the controls in editorPanel (an expression field, a weighted histogram, an option table
 * or an agent field, depending on agent mode and creation mode), then loadRowData fills them from
 * the row. Fields pointing at rebuilt widgets are checked with isLive before use. The constructor
 * creates no child widgets, so refresh2 must run before the editor shows anything.
 */
package com.miremex.ui;

import com.xj.miremex.MireMexCorePlugin;
import com.xj.miremex.ImageManager;
import com.xj.miremex.actions.code_wizard.CodeWizardDialog;
import com.xj.miremex.application.MireMexUIPlugin;
import com.xj.miremex.components.ImageConstants;
import com.xj.miremex.components.WidgetUtils;
import com.xj.miremex.components.table.CustomDistributionTableFactory;
import com.xj.miremex.components.table.TableToolbarDecorator;
import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.objectmodel.elements.TableFunctionValue;
import com.xj.miremex.objectmodel.elements.draw.util.EnumUtils;
import com.xj.miremex.objectmodel.elements.graphical.CustomDistribution;
import com.xj.miremex.objectmodel.elements.graphical.CustomDistributionTypeEnum;
import com.xj.miremex.objectmodel.elements.options.Option;
import com.xj.miremex.objectmodel.elements.options.OptionsList;
import com.xj.miremex.objectmodel.support.indication.ElementNameValidation;
import com.xj.miremex.util.ErrorHandlingUtils;
import com.xj.miremex.util.MutablePair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationListener;
import org.eclipse.jface.viewers.ColumnViewerEditorDeactivationEvent;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

/**
 * Component for editing parameter values. Includes table of parameter names and
 * entry fields for their values.
 * 
 */
public class ParameterEditor2 extends Composite {

	/**
	 * Supplies the options lists that buildOptionLists turns into name-to-list entries.
	 */
	private Model model;
	// Wizard page providing the agent creation model
	private ModelTypeWizardPage wizardContext;
	// Contains data for GUI table
	private List<ValueSpec> rows;
	private Text nameText;
	private Combo typeCombo;
	//Used to generate default name for newly created parameter
	private String defaultName = "parameter"; //$NON-NLS-1$

	private Table optionTable;

	/**
	 * Row whose editor values are still pending; tableSelectionListener commits it before showing
	 * another row, and -1 means nothing is pending.
	 */
	private int selectedRow = -1;

	private Text noteText;
	private Composite editorPanel;
	private Table mainTable;
	private Button expressionButton;
	private Button constantButton;
	private ValidationSupport nameValidator;
	/**
	 * Row the editors currently act on; the selection listeners, createOptionListControls and
	 * validateName index rows with it, so it must be a valid index into rows whenever those run.
	 */
	private int currentIndex;

	/**
	 * Added to the parameter column width in createParameterTable; it is not applied as an actual
	 * item height.
	 */
	private int rowHeight = 18;
	/**
	 * Set to false by lockEditors, after which addRowListener ignores clicks on the add link.
	 */
	private boolean editable = true;
	private Composite rowPanel;
	private Button distributionButton;
	private List<Button> toggleButtons = new ArrayList<Button>();
	private int tableWidth = 325;
	private Text optionNameText;
	private CLabel warningLabel;
	private boolean agentMode;
	/**
	 * Distribution shown in a freshly built histogram before any row's own distribution is loaded
	 * into it.
	 */
	private CustomDistribution histogramDistribution;
	private Image codeWizardIcon;

	/**
	 * Only stores references and loads icons; widgets are built later by refresh2 through
	 * buildLayout.
	 */
	public ParameterEditor2(Composite parent, Model model,
			ModelTypeWizardPage parentPage, boolean agentMode,
			AgentCreationModel creationModel) {
		super(parent, SWT.NONE);
		this.model = model;
		this.wizardContext = parentPage;
		this.agentMode = agentMode;
		this.nameValidator = new ValidationSupport(true);
		this.histogramDistribution = new CustomDistribution();
		histogramDistribution.setType(CustomDistributionTypeEnum.DISCRETE);
		// The editor works on this list itself rather than on a copy, so rows added or removed
		// here are seen through the wizard content's parameters.
		this.rows = this.wizardContext.getContent().parameters
				.get();
		ImageManager manager = new ImageManager(MireMexUIPlugin.getDefault()
				.getBundle().getSymbolicName());
		// Both icons are new Image objects built from image data, so this composite owns them and
		// dispose() releases them.
		hintIcon = new Image(Display.getCurrent(), manager
				.findImage("etool16/Hint_edit", ImageManager.ImageType.ROOT).getImageData()); //$NON-NLS-1$
		codeWizardIcon = new Image(Display.getCurrent(), manager
				.findImage("etool16/CodeWizard_edit", ImageManager.ImageType.ROOT).getImageData()); //$NON-NLS-1$
	}

	/**
	 * Creates the agent type text field with its label
	 */
	private Text createSharedTextField(Composite parent) {
		// Builds the field that holds an agent type name, used when the creation mode is
		// AGENT_TYPE_ONLY.
		Label label = new Label(parent, SWT.NONE);
		label.setText(Messages2.agentTypeLabel);
		// The widest of the three labels plus 10 pixels becomes the left offset of the field, and
		// alignFieldsTo gives nameText and typeCombo the same offset so the rows line up across
		// both panels.
		int maxWidth = WidgetUtils.getMaxLabelWidth(new String[] {
				Messages2.agentTypeLabel, Messages2.typeLabel, Messages2.defaultValueLabel });
		int labelWidth = maxWidth + 10;
		agentTypeText = new Text(parent, SWT.SINGLE | SWT.BORDER);
		FormData labelData = new FormData();
		labelData.top = new FormAttachment(agentTypeText, 0,
				SWT.CENTER);
		label.setLayoutData(labelData);
		FormData textData = new FormData();
		textData.left = new FormAttachment(0, labelWidth);
		textData.width = 150;
		textData.top = new FormAttachment(0, 5);
		agentTypeText.setLayoutData(textData);
		alignFieldsTo(labelWidth);
		return agentTypeText;
	}

	private void alignFieldsTo(int labelWidth) {
		// Skipped when the row controls have been disposed or not yet built, since their FormData
		// cannot be changed then.
		if (isLive(nameText) && isLive(typeCombo)) {
			((FormData) nameText.getLayoutData()).left = new FormAttachment(0,
					labelWidth);
			((FormData) typeCombo.getLayoutData()).left = new FormAttachment(0,
					labelWidth);
			rowPanel.layout();
		}
	}

	private Text createBoundTextField(Composite parent) {
		// Counterpart of createSharedTextField for SINGLE_AGENT mode; this field stretches to the
		// right edge instead of using a fixed width of 150.
		Label label = new Label(parent, SWT.NONE);
		label.setText(Messages2.singleAgentLabel);
		int labelWidth = WidgetUtils.getMaxLabelWidth(new String[] {
				Messages2.singleAgentLabel, Messages2.typeLabel, Messages2.defaultValueLabel }) + 10;
		singleAgentText = new Text(parent, SWT.SINGLE | SWT.BORDER);
		FormData labelData = new FormData();
		labelData.top = new FormAttachment(singleAgentText, 0,
				SWT.CENTER);
		label.setLayoutData(labelData);
		FormData textData = new FormData();
		textData.left = new FormAttachment(0, labelWidth);
		textData.right = new FormAttachment(100);
		textData.top = new FormAttachment(0, 5);
		singleAgentText.setLayoutData(textData);
		alignFieldsTo(labelWidth);
		return singleAgentText;
	}

	private void switchEditor(String displayText) {
		// Chooses which editor set to build for a type label; the option-list test comes first
		// because a custom type name matching an existing options list also counts as an option
		// list.
		ParameterType2 type = EnumUtils.getEnumByText(displayText,
				ParameterType2.values());
		if (isOptionListType(displayText)) {
			showOptionListEditor();
			return;
		}
		// A label that names no ParameterType2 value, such as a custom type name, gets the plain
		// expression field.
		if (type == null) {
			showCustomEditor();
			return;
		}
		switch (type) {
		// INT and DOUBLE both get the expression field plus the fixed-value histogram; BOOLEAN
		// gets only a non-selectable expression row, and STRING gets no value controls.
		case INT:
			showExpressionEditor();
			break;
		case DOUBLE: {
			showExpressionEditor();
		}

			break;
		case BOOLEAN:
			showConstantEditor();
			break;
		case OPTION_LIST:
			showOptionListEditor();
			break;
		case STRING:
			showDefaultEditor();
			break;
		}
	}

	public void refresh2() {
		// Called again, as on each visit of the page and at Finish, it keeps what the editors hold,
		// and the controls that it built before make way, with no row shown.
		refreshSelection();
		// Validator decorations are dropped before their widgets are disposed, so validate() does
		// not consult the old fields.
		nameValidator.disposeAll();
		for (Control child : getChildren()) {
			child.dispose();
		}
		selectedRow = currentIndex = -1;
		rows = wizardContext.getContent().parameters.get();
		// The option-list map is rebuilt on every refresh so lists added to the model since the
		// last visit are offered.
		buildOptionLists();
		buildLayout();
	}

	
	
	protected void selectTypeItem(ValueSpec row) {
		// Picks the option list whose name matches the parameter name after
		// IdentifierNames.normalize, ignoring case; with no match the first list is selected.
		String name = IdentifierNames.normalize(row.getName());
		int i = 0;
		for (String item : optionListCombo.getItems()) {
			if (name.equalsIgnoreCase(IdentifierNames
					.normalize(item))) {
				optionListCombo.select(i);
				return;
			}
			i++;
		}
		optionListCombo.select(0);
	}
	

	protected void populateOptionList(ValueSpec row, NamedStringList pattern) {
		// Each item of the list becomes one entry with weight "0.0", replacing whatever entries
		// the row had.
		List<MutablePair<String, String>> entries = new ArrayList<MutablePair<String, String>>();
		for (String item : pattern.getItems()) {
			entries.add(new MutablePair<String, String>(item, String.valueOf(0.0)));
		}
		row.setEntries(entries);
	}

	private void buildOptionLists() {
		// Maps each options list name to its option names in model order; a later list with a
		// repeated name replaces the earlier one.
		optionListsByName = new HashMap<String, NamedStringList>();
		for (OptionsList optionList : model.getOptionsLists()) {
			List<String> optionNames = extractOptionNames(optionList
					.getOptions());
			String listName = optionList.getName();
			optionListsByName.put(listName, new NamedStringList(listName,
					optionNames));
		}
	}

	private List<String> extractOptionNames(List<Option> options) {
		List<String> optionNames = new ArrayList<String>();
		for (Option o : options) {
			optionNames.add(o.getName());
		}
		return optionNames;
	}

	/**
	 * Checks if the custom type field names an existing option list or the
	 * provided label is the option list type
	 */
	private boolean isOptionListType(String displayText) {
		// optionNameText holds a custom type name only while visible, but any text it holds is
		// looked up whenever the widget is live.
		OptionsList optionList=null;
		if (isLive(optionNameText)) {
			optionList = model.getModel().findOptionsList(optionNameText.getText());
		}
		if (optionList != null
				|| displayText.equals(ParameterType2.OPTION_LIST.getText()))
			return true;
		return false;
	}

	public boolean isValid() {
		// The same negation of validate() enables the parameter table in the modify listeners, so
		// the page is valid exactly when the table can be used.
		return !nameValidator.validate();
	}

	public void refreshSelection() {
		// Lets the page save whatever the editors show into the current row before the rows are
		// read.
		commitRow(currentIndex);		
	}

	protected void buildLayout() {
		Composite parent = this;
		FormLayout layout = new FormLayout();
		layout.marginWidth = 15;
		parent.setLayout(layout);
		Label header = createHeaderLabel(parent);
		// The table sits below the header, and the vertical separator returned by
		// createBottomLabel sits to the table's right; rowPanel is attached to that separator.
		Table table = createParameterTable(parent, header);
		Label bottomLabel = createBottomLabel(parent, table, header);

		rowPanel = new Composite(this, SWT.NONE);
		rowPanel.setLayout(new FormLayout());
		FormData rowPanelData = new FormData();
		rowPanelData.left = new FormAttachment(bottomLabel, 20);
		rowPanelData.right = new FormAttachment(100, -15);
		// rowPanel holds the name and type fields; editorPanel below it is refilled on every type
		// change.
		rowPanelData.top = new FormAttachment(table, 0, SWT.TOP);
		rowPanel.setLayoutData(rowPanelData);

		editorPanel = new Composite(this, SWT.NONE);
		FormLayout editorLayout = new FormLayout();
		editorPanel.setLayout(editorLayout);
		FormData editorLayoutData = new FormData();
		editorLayoutData.top = new FormAttachment(rowPanel, 5);
		editorLayoutData.left = new FormAttachment(rowPanel, 0, SWT.LEFT);
		editorLayoutData.right = new FormAttachment(100, -15);
		editorLayoutData.bottom = new FormAttachment(100);
		editorPanel.setLayoutData(editorLayoutData);

		buildEditorControls(rowPanel);
		// Row controls start hidden and appear only when a parameter row is shown.
		setRowControlsVisible(false);
		if (wizardContext.getContent().useActiveClass.get())
			lockEditors();
		// A programmatic select does not fire SWT selection events, so the listener is invoked by
		// hand; with no parameters, item 0 is the add link and the editors stay hidden.
		mainTable.select(0);
		notifyWidget(mainTable, SWT.Selection);
		layout();
	}

	private Label createHeaderLabel(Composite parent) {
		Label header = new Label(parent, SWT.NONE);
		header.setText(String.format(Messages2.parametersTitle,
				wizardContext.getContent().elementName.get()));
		FormData headerData = new FormData();
		headerData.top = new FormAttachment(0, 10);
		headerData.left = new FormAttachment(0);
		header.setLayoutData(headerData);
		return header;
	}

	private Table createParameterTable(Composite parent, Control topAttachment) {
		// Column width is tableWidth - 27 + 18, so 241 pixels in agent mode and 191 otherwise.
		int tableWidth = agentMode ? 250 : 200;
		int buttonsOffset = 27;
		mainTable = new Table(parent, SWT.V_SCROLL | SWT.BORDER
				| SWT.FULL_SELECTION | SWT.RADIO);
		mainTable.setHeaderVisible(true);
		addColumn(mainTable, tableWidth - buttonsOffset + rowHeight, false,
				Messages2.parameterColumn);
		// One item per existing row in list order, so table index i and rows index i refer to the
		// same parameter.
		for (ValueSpec param : rows) {
			TableItem item = new TableItem(mainTable, SWT.NONE);
			item.setText(0, param.getName());
		}
		wizardContext.getContent().parametersEnabled.set(false);
		// This trailing item is the add-parameter link; addRowListener and tableSelectionListener
		// treat the last index as this link, not as a parameter.
		TableItem addLink = new TableItem(mainTable, SWT.NONE);
		addLink.setText(0, Messages2.addParameter);
		mainTable.addMouseListener(addRowListener);
		mainTable.addSelectionListener(tableSelectionListener);
		if (wizardContext.getContent().useActiveClass.get())
			addLink.setText(0, ""); //$NON-NLS-1$
		removeButton = new Button(parent, SWT.PUSH | SWT.FLAT);
		removeButton.setImage(ImageConstants.REMOVE_IMAGE);
		removeButton.addMouseTrackListener(new MouseTrackListener() {

			@Override
			public void mouseHover(MouseEvent e) {
			}

			@Override
			public void mouseExit(MouseEvent e) {
				removeButton.setImage(ImageConstants.REMOVE_IMAGE);
			}

			@Override
			public void mouseEnter(MouseEvent e) {
				// The highlighted image appears only while a row is selected.
				if(mainTable.getSelectionIndex()!=-1){
					removeButton.setImage(ImageConstants.REMOVE_IMAGE_OVER);
				}
			}
		});
		removeButton.setEnabled(false);
		removeButton.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				// Removes the item and the row at the same index, keeping the table and rows
				// aligned.
				int idx = mainTable.getSelectionIndex();
				mainTable.remove(idx);
				rows.remove(idx);
				// More than one item left means at least one parameter remains besides the link;
				// the previous row, or row 0, is then shown directly because setSelection fires no
				// selection event.
				if (mainTable.getItemCount() > 1) {
					int newSelection = idx == 0 ? 0 : idx - 1;
					selectedRow = -1;
					currentIndex = newSelection;
					mainTable.setSelection(newSelection);
					showRow(newSelection);
					// selectedRow is set only after showRow, so the next table selection commits
					// the editors into the newly shown row.
					selectedRow = newSelection;
				} else {
					// Only the add link remains, so nothing is pending and the editors are hidden.
					selectedRow = -1;
					currentIndex = selectedRow;
					removeButton.setEnabled(false);
					hideEditors();
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		FormData data = new FormData();
		data.left = new FormAttachment(0);
		data.top = new FormAttachment(topAttachment, 15);
		// The table stretches down to just above the remove button, which is pinned 3 pixels from
		// the bottom.
		data.bottom = new FormAttachment(removeButton, -1);
		mainTable.setLayoutData(data);
		data = new FormData();
		data.left = new FormAttachment(0, 1);
		data.bottom = new FormAttachment(100, -3);
		removeButton.setLayoutData(data);
		return mainTable;
	}

	private void hideEditors() {
		// editorPanel children are hidden rather than disposed, so their widget fields stay live
		// until the next type change.
		setRowControlsVisible(false);
		optionNameText.setVisible(false);
		for (Control c : editorPanel.getChildren()) {
			c.setVisible(false);
		}
	}

	private void lockEditors() {
		for (Button b : toggleButtons) {
			b.setEnabled(false);
		}
		// Each widget is checked because lockEditors can run before or after the row controls
		// exist.
		if (isLive(nameText))
			nameText.setEnabled(false);
		if (isLive(typeCombo))
			typeCombo.setEnabled(false);
		if (isLive(optionNameText))
			optionNameText.setEnabled(false);
		this.editable = false;
		removeButton.setEnabled(false);

	}
	private void addColumn(Table table, int width, boolean resize, String headerText) {
		TableColumn column = new TableColumn(table, SWT.LEAD);
		column.setResizable(resize);
		column.setWidth(width);
		column.setText(headerText);
		column.setAlignment(1);
	}

	/**
	 * Opens an in-place text editor over the given table cell
	 */
	private void openCellEditor(final Table table, final TableItem dataItem,
			Rectangle rect, final int col) {
		// The in-place editor is a Text laid over the cell by a TableEditor; every keystroke is
		// copied straight into the table item, so the table, not the Text, holds the value.
		final Text cellText = new Text(table, SWT.READ_ONLY);
		cellText.setBackground(table.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		cellText.setBounds(rect);
		cellText.setText(dataItem.getText(col));
		cellText.setEditable(true);
		cellText.selectAll();
		cellText.setFocus();
		final TableEditor editor = new TableEditor(table);
		editor.grabHorizontal = true;
		editor.horizontalAlignment = SWT.LEFT;
		editor.setEditor(cellText, dataItem, col);
		cellText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent event) {
				dataItem.setText(col, cellText.getText());
				// Column 1 holds weights, so each edit there rechecks the 100 percent total and
				// toggles the warning.
				if (col == 1) {
					isTotalValid(table);
				}
			}
		});
		cellText.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent event) {
				String text = dataItem.getText();
				int numRows = table.getItemCount();
				int idx = table.getSelectionIndex();
				// When a named row at or after the last item is left, a fresh empty item is
				// appended; for example, with 3 items and index 2, 3 - 2 = 1 and a blank row is
				// added for the next option.
				if (text != null && !text.isEmpty() && numRows - idx <= 1) {
					new TableItem(table, SWT.NONE);
				}
				// The editor Text is disposed on focus loss; the text it held already lives in the
				// table item.
				Control editorControl = editor.getEditor();
				if (editorControl != null) {
					editorControl.dispose();
				}
			}
		});
		// Index 1 of sourceCombo is the existing-list entry added in createOptionListControls.
		boolean existingListChosen = isLive(sourceCombo) && sourceCombo.getSelectionIndex() == 1;
		// Option names come from the list itself and cannot be renamed here
		if ((wizardContext.getContent().useActiveClass.get() || existingListChosen)
				&& col == 0 && table == optionTable) {
			cellText.setEditable(false);
		}
	}

	private MouseListener cellClickListener = new MouseAdapter() {
		@Override
		public void mouseDown(MouseEvent event) {
			// Uses the table's selected row and opens an editor over each column whose bounds
			// contain the click point.
			Table table = (Table) event.widget;
			int row = table.getSelectionIndex();
			if ( row<0 ) return;
			TableItem dataItem = table.getItem(row);
			Point point = new Point(event.x, event.y);

			for (int col = 0; col < table.getColumnCount(); col++) {
				Rectangle rect = dataItem.getBounds(col);
				if (rect.contains(point)) {
					openCellEditor(table, dataItem, rect, col);
				}
			}
		}
	};

	private MouseListener addRowListener = new MouseAdapter() {
		@Override
		public void mouseDown(MouseEvent event) {
			if (!editable)
				return;
			// Acts only when the selected item is the last one, the add link; a new item with a
			// default name is inserted before it and then selected.
			Table table = (Table) event.widget;
			int numRows = table.getItemCount();
			int idx = table.getSelectionIndex();
			if (numRows == idx + 1) {
				// For example, with 2 parameters and the link, numRows is 3 and idx 2; the new
				// item goes in at index 2, the link moves to 3, and index 2 is selected.
				TableItem addItem = new TableItem(table, SWT.NONE, numRows - 1);
				addItem.setText(0, defaultNameFor(idx));
				table.setSelection(idx);
			}
		}
	};
	private Map<String, NamedStringList> optionListsByName;
	private Text optionValueText;
	private Combo optionListCombo;
	/**
	 * Combobox for choosing whether the table is filled from a new option list
	 * or from an existing one
	 */
	private Combo sourceCombo;
	/**
	 * True when the new-option-list choice is active in sourceCombo.
	 */
	private boolean usingOptionList;
	private SelectionListener sourceSelectionListener = new SelectionAdapter() {
		public void widgetSelected(SelectionEvent event) {
			Combo box = (Combo) event.widget;
			// Compares against the new-option-list label, so any other choice counts as an
			// existing list.
			usingOptionList = box.getText().equals(Messages2.newOptionList);
			optionValueText.setVisible(usingOptionList);
			optionListCombo.setVisible(!usingOptionList);
			ValueSpec row = rows.get(currentIndex);
			// Switching source discards the row's entries; a new list starts with an empty table,
			// while an existing list is refilled through optionListSelectionListener when
			// optionListCombo is notified.
			row.getEntries().clear();
			if (usingOptionList) {
				loadTableRows(optionTable, row);
			} else {
				selectTypeItem(row);
				notifyWidget(optionListCombo, SWT.Selection);
			}
		}
	};
	private SelectionListener typeSelectionListener = new SelectionAdapter() {
		public void widgetSelected(SelectionEvent event) {
			Combo typeBox = (Combo) event.widget;
			// The chosen label is stored before editorPanel is rebuilt, because the rebuild
			// disposes the controls the type depends on.
			saveSelectedRow();
			// Removes optionValueText from the validator before the loop below disposes it.
			refreshValidation();
			for (Control child : editorPanel.getChildren()) {
				child.dispose();
			}
			setRowControlsVisible(true);
			// In agent mode switchEditor picks the controls; otherwise only option-list tables or
			// agent reference fields are built.
			if (agentMode) {
				switchEditor(typeBox.getText());
			} else {
				if (isOptionListType(typeBox.getText())) {
					// With useActiveClass no source controls exist, so the option table gets no
					// label anchor and sits at the top.
					Control labelSource = wizardContext
							.getContent().useActiveClass.get() ? null
							: createOptionListControls();
					createTableSection(editorPanel, 0, labelSource);
					editorPanel.layout();
				} else {
					AgentScope creationMode = wizardContext
							.getContent().creationMode.get();
					if (creationMode == AgentScope.AGENT_TYPE_ONLY) {
						Text typeText = createSharedTextField(editorPanel);
						// The guard skips rows not yet committed, which have no hint to show.
						if (rows.size() > currentIndex) {
							typeText.setText(rows.get(currentIndex).getHint());
						}
						editorPanel.layout();
					}
					if (creationMode == AgentScope.SINGLE_AGENT) {
						Text boundText = createBoundTextField(editorPanel);
						if (rows.size() > currentIndex) {
							boundText.setText(rows.get(currentIndex).getHint());
						}
						editorPanel.layout();
					}
				}
			}
			// Refills the rebuilt controls from the stored row; a new, uncommitted row keeps the
			// empty controls.
			if (rows.size() > currentIndex) {
				loadRowData(currentIndex);
			}
		}
	};
	private Text singleAgentText;
	private Label emptyOptionsLabel;
	private Composite histogramPanel;
	private TableToolbarDecorator<MutablePair<TableFunctionValue, TableFunctionValue>, TableFunctionValue> histogramToolbar;
	private CustomDistributionTableFactory histogramFactory;
	private ColumnViewerEditorActivationListener editorActivationListener = new ColumnViewerEditorActivationListener() {

		@Override
		public void beforeEditorDeactivated(
				ColumnViewerEditorDeactivationEvent event) {
			// Checks the histogram total each time a cell edit ends, so the warning follows the
			// edited values.
			if (isLive(histogramPanel))
				validateHistogramTotal();
		}

		@Override
		public void beforeEditorActivated(ColumnViewerEditorActivationEvent event) {
		}

		@Override
		public void afterEditorDeactivated(
				ColumnViewerEditorDeactivationEvent event) {
		}

		@Override
		public void afterEditorActivated(ColumnViewerEditorActivationEvent event) {
		}
	};
	private SelectionListener optionListSelectionListener = new SelectionAdapter() {
		public void widgetSelected(SelectionEvent event) {
			String name = ((Combo) event.widget).getText();
			// Stores the chosen list as the row's pattern, then replaces its entries with that
			// list's options at weight "0.0" and redraws the option table.
			NamedStringList pattern = optionListsByName.get(name);
			ValueSpec row = rows.get(currentIndex);
			row.setPattern(pattern);
			populateOptionList(row, pattern);
			loadTableRows(optionTable, row);
		}

	};
	private Text agentTypeText;
	private Button removeButton;
	private Image hintIcon;
	private Button codeWizardButton;
	/**
	 * Minimum width passed to every ColumnWeightData built by applyColumnWeights.
	 */
	private int minWidth = 0;
	private SelectionListener tableSelectionListener = new SelectionAdapter() {
		public void widgetSelected(SelectionEvent event) {
			Table table = (Table) event.widget;
			int row = table.getSelectionIndex();
			// The last table item is the "add parameter" link, not a parameter, so selecting it,
			// or nothing, saves the row being left and hides the editors instead of showing a row;
			// currentIndex stays on the row whose values the editors still hold.
			if (row == table.getItemCount() - 1 || row < 0) {
				if (selectedRow != -1) {
					commitRow(selectedRow);
				}
				removeButton.setEnabled(false);
				hideEditors();
				table.setSelection(-1);
				return;
			}
			// currentIndex moves to the new row before the old one is committed; commitRow takes
			// its index as a parameter, so the commit still goes to selectedRow.
			currentIndex = row;
			if (selectedRow != -1) {
				commitRow(selectedRow);
			}
			selectedRow = row;
			showRow(row);
			// A row shown beyond the end of rows is one just added from the link, so it is
			// committed at once to append it to rows.
			if (rows.size() <= selectedRow) {
				commitRow(selectedRow);
			}
			// Removal stays disabled in useActiveClass mode, matching lockEditors.
			removeButton.setEnabled(!wizardContext
					.getContent().useActiveClass.get());
		}
	};

	/**
	 * Stores the current row when the type combo gains focus
	 */
	private FocusListener focusListener = new FocusAdapter() {
		@Override
		public void focusGained(FocusEvent arg0) {
			// Saves the current row before the user picks a new type, since the type listener
			// disposes the editors that hold its values.
			commitRow(currentIndex);
		}
	};
	private Composite optionsColumnPanel;

	private Label createBottomLabel(Composite parent, Control leftAttachment,
			Control topAttachment) {
		// Vertical separator placed 20 pixels right of the table, running from below the header to
		// the bottom; rowPanel attaches to it.
		Label separator = new Label(parent, SWT.SEPARATOR | SWT.VERTICAL | SWT.SHADOW_IN);
		FormData separatorData = new FormData();
		separatorData.left = new FormAttachment(leftAttachment, 20);
		separatorData.top = new FormAttachment(topAttachment, 15);
		separatorData.bottom = new FormAttachment(100, 0);
		separator.setLayoutData(separatorData);
		return separator;
	}

	/**
	 * Creates name and type editors of the selected parameter
	 */
	private void buildEditorControls(Composite parent) {
		int verticalSpacing = 15;
		Label nameLabel = new Label(parent, SWT.NONE);
		nameLabel.setText(Messages2.nameLabel);
		// The name field is registered with nameValidator so its status takes part in validate().
		nameText = nameValidator.createTextWithDecoration(parent, SWT.BORDER, SWT.RIGHT | SWT.TOP, "", new StatusProvider() { //$NON-NLS-1$

			@Override
			public IStatus getStatus() {
				// A hidden name field reports OK so it does not block the page.
				if (!nameText.getVisible()) return Status.OK_STATUS;
				return validateName();
			}
		});
		Label typeLabel = new Label(parent, SWT.NONE);
		typeLabel.setText(Messages2.typeLabel);
		typeCombo = new Combo(parent, SWT.READ_ONLY);
		typeCombo.addSelectionListener(typeSelectionListener);
		typeCombo.addFocusListener(focusListener);
		// Items are added in ParameterType2.values() order; selectComboValue relies on that when
		// it selects by index.
		for (ParameterType2 type : ParameterType2.values()) {
			typeCombo.add(type.getText());
		}
		FormData nameLabelData = new FormData();
		nameLabelData.top = new FormAttachment(10);
		nameLabelData.left = new FormAttachment(0);
		nameLabel.setLayoutData(nameLabelData);
		FormData nameData = new FormData();
		nameData.left = new FormAttachment(nameLabel, 10);
		nameData.width = 150;
		nameData.top = new FormAttachment(nameLabel, 0, SWT.CENTER);
		nameText.setLayoutData(nameData);
		nameText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent event) {
				Text nameField = (Text) event.widget;
				int idx = mainTable.getSelectionIndex();
				TableItem item = mainTable.getItem(idx);
				// Only parameter rows are renamed in the table; the last item is the add link.
				if (idx >= 0 && idx < mainTable.getItemCount() - 1) {
					item.setText(0, nameField.getText());
				}
				// While a field is invalid the table is disabled, so the user cannot switch rows
				// with a bad name pending.
				mainTable.setEnabled(!nameValidator.validate());
				wizardContext.getWizard().getContainer().updateButtons();
			}
		});
		FormData typeLabelData = new FormData();
		typeLabelData.top = new FormAttachment(nameLabel, verticalSpacing);
		typeLabelData.left = new FormAttachment(nameLabel, 0, SWT.LEFT);
		typeLabel.setLayoutData(typeLabelData);
		FormData typeData = new FormData();
		typeData.top = new FormAttachment(typeLabel, 0, SWT.CENTER);
		typeData.left = new FormAttachment(nameText, 0, SWT.LEFT);
		typeData.right = new FormAttachment(nameText, 0, SWT.RIGHT);
		typeCombo.setLayoutData(typeData);
		// Text beside the type combo for a custom type name; selectComboValue shows it when a
		// row's label matches no ParameterType2 text.
		optionNameText = new Text(parent, SWT.BORDER);
		FormData optionNameData = new FormData();
		optionNameData.top = new FormAttachment(typeCombo, 0, SWT.CENTER);
		optionNameData.left = new FormAttachment(typeCombo, 10);
		optionNameData.right = new FormAttachment(100);
		optionNameText.setLayoutData(optionNameData);
		optionNameText.setVisible(false);
		layout();
	}

	/**
	 * Checks that the parameter name is unique, not reserved and a valid Java
	 * identifier
	 */
	private IStatus validateName() {
		String name = nameText.getText();
		boolean duplicate = false;
		// Duplicates are compared by identity against the current row, so the row being edited
		// never conflicts with its own stored name; the check is skipped while currentIndex is not
		// a stored row.
		if (rows.size() > currentIndex && currentIndex != -1) {
			for (ValueSpec row : rows) {
				if (rows.get(currentIndex) != row && name.equals(row.getName())) {
					duplicate = true;
				}
			}
		}
		if (duplicate) {
			return new Status(IStatus.ERROR, "unknown", ValidationMessages.duplicateName); //$NON-NLS-1$
		}
		// Names that are neither keywords nor reserved identifiers go on to the Java identifier
		// check; a reserved name returns the reserved-name error.
		if (!ReservedNames.KEYWORDS.contains(name) && !ReservedNames.IDENTIFIERS.contains(name)) {
			return ElementNameValidation.validateFieldNameForValidJavaIdentifier(name);
		}
		return new Status(IStatus.ERROR, "com.xj.miremex.core", 0, ValidationMessages.reservedName, null); //$NON-NLS-1$
	}

	private void setRowControlsVisible(boolean visible) {
		// Children are visited in creation order and the loop stops at optionNameText, which
		// buildEditorControls creates last, so its visibility is left to selectComboValue.
		for (Control control : rowPanel.getChildren()) {
			if (control == optionNameText) {
				return;
			}
			control.setVisible(visible);
		}
		rowPanel.layout();
	}

	/**
	 * Plain expression radio and text used by showCustomEditor; these controls get no listeners.
	 */
	private void createExpressionControls(Composite parent) {
		expressionButton = new Button(parent, SWT.RADIO);
		expressionButton.setText(Messages2.expressionOption);
		FormData radioData = new FormData();
		radioData.left = new FormAttachment(0);
		radioData.top = new FormAttachment(0, 15);
		expressionButton.setLayoutData(radioData);
		noteText = new Text(parent, SWT.BORDER);
		FormData textData = new FormData();
		textData.left = new FormAttachment(expressionButton, 0, SWT.LEFT);
		textData.top = new FormAttachment(expressionButton, 5);
		textData.right = new FormAttachment(100);
		noteText.setLayoutData(textData);
	}

	private Control createExpressionRow(Composite parent, boolean editable) {
		int hShift = 5;
		final Control firstChild;
		// Editable mode builds a radio that switches between expression and histogram; otherwise a
		// label stands in its place and nothing can be toggled.
		if (editable) {
			expressionButton = new Button(parent, SWT.RADIO);
			expressionButton.setText(Messages2.expressionLabel);
			expressionButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent event) {
					Button radio = (Button) event.widget;
					// Only selection acts: it turns off the histogram and enables the expression
					// field and code wizard, and clears constantButton when one exists.
					if (radio.getSelection()) {
						if (isLive(histogramPanel)) {
							WidgetUtils.setEnabled(histogramPanel, false);
						}
						noteText.setEnabled(true);
						codeWizardButton.setEnabled(true);
						if (isLive(constantButton))
							constantButton.setSelection(false);
					}
				}
			});
			firstChild=expressionButton;
		} else {
			Label label = new Label(parent, SWT.RADIO);
			label.setText(Messages2.expressionLabel);
			firstChild=label;
		}
		noteText = new Text(parent, SWT.BORDER);
		// The expression field and wizard button start disabled; they are enabled by the
		// expression radio's listener or by loadNoteText.
		noteText.setEnabled(false);
		codeWizardButton = new Button(parent, SWT.PUSH);
		codeWizardButton.setImage(codeWizardIcon);
		codeWizardButton.setEnabled(false);
		codeWizardButton.setToolTipText(ActionLabels.codeWizardTooltip);
		codeWizardButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				CodeWizardDialog dialog = new CodeWizardDialog();
				// Text produced by the dialog is inserted at the caret only when the dialog closes
				// with OK.
				if (dialog.open() == Window.OK) {
					noteText.insert(dialog.getResultString());
					noteText.setFocus();
				}
			}
		});
		FormData radioData = new FormData();
		radioData.left = new FormAttachment(0);
		radioData.top = new FormAttachment(0, 15);
		firstChild.setLayoutData(radioData);
		FormData textData = new FormData();
		textData.left = new FormAttachment(firstChild, 0, SWT.LEFT);
		textData.top = new FormAttachment(firstChild, 5);
		textData.right = new FormAttachment(codeWizardButton, -hShift);
		noteText.setLayoutData(textData);
		FormData buttonData = new FormData();
		buttonData.right = new FormAttachment(100);
		// On macOS the button is centered on the text field; on other systems it spans from below
		// the first control to the text field's bottom.
		if ("macosx".equals(Platform.getOS()))  //$NON-NLS-1$
		{
			buttonData.top = new FormAttachment(noteText, 0, SWT.CENTER);
		}
		else
		{
			buttonData.top = new FormAttachment(firstChild, 4);
			buttonData.bottom = new FormAttachment(noteText, 1, SWT.BOTTOM);
			
		}
		codeWizardButton.setLayoutData(buttonData);
		return noteText;
	}

	private Control createFixedValueToggle(Composite parent, Control sibling) {
		// Radio for a fixed-value distribution; choosing it enables the histogram panel, turns off
		// the expression controls and checks the 100 percent total.
		constantButton = new Button(parent, SWT.RADIO);
		constantButton.setText(Messages2.distributionLabel);
		constantButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				Button radio = (Button) event.widget;
				WidgetUtils.setEnabled(histogramPanel, radio.getSelection());
				if (radio.getSelection()) {
					noteText.setEnabled(false);
					codeWizardButton.setEnabled(false);
					expressionButton.setSelection(false);
					validateHistogramTotal();
				} else
					warningLabel.setVisible(false);
			}
		});
		FormData radioData = new FormData();
		if (sibling != null) {
			radioData.top = new FormAttachment(sibling, 10);
		}
		radioData.left = new FormAttachment(0);
		constantButton.setLayoutData(radioData);
		return constantButton;
	}

	private Control createDistributionToggle(Composite parent, Control sibling) {
		distributionButton = new Button(parent, SWT.CHECK);
		distributionButton.setText(Messages2.distributionLabel);
		distributionButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// Does nothing until the option table exists; it is created after this button in
				// showOptionListEditor.
				if(!isLive(optionTable))
					return;
				int table_width = optionTable.getSize().x;
				Button radio = (Button) event.widget;
				
				// Unchecked gives weights 100/0, which hides the weight column; checked splits the
				// width 50/50 so weights can be entered.
				if (!radio.getSelection()
						&& optionTable.getColumnCount() > 1) {
					applyColumnWeights(optionTable,optionsColumnPanel, 100, 0);
				} else {
					applyColumnWeights(optionTable,optionsColumnPanel, 50, 50);
				}
				optionsColumnPanel.layout();
				// isTotalValid sets the warning itself, and this line then overrides it so the
				// warning shows only when the distribution box is checked.
				warningLabel.setVisible(radio.getSelection()
						&& !isTotalValid(optionTable));
			}
		});
		FormData radioData = new FormData();
		radioData.top = sibling != null ? new FormAttachment(sibling, 15)
				: new FormAttachment(0, 15);
		radioData.left = new FormAttachment(0);
		distributionButton.setLayoutData(radioData);
		return distributionButton;
	}

	private Control createHistogramEditor(Composite parent,
			int verticalPadding, Control labelSource) {
		Label label = new Label(parent, SWT.NONE);
		label.setText(Messages2.distributionValuesLabel);
		histogramFactory = new CustomDistributionTableFactory();
		histogramToolbar = histogramFactory.getHistogramToolbarDecorator();
		histogramFactory.setCustomDistribution(histogramDistribution);
		FunctionTableActions actions = new FunctionTableActions();
		actions.initActions(histogramToolbar);
		// The histogram's distribution type follows the selected type name, for example the DOUBLE
		// or INT text.
		CustomDistributionTypeEnum histogramType = CustomDistributionTypeEnum
				.getFromJavaType(typeCombo.getText());
		histogramPanel = histogramFactory.createHistogramComposite(parent, null,
				actions.getArgumentEditAction(), actions.createDistributionEditAction(histogramType,histogramToolbar),actions.getValueEditAction(),
				actions.getAddAction(), actions.getRemoveAction(), actions.getPasteAction());
		// A new histogram starts from histogramDistribution's values; loadHistogram later swaps in
		// the row's own distribution.
		List<TableFunctionValue> values = histogramDistribution.getValues();
		histogramToolbar.setInput(values);
		histogramToolbar.getTableViewer().refresh();
		// Hooks validateHistogramTotal to the end of each cell edit through
		// editorActivationListener.
		histogramToolbar.getTableViewer().getColumnViewerEditor().addEditorActivationListener(editorActivationListener);
		FormData labelLayout = new FormData();
		labelLayout.left = new FormAttachment(0);
		labelLayout.top = new FormAttachment(labelSource, verticalPadding);
		label.setLayoutData(labelLayout);
		FormData data = new FormData();
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		data.top = new FormAttachment(label, verticalPadding);
		data.bottom = new FormAttachment(100);
		histogramPanel.setLayoutData(data);
		return histogramPanel;
	}

	private Control createTableSection(Composite parent, int verticalPadding,
			Control labelSource) {
		Label label = new Label(parent, SWT.NONE);
		// Agent mode uses the distribution-values label, otherwise the option-values label.
		label.setText(agentMode?Messages2.distributionValuesLabel:EditorLabels.optionValuesLabel);
		FormData labelLayout = new FormData();
		labelLayout.left = new FormAttachment(0);
		if (labelSource != null) {
			labelLayout.top = new FormAttachment(labelSource, 10);
		}
		label.setLayoutData(labelLayout);
		optionsColumnPanel = new Composite(parent, SWT.NONE);
		FormLayout weightLayout = new FormLayout();
		optionsColumnPanel.setLayout(weightLayout);
		FormData weightData = new FormData();
		weightData.left = new FormAttachment(0);
		weightData.right = new FormAttachment(100);
		weightData.top = new FormAttachment(label, verticalPadding);
		weightData.bottom = new FormAttachment(100, -30);
		optionsColumnPanel.setLayoutData(weightData);
		// The table lives in its own panel so a TableColumnLayout can size its columns by weight.
		optionTable = new Table(optionsColumnPanel, SWT.BORDER |SWT.V_SCROLL| SWT.FULL_SELECTION | SWT.RADIO);
					
		optionTable.setHeaderVisible(true);
		optionTable.setLinesVisible(true);
		// When a single agent is picked from an existing class, clicking an option records it
		// instead of opening cell editors.
		if (wizardContext.getContent().creationMode.get() == AgentScope.SINGLE_AGENT && 
				wizardContext.getContent().useActiveClass.get())
		{
			optionTable.addSelectionListener(new SelectionAdapter(){

				@Override
				public void widgetSelected(SelectionEvent e) {
					int i = optionTable.getSelectionIndex();
					ValueSpec current = rows.get(currentIndex);
					NamedStringList list = current.getPattern();
					if (i==-1||i>=list.getItems().size())
					{
						current.setOrder(0);
						current.setHint(""); //$NON-NLS-1$
					}
					else
					{
						// Stores the option's index and a hint of list name, dot, option name; for
						// example, list "Color" with "Red" at index 1 gives order 1 and hint
						// "Color.Red".
						current.setOrder(i);
						current.setHint(list.getName()+"."+list.getItems().get(i)); //$NON-NLS-1$
					}
				}				
			});
		}
		else {
			optionTable.addMouseListener(cellClickListener);
		}
		FormData data = new FormData();
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		data.top = new FormAttachment(0);
		data.bottom = new FormAttachment(100);
		optionTable.setLayoutData(data);
		// The table starts with one blank item to type the first option into.
		new TableItem(optionTable, SWT.NONE);
		addColumn(optionTable, 0, false, "Option"); //$NON-NLS-1$
		addColumn(optionTable, 0, false, "Total (%)"); //$NON-NLS-1$
		// Replaces the FormLayout set above; applyColumnWeights casts the panel's layout to
		// TableColumnLayout and fails without it.
		TableColumnLayout fillLayout = new TableColumnLayout();
		optionsColumnPanel.setLayout(fillLayout);
		// Weights 100 and 0 show only the option column until distributionButton asks for 50/50.
		applyColumnWeights(optionTable, optionsColumnPanel, 100, 0);
		createWarningLabel(parent, optionsColumnPanel);
		return optionTable;
	}

	private void applyColumnWeights(Table table, Composite panel, int... weights) {
		// Assigns weights[i] to column i, so the table needs at least as many columns as weights
		// are passed.
		for (int i = 0; i < weights.length; i++){
			((TableColumnLayout)panel.getLayout()).setColumnData(table.getColumn(i), new ColumnWeightData(weights[i], minWidth, true));
		}
	}

	private void createWarningLabel(Composite parent,
			Control labelSource) {
		// Replaces the warningLabel field, so only the latest label is toggled by the total
		// checks.
		warningLabel = new CLabel(parent, SWT.NONE);
		warningLabel.setImage(hintIcon);
		warningLabel.setText(Messages2.totalWarning);
		FormData warningLabelData = new FormData();
		warningLabelData.top = new FormAttachment(labelSource, 5);
		warningLabelData.left = new FormAttachment(0);
		warningLabel.setLayoutData(warningLabelData);
		warningLabel.setVisible(false);
	}

	/**
	 * Displays editors associated with selected row
	 */
	private void showRow(int index) {
		// An index past rows is a row just added from the link: it gets a default name and the
		// first type, and the selection event builds its editors.
		if (rows.size() <= index) {
			String name = defaultNameFor(index);
			nameText.setText(name);
			typeCombo.select(0);
			notifyWidget(typeCombo, SWT.Selection);
		} else {
			ValueSpec row = rows.get(index);
			setTextIfLive(nameText, row.getName());
			selectComboValue(typeCombo, row.getLabel());
			// The fired selection already calls loadRowData through typeSelectionListener; the
			// explicit call after it refills the controls again from the same row.
			notifyWidget(typeCombo, SWT.Selection);
			loadRowData(index);
		}
		// Focus and full selection on the name let the user overwrite it straight away.
		nameText.setFocus();
		nameText.selectAll();
	}

	/**
	 * Fills rows editors with data from value spec
	 */
	public void loadRowData(int index) {
		// Order matters: the option table is filled first, then option-list source controls, then
		// in agent mode the histogram, expression text and radios.
		ValueSpec row = rows.get(index);
		loadTableRows(optionTable, row);
		if (!wizardContext.getContent().useActiveClass.get() && isOptionListType(row.getLabel()))
		updateOptionsUi(row);
		if (!agentMode) {
			return;
		}
		loadHistogram(row);
		loadNoteText(noteText, row);
		loadRadioStates(row);

	}

	private void updateOptionsUi(ValueSpec row) {
		if (!isOptionListType(row.getLabel())) {
			return;
		}
		// Acts only when all four option-list source controls exist, which is not the case in
		// useActiveClass mode.
		if (isLive(emptyOptionsLabel) && isLive(sourceCombo) && isLive(optionListCombo) && isLive(optionValueText)) {
		hideOptionControls();
		NamedStringList pattern = row.getPattern();
		// A row with no pattern offers a new list: with no lists in the model only the label
		// shows, otherwise sourceCombo shows at index 0, and the text gets a unique name from the
		// parameter name.
		if (pattern == null) {
			if (optionListsByName.isEmpty())
				emptyOptionsLabel.setVisible(true);
			else {
				sourceCombo.setVisible(true);
				sourceCombo.select(0);
			}
			optionValueText.setVisible(true);
			
			String uniqueName = generateUniqueName(row.getName());
			optionValueText.setText(uniqueName);
			return;
		}
		if (pattern != null) {
			sourceCombo.setVisible(true);
		// A pattern whose name is in the model is an existing list: sourceCombo moves to index 1
		// and optionListCombo selects that name.
		if (optionListsByName.keySet().contains(pattern.getName())) {
			sourceCombo.select(1);
			optionListCombo.setVisible(true);
			int i = 0;
			for (String listName : optionListCombo.getItems()) {
				if (listName.equals(row.getPattern().getName())) {
					optionListCombo.select(i);
					break;
				}
				i++;
			}
			return;
		}
		// A pattern not found in the model is a new list defined earlier in this wizard, so its
		// name is put back in the text field.
		sourceCombo.select(0);
		optionValueText.setVisible(true);
		String oldName = pattern.getName();
		
		optionValueText.setText(oldName);
		return;
		}
		}
	}

	private void hideOptionControls() {
		if(isLive(emptyOptionsLabel))
			emptyOptionsLabel.setVisible(false);
		if(isLive(optionValueText))
		optionValueText.setVisible(false);
		if(isLive(optionListCombo))
		optionListCombo.setVisible(false);
		if(isLive(sourceCombo))
		sourceCombo.setVisible(false);
	}

	private String generateUniqueName(String parameterName) {
		Set<String> conflicting = new HashSet<String>();
		// Conflicts are the model's list names plus the pending list names of other option-list
		// rows; rows with the same parameter name are skipped so a row's own pending list does not
		// clash with itself.
		for (NamedStringList list :optionListsByName.values())
		{
			conflicting.add(list.getName());
		}
		for( ValueSpec row : rows)
		{
			if (row.getName().equals(parameterName))
				continue;
			if (row.getLabel().equals(ParameterType2.OPTION_LIST.getText())&&row.getPattern()!=null)
				conflicting.add(row.getPattern().getName());
		}
		// Capitalizes the first letter of the parameter name to form the list name. For example,
		// "color" gives "Color", made unique against existing and pending list names. An empty
		// name stays empty.
		String defaultName = parameterName.isEmpty() ? parameterName : parameterName.substring(0, 1).toUpperCase()
				+ parameterName.substring(1);
		return IdentifierNames.uniqueName(defaultName, conflicting);
	}

	private String defaultNameFor(int index) {
		// A stored row keeps its own name; a new row gets a name made unique from "parameter"
		// against all row names.
		if(rows.size()>index)
		return rows.get(index).getName();
		List<String> conflicting = new ArrayList<String>();
		for(ValueSpec row:rows){
			conflicting.add(row.getName());
		}
		return IdentifierNames.uniqueName(defaultName, conflicting);
	}

	/**
	 * Stores data from displayed controls to ValueSpec in list
	 */
	private void commitRow(int index) {
		// Exits early with no row selected or when the row controls are gone; row 0 with an empty
		// name is not stored.
		if(index==-1)
			return;
		if (!isLive(nameText))
			return;
		String name = nameText.getText();
		String label = currentTypeText();
		if (index == 0&&(name == null || name.isEmpty()))
			return;
		// A row not yet in rows is appended at the end with a default name before its values are
		// written.
		if (rows.size() <= index) {
			ValueSpec row = new ValueSpec.ValueSpecBuilder(defaultNameFor(index)).withLabel(label).build();
			rows.add(row);
		}
		if (mainTable.getItemCount() > index) {
			mainTable.getItem(index).setText(0, name);
		}
		ParameterType2 type = EnumUtils.getEnumByText(label,
				ParameterType2.values());
		// Option-list labels, including custom names of existing lists, are handled first; then
		// labels outside ParameterType2 are stored with the expression text as hint.
		if (isOptionListType(label)) {
			commitOptionListRow(index, name, label);
			return;
		}
		if (type == null) {
			commitDefaultRow(index, name, label);
			return;
		}
		ValueSpec row = rows.get(index);
		row.setName(name);
		row.setLabel(label);
		// The creation mode is checked before the type, so in AGENT_TYPE_ONLY or SINGLE_AGENT mode
		// every standard type is stored as an agent reference with the field's text as hint.
		AgentScope mode = wizardContext.getContent().creationMode.get();
		if (mode == AgentScope.AGENT_TYPE_ONLY) {
			if(agentTypeText!=null)
				row.setHint(agentTypeText.getText());
			row.setType(ParameterType.AGENT_TYPE);
			return;
		}
		if (mode == AgentScope.SINGLE_AGENT) {
			if (isLive(singleAgentText))
				row.setHint(singleAgentText.getText());
			row.setType(ParameterType.SINGLE_AGENT);
			return;
		}
		switch (type) {
		case INT:
			commitNumericRow(index, name, label);
			break;
		case DOUBLE:
			commitNumericRow(index, name, label);
			break;
		// BOOLEAN is stored like a numeric row, then its type is forced to EXPRESSION whatever the
		// radios say.
		case BOOLEAN:
			commitNumericRow(index, name, label);			
			rows.get(index).setType(ParameterType.EXPRESSION);
			break;
		case OPTION_LIST:
			commitOptionListRow(index, name, label);
			break;
		// Any other type, such as STRING, is stored with type NONE and keeps its previous hint.
		default:
			commitNoneRow(index, name, label);
			break;
		}
		return;
	}

	private void commitNumericRow(int index, String name, String label) {
		// Stores the expression text as hint, the histogram values as distribution, and then
		// derives the value type from the radio and checkbox states.
		String noteText = noteText();
		ValueSpec row = rows.get(index);
		row.setName(name);
		row.setLabel(label);
		row.setHint(noteText);
		applyHistogramValues(row);
		resolveSourceType(row);
	}

	private void commitDefaultRow(int index, String name, String label) {
		String noteText = noteText();
		ValueSpec row = rows.get(index);
		row.setName(name);
		row.setLabel(label);
		row.setHint(noteText);
	}

	private void commitNoneRow(int index, String name, String label) {
		ValueSpec row = rows.get(index);
		row.setName(name);
		row.setLabel(label);
		row.setType(ParameterType.NONE);
	}

	/**
	 * Stores data from selected option list row in output
	 */
	private void commitOptionListRow(int index, String name, String label) {
		List<MutablePair<String, String>> entries = readTableEntries();
		ValueSpec row = rows.get(index);
		row.setName(name);
		// The "other" label stands for a custom type, so the row is labelled with its pattern's
		// name.
		if (label.equals("other")) //$NON-NLS-1$
			row.setLabel(row.getPattern().getName());
		else {
			row.setLabel(label);
		}
		// Entries are replaced only when the option table exists, so a row edited without a table
		// keeps its entries.
		if (isLive(optionTable))
			row.setEntries(entries);
		resolveSourceType(row);
		applyOptionSelection(row);
		applyDistributionType(row);
	}

	/**
	 * Applies selected option list to selected row
	 * 
	 * @param row
	 */
	private void applyOptionSelection(ValueSpec row) {
		// Whichever source widget is visible decides the pattern: the existing-list combo selects
		// from the model map, and the new-list text builds a list from the row's entry names.
		if (isLive(optionListCombo) && optionListCombo.isVisible()) {
			String listName = optionListCombo.getText();
			row.setPattern(optionListsByName.get(listName));
			
		} else if (isLive(optionValueText)&&optionValueText.isVisible()) {
			String name = optionValueText.getText();
			NamedStringList pattern = new NamedStringList(name);
			for (MutablePair<String, String> entry : row.getEntries())
			{
				pattern.addItem(entry.getFirst());
			}
			row.setPattern(pattern);
			
			return;
		}
		else if(wizardContext.getContent().useActiveClass.get() && isLive(optionNameText)){
			// In useActiveClass mode the list is looked up by the custom type name shown beside
			// the type combo.
			String listName = optionNameText.getText();
			row.setPattern(optionListsByName.get(listName));
		}
	}

	/**
	 * Returns currently selected type, either custom or standard
	 */
	private String currentTypeText() {
		if (!isLive(typeCombo))
			return ""; //$NON-NLS-1$
		// A visible custom-name field overrides the combo, whose text is then "other".
		if (optionNameText.isVisible())
			return optionNameText.getText();
		return typeCombo.getText();
	}

	private String noteText() {
		// Gives an empty string once the expression field has been disposed by a type change.
		return isLive(noteText) ? noteText.getText() : ""; //$NON-NLS-1$
	}

	/**
	 * Returns current entries from optionTable
	 */
	private List<MutablePair<String, String>> readTableEntries() {
		List<MutablePair<String, String>> entries = new ArrayList<MutablePair<String, String>>();
		if (isLive(optionTable))
			for (TableItem dataItem : optionTable.getItems()) {
				String entryName = dataItem.getText(0);
				String probability = dataItem.getText(1);
				// Rows with no option name, such as the trailing blank row, are skipped; items
				// ("Red","60"), ("Blue","40"), ("","") give two pairs.
				if (entryName!=null&&!entryName.isEmpty()){
					entries.add(new MutablePair<String, String>(entryName,
						probability));
				}
			}
		return entries;
	}

	private List<TableFunctionValue> readHistogramValues() {
		// Without a histogram panel the result is an empty list, which clears the row's
		// distribution values on commit.
		if (!isLive(histogramPanel))
			return Collections.emptyList();
		List<TableFunctionValue> tableInput = histogramToolbar.getModelInput();
		// Copied into a new list so the row does not keep the viewer's input list itself; the
		// elements are shared.
		List<TableFunctionValue> values = new ArrayList<TableFunctionValue>();
		for (TableFunctionValue value : tableInput) {
			values.add(value);
		}
		return values;
	}

	private void applyHistogramValues(ValueSpec row) {
		CustomDistribution distr = row.getDistribution();
		// A row with no distribution gets a new one, so later code can set its type.
		if (distr == null) {
			distr = new CustomDistribution();
		}
		distr.setValues(readHistogramValues());
		row.setDistribution(distr);
		applyDistributionType(row);
	}

	/**
	 * Stores the chosen type of the current row
	 */
	private void saveSelectedRow() {
		// Skipped when no stored row is selected, for example while a newly added row is being
		// shown.
		if (currentIndex == -1 || rows.size() == 0
				|| rows.size() <= currentIndex)
			return;
		ValueSpec row = rows.get(currentIndex);
		String chosenType = currentTypeText();
		row.setLabel(chosenType);
		applyDistributionType(row);
	}

	private void applyDistributionType(ValueSpec row) {
		CustomDistribution distribution = row.getDistribution();
		String chosenType = row.getLabel();
		// A label that maps to a distribution type sets it directly; option-list labels get
		// OPTIONS, and anything else leaves the type unchanged.
		CustomDistributionTypeEnum distributionType = CustomDistributionTypeEnum
				.getFromJavaType(chosenType);
		if (distributionType != null) {
			distribution.setType(distributionType);
		} else if (isOptionListType(chosenType))
			distribution.setType(CustomDistributionTypeEnum.OPTIONS);
	}

	/**
	 * Sets source type based on selected widgets
	 * 
	 * @param row
	 */
	private void resolveSourceType(ValueSpec row) {
		// Later checks override earlier ones: entries give OPTION_LIST or, with the distribution
		// box checked, CUSTOM_DISTRIBUTION; a selected fixed-value radio gives
		// CUSTOM_DISTRIBUTION; a selected expression radio gives EXPRESSION over both.
		ParameterType type = ParameterType.NONE;
		List<MutablePair<String, String>> entries = row.getEntries();
		CustomDistribution distribution = row.getDistribution();
		if (entries != null) {
			if (!isLive(distributionButton)) {
				type = ParameterType.OPTION_LIST;
			} else
				type = distributionButton.getSelection() ? ParameterType.CUSTOM_DISTRIBUTION
						: ParameterType.OPTION_LIST;
		}
		if (distribution != null && isLive(constantButton) && constantButton.getSelection()) {
			type = ParameterType.CUSTOM_DISTRIBUTION;
		}
		if (isLive(expressionButton) && expressionButton.getSelection()) {
			type = ParameterType.EXPRESSION;
		}
		row.setType(type);
	}

	private void notifyWidget(Widget widget, int type) {
		// Builds a synthetic event and runs the widget's listeners at once, so callers can reuse
		// listener logic after setting a state in code.
		Event event = new Event();
		event.widget = widget;
		event.type = type;
		if (widget != null && !widget.isDisposed())
			widget.notifyListeners(type, event);
	}

	private boolean isLive(Control textWidget) {
		// Many widget fields keep pointing at disposed widgets after editorPanel is rebuilt, so
		// this check guards each use.
		if (textWidget == null || textWidget.isDisposed())
			return false;
		return true;
	}

	private void setTextIfLive(Text widget, String value) {
		if (isLive(widget))
			widget.setText(value);
	}

	private void selectComboValue(Combo combo, String label) {
		// The custom-name field is cleared first so a previous row's custom type does not carry
		// over.
		if(isLive(optionNameText))
			optionNameText.setText(""); //$NON-NLS-1$
		if (!isLive(combo))
			return;
		String otherText = "other"; //$NON-NLS-1$
		// A leftover "other" item from a previous row is removed unless it sits at index 0.
		if (combo.indexOf(otherText) > 0)
			combo.remove(otherText);
		int i = 0;
		// Combo index i matches ParameterType2.values()[i] because buildEditorControls added the
		// items in that order.
		for (ParameterType2 type : ParameterType2.values()) {
			if (label.equals(type.getText())) {
				combo.select(i);
				optionNameText.setVisible(false);
				return;
			}
			i++;
		}
		// A label outside the standard types is shown as "other" with its text in the custom-name
		// field.
		combo.add(otherText);
		combo.setText(otherText);
		optionNameText.setText(label);
		optionNameText.setVisible(true);
	}

	private void loadNoteText(Text widget, ValueSpec row) {
		if (!isLive(widget))
			return;
		String note = row.getHint();
		// A non-empty hint selects the expression radio; without an expression radio, as in the
		// constant or custom editors, all editorPanel children are enabled so the text can be
		// edited.
		if (note != null && !note.isEmpty()) {
			widget.setText(note);
			if (!isLive(expressionButton)) {
				for (Control child : editorPanel.getChildren()) {
					child.setEnabled(true);
				}
				return;
			} else
				expressionButton.setSelection(true);
			// The selection event lets the expression listener enable the text and wizard button
			// and turn off the histogram.
			notifyWidget(expressionButton, SWT.Selection);
		} else {
			widget.setText(""); //$NON-NLS-1$
			if (!isLive(expressionButton)) {
				for (Control child : editorPanel.getChildren()) {
					child.setEnabled(true);
				}
				return;
			} else
				expressionButton.setSelection(false);
			notifyWidget(expressionButton, SWT.Selection);
		}
	}

	/**
	 * Fills table with current parameter data
	 */
	private void loadTableRows(Table table, ValueSpec row) {
		if (!isLive(table))
			return;
		List<MutablePair<String, String>> entries = row.getEntries();
		// clearAll empties the item texts but keeps the items, so the count can only grow here.
		table.clearAll();
		// With no entries the table stays blank and the distribution box is unchecked, which drops
		// the weight column.
		if (isLive(distributionButton) && (entries==null||entries.isEmpty())) {
			distributionButton.setSelection(false);
			notifyWidget(distributionButton, SWT.Selection);
			return;
		}
		TableItem[] items = table.getItems();
		// The loop adds entries.size() - items.length + 1 items whenever that is positive, leaving
		// one blank row at the end; with 1 item and 3 entries it adds 3, for 4 items.
		for (int i = 0; i <= entries.size() - items.length; i++) {
			new TableItem(table, SWT.NONE);
		}
		int i = 0;
		for (MutablePair<String, String> entry : entries) {
			String optionName = entry.getFirst() != null ? entry.getFirst()
					: ""; //$NON-NLS-1$
			String weight = entry.getSecond() != null ? entry.getSecond()
					: ""; //$NON-NLS-1$
			table.getItem(i).setText(0,optionName);
			table.getItem(i++).setText(1, weight);
		}
		// When picking a single agent from an existing class, the stored option index is
		// reselected.
		if (wizardContext.getContent().creationMode.get()==AgentScope.SINGLE_AGENT&&
				wizardContext.getContent().useActiveClass.get())
		{
			table.select(row.getOrder());
		}
		if (!agentMode) {
			return;
		}
		isTotalValid(table);
		// The distribution box follows the stored type, and the event resizes the columns to
		// match.
		distributionButton.setSelection(row.getType() == ParameterType.CUSTOM_DISTRIBUTION);
		notifyWidget(distributionButton, SWT.Selection);
	}

	private boolean isTotalValid(Table table) {
		double percents = 0.0;
		for(TableItem entry:table.getItems()){
			double value = 0.0;
			// Empty cells are skipped, unparsable text is logged and adds 0, and the sum must
			// equal exactly 100.0; "60" and "40" pass, while three cells of "33.3" give 99.9 and
			// show the warning.
			if (!entry.getText(1).isEmpty()){
				try{
				value = Double.parseDouble(entry.getText(1));
				}catch(NumberFormatException ex){
					ErrorHandlingUtils.log(MireMexCorePlugin.getDefault(), ex);
				}
				percents += value;	
			}
		}
		if(isLive(warningLabel))
			warningLabel.setVisible(percents != 100.0);
		if (percents == 100.0)
			return true;
		return false;
	}


	private void loadHistogram(ValueSpec row) {
		if (!isLive(histogramPanel))
			return;
		CustomDistribution distribution = row.getDistribution();
		// The factory and toolbar switch to the row's own distribution, so histogram edits act on
		// the row's values.
		histogramFactory.setCustomDistribution(distribution);
		List<TableFunctionValue> values = distribution.getValues();
		histogramToolbar.setInput(values);
		histogramToolbar.getTableViewer().refresh();
		validateHistogramTotal();
	}

	private boolean validateHistogramTotal() {
		try{
		// A NullPointerException, for example when no histogram toolbar has been created yet,
		// returns false without touching the warning label.
		List<TableFunctionValue> values = histogramToolbar.getModelInput();
		double sum = 0.0;
		for (TableFunctionValue entry : values) {
			sum+=entry.getValue();
		}
		if (isLive(warningLabel))
			warningLabel.setVisible(sum != 100.0);
		// The warning is shown whenever the values do not add up to exactly 100.0.
		if (sum == 100.0)
			return true;
		return false;
		}catch(NullPointerException e){
			return false;
		}
	}

	private void loadRadioStates(ValueSpec row) {
		// Each control is set from the stored type and then notified, so the enabling logic in its
		// listener runs as if the user had clicked.
		if (isLive(distributionButton)) {
			distributionButton.setSelection(row.getType() == ParameterType.CUSTOM_DISTRIBUTION);
			notifyWidget(distributionButton, SWT.Selection);
		}
		if (isLive(constantButton)) {
			constantButton.setSelection(row.getType() == ParameterType.CUSTOM_DISTRIBUTION
					||row.getType() == ParameterType.OPTION_LIST);
			notifyWidget(constantButton, SWT.Selection);

		}
		if (isLive(expressionButton)) {
			expressionButton.setSelection(row.getType() == ParameterType.EXPRESSION || row.getType() == ParameterType.NONE);
			notifyWidget(expressionButton, SWT.Selection);
		}
	}

	private void showExpressionEditor() {
		// The expression row comes first, the fixed-value radio below it, then the histogram and
		// its warning; the expression radio starts selected, which disables the histogram.
		Control toExpression = createExpressionRow(
				editorPanel, true);
		Control toFixedValue = createFixedValueToggle(editorPanel, toExpression);
		Control afterHistogram = createHistogramEditor(editorPanel, 10, toFixedValue);
		createWarningLabel(editorPanel, afterHistogram);
		expressionButton.setSelection(true);
		notifyWidget(expressionButton, SWT.Selection);
		editorPanel.layout();
		layout();
	}

	private void showConstantEditor() {
		// The expression row is built read-only, and its text starts disabled until loadNoteText
		// enables the panel's children.
		createExpressionRow(editorPanel,
				false);
		editorPanel.layout();
		layout();
	}

	private void showDefaultEditor() {
		// No value controls are built; only the layout is refreshed.
		editorPanel.layout();
		layout();
	}

	private void showOptionListEditor() {
		if (!wizardContext.getContent().useActiveClass.get())
			createOptionListControls();
		// The distribution checkbox is attached below sourceCombo, which in useActiveClass mode is
		// not rebuilt here.
		Control spaceSource = createDistributionToggle(editorPanel, sourceCombo);
		createTableSection(editorPanel, 10, spaceSource);
		editorPanel.layout();
		layout();
	}

	private void showCustomEditor() {
		// Custom types get the plain expression row without the histogram or code wizard.
		createExpressionControls(editorPanel);
		editorPanel.layout();
		layout();
	}

	private Control createOptionListControls() {
		
		// Item 0 is the new-list choice and item 1 the existing-list choice; other methods select
		// by these indices.
		sourceCombo = new Combo(editorPanel, SWT.READ_ONLY);
		sourceCombo.add(Messages2.newOptionList);
		sourceCombo.add(Messages2.existingOptionList);
		sourceCombo.select(0);
		sourceCombo.addSelectionListener(sourceSelectionListener);
		// Without any options lists in the model, a label replaces the source combo and a new list
		// is the only choice.
		sourceCombo.setVisible(!optionListsByName.isEmpty());
		emptyOptionsLabel = new Label(editorPanel, SWT.NONE);
		emptyOptionsLabel.setText(Messages2.newOptionList);
		emptyOptionsLabel.setVisible(optionListsByName.isEmpty());
		optionListCombo = new Combo(editorPanel, SWT.READ_ONLY);
		for (String listName : optionListsByName.keySet()) {
			optionListCombo.add(listName);
		}
		if (optionListCombo.getItemCount() > 0)
			optionListCombo.select(0);
		// The existing-list combo stays hidden until the existing-list choice is made.
		optionListCombo.setVisible(false);
		optionListCombo.addSelectionListener(optionListSelectionListener);
		FormData radioLayout = new FormData();
		radioLayout.top = new FormAttachment(0, 15);
		sourceCombo.setLayoutData(radioLayout);
		// The text starts with a list name made unique from the current parameter name, so
		// currentIndex must point at a stored row.
		String oldValue = generateUniqueName(rows.get(currentIndex).getName());
		optionValueText = nameValidator.createTextWithDecoration(editorPanel, SWT.BORDER, SWT.RIGHT, oldValue, new StatusProvider() {
			
			@Override
			public IStatus getStatus() {
				// A hidden field is OK; a visible one must not repeat a name in optionListCombo.
				if (!optionValueText.isVisible()) return Status.OK_STATUS;
				return ValueValidators.validateUniqueName(Arrays.asList(optionListCombo.getItems()), optionValueText.getText());
			}
		});
		optionValueText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent arg0) {
				// Each edit rechecks validation, disabling the parameter table and updating the
				// wizard buttons like the name field does.
				mainTable.setEnabled(!nameValidator.validate());
				wizardContext.getWizard().getContainer().updateButtons();
			}
		});
		optionValueText.setVisible(true);
		optionValueText.setMessage("Test"); //$NON-NLS-1$
		FormData typeLayout = new FormData();
		typeLayout.top = new FormAttachment(sourceCombo, 0, SWT.CENTER);
		typeLayout.left = new FormAttachment(sourceCombo, 0, SWT.LEFT);
		typeLayout.right = new FormAttachment(sourceCombo, 0, SWT.RIGHT);
		emptyOptionsLabel.setLayoutData(typeLayout);

		FormData comboData = new FormData();
		comboData.left = new FormAttachment(sourceCombo, 5);
		comboData.top = new FormAttachment(sourceCombo, 0,
				SWT.CENTER);
		optionListCombo.setLayoutData(comboData);

		FormData textFieldLayout = new FormData();
		textFieldLayout.left = new FormAttachment(optionListCombo, 0, SWT.LEFT);
		textFieldLayout.width = 150;
		textFieldLayout.top = new FormAttachment(optionListCombo, 0, SWT.CENTER);
		optionValueText.setLayoutData(textFieldLayout);
		return sourceCombo;
	}

	private void refreshValidation() {
			// Drops the option-list text from validation before the type listener disposes it,
			// then revalidates the rest.
			nameValidator.removeWidget(optionValueText);
			mainTable.setEnabled(!nameValidator.validate());
			wizardContext.getWizard().getContainer().updateButtons();
	}

	@Override
	public void dispose() {
		// Children are disposed first, then the composite, and finally the two icons made in the
		// constructor.
		WidgetUtils.disposeCompositeChildren(this);
		super.dispose();
		hintIcon.dispose();
		codeWizardIcon.dispose();
	}

	public void onActivate() {
	}

}
