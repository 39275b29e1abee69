/*
 * File editor input that ties a source file to a model element, a property name, a build mode and
 * an optional listener. Only build mode 0 is editable, and edits reach the model through
 * fireContentsChanged. The input saves itself through JavaEditorInputFactory, whose id it reports,
 * so the workbench can restore it.
 */
package com.xj.miremex.views.fulljava;

import com.xj.miremex.codegen.markup.JavaResource;
import com.xj.miremex.objectmodel.elements.AbstractModelElement;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.Position;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.part.FileEditorInput;

public class JavaEditorInput extends FileEditorInput implements IPersistableElement {

    private AbstractModelElement modelElement;
    private String propertyName;
    private int buildMode;
    private IJavaEditorListener listener = null;
    private Position position = null;
    

    public JavaEditorInput(IFile file, AbstractModelElement modelElement, String propertyName, int buildMode,  IJavaEditorListener listener) {
        super(file);
        this.modelElement = modelElement;
        this.propertyName = propertyName;
        this.buildMode = buildMode;
        this.listener = listener;


        // Registers this input with the element's Java resource only while that resource has no
        // compilation unit.
        if( modelElement.getJavaResource().getCompilationUnit() == null )
            modelElement.getJavaResource().setEditorInput(this);
    }

    public AbstractModelElement getAbstractModelElement()
    {
        return modelElement;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public int getBuildMode() {
        return buildMode;
    }

    public boolean fireContentsChanged(String newContent) {
        // Returns false when there is no listener, otherwise whatever the listener returns.
        return ( listener != null ) ? listener.contentsChanged(modelElement, propertyName, newContent) : false;
    }

    public boolean isEditable() {
        return (buildMode == 0);
    }

    public Position getPosition() {
        // A position set through setPosition takes precedence. Otherwise it is looked up in the
        // resource for this build mode, and without a property name there is none.
        if( position!=null )
            return position;

        return (propertyName == null) ? null : modelElement.getJavaResource(buildMode).getPosition(modelElement, propertyName);
    }

    public void setPosition(Position position) {
        this.position = position;
    }

    /**
     * Goes through create, so the source file is looked up again for the same element, property,
     * mode and listener.
     */
    public JavaEditorInput createInputForNewFile() {
        return create(modelElement, propertyName, buildMode, listener);
    }

    public static JavaEditorInput create(AbstractModelElement ame, String propertyName, int buildMode,  IJavaEditorListener listener) {
        JavaResource res = ame.getJavaResource(buildMode);
        // Without a resource for the build mode, the problem is printed to standard error and null
        // is returned, so callers must handle null.
        if( res == null ) {
            System.err.println("No java resource for "+ame);
            return null;
        }
        IFile file = res.getSourceFile();
        return new JavaEditorInput(file, ame, propertyName ,buildMode, listener);
    }

    public IJavaEditorListener getListener() {
        return listener;
    }

    public void saveState(IMemento memento) {
        JavaEditorInputFactory.saveState(memento, this);
    }

    public String getFactoryId() {
        return JavaEditorInputFactory.getFactoryId();
    }

    @Override
    public Object getAdapter(Class type) {
        if ( type.equals(AbstractModelElement.class) )
            return this.modelElement;
        // A String request yields the name of the element's model.
        if ( type.equals(String.class)  )
            return modelElement.getModel().getName();
        return super.getAdapter(type);
    }
}
