/*
 * Stand-in for the patched JDOM factory that the XML readers of MireMex build their documents
 * with; the patch is not part of this repository, so the documents are built as JDOM's own
 * factory builds them.
 */
package com.xj.jdom.patch;

import org.jdom.DefaultJDOMFactory;

public class PatchedJDOMFactory extends DefaultJDOMFactory {
}
