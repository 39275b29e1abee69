/*
 * Kinds of model limit, each holding the display text returned by getText; two texts are built by
 * formatting a dialog message with a fixed number.
 */
package com.miremex.ui;

import com.xj.miremex.objectmodel.elements.draw.util.IHumanReadable;

public enum ModelLimitType implements IHumanReadable
{
	/**
	 * The formatted text is built once, when the enum class loads.
	 */
	numberOfAgentsLimit(String.format( DialogMessages.AGENTS_LIMIT_TEXT,
			Integer.valueOf( 8 ) )),
	numberOfDimensionsLimit(""),
	numberOfOptionLists(""),
	numberOfEOLimit(String.format( DialogMessages.EO_LIMIT_TEXT,
			Integer.valueOf( 25 ) ));
	
	ModelLimitType(String text)
	{
		this.text = text;
	}
	
	String text;
	
	@Override
	public String getText()
	{
		return text;
	}
}
