/*
 * Supplies icons, text and striped backgrounds for the three log table columns: severity, element
 * and message. Every element must be a ConversionLogEntry, and anything else raises
 * IllegalArgumentException. Icons are created once per image descriptor, kept in imageCache and
 * released only in dispose. The row stripes come from a counter kept across calls instead of from
 * the row index.
 */
package com.xj.miremex.views.conversionlog;

import com.xj.miremex.ImageManager;
import com.xj.miremex.application.MireMexUIPlugin;
import com.xj.miremex.objectmodel.elements.AbstractModelElement;
import com.xj.miremex.objectmodel.elements.dimension.DimensionItem;
import com.xj.miremex.objectmodel.elements.graphical.connections.AbstractDependenceConnection;
import com.miremex.ui.ConversionLogEntry;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

public class ConversionLogLabelProvider
	implements ITableColorProvider, ITableLabelProvider
{
	private static final ImageManager imageManager = ImageManager.getInstance( MireMexUIPlugin.getDefault().getBundle() );

	/**
	 * Owns every image it holds. Entries are created on first use and disposed only in dispose.
	 */
	private Map<ImageDescriptor, Image> imageCache = new HashMap<ImageDescriptor, Image>( 10 );
	/**
	 * Counts how many times the background for column 0 has been requested. Its parity picks the
	 * stripe color.
	 */
	private int rowCounter = 0;

	/**
	 * Static colors created with a null device, shared by all instances and never disposed here.
	 */
	private static Color stripeColor = new Color( null, 237, 243, 254 );
	private static Color whiteColor = new Color( null, 255, 255, 255 );

	@Override
	public Image getColumnImage( Object element, int columnIndex )
	{
		Image image = null;
		ImageDescriptor descr = null;
		if( !(element instanceof ConversionLogEntry) )
			throw new IllegalArgumentException();
		ConversionLogEntry entry = (ConversionLogEntry)element;
		switch( columnIndex )
		{
		case 0: // severity
			// Error and critical error share one status icon, and warning and minor warning share
			// another. Any other severity gets no image.
			switch( entry.getSeverity() )
			{
			case ERROR:
			case CRITICAL_ERROR:
				descr = imageManager.findImage( "Error", ImageManager.ImageType.STATUS );
				break;
			case WARNING:
			case MINOR_WARNING:
				descr = imageManager.findImage( "Warning", ImageManager.ImageType.STATUS );
				break;
			default:
			}
			if( descr != null )
			{
				image = imageCache.get( descr );
				if( image == null )
				{
					image = descr.createImage();
					imageCache.put( descr, image );
				}
			}
			break;
		case 1: // element
			AbstractModelElement logElement = entry.getElement();
			if( logElement != null )
			{
				// A dimension item shows its parent's icon, and a dependence connection shows its
				// source element's icon.
				if( logElement instanceof DimensionItem )
				{
					logElement = logElement.getParent();
				}
				else if( logElement instanceof AbstractDependenceConnection )
				{
					logElement = ( (AbstractDependenceConnection)logElement ).getSource();
				}
				descr = imageManager.findObjectImage( logElement );
				if( descr != null )
				{
					image = imageCache.get( descr );
					if( image == null )
					{
						image = descr.createImage();
						imageCache.put( descr, image );
					}
				}
			}
			break;
		case 2: // message
			break;
		default:
		}
		return image;
	}

	@Override
	public String getColumnText( Object element, int columnIndex )
	{
		if( !(element instanceof ConversionLogEntry) )
			throw new IllegalArgumentException();
		ConversionLogEntry entry = (ConversionLogEntry)element;
		// Column 0 carries only the icon, so its text stays empty.
		String res = "";
		switch( columnIndex )
		{
		case 0: // severity
			break;
		case 1: // element
			res = entry.getElement() != null ? entry.getElement().getName() : "";
			break;
		case 2: // message
			res = entry.getMessage();
			break;
		default:
		}
		return res;
	}

	@Override
	public void addListener( ILabelProviderListener listener )
	{
	}

	@Override
	public void dispose()
	{
		for( Image image : imageCache.values() )
			image.dispose();
		imageCache.clear();
	}

	@Override
	public boolean isLabelProperty( Object element, String property )
	{
		return false;
	}

	@Override
	public void removeListener( ILabelProviderListener listener )
	{
	}

	@Override
	public Color getBackground( Object element, int columnIndex )
	{
		// The count rises once per row, when column 0 is asked. For the first row it becomes 1
		// (odd), so the stripe color is used; the next row makes it 2 and turns white. The stripes
		// therefore follow call order, and a repaint of a single row still advances the count.
		if (columnIndex == 0)
			rowCounter++;
		if (rowCounter%2 == 0)
			return whiteColor;
		else
			return stripeColor;
	}

	@Override
	public Color getForeground( Object element, int columnIndex )
	{
		return null;
	}

}
