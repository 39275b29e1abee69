/*
 * Plain stand-in of part of the MireMex code generator (com.xj.miremex.codegen), which is not in
 * this repository.
 */
package com.xj.miremex.codegen;

import com.xj.miremex.objectmodel.elements.AbstractModelElement;
import com.xj.miremex.objectmodel.elements.MiremexWorkspace;
import com.xj.miremex.objectmodel.elements.Model;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Keeps the generated sources up to date while the models change: on a change of an element of an
 * open model, the model counts as not built, and the source of the element's class in the model's
 * own project is written again, if it was written before. A model opened in the workspace, and an
 * open model that a model class (a Java class, an agent type, an experiment) is added to, gets the
 * sources of its own project written, where the Java editor and its completion read them. Listening
 * starts when the class is first used.
 */
public final class ModelGenerationManager {

    private static volatile boolean disableEventListening;

    private static final PropertyChangeListener listener = new PropertyChangeListener() {
        @Override
        public void propertyChange(PropertyChangeEvent event) {
            if (disableEventListening || !(event.getSource() instanceof AbstractModelElement)) {
                return;
            }
            String property = event.getPropertyName();
            if ("Indicator added".equals(property) || "Indicator removed".equals(property) //$NON-NLS-1$ //$NON-NLS-2$
                    || "Model builded".equals(property)) { //$NON-NLS-1$
                return;
            }
            Object added = "Child added".equals(property) ? event.getNewValue() : null; //$NON-NLS-1$
            if (added instanceof Model) {
                generateAllSources((Model) added);
                return;
            }
            AbstractModelElement element = (AbstractModelElement) event.getSource();
            Model model = element.getModel();
            if (model == null) {
                return;
            }
            model.setBuilt(false);
            if (added instanceof AbstractModelElement && SourceManager.findClassElement((AbstractModelElement) added) == added) {
                generateAllSources(model);
            }
            AbstractModelElement classElement = SourceManager.findClassElement(element);
            if (classElement != null) {
                try {
                    model.getSourceManager().regenerateSource(classElement);
                } catch (RuntimeException e) {
                    logFailure("Cannot write the source of " + classElement.getName(), e); //$NON-NLS-1$
                }
            }
        }
    };

    static {
        MiremexWorkspace.getWorkspace().addPropertyChangeListener(listener);
    }

    private ModelGenerationManager() {
    }

    private static void generateAllSources(Model model) {
        try {
            model.getSourceManager().generateAllSources(null, false, null);
        } catch (RuntimeException e) {
            logFailure("Cannot write the sources of " + model.getName(), e); //$NON-NLS-1$
        }
    }

    private static void logFailure(String message, RuntimeException e) {
        ILog.of(ModelGenerationManager.class).log(new Status(IStatus.ERROR, "com.xj.miremex.ui", message, e)); //$NON-NLS-1$
    }

    /**
     * Stops or starts the updates of the sources, e.g. while many models are loaded at once.
     */
    public static void setDisableEventListening(boolean disable) {
        disableEventListening = disable;
    }
}
