/*
 * Java source viewer that shows and edits the "Text" region of a model element and keeps the model
 * in step with it. The constructor adds a focus listener that snapshots the document when focus is
 * gained. On focus loss, textWidgetFocusLost pushes any change back as model commands and may
 * rename the element from the parsed type name. setDocument clips the view to the element's text
 * position and installs listeners that pause the undo manager during regeneration and restore the
 * scroll position after whole-document replacements. getJavaClass resolves the element from the
 * editor input for most other methods, and applyProposal writes completions and needed imports
 * into the resource's master document.
 */
package com.xj.miremex.views.fulljava;

import com.xj.miremex.actions.showin.ShowInJavaEditorAction;
import com.xj.miremex.codegen.markup.GlobalMarkerStorage;
import com.xj.miremex.codegen.markup.ISourceDocumentListener;
import com.xj.miremex.codegen.markup.ISourceMarker;
import com.xj.miremex.codegen.markup.JavaResource;
import com.xj.miremex.objectmodel.commands.ICommand;
import com.xj.miremex.objectmodel.commands.PropertyChangeCommand;
import com.xj.miremex.objectmodel.elements.AbstractModelElement;
import com.xj.miremex.objectmodel.elements.MiremexWorkspace;
import com.xj.miremex.objectmodel.elements.JavaClass;
import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.objectmodel.elements.util.JavaClassTypeScanner;
import com.miremex.ui.Messages2;

import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.EnumDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.internal.ui.javaeditor.JavaSourceViewer;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.AbstractInformationControlManager;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.text.ITextListener;
import org.eclipse.jface.text.ITextViewerExtension8;
import org.eclipse.jface.text.IUndoManager;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.TextEvent;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.hyperlink.IHyperlinkDetector;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.IOverviewRuler;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.VerifyKeyListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.internal.UIPlugin;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.progress.UIJob;

public class JavaEditorSourceViewer extends JavaSourceViewer {
	/**
	 * Set once a text change makes the event's document differ from the viewer's document; nothing
	 * in this class resets it.
	 */
	private boolean documentModified = false;
	/**
	 * The JAVA_EDITOR type makes the handler look up its handler service from the active editor's
	 * site rather than the active part's site.
	 */
	private UndoHandler undoHandler = new UndoHandler(this, UndoHandler.JAVA_EDITOR_SOURCE_VIEWER);
	/**
	 * Created and registered for the first document passed to setDocument; later documents do not
	 * get their own listener.
	 */
	private DocumentTopIndexListener documentListener;
	private JavaEditor editor;
	/**
	 * Registered at most once, with the resource seen on the first qualifying setDocument call.
	 */
	private ISourceDocumentListener generationListener;
	/**
	 * Cleared after the first read-only prompt, so the confirmation dialog appears at most once
	 * per viewer.
	 */
	private boolean keyHandlingEnabled = true;
	/**
	 * Both verify-key listeners are kept in fields so removeListeners can detach them.
	 */
	private VerifyKeyListener readOnlyKeyListener;
	private ViewerKeyListener viewerKeyListener;

	public JavaEditorSourceViewer(Composite composite, IVerticalRuler verticalRuler, IOverviewRuler overviewRuler,
			boolean showAnnotationsOverview, int styles, IPreferenceStore store, final JavaEditor javaEditor) {
		super(composite, verticalRuler, overviewRuler, showAnnotationsOverview, styles, store);
		editor = javaEditor;
		// Undo/redo commands are bound only while the widget has focus, and the document text
		// captured on focus gain is compared on focus loss to detect edits.
		getTextWidget().addFocusListener(new FocusListener() {
			public void focusLost(FocusEvent focusevent) {
				undoHandler.unbindActions();
				textWidgetFocusLost(savedText);
			}

			public void focusGained(FocusEvent focusevent) {
				IDocument doc = getDocument();
				if (doc == null) {
					return;
				}

				// When no document is set, savedText keeps its earlier value.
				savedText = doc.get();

				undoHandler.bindActions();
			}

			private String savedText;
		});
		if (this instanceof TextViewer) {
			TextViewer _this = (TextViewer)this;
			if (!isEditable()) {
				// For a non-editable viewer, mouse-down listeners that are also selection-changed
				// listeners are unregistered as selection listeners.
				Listener listeners[] = _this.getTextWidget().getListeners(SWT.MouseDown);
				for (int index = 0; index < listeners.length; index++) {
					Listener listener = listeners[index];
					if (listener instanceof ISelectionChangedListener)
						_this.removeSelectionChangedListener((ISelectionChangedListener)listener);
				}
			}
			
			_this.addTextListener(new ITextListener() {
				public void textChanged(TextEvent textEvent) {
					DocumentEvent docEvent = textEvent.getDocumentEvent();
					if (docEvent == null) {
						return;
					} 
					// The owning model is marked dirty only when the event's document text differs
					// from the viewer's document text, and only for JavaEditorInput inputs.
					String curText = docEvent.fDocument.get();
					String textCash = getDocument().get();
					if (!textCash.equals(curText)) { 

						IEditorInput editorInput = editor.getEditorInput();
						if (editorInput instanceof JavaEditorInput) {
							JavaEditorInput javaEditorInput = (JavaEditorInput)editorInput;
							javaEditorInput.getAbstractModelElement().getModel().setDirty(true);
							if (!documentModified)
								documentModified = true;
						}
					}
				}
			});

			// Prepending puts each listener at the front, so the read-only listener added next
			// runs before this ViewerKeyListener.
			_this.prependVerifyKeyListener(viewerKeyListener = new ViewerKeyListener(this)); 
			
			_this.prependVerifyKeyListener(readOnlyKeyListener = new VerifyKeyListener() {
				public void verifyKey(VerifyEvent verifyeventK) {
					// The prompt needs a non-editable editor, a JavaClass element and key handling
					// still enabled.
					boolean readOnly = !editor.isEditable();
					boolean isJavaClass = getJavaClass() instanceof JavaClass;
					if (readOnly && isJavaClass && keyHandlingEnabled && shouldConfirmReadOnly()) {
						IWorkbenchWindow window = UIPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow();
						String title = Messages2.confirmOpenJavaEditorTitle;
						String message = Messages2.confirmOpenJavaEditorMessage;
						// On confirmation the class opens in a full Java editor, and the caret
						// offset and top line are copied to it; the key event itself is not
						// cancelled.
						if (MessageDialog.openConfirm(window.getShell(), title, message)) {
							int oldOffset = getTextWidget().getCaretOffset();
							IEditorPart editorpart = ShowInJavaEditorAction.openJavaEditor(window.getActivePage(),
									(JavaClass)getJavaClass());
							if (editorpart instanceof JavaEditor) {
								ISourceViewer newViewer = ((JavaEditor)editorpart).getViewer();
								StyledText styledtext = newViewer.getTextWidget();
								styledtext.setCaretOffset(oldOffset);
								newViewer.setTopIndex(getTopIndex());
							}
						}
						// This runs whether or not the user confirmed, so later keystrokes in this
						// viewer are not prompted again.
						setKeyHandlingEnabled(false);
					}
				}
			});
		}
	}

	/**
	 * Writes edits made during the focus period back to the model: the Text property, then
	 * possibly the Name property derived from the first declared type.
	 */
	protected void textWidgetFocusLost(String text) {
		IDocument document = getDocument();
		if (document == null) {
			return;
		}
		String documentText = document.get();
		JavaClass javaClass = null;
		// Nothing is written when the text is unchanged since focus was gained.
		if (!text.equals(documentText)) {
			StructuredSelection structuredselection = new StructuredSelection(getJavaClass());
			String widgetText = getTextWidget().getText();
			AbstractModelElement element = getJavaClass();
			element.getJavaResource(0);
			PropertyChangeCommand command =
					new PropertyChangeCommand(structuredselection, "Text", widgetText);
			// The Text property is set through the command stack and then mirrored directly onto
			// the JavaClass.
			executeCommand(new JavaEditorPropertyChangeCommand(this, command, document, editor));

			if (element instanceof JavaClass) {
				javaClass = (JavaClass) element;
				javaClass.setText(widgetText);
			}
			// A rename happens only when the parsed type name is new to the model's children.
			String newName = parseTypeName();
			if (newName != null) {
				boolean hasChild = false;
				Iterator children = element.getModel().getChildren().iterator();
				while (children.hasNext()) {
					AbstractModelElement child = (AbstractModelElement)children.next();
					if (child.getName().equals(newName)) {
						hasChild = true;
						break;
					}
				}
				// if the model already has an element with the new name - keep the old name
				if (hasChild) {
					return;
				}

				// Every literal "OldName(" in the widget text becomes "NewName(", so constructor
				// declarations and calls follow the rename; renaming Foo to Bar turns "public
				// Foo() {" into "public Bar() {".
				String curName = element.getName();
				StringBuilder oldModelElement = new StringBuilder(32);
				oldModelElement.append(curName);
				oldModelElement.append('(');
				StringBuilder newModelElement = new StringBuilder(32);
				newModelElement.append(newName);
				newModelElement.append('(');
				Pattern pattern = Pattern.compile(oldModelElement.toString(), Pattern.LITERAL);
				Matcher matcher = pattern.matcher(widgetText);
				String replaceText = matcher.replaceAll(newModelElement.toString());
				// Assumes a JavaClass; for another element type javaClass is still null here.
				javaClass.setText(replaceText);
				// The Name change goes through the command stack after the text has been updated.
				executeCommand(new PropertyChangeCommand(structuredselection, "Name", newName));
			}
		}
	}

	/**
	 * Parses the whole document and returns the simple name of the first top-level type if it is a
	 * class, interface or enum declaration. It returns null for non-JavaClass elements, a parse
	 * result that is not a CompilationUnit, an empty type list, or other declaration kinds.
	 */
	private String parseTypeName() {
		if (getJavaClass() instanceof JavaClass) {
			Object node = JavaClassTypeScanner.parseCompilationUnit(getDocument().get());
			if (node instanceof CompilationUnit) {
				CompilationUnit compUnit = (CompilationUnit) node;
				List types = compUnit.types();
				if (types.isEmpty()) {
					return null;
				}
				Object type = types.get(0);
				if (type != null && type instanceof TypeDeclaration) {
					TypeDeclaration decl = (TypeDeclaration)type;
					return decl.getName().toString();
				} else if (type != null && type instanceof EnumDeclaration) {
					EnumDeclaration decl = (EnumDeclaration)type;
					return decl.getName().toString();
				}
			}
		}
		return null;
	}

	@Override
	public void setDocument(IDocument document, IAnnotationModel iannotationmodel, int i, int j) {
		if(document == null) return;
		IEditorInput input = editor.getEditorInput(); 
		AbstractModelElement je = getJavaClass();
		if(je instanceof JavaClass) {
			if(je != null) {
				JavaResource res = je.getJavaResource(0);
				if(!editor.isEditable()) {
					res = je.getJavaResource(1);
				}
				Position pos = res.getPosition(je, "Text");
				if(pos == null) {
					ISourceMarker sm = GlobalMarkerStorage.getMarker(res, je, "Text");
					if(sm == null) {
						editor.close(false);
						return;
					}
					pos = sm.getPosition();
				}
				// Passing -1, -1 shows the whole document first; the visible region is set right
				// after.
				super.setDocument(document, iannotationmodel, -1, -1);
				// For a position at offset 100 with length 20, the visible region becomes offset
				// 101, length 18.
				setVisibleRegion(pos.offset+1, pos.length-2); // remove "{" before and "}" after the text
				if (generationListener == null) {
					// Disconnects the undo manager while the source is regenerated and reconnects it afterwards
					generationListener = new ISourceDocumentListener() {
						public void documentChanged(IDocument indoc, IDocument outdoc) {
							// syncExec runs the reconnect on the UI thread and blocks the
							// notifying thread until it finishes.
							Display.getDefault().syncExec(new Runnable() {
								public void run() {
									IUndoManager undoManager = getUndoManager();
									if (undoManager != null)
										undoManager.connect(JavaEditorSourceViewer.this);
								}
							});
						}
						public void documentAboutToBeChanged(IDocument indoc, IDocument outdoc) {
							Display.getDefault().syncExec(new Runnable() {
								public void run() {
									IUndoManager undoManager = getUndoManager();
									if (undoManager != null)
										undoManager.disconnect();
								}
							});
						}
					};
					res.addGenerationListener(generationListener);
				}
			}
		} else {
			// Elements that are not JavaClass instances show the full document with no
			// visible-region clipping.
			super.setDocument(document, iannotationmodel, -1, -1);
			getVerticalRuler().update();
		}
		
		if(input instanceof IFileEditorInput) {
			((IFileEditorInput)input).getFile();
		}
		if (document != null) {
			// The top-index listener is added only once.
			if (documentListener == null) {
				documentListener = new DocumentTopIndexListener();
				document.addDocumentListener(documentListener);
			}
		}
		
		
	}
	
	/**
	 * Empty override: hyperlink detectors passed in are never installed in this viewer.
	 */
	public void setHyperlinkDetectors(IHyperlinkDetector ahyperlinkdetector[], int i) {
	}
	
	@SuppressWarnings("deprecation")
	public void setHoverEnrichMode(ITextViewerExtension8.EnrichMode mode) {
		AbstractInformationControlManager manager = getTextHoveringController();
		if (manager != null)
			manager.setEnabled(false);
	}
	
	@Override
	public void configure(SourceViewerConfiguration sourceviewerconfiguration) {
		super.configure(sourceviewerconfiguration);
		if(fContentAssistant instanceof ContentAssistant) {
			((ContentAssistant)fContentAssistant).setContentAssistProcessor(new JavadocCompletionProcessor(), "__java_javadoc");
			if (editor.getEditorInput() instanceof JavaEditorInput) {
				((ContentAssistant)fContentAssistant).setContentAssistProcessor(new ModelCompletionProcessor(
					((JavaEditorInput) editor.getEditorInput()).getAbstractModelElement()), "__dftl_partition_content_type");
			}
		}
	}

	/**
	 * Runs the command inside its own workspace transaction, ending it even if execution throws.
	 * When a transaction is already active, the command is not executed at all.
	 */
	private void executeCommand(ICommand command) {
		if(!MiremexWorkspace.getWorkspace().isTransactionActive()) {
			MiremexWorkspace.getWorkspace().beginTransaction();
			try {
				MiremexWorkspace.getCommandStack().execute(command);
			} finally {
				MiremexWorkspace.getWorkspace().endTransaction();		
			}
		}
	}

	/**
	 * Resolves the edited element: a JavaEditorInput supplies it directly. For a plain file input,
	 * the last two path segments are read as folder and file name; for example,
	 * .../shop/Order.java gives the model prefix "shop" and the class name "Order" after the last
	 * five characters are dropped. Returns null when nothing matches or for other input kinds.
	 */
	public AbstractModelElement getJavaClass() {
		IEditorInput editorInput = editor.getEditorInput();
		
		if (editorInput instanceof JavaEditorInput) 
			return ((JavaEditorInput) editorInput).getAbstractModelElement();
		else
			if (editorInput instanceof FileEditorInput) {
				FileEditorInput fileEditorInput = (FileEditorInput) editorInput;
				IPath path = fileEditorInput.getPath();
				final int length = path.segments().length;
				String modelName = path.segment(length - 2);
				String classFile = path.segment(length - 1);
				classFile = classFile.substring(0, classFile.length() - 5);
				for (Iterator modelIt = MiremexWorkspace.getWorkspace().getModels().iterator(); modelIt.hasNext();) {
					Model model = (Model) modelIt.next();
					// A model matches when its lower-cased name starts with the folder segment,
					// and the first matching class across models wins.
					if (model.getName().toLowerCase().startsWith(modelName)) {
						for (Iterator javaIt = model.getJavaClasses().iterator(); javaIt.hasNext();) {
							JavaClass javaClass = (JavaClass) javaIt.next();
							if (javaClass.getName().equals(classFile)) {
								return javaClass;
							}
						}						
					}
				}
				return null;
			}
		
		return null;
	}

	/**
	 * Always true, so the read-only prompt depends only on the other conditions in the verify
	 * listener.
	 */
	private boolean shouldConfirmReadOnly() {
		return true;
	}

	private void setKeyHandlingEnabled(boolean flag) {
		keyHandlingEnabled = flag;
	}

	/**
	 * Detaches both verify-key listeners added by the constructor; the focus and text listeners
	 * stay.
	 */
	public void removeListeners() {
		removeVerifyKeyListener(readOnlyKeyListener);
		removeVerifyKeyListener(viewerKeyListener);
	}


	/**
	 * Applies the new proposal. The importClassNames contains the
	 * imports to add for the proposal.
	 *  
	 * @param offset 
	 * @param aString text that replaces the typed prefix
	 * @param importClassNames
	 * @param prefLen length of the typed prefix before the caret
	 */
	public void applyProposal(int offset, String aString,
			String[] importClassNames, int prefLen) {
		final StyledText styledText = getTextWidget();

		// The model's package, used to skip imports of classes in the element's own package.
		final String pkg = getJavaClass().getModel().getJavaPackageName();
		String lineDelimeter = styledText.getLineDelimiter();

		StringBuilder importString = new StringBuilder();

		IDocument document = getDocument();

		String docString = document.get();

		// Each class name yields an exact import and a wildcard import of its package. A line is
		// added only if neither text occurs anywhere in the document and the package is neither
		// the model package nor java.lang.
		for (int i = 0; i < importClassNames.length; i++) {
			String importClassName = importClassNames[i];

			// import xxx
			StringBuilder classOnlyString = new StringBuilder("import "); //$NON-NLS-1$
			// import xxx.*;
			StringBuilder allClassString = new StringBuilder("import "); //$NON-NLS-1$

			classOnlyString.append(importClassName);
			classOnlyString.append(';');

			// For "java.util.List", the literal split gives java, util, List, so the wildcard form
			// becomes "import java.util.*;".
			String pkgs[] =
					Pattern.compile(".", Pattern.LITERAL).split(importClassName);

			for (int j = 0; j < pkgs.length - 1; j++) {
				allClassString.append(pkgs[j]);
				allClassString.append('.');
			}
			allClassString.append('*');
			allClassString.append(';');

			boolean isImpAllClassPresent = docString.contains(allClassString);
			boolean isImpClassOnlyPresent =
					docString.contains(classOnlyString);

			StringBuilder modelPackageImport = new StringBuilder("import "); //$NON-NLS-1$
			modelPackageImport.append(pkg);
			modelPackageImport.append(".*;"); //$NON-NLS-1$
			boolean isImpPackage =
					allClassString.toString().equals(modelPackageImport.toString());

			boolean isImpLang =
					allClassString.toString().equals("import java.lang.*;"); //$NON-NLS-1$

			if (!isImpAllClassPresent && !isImpClassOnlyPresent
					&& !isImpPackage && !isImpLang) {
				importString.append(classOnlyString);
				importString.append(lineDelimeter);
			}
		}

		final int importTextLen = importString.length();
		int caretOffset = styledText.getCaretOffset();
		int addLen = 0;
		IDocument doc;

		AbstractModelElement element = getJavaClass();

		// Edits go to resource 0's master document at the element's "Text" marker; without a
		// marker nothing is inserted.
		final JavaResource res = element.getJavaResource(0);
		ISourceMarker marker = GlobalMarkerStorage.getMarker(res, element,
				"Text");
		if (marker != null) {
			Position pp = marker.getPosition();
			doc = res.getMasterDocument();
			try {
				if (!importString.equals("")) { //$NON-NLS-1$
					// Imports go right after the opening brace at pp.offset, and their length
					// shifts the later replacement offset.
					doc.replace(pp.offset + 1, 0, importString.toString());
					addLen = importTextLen;
				}
				// Widget offsets count from the visible region, which starts at pp.offset + 1, so
				// this maps the caret into the master document and steps back over the typed
				// prefix. With pp.offset 50, caret 10, prefix length 3 and no imports, 3
				// characters are replaced at 58.
				doc.replace(caretOffset + pp.offset + addLen - prefLen + 1,
						prefLen, aString);
				// This is the new caret position in widget coordinates, after the imports and the
				// proposal; in the example above with proposal "toString" (8 characters), cp is 10
				// + 0 + 8 - 3 = 15.
				final int cp =
						caretOffset + addLen + aString.length() - prefLen;

				// The caret is moved by a UI job scheduled after the edits rather than
				// immediately.
				UIJob uiJob = new UIJob("Setting caret offset") { //$NON-NLS-1$
					@Override
					public IStatus runInUIThread(IProgressMonitor arg0) {
						styledText.setCaretOffset(cp);
						return Status.OK_STATUS;
					}
				};
				uiJob.schedule();
			} catch (BadLocationException e) {
				// On a bad offset only the stack trace is printed; if the first replace failed, no
				// caret job is scheduled.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Keeps the scroll position across whole-document replacements. The top line is saved before
	 * every change and restored only when the change's text equals the entire new document, after
	 * which the editor reinitializes its viewer.
	 */
	class DocumentTopIndexListener implements IDocumentListener {

		/**
		 * Stays at -1 until the first change notification arrives, and then no restore is
		 * attempted.
		 */
		int savedTopIndex = -1;

		public DocumentTopIndexListener() {
			super();
		}

		public void documentChanged(DocumentEvent event) {
			String receivedString = event.getText();
			IDocument document = getDocument();
			// Ordinary edits, whose inserted text is not the whole document, are ignored.
			if (document == null || !receivedString.equals(document.get())) {
				return;
			}
			if (savedTopIndex != -1) {
				getTextWidget().setTopIndex(savedTopIndex);
			}

			editor.reInitializeSourceViewer();
		}

		public void documentAboutToBeChanged(DocumentEvent event) {
			StyledText textWidget = getTextWidget();
			if (textWidget == null) {
				return;
			}
			savedTopIndex = textWidget.getTopIndex();
		}
	}
}
