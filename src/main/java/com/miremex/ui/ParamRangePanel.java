/*
 * Lets the user pick one parameter of an active object class and describe how it varies: either as
 * a range given by from, to and step, or as a freeform expression with a run count. Each parameter
 * gets its own ParamValues holding both kinds of value. parameterList stays index-aligned with the
 * combo items, so a combo index finds its parameter. Text fields write into the selected
 * parameter's values when they lose focus, and the two radios switch mode through setRangeMode.
 * setActiveObjectClass fills the combo; getSelectedParameter, getSelectedValue and getRunCount
 * then expose the current choice.
 */
package com.miremex.ui;

import com.xj.miremex.objectmodel.elements.ActiveObjectClass;
import com.xj.miremex.objectmodel.elements.experiment.paramvariation.FreeformParamValue;
import com.xj.miremex.objectmodel.elements.experiment.paramvariation.RangeVariationParamTypeEnum;
import com.xj.miremex.objectmodel.elements.experiment.paramvariation.RangeVariationParamValue;
import com.xj.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.xj.miremex.objectmodel.elements.util.ModelUtilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class ParamRangePanel extends Composite {
	
	/**
	 * One entry per parameter of the current class, filled by reloadParameters; the objects stored
	 * here are the ones the fields edit and getSelectedValue returns.
	 */
	private Map<Parameter, ParamValues> paramValues = new HashMap<>();
	/**
	 * Kept in the same order as the combo items, so paramCombo's selection index indexes this list
	 * directly.
	 */
	private List<Parameter> parameterList = new ArrayList<>();
	/**
	 * Class whose parameters are listed; setActiveObjectClass compares against it to skip needless
	 * reloads.
	 */
	private ActiveObjectClass objectClass;
	ParamEditorHost host;
	
	private Combo paramCombo;
	private Button rangeRadio;
	private Label fromLabel;
	private Text fromText;
	private Label toLabel;
	private Text toText;
	private Label stepLabel;
	private Text stepText;
	private Button expressionRadio;
	private Label expressionLabel;
	private Text expressionText;
	private Label runCountLabel;
	private Text runCountText;
	private Text noteText;	
	
	public ParamRangePanel(Composite parent, int style, ParamEditorHost host) {
		super(parent, style);
		this.host = host;
		createControls();
	}
	
	/**
	 * The single column stacks, in call order, the parameter selector, the range group, the
	 * expression group, the note added by createExpressionControls, and the run count group.
	 */
	private void createControls() {
		setLayout(new GridLayout(1, false));
		
		createParamSelector();
		createRangeControls();
		createExpressionControls();
		createRunCountControls();
	}
	
	private void createParamSelector() {
		GridData gridData = new GridData(SWT.FILL, SWT.BEGINNING, false, false);
		GridLayout paramLayout = new GridLayout(2, false);
		paramLayout.horizontalSpacing = 10;
		
		Composite paramComposite = new Composite(this, SWT.NONE);
		paramComposite.setLayoutData(gridData);
		paramComposite.setLayout(paramLayout);		

		new Label(paramComposite, SWT.NONE).setText(UiMessages.parameterLabel);
		
		GridData comboData = new GridData(SWT.BEGINNING, GridData.CENTER, false, false);
		comboData.widthHint = 250;
		
		// Read-only, so only listed parameters can be chosen and every selection index maps into
		// parameterList.
		paramCombo = new Combo(paramComposite, SWT.READ_ONLY);
		paramCombo.setLayoutData(comboData);
		paramCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// -1 means nothing is selected, for example while the combo is empty.
				if (paramCombo.getSelectionIndex() != -1) {
					
					showParameter(parameterList.get(paramCombo.getSelectionIndex()));
				}
			}
		});
	}
	
	private void createRangeControls() {
		GridData rangeGroupData = new GridData(SWT.FILL, SWT.BEGINNING, false, false);
		GridLayout rangeLayout = new GridLayout(6, false);
		rangeLayout.horizontalSpacing = 10;
		
		Composite rangeGroup = new Composite(this, SWT.NONE);
		rangeGroup.setLayoutData(rangeGroupData);
		rangeGroup.setLayout(rangeLayout);		

		GridData radioData = new GridData();
		radioData.horizontalSpan = 6;
		
		// The two radios sit in different composites, and SWT groups radio buttons only among
		// siblings, so setRangeMode sets both selections itself to keep one chosen.
		rangeRadio = new Button(rangeGroup, SWT.RADIO);
		rangeRadio.setText(UiMessages.rangeOption);
		rangeRadio.setLayoutData(radioData);
		rangeRadio.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				// Always true inside this listener, so it switches to range mode.
				setRangeMode(e.widget == rangeRadio);
				
				// Refills the range fields from the values stored for the selected parameter, if
				// one is selected.
				if (e.widget == rangeRadio && paramCombo.getSelectionIndex() != -1) {
					int index = paramCombo.getSelectionIndex();
					Parameter selectedParam = parameterList.get(index);
					
					ParamValues pv = paramValues.get(selectedParam);
					
					// pv is present because reloadParameters creates an entry for every listed
					// parameter.
					fromText.setText(pv.rangeValue.getFrom());
					toText.setText(pv.rangeValue.getTo());									
					stepText.setText(pv.rangeValue.getStep());
				}
			}
		});
		// Range is the initial selection, but the other group is greyed out only once setRangeMode
		// first runs, when a parameter is shown.
		rangeRadio.setSelection(true);
		
		fromLabel = new Label(rangeGroup, SWT.NONE);
		fromLabel.setText(UiMessages.fromLabel);
		
		GridData textData = new GridData(SWT.FILL, GridData.CENTER, true, false);
		
		fromText = new Text(rangeGroup, SWT.SINGLE | SWT.BORDER);
		fromText.setLayoutData(textData);
		// Edits reach the stored range only when the field loses focus, and are dropped while no
		// parameter is selected.
		fromText.addFocusListener(new FocusListener() {
			
			@Override
			public void focusLost(FocusEvent e) {
								
				int index = paramCombo.getSelectionIndex();				
				if (index == -1)
					return;
				Parameter selectedParam = parameterList.get(index);				
				ParamValues pv = paramValues.get(selectedParam);
								
				pv.rangeValue.setFrom(fromText.getText());	
			}
			
			@Override
			public void focusGained(FocusEvent e) {}
		});
						
		GridData labelData = new GridData();
		labelData.horizontalIndent = 10;
		
		toLabel = new Label(rangeGroup, SWT.NONE);
		toLabel.setText(UiMessages.toLabel);
		toLabel.setLayoutData(labelData);
		
		GridData to2GridData = new GridData(SWT.FILL, GridData.CENTER, true, false);
		
		toText = new Text(rangeGroup, SWT.SINGLE | SWT.BORDER);
		toText.setLayoutData(to2GridData);
		// Same write-back as the from field, for the upper bound.
		toText.addFocusListener(new FocusListener() {
			
			@Override
			public void focusLost(FocusEvent e) {
				
				int index = paramCombo.getSelectionIndex();				
				if (index == -1)
					return;
				Parameter selectedParam = parameterList.get(index);				
				ParamValues pv = paramValues.get(selectedParam);
								
				pv.rangeValue.setTo(toText.getText());			
			}
			
			@Override
			public void focusGained(FocusEvent e) {}
		});		
		
		GridData stepLabelData = new GridData();
		stepLabelData.horizontalIndent = 10;
		
		stepLabel = new Label(rangeGroup, SWT.NONE);
		stepLabel.setText(UiMessages.stepLabel);
		stepLabel.setLayoutData(stepLabelData);
		
		GridData stepData = new GridData(SWT.FILL, GridData.CENTER, true, false);
		
		stepText = new Text(rangeGroup, SWT.SINGLE | SWT.BORDER);
		stepText.setLayoutData(stepData);
		// Same write-back as the from field, for the step.
		stepText.addFocusListener(new FocusListener() {
			
			@Override
			public void focusLost(FocusEvent e) {
				
				int index = paramCombo.getSelectionIndex();				
				if (index == -1)
					return;
				Parameter selectedParam = parameterList.get(index);				
				ParamValues pv = paramValues.get(selectedParam);
								
				pv.rangeValue.setStep(stepText.getText());			
			}
			
			@Override
			public void focusGained(FocusEvent e) {}
		});	
	}
	
	private void createExpressionControls() {
		GridData expressionGroupData = new GridData(SWT.FILL, SWT.BEGINNING, false, false);
		GridLayout expressionLayout = new GridLayout(2, false);
		expressionLayout.horizontalSpacing = 10;
		
		Composite expressionGroup = new Composite(this, SWT.NONE);
		expressionGroup.setLayoutData(expressionGroupData);
		expressionGroup.setLayout(expressionLayout);

		GridData radioData = new GridData();
		radioData.horizontalSpan = 2;
		
		expressionRadio = new Button(expressionGroup, SWT.RADIO);
		expressionRadio.setText(UiMessages.freeformOption);
		expressionRadio.setLayoutData(radioData);
		expressionRadio.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				// Here the widget is expressionRadio, so the comparison is false and expression
				// mode is set.
				setRangeMode(e.widget == rangeRadio);
				
				if (e.widget == expressionRadio && paramCombo.getSelectionIndex() != -1) {
					int index = paramCombo.getSelectionIndex();
					Parameter selectedParam = parameterList.get(index);
					
					ParamValues pv = paramValues.get(selectedParam);
					
					expressionText.setText(pv.expressionValue.getExpression());
				}
			}
		});		
		
		expressionLabel = new Label(expressionGroup, SWT.NONE);
		expressionLabel.setText(UiMessages.expressionLabel);
		
		GridData textData = new GridData(SWT.FILL, GridData.CENTER, true, false);
		
		expressionText = new Text(expressionGroup, SWT.SINGLE | SWT.BORDER);
		expressionText.setLayoutData(textData);
		// Stores the expression on focus loss, like the range fields.
		expressionText.addFocusListener(new FocusListener() {
			
			@Override
			public void focusLost(FocusEvent e) {
				
				int index = paramCombo.getSelectionIndex();				
				if (index == -1)
					return;
				Parameter selectedParam = parameterList.get(index);				
				ParamValues pv = paramValues.get(selectedParam);
				
				pv.expressionValue.setExpression(expressionText.getText());
			}
			
			@Override
			public void focusGained(FocusEvent e) {}
		});
		
		// Placed here so the note, a direct child of the panel, lands below the expression group
		// and above the run count.
		createNoteText();
	}
	
	private void createRunCountControls() {
		GridData runCountGroupData = new GridData(SWT.FILL, SWT.BEGINNING, false, false);
		GridLayout runCountLayout = new GridLayout(2, false);
		runCountLayout.horizontalSpacing = 10;
		
		Composite runCountGroup = new Composite(this, SWT.NONE);
		runCountGroup.setLayoutData(runCountGroupData);
		runCountGroup.setLayout(runCountLayout);
		
		runCountLabel = new Label(runCountGroup, SWT.NONE);
		runCountLabel.setText(UiMessages.runCountLabel);
		
		GridData textData = new GridData();
		textData.widthHint = 100;
		
		runCountText = new Text(runCountGroup, SWT.SINGLE | SWT.BORDER);
		runCountText.setLayoutData(textData);
		// Default run count; the field is enabled only in expression mode.
		runCountText.setText("10");
		// restores the previous value when the entered text is not an integer
		runCountText.addFocusListener(new FocusListener() {
			
			// Text the field held when it gained focus, put back if the new text does not parse.
			String previousValue = "";
			
			@Override
			public void focusLost(FocusEvent e) {
				
				try {
					// Example: with "10" on focus gain, typing "1x" fails to parse and "10" is
					// restored, while "25" is kept.
					Integer.parseInt(runCountText.getText());
				} catch (NumberFormatException err) {
					runCountText.setText(previousValue);
				}
			}
			
			@Override
			public void focusGained(FocusEvent e) {
				previousValue = runCountText.getText();				
			}
		});
	}
	
	/**
	 * true enables the range fields and disables the note, the expression field and the run count;
	 * false does the reverse. Both radio selections are set here as well.
	 */
	private void setRangeMode(boolean enabled) {
		rangeRadio.setSelection(enabled);
		expressionRadio.setSelection(!enabled);			
		
		fromLabel.setEnabled(enabled);
		fromText.setEnabled(enabled);
		toLabel.setEnabled(enabled);
		toText.setEnabled(enabled);			
		stepLabel.setEnabled(enabled);
		stepText.setEnabled(enabled);
		
		noteText.setEnabled(!enabled);			
		expressionLabel.setEnabled(!enabled);
		expressionText.setEnabled(!enabled);		

		runCountLabel.setEnabled(!enabled);
		runCountText.setEnabled(!enabled);	
	}
	
	/**
	 * Reloads the parameters only when a different class is set.
	 */
	public void setActiveObjectClass(ActiveObjectClass objectClass) {
		// The first call always reloads, since no class is set yet; passing an equal class keeps
		// the values already entered.
		if (this.objectClass == null || !this.objectClass.equals(objectClass)) {
			this.objectClass = objectClass;
			reloadParameters();	
		}		
	}
	
	private void reloadParameters() {
		// Stored values for the previous class are discarded, so switching classes loses earlier
		// edits.
		paramValues.clear();
		paramCombo.removeAll();
		parameterList.clear();
		
		for (Parameter p : TextMeasureUtils.getAllParameters(objectClass)) {
			// A parameter returned twice keeps its first ParamValues entry but still gets a second
			// combo item and list slot.
			if (paramValues.get(p) == null) {
				ParamValues pv = new ParamValues(p);
				paramValues.put(p, pv);
			}
			String label = ModelUtilities.getParameterEditorLabel(p);
			// Falls back to the parameter name when the editor label is empty.
			if (label.equals("")) { 
				label = p.getName();
			}
			paramCombo.add(label);
			parameterList.add(p);
		}

		// Selects the first parameter when the class has any; with none, nothing is selected.
		if (!parameterList.isEmpty()) {
			// A programmatic select fires no selection event in SWT, so showParameter is called
			// directly.
			paramCombo.select(0);
			showParameter(parameterList.get(0));
		}
	}
	
	private void showParameter(Parameter parameter) {
		ParamValues pv = paramValues.get(parameter);
		
		// Keeps the current mode when switching parameters and fills only that mode's fields; the
		// other mode's fields keep their previous text.
		if (rangeRadio.getSelection()) {
			setRangeMode(true);
			
			String from = pv.rangeValue.getFrom();
			String to = pv.rangeValue.getTo();
			String step = pv.rangeValue.getStep();
			
			fromText.setText(from);
			toText.setText(to);
			stepText.setText(step);
		} else {
			setRangeMode(false);
			
			expressionText.setText(pv.expressionValue.getExpression());
		}	
	}
	
	public Integer getRunCount() {
		// Parses the current text; the focus listener restores the last integer only when focus
		// leaves the field.
		return Integer.parseInt(runCountText.getText());
	}
	
	public Parameter getSelectedParameter() {
		int i = paramCombo.getSelectionIndex();
		if (i != -1)
			return parameterList.get(i);
	
		// null when nothing is selected, for example when the class has no parameters.
		return null;
	}
	
	public FreeformParamValue getSelectedValue() {
		int i = paramCombo.getSelectionIndex();
		
		if (i != -1) {
			Parameter selectedParam = parameterList.get(i);
			ParamValues pv = paramValues.get(selectedParam);
			// Returns the stored object for the mode shown, so later field edits change this same
			// object. The range value fits the return type because RangeVariationParamValue is a
			// FreeformParamValue subtype.
			return expressionRadio.getSelection() ? pv.expressionValue : pv.rangeValue;
		}
	
		return null;
	}
	
	private void createNoteText() {
		// Kept in a field because setRangeMode enables it only in expression mode.
		noteText = new Text(this, SWT.MULTI | SWT.WRAP);
		noteText.setText(UiMessages.parameterNote);
		noteText.setEditable(false);
		noteText.setBackground(getBackground());

		GridData gridData = new GridData();
		gridData.horizontalSpan = 2;
		gridData.horizontalAlignment = SWT.FILL;
		gridData.verticalAlignment = SWT.FILL;
		gridData.grabExcessHorizontalSpace = true;
		noteText.setLayoutData(gridData);
	}
	
	/**
	 * Holds both values for each parameter, so switching modes keeps what was entered in each.
	 */
	private class ParamValues {
		public FreeformParamValue expressionValue;
		public RangeVariationParamValue rangeValue;
		
		public ParamValues(Parameter p) {
			expressionValue = new FreeformParamValue(null, p);
			
			rangeValue = new RangeVariationParamValue(null, p);
			// Marks the range value with the RANGE type.
			rangeValue.setType(RangeVariationParamTypeEnum.RANGE);
		}
	}
}
