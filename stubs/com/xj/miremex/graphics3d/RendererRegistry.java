/*
 * Plain stand-in of the 3D renderer (com.xj.miremex.graphics3d), which is not part of this
 * repository: it draws nothing. It keeps one renderer per 3D file, and lists the files that an
 * X3D or VRML file refers to (textures, inlined scenes, sounds...) as far as a plain reading of
 * the file tells: the local files named in its "url" fields that exist.
 */
package com.xj.miremex.graphics3d;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public final class RendererRegistry {
	private static final Map<String, Renderer> RENDERERS = new HashMap<String, Renderer>();

	/** A url field of the classic VRML/X3D encoding: one quoted string or a list in brackets. */
	private static final Pattern CLASSIC_URL = Pattern.compile("\\burl\\s+(\\[[^\\]]*\\]|\"[^\"]*\")"); //$NON-NLS-1$
	private static final Pattern QUOTED = Pattern.compile("\"([^\"]*)\"|'([^']*)'"); //$NON-NLS-1$

	private RendererRegistry() {
	}

	/**
	 * The renderer of the 3D file, made at the first request and kept until dropped.
	 */
	public static synchronized Renderer getRendererForFile(String fileName) {
		String key = new File(fileName).getAbsolutePath();
		Renderer renderer = RENDERERS.get(key);
		if (renderer == null) {
			renderer = new Renderer(key);
			RENDERERS.put(key, renderer);
		}
		return renderer;
	}

	/**
	 * Forgets the renderer of the 3D file, so that the next request reads the file again.
	 */
	public static synchronized void dropRendererForFile(String fileName) {
		RENDERERS.remove(new File(fileName).getAbsolutePath());
	}

	/**
	 * The absolute paths of the existing local files that the 3D file names in its "url" fields,
	 * resolved against the file's folder; addresses with a scheme (http:...) are left out.
	 *
	 * @throws IOException when the 3D file cannot be read
	 */
	public static List<String> getResourcesNameForX3DFile(String fileName) throws IOException {
		File file = new File(fileName);
		String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		Set<String> urls = new LinkedHashSet<String>();
		if (text.trim().replace("\uFEFF", "").startsWith("<")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			collectXmlUrls(text, urls);
		} else {
			Matcher matcher = CLASSIC_URL.matcher(text);
			while (matcher.find()) {
				collectQuoted(matcher.group(1), urls);
			}
		}
		List<String> result = new ArrayList<String>();
		for (String url : urls) {
			File resource = resolve(file.getAbsoluteFile().getParentFile(), url);
			if (resource != null && resource.isFile() && !result.contains(resource.getAbsolutePath())) {
				result.add(resource.getAbsolutePath());
			}
		}
		return result;
	}

	private static void collectXmlUrls(String text, Set<String> urls) throws IOException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// X3D files name the DTD on the web; it is not needed to find the urls.
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
			factory.setExpandEntityReferences(false);
			NodeList elements = factory.newDocumentBuilder().parse(new InputSource(new StringReader(text)))
					.getElementsByTagName("*"); //$NON-NLS-1$
			for (int i = 0; i < elements.getLength(); i++) {
				NamedNodeMap attributes = ((Element) elements.item(i)).getAttributes();
				for (int j = 0; j < attributes.getLength(); j++) {
					Attr attribute = (Attr) attributes.item(j);
					if ("url".equals(attribute.getName())) { //$NON-NLS-1$
						String value = attribute.getValue().trim();
						// An MFString holds quoted alternatives; a bare value is one name.
						if (!collectQuoted(value, urls) && !value.isEmpty()) {
							urls.add(value);
						}
					}
				}
			}
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("Not a readable X3D file", e); //$NON-NLS-1$
		}
	}

	private static boolean collectQuoted(String value, Set<String> urls) {
		boolean found = false;
		Matcher matcher = QUOTED.matcher(value);
		while (matcher.find()) {
			String url = matcher.group(1) != null ? matcher.group(1) : matcher.group(2);
			if (!url.isEmpty()) {
				urls.add(url);
			}
			found = true;
		}
		return found;
	}

	/**
	 * The local file that a url names, or null for an address with a scheme other than "file".
	 */
	private static File resolve(File folder, String url) {
		if (url.matches("[A-Za-z][A-Za-z0-9+.-]+:.*") && !new File(url).isAbsolute()) { //$NON-NLS-1$
			if (!url.toLowerCase().startsWith("file:")) { //$NON-NLS-1$
				return null;
			}
			try {
				return new File(URI.create(url));
			} catch (IllegalArgumentException e) {
				return null;
			}
		}
		File file = new File(url);
		return file.isAbsolute() ? file : new File(folder, url);
	}
}
