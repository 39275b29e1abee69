/*
 * Lays out palette items as a wrapping grid of fixed-size tiles, each a 32-pixel icon centred
 * above the lines of its name. A static initializer measures the fonts once and picks paddings and
 * a corner radius for the windowing system. getItemSize, the layout data and the painter all read
 * these shared values, so each tile and what is painted in it agree in size. createItemPainter
 * splits the name into lines when called. The listener it returns draws a Vista-style gradient, a
 * selection box or just the icon, then the centred text lines.
 */
package com.xj.miremex.components.palletecomposites.layout;

import com.xj.miremex.components.palletecomposites.GraphicsItem;
import com.xj.miremex.components.palletecomposites.IGraphicsItem;
import com.xj.miremex.components.palletecomposites.IGraphicsView;
import com.xj.miremex.components.palletecomposites.PaletteConstants;
import com.xj.miremex.components.palletecomposites.PaletteUtilities;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Pattern;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Layout;

public class LargeIconsLayout extends GraphicsLayout
{
	private static final int iconSize = 32;
	private static final String initialStateText = "Initial State";
	
	private static final Font normalFont;
	private static final Font boldFont;
	private static final int itemWidth;
	private static final int lineHeight;
	private static int cornerRadius;
	
	private static final int imageTopMargin = 4;
	
	private static int horizontalPadding;
	private static int verticalPadding;

	/**
	 * Display.getCurrent() is non-null only on the UI thread, so this block expects to run there.
	 * The temporary GC is disposed once the measurements are taken.
	 */
	static
	{
		// Both fonts are the dialog font one point smaller; the second also adds the bold style.
		FontData[] fd = PaletteConstants.DIALOG_FONT.getFontData();
		for (int i = 0; i < fd.length; i++)
		{
			int height = fd[i].getHeight();
			fd[i].setHeight(height - 1);
		}
		normalFont = new Font(Display.getCurrent(), fd);
		GC gc = new GC(Display.getCurrent());
		gc.setFont(normalFont);
		fd = PaletteConstants.DIALOG_FONT.getFontData();
		for (int i = 0; i < fd.length; i++)
		{
			int height = fd[i].getHeight();
			fd[i].setHeight(height - 1);
			int style = fd[i].getStyle();
			fd[i].setStyle(style | SWT.BOLD);
		}
		boldFont = new Font(Display.getCurrent(), fd);	
		// Height of a sample with ascenders and descenders, measured in normalFont, used as the
		// height of every text line.
		lineHeight = gc.textExtent("AJbdfgjklpqty").y;
		// At least 48 pixels wide, or as wide as the sample label
		itemWidth = Math.max(iconSize + 16, gc.textExtent(initialStateText).x);
		gc.dispose();
		
		// Padding and corner radius per windowing system. On carbon the radius equals the text box
		// height (2*1 + lineHeight), giving pill-shaped ends; for example, lineHeight 14 gives
		// horizontalPadding 9 and cornerRadius 16. A radius of 0 makes the painter's selection
		// branch fill a plain rectangle.
		if("carbon".equals(Platform.getWS()))
		{
			horizontalPadding = lineHeight/2 + 2;
			verticalPadding = 1;
			cornerRadius = (2*verticalPadding + lineHeight);
		}
		else if ("gtk".equals(Platform.getWS()))
		{
			horizontalPadding = 3;
			verticalPadding = 2;
			cornerRadius = 5;
		}
		else if (PaletteUtilities.IS_VISTA_WS)
		{
			horizontalPadding = 3;
			verticalPadding = 3;
			cornerRadius = 2 + verticalPadding;
		}
		else
		{
			horizontalPadding = 2;
			verticalPadding = 2;
			cornerRadius = 0;
		}
	}
	
	private static final String ellipsis = "..."; //$NON-NLS-1$
	
	@Override
	public PaintListener createItemPainter(final IGraphicsView view, final IGraphicsItem item) {
		// The name is split into lines once, here, with itemWidth and normalFont. A renamed item
		// keeps its old lines until a new painter is created.
		final String[] lines = PaletteUtilities.getLines(item.getName(), itemWidth, normalFont);
		final int lineCount = PaletteUtilities.getLineCount(lines);
		final Image image = item.getImage(3);
		
		return new PaintListener()
		{
			public void paintControl(PaintEvent e)
			{		
				e.gc.setFont(item==view.getActivatedItem() ? boldFont : normalFont);
				// Finds the widest line in the current font, capped at itemWidth; it sizes the
				// selection box drawn behind the text.
				int maxWidth = 0;
				for (int i = 0; i < lineCount; i++)
				{
					int wrappedTextWidth = e.gc.textExtent(lines[i]).x;
					if (wrappedTextWidth > maxWidth)
					{
						maxWidth = wrappedTextWidth;
					}
				}
				if (maxWidth > itemWidth)
				{
					maxWidth = itemWidth;
				}
				// The gradient highlight applies only on Vista and covers the activated or
				// selected item. Mouse-over is read from a Boolean stored as the control's data
				// and is ignored when the item is already highlighted.
				boolean activated = PaletteUtilities.IS_VISTA_WS && (item==view.getActivatedItem() || item==view.getSelectedItem());
				boolean mouseOver = PaletteUtilities.IS_VISTA_WS && !activated && 
				e.getSource() instanceof Control && 
				((Control)e.getSource()).getData() instanceof Boolean && 
				((Boolean)((Control)e.getSource()).getData()).booleanValue();
				
				e.gc.setAntialias(SWT.ON);
				if (activated || mouseOver)
				{
					// gradient background with borders behind the whole item
					int height = 4 + iconSize + lineHeight * lineCount + verticalPadding;
					// The height equals getItemSize's height minus its final 4 pixels. For
					// example, 2 lines of 14 with verticalPadding 3 give 4 + 32 + 28 + 3 = 67, and
					// the vertical gradient spans it.
					Pattern pattern = new Pattern(e.gc.getDevice(), 0, 0, 0, (height-1), 
					mouseOver ? PaletteUtilities.VISTA_COLOR_HIGH_GRADIENT_OVER : PaletteUtilities.VISTA_COLOR_HIGH_GRADIENT, 
					mouseOver ? PaletteUtilities.VISTA_COLOR_LOW_GRADIENT_OVER : PaletteUtilities.VISTA_COLOR_LOW_GRADIENT);
					e.gc.setBackgroundPattern(pattern);
					e.gc.fillRoundRectangle(0, 0, itemWidth + 2*horizontalPadding, height-1, cornerRadius, cornerRadius);
					pattern.dispose();
					
					// A half-transparent white outline inset by one pixel, then the solid border
					// on the outer edge.
					e.gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
					e.gc.setAlpha(128);
					e.gc.drawRoundRectangle(1, 1, itemWidth + 2*horizontalPadding-3, height-3, cornerRadius-1, cornerRadius-1);
					e.gc.setAlpha(255);
					e.gc.setForeground(mouseOver ? PaletteUtilities.VISTA_COLOR_BORDER_OVER : PaletteUtilities.VISTA_COLOR_BORDER);
					e.gc.drawRoundRectangle(0, 0, itemWidth + 2*horizontalPadding-1, height-1, cornerRadius, cornerRadius);
					
					// The icon is scaled from its full size into a 32x32 square centred across the
					// tile. For example, itemWidth 60 with padding 3 gives x = (66 - 32) / 2 = 17.
					if (item.getImage(GraphicsItem.LARGE_IMAGE) != null)
					{
						ImageData imageData = item.getImage(GraphicsItem.LARGE_IMAGE).getImageData();
						e.gc.drawImage(item.getImage(GraphicsItem.LARGE_IMAGE), 0, 0, imageData.width, imageData.height, 
								(itemWidth + horizontalPadding*2 - iconSize)/2, imageTopMargin, iconSize, iconSize);
					}		
					
					// Restores the normal text colour for the labels drawn below.
					e.gc.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
				}
				else if (item==view.getSelectedItem())
				{
					// selection box behind the text lines
					e.gc.setBackground(
							Display.getCurrent().getSystemColor(SWT.COLOR_LIST_SELECTION));
					// The box is rounded only when the platform radius is non-zero. It starts
					// verticalPadding above the first text line at y = 36. It is maxWidth +
					// 2*horizontalPadding wide, starting at (itemWidth - maxWidth)/2, so its
					// centre is (itemWidth + 2*horizontalPadding)/2, the same axis the text lines
					// use.
					if (cornerRadius>0)
					{
						e.gc.setAntialias(SWT.ON);
						e.gc.fillRoundRectangle(
						(itemWidth - maxWidth)/2, 4+iconSize-verticalPadding, maxWidth + 2*horizontalPadding, lineHeight*lineCount + 2*verticalPadding,
								cornerRadius, cornerRadius);
						e.gc.setAntialias(SWT.DEFAULT);
					}
					else
					{
						e.gc.fillRectangle((itemWidth - maxWidth)/2, 4+iconSize-verticalPadding, maxWidth + 2*horizontalPadding, lineHeight*lineCount + 2*verticalPadding);
					}
					
					// Label text is drawn in the selection text colour over the box.
					e.gc.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT));
					if (item.getImage(GraphicsItem.LARGE_IMAGE)!=null)
					{
						ImageData id = item.getImage(GraphicsItem.LARGE_IMAGE).getImageData();
						e.gc.drawImage(image, 0, 0, id.width, id.height, 
									(itemWidth + horizontalPadding*2 - iconSize)/2, imageTopMargin, iconSize, iconSize);
					}		
				}
				else 
				{
					if (item.getImage(GraphicsItem.LARGE_IMAGE) != null)
					{
						// The activated item shows TOOL_ACTIVE_IMAGE in place of its own icon,
						// still scaled to 32x32.
						Image img = (item==view.getActivatedItem() ? TOOL_ACTIVE_IMAGE : item.getImage(GraphicsItem.LARGE_IMAGE));
						ImageData id = img.getImageData();
						e.gc.drawImage(img, 0, 0, id.width, id.height, 
								(itemWidth + horizontalPadding*2 - iconSize)/2, imageTopMargin, iconSize, iconSize);
					}
				}			

				// 40 is imageTopMargin 4 + iconSize 32 + 4, the same text top that the selection
				// box and highlight heights assume.
				int yOffset = 40; // icon + gap
				for (int j = 0; j < lineCount; j++)
				{
					String text = lines[j];
					int textWidth = e.gc.textExtent(text).x;
					// A line wider than itemWidth in the current font, for example when drawn
					// bold, loses one character per pass with "..." appended, until it fits or
					// only the ellipsis is left.
					if (textWidth > itemWidth)
					{
						int end = lines[j].length();
						do
						{
							end--;
							text = lines[j].substring(0, end) + ellipsis;
							textWidth = e.gc.textExtent(text).x;
						}
						while (end > 0 && textWidth > itemWidth);
					}
					// Centres each line in the full tile width, including both paddings.
					int xOffset = (itemWidth + horizontalPadding*2 - textWidth) / 2;
					e.gc.drawText(text, xOffset, yOffset, true);
					yOffset += lineHeight;
				}
			}
		};
	}
	
	@Override
	public Layout getItemsLayout() {
		// Horizontal, wrapping and with zero spacing, so fixed-size tiles sit side by side and
		// flow onto new rows.
		RowLayout layout = new RowLayout();
		layout.wrap = true;
		layout.marginLeft = 4;
		layout.marginTop = 4;
		layout.marginRight = 2;
		layout.marginBottom = 4;
		layout.spacing = 0;
		layout.type = SWT.HORIZONTAL;
		return layout;
	}

	@Override
	public Object getItemLayoutData(IGraphicsItem item) {
		RowData rd = new RowData();
		// Invisible items are excluded, so RowLayout leaves no gap for them.
		if (!item.isVisible())
			rd.exclude = true;
		return rd;		 
	}

	@Override
	public Object getItemCanvasLayoutData(IGraphicsItem item) {
		GridData gd = new GridData();
		// Pushes the item's canvas down by the platform's verticalPadding.
		gd.verticalIndent = verticalPadding;
		return gd;
	}

	@Override
	public boolean isItemSizeFixed() {
		// Fixed size, paired with getItemSize, which returns a concrete size here.
		return true;
	}
	
	@Override
	public Point getItemSize(IGraphicsItem item) {
		// Splits the name with the same width and font as the painter, so the line count matches.
		// For example, itemWidth 60 on gtk with lineHeight 14 and 2 lines gives 66 x 70.
		int lines = PaletteUtilities.getLineCount(PaletteUtilities.getLines(item.getName(), itemWidth, normalFont));
		return new Point(itemWidth + 2*horizontalPadding, 4+iconSize + lineHeight*lines + verticalPadding + 4);
	}
}
