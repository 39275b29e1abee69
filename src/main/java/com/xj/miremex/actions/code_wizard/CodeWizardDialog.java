/*
 * Shows a dialog where the user picks a random distribution from a filterable tree, edits its
 * parameters, previews a histogram of sampled values and reads its javadoc. Selecting a tree item
 * sets selectedEntity and calls rebuildParameterEditors. That method replaces the parameter
 * editors, creates a new ValidationSupport and registers each editor's text field with it. The
 * support's validateAll draws SAMPLE_COUNT values from the entity into histogramData. The Swing
 * histogram is then painted off-screen through a Graphics2DRenderer and copied onto the SWT chart
 * composite. The right pane must exist before any selection is made, because the selection path
 * writes to its widgets.
 */
package com.xj.miremex.actions.code_wizard;

import com.xj.miremex.components.WidgetUtils;
import com.xj.miremex.engine.ProbabilityDistributionInfiniteLoopException;
import com.xj.miremex.engine.analysis.Histogram;
import com.xj.miremex.engine.analysis.HistogramSmartData;
import com.xj.miremex.engine.internal.annotation.code_wizard.RandomDistributionEntity;
import com.xj.miremex.engine.internal.annotation.code_wizard.RandomDistributionParameterDescriptor;
import com.xj.miremex.engine.internal.annotation.code_wizard.RandomGeneratorType;
import com.xj.miremex.graphics3d.Graphics2DRenderer;
import com.miremex.ui.ValidationSupport;
import com.miremex.ui.UiMessages;
import com.miremex.ui.ActionLabels;

import java.awt.Graphics2D;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.draw2d.SWTGraphics;
import org.eclipse.draw2d.geometry.PrecisionRectangle;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.FilteredTree;
import org.eclipse.ui.dialogs.PatternFilter;

public class CodeWizardDialog extends com.xj.miremex.views.dialogs.ValidationDialog {
	private TreeViewer treeViewer;
    private Composite parametersComposite;
	private Composite leftComposite;
	/**
	 * Holds the name labels of the current parameter editors; it is cleared on each rebuild so
	 * that only the visible editors' labels are aligned.
	 */
	private java.util.List<org.eclipse.swt.widgets.Control> controlsToAlign = new ArrayList<org.eclipse.swt.widgets.Control>();
	private RandomDistributionEntity selectedEntity;
	private org.eclipse.swt.widgets.Button defaultGeneratorButton;
	private org.eclipse.swt.widgets.Button customGeneratorButton;
	
	/**
	 * Maps the radio buttons to the entity's generator type: DEFAULT when the default button is
	 * selected, CUSTOM otherwise; selectedEntity must be non-null when this fires.
	 */
	private org.eclipse.swt.events.SelectionAdapter generatorTypeListener = new org.eclipse.swt.events.SelectionAdapter() {
		@Override
		public void widgetSelected(org.eclipse.swt.events.SelectionEvent event) {
			if (defaultGeneratorButton.getSelection()==true) {
				selectedEntity.setRandomGeneratorType(RandomGeneratorType.DEFAULT);
			}
			else {
				selectedEntity.setRandomGeneratorType(RandomGeneratorType.CUSTOM);
			}
		}
	};
	
	private org.eclipse.swt.browser.Browser javadocBrowser;
	
	/**
	 * Created once in the constructor and reused for every selection; only its data set changes.
	 */
	private com.xj.miremex.engine.analysis.Histogram histogram;
	/**
	 * Receives the samples drawn in validateAll and is reset before each new batch, so samples
	 * never accumulate across validations.
	 */
	private com.xj.miremex.engine.analysis.HistogramSmartData histogramData;
	
	private com.xj.miremex.graphics3d.Graphics2DRenderer renderer;
	
	private org.eclipse.swt.widgets.Composite chartComposite;
	
	private static final int INITIAL_BIN_COUNT = 100;
	private static final double PRECISION = 0.01;
	/**
	 * Number of values drawn from the distribution on each validation.
	 */
	private static final int SAMPLE_COUNT = 10000;
	
	private static final int CHART_WIDTH = 330;
	private static final int CHART_HEIGHT = 230;
	
	private static final int DIALOG_WIDTH_HINT = 910;
	private static final int DIALOG_HEIGHT_HINT = 600;
	
	private org.eclipse.swt.widgets.Label messageLabel;
	
	/**
	 * Replaced on every rebuild, so it is null until the first selection reaches
	 * rebuildParameterEditors.
	 */
	private ValidationSupport calculationTask;
	
	/**
	 * Create the dialog
	 */
	public CodeWizardDialog() {
		// The parent shell is the active workbench window's shell, so the dialog needs a workbench
		// window open.
		super(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), ActionLabels.codeWizardDialogTitle);
	
		List histogramDataSet = new ArrayList();
		histogramData = new HistogramSmartData( INITIAL_BIN_COUNT, PRECISION, false, false, 0, 0);
		// The histogram gets exactly one data set, one data expression and one appearance entry.
		histogramDataSet.add(histogramData);

		
		List<String> dataExpressions = new ArrayList<String>(); 
		dataExpressions.add("");
		
		List<Histogram.Appearance> appearance = new ArrayList<Histogram.Appearance>();
		appearance.add(new com.xj.miremex.engine.analysis.Histogram.Appearance (
				null, null, 
				new java.awt.Color(0xFF76A5C9, true), 
				null, 
				1, 
				com.xj.miremex.engine.presentation.UtilitiesColor.maroon));
		
		// On Linux the plot area is 328x228 at y=0 with no grid; on other systems it is 290x200 at
		// y=20 with the default grid.
		boolean isLinux = "linux".equals(org.eclipse.core.runtime.Platform.getOS());
		
		int height;
		int width;
		double y;
		if (isLinux) {
			height = 228;
			width = 328;
			y = 0;
		}
		else {
			height = 200;
			width = 290;
			y = 20;
		}
		
		histogram = new com.xj.miremex.engine.analysis.Histogram(
				null,
				true,
				0,
				0,
				CHART_WIDTH,
				CHART_HEIGHT,
				null,
				null,
				y,
				0,
				width,
				height,
				com.xj.miremex.engine.presentation.UtilitiesColor.whiteSmoke,
				com.xj.miremex.engine.presentation.UtilitiesColor.dimGray,
				null,
				0,
				com.xj.miremex.engine.analysis.Chart.NONE,
				isLinux ? com.xj.miremex.engine.analysis.Chart.GRID_NONE : com.xj.miremex.engine.analysis.Chart.GRID_DEFAULT,
				com.xj.miremex.engine.analysis.Chart.GRID_NONE,
				com.xj.miremex.engine.presentation.UtilitiesColor.black,
				com.xj.miremex.engine.presentation.UtilitiesColor.black,
				true, true, true, 1, histogramDataSet, dataExpressions, appearance
				);
	}

	/**
	 * Create contents of dialog
	 */
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		
		SashForm sashForm = new SashForm(composite, SWT.HORIZONTAL | SWT.SMOOTH);
		GridData sashFormGridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		sashFormGridData.widthHint = DIALOG_WIDTH_HINT;
		sashFormGridData.heightHint = DIALOG_HEIGHT_HINT;
		sashForm.setLayoutData(sashFormGridData);

		PatternFilter filter = new PatternFilter();
		// Single selection, so the listener only ever sees at most one entity.
		org.eclipse.ui.dialogs.FilteredTree fTree = new FilteredTree(sashForm, SWT.SINGLE|SWT.H_SCROLL|SWT.V_SCROLL|SWT.BORDER, filter,true);
		treeViewer = fTree.getViewer();

		TreeContentProvider contentProvider = new TreeContentProvider();
		treeViewer.setContentProvider(contentProvider);
		treeViewer.setLabelProvider(new TreeLabelProvider());
		// The input is only a placeholder; the entities come from the content provider, which is
		// also queried with null below.
		treeViewer.setInput(new Object());
		treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {

			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				// An empty selection yields null here; the rebuild then leaves the parameter area
				// empty and validateAll skips sampling, which draws an empty histogram.
				selectedEntity = (RandomDistributionEntity) ((StructuredSelection)event.getSelection()).getFirstElement();
				rebuildParameterEditors();
				
				calculationTask.validate();
			}
		});
		
		// Built before the initial selection below, because that selection fires the listener,
		// which uses parametersComposite, messageLabel, chartComposite and javadocBrowser.
		createRightPane(sashForm);
		
		Object[] elements = contentProvider.getElements(null);
		
		// Each flagged element replaces the previous selection, so if several are flagged the last
		// one stays selected.
		for (int i=0;i<elements.length;i++) {
			RandomDistributionEntity treeElement = (RandomDistributionEntity)elements[i];
			
			if (treeElement.isSelected()) {
				treeViewer.setSelection(new StructuredSelection(treeElement));	
			}
		}
		
		// The tree gets one quarter of the width and the right pane three quarters.
		sashForm.setWeights(new int[]{1,3});
		sashForm.setSashWidth(10);
		
		return sashForm;
	}
	
	/**
	 * Empties the data set and repaints, which shows a blank chart when validation does not return
	 * OK.
	 */
	private void refreshHistogram() {
		histogramData.reset(); 
		histogram.update();
		chartComposite.redraw();
	}

	private org.eclipse.swt.custom.SashForm createRightPane(Composite sashForm) {
		SashForm sashFormerRight = new SashForm(sashForm, SWT.VERTICAL | SWT.SMOOTH);
		
		createSplitPane(sashFormerRight);		
		createDescriptionArea(sashFormerRight);
		
		sashFormerRight.setSashWidth(10);
		// Parameters and chart get the top 2/5 of the height, the javadoc area the bottom 3/5.
		sashFormerRight.setWeights(new int[]{2,3});
		
		return sashFormerRight;
	}

	private org.eclipse.swt.widgets.Composite createSplitPane(Composite sashFormerRight) {
		SashForm sashForm = new SashForm(sashFormerRight, SWT.HORIZONTAL | SWT.SMOOTH);
		sashForm.setSashWidth(10);
		
		// Kept in a field so that rebuildParameterEditors can recreate parametersComposite inside
		// it.
		leftComposite = createParametersPane(sashForm);
		chartComposite = createChartArea(sashForm);
		
		sashForm.setWeights(new int[]{1,1});
		return sashForm;
	}

	private org.eclipse.swt.widgets.Composite createChartArea(SashForm sashForm) {
		Composite parent = new Composite(sashForm, SWT.NONE);
		{
			GridLayout parentLayout = new GridLayout();
			parent.setLayout(parentLayout);
			{
				// Hidden until onValidated reports a status other than OK; its text is set by
				// validateAll.
				messageLabel = new Label(parent, SWT.CENTER | SWT.WRAP);
				messageLabel.setFont(JFaceResources.getBannerFont());
				messageLabel.setText(UiMessages.chartErrorMessage);
				GridData messageLabelGridData = new GridData(SWT.CENTER, SWT.CENTER, true, true);
				messageLabelGridData.widthHint = 280;
				messageLabel.setLayoutData(messageLabelGridData);
				messageLabel.setVisible(false);
			}
		}
		
		// A zero rectangle, so the translate in the paint listener shifts by (0, 0).
		final PrecisionRectangle bounds = new PrecisionRectangle(0, 0, 0, 0);
		renderer = new Graphics2DRenderer();

		// Image size is fixed from the histogram at creation time, so the rendered chart does not
		// follow the composite's size.
		final int width = Double.valueOf(histogram.getWidth()).intValue();
		final int height = Double.valueOf(histogram.getHeight()).intValue();

		parent.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				SWTGraphics graphics = new SWTGraphics(e.gc);

				// Each paint prepares a fresh off-screen image of that size and then obtains a
				// Graphics2D for it.
				renderer.prepareRendering(width, height);

				Graphics2D graphics2D = renderer.getGraphics2D();
				
				javax.swing.JComponent jComponent = histogram.getJComponent();
				
				// The Swing component is not shown in any Swing window, so it is made displayable,
				// sized, shown and validated by hand before it paints into the off-screen
				// Graphics2D.
				jComponent.addNotify();
				jComponent.setSize(width, height);
				jComponent.setVisible(true);
				jComponent.validate();
				jComponent.paint(graphics2D);

				// The finished image is then copied onto the SWT GC of the paint event.
				renderer.renderImage(false);
				graphics.translate((float) bounds.preciseX(),
						(float) bounds.preciseY());
				graphics.setAntialias(SWT.ON);
				renderer.paintRenderedImage(graphics);

			}
		});
		
		parent.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(final DisposeEvent e) {
				// Frees the renderer's off-screen resources together with the composite.
				renderer.dispose();
			}
		});

		return parent;
	}

	private org.eclipse.swt.widgets.Composite createDescriptionArea(SashForm sashForm) {
		Composite parent = new Composite(sashForm, SWT.BORDER);
		parent.setLayout(new FormLayout());
		{
			this.javadocBrowser = new Browser(parent, 0);
			this.javadocBrowser.setBackground(javadocBrowser.getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
			this.javadocBrowser.setForeground(javadocBrowser.getDisplay().getSystemColor(SWT.COLOR_INFO_FOREGROUND));
			
			FormData javadocBrowserLData = new FormData();
			// Attachments at 0/1000 and 1000/1000 on all four sides make the browser fill the
			// whole area.
			javadocBrowserLData.left =  new FormAttachment(0, 1000, 0);
			javadocBrowserLData.top =  new FormAttachment(0, 1000, 0);
			javadocBrowserLData.bottom =  new FormAttachment(1000, 1000, 0);
			javadocBrowserLData.right =  new FormAttachment(1000, 1000, 0);
			javadocBrowser.setLayoutData(javadocBrowserLData);
			
		}
		
		//Description label. Actually it's a browser
		//Value is a javadoc representation of selected entity
		//Description label needs to be updated when selection changes in tree		
		
		return parent;
	}

	/**
	 * Rebuilds the parameter editors for the selected entity
	 */
	
	private void rebuildParameterEditors() {
		// Disposing the old composite destroys all previous editors; parametersComposite must
		// already exist, which createParametersPane ensures.
		parametersComposite.dispose();
		parametersComposite = createPrametersComposite(leftComposite);
				
		// A fresh support per rebuild, so only the new editors' text fields are registered with
		// the task that drives the chart.
		calculationTask = new ValidationSupport(true) {
			@Override
			protected void onValidated(int status) {
				// With IStatus values OK=0, WARNING=2 and ERROR=4, a WARNING shows the message and
				// clears the chart but keeps OK enabled, since 2 < 4.
				messageLabel.setVisible(status != IStatus.OK);
				
				if (status != IStatus.OK) {
					//Clearing histogram
					chartComposite.layout();
					refreshHistogram();
				}
				
				// The button can be null when validation runs before the button bar exists.
				Button button = getButton(IDialogConstants.OK_ID);
				
				if (button != null) {
					button.setEnabled(status < IStatus.ERROR);
				}
			}

			@Override
			protected int validateAll() {
				// When the inherited check returns ERROR, no sampling is done and the generic
				// chart message is shown.
				if (super.validateAll() == IStatus.ERROR) {
					messageLabel.setText(UiMessages.chartErrorMessage);
					return IStatus.ERROR;
				}

				histogramData.reset();
				
				if (selectedEntity != null) {
					try {
						// The entity is updated from its current parameter values before any value
						// is drawn.
						selectedEntity.update();
						
						for (int i=0;i<SAMPLE_COUNT;i++) { 
							histogramData.add(selectedEntity.getDistributionValue());
						}
					} 
					catch (InvocationTargetException invocationTargetException) {
						Throwable exception = invocationTargetException.getCause(); 
						
						// An infinite-loop failure shows its own message and yields WARNING; every
						// other failure yields ERROR with the generic message.
						if (exception instanceof ProbabilityDistributionInfiniteLoopException) {
							messageLabel.setText(exception.getLocalizedMessage());
							return IStatus.WARNING;
						}
						else {
							invocationTargetException.printStackTrace();
							messageLabel.setText(UiMessages.chartErrorMessage);
							return IStatus.ERROR;
						}
					} 
					catch (Exception e) {
						e.printStackTrace();
						messageLabel.setText(UiMessages.chartErrorMessage);
						return IStatus.ERROR;
					}
				}
				
				// Reached only after sampling succeeds, or with no entity, in which case the data
				// set stays empty.
				histogram.update();
				chartComposite.redraw();
				
				return IStatus.OK;
			}
        };
        
        if (selectedEntity != null) {
        	// A title with the entity's readable name sits at the top of the parameter list.
        	org.eclipse.swt.widgets.Label descriptionLabel = new org.eclipse.swt.widgets.Label(parametersComposite, 0);
			descriptionLabel.setText(selectedEntity.getReadableName());
    		descriptionLabel.setFont(JFaceResources.getBannerFont());
			descriptionLabel.setLayoutData(new FormData());
        	
        	org.eclipse.swt.widgets.Control lastCreatedControl = descriptionLabel;
        	
        	//Dynamically constructing representation for every parameter of selected entity
        	controlsToAlign.clear();
        	for (RandomDistributionParameterDescriptor parameterDescriptor:selectedEntity.getParametersDescriptors()) {
        		RDParameterEditor parameterEditor = createParameterEditor(parameterDescriptor);
    			Composite composite = parameterEditor.createEditor(parametersComposite, calculationTask); 
    			controlsToAlign.add(parameterEditor.getLabel());
    			
	    		parameterEditor.getText().addModifyListener(new ModifyListener() {
					@Override
					public void modifyText(ModifyEvent e) {
						return;
			        }
				});

				FormData formData = new FormData();
				// Each editor is attached 10 pixels below the previous control, which stacks the
				// editors vertically under the title.
				formData.top = new FormAttachment(lastCreatedControl, 10);
				composite.setLayoutData(formData);
				lastCreatedControl = composite;
			}

			// Runs after the loop, once every editor's label exists, so all labels are passed at
			// once.
			WidgetUtils.setControlsWidthToMax(controlsToAlign);
			
        	// Only updated when an entity is selected; with no selection the browser keeps its
        	// previous text.
        	this.javadocBrowser.setText(selectedEntity.getJavadoc());
        }
        
        // Validates once so that the chart and OK button reflect the new entity's current values
        // without waiting for an edit.
        calculationTask.validate();
        leftComposite.layout();
	}
	
	/**
	 * Lets the compiler bind T from the descriptor, so the editor is typed to that parameter.
	 */
	private <T> RDParameterEditor<T> createParameterEditor(RandomDistributionParameterDescriptor<T> parameterDescriptor) {
		return new RDParameterEditor<T>(parameterDescriptor, selectedEntity);
	}

	/**
	 * Creates the pane holding the parameters composite
	 */
	private org.eclipse.swt.widgets.Composite createParametersPane(org.eclipse.swt.widgets.Composite parent) {
		// This local shadows the field; the caller stores the returned composite into it.
		Composite leftComposite = new Composite(parent, SWT.NONE);
		
		leftComposite.setLayout(new FormLayout());
		{
			this.parametersComposite = createPrametersComposite(leftComposite);
		}
		
		return leftComposite;
	}

	protected org.eclipse.swt.widgets.Composite createPrametersComposite(org.eclipse.swt.widgets.Composite parent) {
		org.eclipse.swt.widgets.Composite parametersComposite = new org.eclipse.swt.widgets.Composite(parent, SWT.NONE);
		// Attached to all four edges of its parent, so the parameter list fills the left pane.
		parametersComposite.setLayout(new FormLayout());
		FormData formData = new FormData();
		formData.left = new FormAttachment(0);
		formData.top = new FormAttachment(0);
		formData.bottom = new FormAttachment(100);
		formData.right = new FormAttachment(100);
		parametersComposite.setLayoutData(formData);
		
		return parametersComposite;
	}
	
	/**
	 * Returns an empty string when nothing is selected.
	 */
	public String getResultString() {
		if(selectedEntity != null)
			return selectedEntity.getResultString();		
		else
			return "";
	}
	
	@Override
    protected boolean isResizable() {
        return true;
    }
}
