/*
 * Lays out palette items as a 16-pixel icon centred above a word-wrapped, centred label, and flows
 * the items in wrapping horizontal rows. A static initializer measures the dialog font once on the
 * current display and picks a padding and corner radius for each windowing system. getItemSize and
 * the painter from createItemPainter both use these shared values, so the item boxes and the
 * drawing agree. The painter splits the item name into lines once, when it is created. On each
 * paint event it picks a font, draws a selection or gradient highlight and the icon, then draws
 * each line, shortening any line that is still too wide.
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

public class SmallIconsLayout extends GraphicsLayout {
    /**
     * Icons are scaled into a square of this many pixels whatever their source size, and this
     * value is also the first term of the item height in getItemSize.
     */
    private static final int iconSize = 16;
    /**
     * The width of this text in the plain font sets the label width whenever that width is more
     * than 48 pixels.
     */
    private static final String sampleText = "Initial State";
    /**
     * Plain label font: on win32 a separate copy of the dialog font one point smaller, elsewhere
     * the dialog font itself. Wrapping in createItemPainter and getItemSize uses it too, so line
     * counts match.
     */
    private static Font font;
    private static final Font activeFont;
    /**
     * Width in pixels available to label text; each item is this wide plus twice
     * horizontalPadding.
     */
    private static final int labelWidth;
    /**
     * Height of one text line, measured from a sample with tall and descending letters so that a
     * line fits any glyph.
     */
    private static final int lineHeight;
    /**
     * A value of zero makes the selection background a plain rectangle instead of a rounded one.
     */
    private static int cornerRadius;
    /**
     * The icon's y offset; the label text starts at a fixed y of 24, below the icon's bottom edge
     * at 4 + 16 = 20.
     */
    private static final int iconTop = 4;
    private static int horizontalPadding;
    private static int verticalPadding;
    private static final String ellipsis = "...";

    static {
        if ("win32".equals(Platform.getWS())) {
            FontData[] fontData = PaletteConstants.DIALOG_FONT.getFontData();
            font = new Font(null, fontData[0].getName(), fontData[0].getHeight() - 1, fontData[0].getStyle());
        } else {
            font = PaletteConstants.DIALOG_FONT;
        }
        // Display.getCurrent() is null off the UI thread, so this class must first be loaded on
        // the display thread for this GC to be created.
        GC gc = new GC(Display.getCurrent());
        gc.setFont(font);
        FontData activeFontData = PaletteConstants.DIALOG_FONT.getFontData()[0];
        // SWT.BOLD is OR-ed in so the activated item's font differs from the plain one, and its
        // height is also reduced by one point.
        activeFontData.setStyle(activeFontData.getStyle() | SWT.BOLD);
        activeFontData.setHeight(activeFontData.getHeight() - 1);
        activeFont = new Font(Display.getCurrent(), activeFontData);
        // The plain font is set on the GC above, so both measurements use the label font and not
        // the bold one.
        lineHeight = gc.textExtent("AJbdfgjklpqty").y;
        // Example: if the sample measures 70 pixels, labelWidth is 70; if it measures 40, the
        // 48-pixel floor applies.
        labelWidth = Math.max(48, gc.textExtent(sampleText).x);
        gc.dispose();
        // On carbon the padding and radius grow with the font: with a 15-pixel line,
        // horizontalPadding is 2 + 7 = 9 and cornerRadius is 2 + 15 = 17.
        if ("carbon".equals(Platform.getWS())) {
            horizontalPadding = 2 + (lineHeight / 2);
            verticalPadding = 1;
            cornerRadius = (2 * verticalPadding) + lineHeight;
        } else if ("gtk".equals(Platform.getWS())) {
            horizontalPadding = 3;
            verticalPadding = 2;
            cornerRadius = 5;
        } else if (PaletteUtilities.IS_VISTA_WS) {
            horizontalPadding = 3;
            verticalPadding = 3;
            cornerRadius = 5;
        } else {
            horizontalPadding = 2;
            verticalPadding = 2;
            cornerRadius = 0;
        }
    }

    @Override
    public PaintListener createItemPainter(final IGraphicsView view, final IGraphicsItem item) {
        // The name is wrapped once here and the painter captures the result, so each paint reuses
        // these lines.
        String[] lines = PaletteUtilities.getLines(item.getName(), labelWidth, font);
        final int lineCount = PaletteUtilities.getLineCount(lines);
        final Image itemImage = item.getImage(GraphicsItem.SELECTED_STYLE);
        return new PaintListener() {
            @Override
            public void paintControl(PaintEvent event) {
                Image image;
                // Hidden items paint nothing, which matches getItemLayoutData excluding them from
                // the row.
                if (!item.isVisible()) {
                    return;
                }
                // The activated item is drawn in the bold font, and the widths measured below use
                // whichever font is set here.
                event.gc.setFont(item == view.getActivatedItem() ? SmallIconsLayout.activeFont : SmallIconsLayout.font);
                int lineWidth = 0;
                // The widest line sets the width of the selection background.
                for (int i = 0; i < lineCount; i++) {
                    int strWidth = event.gc.textExtent(lines[i]).x;
                    if (strWidth > lineWidth) {
                        lineWidth = strWidth;
                    }
                }
                // Only on Vista do the selected and activated items take the gradient highlight;
                // elsewhere both flags are false, so the first branch always runs.
                boolean selected = PaletteUtilities.IS_VISTA_WS && (view.getSelectedItem() == item || item == view.getActivatedItem());
                // An item counts as hot when the painted control's data is Boolean.TRUE, which is
                // how hover state reaches the painter; a selected item is never hot.
                boolean hot = PaletteUtilities.IS_VISTA_WS && !selected && (event.getSource() instanceof Control) && (((Control) event.getSource()).getData() instanceof Boolean) && ((Boolean) ((Control) event.getSource()).getData()).booleanValue();
                event.gc.setAntialias(SWT.ON);
                if (!selected && !hot) {
                    if (item == view.getSelectedItem()) {
                        event.gc.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_LIST_SELECTION));
                        // Clamp so that the background never grows past the label area.
                        if (lineWidth > SmallIconsLayout.labelWidth) {
                            lineWidth = SmallIconsLayout.labelWidth;
                        }
                        if (SmallIconsLayout.cornerRadius > 0) {
                            event.gc.setAntialias(SWT.ON);
                            event.gc.fillRoundRectangle((SmallIconsLayout.labelWidth - lineWidth) / 2, 24 - SmallIconsLayout.verticalPadding, lineWidth + (2 * SmallIconsLayout.horizontalPadding), (SmallIconsLayout.lineHeight * lineCount) + (2 * SmallIconsLayout.verticalPadding), SmallIconsLayout.cornerRadius, SmallIconsLayout.cornerRadius);
                            event.gc.setAntialias(SWT.DEFAULT);
                        } else {
                            event.gc.fillRectangle((SmallIconsLayout.labelWidth - lineWidth) / 2, 24 - SmallIconsLayout.verticalPadding, lineWidth + (2 * SmallIconsLayout.horizontalPadding), (SmallIconsLayout.lineHeight * lineCount) + (2 * SmallIconsLayout.verticalPadding));
                        }
                        event.gc.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT));
                        if (item.getImage(GraphicsItem.SMALL_IMAGE) != null) {
                            ImageData imageData = item.getImage(GraphicsItem.SMALL_IMAGE).getImageData();
                            // The icon x of (labelWidth + 2 * horizontalPadding - 16) / 2 centres
                            // it in the item; with 70 and 3 that is 30.
                            event.gc.drawImage(itemImage, 0, 0, imageData.width, imageData.height, (SmallIconsLayout.labelWidth + (SmallIconsLayout.horizontalPadding * 2) - SmallIconsLayout.iconSize) / 2, SmallIconsLayout.iconTop, SmallIconsLayout.iconSize, SmallIconsLayout.iconSize);
                        }
                    } else if (item.getImage(GraphicsItem.SMALL_IMAGE) != null) {
                        if (item == view.getActivatedItem()) {
                            // The activated item's own icon is replaced by the inherited
                            // TOOL_ACTIVE_IMAGE.
                            image = SmallIconsLayout.TOOL_ACTIVE_IMAGE;
                        } else {
                            image = item.getImage(GraphicsItem.SMALL_IMAGE);
                        }
                        ImageData imageData = image.getImageData();
                        event.gc.drawImage(image, 0, 0, imageData.width, imageData.height, (SmallIconsLayout.labelWidth + (SmallIconsLayout.horizontalPadding * 2) - SmallIconsLayout.iconSize) / 2, SmallIconsLayout.iconTop, SmallIconsLayout.iconSize, SmallIconsLayout.iconSize);
                    }
                } else {
                    // The highlight box runs from the item's top through the last text line, plus
                    // verticalPadding.
                    int height = 24 + (SmallIconsLayout.lineHeight * lineCount) + SmallIconsLayout.verticalPadding;
                    // A vertical gradient from y 0 to height - 1, using the hover colour pair when
                    // hot.
                    Pattern pattern = new Pattern(event.gc.getDevice(), 0.0f, 0.0f, 0.0f, height - 1, hot ? PaletteUtilities.VISTA_COLOR_HIGH_GRADIENT_OVER : PaletteUtilities.VISTA_COLOR_HIGH_GRADIENT, hot ? PaletteUtilities.VISTA_COLOR_LOW_GRADIENT_OVER : PaletteUtilities.VISTA_COLOR_LOW_GRADIENT);
                    event.gc.setBackgroundPattern(pattern);
                    event.gc.fillRoundRectangle(0, 0, SmallIconsLayout.labelWidth + (2 * SmallIconsLayout.horizontalPadding), height - 1, SmallIconsLayout.cornerRadius, SmallIconsLayout.cornerRadius);
                    pattern.dispose();
                    event.gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
                    // A half-transparent white inner border, inset by one pixel, lightens the
                    // edge; alpha goes back to opaque before the outer border is drawn.
                    event.gc.setAlpha(128);
                    event.gc.drawRoundRectangle(1, 1, (SmallIconsLayout.labelWidth + (2 * SmallIconsLayout.horizontalPadding)) - 3, height - 3, SmallIconsLayout.cornerRadius - 1, SmallIconsLayout.cornerRadius - 1);
                    event.gc.setAlpha(255);
                    event.gc.setForeground(hot ? PaletteUtilities.VISTA_COLOR_BORDER_OVER : PaletteUtilities.VISTA_COLOR_BORDER);
                    event.gc.drawRoundRectangle(0, 0, (SmallIconsLayout.labelWidth + (2 * SmallIconsLayout.horizontalPadding)) - 1, height - 1, SmallIconsLayout.cornerRadius, SmallIconsLayout.cornerRadius);
                    if (item.getImage(GraphicsItem.SMALL_IMAGE) != null) {
                        ImageData imageData = item.getImage(GraphicsItem.SMALL_IMAGE).getImageData();
                        event.gc.drawImage(item.getImage(GraphicsItem.SMALL_IMAGE), 0, 0, imageData.width, imageData.height, (SmallIconsLayout.labelWidth + (SmallIconsLayout.horizontalPadding * 2) - SmallIconsLayout.iconSize) / 2, SmallIconsLayout.iconTop, SmallIconsLayout.iconSize, SmallIconsLayout.iconSize);
                    }
                    // The foreground is reset so the label text uses the normal widget colour over
                    // the gradient.
                    event.gc.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
                }
                int y = 24;
                for (int j = 0; j < lineCount; j++) {
                    String text = lines[j];
                    int textWidth = event.gc.textExtent(text).x;
                    // This shortening step is needed because one wrapped word can still be wider
                    // than the label.
                    if (textWidth > SmallIconsLayout.labelWidth) {
                        // shorten the line and append an ellipsis until it fits the label width
                        int n = lines[j].length();
                        // Each pass drops one more trailing character, adds the ellipsis and
                        // measures again; the loop stops once the text fits or no characters
                        // remain.
                        do {
                            n--;
                            text = new StringBuilder(String.valueOf(lines[j].substring(0, n))).append(SmallIconsLayout.ellipsis).toString();
                            textWidth = event.gc.textExtent(text).x;
                        } while (n > 0 && textWidth > SmallIconsLayout.labelWidth);
                    }
                    // Each line is centred in the full item width and drawn with a transparent
                    // background, so the highlight under it stays visible.
                    event.gc.drawText(text, (SmallIconsLayout.labelWidth + (SmallIconsLayout.horizontalPadding * 2) - textWidth) / 2, y, true);
                    y += SmallIconsLayout.lineHeight;
                }
            }
        };
    }

    @Override
    public Layout getItemsLayout() {
        // Items flow left to right and wrap into new rows; spacing is zero because each item's
        // fixed size already includes its padding.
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
        RowData data = new RowData();
        if (!item.isVisible()) {
            // Excluded items take no space in the RowLayout flow.
            data.exclude = true;
        }
        return data;
    }

    @Override
    public Object getItemCanvasLayoutData(IGraphicsItem item) {
        GridData data = new GridData();
        // The canvas is pushed down by the same verticalPadding that getItemSize adds to the
        // height.
        data.verticalIndent = verticalPadding;
        return data;
    }

    @Override
    public boolean isItemSizeFixed() {
        return true;
    }

    @Override
    public Point getItemSize(IGraphicsItem item) {
        // Width is labelWidth plus both paddings; height is the icon, the wrapped lines,
        // verticalPadding and 8 more pixels. For example, two 15-pixel lines with padding 2 give
        // 16 + 30 + 2 + 8 = 56.
        return new Point(labelWidth + (horizontalPadding * 2), iconSize + (PaletteUtilities.getLineCount(PaletteUtilities.getLines(item.getName(), labelWidth, font)) * lineHeight) + verticalPadding + 8);
    }
}
