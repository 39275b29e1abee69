/*
 * Shows the problem indicators of the Miremex workspace in a three-column table: type image,
 * message and location. A label above the table counts the errors and warnings. createPartControl
 * builds the toolbar and menu toggles, the label, the viewer and a context menu. The content
 * provider collects the indicators and, after each delayed refresh, calls refreshStatusLine back
 * with the same list. Double-clicking a row, or an outside call to locateProblem, opens the
 * property sheet or the Java editor for the indicator and then notifies every registered
 * IProblemLocationListener.
 */
package com.xj.miremex.views.problem;

import com.xj.miremex.ImageManager;
import com.xj.miremex.actions.StatusLineProblemsToolbar;
import com.xj.miremex.actions.StatusLineToolbar;
import com.xj.miremex.actions.showin.ShowInJavaEditorAction;
import com.xj.miremex.application.MireMexApplication;
import com.xj.miremex.application.MireMexUIPlugin;
import com.xj.miremex.objectmodel.elements.AbstractModelElement;
import com.xj.miremex.objectmodel.elements.MiremexWorkspace;
import com.xj.miremex.objectmodel.elements.JavaClass;
import com.xj.miremex.objectmodel.support.indication.Indicator;
import com.xj.miremex.objectmodel.support.indication.IndicatorManager;
import com.xj.miremex.objectmodel.support.indication.IndicatorTypeEnum;
import com.xj.miremex.preferences.MireMexPreferencesPlugin;
import com.miremex.ui.ValidationMessages;
import com.miremex.ui.PreferenceKeys;
import com.miremex.ui.Messages2;
import com.miremex.ui.ActionLabels;
import com.miremex.ui.PreferenceDefaults;
import com.xj.miremex.util.ErrorHandlingUtils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.SubContributionItem;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

public class ProblemView extends ViewPart {


	/**
	 * Created in setupViewer and also registered as the page's selection listener; dispose removes
	 * that registration.
	 */
	private ProblemViewContentProvider contentProvider;
	/**
	 * Shared by the viewer and IndicatorSorter, so sorting compares exactly the text shown in a
	 * column. It is null until setupViewer runs, and until then the sorter treats all rows as
	 * equal.
	 */
	private ProblemViewLabelProvider labelProvider;
	private TableViewer viewer;
	private Table table;
	/**
	 * Holds the status label above the table in a one-column GridLayout; setFocus targets it.
	 */
	private Composite container;
	/**
	 * Shows the error and warning summary that refreshStatusLine writes.
	 */
	private Label statusLabel;
	/**
	 * Outside listeners that are told about every locateProblem call, whatever the location code.
	 */
	private List<IProblemLocationListener> problemLocationListeners = new ArrayList<>();

	


	/**
	 * Header texts by column index. Index 0 has no title because that column only holds the type
	 * image. Index 1 is the message and index 2 the location, matching the indices the label
	 * provider and sorters use.
	 */
	static final String[] columnTitles = new String[] {"", Messages2.messageColumnTitle, Messages2.locationColumnTitle };

	/**
	 * Attached to the viewer in setupViewer. The cast below holds because the content provider
	 * only returns Indicator objects as rows.
	 */
	private  IDoubleClickListener doubleClickListener = new IDoubleClickListener() {
		public void doubleClick(DoubleClickEvent event) {
			
			ISelection selection = event.getSelection();
			if (selection instanceof IStructuredSelection) {
				assert ((IStructuredSelection)selection).size() == 1;
				Indicator item = (Indicator)((IStructuredSelection)selection).getFirstElement();
				// Property location wins over graphical-editor location, which wins over Java
				// source location. The constants passed are the location codes that locateProblem
				// and the external listeners receive.
				if (item.hasPropertyLocation()) {
					ProblemView.this.locateProblem(item,IProblemLocationListener.LOCATE_IN_PROPERTIES); // go to location
				} else if (item.hasGELocation()) {
					ProblemView.this.locateProblem(item,IProblemLocationListener.LOCATE_IN_GE); // go to location
				} else if (item.hasJavaSourceLocation()) {
					ProblemView.this.locateProblem(item,IProblemLocationListener.LOCATE_IN_JAVA_SOURCE); // go to location
				} else {
					System.err.println("Problem can't be located:" + item);
				}
			}
		}
	};

	/**
	 * Restricts the list to the indicators of the elements currently selected in the workbench. It
	 * starts unchecked, matching the content provider, whose filter also starts off. run hands the
	 * new checked state to the content provider, which schedules a refresh.
	 */
	private final class FilterAction extends Action {
		public FilterAction() {
			setText(ActionLabels.filterProblems);
			setToolTipText(ActionLabels.filterProblems); 
			setImageDescriptor(filterImage);
			setChecked(false);
		}

		public void run() {
			((ProblemViewContentProvider)viewer.getContentProvider()).setFilterProblems(isChecked());
		}
	}

	/**
	 * Takes its initial checked state from the SHOW_WARNINGS preference. The content provider
	 * reads the same key at construction and writes it in setShowWarnings, so the toggle and the
	 * list agree after a restart.
	 */
	private final class ShowWarningsAction extends Action {
		public ShowWarningsAction() {
			setText(ActionLabels.showWarnings); 
			setToolTipText(ActionLabels.showWarnings); 
			setImageDescriptor(showWarningsImage); 

			ScopedPreferenceStore iPrefStore = (ScopedPreferenceStore) MireMexPreferencesPlugin.getDefault().getPreferenceStore();
			this.setChecked(iPrefStore.getBoolean(PreferenceKeys.SHOW_WARNINGS));
		}

		public void run() {
			((ProblemViewContentProvider)viewer.getContentProvider()).setShowWarnings(isChecked());
		}
	}

	/**
	 * Only stores its checked state in the core plugin's instance-scope preference node; it does
	 * not change what this view lists. The default value applies while the key is unset.
	 */
	private final class AutoOpenAction extends Action {
		IEclipsePreferences pref;
		public AutoOpenAction() {  
			setText(ActionLabels.autoOpenProblemsView); 
			setToolTipText(ActionLabels.autoOpenProblemsView); 
			setImageDescriptor(autoOpenImage);

			pref = InstanceScope.INSTANCE.getNode("com.xj.miremex.core");
			setChecked(pref.getBoolean(PreferenceKeys.PROBLEMS_VIEW_AUTO_OPEN, PreferenceDefaults.PROBLEMS_VIEW_AUTO_OPEN));
		}

		public void run() {
			pref.putBoolean(PreferenceKeys.PROBLEMS_VIEW_AUTO_OPEN, isChecked());
		}
	}

	/**
	 * Toolbar images, loaded once per class in the static block below, before any action that uses
	 * them is constructed.
	 */
	private static final ImageDescriptor filterImage;
	private static final ImageDescriptor showWarningsImage;
	private static final ImageDescriptor autoOpenImage;

	/**
	 * Orders rows by the text the label provider gives for one column. Sorting by location
	 * therefore orders by the path string, not by the model hierarchy. sortByColumn installs a new
	 * instance on every header click.
	 */
	private class IndicatorSorter extends ViewerSorter {
		private int direction;
		private int column;

		public IndicatorSorter(int direction, int column) {
			this.direction = direction;
			this.column = column;
		}

		public int compare(Viewer viewer, Object e1, Object e2) {
			
			if (labelProvider == null) {
				return 0;
			}
			String leftTitle = labelProvider.getColumnText(e1, column);
			String rightTitle = labelProvider.getColumnText(e2, column);
			// getComparator is the sorter's default string comparator, so rows follow its string
			// ordering of the two cell texts.
			return applyDirection(direction, getComparator().compare(leftTitle,
					rightTitle));
		}

		/**
		 * Flips only results of exactly 1 to -1; every other nonzero value, including values above
		 * 1, becomes 1. This is correct only while the comparator returns -1, 0 or 1. SWT.DOWN
		 * inverts the natural order and any other direction keeps it.
		 */
		private int applyDirection(int direction, int result) {
			if (result != 0 && direction == SWT.DOWN) {
				if (result == 1) {
					result = -1;
				} else {
					result = 1;
				}
			}
			return result;
		}
	}

	static {
		// Resolves the images from the UI plugin's bundle, so MireMexUIPlugin.getDefault() must be
		// available when this class is first loaded.
		ImageManager imageManager = ImageManager.getInstance(MireMexUIPlugin.getDefault().getBundle());
		filterImage  = imageManager.findImage("filterProblems",  ImageManager.ImageType.TOOLBAR);
		showWarningsImage = imageManager.findImage("ShowWarnings", ImageManager.ImageType.TOOLBAR);
		autoOpenImage = imageManager.findImage("ProblemsViewAutoOpen", ImageManager.ImageType.TOOLBAR);
	}


	/**
	 * The order of steps matters. The label is created before the table so it sits above it in the
	 * one-column grid. setupViewer must run before createContextMenu and the status refresh,
	 * because both read viewer and contentProvider.
	 */
	public void createPartControl(Composite parent) {

		container = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		container.setLayout(layout);

		IActionBars actionBars = getViewSite().getActionBars();

		IToolBarManager tbManager = actionBars.getToolBarManager();
		AutoOpenAction autoOpenAction = new AutoOpenAction();
		// Each action goes into both the view toolbar and the view menu. The same instance is used
		// in both places, so its checked state stays the same in both.
		tbManager.add(autoOpenAction);
		actionBars.getMenuManager().add(autoOpenAction);

		ShowWarningsAction showWarningsAction = new ShowWarningsAction();
		tbManager.add(showWarningsAction);
		actionBars.getMenuManager().add(showWarningsAction);

		FilterAction filterAction = new FilterAction();
		tbManager.add(filterAction);
		actionBars.getMenuManager().add(filterAction);

		createStatusLabel(container);
		setupViewer(container);


		createContextMenu(viewer.getControl());

		// The list is null until the viewer first asks for elements. setInput in setupViewer
		// normally triggers that request, which lets the label be filled right away instead of
		// waiting for the first model event.
		if (contentProvider.getIndicators()!=null) {
			refreshStatusLine(contentProvider.getIndicators());
		}

		// Attaches the given help context id to the table control.
		PlatformUI.getWorkbench().getHelpSystem().setHelp(viewer.getControl(), "com.xj.miremex.core.ProblemsView"); 

	}

	/**
	 * The workspace is passed to the content provider as its root element and then set as the
	 * viewer input. Because it is the same object, inputChanged sees no change and keeps the
	 * property listener added in the constructor. The page lets the provider follow selections.
	 */
	private void setupViewer(Composite parent) {
		table = createTable(parent);
		viewer = new TableViewer(table);
		MiremexWorkspace workspace = MiremexWorkspace.getWorkspace();
		contentProvider = new ProblemViewContentProvider(this, viewer, getSite().getPage(), workspace);
		labelProvider =  new ProblemViewLabelProvider();
		viewer.setContentProvider(contentProvider);
		viewer.setLabelProvider(labelProvider);
		viewer.setInput(workspace);
		viewer.addDoubleClickListener(doubleClickListener);

		
	}
	private void createStatusLabel(Composite parent) {
		statusLabel = new Label(parent, SWT.NONE);


		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);

		statusLabel.setLayoutData(gridData);
	}

	private Table createTable(Composite parent) {
		// Selects the full row. Single selection applies because SWT.MULTI is not given, which is
		// what the one-row assertion in the double-click listener relies on.
		Table table = new Table(parent, SWT.V_SCROLL | SWT.FULL_SELECTION);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		GridData data = new GridData();
		data.horizontalAlignment = GridData.FILL;
		data.grabExcessHorizontalSpace = true;
		data.grabExcessVerticalSpace = true;
		data.verticalSpan = 2;

		data.verticalAlignment = GridData.FILL;
		table.setLayoutData(data);

		TableLayout layout = new TableLayout();
		table.setLayout(layout);

		// Column 0 has weight 0 and a 22-pixel minimum, so it stays icon-sized. The message and
		// location columns share the remaining width 30:10. Example: with 422 pixels, about 400
		// remain, giving roughly 300 for the message and 100 for the location.
		ColumnWeightData columnData = new ColumnWeightData(0, 22, false);
		layout.addColumnData(columnData);
		TableColumn column = new TableColumn(table, SWT.NONE);
		column.setText(columnTitles[0]);
		column.setAlignment(SWT.LEFT);
		column.setResizable(true);

		columnData = new ColumnWeightData(30, 40, true);
		layout.addColumnData(columnData);
		column = new TableColumn(table, SWT.NONE);
		column.setText(columnTitles[1]);
		column.setAlignment(SWT.LEFT);
		column.setResizable(true);
		// Only columns 1 and 2 can be sorted, because the icon column gets no listener. The index
		// passed must match the label provider's column index.
		column.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				sortByColumn(e, 1);
			}
		});

		columnData = new ColumnWeightData(10, true);
		layout.addColumnData(columnData);
		column = new TableColumn(table, SWT.NONE);
		column.setText(columnTitles[2]);
		column.setAlignment(SWT.LEFT);
		column.setResizable(true);
		column.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				sortByColumn(e, 2);
			}
		});

		return table;
	}


	/**
	 * The first click on a column sorts ascending (SWT.UP), and each further click on the same
	 * column flips the direction. Example: message, then message again, then location gives UP,
	 * DOWN, UP. The header's sort indicator and the installed sorter are set together so they
	 * always match.
	 */
	private void sortByColumn(SelectionEvent event, int index) {
		
		TableColumn sortColumn = viewer.getTable().getSortColumn();
		TableColumn currentColumn = (TableColumn) event.widget;
		int dir = viewer.getTable().getSortDirection();

		if (sortColumn == currentColumn) {
			dir = dir == SWT.UP ? SWT.DOWN : SWT.UP;
		} else {
			viewer.getTable().setSortColumn(currentColumn);
			dir = SWT.UP;
		}

		viewer.getTable().setSortDirection(dir);
		// Installing the sorter makes the viewer re-sort its rows immediately.
		viewer.setSorter(new IndicatorSorter(dir, index));

	}

	/**
	 * Unhooks the content provider from the page's selection listeners and disposes the table. Any
	 * failure is logged rather than thrown, so super.dispose still runs.
	 */
	public void dispose() {
		try {
			IWorkbenchPartSite site = getSite();
			if (site != null) {
			IWorkbenchPage page = site.getPage();
			if (page != null && contentProvider != null) {
				page.removeSelectionListener(contentProvider);
			}}
			table.dispose();		

		} catch (Throwable t) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), t);
		}
		super.dispose();
	}

	public void setFocus() {
		if (container!=null) {
			container.setFocus();
		}
	}

	public void init(IViewSite site) throws PartInitException {
		super.init(site);
	}




	/**
	 * Builds a popup menu that is refilled on each showing with only an additions separator. It is
	 * registered with the site against the viewer, so items contributed elsewhere can appear in it
	 * and see the selected indicator.
	 */
	private void createContextMenu(final Control control) 
	{
		// Create menu manager.
		MenuManager menuMgr= new MenuManager("#PopupMenu");
		// Clears the menu before each showing, so items added on the previous showing do not pile
		// up.
		menuMgr.setRemoveAllWhenShown(true);

		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				// Popup menu is dynamically filled by plugged in providers.
				manager.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
			}
		});

		Menu controlMenu= menuMgr.createContextMenu(viewer.getControl());
		control.setMenu(controlMenu);

		IWorkbenchPartSite site= getSite();
		site.registerContextMenu(menuMgr, viewer);

	}

	public void addProblemLocationListener(IProblemLocationListener listener) 
	{
		// Duplicate registrations are ignored, so each listener is called at most once per
		// locateProblem.
		if (!problemLocationListeners.contains(listener)) {
			problemLocationListeners.add(listener);
		}
	}

	public void removeProblemLocationListener(IProblemLocationListener listener) 
	{
		problemLocationListeners.remove(listener);
	}

	// location: 1 - Java editor, 2 - property view, 4 - graphical editor
	public void locateProblem(Indicator indicator, int location)
	{
		// bring the element to the active state		
		if (location == IProblemLocationListener.LOCATE_IN_PROPERTIES) {
			// The indicator is made active before the property sheet is opened, so the sheet shows
			// the element's properties. A failure to open the sheet is logged and the listeners
			// are still notified.
			try {
				IndicatorManager.setActiveIndicator(indicator);
				// instead of indicator - the element's property view will be shown
				getSite().getPage().showView("org.eclipse.ui.views.PropertySheet");
			} catch (PartInitException e) {
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
			}
		} else if (location == IProblemLocationListener.LOCATE_IN_JAVA_SOURCE) {
			// A JavaClass opens through its own overload. Any other element goes through the
			// general overload with a null third argument.
			AbstractModelElement source = indicator.getElement();
			if(source instanceof JavaClass){
				ShowInJavaEditorAction.openJavaEditor(getSite().getPage(), (JavaClass) source);
			} else {
				ShowInJavaEditorAction.openJavaEditor(getSite().getPage(), source, null);
			}
		}
		// @ hook - external listener
		for(IProblemLocationListener listener : problemLocationListeners) {
			// Listeners run after the local navigation and receive every location code. That
			// includes the graphical-editor code, which has no handling of its own in this method.
			listener.locateProblem(indicator, location);
		}		

	}

	/**
	 * Called by the content provider after each refresh. Example: 2 errors and 1 warning give the
	 * error text, ", " and then the warning text; 0 errors and 3 warnings give only the warning
	 * text. An empty list gives the no-problems text, while a non-empty list holding neither type
	 * leaves the label blank.
	 */
	public void refreshStatusLine(List<Indicator> indicators) {
		String text = "";

		// indicators must not be null; both callers check this before calling.
		if (indicators.size()!=0) {
			int errorCount = 0;
			int warningCount = 0;

			for (Indicator ind: indicators) {
				if (IndicatorTypeEnum.ERROR.equals(ind.getType())) {
					errorCount++;
				} else if (IndicatorTypeEnum.WARNING.equals(ind.getType())) {
					warningCount++;
				}
			}

			StringBuffer buf = new StringBuffer();

			if (errorCount>0) {
				buf.append(String.format(ValidationMessages.errorCountFormat, errorCount)); 
			}
			if (warningCount>0) {
				if (errorCount>0) {
					buf.append(", ");
				}
				buf.append(String.format(ValidationMessages.warningCountFormat, warningCount)); 
			}

			text = buf.toString();
		} else { // there are no problems

			text = ValidationMessages.noProblemsFound; 
		}

		statusLabel.setText(text);

		//////////// Status Line Interaction ////////////////
		IStatusLineManager statusLineMgr = MireMexApplication.getStatusLineManager();
		// Looks up the application's status-line contribution by id. It may be wrapped in a
		// SubContributionItem, so it is unwrapped first, and the toolbar then gets the same
		// indicator list.
		IContributionItem item = statusLineMgr.find("Status Line Views");

		if (item instanceof SubContributionItem) {
			item = ((SubContributionItem)item).getInnerItem();
		}

		if (item instanceof StatusLineToolbar) {
			StatusLineProblemsToolbar toolbar = (StatusLineProblemsToolbar)item;
			toolbar.updateStatusLine(indicators);
		}
		//////////// Status Line Interaction finished////////////////


	}



} // ProblemView
