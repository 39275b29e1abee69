/*
 * Lets the user either pick an existing simulation context from a read-only combo or type a name
 * for a new one. It keeps the owning LoginPage's completion state in step with that choice. Two
 * radio buttons share one listener that enables only one of the two inputs, and both that listener
 * and the name field's modify listener push isValid() to loginPage.setPageComplete. Call
 * setContexts after construction to fill the combo and choose the starting mode.
 */
package com.miremex.ui;

import com.xj.miremex.internal.wizards.exporttoforio.context.SimulationContext;
import com.xj.miremex.objectmodel.elements.Model;

import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Contains controls for choosing a simulation context after logging in.
 * Can be put in a {@link LoginPage}.
 */
public class ContextSelectPage extends Composite {
	private LoginPage loginPage;
	/**
	 * Kept in the same order as the combo items, so a combo index is also an index into this list.
	 */
	private List<SimulationContext> contexts;

	private Button existingButton;
	private Combo contextCombo;
	private Button newNameButton;
	private Model model;
	private Text nameText;

	private static final String LABEL_FORMAT = UiMessages.contextSelectLabelFormat;

	/**
	 * Shared by both radio buttons, and SWT also fires it for the button being deselected. Only
	 * the button that became selected toggles the inputs, but completeness is recomputed in both
	 * cases.
	 */
	private SelectionListener selectionListener = new SelectionAdapter() {
		@Override 
		public void widgetSelected(SelectionEvent e) {
			Button b = (Button) e.widget;
			if (b.getSelection()) {
				boolean isContext = b.equals(existingButton);
				contextCombo.setEnabled(isContext);
				nameText.setEnabled(!isContext);
			}
			loginPage.setPageComplete(isValid());
		}
	};

	public ContextSelectPage(Composite parent, LoginPage w, Model m) {
		super(parent, SWT.NONE);
		model = m;
		loginPage = w;
		initLayout();
		createControls();
	}

	private void initLayout() {
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 15;
		layout.horizontalSpacing = 10;
		setLayout(layout);
	}

	private void createControls() {
		Composite composite = createColumnComposite(this, 2);

		existingButton = new Button(composite, SWT.RADIO);
		existingButton.setText(UiMessages.existingContextOption);
		existingButton.addSelectionListener(selectionListener);

		GridData cd = new GridData(GridData.FILL_HORIZONTAL);
		contextCombo = new Combo(composite, SWT.READ_ONLY);
		contextCombo.setLayoutData(cd);

		newNameButton = new Button(composite, SWT.RADIO);
		newNameButton.setText(UiMessages.newContextOption);
		newNameButton.addSelectionListener(selectionListener);

		GridData gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		nameText = new Text(composite, SWT.BORDER | SWT.SINGLE);
		nameText.setLayoutData(gd);
		nameText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				loginPage.setPageComplete(isValid());
			}
		});
		// Setting the text fires the modify listener, so loginPage must already be assigned, which
		// the constructor does before createControls().
		nameText.setText(model.getName());

		GridData fillData = new GridData(GridData.FILL_HORIZONTAL);
		new Label(this, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(fillData);

		Composite labelComposite = createColumnComposite(this, 1);
		GridData ld = new GridData(SWT.FILL, SWT.TOP, false, true);
		ld.verticalIndent = 10;
		Label label = new Label(labelComposite, SWT.NONE);
		label.setText(String.format(LABEL_FORMAT, model.getName()));
		label.setLayoutData(ld);
	}

	/**
	 * A null list disables the existing-context option and switches to new-name mode. A non-null
	 * list adds its names in order and selects the first. An empty list keeps existing-context
	 * mode with nothing selected, so getSelectedPath returns an empty string.
	 */
	public void setContexts(List<SimulationContext> contexts) {
		this.contexts = contexts;
		boolean hasContexts = contexts != null;
		if (hasContexts) {
			for (SimulationContext sc : contexts) {
				contextCombo.add(sc.getName());
			}
			contextCombo.select(0);
		}
		setModeEnabled(hasContexts);
	}

	private void setModeEnabled(boolean enabled) {
		existingButton.setEnabled(enabled);
		existingButton.setSelection(enabled);
		contextCombo.setEnabled(enabled);

		newNameButton.setSelection(!enabled);
		nameText.setEnabled(!enabled);

		// Focus is set later through the event queue, after the current enable and selection
		// changes are processed. Display.getCurrent() needs this to run on the UI thread.
		Display.getCurrent().asyncExec(new Runnable() {
			public void run() {
				if (!enabled) {
					nameText.setFocus();
				}
			}
		});
	}

	public boolean isNewNameSelected() {
	    return newNameButton.getSelection();
	}
	
	public String getSelectedPath() {
		int index = contextCombo.getSelectionIndex();
		// A value of -1 means nothing is selected, which is always the case when contexts is null
		// because the combo then has no items.
		return index == -1 ? "" : contexts.get(index).getPath(); 
	}
	
	public String getNewName() {
		return nameText.getText();
	}

	/**
	 * In existing-context mode the page is always valid. In new-name mode the trimmed name needs
	 * at least two characters and must not equal a combo item: "A" fails, and " ab " passes as
	 * "ab" unless the combo holds "ab".
	 */
	public boolean isValid() {
		if (!existingButton.getSelection()) {
			boolean valid = nameText.getText().trim().length() > 1 &&
				                ! Arrays.asList(contextCombo.getItems()).contains(nameText.getText().trim());
			if (!valid) {
				return false;
			}
		}
		return true;
	}

	private Composite createColumnComposite(Composite parent, int columns) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(columns, false);
		layout.marginHeight = 0;
		layout.marginWidth = 10;
		layout.horizontalSpacing = 10;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		return composite;
	}
}
