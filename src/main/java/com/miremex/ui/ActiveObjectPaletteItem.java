/*
 * Wraps an active object class, parsed from an XML element, as a palette entry that shows one icon
 * in both image slots. The item always reports itself visible, with no tool, no drag operations
 * and no drag data. getFirstChildElement gives the first child of the parsed class other than its
 * agent link. The category is a plain field that callers set and read.
 */
package com.miremex.ui;

import com.xj.miremex.components.palletecomposites.GraphicsItem;
import com.xj.miremex.components.palletecomposites.IGraphicsPage;
import com.xj.miremex.objectmodel.elements.AbstractModelElement;
import com.xj.miremex.objectmodel.elements.ActiveObjectClass;
import com.xj.miremex.serialization.ActiveObjectClassSerializationUtil;
import com.xj.miremex.serialization.SerializationException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.swt.graphics.Image;
import org.jdom.Element;

public class ActiveObjectPaletteItem extends GraphicsItem {

	private ActiveObjectClass activeObjectClass;
	private String name;
	private String category;
	
	public ActiveObjectPaletteItem(String name, Image icon, Element activeObjectClassElement) {
		super(name);
		
		this.name = name;
		// Both image indices get the same icon.
		setImage(icon, 0);
		setImage(icon, 1);
		
		try {
			// Parsed with "/" as the path and empty maps. If parsing fails, activeObjectClass
			// stays null, and getFirstChildElement then returns null.
			activeObjectClass = ActiveObjectClassSerializationUtil.processActiveObjectClassElement(activeObjectClassElement, "/", new AtomicBoolean(false), Collections.emptyMap(), Collections.emptyMap());
		} catch (SerializationException e) {
			e.printStackTrace();
		}  
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public boolean isVisible() {
		return true;
	}

	@Override
	public void setVisible(boolean visible) {}

	@Override
	public boolean isToolAccosiated() {
		return false;
	}

	@Override
	public int getDragOperations() {
		return 0;
	}

	@Override
	public Object createDragData(IGraphicsPage page) {
		return null;
	}
	
	public ActiveObjectClass getActiveObjectClass() {
		return activeObjectClass;
	}
	
	public String getCategory() {
		return category;
	}
	
	public void setCategory(String category) {
		this.category = category;
	}
	  
	public AbstractModelElement getFirstChildElement() {	
		if (activeObjectClass == null) {
			return null;
		}
		// The children are copied into a new list, so removing the agent link leaves the class's
		// own children untouched.
		ArrayList<Object> children = new ArrayList<Object>(activeObjectClass.getChildren());
		children.remove(activeObjectClass.getAgentLink());
		// The cast assumes the first remaining child is a model element. When the agent link is
		// the only child, the list is empty after removal and null is returned.
		return children.isEmpty() ? null : (AbstractModelElement) children.get(0);
	}
}
