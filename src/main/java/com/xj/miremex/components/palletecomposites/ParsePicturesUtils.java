/*
 * Builds palette picture entries from an XML file in the plugin bundle and a matching properties
 * file of display names. getItemDescriptors reads the root with getResource and the names with
 * getStrings, then indexes every top-level Picture by its Id. It then walks each Category and
 * turns every Picture reference into a GraphicsItemDescriptor, whose image is decoded from Base64
 * text by PaletteUtilities.decodeImage. Names come from the Id looked up in the properties, with
 * bracketed fallbacks when no entry is found. Duplicate and never-referenced picture ids are
 * logged as errors and do not stop the load.
 */
package com.xj.miremex.components.palletecomposites;

import com.xj.miremex.application.MireMexUIPlugin;
import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.util.ErrorHandlingUtils;
import com.xj.jdom.patch.PatchedJDOMFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

@SuppressWarnings("nls")
public class ParsePicturesUtils {

	/**
	 * Returns null both when the bundle has no entry at path and when reading or parsing fails,
	 * printing the stack trace in the second case. Validation is off and whitespace-only element
	 * content is dropped.
	 */
	public static Element getResource(final String path) {
		final URL resourceUrl = MireMexUIPlugin.getDefault().getBundle().getEntry(path);
		SAXBuilder sb = new SAXBuilder();
		sb.setFactory(new PatchedJDOMFactory());
		sb.setValidation(false);
		sb.setIgnoringElementContentWhitespace(true);
		Document doc = null;
		Element result = null;
		if (resourceUrl == null) {
			return null;
		}
		try {
			doc = sb.build(resourceUrl);
			result = doc.getRootElement();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JDOMException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * For "a/pics.xml" under a German default locale it loads "a/pics.properties", then layers
	 * "a/pics_de.properties" over it so missing keys fall back to the base file. A path without a
	 * dot, a missing base file or a read error is logged and gives null; a missing localized file
	 * just returns the base.
	 */
	public static Properties getStrings(final String path) {
		try {
			int indexExt = path.lastIndexOf('.');
			if (indexExt < 0) {
				throw new IllegalStateException(path);
			}
			String name= path.substring(0, indexExt);
			Properties properties = new Properties();
			if (loadProperties(properties, name + ".properties")) { //$NON-NLS-1$
				Properties localizedProperties = new Properties(properties);
				if (loadProperties(localizedProperties, name + "_" + Locale.getDefault().getLanguage().toLowerCase() + ".properties")) { //$NON-NLS-1$ //$NON-NLS-2$
					return localizedProperties;
				}
				return properties;
			}
			throw new IllegalStateException(name);
		} catch (Exception e) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
		}
		return null;
	}

	/**
	 * Looks up the element's Id child in strings; an Id of "Pump" with no such key gives "<Pump>",
	 * and defaultValue is used only when there is no Id child.
	 */
	public static String getLocalizedName(Element element, Properties strings, String defaultValue) {
		String id = element.getChildText("Id");
		String result = null;
		if (id != null) {
			result = getLocalizedName(strings, id, "<" + id + ">");
		} else {
			result = defaultValue;
		}
		return result;
	}

	/**
	 * Returns false only when the bundle has no such entry. The entry is resolved to a local file
	 * URL and read through a File, and an IOException escapes unchecked via rethrow.
	 */
	private static boolean loadProperties(Properties properties, String name) {
		URL url = MireMexUIPlugin.getDefault().getBundle().getEntry(name);
		if (url == null) {
			return false;
		}
		try {
	    	Path resPath = new Path(url.getFile());
	        URL localUrl = FileLocator.resolve(FileLocator.find(
					MireMexUIPlugin.getDefault().getBundle(), resPath, null));
	        FileInputStream stream = new FileInputStream(new File(localUrl.getPath()));
			try {
				properties.load(stream);
				return true;
			} finally {
				// Closing in finally releases the file even when load throws.
				stream.close();
			}
		} catch (IOException e) {
			throw rethrow(e);
		}
	}

	/**
	 * strings may be null, and a missing value falls back to defaultValue.
	 */
	public static String getLocalizedName(Properties strings, String id, String defaultValue) {
		String result = null;
		if (strings != null) {
			result = strings.getProperty(id);
		}
		return result != null ? result : defaultValue;
	}

	/**
	 * Averages each pixel with the list selection colour into a new 32-bit direct image. For
	 * example, white (255,255,255) with a highlight of (0,120,215) gives (127,187,235). The caller
	 * owns the returned Image and must dispose it.
	 */
	public static final Image createSelectedImage(Image image) {
		ImageData data = image.getImageData();
		ImageData selection = new ImageData(data.width, data.height, 32, 
				new PaletteData(0xFF0000, 0xFF00, 0xFF));
		// The mask is fetched once before the loop because every pixel needs it.
		ImageData selectedImageMask = data.getTransparencyType() == SWT.TRANSPARENCY_MASK ? data
				.getTransparencyMask() : null;
		RGB highlight = Display.getCurrent().getSystemColor(
				SWT.COLOR_LIST_SELECTION).getRGB();
		for (int y = 0; y < data.height; y++) {
			for (int x = 0; x < data.width; x++) {
				RGB rgb = data.palette.getRGB(data.getPixel(x, y));
				selection.setPixel(x, y, (((rgb.red + highlight.red) >> 1) << 16)
						+ (((rgb.green + highlight.green) >> 1) << 8)
						+ ((rgb.blue + highlight.blue) >> 1));
				// Alpha follows the source's transparency: mask pixels and the transparent pixel
				// index map to 0 or 255, alpha data is copied, and an opaque source sets no alpha.
				if (data.getTransparencyType() == SWT.TRANSPARENCY_MASK) {
					selection.setAlpha(x, y, selectedImageMask.getPixel(x, y) == 0 ? 0 : 255);
				} else if (data.getTransparencyType() == SWT.TRANSPARENCY_PIXEL) {
					selection.setAlpha(x, y, 
							data.getPixel(x, y) == data.transparentPixel ? 0 : 255);
				} else if (data.getTransparencyType() == SWT.TRANSPARENCY_ALPHA) {
					selection.setAlpha(x, y, data.getAlpha(x, y));
				}
			}
		}
		return new Image(Display.getCurrent(), selection);
	}

	public static List<GraphicsItemDescriptor> getItemDescriptors(final String path, 
			AbstractUIPlugin pluginInstance) {
		final List<GraphicsItemDescriptor> itemDescriptors = new ArrayList<GraphicsItemDescriptor>();
		Element root = ParsePicturesUtils.getResource(path);
		Properties strings = ParsePicturesUtils.getStrings(path);
		if (root != null) {
			// One Model is shared by every descriptor, with its folder set to the directory
			// holding the resolved XML file.
			Model model = new Model();
			
			URL urlImagesFile = null;
			try {
				urlImagesFile = FileLocator.resolve(FileLocator.find(
						MireMexUIPlugin.getDefault().getBundle(), new Path(path), null));
			} catch (IOException e) {
				e.printStackTrace();
			}
			model.setModelFolder(new File(urlImagesFile.getFile()).getParent());
			//parsing picture definitions
			Map<String, Element> idToPicture = new HashMap<String, Element>();
			for (Object child : root.getChildren("Picture")) {
				Element picture = (Element) child;
				String id = picture.getChildText("Id");
				// A repeated Id keeps the later Picture and is logged.
				if (idToPicture.put(id, picture) != null) {
					ErrorHandlingUtils.log(pluginInstance, IStatus.ERROR, 
							String.format("Duplicate picture id: %s", id));
				}
			}
			// Starts as every defined id, and each reference below removes one, so whatever
			// remains was never used.
			Set<String> usedPictures = new HashSet<String>(idToPicture.keySet());
			
			//parsing used pictures
			for (Object child : root.getChildren("Category")) {
				Element category = (Element) child;
			    String localizedName = ParsePicturesUtils.getLocalizedName(
			    		category, strings, "<<Category>>");
			    for (Object subchild : category.getChildren("Picture")) {
			    	Element idElement = (Element) subchild;
			        // Category entries hold the picture Id as text; an unknown Id is skipped
			        // without a log entry.
			        String id = idElement.getText();
			        Element picture = idToPicture.get(id);
			        GraphicsItemDescriptor descriptor = picture == null 
			        		? null 
			        		: createDescriptor(strings, picture);
			        if (descriptor == null) {
			        	continue;
			        }
			        descriptor.setCategoryName(localizedName);
			        descriptor.setModel(model);
			        usedPictures.remove(id);
			        itemDescriptors.add(descriptor);
			    }								    
			}
			if (!usedPictures.isEmpty()) {
				ErrorHandlingUtils.log(pluginInstance, IStatus.ERROR, String.format("Unused picture ids: %s", usedPictures));
			}

		}
		// Empty when the XML could not be read; otherwise ordered by category, then by reference
		// within each category.
		return itemDescriptors;
	}

	private static GraphicsItemDescriptor createDescriptor(Properties strings, Element picture) {
		String name = ParsePicturesUtils.getLocalizedName(picture, strings, "<<Picture>>");
		// The Image text is trimmed here, and decodeImage then strips any non-Base64 characters.
		Image image = PaletteUtilities.decodeImage(picture.getChildTextTrim("Image"));
		// getChild gives null when the picture has no ActiveObjectClass element.
		Element activeObjectClass = picture.getChild("ActiveObjectClass");
		return new GraphicsItemDescriptor(name, image, activeObjectClass);
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// Type erasure makes the cast to T unchecked, so the original exception is thrown
		// unchanged; the RuntimeException return type only lets callers write throw rethrow(e).
		throw (T) thrown;
	}
	
}
