/*
 * Holds the palette's shared drawing resources and layout numbers, built once in a static
 * initializer the first time the class is used. Colours, images, fonts and gradient patterns come
 * from the current display, so the class must first be touched on the thread that owns the
 * display; elsewhere Display.getCurrent() is null and the initializer fails. Sizes such as
 * PAGE_BUTTON_SIZE and COLLAPSE_BUTTON_HEIGHT are measured from the dialog font and from a reduced
 * copy of it, and the collapse patterns depend on that height, so the initializer's order matters.
 * The patterns also read PaletteUtilities.LIGHT_GRAY_COLOR, which loads that class as well.
 */
package com.xj.miremex.components.palletecomposites;

import com.xj.miremex.ImageManager;
import com.xj.miremex.application.MireMexUIPlugin;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Pattern;
import org.eclipse.swt.widgets.Display;

@SuppressWarnings("nls")
public class PaletteConstants {
	public static final String DEFAULT_CATEGORY = "_General";
	public static final int PAGE_ICON_SIZE = 16;
	public static final int SCROLL_BUTTON_HEIGHT = 15;
	
	/**
	 * Bits 1 and 2 mark which header buttons are shown; STATE_DEFAULT combines them.
	 */
	public static final int STATE_CLOSE_BUTTON = 1;
	public static final int STATE_LAYOUT_BUTTON = 1 << 1;
	
	public static int TOP_FILLER_HEIGHT = 25;
	public static int COLLAPSE_BUTTON_HEIGHT;
	
	/**
	 * The modes are distinct bits 1, 2 and 4, so they can be combined or tested with a mask.
	 */
	public final static int SMALL_ICONS = 1;
	public final static int LARGE_ICONS = 1 << 1;
	public final static int LIST_VIEW = 1 << 2; 
	
	/**
	 * Covers the hover bits 0x10 and 0x20 below, so one mask test tells whether the pointer is
	 * over any header button; STATE_OVER and STATE_CLICKED lie outside it.
	 */
	public final static int STATE_OVER_BUTTONS_MASK = 0xF0;
	
	public final static int STATE_OVER = 0x100;
	public final static int STATE_CLICKED = 0x1000;
	public final static int STATE_OVER_CLOSE_BUTTON = 0x10;
	public final static int STATE_OVER_LAYOUT_BUTTON = 0x20;
	
	public final static Color SEARCH_BACKGROUND_COLOR = Display.getCurrent().getSystemColor(
			SWT.COLOR_WIDGET_BACKGROUND);
	
	/**
	 * Has the value 3, both button bits, and is boxed as an Integer because the field is typed
	 * Object.
	 */
	public final static Object STATE_DEFAULT = STATE_CLOSE_BUTTON | STATE_LAYOUT_BUTTON;
	
	public final static String HELLIP = "...";

    /**
     * x,y pairs of a triangle centred on the origin: 8 wide, pointing down with its tip at y = 2.
     */
    public static int[] ARROW_DOWN = {
        -4, -2,
        4, -2,
        0, 2};
    /**
     * The same triangle turned to point right, with its tip at x = 2.
     */
    public static int[] ARROW_RIGHT = {
        -2, -4,
        -2, 4,
        2, 0};
    
    /**
     * These four are created Image instances, while the descriptors below stay ImageDescriptor
     * values.
     */
    public static final Image CLOSE_IMAGE;
    public static final Image CLOSE_HOVERED_IMAGE;
    public static final Image LAYOUT_IMAGE;
    public static final Image LAYOUT_HOVER_IMAGE;
	
	public final static ImageDescriptor SMALL_ICONS_IMAGE;
	public final static ImageDescriptor LARGE_ICONS_IMAGE;
	public final static ImageDescriptor LIST_IMAGE;
	public final static ImageDescriptor SEARCH_IMAGE;
	public final static ImageDescriptor EXPANDED_MODE_IMAGE;
	public final static int PAGE_BUTTON_SIZE;
	
    public static final Font DIALOG_SMALL_FONT;
    public static final FontMetrics DIALOG_SMALL_FONT_METRICS;
	
	public static final Font DIALOG_FONT;
	public static final FontMetrics DIALOG_FONT_METRICS;
	
	public static final Color COLOR_DARK_BLUE;
	public static final Color COLOR_LIGHT_BLUE;
	public static final Color COLOR_COLLAPSE_LINE;
	public static final Color COLOR_WHITE;
	public static Pattern COLLAPSE_FILL_PATTERN;
	public static Pattern COLLAPSE_LINE_PATTERN;
	
	public static int SHELL_DX;
	public static int SHELL_DY;
    
    static {
    	COLOR_DARK_BLUE = new Color(Display.getCurrent(), 25, 76, 127);
    	COLOR_LIGHT_BLUE = new Color(Display.getCurrent(), 117, 147, 178);

    	COLOR_COLLAPSE_LINE = new Color(Display.getCurrent(), 178, 178, 178);
    	COLOR_WHITE = Display.getCurrent().getSystemColor(SWT.COLOR_WHITE);
    	
    	// Every icon path is looked up in this plugin's bundle through the shared image manager.
    	ImageManager imageMgr = ImageManager.getInstance(MireMexUIPlugin.getDefault().getBundle());
    	CLOSE_IMAGE = imageMgr.findImage("icons/eview16/Close_view.gif")
    			.createImage();
    	CLOSE_HOVERED_IMAGE = imageMgr.findImage("icons/eview16/CloseHovered_view.gif")
    			.createImage();
    	SMALL_ICONS_IMAGE = imageMgr.findImage("icons/eview16/SmallIconsView_co.gif");
    	LARGE_ICONS_IMAGE = imageMgr.findImage("icons/eview16/LargeIconsView_co.gif");
    	LIST_IMAGE = imageMgr.findImage("icons/eview16/ListView_co.gif");
    	EXPANDED_MODE_IMAGE = imageMgr.findImage("icons/eview16/ExpandedMode_view.gif");
    	SEARCH_IMAGE = imageMgr.findImage("icons/eview16/Search_view_palette.gif");
    	LAYOUT_IMAGE = imageMgr.findImage("icons/eview16/PaletteLayout_menu.gif")
    			.createImage();
    	LAYOUT_HOVER_IMAGE = imageMgr.findImage("icons/eview16/PaletteLayoutHovered_menu.gif")
    			.createImage();
    	
    	/* Font metrics */
    	DIALOG_FONT = JFaceResources.getDialogFont();
        // A temporary GC is used only to measure the font and is disposed as soon as the metrics
        // are read.
        GC tempGC = new GC(Display.getCurrent());
        tempGC.setFont(DIALOG_FONT);
    	DIALOG_FONT_METRICS = tempGC.getFontMetrics();
        // Adds 10 to the larger of the icon size and one line of text. For example, height 15 and
        // leading 0 give 10 + max(16, 15) = 26, and height 18 and leading 2 give 30.
        PAGE_BUTTON_SIZE = 10 + Math.max(PAGE_ICON_SIZE, 
        		DIALOG_FONT_METRICS.getHeight() + DIALOG_FONT_METRICS.getLeading());
        
        tempGC.dispose();
        
        // Shrinks each font entry. Above 8 points it becomes 90 percent, truncated, so 12 becomes
        // 10 and 10 becomes 9; otherwise it drops by one point, so 8 becomes 7.
        FontData[] fontsData = DIALOG_FONT.getFontData();
        for (int i = 0; i < fontsData.length; i ++) {
        	int height = fontsData[i].getHeight();
        	if (height > 8) { 
        		height = (int) (height * 0.9);
        	} else {
        		height --;
        	}
        	fontsData[i].setHeight(height);
        }
        DIALOG_SMALL_FONT = new Font(Display.getCurrent(), fontsData);
        tempGC = new GC(Display.getCurrent());
        tempGC.setFont(DIALOG_SMALL_FONT);
        DIALOG_SMALL_FONT_METRICS = tempGC.getFontMetrics();
        // Five pixels plus one line of the small font; the patterns below span this height plus
        // one.
        COLLAPSE_BUTTON_HEIGHT = 5 + DIALOG_SMALL_FONT_METRICS.getHeight()
        		+ DIALOG_SMALL_FONT_METRICS.getLeading();
        tempGC.dispose();
        
        // A vertical gradient from y = 0 to the button's bottom, fading from light grey at alpha
        // 90 to white at alpha 0.
        COLLAPSE_FILL_PATTERN = new Pattern(Display.getCurrent(), 0, 0, 0, COLLAPSE_BUTTON_HEIGHT + 1,
        		PaletteUtilities.LIGHT_GRAY_COLOR, 90, COLOR_WHITE, 0);
        // The same span, running from opaque line grey to opaque white.
        COLLAPSE_LINE_PATTERN = new Pattern(Display.getCurrent(), 0, 0, 0, COLLAPSE_BUTTON_HEIGHT + 1,
        		COLOR_COLLAPSE_LINE, COLOR_WHITE);
		// The offsets are 2 by 3 on Mac OS X and 3 by 4 on every other system.
		if (Platform.getOS().equals(Platform.OS_MACOSX)) {
        	SHELL_DX = 2;
        	SHELL_DY = 3;
        } else {
        	SHELL_DX = 3;
        	SHELL_DY = 4;
        }
    }
}
