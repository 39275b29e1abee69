package com.miremex.ui;

/**
 * Enumeration of possible types of AnimationPage
 */
public enum AnimationPageType
{
	PAGE_2D(UiMessages.ANIMATION_2D_PREFIX + "animation_container"),
	PAGE_3D(UiMessages.ANIMATION_3D_PREFIX + "animation_container");

	/**
	 * canvas name for containing corresponding figure 
	 */
	private String containerName;
	
	/**
	 * Initializes container name by passed value
	 * @param containerName container name is setting to
	 */
	private AnimationPageType(String containerName)
	{
		this.containerName = containerName;
	}
	
	/**
	 * Returns container name
	 * @return container name
	 */
	public String getContainerName()
	{
		return containerName;
	}


}
