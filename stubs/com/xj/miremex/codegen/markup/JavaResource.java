/*
 * Plain stand-in of part of the MireMex code generator (com.xj.miremex.codegen), which is not in
 * this repository.
 */
package com.xj.miremex.codegen.markup;

import com.xj.miremex.objectmodel.elements.AbstractModelElement;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.filebuffers.FileBuffers;
import org.eclipse.core.filebuffers.ITextFileBuffer;
import org.eclipse.core.filebuffers.ITextFileBufferManager;
import org.eclipse.core.filebuffers.LocationKind;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.texteditor.IDocumentProvider;

/**
 * The generated Java source of one model class (agent type, experiment, Java class) in one
 * project of its model: the file, its document (the master document, which the Java editor shows
 * in whole or in part) and the marked regions of the elements' code in it.
 */
public class JavaResource {

    private final AbstractModelElement classElement;
    private final IFile sourceFile;
    private final List<ISourceDocumentListener> generationListeners = new CopyOnWriteArrayList<ISourceDocumentListener>();
    private ITextFileBuffer buffer;
    private IEditorInput editorInput;
    /** The document while the source is not generated yet: empty. */
    private final IDocument emptyDocument = new Document();

    /**
     * @param classElement the element whose class the source holds
     * @param sourceFile where the source is written
     */
    public JavaResource(AbstractModelElement classElement, IFile sourceFile) {
        this.classElement = classElement;
        this.sourceFile = sourceFile;
    }

    /**
     * The document provider of the Java editors, shared by all of them.
     */
    public static IDocumentProvider getDocumentProvider() {
        return JavaUI.getDocumentProvider();
    }

    /**
     * The element whose class the source holds.
     */
    public AbstractModelElement getClassElement() {
        return classElement;
    }

    public IFile getSourceFile() {
        return sourceFile;
    }

    /**
     * The text of the source: that of the file's shared buffer (the one the Java editor edits)
     * once the file is written; an empty document before.
     */
    public synchronized IDocument getMasterDocument() {
        if (buffer == null && sourceFile.exists()) {
            try {
                ITextFileBufferManager manager = FileBuffers.getTextFileBufferManager();
                manager.connect(sourceFile.getFullPath(), LocationKind.IFILE, null);
                buffer = manager.getTextFileBuffer(sourceFile.getFullPath(), LocationKind.IFILE);
            } catch (CoreException e) {
                return emptyDocument;
            }
        }
        return buffer != null ? buffer.getDocument() : emptyDocument;
    }

    /**
     * The compilation unit of the source, or null while it is not written.
     */
    public ICompilationUnit getCompilationUnit() {
        return sourceFile.exists() ? JavaCore.createCompilationUnitFrom(sourceFile) : null;
    }

    /**
     * The input of the Java editor that shows the source: the one set, else one on the file once
     * it is written, else null.
     */
    public IEditorInput getEditorInput() {
        if (editorInput == null && sourceFile.exists()) {
            return new FileEditorInput(sourceFile);
        }
        return editorInput;
    }

    public void setEditorInput(IEditorInput editorInput) {
        this.editorInput = editorInput;
    }

    /**
     * The region of the source that holds the code of the element's property, with one character
     * before and after the code (see {@link ISourceMarker}).
     *
     * @param propertyName the property, or null for the class body of the element
     * @return the region, or null when the source has none for them
     */
    public Position getPosition(AbstractModelElement element, String propertyName) {
        ISourceMarker marker = GlobalMarkerStorage.getMarker(this, element, propertyName);
        return marker == null ? null : marker.getPosition();
    }

    /**
     * The markers of the source's current text.
     */
    public List<ISourceMarker> getMarkers() {
        return GlobalMarkerStorage.parseMarkers(getMasterDocument().get());
    }

    public void addGenerationListener(ISourceDocumentListener listener) {
        if (!generationListeners.contains(listener)) {
            generationListeners.add(listener);
        }
    }

    public void removeGenerationListener(ISourceDocumentListener listener) {
        generationListeners.remove(listener);
    }

    /**
     * Writes the edits made in the document to the file.
     */
    public synchronized void save() throws CoreException {
        if (buffer != null && buffer.isDirty()) {
            buffer.commit(null, true);
        }
    }

    /**
     * Writes a newly generated text of the source: it creates the file, or replaces the text of its
     * document (telling the generation listeners before and after, on the UI thread, where the
     * editors showing it live) and saves it. An unchanged text is left as it is.
     */
    public void write(final String text, IProgressMonitor monitor) throws CoreException {
        // no lock is held while the UI thread replaces the text, so that it may read the resource
        synchronized (this) {
            if (!sourceFile.exists()) {
                createFolders(sourceFile.getParent(), monitor);
                sourceFile.create(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), true, monitor);
                sourceFile.setCharset("UTF-8", monitor); //$NON-NLS-1$
            }
        }
        final IDocument document = getMasterDocument();
        if (text.equals(document.get())) {
            return;
        }
        final IDocument newDocument = new Document(text);
        Runnable replace = () -> {
            for (ISourceDocumentListener listener : generationListeners) {
                listener.documentAboutToBeChanged(document, newDocument);
            }
            document.set(text);
            for (ISourceDocumentListener listener : generationListeners) {
                listener.documentChanged(document, newDocument);
            }
        };
        if (PlatformUI.isWorkbenchRunning() && !PlatformUI.getWorkbench().getDisplay().isDisposed()) {
            PlatformUI.getWorkbench().getDisplay().syncExec(replace);
        } else {
            replace.run();
        }
        ITextFileBuffer written;
        synchronized (this) {
            written = buffer;
        }
        if (written != null) {
            written.commit(monitor, true);
        }
    }

    /**
     * Deletes the file of the source and lets its buffer go.
     */
    public synchronized void delete(IProgressMonitor monitor) throws CoreException {
        dispose();
        if (sourceFile.exists()) {
            sourceFile.delete(true, monitor);
        }
    }

    /**
     * Lets the file's buffer go; the resource is not used after.
     */
    public synchronized void dispose() {
        if (buffer != null) {
            buffer = null;
            try {
                FileBuffers.getTextFileBufferManager().disconnect(sourceFile.getFullPath(), LocationKind.IFILE, null);
            } catch (CoreException e) {
                // the buffer is gone already
            }
        }
    }

    private static void createFolders(IContainer container, IProgressMonitor monitor) throws CoreException {
        if (container instanceof IFolder && !container.exists()) {
            createFolders(container.getParent(), monitor);
            ((IFolder) container).create(true, true, monitor);
        }
    }
}
