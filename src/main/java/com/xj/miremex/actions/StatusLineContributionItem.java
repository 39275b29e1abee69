/*
 * Each setter stores its value and calls update. Update copies the text, image and color onto the
 * label only after fill has made the label and while it is not disposed. Fill sizes the label from
 * the parent's font.
 */
package com.xj.miremex.actions;

import org.eclipse.jface.action.ContributionItem;
import org.eclipse.jface.action.StatusLineLayoutData;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.texteditor.IStatusField;

/**
 * A field of the status line, some characters wide, showing a text and an image.
 */
public class StatusLineContributionItem extends ContributionItem implements IStatusField {

    private final int widthInChars;
    /**
     * Starts empty, and setText turns null into empty, so the label is never given null text.
     */
    private String text = ""; //$NON-NLS-1$
    private Image image;
    private Color foreground;

    /** The label, once the item is filled into the status line. */
    protected CLabel label;

    public StatusLineContributionItem(String id, int widthInChars) {
        super(id);
        this.widthInChars = widthInChars;
    }

    @Override
    public void fill(Composite parent) {
        new Label(parent, SWT.SEPARATOR);
        label = new CLabel(parent, SWT.SHADOW_NONE);
        // A temporary GC measures the parent's font and is disposed right after, to free its
        // native resource.
        GC gc = new GC(parent);
        gc.setFont(parent.getFont());
        double charWidth = gc.getFontMetrics().getAverageCharacterWidth();
        gc.dispose();
        StatusLineLayoutData data = new StatusLineLayoutData();
        // An average width of 7.0 px and 20 chars gives 140 px; if the metrics report zero, it
        // falls back to 8 px per char, which gives 160 px.
        data.widthHint = charWidth > 0 ? (int) (charWidth * widthInChars) : widthInChars * 8;
        label.setLayoutData(data);
        // Shows any text, image or color that was set before the item was filled.
        update();
    }

    @Override
    public void setText(String text) {
        this.text = text == null ? "" : text; //$NON-NLS-1$
        update();
    }

    @Override
    public void setImage(Image image) {
        this.image = image;
        update();
    }

    public void setForegroundColor(Color color) {
        this.foreground = color;
        update();
    }

    @Override
    public void update() {
        if (label != null && !label.isDisposed()) {
            label.setText(text);
            label.setImage(image);
            label.setForeground(foreground);
        }
    }
}
