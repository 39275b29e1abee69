package com.xj.miremex.serialization;

import com.xj.miremex.objectmodel.elements.AbstractModelElement;
import com.xj.miremex.objectmodel.elements.ActiveObjectClass;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jdom.Element;

/**
 * Reads agent types kept as XML outside a model file, such as those of the palette and of
 * library files.
 */
public final class ActiveObjectClassSerializationUtil {

    private ActiveObjectClassSerializationUtil() {
    }

    /**
     * The agent type that the element holds, as a model file keeps it. Its references are resolved
     * first among the elements of the two tables, then among the open models and libraries.
     *
     * @param path where the XML comes from, named when it cannot be read
     * @param unresolved set to true when a reference of the agent type finds no element
     * @param modelElementsById elements of the model the agent type is read for, by id
     * @param libraryElementsById elements of the libraries it may use, by id
     * @throws SerializationException when the XML does not describe an agent type
     */
    public static ActiveObjectClass processActiveObjectClassElement(Element element, String path, AtomicBoolean unresolved,
            Map<Long, ? extends AbstractModelElement> modelElementsById, Map<Long, ? extends AbstractModelElement> libraryElementsById)
            throws SerializationException {
        Map<Long, AbstractModelElement> elementsById = new HashMap<Long, AbstractModelElement>(libraryElementsById);
        elementsById.putAll(modelElementsById);
        AbstractModelElement read;
        try {
            read = ObjectModelSerializerImpl.fromElement(element.getChild("Element"), elementsById, unresolved); //$NON-NLS-1$
        } catch (SerializationException e) {
            throw new SerializationException(path + ": " + e.getMessage(), e); //$NON-NLS-1$
        }
        if (!(read instanceof ActiveObjectClass)) {
            throw new SerializationException(path + ": no agent type"); //$NON-NLS-1$
        }
        return (ActiveObjectClass) read;
    }
}
