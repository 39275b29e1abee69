/*
 * Moves display labels of a library between its model elements and a properties resource. process
 * walks the library with the exporter visitor and writes the collected strings to a file;
 * loadParameterLabels reads a bundle from the library's jar and walks the library again with the
 * importer visitor, writing the strings back into the elements. Both directions build keys with
 * keyFor, so a key written by one is found by the other only while element ids, names and classes
 * stay the same. visitLibrary sets the order: each active object class, then its parameters.
 */
package com.xj.miremex.actions.model;

import com.xj.miremex.application.MireMexUIPlugin;
import com.xj.miremex.objectmodel.elements.AbstractModelElement;
import com.xj.miremex.objectmodel.elements.ActiveObjectClass;
import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.xj.miremex.objectmodel.elements.graphical.variables.ParameterEditor;
import com.xj.miremex.objectmodel.elements.graphical.variables.PredefParamValue;
import com.xj.miremex.objectmodel.elements.library.AOCEntry;
import com.xj.miremex.objectmodel.elements.library.Library;
import com.xj.miremex.objectmodel.elements.library.LibraryPaletteDescriptor;
import com.xj.miremex.objectmodel.elements.util.ModelUtilities;
import com.xj.miremex.util.ErrorHandlingUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import org.eclipse.core.runtime.IStatus;

public class ExternalizeLabelsUtility implements LibraryUtility {
	
	/**
	 * Collects labels into the Properties passed as environment; any other environment type raises
	 * IllegalArgumentException, and that check comes before the excluded-element early return.
	 */
	private static final LabelVisitor exporter = new LabelVisitor() {

		@Override
		public void visitParameter(Parameter p, Object environment) {
			Properties props = toProperties(environment);
			if (p.isExcludeFromBuild()) {
				return;
			}
			// One key for the parameter label and one for each predefined value, e.g. parameter id
			// 42 with values of id 43 and 44 gives parameter_42, predef_value_43 and
			// predef_value_44.
			props.setProperty(keyFor(p, null), ModelUtilities.getParameterEditorLabel(p));
			for (PredefParamValue ppv : p.getParamEditor().getPredefParamValues()) {
				props.setProperty(keyFor(ppv, null), ppv.getName());				
			}
			String startSectionWithName = p.getParamEditor().getStartSectionWithName(); 
			// The editor's section name is exported only when it is non-empty; the importer makes
			// the same test, so the two key sets match.
			if (!"".equals(startSectionWithName)) {
				props.setProperty(keyFor(p.getParamEditor(), null), p.getParamEditor().getStartSectionWithName());
			}
		}

		private Properties toProperties(Object environment) {
			if (environment instanceof Properties) {
				return (Properties) environment;
			}
			throw new IllegalArgumentException("Invalid environment");
		}

		@Override
		public void visitActiveObjectClass(ActiveObjectClass aoc, Object environment) {
			Properties props = toProperties(environment);
			if (aoc.isExcludeFromBuild()) {
				return;
			}
			// The suffix becomes part of the key, e.g. an active object class with id 7 gives
			// "aoc_Generic Parameters Label_7"; Properties.store escapes the spaces and
			// ResourceBundle reads them back unescaped.
			props.setProperty(keyFor(aoc, "Generic Parameters Label"), aoc.getGenericParametersLabel());
		}
		
	};
	
	/**
	 * Creates resources from existing labels.
	 */
	@Override
	public void process(Library library, String outputDir) {
		Properties props = new Properties();
		// The importer reads this key before anything else, and when it is missing no other label
		// of the library is loaded.
		props.put(keyFor(library, null), library.getName());
		visitLibrary(library, props, exporter);
		
		LibraryPaletteDescriptor pd = library.getPaletteDescriptor();
		if (pd != null) {
			for (String category : pd.getCategories()) {
				String name = pd.getCategoryName(category);
				// A category without a display name is exported under its own identifier, so the
				// importer still finds a value for it.
				if (name == null) {
					name = category;
				}
				props.put("category_" + category, name);				
			}
		}
		
		Model model = library.getModel();
		// The file is written beside the model file and named from createBundleName, e.g. a
		// library named Traffic whose model file is in /work gives /work/Traffic.properties.
		File bundleLocation = new File(model.getFileName()).getParentFile();
		File bundlePath = new File(bundleLocation, createBundleName(library) + ".properties");
		
		OutputStream out = null;
		// Write failures are logged and the method returns normally, so the caller gets no sign
		// that the file was not written.
		try {
			out = new FileOutputStream(bundlePath);
			props.store(out, null);
		}
		catch (FileNotFoundException e) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), "Bundle is incomplete", e);
		}
		catch (IOException e) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), "Bundle is incomplete", e);
		}
		finally {
			try {
				if (out != null) out.close();
			} catch (IOException e) {
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), "Bundle is incomplete", e);
			}
		}
		
	}
	
	/**
	 * Looked up by the element's exact runtime class; the static block below fills it once when
	 * the class loads.
	 */
	private static Map<Class<? extends AbstractModelElement>, String> keyPrefixes = new HashMap<Class<? extends AbstractModelElement>, String>();
	static {
		keyPrefixes.put(Parameter.class, "parameter");
		keyPrefixes.put(PredefParamValue.class, "predef_value");
		keyPrefixes.put(Library.class, "library");
		keyPrefixes.put(ActiveObjectClass.class, "aoc");
		keyPrefixes.put(ParameterEditor.class, "startSectionWithName");
	}

	/**
	 * Builds "<class prefix>_<id>", or "<class prefix>_<suffix>_<id>" when a suffix is given; an
	 * id of 0 counts as absent and the element name is used instead, e.g. a parameter with id 0
	 * named speed gives parameter_speed.
	 */
	private static String keyFor(AbstractModelElement elt, String prefix) {
		String idOrName;
		if (elt.getId() != 0L) {
			idOrName = elt.getId() + "";
		}
		else {
			idOrName = elt.getName();
		}
		if (prefix != null) {
			return keyPrefixes.get(elt.getClass()) + "_" + prefix + "_" + idOrName;
		}
		else {
			return keyPrefixes.get(elt.getClass()) + "_" + idOrName;			
		}
	}
	
	/**
	 * Callback pair driven by visitLibrary; the environment is a Properties object for export and
	 * a ResourceBundle for import.
	 */
	private interface LabelVisitor {
		
		void visitParameter(Parameter p, Object environment);
		
		void visitActiveObjectClass(ActiveObjectClass aoc, Object environment);
	}
	
	/**
	 * Each class's own callback runs before those of its parameters; only active object classes
	 * listed in the library, and their parameters, are visited.
	 */
	private void visitLibrary(Library lib, Object environment, LabelVisitor visitor) {
		
		for (AOCEntry e : lib.getActiveObjectClasses()) {
			ActiveObjectClass aoc = e.getActiveObjectClass();
			visitor.visitActiveObjectClass(aoc, environment);
			for (Parameter p : aoc.getParameters()) {
				visitor.visitParameter(p, environment);
			}
		}
	}

	/**
	 * The library name is the base name both for the written file and for
	 * ResourceBundle.getBundle, so renaming a library between export and import changes which
	 * resource is looked up.
	 */
	public static String createBundleName(Library library) {
		return library.getName(); 
	} 
	
	/**
	 * Writes bundle strings back into the elements; a missing key is logged per element and the
	 * walk goes on with the next one.
	 */
	private final static LabelVisitor importer = new LabelVisitor() {

		@Override
		public void visitParameter(Parameter p, Object environment) {
			ResourceBundle bundle = toBundle(environment);
			try {
				if (p.isExcludeFromBuild()) {
					return;
				}
				// Keys are read in the same order as on export; once one is missing, the later
				// predefined values and section name of this parameter are not updated, while
				// those already set stay changed.
				p.getParamEditor().setLabel(bundle.getString(keyFor(p, null)));
				for (PredefParamValue ppv : p.getParamEditor().getPredefParamValues()) {
					ppv.setName(bundle.getString(keyFor(ppv, null)));			
				}
				String startSectionWithName = p.getParamEditor().getStartSectionWithName(); 
				if (!"".equals(startSectionWithName)) {
					p.getParamEditor().setStartSectionWithName(bundle.getString(keyFor(p.getParamEditor(), null)));
				}
			} catch (MissingResourceException e) {
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), IStatus.ERROR, String.format("No resource string for parameter: %s", p.getName()));
			}
		}

		private ResourceBundle toBundle(Object environment) {
			if (environment instanceof ResourceBundle) {
				return (ResourceBundle) environment;
			}
			throw new IllegalArgumentException("Invalid environment");
		}

		@Override
		public void visitActiveObjectClass(ActiveObjectClass aoc, Object environment) {
			ResourceBundle bundle = toBundle(environment);
			try {
				if (aoc.isExcludeFromBuild()) {
					return;
				}
				aoc.setGenericParametersLabel(bundle.getString(keyFor(aoc, "Generic Parameters Label")));
			}
			catch (MissingResourceException e) {
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), "Bundle is incomplete", e);
			}
		}
		
	};
	
	/**
	 * Loads externalized labels to library's model elements.
	 * If the corresponding resource does not exist or some parameter does not have the value, default values are used.
	 * @param library Library to process.
	 * @param jarFile JarFile, the library is inside.
	 */
	public void loadParameterLabels(Library library, final JarFile jarFile) {
		// Serves resources only from entries of the given jar; getResourceAsStream returns null
		// when the entry is absent or cannot be opened, after logging any failure.
		ClassLoader externalizeLabelsClassLoader = new ClassLoader(){
			@Override
			public InputStream getResourceAsStream(String name) {
				InputStream inputStream = null;
				ZipEntry jarEntry = jarFile.getEntry(name);
				try {
					if ( jarEntry != null )
					{
						inputStream = jarFile.getInputStream(jarEntry);
					}
				} catch (IOException ex) {
					ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), ex);
				}
				catch (Throwable e) {
					ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
				}
				
				return inputStream;
			}

			// ResourceBundle asks for the resource's URL and reads it from there; the URL reads
			// through getResourceAsStream, from the given jar only.
			@Override
			public URL getResource(final String name) {
				if (jarFile.getEntry(name) == null) {
					return null;
				}
				try {
					// The jar: form, e.g. jar:file:/libs/x.jar!/Traffic.properties, only names the
					// entry; the custom handler decides how it is read, and connect has nothing to
					// do.
					return new URL(null, "jar:" + new File(jarFile.getName()).toURI() + "!/" + name, new URLStreamHandler() {
						@Override
						protected URLConnection openConnection(URL url) {
							return new URLConnection(url) {
								@Override
								public void connect() {
								}

								@Override
								public InputStream getInputStream() {
									return getResourceAsStream(name);
								}
							};
						}
					});
				} catch (MalformedURLException e) {
					ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
					return null;
				}
			}
		}; 
		
		try {
			// getBundle searches with the default locale, so a locale-specific file such as
			// Traffic_de.properties in the jar takes precedence over Traffic.properties when
			// present.
			ResourceBundle bundle = ResourceBundle.getBundle(createBundleName(library), Locale.getDefault(), externalizeLabelsClassLoader);
			// The name is replaced before the visit, so later log messages already show the loaded
			// name.
			library.setName(bundle.getString(keyFor(library, null)));
			visitLibrary(library, bundle, importer);

			if (library.getPaletteDescriptor() != null) {
				LibraryPaletteDescriptor pd = library.getPaletteDescriptor();
				for (String category : pd.getCategories()) {
					// The _General category is never renamed from the bundle, although export
					// writes a key for it.
					if ("_General".equals(category)) {
						continue;
					}
					try {
						String name = bundle.getString("category_" + category);
						pd.setCategoryName(category, name);				
					}
					catch (MissingResourceException e) {
						ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), IStatus.ERROR, String.format("No resource string for category: %s - %s", library.getName(), category));
					}
				}
			}
		
		} catch (MissingResourceException e) {
			// Reached when getBundle finds no bundle or the library-name key is missing; the
			// elements then keep their current labels.
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), IStatus.ERROR, String.format("%s: Resource bundles are not found. Default values are used.", library.getName()));
		}		
	}

}
