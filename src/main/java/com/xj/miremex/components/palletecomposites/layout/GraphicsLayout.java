/*
 * Defines how a palette view arranges and paints its items. Each implementation supplies the
 * layout for the item container, layout data for each item and its canvas, and an optional fixed
 * item size. It also supplies a PaintListener that draws one item. The tool icons shared by
 * painters are created once, when the class initializes.
 */
package com.xj.miremex.components.palletecomposites.layout;

import com.xj.miremex.ImageManager;
import com.xj.miremex.application.MireMexUIPlugin;
import com.xj.miremex.components.palletecomposites.IGraphicsItem;
import com.xj.miremex.components.palletecomposites.IGraphicsView;

import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Layout;

public abstract class GraphicsLayout
{
	
	protected static final Image TOOL_IMAGE;
	protected static final Image TOOL_ACTIVE_IMAGE;
	
	/**
	 * Runs once, on first use of any subclass. Both images are then shared by every painter that
	 * subclasses build.
	 */
	static
	{
		ImageManager imageManager = ImageManager.getInstance(MireMexUIPlugin.getDefault().getBundle());
		TOOL_IMAGE = imageManager.findImage("icons/eview16/Tool_co.png").createImage();
		TOOL_ACTIVE_IMAGE = imageManager.findImage("icons/eview16/ToolActive_co.png").createImage();
	}
		
	public abstract Layout getItemsLayout() ;
	
	public abstract boolean isItemSizeFixed() ;
	
	public abstract Point getItemSize(IGraphicsItem item);
	
	public abstract Object getItemLayoutData(IGraphicsItem item) ;
	
	public abstract Object getItemCanvasLayoutData(IGraphicsItem item) ;
	
	public abstract PaintListener createItemPainter(IGraphicsView view, IGraphicsItem item);
}
