package com.xj.miremex.objectmodel.elements;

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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.jobs.ILock;
import org.eclipse.core.runtime.jobs.Job;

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

    private final List<ClassPathEntry> classPathEntries = new ArrayList<ClassPathEntry>();

    /**
     * The jar files and folders that the model adds to its class path, in their order. The list is
     * the model's own: a change to it changes the model's class path.
     */
    public List<ClassPathEntry> getClassPathEntries() {
        return classPathEntries;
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
