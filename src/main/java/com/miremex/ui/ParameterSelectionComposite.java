/*
 * A two-list chooser that moves a class's editable parameters between an available list and a
 * selected list. Both lists hold display names, which are the parameter's editor label, or its
 * name when that label is empty. selectedParameters maps each selected display name to its
 * Parameter, and getSelectedParameters returns those Parameters. setActiveObjectClass fills the
 * lists and reloads only when the class changes. Each move button has its move handler added
 * before refreshListener, so SWT runs the move first and the button states then reflect the lists
 * after the move.
 */
package com.miremex.ui;

import com.xj.miremex.ImageManager;
import com.xj.miremex.objectmodel.elements.ActiveObjectClass;
import com.xj.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.xj.miremex.objectmodel.elements.util.ModelUtilities;

import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;

public class ParameterSelectionComposite extends Composite {
    
    /**
     * Runs after every list selection and every button press and recomputes which move buttons are
     * enabled.
     */
    private class SelectionRefresher extends SelectionAdapter {
        
        @Override
        public void widgetSelected(SelectionEvent e) {
            updateButtons();
        }
    };
    
    private CompareParamsPage
        page;
    
    private ActiveObjectClass
        activeClass;    
    
    private List
        selectedList,
        availableList;
    
    private Button
        moveRightButton,
        moveLeftButton,
        moveAllRightButton,
        moveAllLeftButton;
    
    /**
     * Reloaded for each new class. The move-all handlers rebuild both lists from this list.
     */
    private java.util.List<Parameter>
        parameters = new ArrayList<Parameter>();
    
    /**
     * Keyed by display name. If two parameters share a display name, the later put replaces the
     * earlier one.
     */
    private HashMap<String,Parameter>
        selectedParameters = new HashMap<String,Parameter>();
    
    SelectionRefresher
        refreshListener    = new SelectionRefresher();

    public ParameterSelectionComposite(Composite parent, int style, CompareParamsPage page) {
        super(parent, style);
        this.page = page;
        buildControls();
    }
    
    private void buildControls() {
        
        setLayout(new GridLayout(3, false));        
        GridData labelLayout = new GridData();
        // The first header spans the available list and the button column. The second header sits
        // over the selected list.
        labelLayout.horizontalSpan = 2;
        Label msg = new Label(this, SWT.NONE);
        msg.setText(UiMessages.availableParametersLabel);   
        msg.setLayoutData(labelLayout);
        Label defaultMsg = new Label(this, SWT.NONE);
        defaultMsg.setText(UiMessages.selectedParametersLabel);
        
        // Available parameters
        GridData availableLayout = new GridData(SWT.FILL, SWT.FILL, true, true);
        // Spanning four rows leaves the middle column free for the four buttons, which stack there
        // in the order they are created.
        availableLayout.verticalSpan = 4;
        availableList = new List(this, SWT.BORDER | SWT.MULTI);
        availableList.setLayoutData(availableLayout);
        availableList.addSelectionListener(refreshListener);
        
        // Buttons to move selected parameters right
        moveRightButton = new Button(this, SWT.NONE);
        moveRightButton.addSelectionListener(new SelectionAdapter(){

            @Override
            public void widgetSelected(SelectionEvent e) {
                // The handler moves every selected index, even though updateButtons enables this
                // button only when exactly one item is selected.
                int[] selectedIndices = availableList.getSelectionIndices();
                if (selectedIndices.length > 0) {
                    for (int selectedIndex : selectedIndices) {
                        String selectedName = availableList.getItem(selectedIndex);
                        selectedList.add(selectedName);
                        // A linear scan maps the name to the first parameter whose display name
                        // matches.
                        for (Parameter param : parameters) {                               
                            String name = ModelUtilities.getParameterEditorLabel(param);
                            if (name.equals("")) {
                                name = param.getName();
                            }                           
                            if (name.equals(selectedName)) {
                                selectedParameters.put(selectedName, param);
                                break;
                            }
                        }
                    }
                    // Items are removed after the loop, so the indices read inside the loop stay
                    // valid.
                    availableList.remove(selectedIndices);
                }
                // The page is marked complete even when nothing was moved.
                page.setPageComplete(true);
            }
            
        });
        // The icon is optional. A created image is disposed together with its button.
        ImageDescriptor descriptor = ExperimentWizard.imageManager.findImage("MoveToRight", ImageManager.ImageType.TOOLBAR);
        if (descriptor != null) {
            final Image image = descriptor.createImage();
            moveRightButton.setImage(image);
            moveRightButton.addDisposeListener(new DisposeListener() {
                
                public void widgetDisposed(DisposeEvent e) {
                    image.dispose();
                }
            });
        }
        moveRightButton.addSelectionListener(refreshListener);
        
        // Selected parameters
        GridData selectedLayout = new GridData(SWT.FILL, SWT.FILL, true, true);
        selectedLayout.verticalSpan = 4;
        selectedList = new List(this, SWT.BORDER | SWT.MULTI);
        selectedList.setLayoutData(selectedLayout);
        selectedList.addSelectionListener(refreshListener);
        
        // Buttons to move selected parameters left
        GridData buttonLayout = new GridData();
        buttonLayout.verticalAlignment = SWT.BEGINNING;
        moveLeftButton = new Button(this, SWT.NONE);
        moveLeftButton.setLayoutData(buttonLayout);
        moveLeftButton.addSelectionListener(new SelectionAdapter(){

            @Override
            public void widgetSelected(SelectionEvent e) {
                int[] selectedIndices = selectedList.getSelectionIndices();
                if (selectedIndices.length > 0) {
                    for (int selectedIndex : selectedIndices) {
                        String selectedName = selectedList.getItem(selectedIndex);
                        availableList.add(selectedName);
                        // Removing by display name drops the mapped Parameter along with the list
                        // item.
                        selectedParameters.remove(selectedName);
                    }
                    selectedList.remove(selectedIndices);
                }
                page.setPageComplete(true);
            }
            
        });        
        descriptor = ExperimentWizard.imageManager.findImage("MoveToLeft", ImageManager.ImageType.TOOLBAR);
        if (descriptor != null) {
            final Image image = descriptor.createImage();
            moveLeftButton.setImage(image);
            moveLeftButton.addDisposeListener(new DisposeListener() {
                
                public void widgetDisposed(DisposeEvent e) {
                    image.dispose();
                }
            });
        }
        moveLeftButton.addSelectionListener(refreshListener);
        
        // Buttons to move all parameters right
        moveAllRightButton = new Button(this, SWT.NONE);
        moveAllRightButton.addSelectionListener(new SelectionAdapter(){

            @Override
            public void widgetSelected(SelectionEvent e) {
                // Rebuilds both lists from parameters rather than moving items. put overwrites
                // existing keys, so afterwards the map holds every parameter.
                selectedList.removeAll();
                availableList.removeAll();
                for (Parameter param : parameters) {                               
                    String name = ModelUtilities.getParameterEditorLabel(param);
                    if (name.equals("")) {
                        name = param.getName();
                    }
                    selectedParameters.put(name, param);
                    selectedList.add(name);                                   
                }
                page.setPageComplete(true);
            }
            
        });
        descriptor = ExperimentWizard.imageManager.findImage("MoveAllToRight", ImageManager.ImageType.TOOLBAR);
        if (descriptor != null) {
            final Image image = descriptor.createImage();
            moveAllRightButton.setImage(image);
            moveAllRightButton.addDisposeListener(new DisposeListener() {
                
                public void widgetDisposed(DisposeEvent e) {
                    image.dispose();
                }
            });
        }
        moveAllRightButton.addSelectionListener(refreshListener);
        // Buttons to move all parameters left
        GridData actionButtonLayout = new GridData();
        actionButtonLayout.verticalAlignment = SWT.BEGINNING;
        moveAllLeftButton = new Button(this, SWT.NONE);
        moveAllLeftButton.setLayoutData(actionButtonLayout);
        moveAllLeftButton.addSelectionListener(new SelectionAdapter(){

            @Override
            public void widgetSelected(SelectionEvent e) {
                selectedList.removeAll();
                availableList.removeAll();
                // Clearing the map leaves no parameter selected.
                selectedParameters.clear();
                for (Parameter param : parameters) {                               
                    String name = ModelUtilities.getParameterEditorLabel(param);
                    if (name.equals("")) {
                        name = param.getName();
                    }
                    availableList.add(name);                                   
                }
                page.setPageComplete(true);
            }
            
        });
        descriptor = ExperimentWizard.imageManager.findImage("MoveAllToLeft", ImageManager.ImageType.TOOLBAR);
        if (descriptor != null) {
            final Image image = descriptor.createImage();
            moveAllLeftButton.setImage(image);
            moveAllLeftButton.addDisposeListener(new DisposeListener() {
                
                public void widgetDisposed(DisposeEvent e) {
                    image.dispose();
                }
            });
        }
        moveAllLeftButton.addSelectionListener(refreshListener);
    }
    
    private void updateButtons() {
        String[] selectedNames  = selectedList.getSelection();
        String[] availableNames = availableList.getSelection();
        // The single-move buttons need exactly one selected item. The move-all buttons need the
        // source list to be non-empty.
        moveRightButton.setEnabled(availableNames.length == 1);
        moveLeftButton.setEnabled(selectedNames.length == 1);
        moveAllLeftButton.setEnabled(selectedList.getItemCount() > 0);
        moveAllRightButton.setEnabled(availableList.getItemCount() > 0);
    }
    
    public void setActiveObjectClass(ActiveObjectClass activeClass) {
        // Nothing is reloaded when the same class is passed again, so the user's current selection
        // stays.
        if (this.activeClass == null || !this.activeClass.equals(activeClass)) {
            this.activeClass = activeClass;
            page.setDescription(String.format(UiMessages.parameterPageDescriptionFormat, activeClass.getName()));
            refreshParameters();
        }
    }
    
    private void refreshParameters() {
        // Clears the old selection before loading the new class's parameters.
        selectedParameters.clear();
        availableList.removeAll();
        selectedList.removeAll();
        parameters = TextMeasureUtils.getEditableParameters(activeClass);
        for (Parameter param : parameters) {
            String name = ModelUtilities.getParameterEditorLabel(param);
            if (name.equals("")) {
                name = param.getName();
            }
            availableList.add(name);                     
        }
        updateButtons();
    }
    
    public Parameter[] getSelectedParameters() {
        // The order follows HashMap iteration, not the order of the selected list.
        return selectedParameters.values().toArray(new Parameter[selectedParameters.values().size()]);
    }
    
    public boolean hasSelectedParameters() {
        if (selectedParameters.size() > 0) {
            return true;
        }
        return false;
    }

}
