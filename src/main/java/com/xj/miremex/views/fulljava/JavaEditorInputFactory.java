/*
 * Saves and restores JavaEditorInput across sessions. saveState writes one memento attribute whose
 * key is the element's kind name and whose value is its id in decimal. createElement finds that
 * key, parses the id, and searches every workspace model for an element of that kind with that id
 * to rebuild the input.
 */
package com.xj.miremex.views.fulljava;

import com.xj.miremex.actions.showin.ShowInJavaEditorAction;
import com.xj.miremex.application.MireMexUIPlugin;
import com.xj.miremex.objectmodel.elements.AbstractModelElement;
import com.xj.miremex.objectmodel.elements.MiremexWorkspace;
import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.objectmodel.elements.experiment.Experiment;
import com.xj.miremex.util.ErrorHandlingUtils;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.IElementFactory;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IMemento;

public class JavaEditorInputFactory implements IElementFactory {

    public IAdaptable createElement(IMemento memento) {
        ModelElementKind elementKind = readElementType(memento);

        if (elementKind == null) {
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), "Java editor uses unknown type. Only JavaClass and AbstractModelElement are allowed as input for Java editor");
            return null;
        }

        final String fullId = memento.getString(elementKind.toString());
        // A value that is not a decimal long makes parseLong throw NumberFormatException out of
        // this method.
        final long id = Long.parseLong(fullId);
        return findInput(elementKind, id);
    }

    @SuppressWarnings({"unchecked"})
    private ModelElementKind readElementType(IMemento memento) {
        Collection<String> keys = ModelElementKind.getNames();
        keys.retainAll(Arrays.asList(memento.getAttributeKeys()));

        // Exactly one kind key must be present; none or several give null.
        if (keys.size() != 1) return null;

        return ModelElementKind.valueOf(new LinkedList<String>(keys).get(0));
    }

    private IFileEditorInput findInput(ModelElementKind kind, Long id) {
        IFileEditorInput input = null;

        for (Model model : getWorkspaceModels()) {
            for (AbstractModelElement element : kind.getElements(model)) {
                // The loop does not stop at a match, so with duplicate ids the last match wins;
                // with no match the result is null.
                if (element.getId() == id) {
                    // Java classes open in build mode 0 on the Text property with the show-in
                    // listener; other kinds open in build mode 1, which JavaEditorInput treats as
                    // not editable.
                    switch (kind) {
                        case JAVA_CLASS: input = createInput(element, 0, "Text", ShowInJavaEditorAction.getJavaEditorListener()); break;
                        default: input = createInput(element, 1, null, null);
                    }
                }
            }
        }
        return input;
    }

    private IFileEditorInput createInput(AbstractModelElement element, int buildMode, String property, IJavaEditorListener listener) {
        // Returns null when the resource for that build mode has no source file.
        if (element.getJavaResource(buildMode).getSourceFile() != null)
            return JavaEditorInput.create(element, property, buildMode, listener);
        else
            return null;
    }

    private Collection<Model> getWorkspaceModels() {
        return MiremexWorkspace.getWorkspace().getModels();
    }

    public static String getFactoryId() {
        return "com.xj.miremex.views.fulljava.JavaEditorInputFactory";
    }

    public static void saveState(IMemento memento, JavaEditorInput input) {
        AbstractModelElement element = input.getAbstractModelElement();
        Class elementClass = element.getClass();

        // Subclasses of Experiment are stored under the Experiment kind.
        if (element instanceof Experiment)
            elementClass = Experiment.class;

        ModelElementKind kind = ModelElementKind.fromClass(elementClass);

        // Elements whose class has no kind mapping are logged, and nothing is written.
        if (kind == null) {
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), "Info: ame - " + element + ", class - " + elementClass);
            return;
        }

        memento.putString(kind.toString(), Long.toString(element.getId()));
    }
}
