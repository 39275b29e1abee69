package com.xj.miremex.components.palletecomposites;

import com.xj.miremex.components.palletecomposites.layout.GraphicsLayout;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * A named set of items grouped into ordered categories.
 */
public interface IGraphicsPage {

	/**
	 * returns collection of the items
	 */
	public Collection<IGraphicsItem> getItems();
	
	/**
	 * adds item to the general category
	 */
	public void addItem(IGraphicsItem item);
	
	/**
	 * adds item to the category
	 */
	public void addItem(IGraphicsItem item, String category);
	
	/**
	 * returns page name
	 */
	public String getPageName();	
	
	/**
	 * returns layout of the page items
	 */
	public GraphicsLayout getLayout();
  
	/**
	 * @return map of category key to list of items
	 */
	public Map<String, List<IGraphicsItem>> getCategories();
	
}
