/*
 * Panel of options for an MDL import: read-only model name, border style, subscript
 * capitalization, width and height limits, views arrangement, navigation buttons and arrow colour
 * reset. The capitalization, navigation, colour and arrangement options are enabled, and the check
 * boxes preselected, only when the loader reports them as actual, so unsupported ones appear
 * disabled. The arrangement is tracked in a field updated by a shared listener, while other
 * getters read widget state when called. Width and height texts are guarded by a focus listener
 * that restores the previous text unless the new one is a positive integer.
 */
package com.miremex.ui;

import com.xj.miremex.serialization.imports.mdl.MDLLoader;
import com.xj.miremex.serialization.imports.mdl.ViewsArrangement;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Views options panel for MDL import
 */
public class ViewsOptionsPanel extends Composite {

	private MDLLoader loader;
	
	private String modelName;

	private Text nameText;

	private Text widthText;

	private Text heightText;

	private Button showBordersButton;

	private Button showLabelsButton;

	private Button capitalizeSubscriptButton;

	private Button limitWidthButton;

	/**
	 * Starts as VERTICAL even when the vertical radio is disabled, and stays so until another
	 * radio is selected.
	 */
	private ViewsArrangement viewsArrangement = ViewsArrangement.VERTICAL;

	private Button horizontalButton;

	private Button verticalButton;

	private Button squareGridButton;

	private SelectionListener arrangementListener = new SelectionAdapter() {
		@Override
		public void widgetSelected(SelectionEvent e) {
			Button b = (Button)e.widget;
			// SWT sends selection events to both the radio being deselected and the one being
			// selected; checking getSelection ignores the deselected one.
			if (b.getSelection()) {
				if(b.equals(horizontalButton)) {
					viewsArrangement = ViewsArrangement.HORIZONTAL;
				} else if(b.equals(verticalButton)) {
					viewsArrangement = ViewsArrangement.VERTICAL;
				} else if(b.equals(squareGridButton)) {
					viewsArrangement = ViewsArrangement.SQUARE_GRID;
				}
			}
		}
	};

	private Button addNavigationButton;

	private Button limitHeightButton;

	private Button resetColorsButton;

	public ViewsOptionsPanel(MDLLoader loader, String modelName, Composite parent, int style) {
		super(parent, style);

		this.loader = loader;
		this.modelName = modelName;

		buildLayout();
	}

	private void buildLayout() {
		GridLayout gl = new GridLayout();
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		setLayout(gl);

		Composite rowName = createRow(this, 2);
		Label l = new Label(rowName, SWT.NONE);
		l.setText(UiMessages.modelNameLabel);
		nameText = new Text(rowName, SWT.BORDER | SWT.READ_ONLY);
		nameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		nameText.setText(modelName);
		
		createSeparator();

		Composite rowBorders = createRow(this, 3);
		GridData gdBorders = new GridData();
		gdBorders.horizontalSpan = 3;
		l = new Label(rowBorders, SWT.NONE);
		l.setText(UiMessages.bordersGroupLabel);
		l.setLayoutData(gdBorders);

		GridData gdShowBorders = new GridData();
		gdShowBorders.horizontalSpan = 3;
		showBordersButton = new Button(rowBorders, SWT.RADIO);
		showBordersButton.setText(UiMessages.showBordersOption);
		showBordersButton.setLayoutData(gdShowBorders);
		// Show borders is the default choice of the two border radios.
		showBordersButton.setSelection(true);
		
		GridData gdShowLabels = new GridData();
		gdShowLabels.horizontalSpan = 3;
		showLabelsButton = new Button(rowBorders, SWT.RADIO);
		showLabelsButton.setText(UiMessages.showLabelsOption);
		showLabelsButton.setLayoutData(gdShowLabels);

		
		GridData gdCapitalizeSubscript = new GridData();
		gdCapitalizeSubscript.horizontalSpan = 3;
		gdCapitalizeSubscript.verticalIndent = 5;
		capitalizeSubscriptButton = new Button(rowBorders, SWT.CHECK);
		// If the loader reports false, the box is both unchecked and disabled, so
		// isCapitalizeSubscript returns false.
		boolean capitalize = loader.isActualCapitalizeFirstLetterOfSubscript();
		capitalizeSubscriptButton.setSelection(capitalize);
		capitalizeSubscriptButton.setEnabled(capitalize);
		capitalizeSubscriptButton.setText(UiMessages.capitalizeSubscriptOption);
		capitalizeSubscriptButton.setLayoutData(gdCapitalizeSubscript);

		limitWidthButton = new Button(rowBorders, SWT.CHECK);
		limitWidthButton.setSelection(true);
		limitWidthButton.setText(UiMessages.limitWidthOption);
		// Toggling the limit check box enables or disables the width field.
		limitWidthButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				setWidthEnabled(limitWidthButton.getSelection());
			}
		});
		
		GridData gdWidth = new GridData();
		gdWidth.widthHint = 40;
		widthText = new Text(rowBorders, SWT.BORDER);
		widthText.setLayoutData(gdWidth);
		// Default width limit is 80.
		widthText.setText("80"); //$NON-NLS-1$
		widthText.addFocusListener(new PositiveIntFocusListener());
		
		l = new Label(rowBorders, SWT.NONE);
		l.setText(UiMessages.widthUnitsLabel);
		
		createSeparator();
		
		Composite rowViewsArrangement = createRow(this, 4);
		l = new Label(rowViewsArrangement, SWT.NONE);
		l.setText(UiMessages.viewsArrangementLabel);
		
		GridData gdHorizontal = new GridData();
		gdHorizontal.horizontalIndent = 5;
		horizontalButton = new Button(rowViewsArrangement, SWT.RADIO);
		horizontalButton.setText(UiMessages.horizontalArrangementOption);
		horizontalButton.setLayoutData(gdHorizontal);
		horizontalButton.setEnabled(loader.isActualViewsArrangement(ViewsArrangement.HORIZONTAL));
		horizontalButton.addSelectionListener(arrangementListener);
		verticalButton = new Button(rowViewsArrangement, SWT.RADIO);
		verticalButton.setText(UiMessages.verticalArrangementOption);
		verticalButton.setEnabled(loader.isActualViewsArrangement(ViewsArrangement.VERTICAL));
		// Vertical is preselected only when available; if it is not, no radio is selected while
		// viewsArrangement still reads VERTICAL.
		verticalButton.setSelection(verticalButton.isEnabled());
		verticalButton.addSelectionListener(arrangementListener);
		squareGridButton = new Button(rowViewsArrangement, SWT.RADIO);
		squareGridButton.setText(UiMessages.squareGridArrangementOption);
		squareGridButton.setEnabled(loader.isActualViewsArrangement(ViewsArrangement.SQUARE_GRID));
		squareGridButton.addSelectionListener(arrangementListener);
		// The arrangement label is greyed out when none of the three layouts is available.
		l.setEnabled((horizontalButton.isEnabled() || verticalButton.isEnabled() || squareGridButton.isEnabled()));

		GridData gdAddNavigation = new GridData();
		gdAddNavigation.horizontalSpan = 4;
		addNavigationButton = new Button(rowViewsArrangement, SWT.CHECK);
		addNavigationButton.setText(UiMessages.addNavigationButtonsOption);
		boolean addNavigation = loader.isActualAddViewNavigationButtons();
		addNavigationButton.setSelection(addNavigation);
		// Like capitalization, navigation buttons are checked and enabled only when the loader
		// reports them.
		addNavigationButton.setEnabled(addNavigation);
		addNavigationButton.setLayoutData(gdAddNavigation);
		
		Composite rowHeight = createRow(this, 3);
		limitHeightButton = new Button(rowHeight, SWT.CHECK);
		limitHeightButton.setSelection(true);
		limitHeightButton.setText(UiMessages.limitHeightOption);
		limitHeightButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				setHeightEnabled(limitHeightButton.getSelection());
			}
		});
		
		GridData gdHeight = new GridData();
		gdHeight.widthHint = 40;
		heightText = new Text(rowHeight, SWT.BORDER);
		heightText.setLayoutData(gdHeight);
		heightText.setText("10"); //$NON-NLS-1$
		heightText.addFocusListener(new PositiveIntFocusListener());
		
		l = new Label(rowHeight, SWT.NONE);
		l.setText(UiMessages.heightUnitsLabel);
		
		GridData gdResetColors = new GridData();
		gdResetColors.horizontalSpan = 3;
		resetColorsButton = new Button(rowHeight, SWT.CHECK);
		// This initial true is replaced two lines below by the loader's value.
		resetColorsButton.setSelection(true);
		boolean resetColors = loader.isActualResetDefaultArrowColors();
		resetColorsButton.setSelection(resetColors);
		resetColorsButton.setEnabled(resetColors);
		resetColorsButton.setText(UiMessages.resetArrowColorsOption);
		resetColorsButton.setLayoutData(gdResetColors);
		
		
		// Syncs the text fields with their check boxes, which both start checked, so both fields
		// begin enabled.
		setWidthEnabled(limitWidthButton.getSelection());
		setHeightEnabled(limitHeightButton.getSelection());
	}

	private Label createSeparator() {
		Label l = new Label(this, SWT.SEPARATOR | SWT.HORIZONTAL);
		l.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		return l;
	}

	private Composite createRow(Composite parent, int columns) {
		Composite c = new Composite(parent, SWT.NONE);
		GridLayout layot = new GridLayout(columns, false);
		// Zero vertical margin keeps stacked rows tight; columns vary per row, for example 2 for
		// the name row and 4 for arrangement.
		layot.marginHeight = 0;
		c.setLayout(layot);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.verticalAlignment = SWT.BEGINNING;
		c.setLayoutData(gd);
		return c;
	}

	public int getWidthValue() {
		// Reads the text even when the width limit is unchecked. Text that is not an integer, such
		// as text still being edited, throws NumberFormatException.
		return Integer.parseInt(widthText.getText());
	}

	public boolean isShowBorders() {
		return showBordersButton.getSelection();
	}

	public boolean isCapitalizeSubscript() {
		return capitalizeSubscriptButton.getSelection();
	}

	public ViewsArrangement getViewsArrangement() {
		return viewsArrangement;
	}

	public boolean isAddNavigationButton() {
		return addNavigationButton.getSelection();
	}

	public int getHeightValue() {
		// Same parsing as width: the default is 10, and the value is returned regardless of the
		// height check box.
		return Integer.parseInt(heightText.getText());
	}

	public boolean isResetColors() {
		return resetColorsButton.getSelection();
	}

	private  void setWidthEnabled(boolean enabled) {
		widthText.setEnabled(enabled);
	}

	private  void setHeightEnabled(boolean enabled) {
		heightText.setEnabled(enabled);
	}

	private class PositiveIntFocusListener implements  FocusListener {
		
		/**
		 * Saved value used for restoring if user enter incorrect string
		 */
		String previousText;

		@Override
		public void focusGained(FocusEvent e) {
			// The text on entry is kept so an invalid edit can be undone when focus leaves.
			previousText = ((Text)e.widget).getText();
		}

		@Override
		public void focusLost(FocusEvent e) {
			String newText = ((Text)e.widget).getText();
			try {
				// For example, "0", "-5" or "abc" restore the saved text, while "12" is kept; zero
				// is thrown as a NumberFormatException so one catch handles both cases.
				if(Integer.parseInt(newText) <= 0) {
						throw new NumberFormatException("Positive int required"); //$NON-NLS-1$
				}
			} catch (NumberFormatException e1) {
				((Text)e.widget).setText(previousText);
			}
		}
	}
}
