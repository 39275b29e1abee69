/*
 * Builds an SWT palette view: a vertically scrolling composite that holds one collapsible section
 * per category of a GraphicsPage, each with a painted header and one painted, draggable canvas per
 * item. The constructor creates the ScrolledComposite, addItemsComposite must then create its
 * content composite, and only after that can addCategoriesComposites add sections into it. A
 * section's collapsed state lives in its body's GridData.heightHint (0 collapsed, SWT.DEFAULT
 * expanded), which the header painter and click handler read back, and it is saved in the shared
 * preferences under pageName.category. Each change of that state relays out the content and calls
 * updatePageScrolling to recompute the scroll range.
 */
package com.xj.miremex.components.palletecomposites;

import com.xj.miremex.components.palletecomposites.layout.GraphicsLayout;
import com.xj.miremex.objectmodel.support.dnd.ObjectTransfer;
import com.miremex.ui.UiMessages;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Pattern;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Transform;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;

public class GraphicsCompositeBuilder{
	/**
	 * Instance-scope preference node shared by every builder and by collapseSections; a true
	 * boolean under the key pageName + "." + category means that section is collapsed.
	 */
	public static final IEclipsePreferences preferences = InstanceScope.INSTANCE.getNode("com.xj.miremex.ui");

	private ScrolledComposite scrolledComposite;
	private Composite parent;
	private Composite itemsComposite;
	
	public GraphicsCompositeBuilder(Composite parent, int style) {
		this.parent = parent;
		this.createScrolledComposite(style);
	}
	
	/**
	 * Creates the white content composite inside the scrolled composite and wires up scrolling; it
	 * must run before addCategoriesComposites, which uses itemsComposite as the parent of every
	 * section. Expanding both ways with a minimum size of 0 lets the content fill the viewport
	 * until updatePageScrolling sets a larger minimum.
	 */
	public GraphicsCompositeBuilder addItemsComposite() {
		// items composite
		itemsComposite = (new Composite(scrolledComposite, SWT.NONE));
		this.scrolledComposite.setContent(itemsComposite);
		this.scrolledComposite.setMinSize(0,0);
		this.scrolledComposite.setExpandHorizontal(true);
		this.scrolledComposite.setExpandVertical(true);
		
		// Starting line step of 24 pixels, which addItemComposite replaces with the height of the
		// page's first item composite.
		scrolledComposite.getVerticalBar().setIncrement(24);		
		// Each resize recomputes the scroll range, because the content height at the new width
		// decides whether scrolling is needed.
		scrolledComposite.addListener(SWT.Resize, new Listener() {				
            public void handleEvent(Event e) {		        				 
            	updatePageScrolling(scrolledComposite, itemsComposite);
            }			
		});	
		itemsComposite.setBackground(PaletteConstants.COLOR_WHITE);
		return this;
	}
	
	public Composite getItemsComposite() {
		return this.itemsComposite;
	}
	
	public ScrolledComposite getScrolledComposite() {
		return this.scrolledComposite;
	}
	
	private void createScrolledComposite(int style) {
		scrolledComposite = new ScrolledComposite(parent, SWT.V_SCROLL | style) {
			@Override
			public Point computeSize(int wHint, int hHint, boolean changed) {
				// The vertical bar width is added to an explicit width hint (SWT.DEFAULT is passed
				// on unchanged), so the reported size leaves room for the bar without clipping items.
				return super.computeSize(wHint == SWT.DEFAULT ? wHint : wHint + this.getVerticalBar().getSize().x, hHint, changed);
			}
		};
	}
	
	/**
	 * Adds a header canvas and a body composite for each category in page order, then an item
	 * canvas for each item. filteringNames lists categories to force open; when it is non-empty
	 * and skipEmpty is true, unlisted categories are left out, otherwise they are built with their
	 * stored state. The starting state comes from the stored preference, and
	 * UiMessages.DEFAULT_COLLAPSED_CATEGORY defaults to collapsed only when no filter is given and
	 * nothing was stored.
	 */
	public GraphicsCompositeBuilder addCategoriesComposites(final GraphicsPage page, GraphicsLayout layout, final IGraphicsView view, boolean skipEmpty, String... filteringNames) {
		final String pageName = page.getPageName();
		final Map<String, List<IGraphicsItem>> categories = page.getCategories();
		boolean autoSizeApplied = false;
		// Filled as sections are built and shared with every section menu, whose actions read it
		// when run, so a menu created early still reaches sections added later in this call.
		final Map<String, Composite> categoryComposites = new LinkedHashMap<String, Composite>();
		List<IGraphicsItem> items;
		
		for (String category : categories.keySet()) {    
			// Stays true unless the category matches one of filteringNames; with an empty filter
			// it stays true, but then neither the skip check nor the force-open check uses it.
			boolean filtered = true;
			if (filteringNames.length != 0) {
				for(String name : filteringNames) {
					if (name.equals(category)) {
						filtered = false;
					}
				}	
				if (skipEmpty && filtered) {
					continue;
				}
			}
	
			// category composite
			final Composite cmp = new Composite(itemsComposite,SWT.NONE);
			// The category name stored as data lets the collapse-all action recognise the _General
			// section.
			cmp.setData(category);
			categoryComposites.put(category, cmp);
			cmp.setBackground(PaletteConstants.COLOR_WHITE);
			cmp.setLayout(layout.getItemsLayout());		
			final GridData cmpLD = new GridData();
			
			cmpLD.horizontalAlignment = GridData.FILL;
			cmpLD.grabExcessHorizontalSpace = true;
			cmpLD.verticalIndent = 0;
			
			String prefKey = pageName + "." + category;
			boolean collapsed = preferences.getBoolean(prefKey, false);
			// A stored value, even false, wins over this default, because preferences.get returns
			// null only for a key that was never stored.
			if (filteringNames.length == 0  && UiMessages.DEFAULT_COLLAPSED_CATEGORY.equals(category)) {
				if (preferences.get(prefKey, null) == null){
					collapsed = true;
				}
			}
			// listed categories are always shown expanded
			if (!filtered) {
				collapsed = false;
			}		
			// A height hint of 0 hides the category body, and SWT.DEFAULT lets it take its natural height.
			// The header paint and click code tell collapsed from expanded by testing for 0.
			cmpLD.heightHint = (collapsed) ? 0 : SWT.DEFAULT;	
					
			cmp.setLayoutData(cmpLD);
			
			// category header
			Canvas headerCanvas = createCategoryHeader(scrolledComposite, itemsComposite, cmp, category, pageName);
			// category menu
			Menu menu = createCategoryMenu(scrolledComposite, itemsComposite, categoryComposites, category, headerCanvas, pageName);
			headerCanvas.setMenu(menu);
			addCollapsePainter(category, cmpLD, headerCanvas);
			items = categories.get(category);
			// Only the page's first item sees autoSizeApplied false, because the flag is not reset
			// between categories, so only that item sets the scroll increment.
			for (IGraphicsItem item : items) {
				addItemComposite(cmp, item, layout, autoSizeApplied, categoryComposites, menu, view);
				autoSizeApplied = true;
			}
		}		
		
		return this;
	}
	
	/**
	 * autoSizeApplied is passed by value, so setting it here never reaches the caller; the caller
	 * sets its own flag after the first item, so only that item sets the scroll increment.
	 */
	private void addItemComposite(Composite cmp, IGraphicsItem item, GraphicsLayout layout, boolean autoSizeApplied, 
			final Map<String, Composite> categoryComposites, Menu menu, IGraphicsView view) {
		// paint canvas
		Composite itemComposite = new Composite(cmp, SWT.LEFT_TO_RIGHT);
		itemComposite.setData(item);
		itemComposite.setLayoutData(layout.getItemLayoutData(item));

		itemComposite.setBackground(PaletteConstants.COLOR_WHITE);
		GridLayout gl = new GridLayout();
		gl.marginTop = 0;
		gl.marginLeft = 0;
		gl.marginWidth = 0;
		gl.marginHeight = 0;
		gl.horizontalSpacing = 0;
		gl.verticalSpacing = 0;
		itemComposite.setLayout(gl);
		
		Canvas itemCnvs = createItemCanvas(item, itemComposite, layout,view);

		// assign menu
		if (categoryComposites.size() != 1 || !categoryComposites.keySet().contains("_General")) {
			itemCnvs.setMenu(menu);
			cmp.setMenu(menu);
		}
		if (!autoSizeApplied) {
			// For fixed-size layouts this height is the one createItemCanvas just set; otherwise
			// it is whatever size the composite has before layout.
			scrolledComposite.getVerticalBar().setIncrement(itemComposite.getSize().y);
			autoSizeApplied = true;
		}		
	}	
	
	/**
	 * Sets the scroll range from the content's preferred size at the current client width. The
	 * minimum height equals the content height only when that exceeds a non-zero client height,
	 * and is 0 otherwise: with a 300 pixel client area, 450 pixels of content gives a minimum of
	 * 450 and 150 pixels of scroll, while 200 pixels gives 0. One page step equals one client-area
	 * height.
	 */
	public void updatePageScrolling(ScrolledComposite scrolledComposite, Composite composite) {		
		Rectangle rect = scrolledComposite.getClientArea();
		Point size = composite.computeSize(rect.width, SWT.DEFAULT);
		int clientHeight = rect.height;
		int compositeHeight = size.y;
		scrolledComposite.setMinHeight((scrolledComposite.getClientArea().height != 0 && size.y > scrolledComposite.getClientArea().height)?size.y: 0);
		scrolledComposite.setMinWidth(size.x - 20);
		if (scrolledComposite.getVerticalBar() != null)
			scrolledComposite.getVerticalBar().setPageIncrement(scrolledComposite.getClientArea().height);
	}
	
	/**
	 * Creates the clickable header strip for one section. It shares the body's GridData object, so
	 * a left-button release toggles heightHint on that object, stores true when the section is now
	 * collapsed, relays out the parent and refreshes scrolling. Mouse enter and exit store a
	 * Boolean hover flag as the canvas data, which addCollapsePainter reads to draw the highlight.
	 */
	private Canvas createCategoryHeader(
			final ScrolledComposite scrolledComposite, 
			final Composite parent, 
			final Composite cmp, 
			final String categoryName,
			final String pageName) {
		final GridData layoutData = (GridData) cmp.getLayoutData();
		final Canvas canvas = new Canvas(parent, SWT.DOUBLE_BUFFERED);
		canvas.setToolTipText(categoryName);
		// The header is created after its body, so it is moved ahead of the body in the parent's
		// child order to sit above it.
		canvas.moveAbove(cmp);
		canvas.setBackground(PaletteConstants.COLOR_WHITE);
		GridData canvasLayoutData = new GridData();
		
		canvasLayoutData.horizontalAlignment = GridData.FILL;
		canvasLayoutData.grabExcessHorizontalSpace = true;
		// A height hint of 0 hides the header of the _General section, so its items show with no
		// title bar.
		if ("_General".equals(categoryName)) {
			canvasLayoutData.heightHint = 0;
		} else {
			canvasLayoutData.heightHint = PaletteConstants.COLLAPSE_BUTTON_HEIGHT;
		}
		canvasLayoutData.verticalIndent = 0;
		
		canvas.setLayoutData(canvasLayoutData);
		canvas.addMouseTrackListener(new MouseTrackAdapter() {
			@Override
			public void mouseExit(MouseEvent e) {
				canvas.setData(Boolean.valueOf(false));
				canvas.redraw();
			}

			@Override
			public void mouseEnter(MouseEvent e) {
				canvas.setData(Boolean.valueOf(true));
				canvas.redraw();
			}
		});
		canvas.addMouseListener(new MouseListener() {
			@Override
			public void mouseDown(MouseEvent e) {
			}

			@Override
			public void mouseUp(MouseEvent e) {
				// Only button 1 toggles, so a right click opens the menu without changing the
				// state.
				if (e.button == 1) {
					if (layoutData.heightHint == 0) {
						layoutData.heightHint = SWT.DEFAULT;
					} else {
						layoutData.heightHint = 0;
					}
					preferences.putBoolean(pageName + "." + categoryName, layoutData.heightHint == 0);
					parent.layout();
					canvas.redraw();
					updatePageScrolling(scrolledComposite, parent);
				}
			}

			@Override
			public void mouseDoubleClick(MouseEvent e) {
			}
		});
		return canvas;
	}
	
	/**
	 * Builds the section context menu. Its listener empties and refills the menu each time it
	 * opens with three actions. Each action works on every section in categoryComposites, writes
	 * the matching preference for each one, then relays out the content and refreshes scrolling.
	 */
	private Menu createCategoryMenu(final ScrolledComposite scrolledComposite, final Composite parent, 
			final Map<String, Composite> categoryComposites, final String categoryName, Canvas canvas, final String pageName) {
		MenuManager menuManager = new MenuManager("#Collapse");
		menuManager.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				manager.removeAll();
				Action collapseAllAction = new Action(UiMessages.COLLAPSE_ALL) {
					public void run() {
						for (String category : categoryComposites.keySet()) {
							Composite cmp = categoryComposites.get(category);
							GridData cmpLD = (GridData) cmp.getLayoutData();
							// The test uses the name stored as the body's data, so this action
							// never collapses the _General section.
							if (!"_General".equals(cmp.getData())){
								cmpLD.heightHint = 0;
								preferences.putBoolean(pageName + "." + category, true);
							}
						}
						parent.layout();
						updatePageScrolling(scrolledComposite, parent);
					}
				};
				Action expandAllAction = new Action(UiMessages.EXPAND_ALL) {
					public void run() {
						for (String category : categoryComposites.keySet()) {
							Composite cmp = categoryComposites.get(category);
							GridData cmpLD = (GridData) cmp.getLayoutData();
							cmpLD.heightHint = SWT.DEFAULT;
							preferences.putBoolean(pageName + "." + category, false);
						}
						parent.layout();
						updatePageScrolling(scrolledComposite, parent);
					}
				};
				Action expandThisOnlyAction = new Action(UiMessages.EXPAND_THIS_ONLY) {
					public void run() {
						// Opens only the section whose menu was used and closes the others,
						// leaving _General's height as it is; the value stored for each section,
						// _General included, follows its resulting height hint.
						for (String category : categoryComposites.keySet()) {
							Composite cmp = categoryComposites.get(category);
							GridData cmpLD = (GridData) cmp.getLayoutData();
							if (category.equals(categoryName)) {
								cmpLD.heightHint = SWT.DEFAULT;
							} else if (!"_General".equals(category)){
								cmpLD.heightHint = 0;
							}
							preferences.putBoolean(pageName + "." + category, cmpLD.heightHint == 0);
						}
						parent.layout();
						parent.redraw();
						updatePageScrolling(scrolledComposite, parent);
					}
				};
				manager.add(new ActionContributionItem(collapseAllAction));
				manager.add(new ActionContributionItem(expandAllAction));
				manager.add(new ActionContributionItem(expandThisOnlyAction));
			}});
		// Created on the header canvas; the same Menu instance is later set on the body and on the
		// item canvases.
		Menu menu = menuManager.createContextMenu(canvas);
		menu.setEnabled(true);
		return menu;
	}
	
	/**
	 * Creates the canvas that draws one item through the layout's painter. Mouse down selects the
	 * item in the view, and a double click activates it only when isToolAccosiated is true.
	 * Hovering stores a Boolean flag as the canvas data and redraws.
	 */
	private Canvas createItemCanvas(final IGraphicsItem item, Composite composite, GraphicsLayout layout, final IGraphicsView view) {
		final Canvas canvas = new Canvas(composite, SWT.DOUBLE_BUFFERED);
		canvas.setLayoutData(layout.getItemCanvasLayoutData(null));
		canvas.setBackground(PaletteConstants.COLOR_WHITE);		
		// For fixed-size layouts the item composite and the canvas both take the layout's size,
		// and the width and height hints hold the canvas at that size when GridLayout lays it out.
		if (layout.isItemSizeFixed()) {
			Point size = layout.getItemSize(item);
			composite.setSize(size);
			canvas.setSize(size);
			((GridData)canvas.getLayoutData()).widthHint = size.x;
			((GridData)canvas.getLayoutData()).heightHint = size.y;
		}

		canvas.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
		canvas.setBackground(PaletteConstants.COLOR_WHITE);
		canvas.addPaintListener(layout.createItemPainter(view, item));

		if (item.isToolAccosiated()){
			canvas.setToolTipText(UiMessages.TOOL_ITEM_TOOLTIP);
		}
		canvas.addMouseListener(new MouseListener() {
			@Override
			public void mouseDown(MouseEvent e) {
				view.setSelectedItem(item);
				canvas.redraw();
			}

			@Override
			public void mouseUp(MouseEvent e) {
			}

			@Override
			public void mouseDoubleClick(MouseEvent e) {
				if (item.isToolAccosiated()){
					view.setActivatedItem(item);
				}
			}
		});
		canvas.addMouseTrackListener(new MouseTrackAdapter() {
			@Override
			public void mouseEnter(MouseEvent e) {
				canvas.setData(Boolean.valueOf(true));
				canvas.redraw();
			}

			@Override
			public void mouseExit(MouseEvent e) {
				canvas.setData(Boolean.valueOf(false));
				canvas.redraw();
			}
		});
		addDragSource(canvas, item, view);
		return canvas;
	}
	
	/**
	 * Makes the item draggable with the operations it reports, offering ObjectTransfer as the only
	 * transfer type.
	 */
	private void addDragSource(final Canvas canvas, final IGraphicsItem item, final IGraphicsView view) {
		final DragSource source = new DragSource(canvas, item.getDragOperations());
		source.setTransfer(new Transfer[] { ObjectTransfer.getInstance() });
		source.addDragListener(new DragSourceListener() {
			private Object dragData = null;

			public void dragStart(DragSourceEvent event) {
				event.doit = true;
				// The payload is built for the view's active page when the drag starts and put on
				// the ObjectTransfer singleton if it is not null; dragSetData builds it again when
				// the drop target asks for data.
				dragData = item.createDragData(view.getActivePage());
				if (dragData != null) {
					((ObjectTransfer) ObjectTransfer.getInstance()).setObject(dragData);
				}
			}

			public void dragSetData(DragSourceEvent event) {
				event.data = item.createDragData(view.getActivePage());
			}

			public void dragFinished(DragSourceEvent event) {
			}

		});
	}	
	
	/**
	 * Paints a section header from the shared GridData and the hover flag: a rounded outline and
	 * fill when expanded, a gradient highlight while hovered, a right arrow when collapsed or a
	 * down arrow when expanded, the category name, and a faint divider to the right of the name
	 * only when collapsed.
	 */
	private void addCollapsePainter(final String categoryName, final GridData layoutData, final Canvas canvas) {
		canvas.addPaintListener(new PaintListener(){
			public void paintControl(PaintEvent e) {
				boolean collapsed = (layoutData.heightHint == 0);
				Point size = canvas.getSize();		
				e.gc.setAntialias(SWT.ON);
				e.gc.setFont(PaletteConstants.DIALOG_SMALL_FONT);				
				int cornerX = 5, cornerY = 5, x = 0, y = 1;
				int border = 2; 
				int width = size.x - border;
				int height = size.y + cornerY;
				boolean focused = canvas.getData() instanceof Boolean && ((Boolean) canvas.getData()).booleanValue();
				
				if (!collapsed) {
					e.gc.setForegroundPattern(PaletteConstants.COLLAPSE_LINE_PATTERN);			
					e.gc.drawRoundRectangle(x, y, width, height, cornerX, cornerY);				
					e.gc.setBackgroundPattern(PaletteConstants.COLLAPSE_FILL_PATTERN);
					e.gc.fillRoundRectangle(x + 2, y + 2, width - 3, height, cornerX, cornerY);
				}
				
				if (focused) {
					Pattern vistStylePattern = new Pattern(e.gc.getDevice(),0.0f, 0.0f, 0.0f, size.y - 1,
							PaletteUtilities.VISTA_COLOR_HIGH_GRADIENT_OVER,
							PaletteUtilities.VISTA_COLOR_LOW_GRADIENT_OVER
					);
					e.gc.setBackgroundPattern(vistStylePattern);
					e.gc.fillRoundRectangle(x, y, width, height, cornerX, cornerY);					
					// The gradient pattern is created on every paint and disposed as soon as it
					// has been used.
					vistStylePattern.dispose();
					e.gc.setForeground(PaletteUtilities.VISTA_COLOR_BORDER_OVER);
					e.gc.drawRoundRectangle(x, y, width, size.y - 3, cornerX, cornerY);
				}

				e.gc.setForeground(PaletteConstants.COLOR_DARK_BLUE);
				e.gc.setBackground(PaletteConstants.COLOR_DARK_BLUE);
				// draws right or down pointed arrow																
				int widthPaddingRight = 10;	
				int widthPaddingLeft = 22;					
				// The arrow polygon is drawn around the origin, so the transform moves it to 11
				// pixels from the left edge and to the vertical centre; translating back and
				// setting the transform again keeps the text that follows unshifted.
				Transform transform = new Transform(Display.getCurrent());
				transform.translate(widthPaddingLeft / 2, size.y / 2);
				e.gc.setTransform(transform);

				e.gc.fillPolygon(collapsed ? PaletteConstants.ARROW_RIGHT : PaletteConstants.ARROW_DOWN);

				transform.translate(-widthPaddingLeft / 2, -size.y / 2);
				e.gc.setTransform(transform);
				transform.dispose();

				// shortens section name to fit the available width
				int indent = widthPaddingLeft;
				String name = categoryName;
				// Removes one character at a time and appends an ellipsis until the text fits
				// between the 22 pixel left padding and the 10 pixel right padding, so a 132 pixel
				// wide header allows 100 pixels. If even the bare ellipsis is too wide, the loop
				// stops at len 0 and draws just "...".
				int maxWidth = size.x - widthPaddingLeft - widthPaddingRight;
				int textWidth = e.gc.textExtent(name).x;
				int len = name.length();
				while (textWidth > maxWidth && len > 0) {
					len--;
					name = categoryName.substring(0, len) + "...";
					textWidth = e.gc.textExtent(name).x;
				}
				
				// draws section name
				int yOffset = (PaletteConstants.COLLAPSE_BUTTON_HEIGHT - e.gc.textExtent(name).y + 1) / 2;
				e.gc.drawText(name, indent, yOffset, true);
				// draws divider line
				int yCenter = size.y / 2;
				int xStart = widthPaddingLeft + e.gc.textExtent(name).x + 10;
				int xEnd = size.x - widthPaddingRight;

				// An alpha of 50 out of 255 makes the divider faint, and it is drawn only when
				// room is left to the right of the name.
				e.gc.setAlpha(50);
				if (collapsed && xStart < xEnd) {
					e.gc.drawLine(xStart, yCenter, xEnd, yCenter);
				}
			}

		});						
	}	
	
	/**
	 * On pages with more than one category, stores collapsed for every category after the first
	 * that has no stored value yet, so the first section opens and the rest start closed the next
	 * time addCategoriesComposites reads the preferences. Stored values and single-category pages
	 * are left as they are.
	 */
	public static void collapseSections(GraphicsPage page) {
		if (page.getCategories().size() > 1) {
			int i = 0;
			for (String category : page.getCategories().keySet()) {
				if(i++ == 0) {
					continue;	//to prevent collapse of first category
				}
				String prefKey = page.getPageName() + "." + category;			
				if (preferences.get(prefKey, null) == null){
					preferences.putBoolean(prefKey, true);
				}
			}
		}
	}	
}
