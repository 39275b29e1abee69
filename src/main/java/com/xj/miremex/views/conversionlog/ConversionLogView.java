/*
 * Eclipse view that shows a conversion log as a three-column table under a label with the model's
 * file name. The entries and current model are static, so a newly created view restores the last
 * input in createPartControl. showConversionResults is the usual entry point: it finds or opens
 * the view and pushes new entries and a model into it. A double-click on one entry that has an
 * element notifies the registered location listeners. A workspace listener clears the table when
 * the current model is removed.
 */
package com.xj.miremex.views.conversionlog;

import com.xj.miremex.application.MireMexUIPlugin;
import com.xj.miremex.objectmodel.elements.MiremexWorkspace;
import com.xj.miremex.objectmodel.elements.Model;
import com.miremex.ui.ConversionLogEntry;
import com.miremex.ui.Messages2;
import com.xj.miremex.util.ErrorHandlingUtils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

public class ConversionLogView
	extends ViewPart
	implements ILogEntryLocationProvider
{

	private Table table;
	protected TableViewer tableViewer;
	/**
	 * Shared by all instances and kept after the view closes, so the last results reappear when it
	 * is reopened.
	 */
	private static List<ConversionLogEntry> entries;
	private final List<ILogEntryLocationListener> locationListeners = new ArrayList<ILogEntryLocationListener>();
	private Label fileNameLabel;
	/**
	 * Shared like entries. It drives the file label and the removal check in workspaceListener.
	 */
	private static Model currentModel;
	
	private IDoubleClickListener doubleClickListener = new IDoubleClickListener()
	{
		
		@Override
		public void doubleClick( DoubleClickEvent event )
		{
			IStructuredSelection selection = (IStructuredSelection)event.getSelection();
			// Listeners are told only when exactly one row is selected and its entry refers to an
			// element.
			if (selection.size() == 1)
			{
				ConversionLogEntry entry = (ConversionLogEntry)selection.getFirstElement();
				if (entry.getElement() != null)
				{
					for(Iterator<ILogEntryLocationListener> i = locationListeners.iterator(); i.hasNext();)
					{
						ILogEntryLocationListener listener = i.next();
						listener.locale( entry );
					}
				}
			}
		}
	};
	private ScrolledComposite scrolledComposite;
	
	private PropertyChangeListener workspaceListener = new PropertyChangeListener()
	{		
		@Override
		public void propertyChange( PropertyChangeEvent evt )
		{
			// Reacts only to removal of the model whose log is shown. Other removals and other
			// events leave the table alone.
			if (evt.getPropertyName().equals( "Child removed" ))
			{
				if (evt.getOldValue() instanceof Model)
				{
					if (currentModel != null && currentModel.equals( evt.getOldValue() ))
					{
						table.clearAll();
						tableViewer.setInput(null);
						updateFileLabel(null);
					}
				}
			}
		}
	};

	public ConversionLogView()
	{
		super();
	}

	@Override
	public void createPartControl( Composite parent )
	{
		scrolledComposite = new ScrolledComposite( parent, SWT.H_SCROLL | SWT.V_SCROLL );
	
		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		
		Composite container = new Composite( scrolledComposite, SWT.NONE );
		container.setBackground( Display.getCurrent().getSystemColor(SWT.COLOR_WHITE) );
		container.setLayout( layout );
		
		scrolledComposite.setContent( container );
		// The minimum size is computed from the container, so the scroll bars appear when the view
		// is smaller than that.
		scrolledComposite.setMinSize( container.computeSize( SWT.DEFAULT,
		                                                     SWT.DEFAULT ) );
		scrolledComposite.setExpandHorizontal( true );
		scrolledComposite.setExpandVertical( true );

		fileNameLabel = new Label(container, SWT.NONE);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		fileNameLabel.setLayoutData( data );
		
		
		table = new Table( container, SWT.FULL_SELECTION  );
		
		table.setHeaderVisible( true );
		table.setLinesVisible( true );
		
		table.setLayoutData( new GridData(GridData.FILL_BOTH) );
		tableViewer = new TableViewer(table);

		tableViewer.setContentProvider(new ConversionLogContentProvider());
		tableViewer.setLabelProvider( new ConversionLogLabelProvider() );
		tableViewer.addDoubleClickListener( doubleClickListener );

		createColumns();
		// Fills the table from the static state at creation time, which may be entries from a run
		// made before this view existed.
		tableViewer.setInput( entries );
		updateFileLabel(currentModel);
		MiremexWorkspace.getWorkspace().addPropertyChangeListener( workspaceListener );
		// Registers a help context for the view's top-level composite.
		PlatformUI.getWorkbench().getHelpSystem().setHelp( scrolledComposite, "com.xj.miremex.core.LogView" );
	}

	// This will create the columns for the table
	private void createColumns()
	{
		// The titles and widths are parallel arrays, one pair per column. The first title is empty
		// because that column shows only the severity icon.
		String[] titles = {"", Messages2.elementColumnTitle, Messages2.messageColumnTitle};
		int[] bounds = { 30, 200, 500 };

		for (int zz = 0; zz < titles.length; zz++)
		{
			TableColumn column = new TableColumn(table, SWT.NONE);
			column.setText(titles[zz]);
			column.setWidth(bounds[zz]);
			column.setMoveable( true );
			column.setResizable( true );
		}
	}

	/**
	 * Passes the focus request to the scrolled composite.
	 */
	public void setFocus()
	{
		// The composite is null until createPartControl has run.
		if (scrolledComposite != null)
			scrolledComposite.setFocus();
	}

	public void setInput(Object o)
	{
		// The raw cast stores the input statically as well, so later instances see it. A non-List
		// value fails here with a ClassCastException.
		entries = (List)o;
		tableViewer.setInput(o);
	}

	@Override
	public void addLogEntryLocationListener( ILogEntryLocationListener logEntryLocationListener )
	{
		// Null is rejected, and a listener already registered is not added twice.
		if(logEntryLocationListener == null)
			throw new IllegalArgumentException("listener is null");
		synchronized(locationListeners)
		{
			if(!locationListeners.contains(logEntryLocationListener))
				locationListeners.add(logEntryLocationListener);
		}
	}

	@Override
	public void removeLogEntryLocationListener( ILogEntryLocationListener conversionLogListener )
	{
		synchronized(locationListeners)
		{
			locationListeners.remove(conversionLogListener);
		}
	}
	
	
	@Override
	public void dispose()
	{
		super.dispose();
		// Without this removal, the workspace would keep calling the listener for a disposed view.
		MiremexWorkspace.getWorkspace().removePropertyChangeListener( workspaceListener );
	}
	
	public void setModel(Model model)
	{
		ConversionLogView.currentModel = model;
		updateFileLabel(model);
	}

	private void updateFileLabel( Model model )
	{
		// The parent is laid out again so the label resizes to fit the new file name. A null model
		// clears it.
		fileNameLabel.setText(model != null ? model.getFileName() : "");
		fileNameLabel.getParent().layout();
	}
	
	public static void showConversionResults(List<? extends ConversionLogEntry> result, Model model)
	{
		
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		// With no active page, nothing is shown and the results are not stored.
		if (page != null)
		{
			IViewPart  view = page.findView("com.xj.miremex.views.conversionlog.ConversionLogView");
			if (view == null)
			{
				try
				{
					// If the view cannot be opened, the error is logged and the results are
					// dropped.
					view = page.showView( "com.xj.miremex.views.conversionlog.ConversionLogView");
				}
				catch( PartInitException e1 )
				{
					ErrorHandlingUtils.log( MireMexUIPlugin.getDefault(), e1 );
					return;
				}
			}
			ConversionLogView conversionLogView = (ConversionLogView)view;
			// The entries are set before the model, so the table and the file label update
			// together.
			conversionLogView.setInput( result );
			conversionLogView.setModel( model );
		}
		
	}
}
