/*
 * Builds the first page of a wizard that creates an options list: a name field and a one-column
 * table of item names. Each keystroke in the name or in an item cell is validated, and the result
 * goes into the owning page's message, error and completion state. Other code here reads that
 * error to decide whether a move between rows or a commit may happen. Item cells are edited
 * through a short-lived Text opened over the cell by a click, the arrow keys or Return. The editor
 * commits or reverts when it loses focus, then disposes itself; the last one opened is kept in
 * activeCellEditor. A remove button deletes the selected row. Both the button and the editors call
 * the wizard container's updateButtons, so its buttons follow the current state.
 */
package com.miremex.ui;

import com.xj.miremex.ImageManager;
import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.objectmodel.elements.options.OptionsList;
import com.xj.miremex.objectmodel.support.indication.ElementNameValidation;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.JavaConventions;
import org.eclipse.jdt.core.JavaCore;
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
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * Name page of the new options list wizard
 */
class NamePage extends Composite {

	// layout parameters
	private final int MARGIN_HEIGHT = 15;
	private final int MARGIN_WIDTH = 15;
	
	private NewOptionsListWizard wizard;
	private OptionsList options;
	private Model model;
	private OptionsWizardPage page;
	private String initialName;
	
	// name page elements
	private Table itemTable;
	private Text nameField;	
	private Button removeButton;
	/**
	 * Last editor opened; it may already be disposed, so each use checks isDisposed first.
	 */
	private Text activeCellEditor;	
	private Label hintLabel;
	private Image removeImage;
	private Image removeHoverImage;
	/**
	 * Added to the table and to every cell editor, so the arrows and Return work while a cell is
	 * being edited.
	 */
	private KeyListener tableKeyListener;
	
	/**
  	 * NamePage constructor
  	 * @param parent
  	 * @param style
  	 * @param m
  	 * @param wizard
  	 * @param optionsWizardPage
  	 * @param options
  	 * @param initialName
  	 */
	public NamePage(Composite parent, int style, Model m, NewOptionsListWizard wizard,
			OptionsWizardPage optionsWizardPage, OptionsList options,
			String initialName) {
		super(parent, style);
		this.model = m;
		this.wizard = wizard;
		this.page = optionsWizardPage;
		this.options=options;
		this.initialName = initialName;

		buildLayout();		
	}

	/**
	 * Get options list name
	 * @return String
	 */
	public String getName()
	{
		return nameField.getText();
	}
	
	/**
	 * Get all non-empty items
	 */
	public List<TableItem> getNonEmptyItems()
	{
		// Only column 0 is checked, so the trailing blank row kept for new entries is left out.
		TableItem[] items = itemTable.getItems();
		List<TableItem> l = new LinkedList<TableItem>();
		for(int i = 0;i<items.length;i++) 
			if (!items[i].getText(0).equals(""))
				l.add(items[i]);
		return l;
	}
	
	/**
	 * Check if name is valid
	 */
	public boolean isNameValid()
	{
		// Any page error counts here, including one set by an item cell editor, so a bad item also
		// makes the name invalid. The page is incomplete while the name itself has an error, which
		// a cell editor may have cleared from the page since.
		if (!nameField.getText().equals("") && page.isPageComplete())
			if (!(page.getErrorMessage()!=null))
				return true;
		return false;
	}

	/**
	 * Build layout
	 */
	private void buildLayout() 
	{
		FormLayout layout = new FormLayout();
		layout.marginHeight = MARGIN_HEIGHT;
		layout.marginWidth = MARGIN_WIDTH;
		setLayout(layout);
		
		Label nameLabel = new Label(this, SWT.RIGHT);
		nameLabel.setText(UiMessages.nameLabel);

		nameField = new Text(this, SWT.BORDER);
		// The initial name is selected so typing replaces it.
		nameField.setText(initialName);
		nameField.setFocus();
		nameField.selectAll();
		nameField.addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent arg0) 
			{
				// A null status is treated as valid.
				IStatus status = ElementNameValidation.elementNameValidation(
						OptionsList.class, nameField.getText(), null, model, DialogMessages.nameValidationTarget);				
				if (status == null || status.isOK()) {
					page.setMessage(null);
					page.setErrorMessage(null);
					page.setPageComplete(true);	
				}
				else {
					if (status.getSeverity() == IStatus.WARNING) {
						page.setErrorMessage(null);
						page.setMessage(status.getMessage(), IStatus.WARNING);
					} else {
						page.setMessage(null);
						page.setErrorMessage(status.getMessage());
					}
					// A warning keeps the page completable and an error blocks it. For example, a
					// warning status shows its text as a warning and still lets the user finish.
					page.setPageComplete(status.getSeverity() == IStatus.WARNING);					
				}
			}
		});

		hintLabel=new Label(this, SWT.LEFT);
		hintLabel.setText(UiMessages.itemsHint);
		
		itemTable=new Table (this, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
		setupTable(itemTable);
		
		removeButton = new Button(this, SWT.FLAT | SWT.PUSH);
		setupRemoveButton(removeButton);
		
		
		nameLabel.setLayoutData(new FormData());
		
		FormData formData = new FormData();
		// Centered vertically on the label, 10 pixels to its right, and stretched to the right
		// margin.
		formData.top = new FormAttachment(nameLabel, 0, SWT.CENTER);
		formData.left =  new FormAttachment(nameLabel, 10);
		formData.right = new FormAttachment(100);
		nameField.setLayoutData(formData);
		
		formData = new FormData();
		formData.top=new FormAttachment(nameField, 10);
		hintLabel.setLayoutData(formData);
		
		formData = new FormData();
		formData.top=new FormAttachment(hintLabel, 2);
		formData.left=new FormAttachment(0);
		// The table fills down to the bottom margin and stops 5 pixels left of the remove button.
		formData.right=new FormAttachment(removeButton, -5);
		formData.bottom=new FormAttachment(100);
		itemTable.setLayoutData(formData);
		
		formData = new FormData();
		formData.top=new FormAttachment(hintLabel, 2);
		formData.right=new FormAttachment(100);
		removeButton.setLayoutData(formData);
	}


	/**
	 * Setup table
	 */
	private void setupTable(final Table table) 
	{		
		table.setHeaderVisible(true);
		table.setLinesVisible(true);

		TableColumn tableColumn = new TableColumn(table, SWT.NONE);
		tableColumn.setWidth(415);
		tableColumn.setText(UiMessages.itemColumn);
		
		// Starts with one blank row so there is always a cell to click and type into.
		TableItem item = new TableItem(table, SWT.NONE);
        item.setText(new String[] {"", ""});
        
        table.addMouseListener(new MouseAdapter(){
        	public void mouseDown(MouseEvent event) {
        		Table tab = (Table) event.widget;
        		int selectionIndex = tab.getSelectionIndex();
        		// Clicking where no row is selected disables removal and opens no editor.
        		if(selectionIndex < 0) {
        			removeButton.setEnabled(false);
                    return;
                }
        		removeButton.setEnabled(true);
        		TableItem item = tab.getItem(selectionIndex);
        		Point pt = new Point(event.x, event.y);
        		// Opens an editor only on the column whose cell bounds contain the click point.
        		for (int i = 0; i < tab.getColumnCount(); i++) {
        			Rectangle rect = item.getBounds(i);
        			if(rect.contains(pt)){
        				activeCellEditor = openCellEditor(tab, item, rect, i);
        			}
        		}
        	}
        });
        
        tableKeyListener = new KeyListener(){

			public void keyReleased(KeyEvent arg0) {
			}

			public void keyPressed(KeyEvent arg0) {
				switch (arg0.keyCode)
				{
				case SWT.ARROW_UP:

					moveToPreviousItem(table);
					break;

				case SWT.ARROW_DOWN:
					moveToNextItem(table);
					break;

				case SWT.CR:
					moveToNextItem(table);
					break;

				}
				
			}

			private void moveToNextItem(Table tab)
			{

				int selectionIndex = tab.getSelectionIndex();

				if (selectionIndex < 0) return;
				
				// A synthetic FocusOut makes the open editor commit or revert and dispose itself
				// before the selection moves.
				if (activeCellEditor != null && !activeCellEditor.isDisposed())
					activeCellEditor.notifyListeners(SWT.FocusOut, null);
				
				String oldText=tab.getItem(selectionIndex).getText();
				// Moves down only from a non-empty row with no page error. From the last row a new
				// blank row is appended first.
				if (!oldText.equals("") && page.getErrorMessage() == null)
				{
					TableItem item;
					if(tab.getSelectionIndex()==tab.getItems().length-1)
						item=new TableItem(tab,0);
					else
						item=tab.getItem(tab.getSelectionIndex() + 1);
					table.setSelection(item);

					activeCellEditor=openCellEditor(tab, item, item.getBounds(), 0);

				}
			}

			private void moveToPreviousItem(Table tab)
			{
				// There is nothing above the first row, nor above no row.
				if(tab.getSelectionIndex()<=0)return;
				
				
				// With an error on the page, the row above is not opened and the current editor
				// stays.
				if (page.getErrorMessage() == null)
				{
					if (activeCellEditor != null && !activeCellEditor.isDisposed())
						activeCellEditor.notifyListeners(SWT.FocusOut, null);
					
					TableItem item = tab.getItem(tab.getSelectionIndex() - 1);
					table.setSelection(item);

					activeCellEditor=openCellEditor(tab, item, item.getBounds(), 0);
				}
			}
        };
        table.addKeyListener(tableKeyListener);
	}

	
	/**
	 * Open cell editor
	 * @param table
	 * @param item
	 * @param rect
	 * @param columnIndex
	 * @return textEditor
	 */
	private Text openCellEditor(final Table table,final TableItem item, Rectangle rect, final int columnIndex)
	{
		final Text text = new Text(table, SWT.READ_ONLY);
		text.setBackground(table.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		text.setBounds(rect);
		// Starts with the cell's text fully selected, so typing replaces it.
		text.setText(item.getText(columnIndex));
		text.setEditable(true);
		text.selectAll();
		text.setFocus();
		
		final TableEditor tableEditor = new TableEditor(table);
		// The TableEditor keeps the Text over the cell and as wide as it.
		tableEditor.grabHorizontal = true;
		tableEditor.horizontalAlignment = SWT.LEFT;
		tableEditor.setEditor(text, item, columnIndex);

		
		text.addModifyListener(new ModifyListener(){

			public void modifyText(ModifyEvent arg0)
			{
				// The error is cleared first so each keystroke is judged afresh. Item names must
				// be valid Java field names under 1.5 rules.
				page.setErrorMessage(null);
				IStatus statusForJavaConventions = JavaConventions.validateFieldName(text.getText(),JavaCore.VERSION_1_5,JavaCore.VERSION_1_5);   
				if (statusForJavaConventions !=null &&
					(!statusForJavaConventions.isOK()))
				{
					String s=statusForJavaConventions.getMessage();
					page.setErrorMessage(s);
					text.setData("badJavaIdentificator",true);
				}else{
					text.setData("badJavaIdentificator",false);
				}
				
				boolean duplicateFound=false;
				// Compares column 0 of every other row. An empty entry therefore matches any other
				// empty row, such as the trailing blank one, and is reported as a duplicate.
				for (TableItem i:table.getItems())
				{
					if (!i.equals(item))
						if (i.getText().equals(text.getText()))
							duplicateFound=true;
				}
							
				// The duplicate message is set after the naming check, so it replaces that message
				// when both apply.
				if (duplicateFound)
				{
					page.setErrorMessage(DialogMessages.nameAlreadyInUse);
					text.setData("nameAlreadyInUse",true);
				}
				else
				{
					text.setData("nameAlreadyInUse",false);
				}
				
				// Makes the wizard ask again whether its buttons should be enabled, now that the
				// page error may have changed.
				wizard.getContainer().updateButtons();
			}			
		});
		
		text.addFocusListener(new FocusAdapter(){


			public void focusLost(FocusEvent arg0) {
				
				
				// i - j <= 1 holds when the edited row is the last one. Example: with 3 rows and
				// row 2 selected, 3 - 2 = 1, so a blank row is appended.
				int i=table.getItemCount();
				int j= table.getSelectionIndex();
				
				// Valid text is written to the cell. On an error the editor reverts to the cell's
				// old text and the error is cleared, so leaving a bad cell discards the edit.
				if (page.getErrorMessage() == null) item.setText(columnIndex, text.getText());
				else
				{
					text.setText(item.getText(columnIndex));
					page.setErrorMessage(null);
				}

				if (item.getText(columnIndex)!=null && (!item.getText(columnIndex).isEmpty())&& 
					i-j<=1)
					new TableItem(table, 0);
				
				// After a revert the editor holds the old cell text, so this write leaves the cell
				// as it was.
				item.setText(columnIndex, text.getText());
				
				Control oldEditor = tableEditor.getEditor();
				// Disposing the editor here is why other code checks activeCellEditor.isDisposed
				// before using it.
				if (oldEditor != null) oldEditor.dispose();
			}			
		});
		
		text.addKeyListener(tableKeyListener);
		// Return reaches the key listener, which goes on to the next row, instead of pressing the
		// wizard's default button.
		text.addTraverseListener(new TraverseListener() {
			public void keyTraversed(TraverseEvent e) {
				if (e.detail == SWT.TRAVERSE_RETURN)
					e.doit = false;
			}
		});
		return text;
	}
	
	/**
	 * Dispose name page
	 */
	@Override
	public void dispose() 
	{
		super.dispose();
		// The two images are created in loadImage and are released together with this composite.
		removeImage.dispose();
		removeHoverImage.dispose();
	}

	/**
	 * Setup remove button. Create and load images for remove image button.
	 * @param removeButton
	 */
	private void setupRemoveButton(Button removeButton) {
		ImageManager imageManager = new ImageManager("com.xj.miremex.components"); //$NON-NLS-1$
        removeImage = loadImage(imageManager, "RemoveItem2"); //$NON-NLS-1$
        removeHoverImage = loadImage(imageManager, "RemoveItem2Over"); //$NON-NLS-1$
        
        removeButton.setImage(removeImage);      
        removeButton.setToolTipText(UiMessages.removeItemTooltip);
        
        removeButton.setEnabled(false);
        
        removeButton.addMouseTrackListener(new MouseTrackListener(){

			public void mouseEnter(MouseEvent arg0) 
			{
				// The hover image is shown only when a row is selected, that is, when removal
				// would act.
				if(itemTable.getSelectionIndex() != -1)
					removeButton.setImage(removeHoverImage);
			}

			public void mouseExit(MouseEvent arg0) 
			{
				removeButton.setImage(removeImage);
			}

			public void mouseHover(MouseEvent arg0) 
			{
			}       	
        });
        
        removeButton.addMouseListener(new MouseListener(){

			public void mouseDoubleClick(MouseEvent arg0) 
			{				
			}

			public void mouseDown(MouseEvent arg0) 
			{
					// The count is read before removal; j == 2 means one row remains afterwards.
					int i=itemTable.getSelectionIndex();
					int j=itemTable.getItemCount();
					if(i != -1){
						removeButton.setImage(removeImage);
						if (activeCellEditor != null && !activeCellEditor.isDisposed())
							activeCellEditor.notifyListeners(SWT.FocusOut, null);							
						TableItem item=itemTable.getItem(i);
						
						// The row being removed is checked against the others after the FocusOut
						// commit. If it was a duplicate, the error it caused is cleared and the
						// wizard buttons are refreshed.
						boolean duplicateFound=false;
						for (TableItem i1:itemTable.getItems())
						{
							if (!i1.equals(item))
								if (i1.getText().equals(item.getText()))
									duplicateFound=true;
						}
						if (duplicateFound)
						{
							page.setErrorMessage(null);
							wizard.getContainer().updateButtons();
						}
						itemTable.remove(i);
						// If the single remaining row is selected and blank, there is nothing
						// worth removing, so the button is disabled.
						if(j==2){
							i=itemTable.getSelectionIndex();
							if(i != -1 && itemTable.getItem(i).getText().equals(""))
								removeButton.setEnabled(false);
						}
						// The row above the removed one becomes selected, or the first row when
						// the removed row was at the top.
						if(i>0)itemTable.select(i-1);
						else 
							if(itemTable.getItems().length > 0)itemTable.select(0);
							else 
								removeButton.setEnabled(false);
					}
					// Keeps at least one blank, selected row so the table can always be edited.
					if(itemTable.getItemCount()<1){
						TableItem item=new TableItem (itemTable, SWT.NONE);
						item.setText(new String[] {"", ""});
						itemTable.setSelection(item);
					}
			}

			public void mouseUp(MouseEvent arg0) 
			{
				removeButton.setImage(removeImage);
				// Refreshes the wizard buttons after every press, whether or not a row was
				// removed.
				wizard.getContainer().updateButtons();
			}
        });
        
	}
	
	
	/**
	 * Load image
	 * @param imageManager
	 * @param imageName
	 * @return image, or null if not found
	 */
	private Image loadImage(ImageManager imageManager, String imageName) 
	{
		// Returns null when the image manager finds no TOOLBAR image with that name.
		Image i = null;
            ImageDescriptor imageDescriptor = imageManager.findImage(imageName,
            		ImageManager.ImageType.TOOLBAR);
            if (imageDescriptor != null)
                i = imageDescriptor.createImage();
        return i;
	}

}
