/*
 * Plain stand-in of part of the MireMex code generator (com.xj.miremex.codegen), which is not in
 * this repository.
 */
package com.xj.miremex.codegen.markup;

import org.eclipse.jface.text.IDocument;

/**
 * Told when the code generator replaces the text of a generated source, before and after.
 */
public interface ISourceDocumentListener {

    /**
     * @param indoc the document of the source, still with its old text
     * @param outdoc a document with the text that replaces it
     */
    void documentAboutToBeChanged(IDocument indoc, IDocument outdoc);

    /**
     * @param indoc the document of the source, now with the new text
     * @param outdoc a document with that text
     */
    void documentChanged(IDocument indoc, IDocument outdoc);
}
