/*
 * Provides a Java source editor, built on the JDT compilation unit editor, whose text is bound to
 * workspace model elements rather than to plain files. Text flows back to the model when the
 * changes mediator calls commitChangesToModel: saveTextToModel copies the widget text into the
 * JavaClass and may swap the editor onto a new input. Listeners on the changes mediator, the
 * document provider, the problem and search views, the part service and the plugin preferences are
 * added in init and createPartControl and removed in dispose. Text selections are exposed to other
 * views as EditorSelection objects that also carry the model element.
 */
package com.xj.miremex.views.fulljava;

import com.xj.miremex.ui.LicenseManager;
import com.xj.miremex.ChangesMediator;
import com.xj.miremex.ChangesMediatorAdapter;
import com.xj.miremex.ChangesMediatorListener;
import com.xj.miremex.actions.StatusLineContributionItem;
import com.xj.miremex.actions.edit.GotoLineAction;
import com.xj.miremex.actions.model.DebugExperimentAction;
import com.xj.miremex.application.MireMexUIPlugin;
import com.xj.miremex.codegen.markup.JavaResource;
import com.xj.miremex.objectmodel.commands.CommandStack;
import com.xj.miremex.objectmodel.elements.AbstractModelElement;
import com.xj.miremex.objectmodel.elements.MiremexWorkspace;
import com.xj.miremex.objectmodel.elements.JavaClass;
import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.objectmodel.support.indication.Indicator;
import com.xj.miremex.objectmodel.support.indication.IndicatorReasonEnum;
import com.xj.miremex.preferences.MireMexPreferences;
import com.miremex.ui.PreferenceKeys;
import com.xj.miremex.util.ErrorHandlingUtils;
import com.xj.miremex.views.problem.IProblemLocationListener;
import com.xj.miremex.views.problem.ProblemView;
import com.xj.miremex.views.properties.tabbed.ITabbedPropertySheetPageContributor;
import com.xj.miremex.views.properties.tabbed.PropertySheetPage;
import com.xj.miremex.views.search.ISearchLocationListener;
import com.xj.miremex.views.search.ISearchLocationProvider;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.debug.ui.actions.ToggleBreakpointAction;
import org.eclipse.jdt.internal.ui.javaeditor.CompilationUnitEditor;
import org.eclipse.jdt.ui.PreferenceConstants;
import org.eclipse.jdt.ui.text.IColorManager;
import org.eclipse.jdt.ui.text.JavaTextTools;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.IUndoManager;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.IOverviewRuler;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.jface.text.source.IVerticalRulerColumn;
import org.eclipse.jface.text.source.IVerticalRulerInfo;
import org.eclipse.jface.text.source.LineNumberRulerColumn;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.IElementStateListener;
import org.eclipse.ui.texteditor.ITextEditorActionConstants;
import org.eclipse.ui.views.properties.IPropertySheetPage;

public class JavaEditor extends CompilationUnitEditor implements ITabbedPropertySheetPageContributor {

	/**
	 * Set in the constructor; editorContextMenuAboutToShow fills the editor menu, and
	 * rulerContextMenuAboutToShow empties the ruler menu.
	 */
	private static final String JAVA_EDITOR_CONTEXT_MENU_ID = "#FullJavaEditorContextMenu";
	private static final String JAVA_EDITOR_RULER_CONTEXT_MENU_ID = "#FullJavaEditorRulerContext";

	/**
	 * Filled lazily by revealLine from the input's Java resource for its build mode. Nothing in
	 * this class resets it, so the first document found keeps being used.
	 */
	private IDocument masterDocument;
	/**
	 * Created on the first getColorManager call and reused afterwards.
	 */
	private IColorManager colorManager;
	/**
	 * The input passed to init. reInitializeSourceViewer reloads the document and annotation model
	 * for this input, even after saveTextToModel has switched the editor to a newer input with
	 * doSetInput.
	 */
	private IEditorInput initialEditorInput;

	/**
	 * Listens on the MireMex plugin preferences and reacts only to SHOW_LINE_NUMBERS. It is
	 * registered in init and removed in dispose.
	 */
	Preferences.IPropertyChangeListener preferenceListener = new Preferences.IPropertyChangeListener() {
		public void propertyChange(Preferences.PropertyChangeEvent event) {
			if (PreferenceKeys.SHOW_LINE_NUMBERS.equals(event.getProperty())) {
				// The property name "lineNumberRuler" goes to handlePreferenceStoreChanged so the
				// superclass toggles the ruler. The visibility itself comes from
				// isLineNumberRulerVisible, which reads the MireMex preference.
				handlePreferenceStoreChanged(new PropertyChangeEvent(this, "lineNumberRuler", null, null));
			}
		}
	};

	/**
	 * Registered with the JavaResource document provider in init and removed in dispose. Each
	 * callback acts only when the element equals the current editor input, and then it only prints
	 * a trace line.
	 */
	private final IElementStateListener elementStateListener = new IElementStateListener() {

		public void elementDirtyStateChanged(Object element, boolean isDirty) {
			if (element.equals(getEditorInput())) {
				System.out.println(".elementDirtyStateChanged()");
			}
		}

		public void elementContentAboutToBeReplaced(Object element) {
			if (element.equals(getEditorInput())) {
				System.out.println(".elementContentAboutToBeReplaced()");
			}
		}

		public void elementContentReplaced(Object element) {
			if (element.equals(getEditorInput())) {
				System.out.println(".elementContentReplaced()");
			}
		}

		public void elementDeleted(Object element) {
			if (element.equals(getEditorInput())) {
				System.out.println("Editor input element deleted");
			}
		}

		public void elementMoved(Object originalElement, Object movedElement) {
			if (originalElement.equals(getEditorInput())) {
				System.out.println(".elementMoved()");
			}
		}

	};

	/**
	 * Stores the column in the inherited fLineNumberRulerColumn field. For JavaClass inputs,
	 * numbering is relative to the viewer's visible region. Other inputs, a missing document or a
	 * failed lookup all fall back to the default numbering.
	 */
	protected IVerticalRulerColumn createLineNumberRulerColumn() {
		fLineNumberRulerColumn = new LineNumberRulerColumn() {

			@Override
			protected String createDisplayString(int line) {
				IEditorInput input = getEditorInput();

				if (input != null) {
					Object modelElement = input.getAdapter(AbstractModelElement.class);

					if (modelElement instanceof JavaClass) {
						IRegion visibleRegion = JavaEditor.this.getSourceViewer().getVisibleRegion();

						try {
							IDocument document = JavaEditor.this.getSourceViewer().getDocument();

							if (document == null) {
								return super.createDisplayString(line);
							}

							return Integer.toString(line + 1 - document.getLineOfOffset(visibleRegion.getOffset()));
						} catch (Exception e) {
							ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), "Full Java editor: cannot get the line number", e);
							return super.createDisplayString(line);
						}
					}
				}
				return super.createDisplayString(line);
			}
		};
		initializeLineNumberRulerColumn(fLineNumberRulerColumn);
		return fLineNumberRulerColumn;
	}

	/**
	 * Only the menu ids are set here. The actions and listeners are created later, through the
	 * init, createPartControl and createActions overrides.
	 */
	public JavaEditor() {
		setEditorContextMenuId(JAVA_EDITOR_CONTEXT_MENU_ID);
		setRulerContextMenuId(JAVA_EDITOR_RULER_CONTEXT_MENU_ID);
	}

	/**
	 * Runs synchronously on the UI thread through syncExec, so a caller on another thread blocks
	 * until the model has the text. It does nothing when the input is not a JavaEditorInput, when
	 * no viewer exists yet, or when the document provider reports the input deleted.
	 */
	private void saveTextToModel() {
		Display.getDefault().syncExec(new Runnable() {

			@Override
			public void run() {
				if (getEditorInput() instanceof JavaEditorInput && getSourceViewer() != null) {
					JavaEditorInput javaEditorInput = (JavaEditorInput) getEditorInput();

					// do not save deleted inputs
					if (JavaResource.getDocumentProvider().isDeleted(javaEditorInput)) {
						return;
					}

					ISourceViewer sourceViewer = getSourceViewer();

					if (sourceViewer == null) {
						return;
					}

					StyledText styledText = sourceViewer.getTextWidget();

					if (styledText != null) {
						String text = styledText.getText();
						// find corresponding model element
						AbstractModelElement modelElement = findModelElement(getEditorInput());

						if (modelElement instanceof JavaClass) {
							((JavaClass) modelElement).setText(text);
						}

						// A true result means the input has to be replaced by a new one. The new
						// input is handed to its model element's Java resource before the editor
						// switches with doSetInput. If createInputForNewFile throws CoreException,
						// the trace is printed and the old input stays.
						if (javaEditorInput.fireContentsChanged(text)) {
							try {
								JavaEditorInput newInput = javaEditorInput.createInputForNewFile();
								newInput.getAbstractModelElement().getJavaResource().setEditorInput(newInput);
								doSetInput(newInput);
							} catch (CoreException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}

		});

	}

	/**
	 * Reads the plugin preference instead of the JDT store. This is why preferenceListener has to
	 * push a synthetic event when that preference changes.
	 */
	@Override
	protected boolean isLineNumberRulerVisible() {
		return MireMexPreferences.getPluginPreferences().getBoolean(PreferenceKeys.SHOW_LINE_NUMBERS);
	}

	/**
	 * Any exception from the superclass handling is dropped here, whether the event comes from the
	 * JDT store or is the synthetic one from preferenceListener. Callers never see it.
	 */
	@Override
	public void handlePreferenceStoreChanged(PropertyChangeEvent event) {
		try {
			super.handlePreferenceStoreChanged(event);
		} catch (Exception ignore) {
		}

	}

	/**
	 * The first call loads the JDT default values into the JDT preference store, builds
	 * JavaTextTools on that store and keeps its color manager. Later calls return the cached
	 * manager.
	 */
	public IColorManager getColorManager() {
		if (colorManager == null) {
			IPreferenceStore preferenceStore = PreferenceConstants.getPreferenceStore();
			PreferenceConstants.initializeDefaultValues(preferenceStore);
			JavaTextTools textTools = new JavaTextTools(preferenceStore);
			colorManager = textTools.getColorManager();
		}
		return colorManager;
	}

	/**
	 * Everything runs inside one try block, starting with super.dispose. An exception in any step
	 * skips the remaining removals and is only logged.
	 */
	@Override
	public void dispose() {
		try {
			super.dispose();

			if (LicenseManager.isLimitedEdition()) {
				// Mirrors the registration done in init, which happens only in the limited
				// edition.
				DebugExperimentAction.getDebugSupport().getJavaEditorRegistry().unregisterJavaEditor(this);
			}

			JavaResource.getDocumentProvider().removeElementStateListener(elementStateListener);
			ChangesMediator.get().removeListener(changesMediatorListener);
			getSite().getWorkbenchWindow().getPartService().removePartListener(partListener);

			// The problem and search views are looked up by view id. Only views that are open now
			// need the detach, because partListener already detaches views that close earlier.
			IViewPart view = getSite().getPage().findView("com.xj.miremex.views.problem.ProblemView");

			if (view != null) {
				((ProblemView) view).removeProblemLocationListener(problemLocationListener);
			}

			IViewPart searchView = getSite().getPage().findView("com.xj.miremex.search.view.SearchView");

			if (searchView instanceof ISearchLocationProvider) {
				((ISearchLocationProvider) searchView).removeLocationListener(searchLocationListener);
			}

			ISourceViewer sourceViewer = getSourceViewer();

			// Only the custom viewer created in createJavaSourceViewer has listeners of its own to
			// drop.
			if (sourceViewer instanceof JavaEditorSourceViewer) {
				((JavaEditorSourceViewer) sourceViewer).removeListeners();
			}

			Preferences preferences = MireMexPreferences.getPluginPreferences();
			preferences.removePropertyChangeListener(preferenceListener);
		} catch (Exception e) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), "Java editor: exception while disposing", e);
		}
	}

	/**
	 * super.init must come first, because the getSite and getPage calls below depend on it. Only
	 * views that are already open get a listener here; views opened later are picked up by
	 * partListener once createPartControl has registered it.
	 */
	@Override
	public void init(IEditorSite site, IEditorInput input) throws org.eclipse.ui.PartInitException {
		super.init(site, input);
		this.initialEditorInput = input;

		IViewPart view = site.getPage().findView("com.xj.miremex.views.problem.ProblemView");

		if (view != null) {
			((ProblemView) view).addProblemLocationListener(problemLocationListener);
		}

		IViewPart searchView = getSite().getPage().findView("com.xj.miremex.search.view.SearchView");

		if (searchView instanceof ISearchLocationProvider) {
			((ISearchLocationProvider) searchView).addLocationListener(searchLocationListener);
		}

		ChangesMediator.get().addListener(changesMediatorListener);
		JavaResource.getDocumentProvider().addElementStateListener(elementStateListener);

		if (LicenseManager.isLimitedEdition()) {
			// In the limited edition the input must be a FileEditorInput. The file's full
			// workspace path keys its entry in the debug registry.
			DebugExperimentAction.getDebugSupport().getJavaEditorRegistry().registerJavaEditor(this,
					((FileEditorInput) input).getFile().getFullPath());
		}

		updateInputPositionStatusLine();

		Preferences preferences = MireMexPreferences.getPluginPreferences();
		preferences.addPropertyChangeListener(preferenceListener);
	}

	/**
	 * The empty override replaces the superclass drag-and-drop setup, so the text viewer gets no
	 * drag or drop support.
	 */
	@Override
	protected void initializeDragAndDrop(ISourceViewer viewer) {
		// do nothing
	}

	/**
	 * Every viewer is a JavaEditorSourceViewer holding a reference to this editor. dispose and
	 * reInitializeSourceViewer test for this type before using its extra methods.
	 */
	@Override
	protected ISourceViewer createJavaSourceViewer(Composite parent, IVerticalRuler verticalRuler, IOverviewRuler overviewRuler, boolean isOverviewRulerVisible, int styles, IPreferenceStore store) {
		return new JavaEditorSourceViewer(parent, verticalRuler, overviewRuler, isOverviewRulerVisible, styles, store, this);
	}

	/**
	 * Reloads the document and annotation model for initialEditorInput from the editor's document
	 * provider. Nothing happens when the provider has no document for it.
	 */
	public void reInitializeSourceViewer() {
		IDocumentProvider provider = getDocumentProvider();
		final IAnnotationModel model = provider.getAnnotationModel(initialEditorInput);
		final IDocument document = provider.getDocument(initialEditorInput);

		if (document != null) {
			Display.getDefault().syncExec(new Runnable() {

				@Override
				public void run() {
					ISourceViewer sourceViewer = getSourceViewer();

					if (sourceViewer instanceof JavaEditorSourceViewer) {
						JavaEditorSourceViewer editorSourceViewer = (JavaEditorSourceViewer) sourceViewer;
						IUndoManager undoManager = editorSourceViewer.getUndoManager();

						if (undoManager != null) {
							// The undo manager is disconnected before the document swap and
							// reconnected to the viewer afterwards. This way the swap is not
							// recorded as an edit, and undo keeps working on the new document.
							undoManager.disconnect();
						}

						sourceViewer.setDocument(document, model, -1, -1);
						sourceViewer.setEditable(isEditable());
						// Annotations are shown only when the provider supplied an annotation
						// model.
						sourceViewer.showAnnotations(model != null);

						if (undoManager != null) {
							undoManager.connect(sourceViewer);
						}
					}
				}

			});
		}
	}

	/**
	 * Looks for the status line item with id "InputPosition" and binds it with setStatusField, so
	 * that the editor can write the caret position into it. When there is no editor site, nothing
	 * happens.
	 */
	private void updateInputPositionStatusLine() {
		if (getEditorSite() != null) {
			IContributionItem[] items = getEditorSite().getActionBars().getStatusLineManager().getItems();

			for (IContributionItem item : items) {
				if (item instanceof StatusLineContributionItem) {
					StatusLineContributionItem sitem = (StatusLineContributionItem) item;
					String id = sitem.getId();

					if (id.equals("InputPosition"))
						setStatusField(sitem, id);
				}
			}
		}
	}

	/**
	 * Works only when the source viewer is a JFace Viewer; otherwise an error line is printed and
	 * the listener is not added. The matching remove method silently does nothing in that case.
	 */
	public void addSelectionChangedListenerToViewer(ISelectionChangedListener listener) {
		ISourceViewer sourceViewer = getSourceViewer();

		if (sourceViewer instanceof Viewer) {
			((Viewer) sourceViewer).addSelectionChangedListener(listener);
		} else {
			System.err.println("JavaEditor.addSelectionChangedListenerToViewer(): sourceViewer cannot be obtained");
		}
	}

	public void removeSelectionChangedListenerToViewer(ISelectionChangedListener listener) {
		ISourceViewer sourceViewer = getSourceViewer();

		if (sourceViewer instanceof Viewer) {
			((Viewer) sourceViewer).removeSelectionChangedListener(listener);
		}
	}

	/**
	 * Delegates text operation codes to the SourceViewer. doOperation ignores the request, and
	 * canDoOperation returns false, when no such viewer exists.
	 */
	public void doOperation(int operation) {
		ISourceViewer sourceViewer = getSourceViewer();

		if (sourceViewer instanceof SourceViewer) {
			((SourceViewer) sourceViewer).doOperation(operation);
		}
	}

	public boolean canDoOperation(int operation) {
		ISourceViewer sourceViewer = getSourceViewer();

		if (sourceViewer instanceof SourceViewer) {
			return ((SourceViewer) sourceViewer).canDoOperation(operation);
		} else {
			return false;
		}
	}

	@Override
	protected void rulerContextMenuAboutToShow(IMenuManager menu) {
		// The ruler context menu is cleared every time it is about to show, so it always opens
		// empty.
		menu.removeAll();
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Object getAdapter(Class required) {
		// Wraps the current text selection together with the model element in an EditorSelection.
		// The element comes from a JavaEditorInput when there is one, and otherwise from the path
		// lookup in findModelElement. A selection that is not textual falls through to the
		// superclass.
		if (required == IStructuredSelection.class) {
			ISelection selection = getSelectionProvider().getSelection();

			if (selection instanceof ITextSelection) {
				ITextSelection textSelection = ((ITextSelection) selection);

				AbstractModelElement modelElement = getModelElement();

				if (modelElement == null) {
					modelElement = findModelElement(getEditorInput());
				}

				return new EditorSelection(textSelection, modelElement);
			}
		}
		if (required == IPropertySheetPage.class) {
			// A new tabbed property page is built on every request, using this editor as its
			// contributor.
			return new PropertySheetPage(this);
		}

		return super.getAdapter(required);
	}

	@Override
	public void createPartControl(Composite parent) {
		super.createPartControl(parent);

		// In the limited edition, a double click on the vertical ruler runs
		// ToggleBreakpointAction. The action is skipped when no ruler info adapter is available.
		if (LicenseManager.isLimitedEdition()) {
			IVerticalRulerInfo rulerInfo = (IVerticalRulerInfo) getAdapter(IVerticalRulerInfo.class);

			if (rulerInfo != null) {
				IAction action = new ToggleBreakpointAction(this, null, rulerInfo);
				setAction("RulerDoubleClick", action);
			}
		}

		// Registered here rather than in init, and removed in dispose.
		getSite().getWorkbenchWindow().getPartService().addPartListener(partListener);

		activateCommandHandlers();
	}

	/**
	 * Maps MireMex command ids to this editor's actions through CommandHandler. The action ids
	 * must match those registered with setAction, for example "GotoLine" in createActions.
	 */
	private void activateCommandHandlers() {
		IHandlerService handlerService = getSite().getService(IHandlerService.class);
		handlerService.activateHandler("com.xj.miremex.commands.DeleteCommand", new CommandHandler(ITextEditorActionConstants.DELETE));
		handlerService.activateHandler("com.xj.miremex.commands.DeleteLineCommand", new CommandHandler("DeleteLine"));
		handlerService.activateHandler("com.xj.miremex.commands.SelectAllCommand", new CommandHandler(ITextEditorActionConstants.SELECT_ALL));
		handlerService.activateHandler("com.xj.miremex.commands.GotoLineCommand", new CommandHandler("GotoLine"));
		handlerService.activateHandler("com.xj.miremex.commands.CopyCommand", new CommandHandler(ITextEditorActionConstants.COPY));
		handlerService.activateHandler("com.xj.miremex.commands.PasteCommand", new CommandHandler(ITextEditorActionConstants.PASTE));
	}

	@Override
	public void editorContextMenuAboutToShow(IMenuManager menu) {
		// super is not called, so the menu holds only these three groups and the actions added
		// below.
		menu.add(new Separator("group.undo"));
		menu.add(new Separator("group.copy"));
		menu.add(new Separator("group.rest"));

		// Editable inputs get cut, copy, paste, delete and select all. Read-only inputs get only
		// copy. Go to line is offered in both cases.
		if (isEditable()) {
			addAction(menu, "group.copy", ITextEditorActionConstants.CUT);
			addAction(menu, "group.copy", ITextEditorActionConstants.COPY);
			addAction(menu, "group.copy", ITextEditorActionConstants.PASTE);
			addAction(menu, "group.copy", ITextEditorActionConstants.DELETE);
			addAction(menu, "group.rest", ITextEditorActionConstants.SELECT_ALL);
		} else {
			addAction(menu, "group.copy", ITextEditorActionConstants.COPY);
		}

		addAction(menu, "group.rest", "GotoLine");
	}

	/**
	 * The editor can be edited only when its input is a JavaEditorInput that reports itself
	 * editable. Any other input, such as a FileEditorInput, is read-only.
	 */
	public boolean isEditable() {
		return isEditorInputModifiable();
	}

	public boolean isEditorInputReadOnly() {
		return !isEditorInputModifiable();
	}

	public boolean isEditorInputModifiable() {
		IEditorInput editorInput = getEditorInput();
		return (editorInput instanceof JavaEditorInput) ? ((JavaEditorInput) editorInput).isEditable() : false;
	}

	/**
	 * The "GotoLine" id is shared by the context menu and the command handler. The standard
	 * definition id lets the usual go-to-line key binding reach this action.
	 */
	@Override
	protected void createActions() {
		super.createActions();
		IAction action = new GotoLineAction(this);
		action.setActionDefinitionId("org.eclipse.ui.edit.text.goto.line");
		setAction("GotoLine", action); //$NON-NLS-1$
	}

	/**
	 * Saves the Java resource of an editable input directly and then returns false, so the
	 * workbench does not prompt to save on close. A failed save is printed and returns true, so
	 * that the workbench asks.
	 */
	@Override
	public boolean isSaveOnCloseNeeded() {
		if (isEditable()) {
			// Needs findModelElement to resolve the current input. The resource at index 0 is the
			// one that gets saved.
			JavaResource javaResource = findModelElement(getEditorInput()).getJavaResource(0);

			try {
				javaResource.save();
			} catch (CoreException e) {
				e.printStackTrace();
				return true;
			}
		}

		return false;
	}

	/**
	 * Object contributions for the editor input are kept out of the context menu.
	 */
	@Override
	protected boolean isEditorInputIncludedInContextMenu() {
		return false;
	}

	/**
	 * A JavaEditorInput supplies its element directly. A FileEditorInput is resolved from its
	 * path: the first segment is the project, the second-to-last is the model name, and the last,
	 * cut at its first dot, is the element name. Example: /proj/src/mymodel/Foo.java gives project
	 * "proj", model "mymodel" and element "Foo". Any other input returns null.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private AbstractModelElement findModelElement(IEditorInput editorInput) {
		AbstractModelElement modelElement = null;

		if (editorInput instanceof JavaEditorInput) {
			modelElement = ((JavaEditorInput) getEditorInput()).getAbstractModelElement();
		}

		if (editorInput instanceof FileEditorInput) {
			String[] segments = ((FileEditorInput) editorInput).getFile().getFullPath().segments();
			String projectName = segments[0];
			String modelName = segments[segments.length - 2];
			String className = segments[segments.length - 1];
			className = className.substring(0, className.indexOf('.'));

			// trying lookup model and java element based on
			// model and java names
			for (Model model : MiremexWorkspace.getWorkspace().getModels()) {
				// The model's name is lowercased but the path segment is not, so a name match
				// needs a lowercase folder name. A model is still searched when only its project
				// name matches.
				boolean modelNameMatch = model.getName().toLowerCase().equals(modelName);
				boolean projectMatch = false;
				IProject project;

				// isEditable looks at the current editor input. For a read-only input, the project
				// used for the build is compared instead of the model's main project.
				if (isEditable()) {
					project = model.getEclipseProject();
				} else {
					project = model.getEclipseProjectForBuild();
				}

				IPath path = project.getFullPath();
				String name = null;
				
				if (path.segmentCount() > 0) {
					name = path.segment(0);
				}

				projectMatch = name != null && name.equals(projectName);

				if (!modelNameMatch && !projectMatch) {
					continue;
				}

				// Returns the first child of the first matching model whose name equals the
				// element name exactly. When no model has such a child, the result stays null.
				for (AbstractModelElement element : model.getChildren()) {
					if (element.getName().equals(className)) {
						modelElement = element;
						break;
					}
				}

				if (modelElement != null) {
					return modelElement;
				}
			}
		}

		return modelElement;
	}

	/**
	 * line is a 0-based line of the master document. A negative line or a missing viewer returns
	 * at once. The finally block still handles focus on every path, including that early return
	 * and a BadLocationException.
	 */
	public void revealLine(int line, boolean select, boolean focus) throws org.eclipse.jface.text.BadLocationException {
		ISourceViewer sourceViewer = getSourceViewer();

		try {
			if (line < 0 || sourceViewer == null)
				return;

			if (masterDocument == null) {
				IEditorInput input = getEditorInput();
				if (input instanceof JavaEditorInput) {
					JavaEditorInput fullJavaInput = (JavaEditorInput) input;
					int buildMode = fullJavaInput.getBuildMode();
					IDocument doc = fullJavaInput.getAbstractModelElement().getJavaResource(buildMode).getMasterDocument();
					if (doc != null) {
						masterDocument = doc;
					}
				}
			}

			if (masterDocument != null) {
				// Example: a line starting at offset 120 with length 15 reveals offsets 120 to
				// 135. With select set, it selects 14 characters from 120, leaving out the line's
				// last character. An empty line selects nothing.
				int start = masterDocument.getLineOffset(line);
				int length = masterDocument.getLineLength(line);
				sourceViewer.revealRange(start, length);

				if (select) {
					sourceViewer.setSelectedRange(start, Math.max(0, length - 1));
				}
			}
		} finally {
			if (focus) {
				StyledText textWidget = sourceViewer.getTextWidget();
				textWidget.setFocus();
				IWorkbenchPage activePage = getEditorSite().getPage();
				activePage.bringToTop(this);
			}
		}
	}

	/**
	 * Acts as both selections at once. As a structured selection it holds at most the single model
	 * element. As a text selection it forwards the offset, length, lines and text to the wrapped
	 * selection.
	 */
	@SuppressWarnings("restriction")
	private static class EditorSelection extends StructuredSelection implements ITextSelection {

		private final ITextSelection selection;
		private final AbstractModelElement element;

		public EditorSelection(ITextSelection selection, AbstractModelElement modelElement) {
			super((modelElement));
			this.selection = selection;
			this.element = modelElement;
		}

		public int getEndLine() {
			return selection.getEndLine();
		}

		public int getLength() {
			return selection.getLength();
		}

		public int getOffset() {
			return selection.getOffset();
		}

		public int getStartLine() {
			return selection.getStartLine();
		}

		public String getText() {
			return selection.getText();
		}

		/**
		 * The selection counts as empty when the text selection is empty or when there is no model
		 * element, even if the other half has content.
		 */
		public boolean isEmpty() {
			if (selection.isEmpty() || element == null) {
				return true;
			} else {
				return false;
			}
		};

		@Override
		public Object getFirstElement() {
			return element;
		}

		/**
		 * Yields the element once, then throws NoSuchElementException. With no element it yields
		 * nothing, and it does not support removal.
		 */
		public Iterator iterator() {
			return new Iterator() {

				boolean hasMore = element != null;

				@Override
				public boolean hasNext() {
					return hasMore;
				}

				@Override
				public Object next() {
					if (hasMore) {
						hasMore = false;
						return element;
					}

					throw new NoSuchElementException();
				}

				@Override
				public void remove() {
					throw new UnsupportedOperationException();
				}

			};
		}

		/**
		 * size, toArray and toList agree with the iterator: exactly one entry when an element
		 * exists, and none otherwise.
		 */
		public int size() {
			return (element != null ? 1 : 0);
		}

		@Override
		public Object[] toArray() {
			return (element != null ? new Object[] { element } : new Object[0]);
		}

		@Override
		public List toList() {
			return (element != null ? Collections.singletonList(element) : Collections.emptyList());
		}

	}

	/**
	 * Quick diff is off by default in this editor, regardless of the JDT preference.
	 */
	@Override
	protected boolean isPrefQuickDiffAlwaysOn() {
		return false;
	}

	/**
	 * The contributor id for the tabbed property sheet. getAdapter passes this editor to
	 * PropertySheetPage, which can ask for the id.
	 */
	public String getContributorId() {
		return "com.xj.miremex.properties.PropertyContributor";
	}

	/**
	 * No preference pages are offered from the context menu.
	 */
	@Override
	protected String[] collectContextMenuPreferencePages() {
		return new String[0];
	}

	/**
	 * Gives the element only for a JavaEditorInput and null for anything else. getAdapter then
	 * falls back to the path lookup in findModelElement.
	 */
	private AbstractModelElement getModelElement() {
		IEditorInput input = getEditorInput();
		
		if (input instanceof JavaEditorInput) {
			return ((JavaEditorInput) input).getAbstractModelElement();
		} else {
			return null;
		}
	}

	/**
	 * Keeps the problem and search listeners attached as those views open and close after init.
	 * The problem view is matched by site id, while the search view is matched by interface, so
	 * any part providing search locations is included.
	 */
	private final IPartListener partListener = new IPartListener() {

		@Override
		public void partActivated(IWorkbenchPart part) {
			part.getSite().getId().equals("com.xj.miremex.views.fulljava.JavaEditor");
		}

		@Override
		public void partBroughtToTop(IWorkbenchPart part) {

		}

		@Override
		public void partClosed(IWorkbenchPart part) {
			if (part.getSite().getId().equals("com.xj.miremex.views.problem.ProblemView")) {
				((ProblemView) part).removeProblemLocationListener(problemLocationListener);
			}

			if (part instanceof ISearchLocationProvider) {
				((ISearchLocationProvider) part).removeLocationListener(searchLocationListener);
			}
		}

		@Override
		public void partDeactivated(IWorkbenchPart part) {

		}

		@Override
		public void partOpened(IWorkbenchPart part) {
			if (part.getSite().getId().equals("com.xj.miremex.views.problem.ProblemView")) {
				((ProblemView) part).addProblemLocationListener(problemLocationListener);
			}

			if (part instanceof ISearchLocationProvider) {
				((ISearchLocationProvider) part).addLocationListener(searchLocationListener);
			}
		}

	};

	/**
	 * Acts only when modificationFlag is 1 and the indicator has an element. The element's Java
	 * resource is taken at index 0 for a JavaClass and at index 1 otherwise. The match is accepted
	 * only when that resource's editor input equals this editor's input.
	 */
	private ISearchLocationListener searchLocationListener = new ISearchLocationListener() {

		@Override
		public void locate(Indicator indicate, int modificationFlag) {
			AbstractModelElement element = indicate.getElement();

			if (modificationFlag == 1 && element != null) {
				JavaResource resouce = element.getJavaResource(element instanceof JavaClass ? 0 : 1);

				if (resouce != null && getEditorInput().equals(resouce.getEditorInput())) {
					ISourceViewer sourceViewer = JavaEditor.this.getSourceViewer();

					if (sourceViewer instanceof TextViewer) {
						TextViewer textViewer = (TextViewer) sourceViewer;
						StyledText styledText = textViewer.getTextWidget();
						styledText.setFocus();
						// Both ends are shifted back by one and passed as start and end offsets.
						// Example: absolute offset 50 and length 10 select from 49 to 59.
						styledText.setSelection(new Point(indicate.getOffsetAbsolute() - 1, indicate.getOffsetAbsolute() + indicate.getLengthAbsolute() - 1));
					}

					IWorkbenchPage activePage = getEditorSite().getPage();
					activePage.bringToTop(JavaEditor.this);
				}
			}
		}

		@Override
		public void locate(AbstractModelElement node) {
		}

	};

	private final IProblemLocationListener problemLocationListener = new IProblemLocationListener() {

		@Override
		public void locateProblem(Indicator indicator, int locationType) {
			// Only Java compile problems are located. With LOCATE_IN_JAVA_SOURCE the text also takes
			// keyboard focus; otherwise it is only selected and revealed.
			if (!(indicator.getReason().equals(IndicatorReasonEnum.JAVA_COMPILE_INDICATOR))) {
				return;
			}
			AbstractModelElement element = indicator.getElement();

			if (element != null) {
				// The resource is chosen and matched to this editor the same way as in the search
				// listener.
				JavaResource resouce = element.getJavaResource(element instanceof JavaClass ? 0 : 1);

				if (resouce != null && getEditorInput().equals(resouce.getEditorInput())) {
					ISourceViewer sourceViewer = JavaEditor.this.getSourceViewer();

					if (sourceViewer instanceof TextViewer) {
						// Unlike the search listener, the absolute offset and length are used
						// unchanged. setSelection with true also scrolls the range into view.
						ITextSelection selection = new TextSelection(indicator.getOffsetAbsolute(), indicator.getLengthAbsolute());
						TextViewer textViewer = (TextViewer) sourceViewer;

						if (locationType == LOCATE_IN_JAVA_SOURCE) {
							StyledText styledText = textViewer.getTextWidget();
							styledText.setFocus();
						}

						textViewer.setSelection(selection, true);
					}

					IWorkbenchPage activePage = getEditorSite().getPage();
					activePage.bringToTop(JavaEditor.this);
				}
			}
		}

	};

	/**
	 * Registered in init and removed in dispose. Each commit from the changes mediator pushes the
	 * editor text into the model through saveTextToModel.
	 */
	private final ChangesMediatorListener changesMediatorListener = new ChangesMediatorAdapter() {

		@Override
		public void commitChangesToModel() {
			saveTextToModel();
		}

	};

	/**
	 * commandId is the id of an editor action, as registered with setAction.
	 * activateCommandHandlers binds the command ids to these handlers.
	 */
	public class CommandHandler extends AbstractHandler {

		private final String commandId;

		public CommandHandler(String commandId) {
			this.commandId = commandId;
		}

		public Object execute(ExecutionEvent event) {
			// "undo" and "redo" first step the workspace command stack when it allows it. Then,
			// like every id except "DeleteLine", they run the editor action registered under the
			// same id.
			if (commandId == "undo") {
				CommandStack commandStack = MiremexWorkspace.getCommandStack();

				if (commandStack.canUndo()) {
					commandStack.undo();
				}
			}

			if (commandId == "redo") {
				CommandStack commandStack = MiremexWorkspace.getCommandStack();

				if (commandStack.canRedo()) {
					commandStack.redo();
				}
			}

			if (commandId == "DeleteLine") {
				ISourceViewer viewer = JavaEditor.this.getViewer();
				StyledText styledText = viewer.getTextWidget();
				int caretOffset = styledText.getCaretOffset();
				int lineAtOffset = styledText.getLineAtOffset(caretOffset);

				// The delete-line action runs only when the caret is on a line with 0-based index
				// above 1. Example: with the caret on line index 1, the command does nothing.
				if (lineAtOffset > 1) {
					JavaEditor.this.getAction(commandId).run();
				}
			} else {
				JavaEditor.this.getAction(commandId).run();
			}

			return null;
		}
	}

}
