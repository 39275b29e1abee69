/*
 * Reads the section descriptors of a tabbed-property registry and writes diagnostics about the
 * model classes to standard output. run prints every parent/child pair among the registry's input
 * classes, then checks the left-adjacency links of each class's property entries row by row. Both
 * steps get their classes from loadInputClasses and their sections from the shared registry, which
 * is disposed and rebuilt after every run. The reflective chain collectSections,
 * collectFieldSections and collectMethodSections, then recordSection and resolveSectionName, fills
 * sectionClasses, which printSectionDetails reads. printParseResults dumps firstPhase, secondPhase
 * and the two counters.
 */
package com.xj.miremex.actions.debug;

import com.xj.miremex.actions.AbstractSimpleAction;
import com.xj.miremex.internal.views.properties.tabbed.view.TabbedPropertyRegistry;
import com.xj.miremex.objectmodel.elements.AbstractModelElement;
import com.xj.miremex.objectmodel.elements.ComplexProperty;
import com.xj.miremex.objectmodel.elements.draw.annotations.CustomSection;
import com.xj.miremex.objectmodel.elements.draw.annotations.Section;
import com.xj.miremex.objectmodel.elements.draw.util.AnnotationAnalyser;
import com.xj.miremex.objectmodel.elements.draw.util.PropertyEntry;
import com.xj.miremex.objectmodel.elements.draw.util.SectionName;
import com.xj.miremex.objectmodel.elements.draw.util.WidgetType;
import com.xj.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.xj.miremex.properties.PropertiesUtils;
import com.xj.miremex.views.properties.tabbed.AbstractPropertySection;
import com.xj.miremex.views.properties.tabbed.ISectionDescriptor;
import com.xj.miremex.views.properties.tabbed.ISelectionDescriptor;

import java.io.PrintWriter;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.viewers.StructuredSelection;

public class ParseAction extends AbstractSimpleAction {

	/**
	 * Keyed by the class that declares a member, then the member's name, then the resolved section
	 * name (or NO_SECTION), to the set of model types for which that member lands in that section;
	 * only recordSection adds to it.
	 */
	private Map<Class, Map<String, Map<String, Set<Class>>>> sectionClasses = new HashMap<Class, Map<String, Map<String, Set<Class>>>>();

	/**
	 * Read only by printParseResults, which prints each key with its set of strings.
	 */
	private Map<String, Set<String>> firstPhase = new HashMap<String, Set<String>>();
	private Map<String, Set<String>> secondPhase = new HashMap<String, Set<String>>();
	private int oldSectionCount = 0;
	private int newSectionCount = 0;

	/**
	 * Every descriptor lookup in this class goes through this registry, so it must exist before
	 * run or any helper is called.
	 */
	private TabbedPropertyRegistry registry;

	public ParseAction() {
		setId("com.xj.miremex.actions.ParseAction_1");
		setText("Parse annotations");
		createRegistry();
	}

	private void createRegistry() {
		registry = new TabbedPropertyRegistry("com.xj.miremex.properties.PropertyContributor");
	}

	@Override
	public void run() {
		try {
			// Each step reloads the input classes from the registry, so neither depends on state
			// left by the other.
			printHierarchy();
			checkLeftAdjacements();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The registry is disposed after every run and a fresh one is created for the next run.
			registry.dispose();
			createRegistry();
		}
	}

	private void printHierarchy() {
		Set<Class<AbstractModelElement>> inputClasses = loadInputClasses();
		// Every ordered pair of distinct classes is tested, so n classes cost n*(n-1) checks;
		// because isAssignableFrom follows the whole chain, if C extends B extends A, both
		// "Parent: A, Child: C" and "Parent: B, Child: C" appear.
		for (Class<AbstractModelElement> interfaceClass : inputClasses) {
			for (Class<AbstractModelElement> subclass : inputClasses) {
				if (!interfaceClass.equals(subclass)) {
					if (interfaceClass.isAssignableFrom(subclass)) {
						System.out.println("Parent: " + interfaceClass.getSimpleName() + ", Child: "
								+ subclass.getSimpleName());
					}
				}
			}
		}
		System.out.println();
	}

	private void checkLeftAdjacements() {
		Set<Class<AbstractModelElement>> inputClasses = loadInputClasses();
		for (Class<AbstractModelElement> inputClass : inputClasses) {
			List<AbstractPropertySection> sections = getSections(inputClass);
			for (AbstractPropertySection section : sections) {
				List<PropertyEntry> propertyEntries = AnnotationAnalyser.INSTANCE.analyse(section.getSectionId(),
						inputClass);
				// Within each row, the first entry must have no left adjacement and each later
				// entry must name the entry just before it.
				List<List<PropertyEntry>> levels = PropertiesUtils.transformToLevels(propertyEntries);
				for (List<PropertyEntry> entries : levels) {
					for(int i = 0; i < entries.size(); i++) {
						PropertyEntry entry = entries.get(i);
						// Example: in row [a, b, c] with b's left adjacement "a" and c's "x", b
						// passes and c is reported as a collision; if a named any left adjacement,
						// it would be reported as redundant.
						if (i==0) {
							if (entry.getLeftAdjacement() != null) {
								System.out.println("REDUNDANT LEFT ADJACENT FOUND");
								System.out.println(inputClass.getSimpleName());
								System.out.println(entry.getPropertyName());
								System.out.println();
							}
						} else {
							if (entry.getLeftAdjacement() == null) {
								System.out.println("MISSED LEFT ADJACENT FOUND");
								System.out.println(inputClass.getSimpleName());
								System.out.println(entry.getPropertyName());
								System.out.println();
							} else if (!entry.getLeftAdjacement().equals(entries.get(i-1).getPropertyName())) {
								System.out.println("COLLISION LEFT ADJACENT FOUND");
								System.out.println(inputClass.getSimpleName());
								System.out.println(entry.getPropertyName());
								System.out.println();
							}
						}
					}
				}
				// The second pass ignores rows and only asks whether the named left adjacement
				// exists among all entries of the same section; entries that resolve but also
				// carry a top adjacement are printed without a heading.
				for (PropertyEntry propertyEntry : propertyEntries) {
					if (propertyEntry.getLeftAdjacement() == null)
						continue;
					PropertyEntry adjacement = null;
					// The loop does not stop at a match, but only whether any match was found is
					// used afterwards.
					for (PropertyEntry otherEntry : propertyEntries) {
						if (propertyEntry.getLeftAdjacement().equals(otherEntry.getPropertyName())) {
							adjacement = otherEntry;
						}
					}
					if (adjacement == null) {
						System.out.println("LEFT ADJACENT NOT FOUND");
						System.out.println(inputClass.getSimpleName());
						System.out.println(propertyEntry.getPropertyName());
						System.out.println();
					}else {
						if(propertyEntry.getTopAdjacement()!=null) {
							System.out.println(inputClass.getSimpleName());
							System.out.println(propertyEntry.getPropertyName());
							System.out.println();
						}
					}
				}
			}
		}
	}

	/**
	 * A section matches when one of its descriptor's input type strings equals the fully qualified
	 * class name; a descriptor listing that name twice adds its section twice.
	 */
	private List<AbstractPropertySection> getSections(Class<AbstractModelElement> inputClass) {
		List<AbstractPropertySection> result = new ArrayList<AbstractPropertySection>();
		@SuppressWarnings("unchecked")
		List<ISectionDescriptor> descriptors = registry.getSectionDescriptors();
		for (ISectionDescriptor sectionDescriptor : descriptors) {
			@SuppressWarnings("unchecked")
			AbstractPropertySection section = sectionDescriptor.getSectionClass();
			for (Object inputType : sectionDescriptor.getInputTypes()) {
				if (inputType.equals(inputClass.getName())) {
					result.add(section);
				}
			}
		}
		return result;
	}

	@SuppressWarnings("unused")
	private void printParseResults() {
		// Without auto-flush, nothing written here is guaranteed to appear until the flush at the
		// end.
		PrintWriter out = new PrintWriter(System.out);
		for (String property : firstPhase.keySet()) {
			out.println(property + ": " + firstPhase.get(property));
		}
		out.println("FIRST PHASE COMPLETED!");
		out.println();
		out.println();
		for (String property : secondPhase.keySet()) {
			out.println(property + ": " + secondPhase.get(property));
		}
		out.println("PARSING COMPLITED");
		out.println("oldSectionCount = " + oldSectionCount + "; newSectionCount = " + newSectionCount
				+ "; ameCount = " + secondPhase.keySet().size());
		out.flush();
	}

	@SuppressWarnings("unused")
	private void printSectionDetails() {
		PrintWriter out = new PrintWriter(System.out);
		Set<Class> currentClasses = sectionClasses.keySet();
		for (Class currentClass : currentClasses) {
			out.println("Current Class: " + currentClass.getSimpleName());
			Map<String, Map<String, Set<Class>>> classFields = sectionClasses.get(currentClass);
			Set<String> fieldNames = classFields.keySet();
			for (String fieldName : fieldNames) {
				out.println("\tField: " + fieldName);
				// Builds the source text of a @Section(customSection = {...}) annotation for this
				// member, one @CustomSection per section name listing its owner types, while out
				// prints the same data as plain lines.
				StringBuilder sb = new StringBuilder("\t\t@Section(customSection = {\n");
				boolean first = true;
				Set<String> sectionNames = classFields.get(fieldName).keySet();
				for (String sectionName : sectionNames) {
					out.println("\t\tSection: " + sectionName);
					out.print("\t\tClasses: ");
					// The flag puts the separator only between entries, never before the first
					// one.
					if (!first)
						sb.append(", \n");
					else
						first = false;
					sb.append("\t\t\t@CustomSection(value = SectionName." + sectionName + ", classes = {");
					boolean firstClass = true;
					for (Class type : classFields.get(fieldName).get(sectionName)) {
						out.print(type.getSimpleName() + ", ");
						if (!firstClass)
							sb.append(", ");
						else
							firstClass = false;
						sb.append(type.getSimpleName() + ".class");
					}
					sb.append("})");
					out.println();
				}
				sb.append("\n\t\t})");
				out.println(sb.toString());
				out.println();
			}
		}
		out.println("PARSING COMPLITED");
		out.flush();
		
		
		
		// For the member "y" declared on AbstractGraphicalElement, groups its owner types by the
		// widget type the analyser reports for property "y" in each real section; it expects
		// sectionClasses to already hold that class and member.
		Map<WidgetType, Set<Class>> resultMap = new HashMap<WidgetType, Set<Class>>();
		for (String sectionName : sectionClasses.get(AbstractGraphicalElement.class).get("y").keySet()) {
			if (sectionName.equals(SectionName.NO_SECTION.toString()))
				continue;
			for (Class fieldOwner : sectionClasses.get(AbstractGraphicalElement.class).get("y").get(sectionName)) {
				List<PropertyEntry> propertyEntries = AnnotationAnalyser.INSTANCE.analyse(sectionName, fieldOwner);
				for (PropertyEntry propertyEntry : propertyEntries) {
					if (propertyEntry.getPropertyName().equals("y")) {
						if (resultMap.get(propertyEntry.getWidgetType()) == null) {
							resultMap.put(propertyEntry.getWidgetType(), new HashSet<Class>());
						}
						resultMap.get(propertyEntry.getWidgetType()).add(fieldOwner);
					}
				}
			}
		}
		for (WidgetType widgetType : resultMap.keySet()) {
			out.println(widgetType);
			for (Class clazz : resultMap.get(widgetType))
				out.print(clazz.getSimpleName() + ".class, ");
			out.println();
		}

		out.flush();
	}

	/**
	 * Walks from clazz up the superclass chain, stopping before Object, and records annotated
	 * members under their declaring class while type stays the model type whose sections are
	 * resolved.
	 */
	private void collectSections(Class clazz, Class type) {
		if (clazz != Object.class) {
			collectFieldSections(clazz, type);
			collectMethodSections(clazz, type);
			collectSections(clazz.getSuperclass(), type);
		}
	}

	private void collectFieldSections(Class clazz, Class type) {
		for (Field field : clazz.getDeclaredFields()) {
			// A complex property is not recorded itself; its field type is scanned instead, and
			// becomes the new model type only when it is itself a model element, otherwise the
			// outer type is kept.
			if (field.isAnnotationPresent(ComplexProperty.class)) {
				if (AbstractModelElement.class.isAssignableFrom(field.getType())) {
					collectSections(field.getType(), field.getType());
				} else {
					collectSections(field.getType(), type);
				}
			} else {
				recordSection(clazz, type, field);
			}
		}
	}

	private void collectMethodSections(Class clazz, Class type) {
		for (Method method : clazz.getDeclaredMethods()) {
			recordSection(clazz, type, method);
		}
	}

	private void recordSection(Class clazz, Class type, AccessibleObject annotatedElement) {
		Section sectionAnnotation = annotatedElement.getAnnotation(Section.class);
		if (sectionAnnotation == null) {
			return;
		}
		String fieldName = null;
		if (annotatedElement instanceof Field) {
			fieldName = ((Field) annotatedElement).getName();
		}
		if (annotatedElement instanceof Method) {
			fieldName = ((Method) annotatedElement).getName();
		}
		String sectionValue = resolveSectionName(sectionAnnotation, type);
		if (sectionValue == null) {
			sectionValue = SectionName.NO_SECTION.toString();
		}
		if (sectionClasses.get(clazz) == null) {
			sectionClasses.put(clazz, new HashMap<String, Map<String, Set<Class>>>());
		}
		if (sectionClasses.get(clazz).get(fieldName) == null) {
			sectionClasses.get(clazz).put(fieldName, new HashMap<String, Set<Class>>());
		}
		if (sectionClasses.get(clazz).get(fieldName).get(sectionValue) == null) {
			sectionClasses.get(clazz).get(fieldName).put(sectionValue, new HashSet<Class>());
		}
		sectionClasses.get(clazz).get(fieldName).get(sectionValue).add(type);
	}

	@SuppressWarnings("unchecked")
	private Set<Class<AbstractModelElement>> loadInputClasses() {
		Set<Class<AbstractModelElement>> inputClasses = new HashSet<Class<AbstractModelElement>>();
		// An input type name that cannot be loaded ends the whole load by rethrowing
		// ClassNotFoundException unchecked.
		for (ISectionDescriptor descriptor : (List<ISectionDescriptor>) registry.getSectionDescriptors()) {
			List<Object> inputTypes = descriptor.getInputTypes();
			for (Object inputClassName : inputTypes) {
				try {
					Class<AbstractModelElement> inputClass = (Class<AbstractModelElement>) Class
							.forName((String) inputClassName);
					if (!inputClasses.contains(inputClass))
						inputClasses.add(inputClass);
				} catch (ClassNotFoundException e) {
					throw sneakyThrow(e);
				}
			}
		}
		return inputClasses;
	}

	/**
	 * Creates an instance of type through its no-argument constructor so the registry can say
	 * which sections apply to a selection of that object; if instantiation fails, the name and
	 * stack trace are printed and a null object is selected.
	 */
	private String resolveSectionName(Section sectionAnnotation, Class type) {
		Object object = null;
		try {
			object = type.newInstance();
		} catch (InstantiationException e1) {
			System.out.println(type.getSimpleName());
			e1.printStackTrace();
		} catch (IllegalAccessException e1) {
			throw sneakyThrow(e1);
		}
		ISelectionDescriptor selectionDescriptor = registry.getSelectionDescriptor(null, new StructuredSelection(
				object));
		@SuppressWarnings("unchecked")
		List<ISectionDescriptor> sectionDescriptors = selectionDescriptor.getSectionDescriptors();

		List<String> sections = new ArrayList<String>();
		for (ISectionDescriptor sectionDescriptor : sectionDescriptors) {
			// Turns the section class's CamelCase name into an UPPER_SNAKE section name
			StringBuilder sb = new StringBuilder(sectionDescriptor.getSectionClass().getClass().getSimpleName());
			// Example: "GeneralSection" gets '_' inserted before index 7, giving
			// "GENERAL_SECTION"; the extra i++ steps past the shifted capital, so "XYSection"
			// becomes "X_Y_SECTION".
			for (int i = 1; i < sb.length(); i++) {
				if (Character.isUpperCase(sb.charAt(i))) {
					sb.insert(i, '_');
					i++;
				}
			}
			sections.add(sb.toString().toUpperCase());
		}
		// The first custom section listing type decides the result outright: a custom section that
		// is not applicable yields null instead of falling back to the default value.
		for (CustomSection customSection : sectionAnnotation.customSection()) {
			for (Class clazz : customSection.classes()) {
				if (clazz.equals(type)) {
					String value = customSection.value().toString();
					return sections.contains(value) ? value : null;
				}
			}
		}
		// The default section applies only when the registry offers it and type is not listed in
		// hideFor.
		String value = sectionAnnotation.value().toString();
		if (sections.contains(value)) {
			for (Class clazz : sectionAnnotation.hideFor()) {
				if (type.equals(clazz)) {
					return null;
				}
			}
			return value;
		} else
			return null;
	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is unchecked and erased at runtime, so the original checked exception is
		// thrown as is; the RuntimeException return type only lets callers write throw
		// sneakyThrow(e) so the compiler sees the path end.
		throw (T) thrown;
	}

}
