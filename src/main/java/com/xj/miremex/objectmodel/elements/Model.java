package com.xj.miremex.objectmodel.elements;

import com.xj.miremex.codegen.SourceManager;
import com.xj.miremex.objectmodel.elements.dimension.Dimension;
import com.xj.miremex.objectmodel.elements.experiment.CustomExperiment;
import com.xj.miremex.objectmodel.elements.experiment.Experiment;
import com.xj.miremex.objectmodel.elements.experiment.compareruns.CompareRunsExperiment;
import com.xj.miremex.objectmodel.elements.experiment.optimization.OptimizationExperiment;
import com.xj.miremex.objectmodel.elements.experiment.paramvariation.ParamVariationExperiment;
import com.xj.miremex.objectmodel.elements.experiment.simulation.SimulationExperiment;
import com.xj.miremex.objectmodel.elements.library.Library;
import com.xj.miremex.objectmodel.elements.options.OptionsList;
import com.xj.miremex.objectmodel.elements.references.LibraryReference;
import com.xj.miremex.objectmodel.elements.util.StringUtilities;
import com.xj.miremex.objectmodel.support.ClassPathManager;
import com.xj.miremex.objectmodel.support.indication.Indicator;
import com.xj.miremex.objectmodel.support.indication.IndicatorTypeEnum;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.jobs.ILock;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;

/**
 * A model, kept in its model file inside the model folder. Its children are its classes,
 * experiments, libraries and the other elements of the model tree.
 */
public class Model extends AbstractContainerElement implements IPackage {

    private static final ILock projectLock = Job.getJobManager().newLock();

    private transient String fileName;
    private transient String modelFolder;
    private transient String svnFileRevision;
    private transient String cvsFileRevision;
    private transient boolean dirty;
    private final List<LibraryReference> requiredLibraries = new ArrayList<LibraryReference>();

    /**
     * The lock that a change of the models takes, such as a rename with the code it changes.
     */
    public static ILock getProjectLock() {
        return projectLock;
    }

    /**
     * The Java package of the code generated for the model, made from its name.
     */
    public String getJavaPackageName() {
        return StringUtilities.createPackageName(getName());
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getModelFolder() {
        return modelFolder;
    }

    public void setModelFolder(String modelFolder) {
        this.modelFolder = modelFolder;
    }

    /** The unit of the model's time, kept in the model's file; "seconds" when the file names none. */
    private String timeUnits = "seconds"; //$NON-NLS-1$

    /**
     * The unit that the model's times are in, such as the start and stop times of its experiments.
     */
    public String getTimeUnits() {
        return timeUnits;
    }

    /**
     * The SVN revision of the model file, as "revision date author", or null when the model is
     * not under SVN.
     */
    public String getSvnFileRevision() {
        return svnFileRevision;
    }

    public void setSvnFileRevision(String svnFileRevision) {
        this.svnFileRevision = svnFileRevision;
    }

    /**
     * The CVS revision of the model file, or null when the model is not under CVS.
     */
    public String getCvsFileRevision() {
        return cvsFileRevision;
    }

    public void setCvsFileRevision(String cvsFileRevision) {
        this.cvsFileRevision = cvsFileRevision;
    }

    /**
     * Whether the model has changes that are not saved to its file yet.
     */
    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    /** The version of the simulation engine that the model is written for; null for the current one. */
    private String engineVersion;

    public void setEngineVersion(String engineVersion) {
        this.engineVersion = engineVersion;
    }

    public List<Library> getLibraries() {
        return getChildren(Library.class);
    }

    public List<JavaClass> getJavaClasses() {
        return getChildren(JavaClass.class);
    }

    public List<ActiveObjectClass> getActiveObjectClasses() {
        return getChildren(ActiveObjectClass.class);
    }

    public String[] getActiveObjectClassNames() {
        List<ActiveObjectClass> classes = getActiveObjectClasses();
        String[] names = new String[classes.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = classes.get(i).getName();
        }
        return names;
    }

    /**
     * The experiments that run an agent type of the model, of every kind but the custom ones.
     */
    public List<Experiment> getExperiments() {
        return getChildren(Experiment.class);
    }

    public List<SimulationExperiment> getSimulationExperiments() {
        return getChildren(SimulationExperiment.class);
    }

    public List<OptimizationExperiment> getOptimizationExperiments() {
        return getChildren(OptimizationExperiment.class);
    }

    public List<ParamVariationExperiment> getParamVariationExperiments() {
        return getChildren(ParamVariationExperiment.class);
    }

    public List<CompareRunsExperiment> getCompareRunsExperiments() {
        return getChildren(CompareRunsExperiment.class);
    }

    public List<CustomExperiment> getCustomExperiments() {
        return getChildren(CustomExperiment.class);
    }

    public List<Dimension> getDimensions() {
        return getChildren(Dimension.class);
    }

    public List<OptionsList> getOptionsLists() {
        return getChildren(OptionsList.class);
    }

    /**
     * @return the options list of the model with that name, or null
     */
    public OptionsList findOptionsList(String name) {
        for (OptionsList list : getOptionsLists()) {
            if (list.getName() != null && list.getName().equals(name)) {
                return list;
            }
        }
        return null;
    }

    /**
     * The libraries that the model uses, in the order they were added.
     */
    public List<LibraryReference> getRequiredLibraries() {
        return Collections.unmodifiableList(requiredLibraries);
    }

    /**
     * Adds the reference and fires "Required Libraries" with it as new value.
     */
    public void addRequiredLibrary(LibraryReference library) {
        requiredLibraries.add(library);
        firePropertyChange("Required Libraries", null, library); //$NON-NLS-1$
    }

    /**
     * Removes the reference and fires "Required Libraries" with it as old value.
     */
    public void removeRequiredLibrary(LibraryReference library) {
        if (requiredLibraries.remove(library)) {
            firePropertyChange("Required Libraries", library, null); //$NON-NLS-1$
        }
    }

    private final List<Model> requiredModels = new ArrayList<Model>();

    /**
     * Makes the model use another one, e.g. one whose class a class of this model extends, and
     * fires "Required Models" with it as new value. A model already used, and the model itself,
     * are not added again.
     */
    public void addRequiredModel(Model model) {
        if (model != this && !requiredModels.contains(model)) {
            requiredModels.add(model);
            firePropertyChange("Required Models", null, model); //$NON-NLS-1$
        }
    }

    private final List<ClassPathEntry> classPathEntries = new ArrayList<ClassPathEntry>();

    /**
     * The jar files and folders that the model adds to its class path, in their order. The list is
     * the model's own: a change to it changes the model's class path.
     */
    public List<ClassPathEntry> getClassPathEntries() {
        return classPathEntries;
    }

    /** The generators of the model's two projects: its own, and the one the build compiles. */
    private transient SourceManager sourceManager;
    private transient SourceManager sourceManagerForBuild;
    /** Whether the model was built since its last change. */
    private transient volatile boolean built;
    /** Whether the build's project holds the sources of the model's last build. */
    private transient volatile boolean generatedForBuild;
    /** 1 while the sources of a build are generated, else 0. */
    private transient volatile int generationMode;

    /**
     * The generator of the sources of the model's own project, whose Java classes the Java editor
     * edits.
     */
    public synchronized SourceManager getSourceManager() {
        if (sourceManager == null || sourceManager.getModel() != this) {
            sourceManager = new SourceManager(this, 0L, false);
        }
        return sourceManager;
    }

    /**
     * The generator of the sources of the project that the build compiles.
     */
    public synchronized SourceManager getSourceManagerForBuild() {
        if (sourceManagerForBuild == null || sourceManagerForBuild.getModel() != this) {
            sourceManagerForBuild = new SourceManager(this, 0L, true);
        }
        return sourceManagerForBuild;
    }

    /**
     * The model's own project of the workspace (see {@link #getSourceManager()}).
     */
    public IProject getEclipseProject() {
        return getSourceManager().getEclipseProject();
    }

    /**
     * The project of the workspace that the build compiles (see {@link #getSourceManagerForBuild()}).
     */
    public IProject getEclipseProjectForBuild() {
        return getSourceManagerForBuild().getEclipseProject();
    }

    /**
     * The model's own project as a Java project, in which the code completion finds types.
     */
    public IJavaProject getJavaProject() {
        return JavaCore.create(getEclipseProject());
    }

    /**
     * Whether the model was built since it last changed.
     */
    public boolean isBuilt() {
        return built;
    }

    public void setBuilt(boolean built) {
        this.built = built;
    }

    public void setGeneratedForBuild(boolean generatedForBuild) {
        this.generatedForBuild = generatedForBuild;
    }

    /**
     * @param generationMode 1 while the sources of a build are generated, else 0
     */
    public void setGenerationMode(int generationMode) {
        this.generationMode = generationMode;
    }

    private String description = ""; //$NON-NLS-1$
    private transient ClassPathManager classPathManager;

    /**
     * The model's description, which the hosting and RTM exports publish; "" when none is written.
     */
    public String getDescription() {
        return description == null ? "" : description; //$NON-NLS-1$
    }

    /**
     * The class path of the model; the same one while the model lives (a copy of the model gets
     * its own).
     */
    public synchronized ClassPathManager getClassPathManager() {
        if (classPathManager == null || classPathManager.getModel() != this) {
            classPathManager = new ClassPathManager(this);
        }
        return classPathManager;
    }

    /**
     * Whether the model (with its elements, when includeChildren) has a problem of error severity.
     */
    public boolean hasErrors(boolean includeChildren) {
        for (Indicator indicator : getIndicators(includeChildren)) {
            if (indicator.getType() == IndicatorTypeEnum.ERROR) {
                return true;
            }
        }
        return false;
    }

    private <T extends AbstractModelElement> List<T> getChildren(Class<T> type) {
        List<T> children = new ArrayList<T>();
        for (AbstractModelElement child : getChildren()) {
            if (type.isInstance(child)) {
                children.add(type.cast(child));
            }
        }
        return children;
    }
}
