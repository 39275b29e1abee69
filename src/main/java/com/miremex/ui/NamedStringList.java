/*
 * Pairs a name with a mutable list of strings. The constructor and setItems keep the caller's list
 * itself, so changes through getItems or addItem affect that same list. clone copies the items
 * into a fresh ArrayList, so the copy's list changes independently.
 */
package com.miremex.ui;

import java.util.ArrayList;
import java.util.List;

/**
 * Extended string list with label
 *
 */
public class NamedStringList implements Cloneable {
	String name;
	List<String> items = new ArrayList<String>();
	
	public NamedStringList(String name) {
		this.name = name;
	}
	
	public NamedStringList(String name, List<String> items) {
		this.name = name;
		this.items = items;
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<String> getItems() {
		return items;
	}

	public void setItems(List<String> items) {
		this.items = items;
	}
	
	/**
	 * Adds item to the list
	 * @param item Item to add
	 */
	public void addItem(String item) {
		items.add(item);
	}

	@Override
	public NamedStringList clone() {
		NamedStringList p = new NamedStringList(this.getName());
		List<String> l = new ArrayList<String>();
		for (String e : this.getItems()) {
			l.add(e);
		}
		p.setItems(l);
		return p;
	}
}
