package com.xj.miremex.objectmodel.elements.references;

import com.xj.miremex.objectmodel.elements.AbstractModelElement;
import com.xj.miremex.objectmodel.elements.MiremexWorkspace;
import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.objectmodel.elements.library.Library;

/**
 * A reference to a class of a model or a library, such as the agent type of an embedded object,
 * known by its Java package and its class name. It is resolved while the class is part of its
 * model or library, open in the workspace; once the class is deleted or its model closed, the
 * reference keeps the names it last had.
 */
public class ClassReference implements IReference {

    private AbstractModelElement classElement;
    private String packageName;
    private String className;

    /**
     * For the model file reader, which sets the fields.
     */
    protected ClassReference() {
    }

    public ClassReference(AbstractModelElement classElement) {
        this.classElement = classElement;
        packageName = packageOf(classElement);
        className = classElement.getName();
    }

    private static String packageOf(AbstractModelElement element) {
        if (element.getParent() instanceof Library) {
            return ((Library) element.getParent()).getJavaPackageName();
        }
        Model model = element.getModel();
        return model == null ? null : model.getJavaPackageName();
    }

    /**
     * Whether the class is still held by its model or library, and that is open in the workspace.
     */
    public boolean isResolved() {
        for (AbstractModelElement e = classElement == null ? null : classElement.getParent(); e != null; e = e.getParent()) {
            if (e instanceof MiremexWorkspace) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return the class, or null when the reference is not resolved
     */
    public AbstractModelElement getClassElement() {
        return isResolved() ? classElement : null;
    }

    /**
     * The Java package of the model or library that holds the class.
     */
    public String getPackageName() {
        if (isResolved()) {
            packageName = packageOf(classElement);
        }
        return packageName;
    }

    /**
     * The name of the class, which follows its renames.
     */
    public String getClassName() {
        if (isResolved()) {
            className = classElement.getName();
        }
        return className;
    }

    /**
     * The qualified name of the class, "package.Class", or the class name alone when it has no
     * package.
     */
    @Override
    public String formatName() {
        String pkg = getPackageName();
        return pkg == null || pkg.isEmpty() ? getClassName() : pkg + "." + getClassName(); //$NON-NLS-1$
    }
}
