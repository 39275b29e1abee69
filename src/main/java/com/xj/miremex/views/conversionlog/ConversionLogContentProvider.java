/*
 * Table content provider that expects a List of ConversionLogEntry as input and gives its entries
 * to the viewer as an array. A null input yields null.
 */
package com.xj.miremex.views.conversionlog;

import com.miremex.ui.ConversionLogEntry;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Provides the entries of a log entry list to the table viewer.
 */

public class ConversionLogContentProvider
	implements IStructuredContentProvider
{
	@Override
	public Object[] getElements(Object inputElement)
	{
		if (inputElement == null)
			return null;
		// Any non-List input fails here with a ClassCastException.
		@SuppressWarnings("unchecked")
		List<ConversionLogEntry> list = (List<ConversionLogEntry>)inputElement;
		return list.toArray();
	}

	@Override
	public void dispose()
	{
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
	{
	}
}
