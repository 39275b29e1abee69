/*
 * Edits one Library from the workspace model in an Eclipse editor tab: its name, three-part
 * version, provider, description and icon, and which of the model's active object classes it
 * holds, in what order and with which 16 and 32 pixel icons. init takes the Library, its
 * IPropertySource and its Model from a LibraryEditorInput. createPartControl builds the widgets,
 * and refreshFields fills them from the property source, then again each time the editor gets
 * focus. No edit is written straight to the library: each becomes a LibraryPropertyChangeCommand
 * run on the workspace command stack, mostly when a text field loses focus. Model changes come
 * back through a property listener, which holds them while a workspace transaction is open and
 * replays them when it ends, keeping the row list in entries and its two lookup maps in step.
 */
package com.xj.miremex.views.libraryeditor;

import com.xj.miremex.ImageManager;
import com.xj.miremex.actions.ActionUtilities;
import com.xj.miremex.actions.file.OpenLibraryAction;
import com.xj.miremex.actions.model.ExportLibraryAction;
import com.xj.miremex.application.MireMexUIPlugin;
import com.xj.miremex.objectmodel.elements.ActiveObjectClass;
import com.xj.miremex.objectmodel.elements.MiremexWorkspace;
import com.xj.miremex.objectmodel.elements.IModelChangeTransactionListener;
import com.xj.miremex.objectmodel.elements.JavaClass;
import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.objectmodel.elements.library.AOCEntry;
import com.xj.miremex.objectmodel.elements.library.Library;
import com.xj.miremex.objectmodel.elements.util.UserInputValidator;
import com.miremex.ui.Messages2;
import com.xj.miremex.util.ErrorHandlingUtils;
import com.xj.miremex.util.FileUtils;
import com.xj.miremex.views.properties.tabbed.TabbedPropertySheetWidgetFactory;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.forms.IFormColors;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.ui.views.properties.IPropertySource;

public class LibraryEditor extends EditorPart 
{

	/**
	 * Shared by all editors and resolves image paths against this plug-in's bundle; the static
	 * fields and static block below use it, and Java's textual order of static initialisation sets
	 * it before them.
	 */
	protected static final ImageManager im = new ImageManager(
			MireMexUIPlugin.getDefault().getBundle().getSymbolicName());
	
	/**
	 * Builds the titled sections and supplies the form colors used for the labels; the static
	 * block below prepares its section toolbar colors.
	 */
	private static TabbedPropertySheetWidgetFactory tabbedFactory =	new TabbedPropertySheetWidgetFactory(false);
	/**
	 * Shared fallback icon for every row without its own 16 pixel image. EntryRow.disposeIcon
	 * skips it, so disposing one row's icon can never dispose it for the others.
	 */
	private static Image defaultIcon = im.findImage("ActiveObject", ImageManager.ImageType.OBJECT).createImage();
	private static Image exportIcon = im.findImage("icons/etool16/export_wiz.gif").createImage();

	/**
	 * Decoration images for the name field, created once in the static block from the display of
	 * the thread that loads this class.
	 */
	public final static Image ERROR_DECORATOR_IMAGE;
	public final static Image WARNING_DECORATOR_IMAGE;
	
	
	/**
	 * True between the transaction listener's begin and end calls; while it is set, property
	 * events are queued instead of handled.
	 */
	private boolean transactionActive = false;
	
	/**
	 * Registered with the workspace in init, so a batch of model changes reaches
	 * handlePropertyChange only once the batch has finished.
	 */
	private IModelChangeTransactionListener transactionListener = new IModelChangeTransactionListener()
	{
		
		@Override
		public void end()
		{
			// The flag is cleared before the replay so that any event raised during it is handled
			// directly; queuing it would add to pendingEvents while the loop iterates it, which
			// throws ConcurrentModificationException. The list is emptied only at the next begin.
			transactionActive = false;
			for(PropertyChangeEvent event: pendingEvents)
			{
				handlePropertyChange(event);
			}
		}
		
		@Override
		public void begin()
		{
			// Drops the events of the previous transaction, which end replays but does not remove.
			transactionActive = true;
			pendingEvents.clear();
		}
	};

	/**
	 * Events received while a transaction is open, kept in arrival order so end replays them in
	 * that same order.
	 */
	private List<PropertyChangeEvent> pendingEvents = new ArrayList<PropertyChangeEvent>();
	
	private PropertyChangeListener propertyListener = new PropertyChangeListener()
	{
		@Override
		public void propertyChange(PropertyChangeEvent evt)
		{
			
			// Defers the event while a transaction is open; otherwise it is handled at once.
			if(transactionActive)
			{
				pendingEvents.add(evt);
				return;
			}
			
			handlePropertyChange(evt);
		}
	};
	
	/**
	 * Rows in table order. This order is what writeCheckedEntries sends to the library, and the
	 * move buttons swap neighbours in it.
	 */
	private Vector<EntryRow> entries = new Vector<EntryRow>();

	/**
	 * entryByRow and rowByEntry hold the same pairs in both directions; reloadEntries, addEntry
	 * and removeEntry each change entries and both maps together, and updateMoveButtons uses
	 * rowByEntry's size as the row count.
	 */
	private HashMap<EntryRow, AOCEntry> entryByRow = new HashMap<EntryRow, AOCEntry>();

	private HashMap<AOCEntry, EntryRow> rowByEntry = new HashMap<AOCEntry, EntryRow>();

	/**
	 * Looked up by writeCheckedEntries for checked rows whose type is not TYPE_AOC.
	 */
	private HashMap<EntryRow, JavaClass> javaClassByRow = new HashMap<EntryRow, JavaClass>();

	/**
	 * Set in init from the library. It receives the property listener, and browsed icon files are
	 * copied into its model folder.
	 */
	private Model model;
	
	private Library library;
	
	/**
	 * The library's IPropertySource adapter. Every field is read from it by property name, such as
	 * "Name" or "Library version major", and new input is compared against it before any command
	 * is issued.
	 */
	private IPropertySource propertySource;

	private CTabFolder	tabFolder;
	private CTabItem	tabItem;
	
	private Composite contentComposite;
	
	/**
	 * Set by the name field's modify listener from UserInputValidator, and read when the field
	 * loses focus to choose between saving and restoring.
	 */
	private boolean nameValid = true;
	private Text nameText;
	private Text buildText;
	private Text minorText;
	private Text majorText;
	private Text providerText;
	private Text descriptionText;
	private Text iconFileText;
	
	/**
	 * Wraps entryTable. Rows and selection come through the viewer, while check states are read
	 * from and written to entryTable's items.
	 */
	private TableViewer entryViewer;
	private Table entryTable;
	private TableColumn entryColumn;
	
	private Button moveUpButton;
	private Button moveDownButton;
	private Text icon32Text;
	private Text icon16Text;
	private Link icon16Link;
	private Button icon16BrowseButton;
	private Link icon32Link;
	private Button icon32BrowseButton;
	private Button iconClearButton;
	private Button icon16ClearButton;
	private Button icon32ClearButton;

	private FocusListener nameFocusListener = new FocusListener()
	{
		@Override
		public void focusGained(FocusEvent e)
		{ 
		}

		@Override
		public void focusLost(FocusEvent e)
		{
			// The saved name comes from the property source. A valid name that differs is written
			// through the command stack and shown as the part name. An invalid one is replaced by
			// the saved name, and that setText fires the modify listener again, which revalidates
			// it. An unchanged valid name issues no command.
			String oldValue= (String) propertySource.getPropertyValue("Name");

			
			
			// validation check.  It is valid so set the field.
			if(nameValid)
			{
				String nameString = nameText.getText();
				if( !oldValue.equals(nameString) )
				{
					LibraryPropertyChangeCommand command = new LibraryPropertyChangeCommand(
							library, "Name", nameString);
					MiremexWorkspace.getCommandStack().execute(command);
					setPartName(nameString);
				}
			}
			else
			{
				// restore text to last good value
				nameText.setText(oldValue);
			}
		}
	};

	private FocusListener majorFocusListener = new FocusListener()
	{
		@Override
		public void focusGained(FocusEvent e)
		{ 
		}

		@Override
		public void focusLost(FocusEvent e)
		{
			// Parses with Integer.valueOf, so letters or surrounding spaces throw and the saved
			// value is put back. For example "2a" restores the old number, while "-3" parses and
			// is stored. A command runs only when the parsed number differs from the stored
			// Integer.
			Integer oldValue = (Integer)propertySource.getPropertyValue("Library version major");
			try
			{
				Integer majorNumber = Integer.valueOf(majorText.getText());
				if( !oldValue.equals(majorNumber) )
				{
					LibraryPropertyChangeCommand command = new LibraryPropertyChangeCommand(
							library, "Library version major",
							majorNumber);
					MiremexWorkspace.getCommandStack().execute(command);
				}
			}
			catch(NumberFormatException ex)
			{
				// restore text to last good value
				majorText.setText(String.valueOf(oldValue));
			}
		}
	};

	private FocusListener minorFocusListener = new FocusListener()
	{
		@Override
		public void focusGained(FocusEvent e)
		{ 
		}

		@Override
		public void focusLost(FocusEvent e)
		{
			// Same parse, compare and restore rule as the major field, applied to the minor
			// number.
			Integer oldValue = (Integer)propertySource.getPropertyValue("Library version minor");
			try
			{
				Integer minorNumber = Integer.valueOf(minorText.getText());
				if( !oldValue.equals(minorNumber) )
				{
					LibraryPropertyChangeCommand command = new LibraryPropertyChangeCommand(
							library,"Library version minor",
							minorNumber);
					MiremexWorkspace.getCommandStack().execute(command);
				}
			}
			catch(NumberFormatException ex)
			{
				// restore text to last good value
				minorText.setText(String.valueOf(oldValue));
			}
		}
	};

	private FocusListener buildFocusListener = new FocusListener()
	{
		@Override
		public void focusGained(FocusEvent e)
		{ 
		}

		@Override
		public void focusLost(FocusEvent e)
		{
			// Same parse, compare and restore rule as the major field, applied to the build
			// number.
			Integer oldValue = (Integer)propertySource.getPropertyValue("Library version build");
			try
			{
				Integer buildNumber = Integer.valueOf(buildText.getText());
				if( !oldValue.equals(buildNumber) )
				{
					LibraryPropertyChangeCommand command = new LibraryPropertyChangeCommand(
							library, "Library version build",
							buildNumber);
					MiremexWorkspace.getCommandStack().execute(command);
				}
			}
			catch(NumberFormatException ex)
			{
				// restore text to last good value
				buildText.setText(String.valueOf(oldValue));
			}
		}
	};

	private FocusListener providerFocusListener = new FocusListener()
	{
		@Override
		public void focusGained(FocusEvent e)
		{ 
		}

		@Override
		public void focusLost(FocusEvent e)
		{
			// Free text: any value is accepted, and a command runs only when it differs from the
			// stored provider.
			String oldValue= (String) propertySource.getPropertyValue("Library provider");
			String providerString = providerText.getText();
			if( !oldValue.equals(providerString) )
			{
				LibraryPropertyChangeCommand command = new LibraryPropertyChangeCommand(
						library, "Library provider", providerString);
				MiremexWorkspace.getCommandStack().execute(command);
			}
		}
	};

	private FocusListener descriptionFocusListener = new FocusListener()
	{
		@Override
		public void focusGained(FocusEvent e)
		{ 
		}

		@Override
		public void focusLost(FocusEvent e)
		{
			// Free text like the provider; a command runs only when the text differs from the
			// stored description.
			String oldValue= (String) propertySource.getPropertyValue("Description");
			String descString = descriptionText.getText();
			if( !oldValue.equals(descString) )
			{
				LibraryPropertyChangeCommand command = new LibraryPropertyChangeCommand(
						library, "Description", descString);
				MiremexWorkspace.getCommandStack().execute(command);
			}
		}
	};
	
	private SelectionListener exportListener = new SelectionAdapter()
	{
		public void widgetSelected(SelectionEvent e)
		{
			// Hands the whole library to ExportLibraryAction; no field in this editor changes.
			ExportLibraryAction.export(library);
		}
	};
	
	private SelectionListener openListener = new SelectionAdapter()
	{
		public void widgetSelected(SelectionEvent e)
		{
			// Opens a library through OpenLibraryAction, with this editor's shell as the parent.
			OpenLibraryAction.open(tabFolder.getShell());
		}
	};
	
	private SelectionListener iconBrowseListener = new SelectionAdapter()
	{
		public void widgetSelected(SelectionEvent e)
		{
			// Lets the user pick an image, copies it into the model folder under its own file
			// name, and stores only that bare name as the library icon. Cancelling the dialog
			// returns null and changes nothing.
			FileDialog iconFileDialog = new FileDialog(tabFolder.getShell(), SWT.OPEN);
			iconFileDialog.setFilterNames(filterNames);
			iconFileDialog.setFilterExtensions(filterExtensions);
			String selected = iconFileDialog.open();
			if( selected != null )
			{
				File sourceFile = new File(selected);
				File destFile = new File( model.getModelFolder() + File.separatorChar
						+ sourceFile.getName());
				FileUtils.copyFile(destFile, sourceFile);
				iconFileText.setText(sourceFile.getName());
				
				LibraryPropertyChangeCommand command = new LibraryPropertyChangeCommand(
						library, "Library icon file name", sourceFile.getName());
				MiremexWorkspace.getCommandStack().execute(command);
				iconClearButton.setEnabled(true);
			}
		}
	};
	
	private SelectionListener iconClearListener = new SelectionAdapter()
	{
		public void widgetSelected(SelectionEvent e)
		{
			// Sets the library icon property to null through a command and disables Clear until
			// another file is browsed.
			iconFileText.setText("");
			
			LibraryPropertyChangeCommand command = new LibraryPropertyChangeCommand(
					library, "Library icon file name", null);
			MiremexWorkspace.getCommandStack().execute(command);
			iconClearButton.setEnabled(false);
		}
	};
	
	private SelectionListener icon16BrowseListener = new SelectionAdapter()
	{
		public void widgetSelected(SelectionEvent e)
		{
			// Needs a selected row, because getSelection()[0] is read below. The Browse button is
			// enabled only by setEditorsEnabled(true), which selectionChanged calls after seeing
			// an AOC row.
			FileDialog iconFileDialog = new FileDialog(tabFolder.getShell(), SWT.OPEN);
			iconFileDialog.setFilterNames(filterNames);
			iconFileDialog.setFilterExtensions(filterExtensions);
			String selected = iconFileDialog.open();
			if( selected != null )
			{
				File sourceFile = new File(selected);

				String iconNameString = model.getModelFolder() + File.separatorChar
						+ sourceFile.getName();
				File destFile = new File(iconNameString);
				FileUtils.copyFile(destFile, sourceFile);
				
				// Loads the copied file at its own size; unlike reloadEntries, this path does not
				// scale it to 16 by 16. The row's old icon is disposed first unless it is the
				// shared default.
				Image newIcon = new Image(e.display, iconNameString);			
				EntryRow selectedEntry = (EntryRow) entryTable.getSelection()[0].getData();
				selectedEntry.disposeIcon();
				selectedEntry.icon = newIcon;
				entryViewer.refresh();
				AOCEntry activeObjectClass = entryByRow.get(selectedEntry);
				icon16Text.setText(destFile.getName());
				
				// Stores only the file name under "Icon 16" on the selected AOCEntry, not on the
				// library.
				LibraryPropertyChangeCommand command = new LibraryPropertyChangeCommand(activeObjectClass,"Icon 16",destFile.getName());
				MiremexWorkspace.getCommandStack().execute(command);
				icon16ClearButton.setEnabled(true);
			}
		}
	};

	private SelectionListener icon16ClearListener = new SelectionAdapter()
	{
		public void widgetSelected(SelectionEvent e)
		{
			// Disposes any icon the row owns, puts the shared default back, and then sets "Icon
			// 16" to null.
			icon16Text.setText("");

			EntryRow selectedEntry = (EntryRow) entryTable.getSelection()[0].getData();
			selectedEntry.disposeIcon();
			selectedEntry.icon = defaultIcon;
			entryViewer.refresh();
			AOCEntry activeObjectClass = entryByRow.get(selectedEntry);
			
			LibraryPropertyChangeCommand command = new LibraryPropertyChangeCommand(
					activeObjectClass,"Icon 16",null);
			MiremexWorkspace.getCommandStack().execute(command);
			icon16ClearButton.setEnabled(false);
		}
	};

	private SelectionListener icon32ClearListener = new SelectionAdapter()
	{
		public void widgetSelected(SelectionEvent e)
		{
			// The 32 pixel icon is never drawn in the table, so only the field and the "ICON 32"
			// property change.
			icon32Text.setText("");

			EntryRow selectedEntry = (EntryRow) entryTable.getSelection()[0].getData();
			AOCEntry activeObjectClass = entryByRow.get(selectedEntry);
			
			LibraryPropertyChangeCommand command = new LibraryPropertyChangeCommand(
					activeObjectClass,"ICON 32",null);
			MiremexWorkspace.getCommandStack().execute(command);
			icon32ClearButton.setEnabled(false);
		}
	};

	private SelectionListener icon32BrowseListener = new SelectionAdapter()
	{
		public void widgetSelected(SelectionEvent e)
		{
			// Copies the chosen image into the model folder like the 16 pixel browse, but loads no
			// Image, since the table shows only 16 pixel icons.
			FileDialog iconFileDialog = new FileDialog(tabFolder.getShell(), SWT.OPEN);
			iconFileDialog.setFilterNames(filterNames);
			iconFileDialog.setFilterExtensions(filterExtensions);
			String selected = iconFileDialog.open();
			if( selected != null )
			{
				File sourceFile = new File(selected);
				String iconNameString = model.getModelFolder() + File.separatorChar
						+ sourceFile.getName();
				File destFile = new File(iconNameString);
				FileUtils.copyFile(destFile, sourceFile);
				
				EntryRow selectedEntry = (EntryRow) entryTable.getSelection()[0].getData();
				AOCEntry activeObjectClass = entryByRow.get(selectedEntry);
				icon32Text.setText(destFile.getName());
				
				LibraryPropertyChangeCommand command = new LibraryPropertyChangeCommand(
						activeObjectClass,"ICON 32",
						destFile.getName());
				MiremexWorkspace.getCommandStack().execute(command);
				icon32ClearButton.setEnabled(true);
			}
		}
	};

	static
	{
		// Runs after the static fields above it, so im and tabbedFactory already exist.
		// Display.getCurrent() gives the display of the loading thread, and both decorator images
		// are built from that display and the found image data.
		tabbedFactory.getColors().initializeSectionToolBarColors();
		
		ImageDescriptor imageDesc = im.findImage("etool16/error_cue", ImageManager.ImageType.ROOT);
		ERROR_DECORATOR_IMAGE = new Image(Display.getCurrent(), imageDesc.getImageData());

		
		// configure warning image
		imageDesc = im.findImage("etool16/warning_cue", ImageManager.ImageType.ROOT);
		WARNING_DECORATOR_IMAGE = new Image(Display.getCurrent(), imageDesc.getImageData());
	}

	/**
	 * Threshold and fixed width, in pixels, for the two move buttons; see computeButtonWidth.
	 */
	private static final int moveButtonWidth = 75;
	
	private static final String[] filterNames = new String[] { Messages2.ImageFilesFilter };

	/**
	 * A single filter entry that accepts all three extensions, shared by the three browse dialogs.
	 */
	private static final String[] filterExtensions = new String[] { "*.jpg;*.png;*.gif" };
	
	/**
	 * Empty: edits are applied through the command stack as they are made, and isDirty always
	 * returns false.
	 */
	@Override
	public void doSave(IProgressMonitor monitor)
	{
	}

	@Override
	public void doSaveAs()
	{
	}

	@Override
	public void init(IEditorSite site, IEditorInput input)
	{
		// The workbench calls init before createPartControl, so library, propertySource and model
		// are set before any widget reads them. The assert only runs when assertions are enabled;
		// otherwise a wrong input type fails at the cast with ClassCastException.
		setSite(site);
		setInput(input);
		
		assert(input instanceof LibraryEditorInput);
		
		LibraryEditorInput editorInput = (LibraryEditorInput) input;
		library = editorInput.getLibrary();
		propertySource = library.getAdapter(IPropertySource.class);
		model = library.getModel();
		// Both listeners are added here; dispose removes the property listener.
		MiremexWorkspace.getWorkspace().addTransactionListener(transactionListener);
		model.addPropertyChangeListener(propertyListener);
	}

	@Override
	public boolean isDirty()
	{
		// Always false, so the workbench never shows this editor as unsaved.
		return false;
	}

	@Override
	public boolean isSaveAsAllowed()
	{
		return false;
	}
	

	protected void partCompositeLayout(Composite parent, int numColumns)
	{
    	// Gives the composite a grid of numColumns columns and layout data with the default span
    	// of 1 that fills and grabs space both ways.
    	compositeLayout(parent,numColumns);
    	compositeGridData(parent, 0);
	}

	/**
	 * horizontalSpan is the horizontal column span. A value of 0 or less keeps
	 * the default span of 1.
	 */
	protected void compositeGridData(Composite parent, int horizontalSpan)
	{
		GridData gd = new GridData();
	    if( horizontalSpan > 0 )
        {
	    	gd.horizontalSpan = horizontalSpan;
        }
	    gd.horizontalAlignment = SWT.FILL;
	    gd.grabExcessHorizontalSpace = true;
	    gd.grabExcessVerticalSpace = true;
	    gd.verticalAlignment = SWT.FILL;
	    parent.setLayoutData(gd);
	    // Reads the display through the parent's parent, so the composite passed in must already
	    // sit inside another one.
	    parent.setBackground(parent.getParent().getDisplay().getSystemColor(SWT.COLOR_WHITE));
	}

	protected void compositeLayout(Composite parent, int numColumns)
	{
		GridLayout layout = new GridLayout();
    	layout.numColumns = numColumns;
    	layout.marginWidth = 10;
        layout.marginHeight = 5;
        layout.horizontalSpacing = 6;
        layout.verticalSpacing = 6;
        parent.setLayout(layout);
	}

	/**
	 * Used for the scrolled content; unlike compositeLayout it keeps GridLayout's default margins
	 * and fills only horizontally.
	 */
	private void setColumnLayout(Composite contentComposite, int cols)
    {
    	GridLayout layout = new GridLayout();
    	layout.numColumns = cols;
		
        contentComposite.setLayout(layout);
        GridData gd = new GridData();
        gd.horizontalAlignment = SWT.FILL;
		
		gd.grabExcessHorizontalSpace = true;
        contentComposite.setLayoutData(gd);
    }	
    
    private void createGeneralSection(Composite parent)
    {

    	// Builds a six-column grid in which each row fills all six cells: hint (5) plus filler,
    	// name label plus text (4) plus filler, version label plus a five-cell row, provider like
    	// name, description hint (6), and description like name. Removing a filler Label would
    	// shift every later widget into the wrong column.
    	Section generalSection = tabbedFactory.createSection(parent,(Section.TITLE_BAR));
    	generalSection.setText(Messages2.LibraryEditor_GeneralSection);
    	partCompositeLayout(generalSection,1);
    	
		Composite contentComposite = new Composite(generalSection,SWT.NULL);
		partCompositeLayout(contentComposite,6);
		generalSection.setClient(contentComposite);    	

    	GridData gd = new GridData();
    	gd.horizontalSpan = 5;
    	gd.verticalIndent = 10;

    	//name row
		Label nameLabel = new Label(contentComposite, SWT.NULL);
		nameLabel.setText(Messages2.LibraryEditor_GeneralHint);
		nameLabel.setBackground(contentComposite.getBackground());
		nameLabel.setLayoutData(gd);
		// Filler that completes the six-cell hint row.
		new Label(contentComposite, SWT.NULL);
		Label nameExpLabel = new Label(contentComposite, SWT.NULL);
		nameExpLabel.setText(Messages2.LibraryEditor_Name);
		nameExpLabel.setForeground(tabbedFactory.getColors().getColor(IFormColors.TB_TOGGLE));
		nameExpLabel.setBackground(contentComposite.getBackground());

    	GridData nameData = new GridData();
    	nameData.horizontalSpan = 4;
    	nameData.grabExcessHorizontalSpace = true;
    	nameData.horizontalAlignment = SWT.FILL;

    	nameText = new Text(contentComposite, SWT.SINGLE | SWT.BORDER);
    	
		// Drawn at the top left of the name field and hidden until validation reports a problem.
		final ControlDecoration decoration = new ControlDecoration(nameText, SWT.TOP | SWT.LEFT);
		
		nameText.addFocusListener(nameFocusListener);
		nameText.addModifyListener(new ModifyListener() {
			
			public void modifyText(ModifyEvent e) {
				// Runs on every keystroke and on every setText, so nameValid follows the current
				// text.
				IStatus status = UserInputValidator.validatePropertyValue(
						library, 
						"Name", 
						nameText.getText());
				if(status == null || status.isOK())
				{
					nameValid = true;
					decoration.hide();
					decoration.hideHover();
				}
				else
				{
					// A warning shows the warning image and marks the name valid. Only a
					// non-warning failure marks the name invalid, so the old name is put back when
					// focus leaves.
					if(status.getSeverity() == IStatus.WARNING)
					{
						if(status.getSeverity() == IStatus.WARNING)
							decoration.setImage(WARNING_DECORATOR_IMAGE);
						nameValid = true;
					}
					else
					{
						decoration.setImage(ERROR_DECORATOR_IMAGE);
						nameValid = false;
					}
					decoration.showHoverText(status.getMessage());
					decoration.show();
				}
			}
		});
    	
    	
		nameText.setLayoutData(nameData);
		new Label(contentComposite, SWT.NULL);
		
		//version row
		Label versionLabel = new Label(contentComposite, SWT.NULL);
		versionLabel.setText(Messages2.LibraryEditor_Version);
		versionLabel.setForeground(tabbedFactory.getColors().getColor(IFormColors.TB_TOGGLE));
		versionLabel.setBackground(contentComposite.getBackground());
    	// Inner grid of major, dot, minor, dot and build with no margins or horizontal spacing, so
    	// the three small fields sit together.
    	GridLayout layout = new GridLayout();
    	layout.numColumns = 5;
        layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.horizontalSpacing = 0;

		GridData versionData = new GridData();
    	versionData.grabExcessHorizontalSpace = true;
    	versionData.horizontalAlignment = SWT.FILL;
		versionData.horizontalSpan = 5;

		// Spans the remaining five cells of the outer row after the version label.
		Composite versionRow = new Composite(contentComposite, SWT.NULL);
		versionRow.setBackground(contentComposite.getBackground());
		versionRow.setLayout(layout);
		versionRow.setLayoutData(versionData);

		gd = new GridData();
		gd.widthHint = 15;
		majorText = new Text(versionRow, SWT.SINGLE | SWT.BORDER);
		majorText.setBackground(versionRow.getBackground());
		majorText.addFocusListener(majorFocusListener);
		majorText.setLayoutData(gd);

		gd = new GridData();
		gd.horizontalIndent = 1;
		Label majorMiddleLabel = new Label(versionRow, SWT.NULL);
		majorMiddleLabel.setText(".");
		majorMiddleLabel.setBackground(versionRow.getBackground());
		majorMiddleLabel.setLayoutData(gd);

		gd = new GridData();
		gd.widthHint = 15;
		minorText = new Text(versionRow, SWT.SINGLE | SWT.BORDER);
		minorText.setBackground(versionRow.getBackground());
		minorText.addFocusListener(minorFocusListener);
		minorText.setLayoutData(gd);

		gd = new GridData();
		gd.horizontalIndent = 1;
		Label minorMiddleLabel = new Label(versionRow, SWT.NULL);
		minorMiddleLabel.setText(".");
		minorMiddleLabel.setBackground(versionRow.getBackground());
		minorMiddleLabel.setLayoutData(gd);

		gd = new GridData();
		gd.widthHint = 15;
		buildText = new Text(versionRow, SWT.SINGLE | SWT.BORDER);
		buildText.setBackground(versionRow.getBackground());
		buildText.addFocusListener(buildFocusListener);
		buildText.setLayoutData(gd);
				
		//provider row
		Label providerLabel = new Label(contentComposite, SWT.NULL);
		providerLabel.setText(Messages2.LibraryEditor_Provider);
		providerLabel.setForeground(tabbedFactory.getColors().getColor(IFormColors.TB_TOGGLE));
		providerLabel.setBackground(contentComposite.getBackground());

    	GridData providerData = new GridData();
    	providerData.horizontalSpan = 4;
    	providerData.grabExcessHorizontalSpace = true;
    	providerData.horizontalAlignment = SWT.FILL;
		providerText = new Text(contentComposite, SWT.SINGLE | SWT.BORDER);
		providerText.addFocusListener(providerFocusListener);
		providerText.setLayoutData(providerData);

		new Label(contentComposite, SWT.NULL);
		
		gd = new GridData();
    	gd.horizontalSpan = 6;
    	gd.verticalIndent = 10;
		Label descriptionLabel = new Label(contentComposite, SWT.NULL);
		descriptionLabel.setText(Messages2.LibraryEditor_DescriptionHint);
		descriptionLabel.setBackground(contentComposite.getBackground());
		descriptionLabel.setLayoutData(gd);

		
		//description row
    	gd = new GridData();
    	gd.verticalAlignment = SWT.BEGINNING;
		Label descriptionTextLabel = new Label(contentComposite, SWT.NULL);
		descriptionTextLabel.setText(Messages2.LibraryEditor_Description);
		descriptionTextLabel.setForeground(tabbedFactory.getColors().getColor(IFormColors.TB_TOGGLE));
		descriptionTextLabel.setBackground(contentComposite.getBackground());
		descriptionTextLabel.setLayoutData(gd);

		
		gd = new GridData();
    	gd.horizontalSpan = 4;
    	gd.grabExcessHorizontalSpace = true;
    	gd.horizontalAlignment = SWT.FILL;
		gd.heightHint = 150;
		// SWT.WRAP with the 150 pixel height hint makes this a wrapping multi-line field. It is
		// saved on focus loss like the others.
		descriptionText = new Text(contentComposite, SWT.MULTI | SWT.BORDER | SWT.WRAP);
		descriptionText.addFocusListener(descriptionFocusListener);
		descriptionText.setLayoutData(gd);

		new Label(contentComposite, SWT.NULL);
    }
    
    /**
     * creates the section that manages the active object classes included in the library. 
     * @param parent
     */
    private void createAOCSection(Composite parent)
    {

    	// Builds a five-column grid: the library icon row, a check-box table of classes with the
    	// move buttons beside it, and rows for the selected class's 16 and 32 pixel icons. Each
    	// row again ends with an empty Label so later widgets stay in their columns.
    	Section exportSection = tabbedFactory.createSection(parent,(Section.TITLE_BAR));
    	exportSection.setText(Messages2.LibraryEditor_ClassesSection);
    	partCompositeLayout(exportSection,1);

		Composite contentComposite = new Composite(exportSection,SWT.NULL);
		partCompositeLayout(contentComposite,5);
		exportSection.setClient(contentComposite);    	

    	GridData gd = new GridData();
    	gd.horizontalSpan = 4;
    	gd.verticalIndent = 10;
		Label iconFileLabel = new Label(contentComposite, SWT.NULL);
		iconFileLabel.setText(Messages2.LibraryEditor_LibraryIconHint);
		iconFileLabel.setBackground(contentComposite.getBackground());
		iconFileLabel.setLayoutData(gd);
		new Label(contentComposite, SWT.NULL);

		Link iconFileLink = new Link(contentComposite, SWT.NULL);
		iconFileLink.setBackground(contentComposite.getBackground());
		iconFileLink.setText(Messages2.Icon16Link); //$NON-NLS-1$
		iconFileLink.addSelectionListener(new SelectionAdapter()
		{
		});
		
		gd = new GridData();
    	gd.grabExcessHorizontalSpace = true;
    	gd.horizontalAlignment = SWT.FILL;
		iconFileText = new Text(contentComposite, SWT.SINGLE | SWT.BORDER);
		// Read-only, so the library icon changes only through Browse and Clear.
		iconFileText.setEditable(false);
		iconFileText.setBackground(contentComposite.getBackground());
		iconFileText.setLayoutData(gd);
		
		Button iconBrowseButton = new Button(contentComposite, SWT.NULL);
		iconBrowseButton.setText(Messages2.Browse); //$NON-NLS-1$
		iconBrowseButton.addSelectionListener(iconBrowseListener);

		iconClearButton = new Button(contentComposite, SWT.NULL);
		iconClearButton.setText(Messages2.Clear); //$NON-NLS-1$
		iconClearButton.addSelectionListener(iconClearListener);
		
    	new Label(contentComposite, SWT.NULL);

		//entry label
		gd = new GridData();
    	gd.horizontalSpan = 4;
    	gd.verticalIndent = 10;
		CLabel exportImportTreeLabel = new CLabel(contentComposite, SWT.NULL);
		exportImportTreeLabel.setText(Messages2.LibraryEditor_ClassesHint);
		exportImportTreeLabel.setBackground(contentComposite.getBackground());
		exportImportTreeLabel.setLayoutData(gd);
		new Label(contentComposite, SWT.NULL);
				
		//table row
		entryTable = new Table(contentComposite,SWT.CHECK | SWT.BORDER);
    	gd = new GridData();
    	gd.horizontalSpan = 2;
    	// Spans two columns and two rows, so Move Up and Move Down, each spanning the other three
    	// columns, stack beside it.
    	gd.verticalSpan = 2;
    	gd.grabExcessHorizontalSpace = true;
    	gd.horizontalAlignment = SWT.FILL;
    	gd.heightHint = 260;
		entryTable.setLayoutData(gd);
		
		entryColumn = new TableColumn(entryTable,SWT.NULL);
		entryColumn.setResizable(true);
		
		// In a check table SWT reports both row clicks and check-box toggles as selection events,
		// so every click rebuilds the checked list; writeCheckedEntries issues a command only when
		// that list has changed.
		entryTable.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				writeCheckedEntries();
			}
		});
		
		entryViewer = new TableViewer(entryTable);
		
		entryViewer.addSelectionChangedListener(new ISelectionChangedListener()
		{
			
			@Override
			public void selectionChanged(SelectionChangedEvent event)
			{
				
				// An empty selection yields null and leaves the controls as they are.
				EntryRow entry = (EntryRow) ((IStructuredSelection)event.getSelection()).getFirstElement();
				if( entry == null)
				{
					return;
				}
				boolean aocSelected = entry.type == EntryRow.TYPE_AOC;
				// setEditorsEnabled enables both move buttons, so updateMoveButtons must run after
				// it to narrow them to the valid directions. The clear buttons are set again below
				// because setEditorsEnabled judged them by the previous row's texts.
				setEditorsEnabled(aocSelected);

				if( aocSelected )
				{
					AOCEntry selectedEntry = entryByRow.get(entry);

					String icon16Name = selectedEntry.getIcon16(); 
					String icon32Name = selectedEntry.getIcon32();
					icon16Text.setText(icon16Name == null? "" : icon16Name);
					icon16ClearButton.setEnabled(icon16Name != null);
					icon32Text.setText(icon32Name == null? "" : icon32Name);
					icon32ClearButton.setEnabled(icon32Name != null);
				}
				updateMoveButtons(entries.indexOf(entry));
			}
		});
		
		entryViewer.setContentProvider(new IStructuredContentProvider() 
		{
			@Override
			public void inputChanged(Viewer viewer2, Object oldInput, Object newInput)
			{
				// Sizes the single column to fit the widest row: dialog-font text width plus icon
				// width, plus 30 pixels. For example, a 90 pixel label with a 16 pixel icon gives
				// 106, so the column is 136 wide; a null input gives 30. It runs only when
				// setInput is called, in refreshFields, and not on a refresh.
				int maxWidth = 0;
				if( newInput != null)
				{
					for(EntryRow row: ((Vector<EntryRow>) newInput))
					{
						int length = getLabelWidth(row.label);
						if( row.icon != null)
						{
							length += row.icon.getBounds().width;
						}
						if( length > maxWidth )
						{
							maxWidth = length;
						}
					}
				}
				entryColumn.setWidth( maxWidth + 30);
			}
			
			@Override
			public void dispose()
			{
				
			}
			
			@Override
			public Object[] getElements(Object element)
			{
				// The input is the entries Vector itself, so each refresh shows its current order.
				return ((Vector)element).toArray();
			}
		});
		entryViewer.setLabelProvider(new LabelProvider()
		{
			@Override
			public String getText(Object element)
			{
				return ((EntryRow)element).label;
			}
			
			@Override
			public Image getImage(Object element)
			{
				return ((EntryRow)element).icon;
				
				
			}
		});

		// The value returned is either SWT.FILL or moveButtonWidth. It chooses between filling the cell
		// and a fixed 75-pixel width.
		int moveButtonStyle = computeButtonWidth(moveButtonWidth);
   		
		gd = new GridData();
    	gd.horizontalSpan = 3;
		setButtonWidth(gd, moveButtonStyle);
		
		moveUpButton = new Button(contentComposite,SWT.NULL);
		moveUpButton.setText(Messages2.MoveUp);
		moveUpButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
	    	    // Swaps the selected row with the one above it; the button is enabled only for
	    	    // indexes from 1 up, so selectedRow - 1 exists. For rows A, B, C with B selected,
	    	    // entries becomes B, A, C, and updateMoveButtons(0) disables Move Up. The check
	    	    // boxes are restored before writeCheckedEntries because it copies each item's box
	    	    // back into its row.
	    	    EntryRow selectedEntry = (EntryRow) ((IStructuredSelection)entryViewer.getSelection()).getFirstElement();
	    	    
	    	    //swap rows
	    	    int selectedRow = entries.indexOf(selectedEntry);
	    	    EntryRow swapRow = entries.get(selectedRow - 1);
	    	    entries.set(selectedRow, swapRow);
	    	    entries.set(selectedRow - 1, selectedEntry);

	    	    //refresh the table
	    	    entryViewer.refresh();
	    	    restoreCheckStates();
				updateMoveButtons(selectedRow - 1);
				writeCheckedEntries();
			}
		});
		moveUpButton.setLayoutData(gd);
		
		gd = new GridData();
    	gd.horizontalSpan = 3;
    	gd.verticalAlignment = SWT.BEGINNING;
		setButtonWidth(gd, moveButtonStyle);
		
		moveDownButton = new Button(contentComposite,SWT.NULL);
		moveDownButton.setText(Messages2.MoveDown);
		moveDownButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
	    	    // Mirror of Move Up. The button is enabled only below the last index, so
	    	    // selectedRow + 1 exists, and the same restore-then-write order applies.
	    	    EntryRow selectedEntry = (EntryRow) ((IStructuredSelection)entryViewer.getSelection()).getFirstElement();
	    	    
	    	    //swap rows
	    	    int selectedRow = entries.indexOf(selectedEntry);
	    	    EntryRow swapRow = entries.get(selectedRow + 1);
	    	    entries.set(selectedRow, swapRow);
	    	    entries.set(selectedRow + 1, selectedEntry);

	    	    //refresh the table
	    	    entryViewer.refresh();
	    	    restoreCheckStates();
				updateMoveButtons(selectedRow + 1);
				writeCheckedEntries();
			}
		});
		moveDownButton.setLayoutData(gd);
		
    	gd = new GridData();
    	gd.horizontalSpan = 5;
    	gd.verticalIndent = 10;
		Label exportImportedLabel = new Label(contentComposite, SWT.NULL);
		exportImportedLabel.setText(Messages2.LibraryEditor_ClassIconsHint);
		exportImportedLabel.setBackground(contentComposite.getBackground());
		exportImportedLabel.setLayoutData(gd);

		icon16Link = new Link(contentComposite,SWT.NULL);
		icon16Link.setBackground(contentComposite.getBackground());
		icon16Link.setText(Messages2.Icon16Link); //$NON-NLS-1$
		
		gd = new GridData();
    	gd.grabExcessHorizontalSpace = true;
    	gd.horizontalAlignment = SWT.FILL;
		icon16Text = new Text(contentComposite, SWT.SINGLE | SWT.BORDER);
		icon16Text.setEditable(false);
		icon16Text.setBackground(contentComposite.getBackground());
		icon16Text.setLayoutData(gd);
		
		icon16BrowseButton = new Button(contentComposite,SWT.NULL);
		icon16BrowseButton.setText(Messages2.Browse); //$NON-NLS-1$
		icon16BrowseButton.addSelectionListener(icon16BrowseListener);

		icon16ClearButton = new Button(contentComposite,SWT.NULL);
		icon16ClearButton.setText(Messages2.Clear); //$NON-NLS-1$
		icon16ClearButton.addSelectionListener(icon16ClearListener);
		
		new Label(contentComposite, SWT.NULL);

		icon32Link = new Link(contentComposite,SWT.NULL);
		icon32Link.setBackground(contentComposite.getBackground());
		icon32Link.setText(Messages2.Icon32Link); //$NON-NLS-1$
		
		gd = new GridData();
    	gd.grabExcessHorizontalSpace = true;
    	gd.horizontalAlignment = SWT.FILL;
		icon32Text = new Text(contentComposite, SWT.SINGLE | SWT.BORDER);
		icon32Text.setEditable(false);
		icon32Text.setBackground(contentComposite.getBackground());
		icon32Text.setLayoutData(gd);
		
		icon32BrowseButton = new Button(contentComposite,SWT.NULL);
		icon32BrowseButton.setText(Messages2.Browse); //$NON-NLS-1$
		icon32BrowseButton.addSelectionListener(icon32BrowseListener);

		icon32ClearButton = new Button(contentComposite,SWT.NULL);
		icon32ClearButton.setText(Messages2.Clear); //$NON-NLS-1$
		icon32ClearButton.addSelectionListener(icon32ClearListener);
    	
    	new Label(contentComposite, SWT.NULL);
    }
    

    
	@Override
	public void createPartControl(Composite parent)
	{
		// Widgets are built first and refreshFields fills them afterwards, because it writes into
		// nameText, the table and the other fields.
		Color color = parent.getDisplay().getSystemColor(SWT.COLOR_WHITE);
		setPartName(library.getName());
		// Holds a single tab, with the tabs drawn at the bottom.
		tabFolder = new CTabFolder(parent, SWT.BOTTOM);
		
		tabItem = new CTabItem(tabFolder, SWT.NULL);
		tabItem.setText(Messages2.LibraryEditor_TabTitle);
		
		final ScrolledComposite scrolled = new ScrolledComposite(tabFolder,(SWT.H_SCROLL | SWT.V_SCROLL));
		
		/**
		 * must capture focus for scrolled composite here
		 */
	    scrolled.addListener(SWT.Activate, new Listener()
	    {

	    		@Override
				public void handleEvent(Event event)
	    		{
	    			scrolled.setFocus();
				}
	    	
	    });
       
       // Makes each scroll-bar step five times the default increment.
       scrolled.getVerticalBar().setIncrement(scrolled.getVerticalBar().getIncrement()*5);
       
       contentComposite = new Composite(scrolled,SWT.NULL);
       contentComposite.setBackground(color);
    	// Two columns: the title spans both, then the column holding the general and links
    	// sections sits to the left of the classes section.
    	setColumnLayout(contentComposite,2);
		GridData gd = new GridData();
    	gd.verticalIndent = 10;
    	gd.horizontalIndent = 12;
    	gd.horizontalSpan = 2;
    	gd.grabExcessHorizontalSpace = true;
    	gd.horizontalAlignment = SWT.FILL;
    	
		Label titleLabel = new Label(contentComposite, SWT.NULL);
		titleLabel.setText(Messages2.LibraryEditor_Title); 
		titleLabel.setFont(JFaceResources.getHeaderFont());
		titleLabel.setForeground(tabbedFactory.getColors().getColor(IFormColors.TB_TOGGLE));
		titleLabel.setBackground(contentComposite.getBackground());
		titleLabel.setLayoutData(gd);
       

	    Composite sectionsComposite = new Composite(contentComposite, SWT.NULL);
     	GridLayout layout = new GridLayout();
     	layout.numColumns = 1;
         layout.marginWidth = 0;
         layout.marginHeight = 0;
         sectionsComposite.setLayout(layout);
         sectionsComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
         sectionsComposite.setBackground(contentComposite.getBackground());
         
        /**
         * create the sections here
         */
       createGeneralSection(sectionsComposite);
       
       createLinksSection(sectionsComposite);

       // Added to contentComposite rather than sectionsComposite, so it takes the second column.
       createAOCSection(contentComposite);
       
		scrolled.setContent(contentComposite);
       
	    // Initialize scroll bar with default min sizes
       scrolled.setMinSize(contentComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
       // With expansion on, the content stretches to the visible area, and scroll bars appear only
       // once that area is smaller than the minimum size set just before.
       scrolled.setExpandHorizontal(true);
       scrolled.setExpandVertical(true);
		
		refreshFields();
		
		tabItem.setControl(scrolled);
		
		// Force the first tab to be the top one.
		tabFolder.setSelection(0);
	}
	
	/**
	 * Estimates the longer move label's width as its character count times the average character
	 * width. If that reaches the given width, SWT.FILL is returned, otherwise moveButtonWidth. For
	 * example, 12 characters at 7 pixels give 84, which is at least 75, so the result is SWT.FILL.
	 */
	private int computeButtonWidth(final int style)
	{
		String buttonName = Messages2.MoveUp.length() > Messages2.MoveDown.length()?
				Messages2.MoveUp : Messages2.MoveDown;
				
		int buttonStyle = 0;
		
		int textWidth = 0;
		// The GC is disposed in the finally block, so it is released even if the font query
		// throws.
		GC gc = new GC(Display.getCurrent());
		try
		{
			final int avg = gc.getFontMetrics().getAverageCharWidth();
			textWidth = buttonName.length() * avg;
		}
		finally
		{
			gc.dispose();
		}
		
		buttonStyle = textWidth >= style?
				SWT.FILL : moveButtonWidth;
		
		return buttonStyle;
	}

	private void setButtonWidth(GridData gridData, int buttonStyle)
	{
		// SWT.FILL stretches the button across its span; any other value gives the fixed
		// moveButtonWidth hint, whatever number was passed.
		switch(buttonStyle) 
		{
		case SWT.FILL:
			gridData.horizontalAlignment = SWT.FILL;
			break;
		default:
			gridData.widthHint = moveButtonWidth;
			break;
		}
	}	

    private void createLinksSection(Composite parent)
    {
    	// Lays out the export link with its hint, then the open hint and a row holding the open
    	// prefix label and link. The spans of 5 and 6 exceed the two columns, and GridLayout
    	// clamps a span to the column count.
    	Section importExportLinksSection = tabbedFactory.createSection(parent,(Section.TITLE_BAR));
    	importExportLinksSection.setText(Messages2.LibraryEditor_ExportImportSection);

    	partCompositeLayout(importExportLinksSection,1);
    	
    	GridLayout layout = new GridLayout();
    	layout.numColumns = 2;
        layout.marginHeight = 0;
		layout.marginWidth = 0;

		GridData contentData = new GridData();
    	contentData.grabExcessHorizontalSpace = true;
    	contentData.horizontalAlignment = SWT.FILL;
		contentData.horizontalSpan = 6;
		contentData.verticalIndent = 5;

		Composite contentComposite = new Composite(importExportLinksSection, SWT.NULL);
		// The setLayout and setLayoutData calls that follow replace the grid and layout data set
		// here, leaving only its white background in effect.
		partCompositeLayout(contentComposite,1);
		contentComposite.setLayout(layout);
		contentComposite.setLayoutData(contentData);
		importExportLinksSection.setClient(contentComposite);    	

		Link exportLink = new Link(contentComposite,SWT.NULL);
		exportLink.setBackground(contentComposite.getBackground());
		// The <a> tags make the whole text one clickable link in an SWT Link.
		exportLink.setText("<a>"+Messages2.LibraryEditor_Export+"</a>"); //$NON-NLS-1$
		exportLink.addSelectionListener(exportListener);
		
    	GridData gd = new GridData();
    	gd.horizontalSpan = 5;
    	gd.verticalIndent = 10;
		Label exportExpLabel = new Label(contentComposite, SWT.NULL);
		exportExpLabel.setText(Messages2.LibraryEditor_ExportHint);
		exportExpLabel.setBackground(contentComposite.getBackground());
		exportExpLabel.setLayoutData(gd);

		new Label(contentComposite, SWT.NULL);		

    	gd = new GridData();
    	gd.horizontalSpan = 6;
    	gd.horizontalIndent = 15;
		Label importExpLabel = new Label(contentComposite, SWT.NULL);
		importExpLabel.setText(Messages2.LibraryEditor_OpenHint);
		importExpLabel.setBackground(contentComposite.getBackground());
		importExpLabel.setLayoutData(gd);
		
		GridLayout openlayout = new GridLayout();
		openlayout.numColumns = 2;
		openlayout.marginHeight = 0;
		openlayout.marginWidth = 0;
		openlayout.horizontalSpacing = 0;

		GridData opennData = new GridData();
		opennData.grabExcessHorizontalSpace = true;
		opennData.horizontalAlignment = SWT.FILL;
		opennData.horizontalSpan = 6;
		opennData.horizontalIndent = 15;

		Composite openRow = new Composite(contentComposite, SWT.NULL);
		openRow.setBackground(contentComposite.getBackground());
		openRow.setLayout(openlayout);
		openRow.setLayoutData(opennData);
		Label openInfixLabel = new Label(openRow, SWT.NULL);
		openInfixLabel.setText(Messages2.LibraryEditor_OpenPrefix);
		openInfixLabel.setBackground(contentComposite.getBackground());

		
		Link openLink = new Link(openRow,SWT.NULL);
		openLink.setBackground(contentComposite.getBackground());
		openLink.setText("<a>"+Messages2.LibraryEditor_Open+"</a>"); //$NON-NLS-1$
		openLink.addSelectionListener(openListener);
		

	}
    
    private void reloadEntries()
    {
		// Disposes the old rows' own icons before the rows are dropped; disposeIcon skips the
		// shared default.
		for(EntryRow oldRow: entries)
		{
			oldRow.disposeIcon();
		}
		entries.clear();
		entryByRow.clear();
		rowByEntry.clear();
		
		
		// First pass: the library's entries, in the library's order, all checked.
		for(AOCEntry aocEntry: library.getActiveObjectClasses())
		{
			EntryRow row = new EntryRow(aocEntry.getActiveObjectClass().getName(), EntryRow.TYPE_AOC, defaultIcon);
			row.checked = true;
			String iconFile16 = aocEntry.getIcon16();
			if( iconFile16 != null )
			{
				String iconFileName = ActionUtilities.makeAbsolutePath(iconFile16,library.getModel());
				try
				{
					// Loads the file at full size and draws it scaled into a new 16 by 16 image,
					// then disposes the GC and the full image so that only the scaled copy is
					// kept. If loading throws SWTException, the error is logged and the row keeps
					// the default icon.
					Image fullImage = new Image(contentComposite.getDisplay(), iconFileName);
					Image fullScaledImage = new Image(contentComposite.getDisplay(), 16, 16);
					GC biggerGC = new GC(fullScaledImage);
					biggerGC.drawImage(fullImage, 0, 0, fullImage.getBounds().width, fullImage.getBounds().height, 0, 0, 16, 16);
					biggerGC.dispose();
					fullImage.dispose();
					if (fullScaledImage != null)
					{
						row.icon = fullScaledImage;
					}
				}
				catch (SWTException swte)
				{
					ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), "Active object class icon not found!! Replace with default icon.", swte);
				}
			}
			entries.add(row);
			entryByRow.put(row, aocEntry);
			rowByEntry.put(aocEntry, row);
		}
		
		// Second pass: each model class not already in the library gets an unchecked row with a
		// new AOCEntry, placed after the library's rows. Each class is compared with every library
		// entry.
		for(ActiveObjectClass activeObjectClass: library.getModel().getActiveObjectClasses())
		{
			boolean missing = true;
			for(AOCEntry aocEntry: library.getActiveObjectClasses())
			{
				if(aocEntry.getActiveObjectClass().equals(activeObjectClass))
				{
					missing = false;
					break;
				}
			}
			if(missing)
			{
				AOCEntry entry = new AOCEntry(activeObjectClass);
				EntryRow row = new EntryRow(activeObjectClass.getName(), EntryRow.TYPE_AOC, defaultIcon);
				entries.add(row);
				entryByRow.put(row, entry);
				rowByEntry.put(entry, row);
			}
			
		}
		
    }
    
    private void updateMoveButtons(int itemIndex)
	{
		// With three rows, index 0 enables only Move Down, 1 enables both, and 2 enables only Move
		// Up.
		moveUpButton.setEnabled(itemIndex > 0 && itemIndex < rowByEntry.size());
		moveDownButton.setEnabled(itemIndex < (rowByEntry.size() - 1));
	}

    private void setEditorsEnabled(boolean enabled)
    {
		// A clear button is enabled only when its text is not empty, so an empty icon field can
		// never be cleared. Both move buttons follow the flag, and callers that know the row index
		// narrow them afterwards.
		icon16Link.setEnabled(enabled);
		icon16Text.setEnabled(enabled);
		icon16BrowseButton.setEnabled(enabled);
		icon16ClearButton.setEnabled(icon16Text.getText().equals("")? false : enabled);
		icon32Link.setEnabled(enabled);
		icon32Text.setEnabled(enabled);
		icon32BrowseButton.setEnabled(enabled);
		icon32ClearButton.setEnabled(icon32Text.getText().equals("")? false : enabled);
		moveUpButton.setEnabled(enabled);
		moveDownButton.setEnabled(enabled);
    }
    
    /**
     * Sets each item's check box from its row, which the viewer's refresh and setInput do not keep.
     */
    private void restoreCheckStates()
    {
        for(TableItem item: entryTable.getItems())
        {
            item.setChecked(((EntryRow)item.getData()).checked);
        }
    }

    private void writeCheckedEntries()
    {
		// Walks the table items in display order, copies each check box into its row, and collects
		// the checked AOCEntries in that order. Only the AOC list is written, and only when
		// sameEntries finds it differs from "Library AOC entries".
		List<AOCEntry> newAOCEntryList = new ArrayList<AOCEntry>();
		List<JavaClass> newJavclassList = new ArrayList<JavaClass>();
		
		for(TableItem item: entryTable.getItems())
		{
			EntryRow row = (EntryRow) item.getData();
			row.checked = item.getChecked();
			if( item.getChecked())
			{
				if( row.type == EntryRow.TYPE_AOC)
				{
					newAOCEntryList.add(entryByRow.get(row));
				}
				else
				{
					newJavclassList.add(javaClassByRow.get(row));
				}
			}
		}
		
		if( ! sameEntries(newAOCEntryList,(List<AOCEntry>)propertySource.getPropertyValue("Library AOC entries")))
		{
			LibraryPropertyChangeCommand command = new LibraryPropertyChangeCommand(
					library,"Library AOC entries",
					newAOCEntryList);
			MiremexWorkspace.getCommandStack().execute(command);
		}		
		
    }

	private boolean sameEntries(List<AOCEntry> newEntries,
			List<AOCEntry> currentEntries)
	{
		// Returns true only when both lists have the same size and pairwise equal entries in the
		// same order, so a pure reorder counts as a change; for example [A, B] against [B, A]
		// differs at index 0 and returns false.
		if( newEntries.size() != currentEntries.size() )
		{
			return false;
		}
		
		for(int i = 0; i < newEntries.size(); i++)
		{
			if( ! newEntries.get(i).equals(currentEntries.get(i)))
			{
				return false;
			}
		}
		
		return true;
	}
	
	@Override
	public void setFocus()
	{
		// Every focus rereads every field and rebuilds all rows, which leaves the icon and move
		// controls disabled until a row is selected again.
		refreshFields();
	}
	
	private void refreshFields()
	{
		// nameText.setText fires the modify listener, so nameValid is recomputed. setInput must
		// follow reloadEntries so that the viewer and the column width see the new rows, and
		// restoreCheckStates must follow setInput, which builds fresh items.
		String nameString = (String) propertySource.getPropertyValue("Name");
		nameText.setText(nameString);
		setPartName(nameString);
		Integer majorNumber = (Integer) propertySource.getPropertyValue("Library version major");
		majorText.setText(String.valueOf(majorNumber));
		Integer minorNumber = (Integer) propertySource.getPropertyValue("Library version minor");
		minorText.setText(String.valueOf(minorNumber));
		Integer buildNumber = (Integer) propertySource.getPropertyValue("Library version build");
		buildText.setText(String.valueOf(buildNumber));
		String providerString = (String) propertySource.getPropertyValue("Library provider");
		providerText.setText(providerString);
		String descriptionString = (String) propertySource.getPropertyValue("Description");
		descriptionText.setText(descriptionString);

		String iconFileName = (String) propertySource.getPropertyValue("Library icon file name");
		// Only the file-name part of the stored icon value is shown; null shows an empty field,
		// which also disables Clear.
		if( iconFileName != null)
		{
			File iconFile = new File(iconFileName);
			iconFileText.setText(iconFile.getName());
		}
		else
		{
			iconFileText.setText("");
		}
		iconClearButton.setEnabled(!iconFileText.getText().equals(""));
		
		reloadEntries();
		
		entryViewer.setInput(entries);
		restoreCheckStates();
		setEditorsEnabled(false);

	}
	
	public static int getLabelWidth(String label)
	{
		// Measures the label in the dialog font with a temporary GC on the default display; the
		// result is never below 0.
		int width = 0;
		GC gc = new GC(Display.getDefault());
		gc.setFont(JFaceResources.getDialogFont());
		Point pt = gc.textExtent(label);
		if( pt.x > width)
		{
			width = pt.x;
		}
		gc.dispose();
		return width;
		
	}

	public int getHeight(CLabel label)
	{
		// Uses a temporary Shell for its GC and disposes both before returning. The result is the
		// larger of 16 and one more than the x extent of an empty string in the label's font.
		Shell shell = new Shell();
		GC gc = new GC(shell);
		gc.setFont(label.getFont());
		Point p = gc.textExtent("");
		p.x++;
		int val = 0;
		int h = Math.max(p.x, 16); // 16 is the size of image
		val = h;
		gc.dispose();
		shell.dispose();
		return val;
  }
	
	@Override
	public void dispose()
	{
		// Row icons loaded from files are disposed here, while the shared default and the static
		// images are left alone.
		for(EntryRow entry: entries)
		{
			entry.disposeIcon();
		}
		model.removePropertyChangeListener(propertyListener);
		super.dispose();
	}
	
	
	/**
	 * One table row: its label, check state, kind and icon. As a HashMap key it uses Object's
	 * identity equals and hashCode, so two rows with the same label stay distinct.
	 */
	private static class EntryRow implements Comparable 
	{
		/**
		 * Row kinds; compareTo puts TYPE_AOC rows before any other kind.
		 */
		public static int TYPE_AOC = 0;
		public static int TYPE_JAVA_CLASS = 1;
		
		/**
		 * Starts false; reloadEntries sets it for library members, and writeCheckedEntries updates
		 * it from the table.
		 */
		public boolean checked = false;
		public String label;
		public int type;
		public Image icon;

		public EntryRow( String namestring, int type, Image icon)
		{
			this.label = namestring;
			this.type = type;
			this.icon = icon;
			
		}
		

		@Override
		public int compareTo(Object o){
			EntryRow row = (EntryRow) o;
			if( type != row.type )
			{
				if(type == TYPE_AOC) return -1;
				return 1;
			}
			return 0;
		}
		
		public void disposeIcon()
		{
			// Skips a null icon, an already disposed one and the shared defaultIcon. After
			// disposing it clears the field, so a second call does nothing.
			if( icon != null && !icon.isDisposed() && !icon.equals(defaultIcon))
			{
				icon.dispose();
				icon = null;
			}
		}

	}

	private void removeEntry(ActiveObjectClass aocToRemove)
	{
		EntryRow rowToDelete = null;
		// Finds the row by comparing each key's active object class with the removed class; if no
		// entry matches, nothing changes.
		for(AOCEntry aocEntry: rowByEntry.keySet())
		{
			if(aocEntry.getActiveObjectClass().equals(aocToRemove))
			{
				rowToDelete = rowByEntry.get(aocEntry);
				break;
			}
		}
		
		if(rowToDelete != null)
		{
			entries.remove(rowToDelete);
			AOCEntry removedEntry = entryByRow.get(rowToDelete);
			entryByRow.remove(rowToDelete);
			rowByEntry.remove(removedEntry);

		}		
	}
	
	private void addEntry(ActiveObjectClass aocToAdd)
	{
		// New rows start unchecked with the default icon and are appended; the callers sort and
		// refresh afterwards.
		EntryRow row = new EntryRow(aocToAdd.getName(), EntryRow.TYPE_AOC, defaultIcon);
		AOCEntry entry = new AOCEntry(aocToAdd);
		entries.add(row);
		entryByRow.put(row, entry);
		rowByEntry.put(entry, row);
	}
	
	
	private void handlePropertyChange(PropertyChangeEvent evt) 
	{
		// Handles a model child being added or removed, a rename of this library or of a class,
		// and a class's "Exclude From Build" flag; any other event is ignored. Only the exclude
		// case runs a command, through writeCheckedEntries.
		Object sourceObject = evt.getSource();
		String property = evt.getPropertyName();
		
		if (sourceObject instanceof Model)
		{
			if (property.equals("Child added")) 
			{
				Object newValue = evt.getNewValue();
				if (newValue instanceof ActiveObjectClass)
				{
					// Only ActiveObjectClass children get a row, but any added child still causes
					// the sort and refresh.
					addEntry((ActiveObjectClass) newValue);
				}
				Collections.sort(entries);
				entryViewer.refresh();
			}
			
			if (property.equals("Child removed")) 
			{
				Object oldValue = evt.getOldValue();
				if (oldValue instanceof ActiveObjectClass)
				{
					removeEntry((ActiveObjectClass) oldValue);
				}
				entryViewer.refresh();
				// The refresh rebuilds the items, so the check marks are put back from the rows.
				restoreCheckStates();
			}
			
		} 	
		else if ("Name".equals(property))
		{
			if (sourceObject instanceof Library && sourceObject.equals(library))
			{
				// setText fires the name field's modify listener, so the new name is validated as
				// well.
				nameText.setText(((String)evt.getNewValue()));
			} 
			else if (sourceObject instanceof ActiveObjectClass)
			{
				ActiveObjectClass aoc = (ActiveObjectClass) sourceObject;
				EntryRow row = null;
				for (AOCEntry aocEntry : rowByEntry.keySet())
				{
					if (aocEntry.getActiveObjectClass().equals(aoc))
					{
						row = rowByEntry.get(aocEntry);
						break;
					}
				}
				if (row != null)
				{
					// Renames the row and refreshes the table; the library's entry list is not
					// written.
					row.label = aoc.getName();
					entryViewer.refresh();
				}
				return;
			}
		}
		else if ("Exclude From Build".equals(property) && sourceObject instanceof ActiveObjectClass)
		{
			ActiveObjectClass source = (ActiveObjectClass) sourceObject;
			// An excluded class loses its row, and writeCheckedEntries then writes the library
			// list without it if it was a member. A class that is no longer excluded comes back as
			// an unchecked row, so it is not added to the library.
			if(source.isExcludeFromBuild())
			{
				removeEntry(source);
				entryViewer.refresh();
				restoreCheckStates();
				writeCheckedEntries();
			}
			else
			{
				addEntry(source);
				Collections.sort(entries);
				entryViewer.refresh();
			}
		}
	}
	
	
}
