/*
 * Shared painting helpers for the palette: platform flags and colours set in a static initializer,
 * text wrapping measured with a GC, and image transport as text. decodeImage and encodeImage turn
 * images into Base64 text and back through one shared BytePreferences node whose put and get keep
 * a single string, so each call overwrites what the previous call left there. getLines wraps a
 * label into at most three lines on the current display, and getLineCount counts them without
 * trailing empty lines.
 */
package com.xj.miremex.components.palletecomposites;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.prefs.AbstractPreferences;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

@SuppressWarnings("nls")
public class PaletteUtilities {
	public static boolean IS_WINDOWS_WS = Platform.getWS().equals(Platform.WS_WIN32);
	public static boolean IS_VISTA_WS = false;

    public static Color VISTA_COLOR_BORDER;
    public static Color VISTA_COLOR_BORDER_OVER;
    
    public static Color VISTA_COLOR_HIGH_GRADIENT;
    public static Color VISTA_COLOR_HIGH_GRADIENT_OVER;
    public static Color VISTA_COLOR_LOW_GRADIENT;
    public static Color VISTA_COLOR_LOW_GRADIENT_OVER;

    /**
     * A null device makes SWT allocate the colour on the current device.
     */
    public static Color GRAY1 = new Color(null, new RGB(250, 252, 255));
    public static Color GRAY2 = new Color(null, new RGB(210, 215, 218));
	
	public static Color LINE_COLOR = Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW);

	public final static Color VISTA_COLOR_GRADIENT_DOUBLE = new Color(null, 220, 231, 245); 
	public final static Color LIGHT_GRAY_COLOR = new Color(null, 224, 224, 224);
	
	static {
		String os = System.getProperty("os.version");
		if (os != null) {
			// True only on the Win32 windowing system when os.version starts with "6.".
			IS_VISTA_WS = IS_WINDOWS_WS && os.indexOf("6.")==0;
		}
		// The colours are made on every platform: the category headers of the palette paint
		// their hover with them.
		// Base colour as HSB (hue 210, saturation 0.8, brightness 1); every Vista colour
		// shares the hue, shifted to 213, and varies only saturation and brightness.
		final float[] vistaColorBorderHSB = { 210, 0.8f, 1f };

		vistaColorBorderHSB[0] += 3;
		// Hue 213 with saturation 0.4 and brightness 0.8.
		VISTA_COLOR_BORDER = new Color(null, new RGB(vistaColorBorderHSB[0],
		        vistaColorBorderHSB[1] / 2, vistaColorBorderHSB[2] * .8f));
		// Hue 213, saturation about 0.27, full brightness.
		VISTA_COLOR_BORDER_OVER = new Color(null, new RGB(vistaColorBorderHSB[0],
		        vistaColorBorderHSB[1] / 3, vistaColorBorderHSB[2]));

		// Saturation 0.1; the low end below uses 0.24.
		VISTA_COLOR_HIGH_GRADIENT = new Color(null, new RGB(vistaColorBorderHSB[0],
		        vistaColorBorderHSB[1] * .125f, vistaColorBorderHSB[2]));
		VISTA_COLOR_LOW_GRADIENT = new Color(null, new RGB(vistaColorBorderHSB[0],
		        vistaColorBorderHSB[1] * .30f, vistaColorBorderHSB[2]));

		// The hover gradient starts at pure white and ends at saturation 0.08.
		VISTA_COLOR_HIGH_GRADIENT_OVER = Display.getDefault().getSystemColor(SWT.COLOR_WHITE);
		VISTA_COLOR_LOW_GRADIENT_OVER = new Color(null, new RGB(vistaColorBorderHSB[0],
		        vistaColorBorderHSB[1] * .10f, vistaColorBorderHSB[2]));
	}
	
    /**
     * One node shared by every encode and decode; AbstractPreferences supplies the Base64
     * conversion in putByteArray and getByteArray.
     */
    private static BytePreferences codec = new BytePreferences();
    
    /**
     * Only put, get and the two private helpers do work; the SPI hooks are left empty because the
     * value lives in the one field and is never persisted.
     */
    private static final class BytePreferences extends AbstractPreferences {
        private String value;
        
        BytePreferences() {
            super(null, ""); //$NON-NLS-1$
        }
        
        /**
         * putByteArray Base64-encodes the bytes and passes the text to the overridden put, which
         * ignores the null key and keeps the text in value.
         */
        private String encode(byte[] bytes) {
            putByteArray(null, bytes);
            return value;
        }
        
        public void put(String key, String value) {
            this.value = value;
        }
        
        /**
         * getByteArray reads value back through the overridden get and decodes it; text it cannot
         * decode yields the empty default array.
         */
        private byte[] decode(String string) {
            this.value = string;
            return getByteArray(null, new byte[0]);
        }
        
        public String get(String key, String def) {
            return value;
        }

        protected void putSpi(String key, String value) {
        }
        protected AbstractPreferences childSpi(String name) {
            return null;
        }
        protected void flushSpi() {
        }
        protected void removeSpi(String key) {
        }
        protected void removeNodeSpi() {
        }
        protected String[] childrenNamesSpi() {
            return null;
        }
        protected String[] keysSpi() {
            return null;
        }
        protected String getSpi(String key) {
            return null;
        }
        protected void syncSpi() {
        }
    }
    
    public static Image decodeImage(String string) {
        // Removes every character outside the Base64 alphabet first, so line breaks and
        // indentation in multi-line text do not spoil decoding.
        byte[] bytes = codec.decode(string.replaceAll("[^A-Za-z0-9/+=]", "")); //$NON-NLS-1$ //$NON-NLS-2$
        ByteArrayInputStream input = new ByteArrayInputStream(bytes);
        return new Image(null, input);
    }
    
    public static String encodeImage(Image image) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        
        ImageLoader loader = new ImageLoader();
        // Saves the image's ImageData as PNG, whatever format the image came from.
        loader.data = new ImageData[] { image.getImageData() };
        loader.save(bytes, SWT.IMAGE_PNG);
        
        return codec.encode(bytes.toByteArray());
    }
    
    /**
     * Fills up to three lines word by word. It moves on once the current line is wider than width,
     * or would be with the next word added. On the third line all remaining words are appended
     * whatever the width. For example, the words "a b c", where "a b" fits but "a b c" does not,
     * give {"a b", "c", ""}.
     */
    public static String[] getLines(String text, int width, Font font) {
    	String[] result = {"", "", ""};
    	// Splits on single spaces only, so two spaces in a row produce an empty word.
    	String[] split = text.split(" ");
    	GC gc = new GC(Display.getCurrent());
    	gc.setFont(font);
    	int iResultString = 0;
    	for (int i = 0; i < split.length; i ++) {
    		result[iResultString] += (result[iResultString].length() > 0) ? " " + split[i] : split[i];
    		if (gc.textExtent(result[iResultString]).x > width || 
    				(i < split.length - 1 && gc.textExtent(result[iResultString] + " " + split[i + 1]).x > width)) {
    			if (iResultString < 2) {
    				iResultString ++;
    				continue;
    			}
    		}
    	}
    	gc.dispose();
    	return result;
    }
    
    /**
     * Drops only trailing empty lines: {"a b", "c", ""} gives 2, while an empty middle line still
     * counts; an array of empty strings gives 0.
     */
    public static int getLineCount(String[] lines) {
    	int count = lines.length;
    	for (int i = lines.length - 1; i >= 0; i --) {
    		if (lines[i].length() == 0) {
    			count --;
    		} else {
    			break;
    		}
    	}
    	return count;
    }
	
}
