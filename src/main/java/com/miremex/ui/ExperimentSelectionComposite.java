/*
 * Builds a two-column form that shows the model name, an experiment combo and a context combo, and
 * maps combo indexes back to experiments, locales and simulation contexts through parallel lists.
 * The context combo holds a default entry, then one entry per supported locale, then any
 * simulation contexts appended by setSimulationContexts, so the size of the locale list marks
 * where the contexts start. The last chosen experiment name sits in a static field, so a newly
 * built composite reselects it. In simple mode the context row is hidden, and choosing an
 * experiment can post a warning to the owning ExperimentPage.
 */
package com.miremex.ui;

import com.xj.miremex.internal.wizards.exporttoforio.context.SimulationContext;
import com.xj.miremex.objectmodel.elements.AbstractModelElement;
import com.xj.miremex.objectmodel.elements.ActiveObjectClass;
import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.objectmodel.elements.experiment.Experiment;
import com.xj.miremex.objectmodel.elements.experiment.IExperiment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class ExperimentSelectionComposite extends Composite {
	
	private Model model;
	private Combo experimentCombo = null;
	private Combo contextCombo;
	private Combo runCountCombo = null;
	/**
	 * Parallel to the experiment combo items, so combo index i is experiments.get(i); experiments
	 * excluded from build are in neither.
	 */
	private List<IExperiment> experiments = new ArrayList<IExperiment>();
	private List<SimulationContext> simulationContexts;
	/**
	 * Static, so every instance shares the value and it carries over to the next composite built.
	 */
	private static String lastExperimentName = null;
	/**
	 * Parallel to the first entries of the context combo: index 0 is null for the default entry,
	 * followed by each supported locale in combo order.
	 */
	private List<Locale> locales = new ArrayList<Locale>();
	/**
	 * When true, the model's custom experiments are listed after its regular ones.
	 */
	private boolean includeCustom = false;
	/**
	 * Hides the context label and combo, and turns on the autocreate warning check when an
	 * experiment is selected.
	 */
	private boolean simpleMode = false;
	/**
	 * May be null; every setMessage call below checks for that first.
	 */
	private  ExperimentPage messageHandler;
	
	public ExperimentSelectionComposite(Composite parent, Model model, boolean includeCustom, boolean simpleMode, ExperimentPage messageHandler) {
		super(parent, SWT.NONE);
		this.model = model;
		this.includeCustom = includeCustom;
		this.simpleMode = simpleMode;
		this.messageHandler = messageHandler;
		createLayout();
		createControls();
	}

	private void createLayout() {
		GridLayout parentLayout = new GridLayout(2, false);
		parentLayout.marginWidth = 10;
		parentLayout.horizontalSpacing = 10;
		this.setLayout(parentLayout);
	}

	private void createControls() {
		GridData selectedLabelGridData = new GridData(SWT.END, SWT.CENTER, false, false);
		Label selectedLabel = new Label(this, SWT.NONE);
		String title = UiMessages.ExperimentSelection_ModelLabel;
		// The label text is a format string, filled here with an empty argument because the model
		// name goes into the separate bold label beside it.
		title = String.format(title, "");
		selectedLabel.setText(title);
		selectedLabel.setLayoutData(selectedLabelGridData);
		
		GridData modelLabelGridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		Label modelNameLabel = new Label(this, SWT.NONE);
		modelNameLabel.setText(model.getName());
		Font defaultFont = JFaceResources.getFontRegistry().defaultFont();
		// Takes the name from the default font's first FontData entry and asks the registry for
		// the bold variant of that name.
		modelNameLabel.setFont(JFaceResources.getFontRegistry().getBold(defaultFont.getFontData()[0].getName()));
		modelNameLabel.setLayoutData(modelLabelGridData);
		
		GridData experimentLabelGridData = new GridData(SWT.END, SWT.CENTER, false, false);
		experimentLabelGridData.verticalIndent = 6;
		Label experimentLabel = new Label(this, SWT.NONE);
		experimentLabel.setText(simpleMode ? UiMessages.ExperimentSelection_SimpleExperimentLabel : UiMessages.ExperimentSelection_ExperimentLabel);
		experimentLabel.setLayoutData(experimentLabelGridData);

		createExperimentCombo(this);
		((GridData)(experimentCombo.getLayoutData())).verticalIndent = 6;
		
		GridData labelGridData = new GridData(GridData.END, GridData.CENTER, false, false);
		labelGridData.verticalIndent = 2;
		Label contextLabel = new Label(this, SWT.NONE);
		contextLabel.setText(UiMessages.ExperimentSelection_ContextLabel);
		contextLabel.setLayoutData(labelGridData);
		contextLabel.setVisible(!simpleMode);
		
		GridData comboGridData = new GridData(SWT.BEGINNING, GridData.CENTER, false, false);
		comboGridData.verticalIndent = 2;
		contextCombo = new Combo(this, SWT.READ_ONLY);
		contextCombo.setLayoutData(comboGridData);
		String defaultContextName = UiMessages.ExperimentSelection_DefaultContext;
		// The null keeps locales aligned with the default combo entry; with two supported locales,
		// for example, combo index 2 maps to locales.get(2), the second locale.
		locales.add(null);
		contextCombo.add(defaultContextName);
		for (Locale locale : LocaleHelper.getSupportedLocales()) {
			String displayName = LocaleHelper.getDisplayName(locale);
			contextCombo.add(displayName);
			locales.add(locale);
		}
		contextCombo.select(0);
		// Even when hidden, the combo keeps the default selection, so getSelectedLocale returns
		// null in simple mode.
		contextCombo.setVisible(!simpleMode);
	}

	/**
	 * Appends the context names after the locale entries and moves the selection back to the
	 * default entry; a null list adds nothing and leaves the selection unchanged.
	 */
	public void setSimulationContexts(List<SimulationContext> simulationContexts) {
		this.simulationContexts = simulationContexts;
		boolean hasContexts = simulationContexts != null ? true : false;
		if (hasContexts) {
			for (SimulationContext context : simulationContexts) {
				this.contextCombo.add(context.getName());
			}
			this.contextCombo.select(0);
		}
	}

	public String getSelectedContextPath() {
		// Subtracts the count of default and locale entries; with one default and two locales
		// (size 3), combo index 4 gives context index 1.
		int index = contextCombo.getSelectionIndex() - locales.size();
		// No selection, the default entry or a locale entry gives an empty path.
		return (index < 0) ? "" : simulationContexts.get(index).getPath();
	}

	/**
	 * Returns true whatever is selected, so this form never blocks completion.
	 */
	public boolean isComplete() {
		return true;
	}

	/**
	 * Creates the read-only experiment combo, fills it together with the experiments list, picks
	 * the first selection from lastExperimentName and then runs the simple-mode warning check once
	 * for that selection.
	 */
	private void createExperimentCombo(final Composite parent) {
		GridData gridData = new GridData(SWT.BEGINNING, GridData.CENTER, false, false);
		gridData.widthHint = 200;
		experimentCombo = new Combo(parent, SWT.READ_ONLY);
		experimentCombo.setLayoutData(gridData);
		experimentCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// An index of -1 means nothing is selected; only a real selection updates the
				// remembered name.
				int experimentIndex = experimentCombo.getSelectionIndex();
				if ( experimentIndex != -1 ) {
					lastExperimentName = experimentCombo.getText();
					
					if (simpleMode) {
						IExperiment experiment = experiments.get(experimentIndex);
						if (experiment instanceof com.xj.miremex.objectmodel.elements.experiment.Experiment) {
							ActiveObjectClass rootClass = ((com.xj.miremex.objectmodel.elements.experiment.Experiment)experiment).getActiveObjectClass();
							if (rootClass != null) {
								// The warning appears only when the root class is both autocreated
								// and limits its array element count, and otherwise the message is
								// cleared; a null root class or a selection that is not an
								// Experiment leaves the current message as it is.
								if (rootClass.isAutocreate() && rootClass.isLimitNumberOfArrayElements()) {
									if (messageHandler != null) {
										messageHandler.setMessage(ActionLabels2.AutocreateArrayLimitWarning, IMessageProvider.WARNING);
									}
								}
								else {
									if (messageHandler != null) {
										messageHandler.setMessage(null);
									}
								}
							}							
						}						
					}
				}
			}
		});

		List<IExperiment> list = new ArrayList<IExperiment>();
		
		// Regular experiments are added first and custom ones after, so the combo follows this
		// order.
		Collection<Experiment> det = model.getExperiments();
		for(Experiment e : det) {	
			list.add(e);			
		}
		if (includeCustom) {	
			// The double cast widens the element type of the custom experiment collection to
			// IExperiment; the loop below only reads from it.
			Collection<IExperiment> cust = (Collection<IExperiment>) (Collection) model.getCustomExperiments();	
			for(IExperiment exp : cust) {
				list.add(exp);			
			}
		}
		for (IExperiment exp : list) {
			// Each entry is cast to AbstractModelElement to read its exclude-from-build flag;
			// skipped entries go into neither the combo nor the list, which keeps the two
			// index-aligned.
			if (!((AbstractModelElement)exp).isExcludeFromBuild()) {
				experimentCombo.add(exp.getName());
				experiments.add(exp);			
			}
		}
		
		// Selects the first experiment whose name matches the remembered one; if none matches, it
		// falls back to the first entry and remembers that name. With an empty experiments list,
		// get(0) in either fallback throws IndexOutOfBoundsException.
		if (lastExperimentName != null) {
			int index = 0;
			for (IExperiment experiment : experiments) {
				if (experiment.getName().equals(lastExperimentName)) {
					experimentCombo.select(index);
					break;
				}
				index++;
			}
			if (experimentCombo.getSelectionIndex() == -1) {
				lastExperimentName = experiments.get(0).getName();
				experimentCombo.select(0);
			}
		} else {
			lastExperimentName = experiments.get(0).getName();
			experimentCombo.select(0);
		}	
		
		// Repeats the listener's warning check for the first selection, because a programmatic
		// select does not notify selection listeners.
		int index = experimentCombo.getSelectionIndex();
		if ( index != -1 && simpleMode) {
			IExperiment experiment = experiments.get(index);
			if (experiment instanceof com.xj.miremex.objectmodel.elements.experiment.Experiment) {
				ActiveObjectClass rootClass = ((com.xj.miremex.objectmodel.elements.experiment.Experiment)experiment).getActiveObjectClass();
				if (rootClass != null) {
					if (rootClass.isAutocreate() && rootClass.isLimitNumberOfArrayElements()) {
						if (messageHandler != null) {
							messageHandler.setMessage(ActionLabels2.AutocreateArrayLimitWarning, IMessageProvider.WARNING);
						}
					}
					else {
						if (messageHandler != null) {
							messageHandler.setMessage(null);
						}
					}
				}							
			}						
		}
	}

	public IExperiment getSelectedExperiment() {
		// Uses the combo index directly as the list index; with no selection it is -1 and get
		// throws.
		return experiments.get(experimentCombo.getSelectionIndex());
	}

	public Locale getSelectedLocale() {
		int index = contextCombo.getSelectionIndex();
		// The default entry at index 0 maps to null, and indexes at or past locales.size() belong
		// to simulation contexts, so they also give null.
		return (index < locales.size()) ? locales.get(index) : null;
	}

	/**
	 * Maps the run-count combo index to the TriStateChoice constant with that ordinal and converts
	 * it; returns null when that combo is null or disposed.
	 */
	public Boolean getSelectedFlag() {
		Boolean flag = null;

		if (runCountCombo != null && !runCountCombo.isDisposed()) {
			int runCountChoice = runCountCombo.getSelectionIndex();
			flag = TriStateChoice.values()[runCountChoice].toBoolean();
		}
		return flag;
	}
		
}
