/*
 * Holds the editable state of an agent-creation form as Property fields, several of whose setters
 * push changes into others. Choosing a creation mode, a template, a class or whether to use an
 * existing class recomputes the parameter list and the default agent name. The parameter list is
 * either cloned from a palette template or gathered from an active object class and its
 * superclasses. Names come from getFreeElementName on the model or the owner class, and
 * default-name updates are skipped when there is no owner class. Call order matters: creationMode
 * reads the limit flags and the selected class when it is set, and fromTemplate reads the current
 * template.
 */
package com.miremex.ui;

import com.xj.miremex.components.palletecomposites.IGraphicsItem;
import com.xj.miremex.objectmodel.elements.AbstractModelElement;
import com.xj.miremex.objectmodel.elements.ActiveObjectClass;
import com.xj.miremex.objectmodel.elements.MiremexWorkspace;
import com.xj.miremex.objectmodel.elements.FlowChartsUsage;
import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.xj.miremex.objectmodel.elements.library.Library;
import com.xj.miremex.objectmodel.elements.options.Option;
import com.xj.miremex.objectmodel.elements.options.OptionsList;
import com.xj.miremex.objectmodel.elements.references.ClassReference;
import com.xj.miremex.objectmodel.elements.references.LibraryReference;
import com.xj.miremex.objectmodel.elements.util.ModelUtilities;
import com.xj.miremex.objectmodel.elements.util.StringUtilities;
import com.xj.miremex.util.MutablePair;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AgentCreationModel implements Marker {

    /**
     * Model that supplies free element names, active object classes, options lists and required
     * libraries.
     */
    private final Model model;
    /**
     * Class that will own the new element; null when built with the one-argument constructor,
     * which disables default-name updates.
     */
    private final ActiveObjectClass ownerClass;

    /**
     * Base for the initial default name in POPULATION mode; agentPrefix below serves every other
     * mode and the no-owner case.
     */
    private final String populationPrefix = "agents";

    private final String agentPrefix = "agent";

    /**
     * Name of the element being created; built in the constructor because its setter needs the
     * owner class and the model argument.
     */
    public final Property<String> elementName;

    public final Property<FlowChartsUsage> flowChartsUsage = new Property<FlowChartsUsage>() {
        @Override
        public FlowChartsUsage initialValue() {
            return FlowChartsUsage.ENTITY;
        }
    };

    public final Property<Boolean> parametersEnabled = new Property<Boolean>() {
        @Override
        public Boolean initialValue() {
            return true;
        }
    };

    /**
     * Setters that change the template, class, mode or class usage replace this list with a new
     * one.
     */
    public final Property<List<ValueSpec>> parameters = new Property<List<ValueSpec>>() {
        @Override
        public List<ValueSpec> initialValue() {
            return new ArrayList<ValueSpec>();
        }

        /**
         * any change to this property's value also enables parametersEnabled
         * */
        @Override
        public boolean set(List<ValueSpec> value) {
            // The result of super.set is ignored, so this setter returns true and re-enables
            // parametersEnabled even when the list did not change.
            super.set(value);
            parametersEnabled.set(true);
            return true;
        }
    };

    /**
     * Flag, indicating what kind of object to create
     * */
    public final Property<AgentScope> creationMode = new Property<AgentScope>() {

        //should be initialized to nothing
        @Override
        public AgentScope initialValue() {
            return null;
        }

        /**
         * Updates the following properties:
         * useActiveClass
         * parameters
         * defaultAgentName
         * */
        @Override
        public boolean set(AgentScope value) {
            // When super.set returns false the method stops here, leaving name, parameters and
            // class usage untouched.
            if (!super.set(value)) return false;

            // The three checks run in order and the last match wins: AGENT_TYPE_ONLY clears
            // useActiveClass, numberOfAgentsLimit forces it on, numberOfEOLimit forces it off, so
            // with both limits present the result is false.
            if (value == AgentScope.AGENT_TYPE_ONLY) {
                useActiveClass.set(false);
            }

            if (AgentCreationModel.this.limitFlags.get().contains(ModelLimitType.numberOfAgentsLimit)) {
                useActiveClass.set(true);
            }

            if (AgentCreationModel.this.limitFlags.get().contains(ModelLimitType.numberOfEOLimit)) {
                useActiveClass.set(false);
            }

            // Resets the name to a fresh free name; through elementName's setter this also
            // refreshes the default agent name when the name actually changes.
            elementName.set(elementName.initialValue());

            // Recomputed here instead of relying on useActiveClass's setter, which stops early
            // when super.set returns false; when the flag is true a selected class must exist.
            if (useActiveClass.get()) {
                parameters.set(collectParameters(selectedClass.get()));
                updateDefaultAgentName(selectedClass.get().getName());
            } else {
                parameters.set(new ArrayList<>());
                updateDefaultAgentName(elementName.get());
            }
            return true;
        }
    };

    /**
     * displayed name used by active object where a new inner population is created
     * */
    public final Property<String> defaultAgentName;

    /**
     * number of initial agents in new population
     * */
    public final Property<Integer> agentCount = new Property<Integer>() {
        @Override
        public Integer initialValue() {
            return new Integer(100);
        }

        @Override
        public boolean set(Integer value) {
            // Both the current value and the argument must be non-null for compareTo; an equal
            // value returns false without storing, e.g. setting 100 on a fresh instance returns
            // false.
            if (get().compareTo(value) == 0) {
                return false;
            }
            super.set(value);
            return true;
        }
    };

    public final Property<Boolean> useActiveClass;

    public final Property<AbstractModelElement> selectedElement = new Property<AbstractModelElement>();

    public final Property<IGraphicsItem> selectedGraphics = new Property<IGraphicsItem>();

    public final Property<IGraphicsItem> previewGraphics = new Property<IGraphicsItem>();

    public final Property<List<ActiveObjectClass>> availableClasses;

    public final Property<ActiveObjectClass> selectedClass;

    public final Property<Boolean> fromTemplate = new Property<Boolean>() {
        @Override
        public Boolean initialValue() {
            return new Boolean(false);
        }

        @Override
        public boolean set(Boolean value) {
            // Switching on turns the current template's name into a free element name and clones
            // its parameters; switching off empties the parameter list.
            if(!super.set(value)) return false;
            if(value){
                elementName.set(model.getFreeElementName(template.get().getName()));
                parameters.set(copyParameters(template.get().getParameters()));
            }else{
                parameters.set(new ArrayList<ValueSpec>());
            }
            return true;
        }
    };

    public final Property<Boolean> libraryRequired = new Property<Boolean>() {
      @Override
      public Boolean initialValue() {
          return new Boolean(false);
      }
    };

    public final Property<Boolean> allowNew = new Property<Boolean>() {
        @Override
        public Boolean initialValue() {
            return new Boolean(false);
        }
    };

    public final Property<PaletteItemTemplate> template = new Property<PaletteItemTemplate>() {
        @Override
        public PaletteItemTemplate initialValue() {
            // Defaults to the first registered object type, cast to PaletteItemTemplate, so the
            // registry needs at least one entry.
            return (PaletteItemTemplate) TemplateRegistry.getObjectTypes().get(0);
        }

        @Override
        public boolean set(PaletteItemTemplate value) {
            // A new template renames the element, clones its parameters with fresh options-list
            // names, and clears both graphics properties so nothing from the previous template
            // stays selected or previewed.
            if(!super.set(value)) return false;
            elementName.set(model.getFreeElementName(value.getName()));
            parameters.set(copyParameters(value.getParameters()));
            previewGraphics.set(null);
            selectedGraphics.set(null);
            return true;
        }
    };

    public final Property<Boolean> showPreview = new Property<Boolean>() {
        @Override
        public Boolean initialValue() {
            return new Boolean(false);
        }
    };

    public final Property<List<MutablePair<String, Object>>> extraProperties = new Property<List<MutablePair<String, Object>>>() {
        @Override
        public List<MutablePair<String, Object>> initialValue() {
            return new ArrayList<MutablePair<String, Object>>();
        }
    };

    public final Property<Boolean> autoUpdate = new Property<Boolean>() {
        @Override
        public Boolean initialValue() {
            return new Boolean(false);
        }
    };

    public final Property<String> label = new Property<String>() {
        @Override
        public String initialValue() {
            return "";
        }
    };

    /**
     * Limits passed to the four-argument constructor; creationMode reads them each time it is set.
     */
    public final Property<Set<ModelLimitType>> limitFlags = new Property<Set<ModelLimitType>>() {
        @Override
        public Set<ModelLimitType> initialValue() {
            return new HashSet<ModelLimitType>();
        }
    };

    public final Property<String> validationMessage = new Property<String>() {
        @Override
        public String initialValue() {
            return null;
        }
    };

    public AgentCreationModel(Model model, ActiveObjectClass aoc, Set<ModelLimitType> limits, String label) {
        // Delegates first so every property exists before the limits go into the set returned by
        // limitFlags.get() and the label is stored.
        this(model, aoc);
        for (ModelLimitType type : limits) {
            limitFlags.get().add(type);
        }
        this.label.set(label);
    }

    public AgentCreationModel(Model model, final ActiveObjectClass aoc) {
        this.model = model;
        this.ownerClass = aoc;
        elementName = new Property<String>() {
            @Override
            public String initialValue() {
                // Uses the constructor's model argument; the initial name is a free name based on
                // DefaultNames.ELEMENT_BASE_NAME.
                return model.getFreeElementName(DefaultNames.ELEMENT_BASE_NAME);
            }

            @Override
            public boolean set(String value) {
                // The value must be non-null because equals is called on it; an unchanged name
                // returns false before anything is stored or recomputed.
                if (value.equals(get())) return false;

                super.set(value);

                if (aoc != null) {
                    // With a template, the default agent name comes from the template's type in
                    // POPULATION mode and from its group otherwise, instead of from the typed
                    // name.
                    if (fromTemplate.get()) {
                        defaultAgentName.set(aoc.getFreeElementName(creationMode.get() == AgentScope.POPULATION ? template.get().getType() : template.get().getGroup()));
                    } else {
                        updateDefaultAgentName(value);
                    }
                }
                return true;
            }
        };

        if (aoc != null) {
            defaultAgentName = new Property<String>() {
                @Override
                public String initialValue() {
                    // With an owner class the initial name is a free name in that class, based on
                    // "agents" in POPULATION mode and "agent" otherwise.
                    return aoc.getFreeElementName(creationMode.get() == AgentScope.POPULATION ? populationPrefix : agentPrefix);
                }
            };
        } else {
            defaultAgentName = new Property<String>() {
                @Override
                public String initialValue() {
                    // Without an owner class there is no class to ask for a free name, so the
                    // fixed prefix is used.
                    return agentPrefix;
                }
            };
        }

        availableClasses = new Property<List<ActiveObjectClass>>() {
            @Override
            public List<ActiveObjectClass> initialValue() {
                // Copies the model's classes into a new list so removing the owner class does not
                // touch the model's own list.
                List<ActiveObjectClass> list = new ArrayList<ActiveObjectClass>(model.getActiveObjectClasses());
                list.remove(aoc);
                return list;
            }
        };


        selectedClass = new Property<ActiveObjectClass>() {
            @Override
            public boolean set(ActiveObjectClass value) {
                // The value must be non-null past this point: its name is read when there is an
                // owner and collectParameters reads its parameters.
                if (!super.set(value)) return false;

                if (aoc != null) {
                    updateDefaultAgentName(value.getName());
                }

                parameters.set(collectParameters(value));
                return true;
            }

            @Override
            public ActiveObjectClass initialValue() {
                // Defaults to the first available class, or null when the model has no class
                // besides the owner.
                if (availableClasses.get().size() != 0) {
                    return availableClasses.get().get(0);
                } else {
                    return null;
                }
            }
        };

        useActiveClass = new Property<Boolean>() {
            @Override
            public Boolean initialValue() {
                return new Boolean(false);
            }

            @Override
            public boolean set(Boolean value) {
                if (!super.set(value)) return false;


                // Turning on loads the selected class's parameters and names the default agent
                // after that class; turning off empties the parameters and names it after
                // elementName.
                if (value) {
                    parameters.set(collectParameters(selectedClass.get()));

                    if (aoc != null) {
                        updateDefaultAgentName(selectedClass.get().getName());
                    }
                } else {
                    parameters.set(new ArrayList<ValueSpec>());

                    if (aoc != null) {
                        updateDefaultAgentName(elementName.get());
                    }
                }
                return true;
            }
        };
    }

    public AgentCreationModel(Model model) {
        this(model, null);
    }

    private List<ValueSpec> copyParameters(List<ValueSpec> parameteres) {
        List<ValueSpec> copy = new ArrayList<ValueSpec>();
        for (ValueSpec p : parameteres) {
            // Works on a clone of each spec and gives the clone's options list a free name from
            // the model; specs without a pattern are copied as they are.
            p = p.clone();
            NamedStringList options = p.getPattern();
            if (options != null) {
                options.setName(model.getFreeElementName(options.getName()));
            }
            copy.add(p);
        }
        return copy;
    }

    /**
     * Builds one spec per non-method parameter with its type as label, then appends the
     * superclass's specs by recursion; if B extends A, B has p and q and A has r, the result is
     * [p, q, r].
     */
    private List<ValueSpec> collectParameters(ActiveObjectClass aoc) {
        List<ValueSpec> parameters = new ArrayList<ValueSpec>();
        List<Parameter> agentParameters = aoc.getParameters();

        for (Parameter parameter : agentParameters) {
            if(ModelUtilities.isMethod(parameter)){
                continue;
            }
            ValueSpec value = new ValueSpec.ValueSpecBuilder(parameter.getName())
                    .withLabel(parameter.getType())
                    .build();
            fillOptions(value);
            parameters.add(value);
        }

        ClassReference ref = aoc.getExtendsReference();

        // The extends reference is followed only when it resolves to an ActiveObjectClass; any
        // other superclass contributes nothing.
        if (ref != null && ref.getClassElement() != null && ref.getClassElement() instanceof ActiveObjectClass) {
            ActiveObjectClass superClass = (ActiveObjectClass) ref.getClassElement();

            parameters.addAll(collectParameters(superClass));
        }

        return parameters;
    }

    private void fillOptions(ValueSpec value) {
        // The label holds the parameter's type name, which doubles as the name of an options list
        // in the model.
        String valueOptions = value.getLabel();
        Model m = model.getModel();
        OptionsList list = m.findOptionsList(valueOptions);
        // Types without a matching options list leave the spec unchanged.
        if(list == null){
            return;
        }
        List<MutablePair<String, String>> pairs = new ArrayList<MutablePair<String, String>>();
        List<String>options = new ArrayList<String>();
        // Each option yields an entry pairing its name with a null value and, in the same order,
        // an item of a pattern list named after the options list.
        for (Option option : list.getOptions()) {
            String string = option.getName();
            pairs.add(new MutablePair<String, String>(string, null));
            options.add(string);
        }
        value.setEntries(pairs);
        value.setPattern(new NamedStringList(list.getName(), options));
    }

    /**
     * Returns a reference only when a library is required, a workspace exists, the model holds no
     * resolved reference with the usage's package as library name, and some workspace library has
     * that Java package name; otherwise null.
     */
    public LibraryReference findLibraryReference(){
        if(!libraryRequired.get()) return null;

        String library = flowChartsUsage.get().getLibraryPackageName();
        MiremexWorkspace workspace = MiremexWorkspace.getWorkspace();
        if(workspace == null) return null;
        for(LibraryReference ref : model.getRequiredLibraries()){
            // Unresolved references with a matching name do not count, so the search continues
            // past them.
            if(ref.isResolved() && ref.getLibraryName().equals(library)) return null;
        }
        //not found, so we need to create a new reference
        for(Library lib : workspace.getLibraries()){
            if(lib.getJavaPackageName().equals(library))
                return new LibraryReference(lib);
        }
        return null;
    }

    public Model getModel() {
        return model;
    }

    public ActiveObjectClass getActiveObjectClass() {
        return ownerClass;
    }

    private void updateDefaultAgentName(String value) {
        if (ownerClass != null) {
            // Lower-cases the first letter and, in POPULATION mode, appends "s" before asking the
            // owner for a free name: "Truck" becomes "trucks" in POPULATION mode and "truck" in
            // any other mode.
            defaultAgentName.set(ownerClass.getFreeElementName(StringUtilities.toLowerCaseFirstLetter(value) + (creationMode.get() == AgentScope.POPULATION ? "s" : "")));
        }
    }

}
