/*
 * Builds the space-settings part of an agent-class wizard page. Three radio buttons choose
 * continuous, GIS or discrete space, and a StackLayout container shows the matching panel of
 * fields. On construction, and again whenever the space type changes, every field is reloaded from
 * the active object class's EnvironmentProperties. The network-type combo then gets a synthetic
 * selection so its dependent fields show or hide. Text fields validate through one shared
 * ValidationSupport, whose errors drive isValid, and each edit asks the wizard container to
 * refresh its buttons. getParameters reads the current panel into a list of named key/value pairs
 * that ends with the space type.
 */
package com.miremex.ui;

import com.xj.miremex.components.WidgetUtils;
import com.xj.miremex.objectmodel.elements.ActiveObjectClass;
import com.xj.miremex.objectmodel.elements.ActiveObjectClass.EnvironmentProperties;
import com.xj.miremex.objectmodel.elements.agents.LayoutTypeEnum;
import com.xj.miremex.objectmodel.elements.agents.NeigborhoodTypeEnum;
import com.xj.miremex.objectmodel.elements.agents.NetworkTypeEnum;
import com.xj.miremex.objectmodel.elements.agents.SpaceTypeEnum;
import com.xj.miremex.objectmodel.elements.draw.util.EnumUtils;
import com.xj.miremex.objectmodel.elements.graphical.shapes.GISMap;
import com.xj.miremex.objectmodel.elements.treegroups.ITreeNode;
import com.xj.miremex.objectmodel.elements.util.ModelUtilities;
import com.xj.miremex.util.MutablePair;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

public class SpaceParametersComposite extends Composite {
    
    /**
     * Pixel width given to the small numeric fields beside the network-type combo (connections per
     * agent, range, neighbor link fraction and m).
     */
    private static int DEFAULT_FIELD_WIDTH = 40;
    Composite parentComposite;
    
    ActiveObjectClass activeObjectClass;
    ClassSelectionPage wizardPage;
    private Button continuousButton;
    private Label spaceLabel;
    /**
     * Creates every validated Text in this composite and collects their errors, so isValid
     * reflects all fields built through it at once.
     */
    private ValidationSupport textFactory;
    private Button discreteButton;
    private Button gisButton;
    private Composite panelContainer;
    
    private Label connectionsPerAgentLabel;
    private Label connectionsRangeLabel;
    private Text connectionsPerAgentText;
    private Text connectionsRangeText;
    private Combo networkTypeCombo;
    private Button layoutTypeRandomButton;
    private Combo layoutTypeCombo;
    private Combo neighborhoodTypeCombo;
    private Text widthCodeText;
    private Text heightCodeText;
    private Text columnsCountText;
    private Text rowsCountText;
    private Text discreteWidthText;
    private Text discreteHeightText;
    private Label networkTypeLabel;
    
    /**
     * Space type currently chosen; it starts from the model in initLayout and is updated by the
     * radio listener. getParameters switches on it to decide which panel's fields to read.
     */
    private SpaceTypeEnum spaceType;
    
    /**
     * Shared by all three radio buttons. SWT sends a selection event to the button being
     * deselected as well as to the one being selected, so the getSelection check lets only the
     * newly chosen button act. Because refreshFields reloads every field from the model, switching
     * space type discards values typed into any panel.
     */
    private SelectionListener spaceTypeSelectionListener = new SelectionAdapter() {
        @Override
        public void widgetSelected(SelectionEvent e) {
            Button button = (Button) e.widget;
            if (button.getSelection()) {
                spaceType = spaceTypeOf(button);
                selectSpaceType(spaceType);
                refreshFields();
            }
        }
        
    };
    
    /**
     * Shows only the inputs the chosen network type uses. Random, ring lattice and small world
     * show connections per agent, distance based shows range, small world also shows the link
     * fraction, and scale free shows m. Any field left hidden is reset to its stored code, so
     * edits made while it was shown are dropped.
     */
    private SelectionListener networkTypeListener = new SelectionAdapter() {
        @Override
        public void widgetSelected(SelectionEvent event) {
            String text = ((Combo) event.widget).getText();
            boolean usePerAgent = text.equals(NetworkTypeEnum.RANDOM.getText()) || text.equals(NetworkTypeEnum.RING_LATTICE.getText()) ||
                    text.equals(NetworkTypeEnum.SMALL_WORLD.getText());
            boolean useRange = text.equals(NetworkTypeEnum.DISTANCE_BASED.getText());
            boolean useSmallWorld = text.equals(NetworkTypeEnum.SMALL_WORLD.getText());
            boolean useScaleFree = text.equals(NetworkTypeEnum.SCALE_FREE.getText());
            connectionsPerAgentText.setVisible(usePerAgent);
            connectionsPerAgentLabel.setVisible(usePerAgent);
            connectionsRangeText.setVisible(useRange);
            connectionsRangeLabel.setVisible(useRange);
            linkFractionLabel.setVisible(useSmallWorld);
            neighborLinkFractionText.setVisible(useSmallWorld);
            mCodeLabel.setVisible(useScaleFree);
            mCodeText.setVisible(useScaleFree);
            // isVisible, unlike getVisible, is also false when an ancestor is hidden, such as the
            // continuous panel while another panel is on top of the stack.
            if (!connectionsPerAgentText.isVisible()) {
                refreshConnectionsPerAgent();
            }
            if (!connectionsRangeText.isVisible()) {
                refreshConnectionsRange();
            }
            if (!neighborLinkFractionText.isVisible()) {
                refreshNeighborLinkFraction();
            }
            if (!mCodeText.isVisible()) {
                refreshMCode();
            }
        }
    };
        
    /**
     * Every validated text field gets this listener, so each keystroke makes the wizard
     * re-evaluate its Next and Finish buttons. The null check skips the call while the container
     * has no current page yet, as can happen while the page is still being built.
     */
    private ModifyListener modifyListener = new ModifyListener() {
        
        @Override
        public void modifyText(ModifyEvent e) {
            IWizardContainer container = wizardPage.getWizard().getContainer();
            if (container.getCurrentPage() != null) {
                container.updateButtons();
            }
        }
    };

    private Composite continuousPanel;
    private Composite discretePanel;
    private Composite gisPanel;
    private Label linkFractionLabel;
    private Text neighborLinkFractionText;
    private Label mCodeLabel;
    private Text mCodeText;
    private SpaceParametersComposite self;
    private Combo gisMapCombo;
    /**
     * Whether the random-layout checkbox started checked. addLayoutApplyOnStartupParameter
     * compares against it so the layout parameters are emitted only when the user changed the box.
     */
    private boolean layoutTypeRandomInitial;

    /**
     * The whole UI is built and filled from aoClass's environment properties here, so aoClass and
     * wizardPage must be ready before construction.
     */
    public SpaceParametersComposite(Composite parent, ActiveObjectClass aoClass, ClassSelectionPage wizardPage) {
        super(parent, SWT.NONE);
        this.activeObjectClass = aoClass;
        this.wizardPage = wizardPage;
        this.parentComposite = parent;
        
        // Must exist before initLayout, because every panel builder creates its text fields
        // through it.
        this.textFactory = new ValidationSupport(true);
        
        initLayout();
    }
    
    @Override
    public void dispose() {
        // Disposes the child widgets through WidgetUtils first, then lets Composite dispose
        // itself.
        WidgetUtils.disposeCompositeChildren(this);
        super.dispose();
    }
    
    /**
     * True only when no field created through textFactory reports an error status.
     */
    public boolean isValid() {
        return !textFactory.hasErrors();
    }
    
    public void reset() {
    }

    /**
     * The panels are built before selectSpaceType and refreshFields run, because those two touch
     * widgets in all three panels.
     */
    private void initLayout() {
        self = this;
        FormLayout parametersLayout = new FormLayout();
        parametersLayout.marginHeight = 15;
        parametersLayout.marginWidth = 15;
        self.setLayout(parametersLayout);
        
        String[] labelTexts = {WizardMessages.networkType, WizardMessages.space, UiMessages.width, WizardMessages.columnsAndRows, WizardMessages.layoutType, UiMessages.neighborhoodType};
        // Left offset for every input column: the widest of the listed label texts plus a 15-pixel
        // gap, so fields line up across the three panels.
        int labelWidthIncludingSpace = WidgetUtils.getMaxLabelWidth(labelTexts) + 15;
        
        buildSpaceSection(self, labelWidthIncludingSpace);
        
        // Holds the three panels on a StackLayout, which shows only its topControl and hides the
        // others.
        panelContainer = new Composite(self, SWT.NONE);
        StackLayout stackLayout = new StackLayout();
        panelContainer.setLayout(stackLayout);
        FormData datd = new FormData();
        datd.left = new FormAttachment(spaceLabel, 0, SWT.LEFT);
        datd.right = new FormAttachment(100, -15);
        datd.top = new FormAttachment(spaceLabel, 15);
        datd.bottom = new FormAttachment(100, 0);
        panelContainer.setLayoutData(datd);

        continuousPanel = new Composite(panelContainer, SWT.NONE);
        FormLayout continuousLayout = new FormLayout();
        continuousLayout.marginHeight = 10;
        continuousPanel.setLayout(continuousLayout);
        buildContinuousPanel(continuousPanel, labelWidthIncludingSpace);
        
        discretePanel = new Composite(panelContainer, SWT.NONE);
        FormLayout discreteLayout = new FormLayout();
        discreteLayout.marginHeight = 10;
        discretePanel.setLayout(discreteLayout);
        buildDiscretePanel(discretePanel, labelWidthIncludingSpace);
        
        gisPanel = new Composite(panelContainer, SWT.NONE);
        FormLayout gisLayout = new FormLayout();
        gisLayout.marginHeight = 10;
        gisPanel.setLayout(gisLayout);
        buildGisPanel(gisPanel, labelWidthIncludingSpace);

        // The stored space type picks the initial radio button and panel; refreshFields then fills
        // all widgets from the same properties.
        spaceType = activeObjectClass.getEnvironmentProperties().getSpaceType();
        selectSpaceType(spaceType);
        refreshFields();
        
    }

    private void buildSpaceSection(Composite mainComposite, int labelWidthIncludingSpace) {
        Label titleLabel = new Label(mainComposite, SWT.WRAP);
        String name = activeObjectClass.getName();
        // The format receives the class name twice, then the detail text.
        titleLabel.setText(String.format(WizardMessages.spaceTitleFormat, name, name, UiMessages.spaceTitleDetail));
        
        spaceLabel = new Label(mainComposite, SWT.NONE);
        spaceLabel.setText(WizardMessages.space);
        
        continuousButton = new Button(mainComposite, SWT.RADIO);
        continuousButton.setText(UiMessages.continuous);
        continuousButton.addSelectionListener(spaceTypeSelectionListener);
        
        // Horizontal gap in pixels between neighbouring radio buttons.
        int spaceBetweenOptions = 30;
        gisButton = new Button(mainComposite, SWT.RADIO);
        gisButton.setText(UiMessages.gis);
        gisButton.addSelectionListener(spaceTypeSelectionListener);
        
        discreteButton = new Button(mainComposite, SWT.RADIO);
        discreteButton.setText(UiMessages.discrete);
        discreteButton.addSelectionListener(spaceTypeSelectionListener);
        
        FormData titleFormData = new FormData();
        titleFormData.left = new FormAttachment(0);
        titleFormData.right = new FormAttachment(100);
        titleLabel.setLayoutData(titleFormData);
        
        FormData datd = new FormData();
        datd.left = new FormAttachment(titleLabel, 10, SWT.LEFT);
        datd.top = new FormAttachment(titleLabel, 30);
        spaceLabel.setLayoutData(datd);
        
        FormData datd2 = new FormData();
        // The first radio button starts 10 pixels past the input column, matching the 10-pixel
        // indent of the space label.
        datd2.left = new FormAttachment(0, labelWidthIncludingSpace + 10);
        datd2.top = new FormAttachment(spaceLabel, 0, SWT.CENTER);
        continuousButton.setLayoutData(datd2);
        
        FormData gisButtonFormData = new FormData();
        gisButtonFormData.left = new FormAttachment(continuousButton, spaceBetweenOptions);
        gisButtonFormData.top = new FormAttachment(spaceLabel, 0, SWT.CENTER);
        gisButton.setLayoutData(gisButtonFormData);
        
        FormData discreteButtonFormData = new FormData();
        discreteButtonFormData.left = new FormAttachment(gisButton, spaceBetweenOptions);
        discreteButtonFormData.top = new FormAttachment(spaceLabel, 0, SWT.CENTER);
        discreteButton.setLayoutData(discreteButtonFormData);
    }
    
    private void buildContinuousPanel(Composite mainComposite, int labelWidth) {
        Label widthLabel = new Label(mainComposite, SWT.NONE);
        widthLabel.setText(UiMessages.width);

        // Width and height must be positive integers; the provider re-reads the field's current
        // text each time it is asked.
        widthCodeText = textFactory.createText(mainComposite, SWT.BORDER, "", new StatusProvider() {
            @Override
            public IStatus getStatus() {
                return ValueValidators.validatePositiveInteger(widthCodeText.getText());
            }
        });
        widthCodeText.addModifyListener(modifyListener);
        widthCodeText.setToolTipText(WizardMessages.widthTooltip);

        Label heightLabel = new Label(mainComposite, SWT.NONE);
        heightLabel.setText(UiMessages.dimensionSeparator);
        heightCodeText = textFactory.createText(mainComposite, SWT.BORDER, "", new StatusProvider() {
            @Override
            public IStatus getStatus() {
                return ValueValidators.validatePositiveInteger(heightCodeText.getText());
            }
        });
        heightCodeText.addModifyListener(modifyListener);
    
        // Checkbox state is compared with layoutTypeRandomInitial when parameters are collected,
        // instead of being sent as is.
        layoutTypeRandomButton = new Button(mainComposite, SWT.CHECK);
        layoutTypeRandomButton.setText(WizardMessages.randomLayoutOnStartup);
    
        networkTypeLabel = new Label(mainComposite, SWT.NONE);
        networkTypeLabel.setText(WizardMessages.networkType);

        // Read-only, so its text is always empty or one of the items added below.
        networkTypeCombo = new Combo(mainComposite, SWT.READ_ONLY);
        // Items follow the NetworkTypeEnum declaration order. USER_DEF is listed under the
        // wizard's user-defined-network label rather than its enum text, and refreshNetworkType
        // and getContinuousParameters translate between the two.
        for (NetworkTypeEnum nte : NetworkTypeEnum.values()) {
            if (nte == NetworkTypeEnum.USER_DEF) {
                networkTypeCombo.add(WizardMessages.userDefinedNetwork);
            } else {
                networkTypeCombo.add(nte.getText());
            }
        }
        networkTypeCombo.addSelectionListener(networkTypeListener);
        
        // The conditional labels and fields start hidden; networkTypeListener decides which appear
        // once a network type is set.
        connectionsPerAgentLabel = new Label(mainComposite, SWT.NONE);
        connectionsPerAgentLabel.setText(UiMessages.connectionsPerAgent);
        connectionsPerAgentLabel.setVisible(false);
        
        connectionsRangeLabel = new Label(mainComposite, SWT.NONE);
        connectionsRangeLabel.setText(UiMessages.connectionsRange);
        connectionsRangeLabel.setVisible(false);
        
        connectionsPerAgentText = textFactory.createText(mainComposite, SWT.BORDER, "", new StatusProvider() {
            @Override
            public IStatus getStatus() {
                return ValueValidators.validateIntegerComparison(connectionsPerAgentText.getText(), 0, false);
            }
        });
        connectionsPerAgentText.addModifyListener(modifyListener);
        connectionsPerAgentText.setVisible(false);
        connectionsRangeText = textFactory.createText(mainComposite, SWT.BORDER, "", new StatusProvider() {
            @Override
            public IStatus getStatus() {
                return ValueValidators.validateIntegerComparison(connectionsRangeText.getText(), 0, false);
            }
        });
        connectionsRangeText.addModifyListener(modifyListener);
        connectionsRangeText.setVisible(false);
    
        linkFractionLabel = new Label(mainComposite, SWT.NONE);
        linkFractionLabel.setText(UiMessages.neighborLinkFraction);
        linkFractionLabel.setVisible(false);
    
        // The neighbor link fraction must parse as a positive double; the m field only has to be
        // an integer.
        neighborLinkFractionText = textFactory.createText(mainComposite, SWT.BORDER, "", new StatusProvider() {
            @Override
            public IStatus getStatus() {
                return ValueValidators.validatePositiveDouble(neighborLinkFractionText.getText());
            }
        });
        neighborLinkFractionText.addModifyListener(modifyListener);
        neighborLinkFractionText.setVisible(false);
    
        mCodeLabel = new Label(mainComposite, SWT.NONE);
        mCodeLabel.setText(UiMessages.scaleFreeM);
        mCodeLabel.setVisible(false);
        
        mCodeText = textFactory.createText(mainComposite, SWT.BORDER, "", new StatusProvider() {
            @Override
            public IStatus getStatus() {
                return ValueValidators.validateInteger(mCodeText.getText());
            }
        });
        mCodeText.addModifyListener(modifyListener);
        mCodeText.setVisible(false);
        
        FormData datd = new FormData();
        datd.top = new FormAttachment(0);
        widthLabel.setLayoutData(datd);
        
        FormData datd2 = new FormData();
        datd2.width = 100;
        datd2.left = new FormAttachment(0, labelWidth);
        datd2.top = new FormAttachment(widthLabel, 0, SWT.CENTER);
        widthCodeText.setLayoutData(datd2);
        
        FormData datd3 = new FormData();
        datd3.left = new FormAttachment(widthCodeText, 10);
        datd3.top = new FormAttachment(widthLabel, 0, SWT.CENTER);
        heightLabel.setLayoutData(datd3);
        
        FormData datd4 = new FormData();
        datd4.width = 100;
        datd4.left = new FormAttachment(heightLabel, 10);
        datd4.top = new FormAttachment(widthLabel, 0, SWT.CENTER);
        heightCodeText.setLayoutData(datd4);

        // The random-layout checkbox sits 20 pixels below the width row, and the network-type row
        // 20 pixels below that.
        FormData datd5 = new FormData();
        datd5.left = new FormAttachment(widthLabel, 0, SWT.LEFT);
        datd5.top = new FormAttachment(widthCodeText, 20);
        layoutTypeRandomButton.setLayoutData(datd5);

        FormData datd6 = new FormData();
        datd6.left = new FormAttachment(layoutTypeRandomButton, 0, SWT.LEFT);
        datd6.top = new FormAttachment(layoutTypeRandomButton, 20);
        networkTypeLabel.setLayoutData(datd6);
        
        FormData datd7 = new FormData();
        datd7.left = new FormAttachment(widthCodeText, 0, SWT.LEFT);
        datd7.top = new FormAttachment(networkTypeLabel, 0, SWT.TOP);
        networkTypeCombo.setLayoutData(datd7);
        
        FormData datd8 = new FormData();
        // The per-agent, range and m labels share one spot to the right of the combo. Only the one
        // whose network type is chosen is visible, so they never show together.
        datd8.left = new FormAttachment(networkTypeCombo, 20);
        datd8.top = new FormAttachment(networkTypeCombo, 0, SWT.CENTER);
        connectionsPerAgentLabel.setLayoutData(datd8);
        
        FormData datd9 = new FormData();
        datd9.left = new FormAttachment(networkTypeCombo, 20);
        datd9.top = new FormAttachment(networkTypeCombo, 0, SWT.CENTER);
        connectionsRangeLabel.setLayoutData(datd9);
        
        FormData datd10 = new FormData();
        datd10.left = new FormAttachment(connectionsPerAgentLabel, 10);
        datd10.width = DEFAULT_FIELD_WIDTH;
        datd10.top = new FormAttachment(connectionsPerAgentLabel, 0, SWT.CENTER);
        connectionsPerAgentText.setLayoutData(datd10);
        
        FormData datd11 = new FormData();
        datd11.left = new FormAttachment(connectionsRangeLabel, 10);
        datd11.width = DEFAULT_FIELD_WIDTH;
        datd11.top = new FormAttachment(connectionsRangeLabel, 0, SWT.CENTER);
        connectionsRangeText.setLayoutData(datd11);
        
        FormData datd12 = new FormData();
        // The link-fraction row sits under the per-agent row, because small world shows both. Its
        // field is aligned with the per-agent field.
        datd12.left = new FormAttachment(connectionsPerAgentLabel, 0, SWT.LEFT);
        datd12.top = new FormAttachment(connectionsPerAgentLabel, 10);
        linkFractionLabel.setLayoutData(datd12);
        
        FormData datd13 = new FormData();
        datd13.left = new FormAttachment(connectionsPerAgentText, 0, SWT.LEFT);
        datd13.width = DEFAULT_FIELD_WIDTH;
        datd13.top = new FormAttachment(linkFractionLabel, 0, SWT.CENTER);
        neighborLinkFractionText.setLayoutData(datd13);
        
        FormData datd14 = new FormData();
        datd14.left = new FormAttachment(networkTypeCombo, 20);
        datd14.top = new FormAttachment(networkTypeCombo, 0, SWT.CENTER);
        mCodeLabel.setLayoutData(datd14);
        
        FormData datd15 = new FormData();
        datd15.left = new FormAttachment(mCodeLabel, 10);
        datd15.top = new FormAttachment(mCodeLabel, 0, SWT.CENTER);
        datd15.width = DEFAULT_FIELD_WIDTH;
        mCodeText.setLayoutData(datd15);
        
        // Lays out the stack and this composite again so the new children get sizes; showPanel
        // does the same after switching panels.
        panelContainer.layout();
        layout();
    }
    
    private void buildDiscretePanel(Composite mainComposite, int labelWidth) {
        Label widthLabel = new Label(mainComposite, SWT.NONE);
        widthLabel.setText(UiMessages.width);

        // Discrete width and height are separate widgets from the continuous ones, but
        // setTextFields fills both pairs from the same width and height codes.
        discreteWidthText = textFactory.createText(mainComposite, SWT.BORDER, "", new StatusProvider() {
            @Override
            public IStatus getStatus() {
                return ValueValidators.validatePositiveInteger(discreteWidthText.getText());
            }
        });
        discreteWidthText.addModifyListener(modifyListener);
        discreteWidthText.setToolTipText(WizardMessages.widthTooltip);

        Label heightLabel = new Label(mainComposite, SWT.NONE);
        heightLabel.setText(UiMessages.dimensionSeparator);
        discreteHeightText = textFactory.createText(mainComposite, SWT.BORDER, "", new StatusProvider() {
            @Override
            public IStatus getStatus() {
                return ValueValidators.validatePositiveInteger(discreteHeightText.getText());
            }
        });
        discreteHeightText.addModifyListener(modifyListener);
        discreteHeightText.setToolTipText(WizardMessages.heightTooltip);
        
        columnsCountText = textFactory.createText(mainComposite, SWT.BORDER, "", new StatusProvider() {
            @Override
            public IStatus getStatus() {
                return ValueValidators.validatePositiveInteger(columnsCountText.getText());
            }
        });
        columnsCountText.addModifyListener(modifyListener);
        columnsCountText.setToolTipText(WizardMessages.columnsTooltip);
        
        Label rowsFieldLabel = new Label(mainComposite, SWT.NONE);
        rowsFieldLabel.setText(UiMessages.dimensionSeparator);

        rowsCountText = textFactory.createText(mainComposite, SWT.BORDER, "", new StatusProvider() {
            @Override
            public IStatus getStatus() {
                return ValueValidators.validatePositiveInteger(rowsCountText.getText());
            }
        });
        rowsCountText.addModifyListener(modifyListener);
        rowsCountText.setToolTipText(WizardMessages.rowsTooltip);

        // The label beside the columns-and-rows line shows the columns-and-rows text. The next two
        // labels, placed beside the two combos, show the layout-type and neighborhood-type texts.
        Label layoutTypeLabel = new Label(mainComposite, SWT.NONE);
        layoutTypeLabel.setText(WizardMessages.columnsAndRows);
    
        // Three fixed entries. refreshLayoutType picks index 1 when the environment is disabled,
        // and otherwise matches the stored layout type's text.
        layoutTypeCombo = new Combo(mainComposite, SWT.READ_ONLY);
        layoutTypeCombo.add(UiMessages.userDefined);
        layoutTypeCombo.add(WizardMessages.defaultLayoutType);
        layoutTypeCombo.add(WizardMessages.otherLayoutType);
        
        Label neighborhoodTypeLabel = new Label(mainComposite, SWT.NONE);
        neighborhoodTypeLabel.setText(WizardMessages.layoutType);

        neighborhoodTypeCombo = new Combo(mainComposite, SWT.READ_ONLY);
        neighborhoodTypeCombo.add(UiMessages.defaultNeighborhoodType);
        neighborhoodTypeCombo.add(UiMessages.otherNeighborhoodType);
        
        Label neighborhoodTypeNoteLabel = new Label(mainComposite, SWT.NONE);
        neighborhoodTypeNoteLabel.setText(UiMessages.neighborhoodType);
        
        FormData datd = new FormData();
        datd.top = new FormAttachment(0);
        widthLabel.setLayoutData(datd);
        
        FormData datd2 = new FormData();
        datd2.width = 100;
        datd2.left = new FormAttachment(0, labelWidth);
        datd2.top = new FormAttachment(widthLabel, 0, SWT.CENTER);
        discreteWidthText.setLayoutData(datd2);
        
        FormData datd3 = new FormData();
        datd3.left = new FormAttachment(discreteWidthText, 10);
        datd3.top = new FormAttachment(widthLabel, 0, SWT.CENTER);
        heightLabel.setLayoutData(datd3);
        
        FormData datd4 = new FormData();
        datd4.width = 100;
        datd4.left = new FormAttachment(heightLabel, 10);
        datd4.top = new FormAttachment(widthLabel, 0, SWT.CENTER);
        discreteHeightText.setLayoutData(datd4);

        FormData datd5 = new FormData();
        // Columns and rows go on a second line whose left and right edges copy the width field,
        // the separator and the height field above, so the two rows form aligned columns.
        datd5.left = new FormAttachment(discreteWidthText, 0, SWT.LEFT);
        datd5.right = new FormAttachment(discreteWidthText, 0, SWT.RIGHT);
        datd5.top = new FormAttachment(discreteWidthText, 10);
        columnsCountText.setLayoutData(datd5);
        
        FormData datd6 = new FormData();
        datd6.left = new FormAttachment(heightLabel, 0, SWT.LEFT);
        datd6.right = new FormAttachment(heightLabel, 0, SWT.RIGHT);
        datd6.top = new FormAttachment(columnsCountText, 0, SWT.CENTER);
        rowsFieldLabel.setLayoutData(datd6);
        
        FormData datd7 = new FormData();
        datd7.left = new FormAttachment(discreteHeightText, 0, SWT.LEFT);
        datd7.right = new FormAttachment(discreteHeightText, 0, SWT.RIGHT);
        datd7.top = new FormAttachment(columnsCountText, 0, SWT.CENTER);
        rowsCountText.setLayoutData(datd7);
        
        FormData datd8 = new FormData();
        datd8.left = new FormAttachment(widthLabel, 0, SWT.LEFT);
        datd8.top = new FormAttachment(columnsCountText, 0, SWT.CENTER);
        layoutTypeLabel.setLayoutData(datd8);
        
        FormData datd9 = new FormData();
        datd9.left = new FormAttachment(columnsCountText, 0, SWT.LEFT);
        datd9.top = new FormAttachment(columnsCountText, 15);
        layoutTypeCombo.setLayoutData(datd9);
        
        FormData datd10 = new FormData();
        datd10.left = new FormAttachment(widthLabel, 0, SWT.LEFT);
        datd10.top = new FormAttachment(layoutTypeCombo, 0, SWT.CENTER);
        neighborhoodTypeLabel.setLayoutData(datd10);
        
        FormData datd11 = new FormData();
        datd11.left = new FormAttachment(layoutTypeCombo, 0, SWT.LEFT);
        datd11.right = new FormAttachment(layoutTypeCombo, 0, SWT.RIGHT);
        datd11.top = new FormAttachment(layoutTypeCombo, 10);
        // The neighborhood combo takes the same left and right edges as the layout combo, so both
        // are equally wide.
        neighborhoodTypeCombo.setLayoutData(datd11);
        
        FormData datd12 = new FormData();
        datd12.left = new FormAttachment(neighborhoodTypeLabel, 0, SWT.LEFT);
        datd12.top = new FormAttachment(neighborhoodTypeCombo, 0, SWT.CENTER);
        neighborhoodTypeNoteLabel.setLayoutData(datd12);

        panelContainer.layout();
        layout();
    }

    private void buildGisPanel(Composite mainComposite, int labelWidth) {
        Label gisMapLabel = new Label(mainComposite, SWT.NONE);
        gisMapLabel.setText(UiMessages.gisMap);
        
        // Entry 0 is always the new-map choice, followed by the names of the class's existing GIS
        // maps.
        gisMapCombo = new Combo(mainComposite,SWT.READ_ONLY);
        gisMapCombo.add(WizardMessages.newGisMap);
        for (String text : getGisMapNames()) {
            gisMapCombo.add(text);
        }
        // The new-map entry is the starting choice, unless the class's stored map is listed.
        gisMapCombo.select(0);
        gisMapCombo.setText(activeObjectClass.getEnvironmentProperties().getGisMapCode());

        FormData datd = new FormData();
        datd.left = new FormAttachment(0);
        datd.top = new FormAttachment(0);
        gisMapLabel.setLayoutData(datd);
        
        FormData datd2 =  new FormData();
        datd2.left = new FormAttachment(0, labelWidth);
        datd2.top = new FormAttachment(gisMapLabel,0, SWT.CENTER);
        gisMapCombo.setLayoutData(datd2);
        
        
        panelContainer.layout();
        layout();
    }
    
    /**
     * Checks the matching radio button and brings its panel to the top. Setting a button's
     * selection in code sends no selection event, so the radio listener does not run again here.
     */
    private void selectSpaceType(SpaceTypeEnum spaceType) {
        switch (spaceType) {
        case CONTINUOUS: {
            continuousButton.setSelection(true);
            showPanel(continuousPanel);
            break;
        }
        case DISCRETE: {
            discreteButton.setSelection(true);
            showPanel(discretePanel);
            break;
        }
        case GIS: {
            gisButton.setSelection(true);
            showPanel(gisPanel);
            break;
        }

        default:
            break;
        }
    }

    private void showPanel(Composite panel) {
        ((StackLayout)panelContainer.getLayout()).topControl = panel;
        panelContainer.layout();
        layout();
    }

    /**
     * Collects, in tree order, the names of the presentation group's direct children that are
     * GISMap elements; the list is empty when there are none.
     */
    private List<String> getGisMapNames() {
        List<String> result = new ArrayList<>();
        for (ITreeNode element : activeObjectClass.getPresentationGroup().getTreeChildren()) {
            if (element instanceof GISMap) {
                result.add(((GISMap)element).getName());
            }
        }
        return result;
    }
    
    /**
     * Maps a radio button to its space type; any other widget yields CONTINUOUS.
     */
    private SpaceTypeEnum spaceTypeOf(Button button) {
        SpaceTypeEnum result = SpaceTypeEnum.CONTINUOUS;
        if (button == continuousButton) {
            result = SpaceTypeEnum.CONTINUOUS;
        } else if (button == discreteButton) {
            result = SpaceTypeEnum.DISCRETE;
        } else if (button == gisButton) {
            result = SpaceTypeEnum.GIS;
        }
        return result;
    }

    /**
     * Text fields are set before the network type, because refreshNetworkType fires
     * networkTypeListener, which resets the hidden dependent fields.
     */
    private void refreshFields() {
        EnvironmentProperties properties = activeObjectClass.getEnvironmentProperties();
        setTextFields(properties);
        refreshLayoutApplyOnStartup(properties);
        refreshNetworkType(properties);
        refreshLayoutType(properties);
        refreshNeighborhoodType(properties);
    }

    /**
     * Every panel's text fields are filled, whether or not their panel is on top, so switching
     * panels shows values already loaded.
     */
    private void setTextFields(EnvironmentProperties properties) {
        widthCodeText.setText(properties.getWidthCode());
        heightCodeText.setText(properties.getHeightCode());
        columnsCountText.setText(properties.getColumnsCountCode());
        rowsCountText.setText(properties.getRowsCountCode());
        discreteWidthText.setText(properties.getWidthCode());
        discreteHeightText.setText(properties.getHeightCode());
        
        refreshConnectionsPerAgent();
        refreshConnectionsRange();
        refreshNeighborLinkFraction();
        refreshMCode();
    }
    
    /**
     * The four helpers below each copy one stored code into its field. networkTypeListener calls
     * them to reset fields it hides.
     */
    private void refreshConnectionsPerAgent() {
        EnvironmentProperties properties = activeObjectClass.getEnvironmentProperties();
        connectionsPerAgentText.setText(properties.getConnectionsPerAgentCode());
    }

    private void refreshConnectionsRange() {
        EnvironmentProperties properties = activeObjectClass.getEnvironmentProperties();
        connectionsRangeText.setText(properties.getConnectionsRangeCode());
    }

    private void refreshNeighborLinkFraction() {
        EnvironmentProperties properties = activeObjectClass.getEnvironmentProperties();
        neighborLinkFractionText.setText(properties.getNeighborLinkFractionCode());
    }

    private void refreshMCode() {
        EnvironmentProperties properties = activeObjectClass.getEnvironmentProperties();
        mCodeText.setText(properties.getMCode());
    }

    private void refreshLayoutApplyOnStartup(EnvironmentProperties properties) {
        // The box starts checked only when the stored layout is RANDOM and also applied on
        // startup; RANDOM without apply on startup leaves it unchecked.
        layoutTypeRandomInitial = properties.getLayoutType() == LayoutTypeEnum.RANDOM && properties.isLayoutTypeApplyOnStartup();
        layoutTypeRandomButton.setSelection(layoutTypeRandomInitial);
    }

    /**
     * The stored type's text, or the user-defined label for USER_DEF, is searched among the combo
     * items. On a match the combo is selected and shown, and a synthetic selection event runs
     * networkTypeListener to set the dependent fields. With no match the label and combo are
     * hidden instead.
     */
    private void refreshNetworkType(EnvironmentProperties properties) {
        NetworkTypeEnum networkType = properties.getNetworkType();
        String text = networkType.getText();
        if(networkType == NetworkTypeEnum.USER_DEF) {
            text = WizardMessages.userDefinedNetwork;
        }
        String[] comboItems = networkTypeCombo.getItems();
        for(String comboItem: comboItems) {
            if(text.equals(comboItem)) {
                networkTypeCombo.setText(text);
                networkTypeLabel.setVisible(true);
                networkTypeCombo.setVisible(true);
                notifyWidget(networkTypeCombo, SWT.Selection);
                return;
            }
        }
        // no matching combo item: hide the network type controls
        networkTypeLabel.setVisible(false);
        networkTypeCombo.setVisible(false);
    }

    private void refreshLayoutType(EnvironmentProperties properties) {
        // With the environment disabled, index 1 is forced whatever the stored layout type is.
        if (!ModelUtilities.isEnvironmentEnabled(activeObjectClass)) {
            layoutTypeCombo.select(1);
            return;
        }
        String text = properties.getLayoutType().getText();
        // On a read-only combo, setText selects only an item with exactly this text; otherwise the
        // selection stays as it was.
        layoutTypeCombo.setText(text);
    }

    private void refreshNeighborhoodType(EnvironmentProperties properties) {
        if (!ModelUtilities.isEnvironmentEnabled(activeObjectClass)) {
            // With the environment disabled, the first neighborhood entry is forced; otherwise the
            // stored type is matched by its text.
            neighborhoodTypeCombo.select(0);
            return;
        }
        NeigborhoodTypeEnum type = properties.getNeigborhoodType();
        neighborhoodTypeCombo.setText(type.getText());
    }
    
    /**
     * Fires listeners synchronously with a bare Event. e.widget must be set, because
     * networkTypeListener casts it to Combo to read the text.
     */
    private void notifyWidget(Widget widget, int event) {
        Event e = new Event();
        e.widget = widget;
        e.type = event;
        widget.notifyListeners(event, e);
    }
    
    /**
     * Clears the page model's validationMessage before dispatching, so a value is left there only
     * if the GIS branch sets a new map name. Space Type is always appended last. For a space type
     * outside the three cases the list holds only that entry.
     */
    public List<MutablePair<String, Object>> getParameters() {
        List<MutablePair<String, Object>> result = new ArrayList<>();
        AgentCreationModel model = wizardPage.getContent();
        model.validationMessage.set(null);
        switch (spaceType) {
        case CONTINUOUS:
            result = getContinuousParameters();
            break;
        case DISCRETE:
            result = getDiscreteParameters();
            break;
        case GIS:
            result = getGisParameters();
            break;
        default:
            break;
        }
        result.add(new MutablePair<String, Object>("Space Type", spaceType));
        return result;
    }

    /**
     * Width and height codes are always included. Network type is included when the combo has
     * text, and each dependent field only while isVisible reports it shown.
     */
    private List<MutablePair<String, Object>> getContinuousParameters() {
        List<MutablePair<String, Object>> parameters = new ArrayList<>();
        parameters.add(new MutablePair<String, Object>("Width Code", widthCodeText.getText()));
        parameters.add(new MutablePair<String, Object>("Height Code", heightCodeText.getText()));
        if (!networkTypeCombo.getText().isEmpty()) {
            String text = networkTypeCombo.getText();
            // Turns the combo's user-defined-network label back into the user-defined text before
            // looking the enum up by its text, which is the reverse of what refreshNetworkType
            // does.
            if(text.equals(WizardMessages.userDefinedNetwork)) {
                text = UiMessages.userDefined;
            }
            parameters.add(new MutablePair<String, Object>("Network Type", EnumUtils.getEnumByText(text,NetworkTypeEnum.values())));
        }
        if (connectionsPerAgentText.isVisible()) {
            parameters.add(new MutablePair<String, Object>("Connections Per Agent", connectionsPerAgentText.getText()));
        }
        if (connectionsRangeText.isVisible()) {
            parameters.add(new MutablePair<String, Object>("Connection Range Code", connectionsRangeText.getText()));
        }
        if (mCodeText.isVisible()) {
            parameters.add(new MutablePair<String, Object>("M code", mCodeText.getText()));
        }
        if (neighborLinkFractionText.isVisible()) {
            parameters.add(new MutablePair<String, Object>("Neighborhood Link Fraction", neighborLinkFractionText.getText()));
        }
        addLayoutApplyOnStartupParameter(parameters);
        return parameters;
    }
    
    /**
     * Adds nothing unless the checkbox differs from its loaded state. Checking it adds layout
     * RANDOM plus apply on startup true. Unchecking it adds only layout USER_DEF. For example, a
     * class stored as RANDOM with apply on startup starts checked, and unchecking gives a single
     * Layout Type USER_DEF entry.
     */
    private void addLayoutApplyOnStartupParameter(List<MutablePair<String, Object>> parameters) {
        if (layoutTypeRandomInitial == layoutTypeRandomButton.getSelection()) {
            return;
        }
        if (layoutTypeRandomButton.getSelection()) {
            parameters.add(new MutablePair<String, Object>("Layout Type", LayoutTypeEnum.RANDOM));
            parameters.add(new MutablePair<String, Object>("Layout Type Apply On Startup", true));
        } else {
            parameters.add(new MutablePair<String, Object>("Layout Type", LayoutTypeEnum.USER_DEF));
        }
    }

    /**
     * All four size codes are sent as typed. Layout and neighborhood types are added only when
     * their combos have text, converted to enum values by matching their item text.
     */
    private List<MutablePair<String, Object>> getDiscreteParameters() {
        List<MutablePair<String, Object>> parameters = new ArrayList<>();
        parameters.add(new MutablePair<String, Object>("Width Code", discreteWidthText.getText()));
        parameters.add(new MutablePair<String, Object>("Height Code", discreteHeightText.getText()));
        parameters.add(new MutablePair<String, Object>("Columns Count Code", columnsCountText.getText()));
        parameters.add(new MutablePair<String, Object>("Row Count Code", rowsCountText.getText()));
        if (!layoutTypeCombo.getText().isEmpty()) {
            parameters.add(new MutablePair<String, Object>("Layout Type", EnumUtils.getEnumByText(layoutTypeCombo.getText(), LayoutTypeEnum.values())));
        }
        if (!neighborhoodTypeCombo.getText().isEmpty()) {
            parameters.add(new MutablePair<String, Object>("Neighborhood Type", EnumUtils.getEnumByText(neighborhoodTypeCombo.getText(), NeigborhoodTypeEnum.values())));
        }
        return parameters;
    }
    
    /**
     * Choosing the new-map entry produces a free element name based on map from the page model's
     * class; that name is both returned and stored in validationMessage. Any other entry is sent
     * as the existing map name.
     */
    private List<MutablePair<String, Object>> getGisParameters() {
        AgentCreationModel model = wizardPage.getContent();
        String assetName;
        if(gisMapCombo.getText().equals(WizardMessages.newGisMap)) {
            assetName = model.getActiveObjectClass().getFreeElementName("map");
            model.validationMessage.set(assetName);
        }
        else {
            assetName = gisMapCombo.getText();
        }
        
        List<MutablePair<String, Object>> parameters = new ArrayList<>();
        parameters.add(new MutablePair<String, Object>("GIS Map Code", assetName));
        return parameters;
    }

}
