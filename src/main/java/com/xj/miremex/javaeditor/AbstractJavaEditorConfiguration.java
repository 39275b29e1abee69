package com.xj.miremex.javaeditor;

import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.formatter.DefaultCodeFormatterConstants;
import org.eclipse.jdt.ui.PreferenceConstants;
import org.eclipse.jdt.ui.text.IColorManager;
import org.eclipse.jdt.ui.text.IJavaPartitions;
import org.eclipse.jdt.ui.text.JavaSourceViewerConfiguration;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.source.ISourceViewer;

/**
 * The configuration of the viewers of MireMex's Java editors: that of the Java tools, with the
 * Java preferences, where each editor gives the processors of its code completion and the Java
 * project whose settings (the tab width) it follows.
 */
public abstract class AbstractJavaEditorConfiguration extends JavaSourceViewerConfiguration {

    public AbstractJavaEditorConfiguration(IColorManager colorManager) {
        super(colorManager, PreferenceConstants.getPreferenceStore(), null, IJavaPartitions.JAVA_PARTITIONING);
    }

    /**
     * Sets the completion processors of the partitions on the assistant.
     */
    protected abstract void addContentAssistantProcessors(ContentAssistant contentAssistant);

    /**
     * The Java project of the editor's source, or null when it has none.
     */
    protected abstract IJavaProject getProject();

    /**
     * An assistant with the editor's processors, which opens by itself after the delay that the
     * Java preferences give, where they ask for it.
     */
    @Override
    public IContentAssistant getContentAssistant(ISourceViewer sourceViewer) {
        ContentAssistant assistant = new ContentAssistant();
        assistant.setDocumentPartitioning(getConfiguredDocumentPartitioning(sourceViewer));
        addContentAssistantProcessors(assistant);
        IPreferenceStore store = getPreferenceStore();
        assistant.enableAutoActivation(store.getBoolean(PreferenceConstants.CODEASSIST_AUTOACTIVATION));
        assistant.setAutoActivationDelay(store.getInt(PreferenceConstants.CODEASSIST_AUTOACTIVATION_DELAY));
        assistant.setInformationControlCreator(getInformationControlCreator(sourceViewer));
        return assistant;
    }

    /**
     * The tab size of the project's formatter settings; without a project, that of the Java
     * preferences.
     */
    @Override
    public int getTabWidth(ISourceViewer sourceViewer) {
        IJavaProject project = getProject();
        if (project != null) {
            try {
                return Integer.parseInt(project.getOption(DefaultCodeFormatterConstants.FORMATTER_TAB_SIZE, true));
            } catch (NumberFormatException e) {
                // not a number: the preferences' width
            }
        }
        return super.getTabWidth(sourceViewer);
    }
}
