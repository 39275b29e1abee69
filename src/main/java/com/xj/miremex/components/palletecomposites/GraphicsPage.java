/*
 * Base page that groups items into named categories kept in insertion order;
 * GraphicsCompositeBuilder builds its sections in this same order.
 */
package com.xj.miremex.components.palletecomposites;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public abstract class GraphicsPage implements IGraphicsPage {

	protected String pageName = "";
		
	/**
	 * category name to its items
	 */
	private LinkedHashMap<String, List<IGraphicsItem>> categories = new LinkedHashMap<String, List<IGraphicsItem>>();

	/**
	 * Flattens all categories into one new list, category by category, in insertion order.
	 */
	public Collection<IGraphicsItem> getItems() {
		LinkedList<IGraphicsItem> result = new LinkedList<IGraphicsItem>();
		Collection<List<IGraphicsItem>> categoryItems = getCategories().values();
		for (List<IGraphicsItem> list: categoryItems) {
			for (IGraphicsItem item : list) {
				result.add(item);
			}
		}
		return result;
	}
	
	public void addItem(IGraphicsItem item) {
		addItem(item, "_General");
	}
	
	/**
	 * A null category becomes _General. A category's list is created on first use, and the item is
	 * given its category so that page and item agree.
	 */
	public void addItem(IGraphicsItem item, String category) {
		if (category == null) {
			category = "_General";
		}
		if (!getCategories().containsKey(category)) {
			getCategories().put(category, new LinkedList<IGraphicsItem>());
		}
		getCategories().get(category).add(item);
		item.setCategory(category);
	}

	/**
	 * @return Returns the pageName.
	 */
	public String getPageName() {
		return pageName;
	}
	
	/**
	 * @return Returns the categories.
	 */
	public Map<String, List<IGraphicsItem>> getCategories() {
		// Returns the live map, so changes made through it change the page itself.
		return categories;
	}
	
}
