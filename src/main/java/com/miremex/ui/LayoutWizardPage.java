/*
 * Abstract wizard page base whose helpers build SWT widgets with shared GridData settings, so
 * subclasses lay out their controls alike. Each helper creates the widget in the given parent,
 * attaches layout data and returns it. Spans and widths assume the parent uses a GridLayout. Some
 * helpers are static and need no page instance. The resource tree pairs a workbench content
 * provider, filtered by a resource-type bit mask, with decorated workbench labels.
 */
package com.miremex.ui;

import com.xj.miremex.application.MireMexUIPlugin;

import java.util.ArrayList;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.eclipse.ui.model.WorkbenchViewerSorter;
import org.eclipse.ui.views.navigator.ResourceSorter;

public abstract class LayoutWizardPage extends WizardPage {
	
	/**
	 * Wrap width used by createWrappedLabel and so by createLabelWithIndent.
	 */
	protected static final int WIDTH_HINT = 400;
	
	protected static final int INDENT_UNIT = 32;
	
	/**
	 * Preferred height of the tree from createResourceTree.
	 */
	protected final static int HEIGHT_HINT = 100;
	
	protected final static int SPACING = 8;

	public LayoutWizardPage(String pageName) {
		super(pageName);
	}
	
	public LayoutWizardPage(String pageName, String title, ImageDescriptor titleImage) {
		super(pageName, title, titleImage);
	}
	
	public LayoutWizardPage(String pageName, String title, ImageDescriptor titleImage, String description) {
		super(pageName, title, titleImage);
		// The description is set after the superclass constructor, which takes none.
		setDescription(description);
	}
	
	
	
	//FIXME move in separate class
	protected Button createButton(Composite parent, String label) {
		// Spans two columns, so it fills a whole row in a two-column grid.
		Button b = new Button(parent, SWT.CHECK | SWT.LEFT);
		b.setText(label);
		GridData gd = new GridData();
		gd.horizontalSpan = 2;
		b.setLayoutData(gd);
		return b;
	}
	
	//FIXME move in separate class
	protected Combo createCombo(Composite parent) {
		// SWT.NONE is zero, so the style is just READ_ONLY: the user picks from the items and
		// cannot type.
		Combo p = new Combo(parent, SWT.NONE | SWT.READ_ONLY);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.widthHint = 200;
		p.setLayoutData(gd);
		return p;
	}
	
	//FIXME move in separate class
	protected Composite createGridComposite(Composite parent, int ncolumns) {
		Composite g = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = ncolumns;
		g.setLayout(gridLayout);
		GridData gridData = new GridData();
		// Fills its cell both ways; without grab flags it does not claim extra space beyond its
		// content.
		gridData.verticalAlignment = GridData.FILL;
		gridData.horizontalAlignment = GridData.FILL;
		g.setLayoutData(gridData);
		return g;
	}
	
	//FIXME move in separate class
	public static Label createLabel(Composite composite, final String text) {
		return createIndentedLabel(composite, text, 0);
	}
	
	//FIXME move in separate class
	public static Label createIndentedLabel(Composite composite, final String text, int indent) {
		// No SWT.WRAP, so the text stays on one line and sets the label's width.
		Label label = new Label(composite, SWT.LEFT);
		label.setText(text);

		GridData data = new GridData();
		data.horizontalSpan = 1;
		data.horizontalAlignment = GridData.FILL;
		data.horizontalIndent = indent;

		label.setLayoutData(data);

		return label;
	}
	
	// FIXME: Very similar to createIndentedLabel, think about union
	protected Label createLabelWithIndent(Composite composite, final String text, int indent) {
		// Unlike createIndentedLabel, this label wraps at WIDTH_HINT and grabs spare width.
		return createWrappedLabel(composite, text, indent, 1);
	}
	
	//FIXME move in separate class	
	protected Label createWrappedLabel(Composite composite, final String text, int indent, int horizontalSpan) {
		Label label = new Label(composite, SWT.LEFT | SWT.WRAP);
		label.setText(text);
		GridData data = new GridData();
		data.horizontalSpan = horizontalSpan;
		data.horizontalAlignment = GridData.FILL;
		data.horizontalIndent = indent;
		data.grabExcessHorizontalSpace = true;
		data.widthHint = WIDTH_HINT;
		label.setLayoutData(data);
		return label;
	}
	
	//FIXME move in separate class
	public static Text createTextField(Composite composite) {
		Text t = new Text(composite, SWT.SINGLE | SWT.BORDER);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.verticalAlignment = GridData.CENTER;
		gd.grabExcessVerticalSpace = false;
		gd.widthHint = 200;
		t.setLayoutData(gd);
		return t;
	}
	
	//FIXME move in separate class
	public static Text createWideText(Composite composite) {
		Text t = new Text(composite,
				SWT.PASSWORD | SWT.SINGLE | SWT.BORDER);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.verticalAlignment = GridData.CENTER;
		gd.grabExcessVerticalSpace = false;
		gd.widthHint = 200;
		t.setLayoutData(gd);
		return t;
	}
	
	//FIXME move in separate class
	protected Button createRadioButton(Composite parent, String label, int hintCols) {
		Button b = new Button(parent, SWT.RADIO);
		b.setText(label);
		GridData gd = new GridData();
		gd.horizontalSpan = hintCols;
		b.setLayoutData(gd);
		return b;
	}
	
	//FIXME move in separate class
	protected void addSpacer(Composite parent, int hint) {
		// Adds two grid cells: an empty label whose height hint makes a vertical gap, then a
		// horizontal separator that fills its cell's width.
		Label l = new Label(parent, SWT.NONE);
		GridData gd = new GridData();
		gd.heightHint = hint;
		l.setLayoutData(gd);
		l = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
		l.setLayoutData(new GridData(
				GridData.FILL_HORIZONTAL));
	}
	
	//FIXME move in separate class
	public ListViewer createFileList(Composite parent, String title, int height) {
		// The title label takes its own grid cell before the list, so in a one-column parent it
		// sits above it.
		createLabel(parent, title);

		ListViewer files = new ListViewer(parent, SWT.READ_ONLY | SWT.H_SCROLL
				| SWT.V_SCROLL | SWT.BORDER);

		files.setContentProvider(new IStructuredContentProvider() {
			@Override
			public Object[] getElements(Object inputElement) {
				// The viewer input must be an Object[], and each element must be an IFile for the
				// label provider below, or a ClassCastException follows.
				return (Object[]) inputElement;
			}

			@Override
			public void dispose() {
			}

			@Override
			public void inputChanged(Viewer viewer, Object oldInput,
					Object newInput) {
			}
		});

		files.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((IFile) element).getFullPath().toString();
			}
		});

		files.setSorter(new WorkbenchViewerSorter());

		GridData filesLayout = new GridData(GridData.FILL_BOTH);
		filesLayout.heightHint = height;

		files.getList().setLayoutData(filesLayout);

		return files;
	}
	
	/*
	 * This functions create TreeViewer using giver filter
	 */
	//FIXME move in separate class
	protected TreeViewer createResourceTree(Composite parent, int ofTypesMask, int spanCols) {
		TreeViewer tv = new TreeViewer(parent, SWT.BORDER | SWT.H_SCROLL
				| SWT.V_SCROLL);
		// Hash lookup speeds mapping elements to tree items; elements are matched by equals and
		// hashCode.
		tv.setUseHashlookup(true);
		tv.setContentProvider(createResourceFilterProvider(ofTypesMask));
		// Wraps the workbench labels with the workbench's label decorator, so decorations shown
		// elsewhere also appear in this tree.
		tv.setLabelProvider(new DecoratingLabelProvider(
				new WorkbenchLabelProvider(), MireMexUIPlugin.getDefault()
				.getWorkbench().getDecoratorManager()
				.getLabelDecorator()));
		// ResourceSorter.NAME orders the entries by name rather than by type.
		tv.setSorter(new ResourceSorter(ResourceSorter.NAME)); 
		GridData layout = new GridData(GridData.FILL_BOTH);
		layout.heightHint = HEIGHT_HINT;	
		layout.horizontalSpan = spanCols;
		tv.getControl().setLayoutData(layout);
		return tv;
	}
	
	/*
	 * This functions returns ContentProvider that filter resources.
	 * Creates ContentProvider filter from OR of types mask which
	 * resourcesAccepted in filter.
	 */
	//FIXME move in separate class
	protected ITreeContentProvider createResourceFilterProvider(final int ofTypesMask) {
		// Only the children of containers are narrowed: a member is kept when its type bit is in
		// the mask. With mask IResource.FILE | IResource.FOLDER (1 | 2 = 3), a file (1 & 3 = 1)
		// and a folder (2 & 3 = 2) are kept, while a project (4 & 3 = 0) is dropped. A container
		// whose members cannot be read yields no children. Other elements use the default
		// provider.
		return new WorkbenchContentProvider() {
			@Override
			public Object[] getChildren(Object element) {
				if (element instanceof IContainer) {
					IResource[] members = null;
					try {
						members = ((IContainer) element).members();
					} catch (CoreException e) {
						return new Object[0];
					}
					ArrayList<IResource> children = new ArrayList<IResource>();
					for (int i = 0; i < members.length; ++i) {
						if ((members[i].getType() & ofTypesMask) > 0)
							children.add(members[i]);
					}
					return children.toArray();
				} else {
					return super.getChildren(element);
				}
			}
			
		};		
}
	
}
