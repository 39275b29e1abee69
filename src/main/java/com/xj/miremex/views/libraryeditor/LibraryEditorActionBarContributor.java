package com.xj.miremex.views.libraryeditor;

import org.eclipse.ui.part.EditorActionBarContributor;

/**
 * Actions contributed to ActionBars by EditorPart on it's creation
 */
public class LibraryEditorActionBarContributor extends EditorActionBarContributor {

}
