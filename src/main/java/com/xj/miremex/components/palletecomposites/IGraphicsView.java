package com.xj.miremex.components.palletecomposites;

/**
 * Tracks the page, selected item and activated item. A single click selects an item; a double
 * click activates an item that has a tool.
 */
public interface IGraphicsView {
	// corresponds to active tab action 
	public IGraphicsPage getActivePage();	
	
	// corresponds to active tab action
	public void setActivePage(IGraphicsPage page);	
	
	// corresponds to item action
	public IGraphicsItem getActivatedItem();
	
	// corresponds to item selection
	public IGraphicsItem getSelectedItem();
	
	// sets activated item
	public void setActivatedItem(IGraphicsItem item);
	
	// corresponds to item selection
	public void setSelectedItem(IGraphicsItem item);
			
}
