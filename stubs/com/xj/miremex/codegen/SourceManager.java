/*
 * Plain stand-in of the MireMex code generator (com.xj.miremex.codegen), which is not in this
 * repository. For each model class it writes a plain Java class that holds each element's code
 * in a region marked with that element (see GlobalMarkerStorage), so that the Java editor's
 * markers lead back to the elements. It simulates nothing: the classes hold the elements' code
 * only, for the Java editor and the compiler.
 */
package com.xj.miremex.codegen;

import com.xj.miremex.codegen.markup.GlobalMarkerStorage;
import com.xj.miremex.codegen.markup.JavaResource;
import com.xj.miremex.objectmodel.elements.AbstractModelElement;
import com.xj.miremex.objectmodel.elements.ActiveObjectClass;
import com.xj.miremex.objectmodel.elements.ClassPathEntry;
import com.xj.miremex.objectmodel.elements.IContainer;
import com.xj.miremex.objectmodel.elements.JavaClass;
import com.xj.miremex.objectmodel.elements.MethodArgument;
import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.objectmodel.elements.experiment.CustomExperiment;
import com.xj.miremex.objectmodel.elements.experiment.Experiment;
import com.xj.miremex.objectmodel.elements.experiment.IExperiment;
import com.xj.miremex.objectmodel.elements.graphical.Function;
import com.xj.miremex.objectmodel.elements.graphical.ReturnModificatorEnum;
import com.xj.miremex.objectmodel.elements.graphical.variables.DynamicVariable;
import com.xj.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.xj.miremex.objectmodel.elements.graphical.variables.PlainVariable;
import com.xj.miremex.objectmodel.elements.graphical.variables.Variable;
import com.xj.miremex.objectmodel.elements.util.ModelUtilities;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.JavaCore;

/**
 * Writes the Java sources of one model into one Eclipse Java project of the workspace: the
 * model's own project, whose Java classes the Java editor edits, or the project that the build
 * compiles. Each model class (agent type, experiment, Java class) gets one source,
 * {@code <package>/<Class>.java} in the folder {@link #SOURCE_FOLDER}, where the package is the
 * model's Java package:
 * <ul>
 * <li>a Java class: its text, after the package declaration;</li>
 * <li>an agent type or experiment: a class with a field for each variable and parameter (its
 * initial value, default value or formula as the initializer) and a method for each function;</li>
 * <li>a custom experiment: a class whose {@code run()} method holds its code.</li>
 * </ul>
 * Both projects get the same text for a class, so that a place in one is the same place in the
 * other.
 */
public class SourceManager {

    /** The source folder of the generated sources in the project. */
    public static final String SOURCE_FOLDER = "src.generated"; //$NON-NLS-1$

    /** The sub-package of the classes that start a model exported to Forio. */
    private static final String FORIO_PACKAGE = "forio"; //$NON-NLS-1$

    private static volatile int logBufferLength;

    private final Model model;
    private final boolean forBuild;
    private volatile long mode;
    private final Map<AbstractModelElement, JavaResource> resources = new IdentityHashMap<AbstractModelElement, JavaResource>();

    /**
     * The manager of the model's own project.
     *
     * @param mode the flags of the licence that the generated code is written under
     */
    public SourceManager(Model model, long mode) {
        this(model, mode, false);
    }

    /**
     * @param mode the flags of the licence that the generated code is written under
     * @param forBuild whether the manager writes into the project that the build compiles
     */
    public SourceManager(Model model, long mode, boolean forBuild) {
        this.model = model;
        this.mode = mode;
        this.forBuild = forBuild;
    }

    /**
     * The length of the log buffer of the generated models; 0 for none.
     */
    public static void setLogBufferLength(int length) {
        logBufferLength = length;
    }

    /**
     * Sets the flags of the licence that the code is generated under from now on.
     */
    public void setMode(long mode) {
        this.mode = mode;
    }

    public Model getModel() {
        return model;
    }

    /**
     * The project of the workspace that the manager writes into (a handle: the project is made on
     * the first generation). Its name is made of the model's package and id, with "_build" for the
     * build's project.
     */
    public IProject getEclipseProject() {
        String name = model.getJavaPackageName() + '_' + model.getId() + (forBuild ? "_build" : ""); //$NON-NLS-1$ //$NON-NLS-2$
        return ResourcesPlugin.getWorkspace().getRoot().getProject(name);
    }

    /**
     * The model class whose source holds the element's code: the nearest of the element and its
     * parents that is an agent type, an experiment or a Java class; null for none.
     */
    public static AbstractModelElement findClassElement(AbstractModelElement element) {
        for (AbstractModelElement e = element; e != null && !(e instanceof Model); e = e.getParent()) {
            if (isClassElement(e)) {
                return e;
            }
        }
        return null;
    }

    private static boolean isClassElement(AbstractModelElement element) {
        return element instanceof ActiveObjectClass || element instanceof Experiment || element instanceof CustomExperiment
                || element instanceof JavaClass;
    }

    /**
     * The source that holds the element's code, or null when the element belongs to no model class
     * of this manager's model. A class renamed since gets a new resource, on its new file.
     */
    public synchronized JavaResource getJavaResource(AbstractModelElement element) {
        AbstractModelElement classElement = findClassElement(element);
        if (classElement == null || classElement.getModel() != model || classElement.getName() == null) {
            return null;
        }
        IFile file = getSourceFile(classElement);
        JavaResource resource = resources.get(classElement);
        if (resource == null || !resource.getSourceFile().equals(file)) {
            if (resource != null) {
                resource.dispose();
            }
            resource = new JavaResource(classElement, file);
            resources.put(classElement, resource);
        }
        return resource;
    }

    /**
     * Lets the source of the class go and makes a new one, on the file of the class's current
     * name.
     */
    public synchronized void recreateJavaResource(AbstractModelElement classElement) {
        JavaResource old = resources.remove(classElement);
        if (old != null) {
            old.dispose();
        }
        getJavaResource(classElement);
    }

    private IFile getSourceFile(AbstractModelElement classElement) {
        return getPackageFolder().getFile(classElement.getName() + ".java"); //$NON-NLS-1$
    }

    private IFolder getPackageFolder() {
        return getEclipseProject().getFolder(SOURCE_FOLDER).getFolder(model.getJavaPackageName());
    }

    /**
     * Writes the sources of all model classes of the model that are not left out of the build,
     * and deletes those of classes that it no longer has.
     *
     * @param monitor the progress monitor, or null
     * @param generateForio whether to write the class that starts the experiment on Forio too
     * @param experiment the experiment that the Forio class starts
     * @throws IllegalStateException when the project or a source cannot be written
     */
    public void generateAllSources(IProgressMonitor monitor, boolean generateForio, IExperiment experiment) {
        try {
            prepareProject(monitor);
            Set<IFile> written = new HashSet<IFile>();
            for (AbstractModelElement child : model.getChildren()) {
                if (isClassElement(child) && !child.isExcludeFromBuild() && child.getName() != null) {
                    JavaResource resource = getJavaResource(child);
                    resource.write(generateText(child), monitor);
                    written.add(resource.getSourceFile());
                }
            }
            IFolder folder = getPackageFolder();
            if (folder.exists()) {
                for (IResource member : folder.members()) {
                    if (member instanceof IFile && "java".equals(member.getFileExtension()) && !written.contains(member)) { //$NON-NLS-1$
                        member.delete(true, monitor);
                    }
                }
            }
            if (generateForio && experiment instanceof AbstractModelElement) {
                writeForioSource((AbstractModelElement) experiment, monitor);
            }
        } catch (CoreException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /**
     * Writes the source of one Java class.
     *
     * @throws IllegalStateException when the project or the source cannot be written
     */
    public void generateJavaClassSource(JavaClass javaClass) {
        try {
            prepareProject(null);
            JavaResource resource = getJavaResource(javaClass);
            if (resource != null) {
                resource.write(generateText(javaClass), null);
                // a manager made for this call alone lets the file's buffer go again
                if (this != model.getSourceManager() && this != model.getSourceManagerForBuild()) {
                    resource.dispose();
                }
            }
        } catch (CoreException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /**
     * Writes the source of one model class again, when it was written before.
     *
     * @throws IllegalStateException when the source cannot be written
     */
    public void regenerateSource(AbstractModelElement classElement) {
        JavaResource resource = getJavaResource(classElement);
        if (resource != null && resource.getSourceFile().exists()) {
            try {
                resource.write(generateText(classElement), null);
            } catch (CoreException e) {
                throw new IllegalStateException(e.getMessage(), e);
            }
        }
    }

    /**
     * Deletes the classes written for Forio.
     *
     * @param experiment the experiment they start
     * @param monitor the progress monitor, or null
     * @throws IllegalStateException when they cannot be deleted
     */
    public void removeForioSources(IExperiment experiment, IProgressMonitor monitor) {
        IFolder folder = getPackageFolder().getFolder(FORIO_PACKAGE);
        try {
            if (folder.exists()) {
                folder.delete(true, monitor);
            }
        } catch (CoreException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    private void writeForioSource(AbstractModelElement experiment, IProgressMonitor monitor) throws CoreException {
        String name = experiment.getName() + "Forio"; //$NON-NLS-1$
        StringBuilder text = new StringBuilder();
        text.append("package ").append(model.getJavaPackageName()).append('.').append(FORIO_PACKAGE).append(";\n\n"); //$NON-NLS-1$ //$NON-NLS-2$
        text.append("/**\n * Starts the experiment ").append(experiment.getName()).append(" on Forio.\n */\n"); //$NON-NLS-1$ //$NON-NLS-2$
        text.append("public class ").append(name).append(" {\n\n"); //$NON-NLS-1$ //$NON-NLS-2$
        text.append("    public static void main(String[] args) {\n"); //$NON-NLS-1$
        text.append("        new ").append(model.getJavaPackageName()).append('.').append(experiment.getName()).append("()"); //$NON-NLS-1$ //$NON-NLS-2$
        text.append(experiment instanceof CustomExperiment ? ".run();\n" : ";\n"); //$NON-NLS-1$ //$NON-NLS-2$
        text.append("    }\n}\n"); //$NON-NLS-1$
        JavaResource resource = new JavaResource(experiment, getPackageFolder().getFolder(FORIO_PACKAGE).getFile(name + ".java")); //$NON-NLS-1$
        try {
            resource.write(text.toString(), monitor);
        } finally {
            resource.dispose();
        }
    }

    /**
     * Makes the project a Java project with the generated sources, the Java runtime, the projects
     * of the models whose libraries the model uses and the model's own class path.
     */
    private void prepareProject(IProgressMonitor monitor) throws CoreException {
        IProject project = getEclipseProject();
        if (!project.exists()) {
            project.create(monitor);
        }
        if (!project.isOpen()) {
            project.open(monitor);
        }
        if (!project.hasNature(JavaCore.NATURE_ID)) {
            IProjectDescription description = project.getDescription();
            List<String> natures = new ArrayList<String>(Arrays.asList(description.getNatureIds()));
            natures.add(JavaCore.NATURE_ID);
            description.setNatureIds(natures.toArray(new String[natures.size()]));
            project.setDescription(description, monitor);
        }
        IFolder sources = project.getFolder(SOURCE_FOLDER);
        if (!sources.exists()) {
            sources.create(true, true, monitor);
        }
        List<IClasspathEntry> entries = new ArrayList<IClasspathEntry>();
        entries.add(JavaCore.newSourceEntry(sources.getFullPath()));
        entries.add(JavaCore.newContainerEntry(new Path("org.eclipse.jdt.launching.JRE_CONTAINER"))); //$NON-NLS-1$
        for (Object dependency : ModelUtilities.getDeepDependendencies(model)) {
            Model used = (Model) dependency;
            SourceManager manager = forBuild ? used.getSourceManagerForBuild() : used.getSourceManager();
            entries.add(JavaCore.newProjectEntry(manager.getEclipseProject().getFullPath()));
        }
        for (ClassPathEntry entry : model.getClassPathEntries()) {
            File file = new File(entry.getLocation());
            if (!file.isAbsolute() && model.getModelFolder() != null) {
                file = new File(model.getModelFolder(), entry.getLocation());
            }
            entries.add(JavaCore.newLibraryEntry(IPath.fromOSString(file.getAbsolutePath()), null, null));
        }
        JavaCore.create(project).setRawClasspath(entries.toArray(new IClasspathEntry[entries.size()]),
                project.getFullPath().append("bin"), monitor); //$NON-NLS-1$
    }

    /**
     * The text of the source of a model class.
     */
    private String generateText(AbstractModelElement classElement) {
        StringBuilder text = new StringBuilder();
        text.append("package ").append(model.getJavaPackageName()).append(";\n"); //$NON-NLS-1$ //$NON-NLS-2$
        if (classElement instanceof JavaClass) {
            String code = ((JavaClass) classElement).getText();
            text.append(GlobalMarkerStorage.beginMark(classElement, "Text")).append('\n'); //$NON-NLS-1$
            text.append(code == null ? "" : code).append('\n'); //$NON-NLS-1$
            text.append(GlobalMarkerStorage.endMark(classElement, "Text")).append('\n'); //$NON-NLS-1$
            return text.toString();
        }
        text.append("\n/**\n * ").append(classElement.getObjectTypeName()).append(' ').append(classElement.getName()); //$NON-NLS-1$
        text.append(" of the model ").append(model.getName()).append(".\n */\n"); //$NON-NLS-1$ //$NON-NLS-2$
        text.append("public class ").append(classElement.getName()).append(' '); //$NON-NLS-1$
        text.append(GlobalMarkerStorage.beginMark(classElement, null)).append("{\n\n"); //$NON-NLS-1$
        if (classElement instanceof CustomExperiment) {
            text.append("    public void run() "); //$NON-NLS-1$
            appendBody(text, classElement, "Code", ((CustomExperiment) classElement).getCode()); //$NON-NLS-1$
        } else {
            appendMembers(text, (IContainer) classElement);
        }
        text.append('}').append(GlobalMarkerStorage.endMark(classElement, null)).append('\n');
        return text.toString();
    }

    private void appendMembers(StringBuilder text, IContainer container) {
        for (AbstractModelElement element : container.getChildren()) {
            if (element.isExcludeFromBuild() || element.getName() == null) {
                continue;
            }
            if (element instanceof Function) {
                appendFunction(text, (Function) element);
            } else if (element instanceof Variable) {
                appendVariable(text, (Variable) element);
            }
            if (element instanceof IContainer && !isClassElement(element)) {
                appendMembers(text, (IContainer) element);
            }
        }
    }

    private void appendFunction(StringBuilder text, Function function) {
        text.append("    "); //$NON-NLS-1$
        if (function.getCustomModifierCode() != null && function.getCustomModifierCode().length() > 0) {
            text.append(function.getCustomModifierCode()).append(' ');
        }
        text.append(function.getAccess()).append(function.isStaticFunction() ? " static " : " "); //$NON-NLS-1$ //$NON-NLS-2$
        boolean returns = function.getReturnModificator() == ReturnModificatorEnum.RETURNS_VALUE && function.getReturnType() != null
                && function.getReturnType().trim().length() > 0;
        text.append(returns ? function.getReturnType() : "void").append(' ').append(function.getName()).append('('); //$NON-NLS-1$
        List<MethodArgument> arguments = function.getArguments();
        for (int i = 0; i < arguments.size(); i++) {
            text.append(i == 0 ? "" : ", ").append(arguments.get(i).getType()).append(' ').append(arguments.get(i).getName()); //$NON-NLS-1$ //$NON-NLS-2$
        }
        text.append(") "); //$NON-NLS-1$
        appendBody(text, function, "Body", function.getBody()); //$NON-NLS-1$
    }

    private static void appendBody(StringBuilder text, AbstractModelElement element, String propertyName, String code) {
        text.append(GlobalMarkerStorage.beginMark(element, propertyName)).append("{\n"); //$NON-NLS-1$
        text.append(code == null ? "" : code).append("\n    }"); //$NON-NLS-1$ //$NON-NLS-2$
        text.append(GlobalMarkerStorage.endMark(element, propertyName)).append("\n\n"); //$NON-NLS-1$
    }

    private void appendVariable(StringBuilder text, Variable variable) {
        String type = variable.getType();
        if (type == null || type.trim().length() == 0) {
            type = variable instanceof DynamicVariable ? "double" : "Object"; //$NON-NLS-1$ //$NON-NLS-2$
        }
        boolean array = !variable.getDimensions().isEmpty();
        for (int i = 0; i < variable.getDimensions().size(); i++) {
            type += "[]"; //$NON-NLS-1$
        }
        String propertyName = null;
        String code = null;
        if (variable instanceof Parameter) {
            propertyName = "Default Value"; //$NON-NLS-1$
            code = ((Parameter) variable).getDefaultValue();
        } else if (variable instanceof PlainVariable) {
            propertyName = "Initial Value"; //$NON-NLS-1$
            code = ((PlainVariable) variable).getInitialValue();
        } else if (variable instanceof DynamicVariable) {
            propertyName = "Formula"; //$NON-NLS-1$
            code = ((DynamicVariable) variable).getFormula();
        }
        text.append("    "); //$NON-NLS-1$
        if (variable.getCustomModifierCode() != null && variable.getCustomModifierCode().length() > 0) {
            text.append(variable.getCustomModifierCode()).append(' ');
        }
        text.append(variable.getAccessType()).append(' ').append(type).append(' ').append(variable.getName());
        if (!array && code != null && code.trim().length() > 0) {
            text.append(" = ").append(GlobalMarkerStorage.beginMark(variable, propertyName)).append('(').append(code).append(')'); //$NON-NLS-1$
            text.append(GlobalMarkerStorage.endMark(variable, propertyName));
        }
        text.append(";\n\n"); //$NON-NLS-1$
    }
}
