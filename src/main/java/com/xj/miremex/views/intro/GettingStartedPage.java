/*
 * Builds the getting-started intro page from an XML file of sections and arranges them in three
 * columns with SWT FormLayout. createControls first places a header image and two vertical bar
 * images, then reads the XML and calls addSections once per column. Each call stacks the matching
 * sections top to bottom, chaining every new section's top attachment to the one before it. A
 * section becomes either a titled group of icon links (LinkGroup) or a picture drawn on a
 * composite with an optional icon link (createImageSection, IconLink). Each image a section loads
 * is disposed by a listener on the widget that shows it.
 */
package com.xj.miremex.views.intro;

import com.xj.miremex.application.MireMexUIPlugin;
import com.xj.miremex.util.ErrorHandlingUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.XMLMemento;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.internal.intro.impl.IntroPlugin;
import org.eclipse.ui.intro.IIntroPart;

/**
 * Suppresses the restriction warning raised by using IntroPlugin from the internal intro package.
 */
@SuppressWarnings("restriction")
public class GettingStartedPage implements MireMexIntroPage {

	/**
	 * XML names read from gettingStarted.xml: section elements carry column, itemIcon, title and
	 * an optional id, and hold link children (title, resource) and an optional image child (src).
	 */
	private static final String SECTION_TAG = "section"; //$NON-NLS-1$
	private static final String ITEM_ICON_TAG = "itemIcon"; //$NON-NLS-1$
	private static final String RESOURCE_TAG = "resource"; //$NON-NLS-1$
	private static final String TITLE_TAG = "title"; //$NON-NLS-1$
	private static final String LINK_TAG = "link"; //$NON-NLS-1$
	private static final String COLUMN_TAG = "column"; //$NON-NLS-1$
	private static final String LEFT_TAG = "left"; //$NON-NLS-1$
	private static final String CENTER_TAG = "center"; //$NON-NLS-1$
	private static final String RIGHT_TAG = "right"; //$NON-NLS-1$

	/**
	 * Shared by every hyperlink built on this page, in both LinkGroup and IconLink.
	 */
	private static final Color LINK_COLOR = new Color(null, 57, 111, 164);
	/**
	 * Loaded once when the class initializes and shared by every page instance; the paint
	 * listeners below draw them.
	 */
	private static final Image HEADER_IMAGE = MireMexIntroPart.loadImage("gettingStartedText.png"); //$NON-NLS-1$
	private static final Image VERTICAL_BAR_IMAGE = MireMexIntroPart.loadImage("verticalBar.png"); //$NON-NLS-1$

	@Override
	public void createControls(Composite parent) {
		// INHERIT_FORCE makes every child paint the parent's background, so canvases and labels
		// blend into the page.
		parent.setBackgroundMode(SWT.INHERIT_FORCE);
		parent.setLayout(new FormLayout());
		
		// Create header
		final Canvas header = new Canvas(parent, SWT.DOUBLE_BUFFERED);
		// The header canvas is sized exactly to its image; its left edge sits at 7% of the parent
		// width (70 px for a 1000 px page) and 40 px below the top.
		FormData gd = new FormData(HEADER_IMAGE.getBounds().width, HEADER_IMAGE.getBounds().height);
		gd.left = new FormAttachment(7, 0);
		gd.top = new FormAttachment(0, 40);
		header.setLayoutData(gd);
		
		// Only on windowing systems other than win32 is pageColor set explicitly; on win32 the
		// canvas keeps the background it inherits.
		if (!"win32".equals(Platform.getWS())) //$NON-NLS-1$
			header.setBackground(pageColor);
		
		header.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				e.gc.drawImage(HEADER_IMAGE, 0, 0);
			}
		});
		
		// Create left vertical bar
		final Canvas leftVerticalBar = new Canvas(parent, SWT.DOUBLE_BUFFERED);
		gd = new FormData(VERTICAL_BAR_IMAGE.getBounds().width, VERTICAL_BAR_IMAGE.getBounds().height);
		// The bars sit at 33% and 66% of the width (330 and 660 px on a 1000 px page) and 30 px
		// below the header, dividing the page into three columns.
		gd.left = new FormAttachment(33, 0);
		gd.top = new FormAttachment(header, 30);
		leftVerticalBar.setLayoutData(gd);
		
		if (!"win32".equals(Platform.getWS())) //$NON-NLS-1$
			leftVerticalBar.setBackground(pageColor);
		
		leftVerticalBar.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				e.gc.drawImage(VERTICAL_BAR_IMAGE, 0, 0);
			}
		});
		
		// Create right vertical bar
		final Canvas rightVerticalBar = new Canvas(parent, SWT.DOUBLE_BUFFERED);
		gd = new FormData(VERTICAL_BAR_IMAGE.getBounds().width, VERTICAL_BAR_IMAGE.getBounds().height);
		gd.left = new FormAttachment(66, 0);
		gd.top = new FormAttachment(header, 30);
		rightVerticalBar.setLayoutData(gd);
		
		if (!"win32".equals(Platform.getWS())) //$NON-NLS-1$
			rightVerticalBar.setBackground(pageColor);
		
		rightVerticalBar.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				e.gc.drawImage(VERTICAL_BAR_IMAGE, 0, 0);
			}
		});
		
		// Read Data
		XMLMemento root = null;
		// The URL is turned into a file path, so reading only happens when it points to a readable
		// local file; any failure is logged and root stays null.
		try {
			URL url = MireMexIntroPart.loadIntroUrl("gettingStarted.xml"); //$NON-NLS-1$
			File f = new File(url.getFile());
			
			if (f.canRead()) {
				try (InputStream is = new FileInputStream(f)) {
					root = XMLMemento.createReadRoot(new InputStreamReader(is, "UTF-8")); // $NON-NLS-1$
				}
			}
		}
		catch (Exception e) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
		}
		
		// Without data the page shows only the header and the two bars.
		if (root == null)
			return;

		// Every pass sees all sections and keeps those whose column matches. Left runs from 7% to
		// 25 px short of the left bar, centre from the left bar's right edge to 25 px short of the
		// right bar, right from the right bar to 93%.
		IMemento[] sections = root.getChildren(SECTION_TAG);
		addSections(parent, sections, LEFT_TAG, new FormAttachment(7, 0), new FormAttachment(leftVerticalBar, -25), new FormAttachment(header, 20));
		addSections(parent, sections, CENTER_TAG, new FormAttachment(leftVerticalBar, 0), new FormAttachment(rightVerticalBar, -25), new FormAttachment(header, 0));
		addSections(parent, sections, RIGHT_TAG, new FormAttachment(rightVerticalBar, 0), new FormAttachment(93, 0), new FormAttachment(header, 0));
	}

	@Override
	public void resetView() {
		// Not implemented
	}

	/**
	 * Builds every section whose column attribute equals columnTag, in document order. A missing
	 * id gives a LinkGroup sharing the section icon; id "HELP" gives a picture plus an IconLink;
	 * any other id gives a picture if an image child exists, else a LinkGroup with one icon per
	 * link. The local top is reassigned after a section so the next one goes 10 px below it.
	 */
	private void addSections(Composite parent, IMemento[] sections, String columnTag, FormAttachment left, FormAttachment right, FormAttachment top) {
		for (IMemento section : sections) {
			String column = section.getString(COLUMN_TAG);
			if (!columnTag.equals(column))
				continue;

			// Read Item Icon
			String itemIcon = section.getString(ITEM_ICON_TAG);
			// Loaded for every matching section; the branch for ids other than HELP disposes it
			// straight away because it uses per-link icons instead.
			final Image iconImg = MireMexIntroPart.loadImage(itemIcon);

			if (section.getString("id") == null) {
				// Plain section: every link shares the section's icon.
				LinkedHashMap<String, String> items = new LinkedHashMap<String, String>();
				LinkedHashMap<String, Image> icons = new LinkedHashMap<String, Image>();
				
				for (IMemento child : section.getChildren(LINK_TAG)) {
					String title = child.getString(TITLE_TAG);
					// Keys are link titles, so a repeated title keeps one row: it stays at the
					// first title's position but takes the last resource.
					items.put(title, child.getString(RESOURCE_TAG));
					icons.put(title, iconImg);
				}
				
				Composite sec = new LinkGroup(parent, section.getString(TITLE_TAG), items, icons);
				
				// All entries hold the same image, so the isDisposed check stops the second and
				// later entries from disposing it again.
				sec.addDisposeListener(new DisposeListener() {
					@Override
					public void widgetDisposed(DisposeEvent e) {
						for (Image icon : icons.values()) {
							if (icon != null && !icon.isDisposed())
								icon.dispose();
						}
					}
				});
				
				FormData gd = new FormData();
				gd.left = left;
				gd.right = right;
				gd.top = top;
				sec.setLayoutData(gd);
				top = new FormAttachment(sec, 10);
			}
			else if ("HELP".equals(section.getString("id"))) {
				// Featured item. Show a section with one large picture provided by another set
				// of metadata and then an icon link.
				IMemento itm = section.getChild(LINK_TAG);
				
				// The HELP section expects an image child; its picture goes where a plain section
				// would.
				Composite sec = createImageSection(section.getChild("image"), parent, left, right, top); //$NON-NLS-1$

				// The IconLink takes over the section icon, and its dispose listener frees it.
				IconLink iconLink = new IconLink(parent, itm.getString(TITLE_TAG), itm.getString(RESOURCE_TAG), iconImg);
				
				iconLink.addDisposeListener(new DisposeListener() {
					@Override
					public void widgetDisposed(DisposeEvent e) {
						iconImg.dispose();
					}
				});
				
				FormData gd = new FormData();
				// SWT.LEFT aligns the link's left edge with the picture's left edge plus 32 px,
				// and the top is 5 px below the picture.
				gd.left = new FormAttachment(sec, 32, SWT.LEFT);
				gd.right = right;
				gd.top = new FormAttachment(sec, 5);
				iconLink.setLayoutData(gd);
				
				if (!"win32".equals(Platform.getWS())) //$NON-NLS-1$
					iconLink.setBackground(pageColor);
			}
			else {
				iconImg.dispose();
				
				IMemento image = section.getChild("image"); //$NON-NLS-1$
				if (image == null) {
					// Same as above, but each link has its own icon.
					LinkedHashMap<String, String> items = new LinkedHashMap<String, String>();
					LinkedHashMap<String, Image> icons = new LinkedHashMap<String, Image>();
					for (IMemento child : section.getChildren(LINK_TAG)) {
						String title = child.getString(TITLE_TAG);
						items.put(title, child.getString(RESOURCE_TAG));
						// Unlike the plain branch, each link loads its own icon from its itemIcon
						// attribute.
						icons.put(title, MireMexIntroPart.loadImage(child.getString("itemIcon"))); //$NON-NLS-1$
					}
					
					final LinkGroup sec = new LinkGroup(parent, section.getString(TITLE_TAG), items, icons);
					
					sec.addDisposeListener(new DisposeListener() {
						@Override
						public void widgetDisposed(DisposeEvent e) {
							// Each entry holds a separate image here, so each is disposed once.
							for (Image icon : icons.values())
								icon.dispose();
						}
					});
					
					FormData gd = new FormData();
					gd.left = left;
					gd.right = right;
					gd.top = top;
					sec.setLayoutData(gd);
					top = new FormAttachment(sec, 10);
				}
				else {
					Composite sec = createImageSection(image, parent, left, right, top);
					top = new FormAttachment(sec, 10);
				}
			}
		}
	}
	
	/**
	 * Creates a composite sized to the image named by the image element's src attribute, paints
	 * the image at its origin and disposes it with the composite. The caller gets the composite
	 * back so it can attach the next section below it.
	 */
	private Composite createImageSection(IMemento image, Composite parent, FormAttachment left, FormAttachment right, FormAttachment top) {
		// Now add image
		final Image sectionImage = MireMexIntroPart.loadImage(image.getString("src")); //$NON-NLS-1$
		Composite sec = new Composite(parent, SWT.DOUBLE_BUFFERED);
		FormData gd = new FormData(sectionImage.getBounds().width, sectionImage.getBounds().height);
		gd.left = left;
		gd.right = right;
		gd.top = top;
		sec.setLayoutData(gd);
		
		if (!"win32".equals(Platform.getWS())) //$NON-NLS-1$
			sec.setBackground(pageColor);
		
		sec.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				e.gc.drawImage(sectionImage, 0, 0);
			}
		});
		
		sec.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				if (sectionImage != null && !sectionImage.isDisposed())
					sectionImage.dispose();
			}
		});
		
		return sec;
	}
	
	/**
	 * Set of hyperlinks as a group where each link has its own image.
	 */
	private class LinkGroup extends Composite {

		/**
		 * Two-column grid: the title label spans both columns, then each entry adds a row of icon
		 * canvas and hyperlink. Every key in links must have an image in images, because the
		 * icon's bounds are read at once.
		 */
		public LinkGroup(Composite parent, String title, Map<String, String> links, Map<String, Image> images) {
			super(parent, SWT.DOUBLE_BUFFERED);
			
			if (!"win32".equals(Platform.getWS())) //$NON-NLS-1$
				setBackground(pageColor);
			
			GridLayout gl = new GridLayout();
			gl.marginHeight = 0;
			gl.marginWidth = 0;
			gl.verticalSpacing = 4;
			gl.horizontalSpacing = 4;
			gl.makeColumnsEqualWidth = false;
			gl.numColumns = 2;
			setLayout(gl);
			
			CLabel sectionTitle = new CLabel(this, SWT.DOUBLE_BUFFERED);
			sectionTitle.setFont(IntroFonts.titleFont);
			sectionTitle.setText(title);
			sectionTitle.setBackground(pageColor);
			GridData gd = new GridData();
			gd.grabExcessHorizontalSpace = true;
			gd.horizontalAlignment = SWT.FILL;
			gd.horizontalSpan = 2;
			sectionTitle.setLayoutData(gd);
			
			// LinkedHashMap iteration follows insertion order, so links appear in XML order.
			for (Entry<String, String> link : links.entrySet()) {
				
				// Create separate link from each of the entries.
				final Image iconImage = images.get(link.getKey());
				final Canvas icon = new Canvas(this, SWT.DOUBLE_BUFFERED);
				icon.addPaintListener(new PaintListener() {
					@Override
					public void paintControl(PaintEvent e) {
						final Point theSize = icon.getSize();
						// Draws the icon flush with the canvas bottom at y = canvas height minus
						// image height, e.g. 4 for a 20 px canvas and a 16 px icon.
						e.gc.drawImage(iconImage, 0, theSize.y - iconImage.getBounds().height);
					}
				});
				
				// The hints fix the canvas at the icon's size so the grid row reserves room for
				// it.
				Rectangle iconBounds = iconImage.getBounds();
				GridData iconLayout = new GridData();
				iconLayout.widthHint = iconBounds.width;
				iconLayout.heightHint = iconBounds.height;
				icon.setLayoutData(iconLayout);
				
				Hyperlink link1 = new Hyperlink(this, SWT.DOUBLE_BUFFERED);
				// A final alias lets the listener read the resource string stored in the link's
				// data.
				final Hyperlink link2 = link1;
				link1.setText(link.getKey());
				link1.setData(link.getValue());
				link1.setForeground(LINK_COLOR);
				link1.setUnderlined(true);
				link1.addHyperlinkListener(new HyperlinkAdapter() {
					@Override
					public void linkActivated(HyperlinkEvent e) {
						// Each prefix is tested separately and case-sensitively at position 0; a
						// resource matching none of them does nothing.
						String resource = link2.getData().toString();
						// help: indicates internal help content.
						if (resource.indexOf("help:") == 0) { //$NON-NLS-1$
							IWorkbench workbench = PlatformUI.getWorkbench();
							// Drops the five characters of "help:", so "help:/doc/a.html" opens
							// "/doc/a.html" in the workbench help system.
							workbench.getHelpSystem().displayHelpResource(link2.getData().toString().substring(5));		
						}
						
						if (resource.indexOf("models:") == 0) { //$NON-NLS-1$
							// Drops the seven characters of "models:" and passes the rest as the
							// sample to show.
							String sampleToShow = resource.substring(7);
							// The samples page is shown only when the active intro is an
							// MireMexIntroPart.
							IIntroPart intro = IntroPlugin.getIntro();
							if (intro instanceof MireMexIntroPart) {
								MireMexIntroPart mireMexIntroPart = (MireMexIntroPart) intro;
								mireMexIntroPart.showSamplesPageFromGettingStarted(sampleToShow);
							}
						}
						
						// http: indicates external content to be shown in external browser.
						if (resource.indexOf("http:") == 0) { //$NON-NLS-1$
							// Program.launch hands the address to the operating system's default
							// handler, outside the workbench.
							Program.launch(resource);
						}
					}
				});
				
				GridData linkLayout = new GridData();
				linkLayout.grabExcessHorizontalSpace = true;
				linkLayout.horizontalAlignment = SWT.FILL;
				// The link fills the second column's remaining width.
				link1.setLayoutData(linkLayout);
			}
		}
	}
	
	/**
	 * Link with an image to its left
	 */
	private class IconLink extends Composite {
		/**
		 * Draws the image on the composite itself and indents the single hyperlink past it.
		 * Activating the link only acts on resources starting with "help:".
		 */
		public IconLink(Composite parent, String title, final String resource, final Image image) {
			super(parent, SWT.DOUBLE_BUFFERED);
			
			// This code has the image drawn at the bottom of the link instead of being centered
			// In case link is multi-line, image will be placed at bottom.
			addPaintListener(new PaintListener() {
				@Override
				public void paintControl(PaintEvent e) {
					Point theSize = getSize();
					// Bottom-aligned: y = composite height minus image height, so a multi-line
					// link keeps the icon level with its last line.
					e.gc.drawImage(image, 0, theSize.y - image.getBounds().height);
				}
			});
			
			GridLayout gl = new GridLayout();
			gl.marginHeight = 0;
			gl.marginWidth = 0;
			setLayout(gl);
			
			Hyperlink link = new Hyperlink(this, SWT.DOUBLE_BUFFERED);
			link.setText(title);
			link.setForeground(LINK_COLOR);
			link.setUnderlined(true);
			link.addHyperlinkListener(new HyperlinkAdapter() {
				@Override
				public void linkActivated(HyperlinkEvent e) {
					// help: indicates internal help content.
					if (resource.indexOf("help:") == 0) { //$NON-NLS-1$
						IWorkbench workbench = PlatformUI.getWorkbench();
						workbench.getHelpSystem().displayHelpResource(resource.substring(5));		
					}
				}
			});
			
			GridData lgd = new GridData();
			// The indent clears the image plus a 4 px gap, e.g. 20 px for a 16 px icon.
			lgd.horizontalIndent = image.getBounds().width + 4;
			link.setLayoutData(lgd);
		}
	}
}
