/*
 * Lays out palette items as a single column of full-width rows. Each row shows a 16-pixel icon and
 * the name, truncated with an ellipsis to the row width, plus a tool icon at the right edge for
 * tool-associated items that are not activated. Row height and fonts are fixed in a static
 * initializer, and the layout data and the painter both use rowHeight, so rows and their painting
 * line up. Sizes are not fixed, so getItemSize returns null and widths come from the grid. The
 * painter picks a Vista gradient, a platform selection fill or no background, then draws the icon,
 * tool icon and text.
 */
package com.xj.miremex.components.palletecomposites.layout;

import com.xj.miremex.components.palletecomposites.GraphicsItem;
import com.xj.miremex.components.palletecomposites.IGraphicsItem;
import com.xj.miremex.components.palletecomposites.IGraphicsView;
import com.xj.miremex.components.palletecomposites.PaletteConstants;
import com.xj.miremex.components.palletecomposites.PaletteUtilities;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Pattern;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Layout;

public class ListLayout extends GraphicsLayout 
{
	private static final int iconSize = 16;
	private static final int inset = 2;
	private static final int leftMargin = 8;		// Space to left of icon
	private static final int gap = 2;
	private static final int cornerRadius = 4;
	private static final int rightMargin = 8;
	private static final Font normalFont = PaletteConstants.DIALOG_FONT;
	private static final Font boldFont;
	private static final int rowHeight;
	private static final String ellipsis = "...";			//$NON-NLS-1$
	private static final int ellipsisWidth;
	
	static {
		// Measures the dialog font on a temporary GC, which needs a current Display and is
		// disposed at the end. The bold font is built from the first FontData entry only.
		GC gc = new GC(Display.getCurrent());
		gc.setFont(normalFont);
		FontData fontData;
		fontData = PaletteConstants.DIALOG_FONT.getFontData()[0];
		fontData.setStyle(fontData.getStyle() | SWT.BOLD);
		boldFont = new Font(Display.getCurrent(), fontData);
		// For example, a font height of 15 with leading 0 gives rowHeight 19. Any font shorter
		// than 16 pixels leaves the icon deciding, giving 20.
		FontMetrics fm = gc.getFontMetrics();
		// Row fits the icon or a text line, plus 4 pixels
		rowHeight = 4 + Math.max(iconSize, fm.getHeight() + fm.getLeading());
		ellipsisWidth = gc.textExtent(ellipsis).x;
		gc.dispose();
	}

	public Layout getItemsLayout() {
		// One column with no margins or spacing, so rows stack edge to edge.
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.verticalSpacing = 0;
		layout.horizontalSpacing = 0;
		return layout;
	}
	
	public Object getItemLayoutData(IGraphicsItem item) {
		GridData gd = new GridData();
		gd.horizontalAlignment = SWT.FILL;
		gd.grabExcessHorizontalSpace = true;
		// Invisible items get height 0, collapsing their row; the painter also returns early for
		// them.
		gd.heightHint = item.isVisible() ? rowHeight : 0;
		gd.horizontalIndent = 0;
        gd.verticalIndent = 0;
		return gd;		
	}

	/**
	 * Not fixed: each row's width follows the container through FILL and
	 * grabExcessHorizontalSpace.
	 */
	public boolean isItemSizeFixed() {
		return false;
	}
	
	public Point getItemSize(IGraphicsItem item) {
		// Returns null, which pairs with isItemSizeFixed returning false.
		return null;
	}
	
	public Object getItemCanvasLayoutData(IGraphicsItem item) {
		GridData gd = new GridData();
		gd.horizontalAlignment = SWT.FILL;
		gd.grabExcessHorizontalSpace = true;
		// The canvas always gets rowHeight, whatever the item's visibility.
		gd.heightHint = rowHeight;
		gd.horizontalIndent = 0;
        gd.verticalIndent = 0;
		return gd;
	}

	@Override
	public PaintListener createItemPainter(final IGraphicsView view, final IGraphicsItem item) {
		// Captured once, when the painter is made; on Windows it replaces the icon of the selected
		// item.
		final Image highlightImage = item.getImage(GraphicsItem.SELECTED_STYLE);
		return new PaintListener() 
		{
			public void paintControl(PaintEvent e)
			{
				if (!item.isVisible()) 
					return;
	
				Point shellSize = ((Canvas)e.widget).getSize();
				// Space left for text is the canvas width minus 8 + 2 + 16 + 2 + 8 = 36; for
				// example, 200 pixels wide leaves 164.
				int textWidth = shellSize.x - leftMargin-inset-iconSize-gap - rightMargin;
				
				// A tool-associated item that is not activated also reserves 4*2 + 16 = 24 pixels
				// for the tool icon at the right edge, leaving 140 in the example.
				if (item!=view.getActivatedItem() && item.isToolAccosiated())
				{
					textWidth -= 4*inset + 16;
				}
				
				// Truncate the item's text if it extends too far
				String displayedString = item.getName();
				// Measured in the font the label is drawn with, so the bold activated label is
				// truncated using bold-font widths.
				e.gc.setFont(item==view.getActivatedItem() ? boldFont : normalFont);
				int requiredTextWidth = e.gc.textExtent(displayedString).x;
				// Drops one character per pass and appends "..." until the text fits or only the
				// ellipsis remains.
				if (requiredTextWidth > textWidth)
				{
					int end = item.getName().length();
					do
					{
						end--;
						displayedString = item.getName().substring(0, end) + ellipsis;
						requiredTextWidth = e.gc.textExtent(displayedString).x;
					}
					while (end > 0 && requiredTextWidth > textWidth);
				}
				
				// Draw the visible part of the item
				e.gc.setFont(item==view.getActivatedItem() ? boldFont : normalFont);
				// On Vista, only activated, selected or hovered items get a background. Hover
				// comes from a Boolean stored as the control's data.
				if (PaletteUtilities.IS_VISTA_WS)
				{
					Point point = e.gc.textExtent(displayedString);					
					e.gc.setAntialias(SWT.ON);
					
					boolean activated = item==view.getActivatedItem() || item==view.getSelectedItem();
					boolean mouseOver = !activated && 
					e.getSource() instanceof Control && 
					((Control)e.getSource()).getData() instanceof Boolean && 
					((Boolean)((Control)e.getSource()).getData()).booleanValue();
					if (activated || mouseOver)
					{
						// The gradient and box are centred vertically on the text height. The box
						// starts at leftMargin - inset + 1 = 7 and spans the icon, the text and
						// the insets.
						Pattern pattern = new Pattern(e.gc.getDevice(), 0, (rowHeight-point.y)/2, 0, (point.y+2*inset+1),
						mouseOver ? PaletteUtilities.VISTA_COLOR_HIGH_GRADIENT_OVER : PaletteUtilities.VISTA_COLOR_HIGH_GRADIENT, 
						mouseOver ? PaletteUtilities.VISTA_COLOR_LOW_GRADIENT_OVER : PaletteUtilities.VISTA_COLOR_LOW_GRADIENT);
						e.gc.setBackgroundPattern(pattern);
						e.gc.fillRoundRectangle(leftMargin-inset+1, (rowHeight-point.y)/2-1 , iconSize + leftMargin + point.x + 3*inset -1, point.y+2*inset-1, cornerRadius, cornerRadius);
						pattern.dispose();
						
						// A half-transparent white inner outline, then the solid border one pixel
						// further out with a radius one larger.
						e.gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
						e.gc.setAlpha(128);
						e.gc.drawRoundRectangle(leftMargin-inset+1, (rowHeight-point.y)/2-1, iconSize + leftMargin + point.x + 3*inset-2, point.y + 2*inset -2, cornerRadius, cornerRadius);
						e.gc.setAlpha(255);
						e.gc.setForeground(mouseOver ? PaletteUtilities.VISTA_COLOR_BORDER_OVER : PaletteUtilities.VISTA_COLOR_BORDER);
						e.gc.drawRoundRectangle(leftMargin - inset, (rowHeight-point.y)/2 - 2, iconSize + leftMargin + point.x + 3*inset, point.y + 2*inset, cornerRadius + 1, cornerRadius + 1);
						
						e.gc.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
					}
				}
				else if (item == view.getSelectedItem())
				{
					e.gc.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_LIST_SELECTION));
					e.gc.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT));
					// Windows fills only behind the text, starting 2 pixels left of it at 8*2 + 16
					// - 2 = 30; other systems fill the whole canvas.
					if (PaletteUtilities.IS_WINDOWS_WS)
					{
						Point point = e.gc.textExtent(displayedString);
						e.gc.fillRectangle(2*leftMargin + iconSize - inset, (rowHeight-point.y)/2-2 , point.x + 3*inset, point.y + 2*inset);
					}
					else			
					{
						e.gc.fillRectangle(0, 0, shellSize.x, shellSize.y);
					}
				}
				
				if (item == view.getSelectedItem() && !PaletteUtilities.IS_VISTA_WS)
				{
					// The icon is scaled from the small image's bounds into 16x16 at x =
					// leftMargin, centred vertically in the row.
					if (item.getImage(GraphicsItem.SMALL_IMAGE) != null)
						e.gc.drawImage(PaletteUtilities.IS_WINDOWS_WS ? highlightImage : item.getImage(GraphicsItem.SMALL_IMAGE),
								0, 0, item.getImage(GraphicsItem.SMALL_IMAGE).getBounds().width,
							item.getImage(GraphicsItem.SMALL_IMAGE).getBounds().height, leftMargin, (rowHeight - iconSize)/2,
							iconSize, iconSize);
				}
				else
				{
					// The activated item draws TOOL_ACTIVE_IMAGE, using the small image's bounds
					// as the source size.
					if (item.getImage(GraphicsItem.SMALL_IMAGE) != null)
						e.gc.drawImage(item==view.getActivatedItem() 
								? TOOL_ACTIVE_IMAGE : item.getImage(GraphicsItem.SMALL_IMAGE),
							0, 0, item.getImage(GraphicsItem.SMALL_IMAGE).getBounds().width,
								item.getImage(GraphicsItem.SMALL_IMAGE).getBounds().height, leftMargin, (rowHeight - iconSize)/2,
								iconSize, iconSize);
				}
				
				if (item!=view.getActivatedItem() && item.isToolAccosiated())
				{
					// TOOL_IMAGE is drawn unscaled at width - 16 - 4, inside the 24 pixels
					// reserved from textWidth above.
					e.gc.drawImage(TOOL_IMAGE, shellSize.x -iconSize-2*inset, (rowHeight - iconSize)/2);
				}
				
				// Text starts at 2*leftMargin + iconSize = 32 and is centred vertically in the row
				// using its own measured height.
				e.gc.drawText(displayedString, 2*leftMargin + iconSize,
						(rowHeight - e.gc.textExtent(displayedString).y)/2, true);
			}
		};
	}
}
