/*
 * Lists the five model element kinds and, for each, how to fetch its elements from a Model and
 * which element class it stands for. A static map built from those classes lets a class be turned
 * back into its kind, and getNames gives the kinds' names as a set.
 */
package com.xj.miremex.views.fulljava;

import com.xj.miremex.objectmodel.elements.AbstractModelElement;
import com.xj.miremex.objectmodel.elements.ActiveObjectClass;
import com.xj.miremex.objectmodel.elements.JavaClass;
import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.objectmodel.elements.dimension.Dimension;
import com.xj.miremex.objectmodel.elements.experiment.Experiment;
import com.xj.miremex.objectmodel.elements.options.OptionsList;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Each constant overrides both abstract methods, so every kind has an element collection and a
 * class.
 */
enum ModelElementKind {
	AOC {
		@Override
		Collection<? extends AbstractModelElement> getElements(Model model) {
			return model.getActiveObjectClasses();
		}

		@Override
		Class<? extends AbstractModelElement> getElementClass() {
			return ActiveObjectClass.class;
		}
	},
	JAVA_CLASS {
		@Override
		Collection<? extends AbstractModelElement> getElements(Model model) {
			return model.getJavaClasses();
		}

		@Override
		Class<? extends AbstractModelElement> getElementClass() {
			return JavaClass.class;
		}
	},
	OPTIONS_LIST {
		@Override
		Collection<? extends AbstractModelElement> getElements(Model model) {
			return model.getOptionsLists();
		}

		@Override
		Class<? extends AbstractModelElement> getElementClass() {
			return OptionsList.class;
		}
	},
	DIMENSION {
		@Override
		Collection<? extends AbstractModelElement> getElements(Model model) {
			return model.getDimensions();
		}

		@Override
		Class<? extends AbstractModelElement> getElementClass() {
			return Dimension.class;
		}
	},
	EXPERIMENT {
		@Override
		Collection<? extends AbstractModelElement> getElements(Model model) {
			return model.getExperiments();
		}

		@Override
		Class<? extends AbstractModelElement> getElementClass() {
			return Experiment.class;
		}
	};

	abstract Collection<? extends AbstractModelElement> getElements(Model model);

	abstract Class<? extends AbstractModelElement> getElementClass();

	/**
	 * Keyed by exact class, filled once when the enum is initialised.
	 */
	private static Map<Class<?>, ModelElementKind> typesByClass;
	private static Set<String> names;

	static {
		// Enum static initialisers run after all constants are created, so values() already holds
		// all five kinds here.
		typesByClass = new HashMap<Class<?>, ModelElementKind>();
		for (ModelElementKind kind : ModelElementKind.values()) {
			typesByClass.put(kind.getElementClass(), kind);
		}
	}

	/**
	 * A plain map lookup: a subclass of a mapped class, or any other class, gives null rather than
	 * a kind.
	 */
	static ModelElementKind fromClass(Class<?> clazz) {
		return typesByClass.get(clazz);
	}

	/**
	 * Names are built once on first call and cached; toString is not overridden in any constant,
	 * so these are the constant names such as AOC.
	 */
	static Set<String> getNames() {
		if (names == null) {
			names = new HashSet<String>(values().length);
			for (ModelElementKind kind : ModelElementKind.values()) {
				names.add(kind.toString());
			}
		}
		// A copy is returned so callers can change their set without altering the cache.
		return new HashSet<String>(names);
	}
}
