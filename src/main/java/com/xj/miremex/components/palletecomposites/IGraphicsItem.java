/*
 * Contract for a palette item: its name, its images by style bits, its category and visibility,
 * its drag operations and payload, and image cleanup through a resource collector.
 */
package com.xj.miremex.components.palletecomposites;

import org.eclipse.swt.graphics.Image;

public interface IGraphicsItem {
	
	public String getName();
	
	public Image getImage(int style);
	
	public void setImage(Image image, int style);

	public String getCategory();
	
	public void setCategory(String category);
	
	public boolean isVisible();
	
	public void setVisible(boolean visible);
	
	public boolean isToolAccosiated();
	
	public int getDragOperations();
	
	/**
	 * Builds the drag payload for the given page; GraphicsCompositeBuilder passes the view's
	 * active page.
	 */
	public Object createDragData(IGraphicsPage page);
	
	/**
	 * registers image resource collector for disposing it 
	 */
	public void setResourceCollector(IResourceCollector resourceCollector);
	
	/**
	 * disposes all images
	 */
	public void disposeResources();
	
}
