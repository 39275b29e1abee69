package com.xj.miremex.actions.model;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.Platform;

/**
 * Singleton map: resolves paths to various artifacts and commands.
 */
public class PathResolver {

	/**
	 * Lazily created without synchronization, so two threads could each build an instance.
	 */
	private static PathResolver instance;
	
	public static final String JAVADOC = "javadoc";

	/*
	 * Resolved paths keyed by symbolic name.
	 */
	private Map<String, String> paths = new HashMap<String, String>();
	
	private PathResolver() {
		//Try to locate the javadoc utility (Mac OS X carbon only).
		File javadoc = null;
		// On the carbon windowing system a fixed JDK path is tried first.
		if (Platform.getWS().equals("carbon")) {
			javadoc = new File("/System/Library/Frameworks/JavaVM.framework/Versions/CurrentJDK/Home/bin/javadoc");
			
		}
		
		if (javadoc == null || !javadoc.exists()) {
			// Falls back to the bare command name, resolved through the system PATH.
			paths.put(JAVADOC, "javadoc");
		}
		else {
			paths.put(JAVADOC, javadoc.getAbsolutePath());
		}
	}
	
	/**
	 * 
	 * @return The instance of the singleton
	 */
	public static PathResolver getDefault() {
		if (instance == null) {
			instance = new PathResolver();
		}
		return instance;
	}
	
	public String getPath(String sym) {
		// Returns null for an unknown symbol.
		return paths.get(sym);
	}
	
}
