/*
 * Holds the descriptive details of a model: name, description, categories, application area,
 * simulation methods, tags, access type and icon link. The sources archive name has no getter and
 * is exposed only as a yes-or-no check, while toString prints every field, including the archive
 * name.
 */
package com.xj.miremex.internal.wizards.exporttortm.util;

import java.util.Arrays;

public class ModelInfoData {
	private String name;
	private String description;
	private String[] categories;
	private String applicationArea;
	private String[] simulationMethods;
	private String[] tags;
	private String accessType;
	private String iconURL;
	private String sourcesArchiveName;
	
	public String getName() {
		return name;
	}
	
	public String getDescription() {
		return description;
	}
	
	public String[] getCategories() {
		return categories;
	}
	
	public String getApplicationArea() {
		return applicationArea;
	}
	
	public String[] getSimulationMethods() {
		return simulationMethods;
	}
	
	public String[] getTags() {
		return tags;
	}
	
	public String getAccessType() {
		return accessType;
	}
	
	public String getIconURL() {
		return iconURL;
	}
	
	/**
	 * True only for a non-null, non-empty archive name, so null and "" both count as no sources.
	 */
	public boolean isSourceIncluded() {
		return sourcesArchiveName != null && sourcesArchiveName.length() > 0;
	}
	
	@Override
	public String toString() {
		// Arrays.toString prints array contents and renders a null array as "null" rather than
		// throwing.
		return "ModelInfoData [name=" + name + ", description=" + description + ", categories=" + Arrays.toString(categories) 
				+ ", applicationArea=" + applicationArea + ", simulationMethods=" + Arrays.toString(simulationMethods) 
				+ ", tags=" + Arrays.toString(tags) + ", accessType=" + accessType + ", iconURL=" + iconURL + ", sourcesArchiveName=" + sourcesArchiveName
				 + "]";
	}
}
