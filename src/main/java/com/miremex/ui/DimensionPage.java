/*
 * Builds the wizard page content for naming a dimension and defining its values in one of three
 * ways: an editable table of name/value items, a range string, or items inherited from an existing
 * model dimension picked in a combo and checked in a table. The three radio buttons share one
 * listener that sets the mode field and tells the inner EditorPanel which control group to show.
 * Items cells are edited through a Text laid over the cell by a TableEditor. Its modify listener
 * posts errors on the wizard page, and its focus-loss handler commits or reverts the cell and
 * keeps usedNames and usedValues in step. Callers read the result afterwards through getMode,
 * getRangeText, getDimension, getValidItems, getCheckedReferences and isValidInput.
 */
package com.miremex.ui;

import static com.xj.miremex.objectmodel.elements.dimension.DimensionTypeEnum.enumeration;
import static com.xj.miremex.objectmodel.elements.dimension.DimensionTypeEnum.range;

import com.xj.miremex.ImageManager;
import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.objectmodel.elements.dimension.Dimension;
import com.xj.miremex.objectmodel.elements.dimension.DimensionItem;
import com.xj.miremex.objectmodel.elements.dimension.DimensionTypeEnum;
import com.xj.miremex.objectmodel.elements.references.DimensionItemReference;
import com.xj.miremex.objectmodel.support.indication.ElementNameValidation;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.JavaConventions;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * The items table, range text and reference table are fields of this outer class but are created
 * by the inner EditorPanel, so they are null until createControls has built that panel.
 */
class DimensionPage extends Composite {

  private WizardPageContainer wizard;
  /**
   * Starts as MODE_ITEMS to match the items radio being selected and the panel showing the items
   * table when the controls are built.
   */
  private int mode = MODE_ITEMS;
  /**
   * getMode returns one of these four values; the two reference modes are only set once the
   * inherit option or the combo has picked a dimension.
   */
  public static final int MODE_ITEMS = 0;
  public static final int MODE_RANGE = 1;
  public static final int MODE_REFERENCE_ITEMS = 2;
  public static final int MODE_REFERENCE_RANGE = 3;
  /**
   * -2 matches no combo index and not -1 ("no selection"), so the combo listener treats the first
   * pick of any entry as a change.
   */
  private int selectedIndex = -2;
  /**
   * Model dimension whose name is shown in the combo; set by populateDimensionCombo, the mode
   * listener and the combo listener, and used by getCheckedReferences to map checked rows back to
   * items.
   */
  private Dimension dimension;
  /**
   * When non-null, choosing the inherit option with no combo selection selects this dimension's
   * entry if the combo lists its name.
   */
  private Dimension initialDimension;
  private Button dimensionButton;
  private Button rangeButton;
  private Button itemsButton;
  private Combo dimensionCombo;
  private Table referenceTable;
  private Model model;
  private EditorPanel editorPanel;
  private Table itemsTable;
  private Text rangeText;
  private DimensionWizardPage wizardPage;
  private Text nameText;
  private Image hoverImage;
  private Image removeImage;
  private String initialName;
  /**
   * Texts of committed value cells; an edited value already in this set is reported as an invalid
   * item.
   */
  final HashSet<String> usedValues = new HashSet<String>();
  /**
   * Texts of committed name cells; an edited name already in this set is reported as already in
   * use. Entries leave the set when their row is removed or their cell text is replaced.
   */
  final HashSet<String> usedNames = new HashSet<String>();

  /**
   * SWT sends a selection event to the radio being deselected as well as the one being selected,
   * so the getSelection test lets only the newly chosen button act.
   */
  private SelectionListener modeSelectionListener = new SelectionAdapter() {
    @Override public void widgetSelected(SelectionEvent e) {
      Button b = (Button)e.widget;
      // Switching mode drops any error left by a cell editor of the previous mode.
      wizardPage.setErrorMessage(null);
      if(b.getSelection()) {
        editorPanel.layout(true);

        tableLabel.setVisible(true);

        // The inherit branch runs only if at least one dimension was listed in the combo.
        if(b.equals(dimensionButton) && dimensionCombo.getItemCount() > 0) {
          dimensionCombo.setEnabled(true);
          // With no combo selection, the first entry is taken when there is no initial dimension;
          // otherwise the entry with the initial dimension's name is selected. If that name is not
          // listed, the combo stays unselected and the mode is left unchanged.
          if(dimensionCombo.getSelectionIndex() == -1) {
            if(initialDimension == null) {
              dimensionCombo.select(0);
              int index = dimensionCombo.getSelectionIndex();
              String tableName = dimensionCombo.getItem(index);
              for(Dimension dimOfModel : model.getDimensions()) {
                if(dimOfModel.getName().equals(tableName)) {
                  dimension = dimOfModel;
                  break;
                }
              }
            }
            else {
              String[] itemNames = dimensionCombo.getItems();
              for (int i = 0; i < itemNames.length; i++) {
                if (itemNames[i].equals(initialDimension.getName())) {
                  dimensionCombo.select(i);
                  dimension = initialDimension;
                  break;
                }
              }
            }
          }
          // An enumeration dimension switches to the checkable reference table, filled from the
          // combo's entry. Any other type is treated as a range and copies the dimension's range
          // text into the range editor.
          if(dimensionCombo.getSelectionIndex() != -1) {
            if(dimension.getType().equals(enumeration)) {
              mode = MODE_REFERENCE_ITEMS;
              editorPanel.setMode(null);
              refreshTable(dimensionCombo);
            } else {
              mode = MODE_REFERENCE_RANGE;
              editorPanel.setMode(range);
              rangeText.setText(dimension.getRange());
            }
          }
        }//inherited from
        // Disabling the combo keeps the inherited choice fixed while the user defines their own
        // items or range.
        if(b.equals(itemsButton)) {
          editorPanel.setMode(enumeration);
          dimensionCombo.setEnabled(false);
          mode = MODE_ITEMS;
        }//items
        if(b.equals(rangeButton)){
          editorPanel.setMode(range);
          dimensionCombo.setEnabled(false);
          mode = MODE_RANGE;
        }//range
        
        editorPanel.layout(true);
        // Lets the wizard re-evaluate its buttons for the new mode.
        wizard.getContainer().updateButtons();
      } //if selection
    }
  };//modeSelectionListener
  /**
   * Used by the mode listener above; assigned in createControls before any radio can fire.
   */
  private Label tableLabel;

  /**
   * All arguments are stored before createControls, which reads the model, the name and the page.
   * The name must be non-null because Text.setText rejects null.
   */
  public DimensionPage(Composite parent, int style, Model model,
                       WizardPageContainer wiz, DimensionWizardPage withThisAsPage,
                       Dimension connectedDimension, String name) {
    super(parent, style);
    this.model = model;
    this.wizard = wiz;
    this.wizardPage = withThisAsPage;
    this.initialDimension = connectedDimension;
    this.initialName = name;
    createControls();
  }
  
  /**
   * An empty list returns early and leaves whatever rows the table already holds, such as the
   * placeholder rows. Otherwise each item becomes one row: a blank check column, then its name,
   * then its value.
   */
  private void populateItems(List<DimensionItem> dimItems) {
    if (dimItems.isEmpty()) {
      return;
    }
    referenceTable.removeAll();
    for(DimensionItem aDimItem : dimItems) {
      String itemName = aDimItem.getName();
      Integer itemVal = aDimItem.getValue();
      TableItem item = new TableItem(referenceTable, SWT.NONE);
      String[] items = {"",itemName,itemVal.toString()};
      item.setText(items);
    }
  }

  /**
   * Fill in reference table with the values from a reference combo box
   *
   * @param refs        the list of dimension item references
   */
  private void populateReferences(List<DimensionItemReference> refs) {
    // Like populateItems, except that name and value come from the referenced item; an empty list
    // also keeps the current rows.
    if (refs.isEmpty()) {
      return;
    }
    referenceTable.removeAll();
    for(DimensionItemReference ref : refs) {
      String itemName = ref.getItem().getName();
      Integer itemVal = ref.getItem().getValue();
      TableItem item = new TableItem(referenceTable, SWT.NONE);
      String[] items = {"",itemName,itemVal.toString()};
      item.setText(items);
    }
  }

  /**
   * Only a Combo source is handled. Every model dimension whose name equals the selected entry is
   * visited. One with no super reference lists its own items; one with a super reference lists its
   * super item references. Each non-empty list replaces the table.
   */
  private void refreshTable(Object src)  {
    if (src instanceof Combo) {
      //populate table with values
      Combo combo = (Combo)src;
      int index = combo.getSelectionIndex();
      if(index == -1)
        return;
      String tableName = combo.getItem(index);
      for(Dimension dimOfModel : model.getDimensions()) {
        if(dimOfModel.getName().equals(tableName)) {
          if(dimOfModel.getSuperDimensionReference() == null) {
            List<DimensionItem> dimItems = dimOfModel.getItems();
            populateItems(dimItems);
          }
          else {
            List<DimensionItemReference> refs = dimOfModel.getSuperDimensionItemReferences();
            populateReferences(refs);
          }
        }
      }
    }
  }

  /**
   * Images are loaded first because the EditorPanel built further down gives the remove button
   * removeImage. Programmatic setSelection on a radio sends no event, so the mode listener does
   * not run while the page is built.
   */
  private void createControls() {
    ImageManager manager = new ImageManager("com.xj.miremex.components");
    ImageDescriptor imDes = manager.findImage("RemoveItem2", ImageManager.ImageType.TOOLBAR);
    // Either image stays null when the image manager finds no descriptor; dispose releases
    // whichever were created.
    if(imDes != null) removeImage = imDes.createImage();
    imDes = manager.findImage("RemoveItem2Over", ImageManager.ImageType.TOOLBAR);
    if(imDes != null) hoverImage = imDes.createImage();

    {
      FormLayout grl = new FormLayout();
      grl.marginTop = 20;
      grl.marginLeft = 20;
      grl.marginRight = 20;
      setLayout(grl);
    }
    Label dimensionName = new Label(this, SWT.RIGHT);
    dimensionName.setText(UiMessages.dimensionNameLabel);

    nameText = new Text(this, SWT.BORDER);
    nameText.setText(initialName);
    // Focus plus select-all lets the user type a new name straight over the initial one.
    nameText.setFocus();
    nameText.selectAll();
    //auto update page complete
    nameText.addModifyListener(new ModifyListener() {
      @Override
      public void modifyText(ModifyEvent e) {
        // Validates the dimension name against the model on every keystroke and maps the resulting
        // status onto the page's messages.
        IStatus s = ElementNameValidation.elementNameValidation(Dimension.class, nameText.getText(),
                                                                null, model,
                                                                DialogMessages.dimensionElementName);
        // A warning is shown as a message and still lets the page complete. Any other non-OK
        // status is shown as the error and blocks completion.
        if (s != null && !s.isOK()) {
          if (s.getSeverity() == IStatus.WARNING) {
            wizardPage.setErrorMessage(null);
            wizardPage.setMessage(s.getMessage(), IMessageProvider.WARNING);
          } else {
            wizardPage.setMessage(null);
            wizardPage.setErrorMessage(s.getMessage());
          }
          wizardPage.setPageComplete(s.getSeverity() == IStatus.WARNING);
          return;
        }
        // A null or OK status clears both messages and marks the page complete.
        wizardPage.setMessage(null);
        wizardPage.setErrorMessage(null);
        wizardPage.setPageComplete(true);
      }
    });

    Label valuesForDimension = new Label(this, SWT.LEFT);
    valuesForDimension.setText(UiMessages.valuesLabel);

    itemsButton = new Button(this, SWT.RADIO);//set values
    itemsButton.setText(UiMessages.itemsOption);
    itemsButton.addSelectionListener(modeSelectionListener);
    // Starts in items mode, matching the mode field's initial value and the panel's first setMode.
    itemsButton.setSelection(true);

    rangeButton = new Button(this, SWT.RADIO);//set range
    rangeButton.setText(UiMessages.rangeOption);
    rangeButton.addSelectionListener(modeSelectionListener);

    dimensionButton = new Button(this, SWT.RADIO);//inherit from
    dimensionButton.setText(UiMessages.inheritOption);
    dimensionButton.addSelectionListener(modeSelectionListener);

    dimensionCombo = new Combo(this, SWT.READ_ONLY);
    // Fills the combo with the dimensions that can be inherited. With none, the inherit radio is
    // disabled because there is nothing to pick.
    populateDimensionCombo();
    if(dimensionCombo.getItemCount() == 0) {
      dimensionButton.setEnabled(false);
    }

    dimensionCombo.addSelectionListener(new SelectionListener() {
      public void widgetSelected(SelectionEvent event) {
        int iIndex = dimensionCombo.getSelectionIndex();
        // Re-selecting the entry already chosen does nothing, so the reference table is not
        // reloaded.
        if(iIndex == getSelectedIndex()){
          //select the same item
        } else {
          setSelectedIndex(iIndex);
          // The matching dimension becomes the current one. A range type shows the range editor
          // with its range text. An enumeration type shows its items in the reference table. Any
          // other type only updates the dimension and keeps the mode.
          String tableName = dimensionCombo.getText();
          for(Dimension dimOfModel : model.getDimensions()) {
            if(dimOfModel.getName().equals(tableName)) {
              dimension = dimOfModel;
              DimensionTypeEnum dimType = dimOfModel.getType();
              if(dimType.equals(range)) {
                editorPanel.layout(true);
                mode = MODE_REFERENCE_RANGE;
                editorPanel.setMode(range);
                rangeText.setText(dimOfModel.getRange());
                editorPanel.layout(true);
              } else {
                if(dimType.equals(enumeration) && dimensionCombo.getSelectionIndex() != -1) {
                  if(dimension.getType().equals(enumeration)) {
                    editorPanel.layout(true);
                    mode = MODE_REFERENCE_ITEMS;
                    editorPanel.setMode(null);
                    refreshTable(dimensionCombo);
                  } else {
                    mode = MODE_REFERENCE_RANGE;
                    editorPanel.setMode(range);
                  }
                }
              }
              editorPanel.layout(true);
            }
          }
        }
      }

      // Default selection, for example Return in the combo, only reloads the reference table for
      // the current entry.
      public void widgetDefaultSelected(SelectionEvent arg0) {
        Object comboObject = arg0.getSource();
        refreshTable(comboObject);
      }
    });

    tableLabel = new Label(this, SWT.LEFT);
    tableLabel.setText(UiMessages.itemsTableLabel);

    //table editors or range editor
    editorPanel = new EditorPanel(this);
    editorPanel.setMode(enumeration);
    editorPanel.setLayout(new FormLayout());

    // The name label sits at the top left with the name text to its right. The values label sits
    // under the name, with the three radios in a row below it and the combo beside the inherit
    // radio. The table label follows, and the editor panel fills the rest.
    dimensionName.setLayoutData(new FormData());

    FormData fd = new FormData();
    fd.top = new FormAttachment(dimensionName, 0, SWT.CENTER);
    fd.left = new FormAttachment(dimensionName, 10);
    fd.right = new FormAttachment(100);
    nameText.setLayoutData(fd);

    FormData fd2 = new FormData();
    fd2.top = new FormAttachment(nameText, 10);
    valuesForDimension.setLayoutData(fd2);

    fd = new FormData();
    fd.top = new FormAttachment(valuesForDimension, 2);
    itemsButton.setLayoutData(fd);

    fd = new FormData();
    fd.top = new FormAttachment(valuesForDimension, 2);
    fd.left = new FormAttachment(itemsButton, 5);
    rangeButton.setLayoutData(fd);

    fd = new FormData();
    fd.top = new FormAttachment(valuesForDimension, 2);
    fd.left = new FormAttachment(rangeButton, 5);
    dimensionButton.setLayoutData(fd);

    fd = new FormData();
    fd.top = new FormAttachment(dimensionButton, 0, SWT.CENTER);
    fd.left = new FormAttachment(dimensionButton, 5);
    dimensionCombo.setLayoutData(fd);

    fd = new FormData();
    fd.top = new FormAttachment(itemsButton, 10);
    tableLabel.setLayoutData(fd);

    fd = new FormData();
    fd.top = new FormAttachment(tableLabel, 2);
    fd.left = new FormAttachment(0);
    fd.bottom = new FormAttachment(100);
    fd.right = new FormAttachment(100);
    editorPanel.setLayoutData(fd);
  }//createControls()

  /**
   * Lists each dimension name once, checked with indexOf, and only when the dimension is a range
   * or has entries. Entries are its own items if it has no super reference, otherwise its super
   * item references. For a dimension with a resolved super reference, the loop first walks up the
   * chain of resolved super dimensions until a reference is missing or unresolved.
   */
  protected void populateDimensionCombo() {
    dimensionCombo.removeAll();
    
    // With no model the combo stays empty; the constructor then disables the inherit radio because
    // the combo has no items.
    if(model == null){
      return;
    }
    
    for(Dimension dimension : model.getDimensions()) {
      if(dimensionCombo.indexOf(dimension.getName()) == -1) {
        //has non-null super dimension
        if(dimension.getSuperDimensionReference() != null && dimension.getSuperDimensionReference().isResolved()) {
          boolean bHas1DimensionDown = false;

          Dimension superDimension1 = (Dimension)dimension.getSuperDimensionReference().getClassElement();
          Dimension superDimension = null;

          if(superDimension1.getSuperDimensionReference() == null || !superDimension1.getSuperDimensionReference().isResolved()) {
            superDimension = null;
          }
          else {
            superDimension = (Dimension) superDimension1.getSuperDimensionReference().getClassElement();
          }


          //move up to final dimension to copy
          while(superDimension != null) {
            //level up
            superDimension1 = superDimension;
            if(superDimension1.getSuperDimensionReference() == null || !superDimension1.getSuperDimensionReference().isResolved()) {
              superDimension = null;
            }
            else {
              superDimension = (Dimension)superDimension1.getSuperDimensionReference().getClassElement();
            }

          }
          if(!bHas1DimensionDown) {
            boolean isRange = dimension.getType().equals(range);
            boolean hasItems = false;
            if(dimension.getSuperDimensionReference() == null) {
              hasItems = dimension.getItemCount() > 0;
            }
            else {
              hasItems = dimension.getSuperDimensionItemReferenceCount() > 0;
            }
            if(isRange || hasItems) {
              dimensionCombo.add(dimension.getName());
            }
          }
        }
        else {
          boolean isRange = dimension.getType().equals(range);
          boolean hasItems = false;
          if(dimension.getSuperDimensionReference() == null) {
            hasItems = dimension.getItemCount() > 0;
          }
          else {
            hasItems = dimension.getSuperDimensionItemReferenceCount() > 0;
          }
          if(isRange || hasItems) {
            dimensionCombo.add(dimension.getName());
          }
        }
      }
    }
    // The first listed dimension is selected and becomes the current dimension, so the inherit
    // branch of the mode listener finds a selection.
    if(dimensionCombo.getItemCount() > 0) {
      dimensionCombo.select(0);
      for(Dimension dimOfModel : model.getDimensions()) {
        if(dimOfModel.getName().equals(dimensionCombo.getText())) {
          this.dimension = dimOfModel;
          break;
        }
      }
    }

    //by default the combo is disabled
    dimensionCombo.setEnabled(false);
    // The combo stays disabled until the inherit radio is chosen, and that radio is only usable
    // when there is something to pick.
    dimensionButton.setEnabled(dimensionCombo.getItemCount() == 0 ? false : true);
  }

  /**
   * Row i of the reference table is mapped to index i of the current dimension. That is its own
   * item i, wrapped in a new reference, when it has no super reference, or else its super item
   * reference i. This relies on refreshTable having filled the rows in that same order from the
   * same dimension.
   */
  public List<DimensionItemReference> getCheckedReferences() {
    List<DimensionItemReference> selectedItems = new LinkedList<DimensionItemReference>();
    TableItem[] items = referenceTable.getItems();
    for(int i=0; i<items.length; i++) {
      if(items[i].getChecked()) {
        if (dimension.getSuperDimensionReference() == null) {
          DimensionItem dimItem = dimension.getItem(i);
          DimensionItemReference dimItemRef = new DimensionItemReference(dimItem);
          selectedItems.add(dimItemRef);
        } else {
          DimensionItemReference dimItemRef = dimension.getSuperDimensionItemReference(i);
          selectedItems.add(dimItemRef);
        }
      }
    }
    return selectedItems;
  }

  /**
   * Keeps rows whose name is non-empty and whose value parses as an int. For example, ("a","3") is
   * kept, while ("b","x") and ("","5") are dropped, as is the blank trailing row. Parse failures
   * are swallowed.
   */
  public List<TableItem> getValidItems() {
    TableItem[] items = itemsTable.getItems();
    List<TableItem> validItems = new LinkedList<TableItem>();
    for(int i=0; i<items.length; i++) {
      TableItem aCurrentRow = items[i];
      String name = aCurrentRow.getText(0);
      String value = aCurrentRow.getText(1);
      Integer val = null;
      try {
        val = Integer.parseInt(value);
        if(!name.equals("") && val != null) {
          validItems.add(aCurrentRow);
        }
      } catch (Exception e){}
    }
    return validItems;
  }

  public int getMode() {
    return mode;
  }
  
  public String getRangeText() {
    return rangeText.getText();
  }
  
  public Dimension getDimension() {
    return dimension;
  }

  public boolean isValidInput() {
    // The page is incomplete while the name itself has an error, which a cell editor may have
    // cleared from the page since.
    if(nameText.getText().equals("") || wizardPage.getErrorMessage() != null || !wizardPage.isPageComplete()) //name invalid
      return false;
    // The range modes need a non-empty range text, items mode needs at least one row with a name,
    // and reference-items mode needs at least one checked row.
    if(mode == MODE_RANGE || mode == MODE_REFERENCE_RANGE) {
      if(rangeText.getText().equals("")) //range incomplete
        return false;
    } else {
      if(mode == MODE_ITEMS) {
        TableItem[] items1 = itemsTable.getItems();
        boolean hasValues = false;
        for(int i=0; i<items1.length; i++) {
          String s = items1[i].getText(0);
          if(!s.equals("")) {
            hasValues = true;
            break;
          }
        }
        return hasValues;

      }
      if(mode == MODE_REFERENCE_ITEMS) {
        TableItem[] items1 = referenceTable.getItems();
        boolean isChecked = false;
        for(int i=0; i<items1.length; i++) {
          if(items1[i].getChecked()){
            isChecked = true;
            break;
          }
        }
        return isChecked;
      }
    }
    return true;
  }


  /**
   * Holds all three editors in one composite and keeps each group's controls in its own list, so
   * setMode can show exactly one group.
   */
  class EditorPanel extends Composite {
    private Button removeButton;
    /**
     * The Text of the cell being edited. Before another is opened, callers send it FocusOut so its
     * focus handler commits or reverts the cell and disposes it.
     */
    private Text activeEditor;
    private CellKeyListener keyListener;
    private List<Control> itemControls = new ArrayList<Control>();
    private List<Control> rangeControls = new ArrayList<Control>();
    private List<Control> referenceControls = new ArrayList<Control>();
    
    EditorPanel (Composite parent) {
      super (parent,SWT.NONE);
      
      // The reference table is created last; every group stays in the panel, with visibility
      // switched by setMode.
      createItemsTable();
      
      createRangeEditor();
      
      createReferenceTable();
    }
    
    /**
     * The range label and text form the range group; every keystroke updates the wizard buttons so
     * completion follows whether the text is empty.
     */
    private void createRangeEditor() {
      Label l = new Label(this, SWT.NONE);
      rangeControls.add(l);
      l.setText(UiMessages.rangeLabel);
      
      rangeText = new Text(this, SWT.BORDER);
      rangeControls.add(rangeText);
      // Hidden until setMode(range) shows the range group.
      rangeText.setVisible(false);
      
      rangeText.addModifyListener(new ModifyListener() {
        @Override
        public void modifyText(ModifyEvent e) {
          wizard.getContainer().updateButtons();
        }
      });
      
      FormData level = new FormData();
      level.top = new FormAttachment(0,10);
      l.setLayoutData(level);
      
      FormData data = new FormData();
      data.top = new FormAttachment(l, 0, SWT.CENTER);
      data.left = new FormAttachment(l, 10);
      data.right = new FormAttachment(100);
      rangeText.setLayoutData(data);
    }

    /**
     * Two columns, name and value, plus one blank row to start typing in. The remove button stays
     * disabled until a table click has a selected row.
     */
    private void createItemsTable() {
      itemsTable = new Table(this, SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION);
      itemControls.add(itemsTable);
      addTableListeners(itemsTable);
      
      itemsTable.setHeaderVisible(true);
      itemsTable.setLinesVisible(true);

      TableColumn column = new TableColumn(itemsTable, SWT.NONE);
      column.setWidth(150);
      column.setText(UiMessages.nameColumn);

      column = new TableColumn(itemsTable, SWT.NONE);
      column.setWidth(260);
      column.setText(UiMessages.valueColumn);

      //add new row with empty name and empty value
      TableItem emptyRow = new TableItem(itemsTable, SWT.NONE);
      emptyRow.setText(new String[] { "", "" });

      removeButton = new Button(this, SWT.PUSH);
      itemControls.add(removeButton);
      removeButton.setImage(removeImage);
      removeButton.setToolTipText(UiMessages.removeItemTooltip);
      removeButton.setEnabled(false);
      // The hover image appears only while a row is selected, hinting that the button will act.
      removeButton.addMouseTrackListener(new MouseTrackListener() {
        public void mouseHover(MouseEvent e) { }
        public void mouseExit(MouseEvent e) {
          removeButton.setImage(removeImage);
        }
        public void mouseEnter(MouseEvent e) {
          if(itemsTable.getSelectionIndex() != -1) {
            removeButton.setImage(hoverImage);
          }
        }
      });

      removeButton.addMouseListener(new MouseListener(){
        public void mouseUp(MouseEvent e) {
          removeButton.setImage(removeImage);
          wizard.getContainer().updateButtons();
        }
        // Removal happens on mouse down. Any open cell editor is first sent FocusOut so it commits
        // or reverts while its row still exists. The row's name and value then leave usedNames and
        // usedValues before the row is removed.
        public void mouseDown(MouseEvent e) {
          int index = itemsTable.getSelectionIndex();
          int count = itemsTable.getItemCount();
          if(index == -1) {
            return;
          }
          if(activeEditor != null && !activeEditor.isDisposed()) {
            activeEditor.notifyListeners (SWT.FocusOut, null);
          }
          removeButton.setImage(removeImage);
          TableItem item = itemsTable.getItem(index);
          String removedName = item.getText(0);
          // The removed row's name and value are free again.
          usedNames.remove(removedName);
          usedValues.remove(item.getText(1));
          itemsTable.remove(index);
          // Removing row 2 selects row 1. Removing row 0 selects the new row 0, and if the table
          // is now empty a fresh blank row is added and the button is disabled.
          if(index > 0)
            itemsTable.select(index - 1);
          else {
            //empty row
            if(itemsTable.getItemCount() == 0){
              TableItem emptyRow = new TableItem(itemsTable, SWT.NONE);
              emptyRow.setText(new String[] { "", "" });
              removeButton.setEnabled(false);
            }
            itemsTable.setSelection(0);
          }
        }
        public void mouseDoubleClick(MouseEvent e) {}
      });

      //FOR itemsTable
      FormData fd = new FormData();
      fd.top = new FormAttachment(0);
      fd.left = new FormAttachment(0);
      fd.bottom = new FormAttachment(100);
      fd.right = new FormAttachment(removeButton, -5);
      itemsTable.setLayoutData(fd);

      FormData fd2 = new FormData();
      fd2.right = new FormAttachment(100);
      removeButton.setLayoutData(fd2);
    }
    
    /**
     * A click only edits when a row is selected. It enables the remove button and opens an editor
     * on whichever column's cell bounds contain the click point, closing any open editor first.
     */
    private void addTableListeners(final Table table) {
      // Mouse listener for table
      table.addMouseListener(new MouseAdapter() {
        @Override
        public void mouseDown(MouseEvent e) {
          // check if no item is selected
          if(table.getSelectionIndex() < 0) {
            removeButton.setEnabled(false);
            return;
          }
          removeButton.setEnabled(true);
          // check if cursor is on some cell's bounds
          Point point = new Point(e.x, e.y);
          TableItem item = table.getItem(table.getSelectionIndex());
          for(int column = 0; column < table.getColumnCount(); column++) {
            Rectangle rect = item.getBounds(column);
            if(rect.contains(point)) {
              if(activeEditor != null && !activeEditor.isDisposed()) {
                // focus out and stop editing the old Text in active cell
                activeEditor.notifyListeners (SWT.FocusOut, null);
              }
              activeEditor = openCellEditor (table, column, item, rect);
            }
          }
        }
      });
      
      // Column 0 is used so arrow keys and Return behave as in the first column while the table
      // itself has focus.
      table.addKeyListener(new CellKeyListener(0));
    }
    
    /**
     * Puts a focused, fully selected Text over the cell through a TableEditor. The Text validates
     * on every change, and on focus loss it commits or reverts, grows the table, fills in a value,
     * and disposes itself.
     */
    private Text openCellEditor (final Table table, final int column, 
                                 final TableItem item, Rectangle rect) {
      final Text editor = new Text(table, SWT.NONE);
      // place Text in correct place in table
      editor.setBounds(rect);
      // copy text from item to the editor
      editor.setText(item.getText(column));
      editor.setEditable(true);
      editor.selectAll();
      editor.setFocus();
      // work like a cell editor on table
      final TableEditor tableEditor = new TableEditor(table);
      tableEditor.grabHorizontal = true;
      tableEditor.horizontalAlignment = SWT.LEFT;
      tableEditor.setEditor(editor, item, column);

      editor.addModifyListener(new ModifyListener() {
        @Override
        public void modifyText(ModifyEvent e) {
          // The flags stored under these keys record the outcome of the latest check on the editor
          // widget itself.
          editor.setData("repeat", new Boolean(false));
          wizardPage.setErrorMessage(null);
          // Messages are set in order and the last one wins. Empty gives invalidItemMessage, a
          // Java 1.5 field-name check may replace that with its own message, and a name already in
          // usedNames replaces it with nameAlreadyInUse.
          if(column == 0) {
            // the name column
            if(editor.getText().isEmpty())  wizardPage.setErrorMessage(UiMessages.invalidItemMessage);
            IStatus s = JavaConventions.validateFieldName(editor.getText(),
                                                          JavaCore.VERSION_1_5, JavaCore.VERSION_1_5);
            if(s != null && !s.isOK()) {
              String msg = s.getMessage();
              wizardPage.setErrorMessage(msg);
              editor.setData("badJavaIdentificator", Boolean.valueOf(true));
            }
            else {
              editor.setData("badJavaIdentificator", Boolean.valueOf(false));
            }
            if(usedNames.contains(editor.getText())) {
              wizardPage.setErrorMessage(DialogMessages.nameAlreadyInUse);
              editor.setData("nameAlreadyInUse", Boolean.valueOf(true));
            }
            else editor.setData("nameAlreadyInUse", Boolean.valueOf(false));
          }
          else {
            // the value column
            try {
              Integer val = Integer.parseInt(editor.getText());
            } catch (Exception ee) {
              wizardPage.setErrorMessage(UiMessages.notIntegerMessage);
            }
            if(usedValues.contains(editor.getText())) { // OR this value was used before
              wizardPage.setErrorMessage(UiMessages.invalidItemMessage);
            }
          }
          wizard.getContainer().updateButtons();
        }
      });
      editor.addFocusListener(new FocusAdapter() {
        // An edit is accepted only if no error is showing. The set loses the cell's old text and
        // gains the new one, and the cell takes the text. Otherwise the editor is reset to the
        // cell's text and the error is cleared.
        public void focusLost(FocusEvent e) {
          if(item != null && !item.isDisposed()) {
            String txt = editor.getText();
            // if no errors detected (ErrorMessage set to null) close the cell editor
            // and accept the value inserted in the corresponding cell of table
            if(wizardPage.getErrorMessage() == null) {
              // The sets take the new text only when the edit is accepted.
              if(column == 0) {
                String oldName = item.getText(0);
                usedNames.remove(oldName);
                usedNames.add(txt);
              }
              else {
                String oldValue = item.getText(1);
                usedValues.remove(oldValue);
                usedValues.add(txt);
              }
              item.setText(column, txt);
            }
            else {
              // errors found => restore the old value, reject the inserted one
              // and set the Error message to null as if nothing had happened
              editor.setText(item.getText(column));
              wizardPage.setErrorMessage(null);
            }
            // add one row if needed
            if(item.getText(0) == null || item.getText(0).isEmpty()) {
              // last row has not been edited
            }
            else {
              // Keeps one empty row at the end. For example, with 3 rows and the named row at
              // index 2, 3 - 2 = 1 is at most 1, so a row is appended.
              if(table.getItems().length - table.indexOf(item) <=1) {
                new TableItem(table, SWT.NONE);
              }
            }
          }
          // set item value if it is empty
          Integer val = 0;
          if(column == 0 && item.getText(1).equals("") && !item.getText(0).equals("")) {
            TableItem[] items1 = table.getItems();
            for(int i=0; i<items1.length; i++) {
              String str = items1[i].getText(1);
              Integer temp = null;
              try {
                temp = Integer.parseInt(str);
              } catch(Exception ee) {}
              if(temp != null && temp.compareTo(val) > 0) val = temp;
            }
            val = val + 1;
            if(item != null && !item.isDisposed()) {
              String oldVal = item.getText(1);
              usedValues.remove(oldVal);
            }
            usedValues.add(val.toString());
            item.setText(1, val.toString());
          }
          // remove the Text widget
          if(tableEditor.getEditor() != null && !tableEditor.getEditor().isDisposed()) {
            tableEditor.getEditor().dispose();
          }
          
          wizard.getContainer().updateButtons();
        }
      });
      // The listener gets this editor's column so left/right moves and row moves stay relative to
      // it.
      editor.addKeyListener(new CellKeyListener(column));
      // Return reaches the key listener, which goes on to the next row, instead of pressing the
      // wizard's default button.
      editor.addTraverseListener(new TraverseListener() {
        public void keyTraversed(TraverseEvent e) {
          if(e.detail == SWT.TRAVERSE_RETURN) e.doit = false;
        }
      });
      return editor;
    }
    
    /**
     * A narrow fixed check column, then name and value; none of the columns can be resized.
     */
    private void createReferenceTable() {
      referenceTable = new Table(this, SWT.CHECK | SWT.BORDER 
                               | SWT.H_SCROLL | SWT.V_SCROLL);
      referenceControls.add(referenceTable);
        referenceTable.setHeaderVisible(true);
        referenceTable.setLinesVisible(true);
        referenceTable.setEnabled(true);
        // Mouse up after clicking a check box lets the wizard re-evaluate, since isValidInput
        // needs a checked row in reference-items mode.
        referenceTable.addMouseListener(new MouseListener(){
          public void mouseUp(MouseEvent e) {
            wizard.getContainer().updateButtons();
          }
  
          public void mouseDown(MouseEvent e) {
            
          }
  
          public void mouseDoubleClick(MouseEvent e) {
            
          }
        });
  
        TableColumn column = new TableColumn(referenceTable, SWT.NONE);
        column.setWidth(30);
        column.setText("");
        column.setResizable(false);
  
        column = new TableColumn(referenceTable, SWT.NONE);
        column.setWidth(140);
        column.setText(UiMessages.nameColumn);
        column.setResizable(false);
            
        column = new TableColumn(referenceTable, SWT.NONE);
        column.setWidth(250);
        column.setText(UiMessages.valueColumn);
        column.setResizable(false);
  
        // Five blank rows keep the table from looking empty before a dimension is chosen;
        // populateItems and populateReferences replace them only with a non-empty list.
        for (int i = 0; i < 5; i++) {
          TableItem item = new TableItem(referenceTable, SWT.NONE);
          item.setText(new String[] { "", ""});
        }
        
      FormData fd = new FormData();
      fd.top = new FormAttachment(0);
      fd.left = new FormAttachment(0);
      fd.bottom = new FormAttachment(100);
      fd.right = new FormAttachment(100);
      referenceTable.setLayoutData(fd);
    }
    
    /**
     * Disposes every child of the panel, whichever group it belongs to.
     */
    void clearChildren() {
      for(Control aChild : getChildren()) {
        aChild.dispose();
      }
    }
    
    /**
     * enumeration shows the items group, range the range group, and null the reference table; any
     * other value leaves all three hidden.
     */
    public void setMode(DimensionTypeEnum method) {
      setControlsVisible(itemControls, method == enumeration);
      setControlsVisible(rangeControls, method == range);
      setControlsVisible(referenceControls, method == null);
      
      layout(true);      
    }

    private void setControlsVisible(List<Control> controls, boolean b) {
      for (Control control : controls) {
        control.setVisible(b);
      }
    }
    
    /**
     * Keys while editing: Return and Down move to the next row, Up to the previous row, and Left
     * or Right to the neighbouring cell of the selected row.
     */
    private class CellKeyListener implements KeyListener {
      int column;
      
      CellKeyListener(int column) {
        this.column = column;
      }
      
      public void keyReleased(KeyEvent e) {}
      
      public void keyPressed(KeyEvent e) {
        switch(e.keyCode) {
          case SWT.CR:
            moveToNextRow(itemsTable);
            break;
            
          case SWT.ARROW_UP:
            moveToPreviousRow(itemsTable);
            break;
            
          case SWT.ARROW_DOWN:
            moveToNextRow(itemsTable);
            break;
            
          case SWT.ARROW_LEFT:
          {
            // Left only leaves the cell when the caret is at position 0. FocusOut then commits and
            // disposes the editor, so the second test passes and column - 1 opens. With the caret
            // elsewhere, the key just moves the caret.
            if(itemsTable.getSelectionIndex() == -1) return;
            if(column == 0) return;
            if(activeEditor != null && !activeEditor.isDisposed() && activeEditor.getCaretPosition() == 0) {
              activeEditor.notifyListeners (SWT.FocusOut, null);
            }
            if(activeEditor != null && !activeEditor.isDisposed() && activeEditor.getCaretPosition() != 0) {
              return;
            }
            
            TableItem item = itemsTable.getItem(itemsTable.getSelectionIndex());
            // Row bounds are passed, but the TableEditor places the new Text over the given
            // column's cell.
            activeEditor = openCellEditor (itemsTable, column - 1, item, item.getBounds());
          }
          break;
          
          case SWT.ARROW_RIGHT:
          {
            // Mirrors the left case: the caret must be at the end of the text, and the last column
            // has no right neighbour.
            if(itemsTable.getSelectionIndex() == -1) return;
            if(column >= itemsTable.getColumnCount() - 1) return;
            if(activeEditor != null && !activeEditor.isDisposed() && activeEditor.getCaretPosition() == activeEditor.getCharCount()) {
              activeEditor.notifyListeners (SWT.FocusOut, null);
            }
            if(activeEditor != null && !activeEditor.isDisposed() && activeEditor.getCaretPosition() != activeEditor.getCharCount()) {
              return;
            }
            
            TableItem item = itemsTable.getItem(itemsTable.getSelectionIndex());
            activeEditor = openCellEditor (itemsTable, column + 1, item, item.getBounds());
          }
          break;
            
          default: break;
        }
      }
      
      /**
       * The current editor is committed first. The move happens only when the selected row has a
       * name and no error remains, so an invalid cell keeps focus. On the last row a new row is
       * created to move into.
       */
      private void moveToNextRow(final Table table) {
        final int index = table.getSelectionIndex();
        if(activeEditor != null && !activeEditor.isDisposed()) activeEditor.notifyListeners (SWT.FocusOut, null);
        if(index >= 0 && table.getItem(index).getText(0).length() != 0 && wizardPage.getErrorMessage() == null) {
          TableItem currentItem = null;
          if(table.getSelectionIndex() == table.getItems().length - 1) {
            currentItem = new TableItem(table, SWT.NONE);
          }
          else {
            currentItem = table.getItem(table.getSelectionIndex()+1);
          }
          table.setSelection(currentItem);
          activeEditor = openCellEditor (table, this.column, currentItem, currentItem.getBounds());
        }
      }
      
      private void moveToPreviousRow(final Table table) {
        // No move from the first row, or while an error is showing.
        if(table.getSelectionIndex() > 0 && wizardPage.getErrorMessage() == null) {
          if(activeEditor != null && !activeEditor.isDisposed()) {
            activeEditor.notifyListeners (SWT.FocusOut, null);
          }
          TableItem item = table.getItem(table.getSelectionIndex() - 1);
          table.setSelection(item);
          activeEditor = openCellEditor (table, this.column, item, item.getBounds());
        }
      }
    }
  }
  
  public String getDimensionName() {
    return nameText.getText();
  }
  
  /**
   * Last combo index handled by the combo listener, used to ignore re-selection of the same entry.
   */
  private int getSelectedIndex() {
    return selectedIndex;
  }
  
  private void setSelectedIndex(int selectedIndex) {
    this.selectedIndex = selectedIndex;
  }

  @Override
  public void dispose() {
    // The two images were created in createControls and are not owned by any widget, so they are
    // released here after the widgets are gone.
    super.dispose();
    if(removeImage != null && !removeImage.isDisposed()) removeImage.dispose();
    if(hoverImage != null && !hoverImage.isDisposed()) hoverImage.dispose();
  }
  
}//DimensionPage.java
