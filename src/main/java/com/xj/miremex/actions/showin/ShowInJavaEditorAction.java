/*
 * Opens the generated Java source of selected model elements in the plugin's Java editor and
 * writes edits to Java class text back into the model. updateSelection enables the action when any
 * selected element, other than a CustomExperiment, has a Java resource with editor input. It runs
 * on each selection change and whenever the workspace fires "Model builded". run opens each
 * JavaClass through the overload that attaches a JavaClassEditorListener and other model elements
 * through the overload without one. The listener parses edited text, updates the class type and
 * name through the command stack, and after a rename stores the text and regenerates the class
 * source.
 */
package com.xj.miremex.actions.showin;

import com.xj.miremex.ImageManager;
import com.xj.miremex.application.MireMexUIPlugin;
import com.xj.miremex.codegen.SourceManager;
import com.xj.miremex.codegen.markup.JavaResource;
import com.xj.miremex.objectmodel.commands.CompoundCommand;
import com.xj.miremex.objectmodel.commands.PropertyChangeCommand;
import com.xj.miremex.objectmodel.elements.AbstractModelElement;
import com.xj.miremex.objectmodel.elements.MiremexWorkspace;
import com.xj.miremex.objectmodel.elements.IContainer;
import com.xj.miremex.objectmodel.elements.JavaClass;
import com.xj.miremex.objectmodel.elements.JavaTypeEnum;
import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.objectmodel.elements.experiment.CustomExperiment;
import com.xj.miremex.objectmodel.elements.util.JavaClassTypeScanner;
import com.xj.miremex.objectmodel.support.indication.ElementNameValidation;
import com.miremex.ui.DialogMessages;
import com.miremex.ui.ActionLabels;
import com.xj.miremex.util.ErrorHandlingUtils;
import com.xj.miremex.views.fulljava.IJavaEditorListener;
import com.xj.miremex.views.fulljava.JavaEditor;
import com.xj.miremex.views.fulljava.JavaEditorInput;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.AnnotationTypeDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * ShowInJavaEditor action class.
 */
public class ShowInJavaEditorAction extends Action implements ISelectionChangedListener {
		
	private StructuredSelection selection;	
	/**
	 * An inner class, so it can recompute the enabled state from this action's current selection
	 * when the model is rebuilt.
	 */
	private PropertyChangeListener modelListener = new ModelBuiltListener();
	
	public ShowInJavaEditorAction() {
		super();
		setText(ActionLabels.showInJavaEditorText);    
		setImageDescriptor(ImageManager.getInstance(MireMexUIPlugin.getDefault().getBundle()).findImage("icons/eview16/FullJavaEditor_view.gif"));
		// Registered at construction, so the enabled state follows model builds even before any
		// selection arrives.
		MiremexWorkspace.getWorkspace().addPropertyChangeListener(modelListener);
		setEnabled(false);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.action.Action#run()
	 */
	public void run() {
		// The selection is null until the first structured selection arrives.
		if (selection == null) return;				
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();		
		
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection structSel = selection;
			// JavaClass is checked first because it is also an AbstractModelElement; otherwise it
			// would take the overload that attaches no edit listener.
			for (Object o : structSel.toArray()) {
				if (o instanceof JavaClass) {
					openJavaEditor(page, (JavaClass)o);
				} else if (o instanceof AbstractModelElement) {
					openJavaEditor(page, (AbstractModelElement)o, null);						 
				}
			}						
		}		 
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ISelectionChangedListener#selectionChanged(org.eclipse.jface.viewers.SelectionChangedEvent)
	 */
	public void selectionChanged(SelectionChangedEvent event) {
		updateSelection(event.getSelection());
	}
	
	private void updateSelection(ISelection iSel) {
		//update enabled state		
		boolean enabled = false;
		// A non-structured selection leaves the stored selection unchanged but disables the
		// action.
		if (iSel instanceof StructuredSelection) {
			this.selection = (StructuredSelection)iSel;
			Iterator it = selection.iterator();
			while(it.hasNext()) {
				Object obj = it.next();
				if (obj instanceof AbstractModelElement && !(obj instanceof CustomExperiment)) {
					AbstractModelElement ame = (AbstractModelElement)obj;
					// The resource kind is 0 for a JavaClass and 1 otherwise, the same values the
					// two openJavaEditor overloads pass to JavaEditorInput.create.
					int type = (obj instanceof JavaClass) ? 0 : 1;
					JavaResource resource = ame.getJavaResource(type);
					// One qualifying element is enough. For example, a selection of a
					// CustomExperiment and a class with generated source is enabled.
					if (resource != null && resource.getEditorInput() != null) {
						enabled = true;
					}
				}
			}
		}
		setEnabled(enabled);
	}
	
	public static IEditorPart openJavaEditor(IWorkbenchPage page, JavaClass javaClass) {				
		// Binds the editor to the "Text" field and attaches a listener, so saved edits reach
		// contentsChanged.
		JavaEditorInput javaEditorInput = JavaEditorInput.create(javaClass, "Text", 0, new JavaClassEditorListener());
		// A null input means there is no source to show yet, so nothing is opened.
		if (javaEditorInput == null) {
			System.err.println("No source generated yet");
			return null;
		}

		try {
			// This two-argument openEditor activates the editor.
			return page.openEditor(javaEditorInput, "com.xj.miremex.views.fulljava.JavaEditor");
		} catch(PartInitException pie) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), pie);
		}		
		return null;
	}
	
	public static JavaEditor openJavaEditor(IWorkbenchPage page, AbstractModelElement modelElement, String suggestedFieldName) {
		if (modelElement instanceof CustomExperiment) {
			// custom experiments are not opened in the Java editor
			return null;
		}
		
		Model owner = modelElement.getModel();
		// Elements whose model is not among the workspace's models are not opened.
		if (!MiremexWorkspace.getWorkspace().getModels().contains(owner)) return null;
		
		// No listener is attached, so edits to these elements are not synchronised by this class.
		JavaEditorInput javaEditorInput = JavaEditorInput.create(modelElement, suggestedFieldName, 1, null);
		if (javaEditorInput == null) {
			System.err.println("No source generated yet");
			return null;
		}

		try {
			return (JavaEditor)page.openEditor(javaEditorInput, "com.xj.miremex.views.fulljava.JavaEditor");
		} catch(Throwable e){
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
		}
		
		return null;
	}	
	
	public static JavaClassEditorListener getJavaEditorListener() {
		return new JavaClassEditorListener();
	}
	
	public static class JavaClassEditorListener implements IJavaEditorListener {	
		
		/**
		 * One visitor is shared by all listener instances and reset before each parse, so calls to
		 * contentsChanged must not overlap.
		 */
		private static final NameVisitor visitor = new NameVisitor();

		/**
		 * Acts only on a JavaClass, only on its "Text" field, and only when the text differs from
		 * the stored text. It returns true only when the class name was changed.
		 */
		public boolean contentsChanged(AbstractModelElement element, String fieldName, String text) {
			boolean res = false;
			boolean changeName = false;				
			if ((element instanceof JavaClass) && fieldName.equals("Text")) {					
				JavaClass modifiedJavaClass = (JavaClass)element; 
				Model owner = modifiedJavaClass.getModel();				 
				if (!text.equals(modifiedJavaClass.getText())) {
					//get classname
					ASTNode parsedNode = JavaClassTypeScanner.parseCompilationUnit(text);
					// Clears the name from the previous parse, so a unit that declares no class or
					// annotation type leaves it null.
					visitor.reset();
					// Both visit methods return false, so nested types are skipped. The name kept
					// is that of the last top-level class, interface or annotation type visited.
					parsedNode.accept(visitor);
					//check new java type
					JavaClassTypeScanner scanner = new JavaClassTypeScanner(); 
					parsedNode.accept(scanner);
					
					JavaTypeEnum newType = scanner.getType();
					JavaTypeEnum oldType = modifiedJavaClass.getType();
					if (newType == null) {
						System.err.println("JavaClassEditorListener.contentsChanged(): couldnot parse java class type");
					}
					// A null newType is not written; the known old type is kept.
					if (newType != null && oldType != newType) {
						CompoundCommand compoundCmd = new CompoundCommand(DialogMessages.commandName);
						compoundCmd.addCommand(new PropertyChangeCommand(new StructuredSelection(modifiedJavaClass), "Java Class Type", newType));
						MiremexWorkspace.getCommandStack().execute(compoundCmd);						 
					}
					String className = visitor.getTypeName();
					// The name is applied only when it is non-blank, differs from the current
					// name, and validation within the parent container is not ERROR. For example,
					// if class Bar's text now declares class Foo and Foo passes validation, the
					// class is renamed Foo.
					if (className != null && className.trim().length() > 0 
							&& !className.equals(modifiedJavaClass.getName())
							&& ElementNameValidation.elementNameValidation(JavaClass.class, 
									className, 
									modifiedJavaClass, 
									(IContainer)modifiedJavaClass.getParent()).getSeverity() != IStatus.ERROR) {
						changeName = true;
						CompoundCommand compoundCmd = new CompoundCommand(DialogMessages.commandName);
						compoundCmd.addCommand(new PropertyChangeCommand(new StructuredSelection(modifiedJavaClass), "Name", className));
						MiremexWorkspace.getCommandStack().execute(compoundCmd);
						res = true;
					} 
					
					// After the rename, each class in the owning model whose name now equals the
					// parsed name gets the edited text, recreated Java resources, and regenerated
					// source.
					if (changeName) {
						for (Iterator it = owner.getJavaClasses().iterator(); it.hasNext();) {
							JavaClass javaClass = (JavaClass) it.next();
							if (javaClass.getName().equals(className)) {
								//set source code
								javaClass.setText(text);
								//recreate java resources
								javaClass.recreateJavaResources();
								//regenerate java file														
								SourceManager manager = new SourceManager(owner, 0L);
								manager.generateJavaClassSource(javaClass);
							}
						}					
					} 
				}									
			}
			return res ;
		}
		
		private static class NameVisitor extends ASTVisitor {
			
			private String typeName = null;
			
			/**
			 * getFullyQualifiedName of a declaration's simple name is just its identifier.
			 */
			public boolean visit(AnnotationTypeDeclaration annotationTypeDeclaration) {				
				typeName = annotationTypeDeclaration.getName().getFullyQualifiedName();
				return false;			
			}

			/* (non-Javadoc)
			 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.TypeDeclaration)
			 */
			public boolean visit(TypeDeclaration typeDeclaration) {				
				typeName = typeDeclaration.getName().getFullyQualifiedName();
				return false;
			}
			
			public String getTypeName() {
				return typeName;
			}
			
			/**
			 * Remove previously cached type name 
			 */
			public void reset() {
				typeName = null;
			}
			
		}
		
	}
	
	/**
	 * Reruns updateSelection with the stored selection. A null selection is not a
	 * StructuredSelection, so the action ends up disabled.
	 */
	private class ModelBuiltListener implements PropertyChangeListener {
		public void propertyChange(PropertyChangeEvent evt) {
			if (evt.getPropertyName().equals("Model builded"))
				updateSelection(selection);
		}		
	}
}
