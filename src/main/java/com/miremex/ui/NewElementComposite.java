/*
 * Builds the wizard panel where the user picks a class from a list and types a name for the new
 * element, writing both choices into the owning page's shared creation model. The constructor
 * reads the candidate classes from that model once, then buildUi lays out the list, a label and a
 * validated name field and attaches listeners. Selecting a class stores it in the model and copies
 * the model's default name back into the field. Editing the field writes the text to the model and
 * asks the wizard container to refresh its buttons. refresh relabels the field and resets it after
 * the creation mode changes.
 */
package com.miremex.ui;

import com.xj.miremex.components.WidgetUtils;
import com.xj.miremex.objectmodel.elements.ActiveObjectClass;

import java.util.ArrayList;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public class NewElementComposite extends Composite {

    /**
     * Class the new element is created in; it is left out of the list and is the scope for the
     * free default name and for name validation.
     */
    private ActiveObjectClass currentClass;
    private AgentCreationPage owner;

    private Text nameText;
    private List classList;

    private ValidationSupport nameFieldFactory;

    /**
     * Controls built by buildUi; only the class list is added here.
     */
    private java.util.List<Control> createdControls = new ArrayList<Control>();
    /**
     * Snapshot of the model's available classes taken in the constructor; a list selection is
     * matched back to a class by name against this list.
     */
    private java.util.List<ActiveObjectClass> candidateClasses;
    /**
     * Pushes each edit of the name into the model's default name, then updates the wizard buttons
     * only when the container already shows a current page.
     */
    private Listener nameModifyListener = new Listener() {
        @Override
        public void handleEvent( Event event ) {
            if( isAlive(nameText) ) {
                owner.getContent().defaultAgentName.set(nameText.getText());
            }
            IWizardContainer container = owner.getWizard().getContainer();
            if( container.getCurrentPage() != null ) {
                container.updateButtons();
            }
        }
    };
    /**
     * Resolves the selected item back to a class by comparing names with the candidates and stops
     * at the first match, so two candidates with the same name resolve to the earlier one.
     */
    private SelectionListener classSelectionListener = new SelectionAdapter() {

        public void widgetSelected( SelectionEvent e ) {
            int index = ((List) e.widget).getSelectionIndex();
            String selectedName = ((List) e.widget).getItem(index);
            for( ActiveObjectClass aoc : candidateClasses ) {
                if( aoc.getName().equals(selectedName) ) {
                    owner.getContent().selectedClass.set(aoc);
                    break;
                }
            }
            // setText fires the modify listener, which writes the same name back to the model and
            // updates the buttons; focus and select-all then let typing replace the name.
            if( nameText != null && !nameText.isDisposed() ) {
                nameText.setText(owner.getContent().defaultAgentName.get());    
            }
            nameText.setFocus();
            nameText.selectAll();
        }
    };
    private Label classLabel;

    /**
     * The owner's content must already hold the available classes, since they are read here and
     * buildUi uses them at once.
     */
    public NewElementComposite( Composite parent, ActiveObjectClass cl, AgentCreationPage owner ) {
        super(parent, SWT.NONE);

        this.currentClass = cl;
        this.owner = owner;
        this.nameFieldFactory = new ValidationSupport(true);

        this.candidateClasses = owner.getContent().availableClasses.get();

        buildUi();
    }

    /**
     * Disposes the children through WidgetUtils before the composite itself.
     */
    @Override
    public void dispose() {
        WidgetUtils.disposeCompositeChildren(this);
        super.dispose();
    }

    /**
     * Picks population or agent wording by the model's creation mode and reloads the field from
     * the model's default name; layout runs again because the label width can change.
     */
    public void refresh() {
        String labelName = owner.getContent().creationMode.get() == AgentScope.POPULATION ? UiMessages.PopulationNameLabel : UiMessages.AgentNameLabel;
        classLabel.setText(labelName);
        nameText.setText(owner.getContent().defaultAgentName.get());
        layout();
    }

    /**
     * Delegates to the validation support that created the name field, so the result follows its
     * StatusProvider.
     */
    public boolean hasErrors() {
        return nameFieldFactory.hasErrors();
    }

    private boolean isAlive( Control c ) {
        return c != null && !c.isDisposed();
    }

    private void buildUi() {
        final Composite composite = this;
        FormData compositeFD = new FormData();
        compositeFD.left = new FormAttachment(0);
        compositeFD.right = new FormAttachment(100);
        compositeFD.top = new FormAttachment(0);
        compositeFD.bottom = new FormAttachment(100);

        composite.setLayoutData(compositeFD);

        FormLayout compositeLayout = new FormLayout();
        compositeLayout.marginWidth = 15;
        compositeLayout.marginHeight = 15;
        composite.setLayout(compositeLayout);

        Label classesLabel = new Label(composite, SWT.NONE);
        classesLabel.setText(UiMessages.ClassesLabel);
        classesLabel.setLayoutData(new FormData());

        classList = new List(composite, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.SINGLE);
        String currentClassName = currentClass.getName();

        // populate classes list, skipping the current class
        for( ActiveObjectClass aoc : candidateClasses ) {
            String className = aoc.getName();
            if( className.equals(currentClassName) ) {
                continue;
            }

            classList.add(className);
        }

        AgentCreationModel model = owner.getContent();
        // Selects the model's selected class by its index in the model's full list of available
        // classes.
        classList.setSelection(model.availableClasses.get().indexOf(model.selectedClass.get()));
        classList.addSelectionListener(classSelectionListener);

        FormData listFormData = new FormData();
        listFormData.left = new FormAttachment(0);
        // The list spans the left 40 percent of the width and ends at 70 percent of the height.
        listFormData.right = new FormAttachment(40, 0);
        listFormData.top = new FormAttachment(classesLabel, 20);
        listFormData.bottom = new FormAttachment(70, 0);

        classList.setLayoutData(listFormData);

        createdControls.add(classList);

        // build second row

        classLabel = new Label(composite, SWT.NONE);
        // Starts with the population wording; refresh swaps it by creation mode.
        classLabel.setText(UiMessages.PopulationNameLabel);
        
        FormData classLabelFormData = new FormData();
        classLabelFormData.left = new FormAttachment(0);
        classLabelFormData.top = new FormAttachment(classList, 25);
        classLabel.setLayoutData(classLabelFormData);

        // The default name is based on the first candidate's name, or a fixed fallback when there
        // are none; e.g. a first candidate named Person gives the base person, which
        // getFreeElementName then turns into a name free in the current class.
        String defaultClassModelName = candidateClasses.size() > 0
            ? candidateClasses.get(0).getName() : "noname"; //$NON-NLS-1$

        String defaultName = currentClass.getFreeElementName(defaultClassModelName.toLowerCase());

        // The status provider reads the field on each check, so validation always uses the current
        // text against the current class.
        nameText = nameFieldFactory.createText(composite, SWT.BORDER, defaultName, new StatusProvider() {
            @Override
            public IStatus getStatus() {
                return ValueValidators.validateElementName(currentClass, nameText.getText());
            }
        });
        FormData nameTextFD = new FormData();
        // The field starts 15 pixels right of the label, is centred on it vertically and ends at
        // the list's right edge.
        nameTextFD.left = new FormAttachment(classLabel, 15);
        nameTextFD.right = new FormAttachment(classList, 0, SWT.RIGHT);
        nameTextFD.top = new FormAttachment(classLabel, 0, SWT.CENTER);
        nameText.setLayoutData(nameTextFD);

        // The initial text is set when the field is created, before addListeners runs, so it does
        // not reach the model through the modify listener.
        initFocus();
        addListeners();
    }

    private void addListeners() {
        nameText.addListener(SWT.Modify, nameModifyListener);
    }

    /**
     * A programmatic select does not fire the selection listener, so the model's selected class is
     * left unchanged; focus and select-all let typing replace the default name.
     */
    private void initFocus() {
        if( isAlive(classList) ) {
            classList.select(0);
        }
        nameText.setFocus();
        nameText.selectAll();
    }

}
