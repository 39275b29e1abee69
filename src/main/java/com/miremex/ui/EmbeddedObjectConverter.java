package com.miremex.ui;

import com.miremex.ui.ConversionLogEntry.Severity;
import com.xj.miremex.objectmodel.elements.AbstractContainerElement;
import com.xj.miremex.objectmodel.elements.AbstractModelElement;
import com.xj.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.xj.miremex.objectmodel.elements.graphical.EmbeddedObjectPresentation;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.osgi.util.NLS;

/**
 * Converts embedded objects of an agent type: for each one it makes the element that replaces it
 * in the agent type, with the same name, agent type reference and statistics, and a presentation
 * of its own that replaces the old presentation. It changes no model element itself: the caller
 * deletes each source and creates its replacement (as one undoable command). An object that is
 * not inside the converted container is left as it is, with a warning in the conversion log.
 */
public class EmbeddedObjectConverter {

    /**
     * What a conversion made: each source element with the element that replaces it.
     */
    public static class ConversionResult {

        private final Map<EmbeddedObject, EmbeddedObject> convertedElements = new LinkedHashMap<EmbeddedObject, EmbeddedObject>();
        private final Map<AbstractModelElement, AbstractModelElement> additionalElements = new LinkedHashMap<AbstractModelElement, AbstractModelElement>();

        /**
         * Each embedded object converted, with its replacement, in the order they were given.
         */
        public Map<EmbeddedObject, EmbeddedObject> getConvertedElements() {
            return convertedElements;
        }

        /**
         * The other elements that the conversion replaces (the presentations of the converted
         * objects), each with its replacement.
         */
        public Map<AbstractModelElement, AbstractModelElement> getAdditionalElements() {
            return additionalElements;
        }
    }

    private final List<ConversionLogEntry> conversionLog = new ArrayList<ConversionLogEntry>();

    /**
     * Converts the embedded objects that lie inside the container (as its children or deeper).
     *
     * @param objects the embedded objects to convert
     * @param element the container whose objects are converted; the replacements go into it
     * @return what was converted, never null; empty when nothing could be converted
     */
    public ConversionResult convert(List<EmbeddedObject> objects, AbstractContainerElement element) {
        ConversionResult result = new ConversionResult();
        for (EmbeddedObject object : objects) {
            if (!isInside(object, element)) {
                conversionLog.add(new ConversionLogEntry(Severity.WARNING, object,
                        NLS.bind(CommandLabels.embeddedObjectNotConverted, element.getName())));
                continue;
            }
            EmbeddedObject converted;
            try {
                converted = object.clone();
            } catch (CloneNotSupportedException e) {
                // Model elements are Cloneable.
                throw new IllegalStateException(e);
            }
            result.getConvertedElements().put(object, converted);
            // The presentation goes with its object; it is replaced only when it is in the model.
            EmbeddedObjectPresentation presentation = object.getPresentation();
            if (presentation != null && presentation.getParent() != null) {
                result.getAdditionalElements().put(presentation, converted.getPresentation());
            }
        }
        return result;
    }

    /**
     * The messages of the conversions made so far, in their order; empty when all went well.
     */
    public List<ConversionLogEntry> getConversionLog() {
        return conversionLog;
    }

    private static boolean isInside(AbstractModelElement object, AbstractContainerElement container) {
        for (AbstractModelElement parent = object.getParent(); parent != null; parent = parent.getParent()) {
            if (parent == container) {
                return true;
            }
        }
        return false;
    }
}
