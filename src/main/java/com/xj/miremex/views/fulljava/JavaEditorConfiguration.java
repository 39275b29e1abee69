/*
 * Supplies content assist and the Java project for a JavaEditor, taking its colours from the
 * editor's colour manager. Javadoc completion is always installed. Model completion for ordinary
 * code is installed only when the editor's input is a JavaEditorInput, and it is built for that
 * input's model element.
 */
package com.xj.miremex.views.fulljava;

import com.xj.miremex.javaeditor.AbstractJavaEditorConfiguration;

import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.internal.ui.javaeditor.IClassFileEditorInput;
import org.eclipse.jdt.internal.ui.javaeditor.ICompilationUnitDocumentProvider;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.texteditor.IDocumentProvider;

public class JavaEditorConfiguration extends AbstractJavaEditorConfiguration {

    private final JavaEditor editor;

    public JavaEditorConfiguration(JavaEditor editor) {
        super(editor.getColorManager());
        this.editor = editor;
    }


    protected void addContentAssistantProcessors(ContentAssistant contentAssistant) {
        contentAssistant.setContentAssistProcessor(new JavadocCompletionProcessor(), "__java_javadoc"); //$NON-NLS-1$
        if(editor.getEditorInput() instanceof JavaEditorInput)
            contentAssistant.setContentAssistProcessor(new ModelCompletionProcessor(((JavaEditorInput)editor.getEditorInput()).getAbstractModelElement()), IDocument.DEFAULT_CONTENT_TYPE);
    }

    protected IJavaProject getProject() {
        IEditorInput input = editor.getEditorInput();
        IDocumentProvider provider = editor.getDocumentProvider();

        Object je = null;



        // A compilation unit document provider gives the working copy; otherwise a class file
        // input gives its class file. When the provider matches, the class file branch is not
        // tried even if the working copy is null.
        if(provider instanceof ICompilationUnitDocumentProvider) {
            ICompilationUnitDocumentProvider cup = (ICompilationUnitDocumentProvider)provider;
            je = cup.getWorkingCopy(input);
        } else if(input instanceof IClassFileEditorInput) {
            IClassFileEditorInput cfip = (IClassFileEditorInput)input;
            je = cfip.getClassFile();
        }

        // Returns null when neither source yields an element.
        if(je == null) return null;

        IJavaProject project = ((IJavaElement)je).getJavaProject();

        return project;

    }
}
