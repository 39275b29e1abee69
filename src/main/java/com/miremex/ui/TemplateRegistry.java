/*
 * Builds, once at class initialisation, a fixed list of two palette item templates, Person and
 * Vehicle, each carrying its parameter specifications, and hands callers that list read-only
 * through a static getter. The static initializer fills a local list and only then wraps it, so
 * the field is assigned exactly once and callers cannot add or remove templates.
 */
package com.miremex.ui;

import com.xj.miremex.objectmodel.elements.TableFunctionValue;
import com.xj.miremex.util.MutablePair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Custom Object-types registry
 * 
 * @see PaletteItemTemplate
 */
public class TemplateRegistry {
	/**
	 * Assigned only by the static initializer below; it holds an unmodifiable view, so add or
	 * remove calls on the returned list throw UnsupportedOperationException.
	 */
	private static final List<PaletteItemTemplate> objectTypes;

	static {
		List<PaletteItemTemplate> templates = new ArrayList<PaletteItemTemplate>();

		// Person
		{
			// Option entries for the sex parameter, each pairing an option name that also appears
			// in the pattern below with a string value; the two values 48 and 52 sum to 100.
			List<MutablePair<String, String>> pairs = new ArrayList<MutablePair<String, String>>();
			pairs.add(new MutablePair<String, String>("MALE", "48")); //$NON-NLS-1$ //$NON-NLS-2$
			pairs.add(new MutablePair<String, String>("FEMALE", "52")); //$NON-NLS-1$ //$NON-NLS-2$

			// Points of the custom age distribution, each built from two numbers; the first
			// numbers rise from 0 to 151 and the last point's second number is 0.
			List<TableFunctionValue> distribution = new ArrayList<TableFunctionValue>();
			distribution.add(new TableFunctionValue(0., 37.));
			distribution.add(new TableFunctionValue(20., 20.));
			distribution.add(new TableFunctionValue(35., 24.));
			distribution.add(new TableFunctionValue(55., 9.));
			distribution.add(new TableFunctionValue(65., 10.));
			distribution.add(new TableFunctionValue(151., 0.));

			PaletteItemTemplate template = new PaletteItemTemplate.Builder(
					"Person", "people", "person", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					"General", "Person", "People", "Person", true) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
															.withParameters(
																	new ValueSpec.ValueSpecBuilder("age").withLabel("int")//$NON-NLS-1$ //$NON-NLS-2$
																			.withType(ParameterType.CUSTOM_DISTRIBUTION)
																			.withValues(distribution)
																			.build(),
																	new ValueSpec.ValueSpecBuilder("sex").withLabel(ParameterType2.OPTION_LIST.getText())//$NON-NLS-1$
																			.withType(ParameterType.OPTION_LIST)
																			.withPattern(new NamedStringList("Sex", //$NON-NLS-1$
																					Arrays.asList("MALE", "FEMALE")))//$NON-NLS-1$ //$NON-NLS-2$
																			.withEntries(pairs)
																			.build())
															.build();
			templates.add(template);
		}

		// Vehicle
		{
			PaletteItemTemplate template = new PaletteItemTemplate.Builder(
					"Vehicle", "vehicles", "vehicle", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					"General", "Truck", "Vehicles", "Truck", true) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					.withParameters(
							new ValueSpec.ValueSpecBuilder("speed")//$NON-NLS-1$ 
									.withLabel("double")//$NON-NLS-1$ 
									.withType(ParameterType.EXPRESSION)
									.withHint("60")//$NON-NLS-1$ 
									.build(),
							new ValueSpec.ValueSpecBuilder("capacity")//$NON-NLS-1$ 
									.withLabel("int")//$NON-NLS-1$ 
									.withType(ParameterType.EXPRESSION)
									.withHint("100")//$NON-NLS-1$ 
									.build())
					.build();
			templates.add(template);
		}

		// Wrapped only after both templates are added, so the list order is Person then Vehicle.
		objectTypes = Collections.unmodifiableList(templates);
	}

	/**
	 * Every call returns the same list instance built by the static initializer.
	 */
	public static List<PaletteItemTemplate> getObjectTypes() {
		return objectTypes;
	}
}
