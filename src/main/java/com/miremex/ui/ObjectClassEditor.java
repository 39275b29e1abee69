/*
 * Lets the user name a new element, either by typing a name or by picking a template, and set an
 * object name and a flow-chart usage option. The state lives in the fields of
 * wizardPage.getContent(). Each listener writes a widget change into that content and calls
 * refresh, and refresh copies the content back into the widgets and recomputes the form layout so
 * the columns line up. Setting text or a list selection inside refresh fires the listeners again.
 * Equality checks in refresh stop this before it loops. Both constructors set the fields and
 * template list first, then build the controls, then call refresh, which needs the widgets to
 * exist.
 */
package com.miremex.ui;

import com.xj.miremex.components.WidgetUtils;
import com.xj.miremex.objectmodel.elements.ActiveObjectClass;
import com.xj.miremex.objectmodel.elements.FlowChartsUsage;
import com.xj.miremex.objectmodel.elements.Model;

import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.swt.SWT;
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
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public class ObjectClassEditor extends Composite {

    /**
     * Null when the Model constructor is used. Then refresh skips the object name, and that
     * field's validator always returns OK.
     */
    private ActiveObjectClass
        activeClass;
    private ObjectSettingsPage
        wizardPage;
    private Text
        objectNameText,
        elementNameText;
    /**
     * Replaced in the constructor by the registry's list. createControls adds each template's name
     * in this order, so a list index is also an index into this list.
     */
    private java.util.List<PaletteItemTemplate>
        elements = new ArrayList<PaletteItemTemplate>();
    private Label
        nameLabel,
        objectNameLabel,
        usageLabel;
    private List
        elementList;
    private Combo
        usageCombo;
    private Button
        manualNameButton,
        autoNameButton,
        usageCheckbox;
    private ValidationSupport
        validation;
    // used to update the state in wizard after control's state modification
    private Listener
        textListener = new Listener() {

            public void handleEvent(Event event) {
                // Only a non-empty value is copied into defaultAgentName. Clearing the field keeps
                // the last non-empty name in the content, while the field itself shows the empty
                // text.
                if (event != null && event.widget != null && event.widget instanceof Text) {
                    String value = ((Text)event.widget).getText();
                    if (value != null && value.length() != 0) {
                        wizardPage.getContent().defaultAgentName.set(value);
                    }
                }
                IWizardContainer container = wizardPage.getWizard().getContainer();
                // The wizard buttons are updated only when the container already has a current
                // page.
                if (container.getCurrentPage() != null) {
                    container.updateButtons();
                }
            }
    };
    
    private SelectionListener listSelectionListener = new SelectionAdapter() {
        @Override
        public void widgetSelected(SelectionEvent event) {
            int index = ((List)event.widget).getSelectionIndex();
            // The index is -1 when nothing is selected, for example after refresh clears the
            // selection in manual mode and notifies listeners.
            if(index == -1) {
                return;
            }
            PaletteItemTemplate template = elements.get(index);
            if(template == null) {
                return;
            }
            // When refresh runs next, the list selection already matches this template's index, so
            // it does not notify again.
            wizardPage.getContent().template.set(template);
            refresh();
            elementNameText.setFocus();
            elementNameText.selectAll();
        }
    };
    
    private ModifyListener textModifyListener = new ModifyListener() {

        public void modifyText(ModifyEvent e) {
            // Calling setText inside refresh also fires this listener. The nested refresh then
            // finds the text equal to the content and stops there.
            Text text = (Text)e.widget;
            if(text.getText() != null) {
                wizardPage.getContent().elementName.set(text.getText());
            }
            refresh();
            IWizardContainer container = wizardPage.getWizard().getContainer();
            if (container.getCurrentPage() != null) {
                container.updateButtons();
            }
        }
    };
    
    private Model
        model;

    private SelectionListener
        usageCheckboxListener = new SelectionAdapter() {

            public void widgetSelected(SelectionEvent event) {
                Button button =  (Button)event.widget;
                wizardPage.getContent().allowNew.set(button.getSelection());
                refresh();
            }
    };

    /**
     * Uses the class's own model for name checks and enables the object-name field.
     */
    public ObjectClassEditor(Composite parent, ActiveObjectClass activeClass, ObjectSettingsPage wizardPage) {
        super(parent, SWT.NONE);
        this.activeClass = activeClass;
        this.model = activeClass.getModel();
        this.wizardPage = wizardPage;
        this.validation = new ValidationSupport(true);
        
        elements = TemplateRegistry.getObjectTypes();
        
        createControls();
        refresh();
    }

    /**
     * No active class here, so the object name is neither synced from the content nor validated.
     */
    public ObjectClassEditor(Composite parent, Model model, ObjectSettingsPage wizardPage) {
        super(parent, SWT.NONE);
        this.model = model;
        this.wizardPage = wizardPage;
        this.validation = new ValidationSupport(true);

        elements = TemplateRegistry.getObjectTypes();
        
        createControls();
        refresh();
    }
    
    @Override
    public void dispose() {
        // Child widgets are disposed before the composite itself.
        WidgetUtils.disposeCompositeChildren(this);
        super.dispose();
    }

    public void refresh() {
        // With no creation mode, the widgets are left exactly as they are.
        AgentScope creationMode = wizardPage.getContent().creationMode.get();
        if (creationMode == null) {
            return;
        }
        Boolean fromTemplate = wizardPage.getContent().fromTemplate.get();
        // Update radio buttons.
        if (autoNameButton.getSelection() != fromTemplate.booleanValue()) {
            // Setting both radios keeps them exclusive, since setSelection on one radio does not
            // clear the other.
            manualNameButton.setSelection(!fromTemplate);
            autoNameButton.setSelection(fromTemplate);
        }

        // Update selected template.
        if (fromTemplate) {
            // indexOf gives -1 when the stored template is not in the list, and that clears the
            // list selection.
            int idx = elements.indexOf(wizardPage.getContent().template.get());
            if (elementList.getSelectionIndex() != idx) {
                elementList.setSelection(idx);
                // Fires listSelectionListener, which stores the template and calls refresh again.
                // The nested refresh sees a matching selection and stops.
                elementList.notifyListeners(SWT.Selection, null);
            }
        } else {
            // In manual mode a selection is cleared and listeners are told. The listener sees
            // index -1 and returns at once.
            if (elementList.getSelectionIndex() != -1) {
                elementList.setSelection(-1);
                elementList.notifyListeners(SWT.Selection, null);
            }
        }
        // The template list can be used only in template mode.
        WidgetUtils.setEnabled(elementList, fromTemplate);

        // Update Element Name and Name
        String name = wizardPage.getContent().elementName.get();
        // elementName must be non-null. The equality check stops setText from firing the modify
        // listener and starting another refresh.
        if (!name.equals(elementNameText.getText())) {
            elementNameText.setText(name);
        }

        if (activeClass != null) {
            name = wizardPage.getContent().defaultAgentName.get();
            if (!name.equals(objectNameText.getText())) {
                objectNameText.setText(name);
            }
        }

        // The object-name row is hidden in AGENT_TYPE_ONLY mode and shown in every other mode.
        WidgetUtils.setControlsVisibilityHorizontally(creationMode != AgentScope.AGENT_TYPE_ONLY, new Control[] {objectNameText, objectNameLabel});

        // Update usage checkbox. 
        Boolean allowNew = wizardPage.getContent().allowNew.get();
        // allowNew must be non-null, because it is unboxed here.
        usageCheckbox.setSelection(allowNew);
        usageLabel.setVisible(allowNew);
        usageLabel.redraw();
        usageCombo.setVisible(allowNew);
        // The combo index is the stored value's position in FlowChartsUsage.values(). A null value
        // gives -1.
        usageCombo.select(Arrays.asList(FlowChartsUsage.values()).indexOf(wizardPage.getContent().flowChartsUsage.get()));

        // Update class name label.
        String labelText = "";
        // Any mode other than the two cases below, such as AGENT_TYPE_ONLY, leaves the label
        // empty.
        switch (creationMode) {
            case POPULATION:
                labelText = UiMessages.populationNameLabel;
                break;
            case SINGLE_AGENT:
                labelText = UiMessages.singleAgentNameLabel;
                break;
        }
        objectNameLabel.setText(labelText);
        
        //-- reorganize controls to have same width in one column
        Control[] anchor0 = new Control[] {nameLabel};
        Control[] anchor1 = new Control[] {objectNameLabel};
        // labelAnchor is the wider of the two name labels. Both text fields start 10 px to its
        // right, so they line up in one column.
        Control labelAnchor = findWidestAnchor(new Control[][] {anchor0, anchor1});
        
        Control[] sizeGettersTemplateList = new Control[] {elementList};
        Control[] sizeGettersElementName = new Control[] {nameLabel, elementNameText};
        Control[] sizeGettersObjectName = new Control[] {objectNameLabel, objectNameText};
        Control[] sizeGettersUsage = new Control[] {usageCheckbox, usageLabel, usageCombo};
        Control[] sizeGetters[] = {sizeGettersTemplateList, sizeGettersElementName, sizeGettersObjectName, sizeGettersUsage};
        // anchor is the last control in the widest row. Every other row's last control is
        // stretched so its right edge meets the anchor's right edge.
        Control anchor = findWidestAnchor(sizeGetters);
        
        for (int i=0; i<sizeGetters.length; i++) {
            // The anchor's own row is skipped, since a control cannot be attached to itself.
            if (anchor != sizeGetters[i][sizeGetters[i].length-1]){
                FormData f = ((FormData)sizeGetters[i][sizeGetters[i].length-1].getLayoutData());
                f.right = new FormAttachment(anchor, 0,SWT.RIGHT);
            }
        }
        ((FormData)objectNameText.getLayoutData()).left = new FormAttachment(labelAnchor, 10);
        ((FormData)elementNameText.getLayoutData()).left = new FormAttachment(labelAnchor, 10);      
        // --

        layout(true, true);
    }
    
    //-- reorganize controls to have same width in one column
    private Control findWidestAnchor(Control[][] sizes) {
        // A Text counts as 250 px, the same fixed width its FormData uses. Other controls use
        // their preferred width. For example, rows {list 180} and {label 60, text 250} measure 180
        // and 310, so the second row wins and its text field is returned. Because the comparison
        // is strict, a tie keeps the earlier row. If every row measures 0, the first row's last
        // control is returned.
        int[] width = new int[4]; //iterator, anchor control index, max width, current width
        for (Control[] sg : sizes) {
            width[3] = 0;
            for (Control s : sg) {
                if (s instanceof Text) {
                    width[3] += 250;
                } else {
                    width[3] += s.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
                }
            }
            if (width[2] < width[3]) {
                width[2] = width[3];
                width[1] = width[0];
            }
            width[0]++;
        }
        return sizes[width[1]][sizes[width[1]].length-1];
    }
    // --
    
    public boolean isValid() {
        // The editor is valid exactly when validation.validate() returns false.
        return !validation.validate();
    }

    private void createControls() {
        // set focus when the control is painted for the first time
        final Composite c = this;
        // Focuses the element-name field on the first paint. focusPending is public, so other code
        // can turn this off or set it to run again.
        c.addListener(SWT.Paint, new Listener() {

            public void handleEvent(Event event) {
                if(focusPending) {
                    focusNameField();
                    focusPending = false;
                }
            }
        });
        
        /******** RADIO BUTTONS: empty element or deploy from template *******/
        manualNameButton = new Button(c, SWT.RADIO);
        manualNameButton.setText(UiMessages.manualNameOption);
        final Label manualNameHint = new Label(c, SWT.WRAP);
        manualNameHint.setText(UiMessages.manualNameOptionHint);
        manualNameHint.setForeground(this.getDisplay().getSystemColor(SWT.COLOR_WIDGET_DARK_SHADOW));

        autoNameButton = new Button(c, SWT.RADIO);
        autoNameButton.setText(UiMessages.autoNameOption);
        final Label autoNameHint = new Label(c, SWT.WRAP);
        autoNameHint.setText(UiMessages.autoNameOptionHint);
        autoNameHint.setForeground(this.getDisplay().getSystemColor(SWT.COLOR_WIDGET_DARK_SHADOW));

        // Both radio buttons share this handler, which reads the mode from autoNameButton. In
        // template mode the element name is replaced with a free name based on the current
        // template, so a template must already be set.
        SelectionAdapter selectionMode = new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                wizardPage.getContent().fromTemplate.set(autoNameButton.getSelection());
                if (wizardPage.getContent().fromTemplate.get()) {
                    wizardPage.getContent().elementName.set(model.getFreeElementName(wizardPage.getContent().template.get().getName()));
                }
                refresh();
                elementNameText.setFocus();
                elementNameText.selectAll();
            }
        };
        manualNameButton.addSelectionListener(selectionMode);
        autoNameButton.addSelectionListener(selectionMode);

        /******** TEMPLATE LIST ********/
        
        elementList = new List(c, SWT.BORDER | SWT.V_SCROLL | SWT.SINGLE | SWT.H_SCROLL);
        // The list shows template names in the same order as elements.
        for(PaletteItemTemplate template : elements) {
            elementList.add(template.getName());
        }
        elementList.addSelectionListener(listSelectionListener);

        /******** ELEMENT AND AGENT NAME TEXT FIELDS ********/
        
        nameLabel = new Label(c, SWT.NONE);
        nameLabel.setText(UiMessages.elementNameLabel);
        // The validator checks the element name against the model.
        elementNameText = validation.createText(c, SWT.BORDER, "", new StatusProvider() {

            public IStatus getStatus() {
                return ValueValidators.validateElementName(model, elementNameText.getText());
            }
        });
        elementNameText.addModifyListener(textModifyListener);

        // These are created on this, the same composite as c.
        objectNameLabel = new Label(this, SWT.NONE);
        objectNameText = validation.createText(this, SWT.BORDER, "", new StatusProvider() {
            public IStatus getStatus() {
                if (activeClass == null) {
                    return Status.OK_STATUS;
                }
                return ValueValidators.validateElementName(activeClass, objectNameText.getText());
            }
        });
        // This uses a plain Modify listener, which stores the object name in the content rather
        // than the element name.
        objectNameText.addListener(SWT.Modify, textListener);
        
        /******** USAGE CHECK BOX AND COMBO *******/
        
        usageLabel = new Label(c, SWT.NONE);
        usageLabel.setText(UiMessages.flowChartsUsageLabel);

        usageCheckbox = new Button(c, SWT.CHECK);
        usageCheckbox.setText(UiMessages.flowChartsUsageCheckbox);
        usageCheckbox.addSelectionListener(usageCheckboxListener);
        
        usageCombo = new Combo(c, SWT.READ_ONLY);
        // Usages whose label is null are left out of the combo.
        for(FlowChartsUsage item : FlowChartsUsage.values()) {
            String label = UILabelsProvider.getLabelByFlowChartsUsage(item);
            if(label != null) {
                usageCombo.add(label);
            }
        }
        usageCombo.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                // Maps the shown text back to its usage value and stores it in the content.
                FlowChartsUsage usage = UILabelsProvider.getFlowChartsUsageByLabel(usageCombo.getText());
                wizardPage.getContent().flowChartsUsage.set(usage);
            }
        });
        
        /******** COMPOSING ********/
        
        c.setLayoutData(new FormData());
        // 15 px margins on all sides of the form.
        FormLayout gl = new FormLayout();
        gl.marginWidth = 15;
        gl.marginHeight = 15;
        c.setLayout(gl);
        FormData fd = null;

        fd = new FormData();
        manualNameButton.setLayoutData(fd);
        fd = new FormData();
        fd.top = new FormAttachment(manualNameButton, 1);
        // The hint text is indented 17 px, under the radio button's label, and stretches to the
        // right edge.
        fd.left = new FormAttachment(0, 17);
        fd.right = new FormAttachment(100, -1);
        manualNameHint.setLayoutData(fd);
        fd = new FormData();
        fd.top = new FormAttachment(manualNameHint, 10);
        autoNameButton.setLayoutData(fd);
        fd = new FormData();
        fd.left = new FormAttachment(0, 17);
        fd.top = new FormAttachment(autoNameButton, 1);
        fd.right = new FormAttachment(100, -1);
        autoNameHint.setLayoutData(fd);
        fd = new FormData();
        fd.left = new FormAttachment(0);
        fd.top = new FormAttachment(autoNameHint, 10);
        elementList.setLayoutData(fd);
        fd = new FormData();
        // Each label is centred vertically on its text field. The left edges are set later in
        // refresh.
        fd.top = new FormAttachment(elementNameText, 0, SWT.CENTER);
        nameLabel.setLayoutData(fd);
        fd = new FormData();
        // The element-name field sits 20 px below the template list.
        fd.top = new FormAttachment(elementList, 20);
        // This must equal the 250 px that findWidestAnchor counts for each Text.
        fd.width = 250;
        elementNameText.setLayoutData(fd);
            
        fd = new FormData();
        fd.top = new FormAttachment(objectNameText, 0, SWT.CENTER);
        objectNameLabel.setLayoutData(fd);
        fd = new FormData();
        fd.top = new FormAttachment(elementNameText, 20);
        fd.width = 250;
        objectNameText.setLayoutData(fd);
        
        fd = new FormData();
        fd.top = new FormAttachment(objectNameText, 20);
        usageCheckbox.setLayoutData(fd);
        fd = new FormData();
        // A -5 offset moves the label close to the checkbox.
        fd.left = new FormAttachment(usageCheckbox, -5);
        fd.top = new FormAttachment(usageCheckbox, 0, SWT.CENTER);
        usageLabel.setLayoutData(fd);
        fd = new FormData();
        fd.left = new FormAttachment(usageLabel, 10);
        fd.top = new FormAttachment(usageLabel, 0, SWT.CENTER);
        usageCombo.setLayoutData(fd);
    }

    /**
     * Becomes false after the first paint has moved focus.
     */
    public boolean focusPending = true;

    private void focusNameField() {
        // Does nothing if the field has not been created or is already disposed.
        if(elementNameText != null && !elementNameText.isDisposed()) {
            elementNameText.setFocus();
            elementNameText.selectAll();
        }
    }

}
