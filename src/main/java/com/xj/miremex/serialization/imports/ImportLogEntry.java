package com.xj.miremex.serialization.imports;

import com.miremex.ui.ConversionLogEntry;
import com.xj.miremex.objectmodel.elements.AbstractModelElement;

/**
 * One message of a model import: what could not be imported as it was written, about the element
 * made from it, if any. The conversion log view shows them.
 */
public class ImportLogEntry extends ConversionLogEntry {

    public ImportLogEntry(Severity severity, AbstractModelElement element, String message) {
        super(severity, element, message);
    }
}
