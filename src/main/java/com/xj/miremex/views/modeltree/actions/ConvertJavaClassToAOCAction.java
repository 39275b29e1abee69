/*
 * Converts a Java class selected in the model tree into an active object class of the same name.
 * The work is one compound command. The constructor captures the selected class. run() parses the
 * class text with JavaClassDefinitionScanner and builds the new elements: static fields become
 * plain variables, instance fields become parameters and methods become functions, stacked
 * vertically. The source class is renamed with an "_old" suffix and excluded from build. After the
 * command executes on the workspace command stack, the new class is opened in the graphical editor
 * and selected in the tree.
 */
package com.xj.miremex.views.modeltree.actions;

import com.xj.miremex.actions.showin.ShowInGEAction;
import com.xj.miremex.objectmodel.commands.CompoundCommand;
import com.xj.miremex.objectmodel.commands.CreateCommand;
import com.xj.miremex.objectmodel.commands.PropertyChangeCommand;
import com.xj.miremex.objectmodel.elements.AbstractModelElement;
import com.xj.miremex.objectmodel.elements.AccessTypeEnum;
import com.xj.miremex.objectmodel.elements.ActiveObjectClass;
import com.xj.miremex.objectmodel.elements.MiremexWorkspace;
import com.xj.miremex.objectmodel.elements.JavaClass;
import com.xj.miremex.objectmodel.elements.MethodArgument;
import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.objectmodel.elements.graphical.Function;
import com.xj.miremex.objectmodel.elements.graphical.ReturnModificatorEnum;
import com.xj.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.xj.miremex.objectmodel.elements.graphical.variables.PlainVariable;
import com.xj.miremex.objectmodel.elements.graphical.variables.Variable;
import com.xj.miremex.objectmodel.elements.util.JavaClassDefinitionScanner;
import com.miremex.ui.JavaClassFactory;
import com.miremex.ui.ActionLabels;
import com.xj.miremex.views.modeltree.ModelTreeView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jdt.core.dom.Block;
import org.eclipse.jdt.core.dom.BodyDeclaration;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.Initializer;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;

public class ConvertJavaClassToAOCAction extends Action {

	private IStructuredSelection selection;
	private JavaClass javaClass;
	private ModelTreeView treeView;

	public ConvertJavaClassToAOCAction(IStructuredSelection selection, ModelTreeView treeView) {
		this.selection = selection;
		// Only the first selected element is used, and the cast expects it to be a JavaClass.
		this.javaClass = (JavaClass) selection.getFirstElement();
		this.treeView = treeView;
		this.setText(ActionLabels.convertJavaClassToActiveObjectClass);
	}

	@Override
	public void run() {

		Model model = javaClass.getModel();
		// The new class is only created here; the CreateCommand below adds it to the model when
		// the compound command executes.
		ActiveObjectClass aoc = (ActiveObjectClass) JavaClassFactory.createElement(ActiveObjectClass.class, model);
		aoc.setName(javaClass.getName());

		CompoundCommand command = new CompoundCommand("Conversion JavaClass");
		// Both property changes apply to the original selection, so Foo is renamed Foo_old while
		// the new class takes the name Foo.
		PropertyChangeCommand convertedCommand = new PropertyChangeCommand(selection, "Name", javaClass.getName()+"_old");
		PropertyChangeCommand excludeCommand = new PropertyChangeCommand(selection, "Exclude From Build", true);
		command.addCommand(convertedCommand);
		command.addCommand(excludeCommand);

		command.addCommand(new CreateCommand(model, aoc));

		JavaClassDefinitionScanner visitor = new JavaClassDefinitionScanner(javaClass.getText());

		// The superclass name is copied into extendsText only when an active object class of
		// exactly that name already exists in the model; any other superclass is dropped.
		if (visitor.getSuperType() != null) {
			if (visitor.getSuperType() != null)
				for (Object o : model.getActiveObjectClasses()) {
					ActiveObjectClass s = (ActiveObjectClass) o;
					if (s.getName().equals(visitor.getSuperType())) {
						aoc.setExtendsText(visitor.getSuperType());
					}
				}
		}
		// Initializer blocks are joined in source order into the additional code; when there are
		// none, the additional code is left unset.
		StringBuilder initializerText = new StringBuilder();
		for (Initializer o : visitor.getInitializers()) {
			initializerText.append(o.toString());
		}
		if (initializerText.length() != 0) {
			aoc.setAdditionalCode(initializerText.toString());
		}

		// Elements go at x = 50, starting at y = 50 and moving down by 50 each time, so the third
		// element created sits at y = 150; fields and functions share this counter.
		int yNext = 5*10;
		for (FieldDeclaration field : visitor.getFields()) {

			ModifierInfo bodyDeclarationModifiers = getModifierInfo(field);
			// With several fragments in one declaration, each fragment becomes its own element.
			for (Object o2 : field.fragments()) {
				VariableDeclarationFragment fragment = (VariableDeclarationFragment) o2;
				String variableName = fragment.getName().toString();
				// serialVersionUID is skipped; the fields after it are still converted.
				if (variableName.equals("serialVersionUID")) {
					// skips only this field
					continue;
				}
				AbstractModelElement element;
				PlainVariable pv = null;
				Parameter parameter = null;
				// Static fields become plain variables and take the declared access; instance
				// fields become parameters, which get no access setting.
				if (bodyDeclarationModifiers.isStatic) {
					pv = (PlainVariable) JavaClassFactory.createElement(PlainVariable.class, aoc);
					pv.setType(field.getType().toString());
					pv.setAccessType(bodyDeclarationModifiers.access);
					element = pv;
				} else {
					parameter = (Parameter) JavaClassFactory.createElement(Parameter.class, aoc);
					parameter.setType(field.getType().toString());
					element = parameter;
				}
				((Variable) element).setName(variableName);
				// The initializer expression text becomes the plain variable's initial value or
				// the parameter's default value, e.g. int n = 3 gives "3".
				if (fragment.getInitializer() != null) {
					if (bodyDeclarationModifiers.isStatic)
						pv.setInitialValue(fragment.getInitializer().toString());
					else
						parameter.setDefaultValue(fragment.getInitializer().toString());
				}
				((Variable) element).setX(10*5);
				((Variable) element).setY(yNext);
				yNext = yNext + 10*5;

				// Exactly one of pv and parameter is non-null here, matching the static flag.
				command.addCommand(new CreateCommand(aoc, bodyDeclarationModifiers.isStatic?pv:parameter));
			}
		}

		for (MethodDeclaration method : visitor.getMethods()) {
			Function function = (Function) JavaClassFactory.createElement(Function.class, aoc);
			function.setName(method.getName().toString());
			// Constructors have no return type in JDT and are skipped here, after their Function
			// was already created.
			if (method.getReturnType2() == null)
				continue;
			String returnType = method.getReturnType2().toString();
			if (!returnType.equals("void")) {
				function.setReturnModificator(ReturnModificatorEnum.RETURNS_VALUE);
				function.setReturnType(returnType);
			}
			// Methods without a body, such as abstract ones, get an empty body.
			String body = method.getBody() == null ? "" : normalizeBody(method.getBody());
			function.setBody(body);

			List<MethodArgument> arguments = new ArrayList();

			// Each declared parameter becomes a MethodArgument of name and type, e.g. (int count)
			// gives name count and type int.
			for (Object param : (List<Object>) method.parameters()) {
				if (!(param instanceof SingleVariableDeclaration))
					continue;
				SingleVariableDeclaration v = (SingleVariableDeclaration) param;
				MethodArgument methodArgument = new MethodArgument(v.getName().toString(), v.getType().toString());
				arguments.add(methodArgument);
			}
			// A method with no arguments whose body is exactly return super.toString(); gets no
			// function.
			if (function.getBody() !=null && function.getBody().trim().equals("return super.toString();")
					&& arguments.size() == 0) {
				continue;
			}
			function.setArguments(arguments);

			ModifierInfo info = getModifierInfo(method);
			function.setAccess(info.access);
			function.setStaticFunction(info.isStatic);

			function.setX(10*5);
			function.setY(yNext);
			yNext = yNext + 10*5;

			command.addCommand(new CreateCommand(aoc, function));
		}

		// The model is first changed here, when all collected changes execute as one compound
		// command.
		MiremexWorkspace.getCommandStack().execute(command);
		ShowInGEAction.openGraphicalEditor(aoc, null);
		treeView.setSelection(new StructuredSelection(aoc));
		treeView.getViewer().refresh();
	}

	/**
	 * Strips the outer braces and the common indent from a JDT block. The last line's leading
	 * whitespace is taken as the indent, and a blank indent removes nothing. If every non-blank
	 * line starts with that indent, its first occurrence is removed from each line. Otherwise the
	 * lines are kept as they are. Blank lines are dropped and the rest are joined with newlines.
	 * For example, "{\n  a();\n  b();\n}" becomes "a();\nb();".
	 */
	private String normalizeBody(Block body) {
		String com = body.toString().trim();
		if (com.length() > 0) {
			StringBuilder res = new StringBuilder();
			// Removes the opening brace and the last two characters, which are the closing brace
			// and the character before it, normally a newline.
			if (com.substring(0, 1).equals("{") && com.lastIndexOf("}") == com.length() - 1){
				com = com.substring(1, com.length()-2);
			}
			String[] lines = com.split("\n");
			Pattern regex = Pattern.compile("[\\s]*");
			Matcher preSpaceMatcher = regex.matcher(lines[lines.length - 1]);
			if (preSpaceMatcher.find() && preSpaceMatcher.start() == 0)
			{
				String spaceGroup = preSpaceMatcher.group();
				boolean groupExists = true;

				for (String s : lines) {
					if (s.trim().length() == 0)
						continue;
					if (s.indexOf(spaceGroup) != 0) {
						groupExists = false;
						break;
					}
				}
				for (String s : lines) {
					if (s.trim().length() != 0)
						res.append(res.toString().length()==0 ? "" : "\n").append(
								groupExists ? s.replaceFirst(spaceGroup, "") : s);
				}
			}
			else {
				res = res.append(com);
			}
			return res.toString();
		}
		return "";
	}

	/**
	 * Compares each modifier's text with the access enum's text and with "static"; annotations are
	 * skipped. When several access keywords appear, the last one wins. With no access keyword the
	 * access stays public.
	 */
	private ModifierInfo getModifierInfo(BodyDeclaration declaration) {
		ModifierInfo info = new ModifierInfo();
		for (Object obj : declaration.modifiers()) {
			if (!(obj instanceof Modifier))
				continue;
			Modifier modifier = (Modifier) obj;
			if (modifier.toString().equals(AccessTypeEnum.privateAccess.toString()))
				info.access = AccessTypeEnum.privateAccess;
			if (modifier.toString().equals(AccessTypeEnum.protectedAccess.toString()))
				info.access = AccessTypeEnum.protectedAccess;
			if (modifier.toString().equals(AccessTypeEnum.publicAccess.toString()))
				info.access = AccessTypeEnum.publicAccess;
			if (modifier.toString().equals("static"))
				info.isStatic = true;
		}
		return info;
	}

	/**
	 * Result of getModifierInfo; the defaults make a declaration without modifiers public and
	 * non-static.
	 */
	class ModifierInfo {
		public boolean isStatic =false;
		AccessTypeEnum access = AccessTypeEnum.publicAccess;
	}



}
