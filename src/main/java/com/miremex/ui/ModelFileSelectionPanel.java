/*
 * Shows a checkbox tree of the files under a root directory, with .svn and CVS folders left out,
 * and reports which plain files the user has checked. setRootPath must be called first: it sets
 * the tree's input, checks everything and records how many .alp model files were counted. When an
 * item's check changes, the new state goes down to its whole subtree and then up through its
 * ancestors, which turn gray when their children differ; grayedParents tracks those gray parents
 * so they can be reset later. A separate tree listener keeps a running model count that stops the
 * user from unchecking the last checked .alp file.
 */
package com.miremex.ui;

import com.xj.miremex.ImageManager;
import com.xj.miremex.application.MireMexUIPlugin;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Model files selection panel.
 *
 */
public class ModelFileSelectionPanel extends Composite
{
	/**
	 * Static, so every panel shares one manager and the images it finds in the plugin's bundle.
	 */
	private static final ImageManager imageManager = ImageManager
			.getInstance( MireMexUIPlugin.getDefault().getBundle() );
	
	/**
	 * Each image is null when its descriptor is not found, and the label provider then returns
	 * null for that kind of item.
	 */
	private static final Image fileImage;
	private static final Image folderImage;
	private static final Image modelImage;
	
	/**
	 * Runs after imageManager is initialized, because static initializers run in textual order.
	 */
	static
	{
		ImageDescriptor descr = imageManager.findImage( "File", //$NON-NLS-1$
				ImageManager.ImageType.OBJECT );
		fileImage = descr != null ? descr.createImage() : null;
		descr = imageManager.findImage( "Folder", //$NON-NLS-1$
				ImageManager.ImageType.OBJECT );
		folderImage = descr != null ? descr.createImage() : null;
		descr = imageManager.findImage( "icons/icon16.gif" ); //$NON-NLS-1$
		modelImage = descr != null ? descr.createImage() : null;
	}
	
	private Button enableTreeButton;
	/**
	 * Only directories named .svn or CVS are rejected; a plain file with either name is accepted.
	 * Both the content provider and setChildrenChecked use this filter, so the tree and bulk
	 * checking see the same children.
	 */
	private FilenameFilter vcsFilter = new FilenameFilter()
{
		@Override
		public boolean accept( File dir, String name )
		{
			File file = new File( dir, name );
			if ( !file.isDirectory() )
			{
				return true;
			}
			if ( name.equals( ".svn" ) || name.equals( "CVS" ) ) //$NON-NLS-1$ //$NON-NLS-2$
			{
				return false;
			}
			return true;
		}
	};
	
	/**
	 * Parents grayed by updateParentCheckState, kept so that Select All and setRootPath can clear
	 * their gray flag.
	 */
	private List< Object > grayedParents = new ArrayList< Object >();
	
	/**
	 * Set by setRootPath; getParent returns null for it, which ends the upward walk in
	 * updateParentCheckState.
	 */
	private File rootDir;
	
	private CheckboxTreeViewer treeViewer;
	
	private ITreeContentProvider contentProvider;

	/**
	 * Snapshot of selectedModelCount taken in setRootPath when every item is checked; Select All
	 * restores the count to this value.
	 */
	private int initialModelCount;

	/**
	 * The label provider adds one to this the first time it renders each ".alp" label, so the
	 * count depends on how many items have been drawn so far.
	 */
	private int selectedModelCount = 0;

	/**
	 * The .alp elements already counted by the label provider.
	 */
	private Set< Object > countedModels = new HashSet< Object >();
	
	/**
	 * The parent's layout data must be a GridData, or the cast fails. Its width hint becomes this
	 * panel's preferred width plus 20, for example 300 becomes 320.
	 */
	public ModelFileSelectionPanel( Composite parent )
	{
		super( parent, SWT.NONE );
		initLayout();
		createControls();

		GridData gd = (GridData) parent.getLayoutData();
		gd.widthHint = computeSize( -1, -1 ).x + 20;
	}
	
	private void initLayout()
	{
		GridLayout gridLayout = new GridLayout( 1, false );
		gridLayout.marginWidth = 15;
		gridLayout.horizontalSpacing = 10;
		setLayout( gridLayout );
	}
	
	private void createControls()
	{
		GridData gd = new GridData();
		enableTreeButton = new Button( this, SWT.CHECK );
		enableTreeButton.setText( UiMessages.MODEL_TREE_ENABLE );
		enableTreeButton.setLayoutData( gd );
		// Starts selected, so the tree starts enabled to match it.
		enableTreeButton.setSelection( true );
		enableTreeButton.addSelectionListener( new SelectionAdapter()
		{
			public void widgetSelected( SelectionEvent e )
			{
				// Disabling the Tree blocks all checking; callers read the button's state through
				// isTreeEnabled.
				treeViewer.getTree().setEnabled(
						enableTreeButton.getSelection() );
			}
		} );
		
		gd = new GridData();
		Label filesLabel = new Label( this, SWT.NONE );
		filesLabel.setText( UiMessages.MODEL_FILES_LABEL );
		filesLabel.setLayoutData( gd );
		
		GridData fd = new GridData( GridData.FILL_HORIZONTAL );
		fd.verticalAlignment = SWT.TOP;
		fd.verticalIndent = 10;
		Label hintLabel = new Label( this, SWT.WRAP );
		hintLabel.setText( UiMessages.MODEL_FILES_HINT );
		hintLabel.setLayoutData( fd );
		
		treeViewer = new CheckboxTreeViewer( this, SWT.MULTI | SWT.BORDER );
		
		contentProvider = new ITreeContentProvider()
		{
			public void inputChanged( Viewer viewer, Object oldInput,
					Object newInput )
			{
			}
			
			public void dispose()
			{
			}
			
			// listFiles returns null for a plain file, and an empty directory gives a zero-length
			// array, so neither shows an expand arrow.
			public boolean hasChildren( Object element )
			{
				File[] files = ( (File) element )
						.listFiles( vcsFilter );
				if ( files != null && files.length > 0 )
				{
					return true;
				}
				return false;
			}
			
			// Returns null at rootDir or at a filesystem root, so no ancestor above rootDir is
			// ever visited.
			public Object getParent( Object element )
			{
				File file = (File) element;
				if ( file.equals( rootDir )
						|| file.getParentFile() == null )
				{
					return null;
				}
				return file.getParentFile();
			}
			
			// Delegates to getChildren, so the input directory's children become the top-level
			// items.
			public Object[] getElements( Object inputElement )
			{
				return getChildren( inputElement );
			}
			
			public Object[] getChildren( Object parentElement )
			{
				// Returns null when the element is not a directory or cannot be listed.
				return ( (File) parentElement ).listFiles( vcsFilter );
			}
		};
		
		treeViewer.setContentProvider( contentProvider );
		
		treeViewer.setLabelProvider( new LabelProvider()
		{
			// Returns the bare file name; as a side effect it counts each .alp element the first
			// time its label is asked for.
			public String getText( Object element )
			{
				String text = ( (File) element ).getName();
				if ( text.endsWith( ".alp" ) && countedModels.add( element ) ) //$NON-NLS-1$
				{
					// Counts each model file only once, however often its label is redrawn.
					selectedModelCount += 1;
				}
				return text;
			}
			
			public Image getImage( Object element )
			{
				File file = (File) element;
				// Checked before the extension, so a directory whose name ends in .alp still gets
				// the folder image.
				if ( file.isDirectory() )
				{
					return folderImage;
				}
				return file.getName().endsWith( ".alp" ) //$NON-NLS-1$
						? modelImage : fileImage;
			}
		} );
		
		treeViewer.addCheckStateListener( new ICheckStateListener()
		{
			public void checkStateChanged( CheckStateChangedEvent event )
			{
				onCheckStateChanged( event );
			}
		} );
		
		Tree tree = (Tree) treeViewer.getControl();
		tree.setLayoutData( new GridData( GridData.FILL_BOTH ) );
		tree.addSelectionListener( new SelectionAdapter()
		{
			public void widgetSelected( SelectionEvent event )
			{
				// Only check-box clicks count.
				if ( event.detail == SWT.CHECK )
				{
					TreeItem tItem = (TreeItem) event.item;
					// Uses the shown label text, so only .alp items change the count.
					if ( tItem.getText().endsWith( ".alp" ) ) //$NON-NLS-1$
					{
						// getChecked already holds the state after the click, so true means the
						// item has just been checked.
						if ( tItem.getChecked() ) 
						{
							selectedModelCount += 1;
							return;
						}
						// keep at least one model file checked
						if ( selectedModelCount == 1 )
						{
							// Reverts the click, so the count stays at 1 and one model file
							// remains checked.
							tItem.setChecked( true );
							return;
						}
						// Example: with 3 models checked, unchecking one leaves 2.
						selectedModelCount -= 1;
					}
				}
			}
		} );
		
		// Because setRemoveAllWhenShown is true, the menu is emptied and rebuilt by
		// fillContextMenu each time it opens.
		MenuManager manager = new MenuManager();
		Menu contextMenu = manager.createContextMenu( tree );
		manager.addMenuListener( new IMenuListener()
		{
			public void menuAboutToShow( IMenuManager manager )
			{
				fillContextMenu( manager );
			}
		} );
		manager.setRemoveAllWhenShown( true );
		tree.setMenu( contextMenu );
	}
	
	/**
	 * Adds Select All and Expand All, with a separator between them.
	 */
	private void fillContextMenu( IMenuManager menuManager )
	{
		menuManager.add( new Action( ActionLabels2.SELECT_ALL )
		{
			@Override
			public void run()
			{
				// Checks every item, clears every gray flag and resets the model count to the
				// value recorded when all items were checked.
				setAllChecked( true );
				for ( Object o : grayedParents )
				{
					treeViewer.setGrayed( o, false );
				}
				grayedParents.clear();
				selectedModelCount = initialModelCount;
			}
		} );
		
		menuManager.add( new Separator() );
		
		menuManager.add( new Action( ActionLabels2.EXPAND_ALL )
		{
			@Override
			public void run()
			{
				treeViewer.expandAll();
			}
		} );
	}
	
	/**
	 * Needs rootDir, so it only works after setRootPath.
	 */
	private void setAllChecked( boolean checked )
	{
		setChildrenChecked( rootDir, checked );
	}
	
	/**
	 * The clicked element loses its gray flag and is dropped from grayedParents; its whole subtree
	 * takes the new state before its ancestors are recomputed.
	 */
	private void onCheckStateChanged( CheckStateChangedEvent event )
	{
		Object element = event.getElement();
		boolean checked = event.getChecked();
		treeViewer.setGrayed( element, false );
		grayedParents.remove( element );
		treeViewer.setSubtreeChecked( element, checked );
		updateParentCheckState( (File) element, checked );
	}
	
	/**
	 * The parent ends up plain only if every child has the same check state as selected and none
	 * is gray; otherwise it is grayed. In both cases its check is set to selected. Example:
	 * unchecking one of three checked files leaves the folder unchecked and gray.
	 */
	private void updateParentCheckState( File element, boolean selected )
	{
		if ( element == null || contentProvider.getParent( element ) == null )
		{
			return;
		}
		Object parent = contentProvider.getParent( element );
		boolean parentChecked = true;
		
		Object[] children = contentProvider.getChildren( parent );
		// Stops at the first child that differs; the order of the walk does not change the result.
		for ( int i = children.length - 1; i >= 0; --i )
		{
			if ( treeViewer.getChecked( children[ i ] ) != selected
					|| treeViewer.getGrayed( children[ i ] ) )
			{
				parentChecked = false;
				break;
			}
		}
		if ( !parentChecked )
		{
			grayedParents.add( parent );
		}
		else
		{
			grayedParents.remove( parent );
		}
		treeViewer.setGrayed( parent, !parentChecked );
		treeViewer.setChecked( parent, selected );
		// Moves up one level per call and stops once getParent returns null.
		updateParentCheckState( (File) parent, selected );
	}

	public boolean isSelectionValid()
	{
		return true;
	}
	
	/**
	 * The input is set before checking so the viewer has the elements to check. initialModelCount
	 * copies whatever the label provider has counted by this point.
	 */
	public void setRootPath( String path )
	{
		rootDir = new File( path );
		treeViewer.setInput( rootDir );
		setChildrenChecked( rootDir, true );
		for ( Object o : grayedParents )
		{
			treeViewer.setGrayed( o, false );
		}
		grayedParents.clear();
		initialModelCount = selectedModelCount;
	}
	
	/**
	 * Checks the subtree of each direct child but not the given directory itself; returns without
	 * change if it cannot be listed.
	 */
	private void setChildrenChecked( File file, boolean checked )
	{
		File[] children = file.listFiles( vcsFilter );
		if ( children == null )
		{
			return;
		}
		for ( File child : children )
		{
			treeViewer.setSubtreeChecked( child, checked );
		}
	}
	
	/**
	 * Keeps only checked elements that are regular files, so checked directories are left out;
	 * returns an empty array when nothing qualifies.
	 */
	public File[] getSelectedFiles()
	{
		List<Object> elements = new ArrayList< Object >();
		List<File> files = new ArrayList< File >();
		Collections.addAll( elements, treeViewer.getCheckedElements() );
		for ( Object o : elements )
		{
			if ( ( (File) o ).isFile() )
			{
				files.add( (File) o );
			}
		}
		return files.toArray( new File[ files.size() ] );
	}
	
	public boolean isTreeEnabled()
	{
		return enableTreeButton.getSelection();
	}
}
