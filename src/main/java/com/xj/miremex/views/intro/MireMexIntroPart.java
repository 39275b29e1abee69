/*
 * Builds a custom SWT welcome screen for the workbench intro: a scaled background image, a logo, a
 * "show on startup" checkbox, a row of tabs and a stack of pages beneath them. Images and colours
 * are created once in static fields, with each image file located by loadIntroUrl's fallback
 * search. createPartControl builds every widget. Each PageTab listens to its own title and image
 * links; activating one swaps the StackLayout's top page and records the tab in activeTab, which
 * the resize and dispose listeners also read. The last visited tab is read from preferences when
 * the part is built and written back when the page area is disposed, and the two showSamplesPage
 * methods let other code open the samples page directly.
 */
package com.xj.miremex.views.intro;

import com.xj.miremex.actions.help.SupportServicesAction;
import com.xj.miremex.application.MireMexUIPlugin;
import com.xj.miremex.objectmodel.elements.util.StringUtilities;
import com.xj.miremex.preferences.MireMexPreferencesPlugin;
import com.xj.miremex.ui.LicenseManager;
import com.miremex.ui.PreferenceKeys;
import com.miremex.ui.Messages2;

import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Pattern;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Transform;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPropertyListener;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.internal.intro.impl.IntroPlugin;
import org.eclipse.ui.intro.IIntroPart;
import org.eclipse.ui.intro.IIntroSite;
import org.eclipse.ui.part.IntroPart;
import org.osgi.framework.Bundle;

/**
 * An intro part instance
 *
 */
public class MireMexIntroPart extends IntroPart {

	// images


	private static final Image backgroundImage = loadImage("background.jpg");
	/**
	 * These images are created when the class is first loaded and are shared by every instance of
	 * the part.
	 */
	private static final Image pageBackgroundImage = loadImage("pageBackground.png");

	private static final Image logoImage = loadImage("miremex.png");
	private static final Image feedbackImage = loadImage("feedback.png");


	/**
	 * Each page tab has a normal and an active image; PageTab.setSelected picks between them.
	 */
	private static final Image gettingStartedImage = loadImage("gettingStarted.png");
	private static final Image gettingStartedActiveImage = loadImage("gettingStartedActive.png");

	private static final Image professionalImage = loadImage("professional.png");
	private static final Image professionalActiveImage = loadImage("professionalActive.png");

	private static final Image samplesImage = loadImage("samples.png");
	private static final Image samplesActiveImage = loadImage("samplesActive.png");

	private static final Image whatsNewImage = loadImage("whatsNew.png");
	private static final Image whatsNewActiveImage = loadImage("whatsNewActive.png");

	/**
	 * In compact mode this shared pair replaces every tab's own images; see the resize listener in
	 * createPartControl.
	 */
	private static final Image compactTabImage = loadImage("compactTab.png");
	private static final Image compactInactiveTabImage = loadImage("compactInactiveTab.png");

	/**
	 * Returns the first URL found in four places: the product's defining bundle under the locale
	 * folder $nl$/intro, then its plain intro folder, then the same two folders in the UI plugin's
	 * bundle. For example, a file held only in the plugin's plain intro folder fails the first
	 * three lookups and is found by the fourth. Any exception from a lookup is caught and the
	 * search moves on; null is returned when all four fail.
	 */
	static URL loadIntroUrl(String fileName) {
		URL url = null;

		Bundle bundle;
		// From locale dependent folder in defining bundle
		bundle = Platform.getProduct().getDefiningBundle();
		try {
			// FileLocator.find expands $nl$ to the current locale's path segments, so localized
			// copies win over general ones.
			url = FileLocator.resolve(FileLocator.find(bundle, new Path("$nl$/intro/" + fileName), null));
		} catch (Exception e) {

		}
		if (url != null) return url;

		// From general folder in defining bundle
		try {
			url = FileLocator.resolve(FileLocator.find(bundle, new Path("intro/" + fileName), null));
		} catch (Exception e) {

		}
		if (url != null) return url;

		// From plugin locale dependent folder
		bundle = MireMexUIPlugin.getDefault().getBundle();
		try {
			url = FileLocator.resolve(FileLocator.find(bundle, new Path("$nl$/intro/" + fileName), null));
		} catch (Exception e) {

		}
		if (url != null) return url;

		// From plugin general folder
		try {
			url = FileLocator.resolve(FileLocator.find(bundle, new Path("intro/" + fileName), null));
		} catch (Exception e) {

		}

		// Still null here if no location holds the file.
		return url;
	}

	/**
	 * createImage(true) makes JFace return a default image instead of null when the data cannot be
	 * read.
	 */
	static Image loadImage(String fileName) {
		ImageDescriptor d = ImageDescriptor.createFromURL(loadIntroUrl(fileName));
		return d.createImage(true);
	}
 

	/**
	 * Colours made with a null device belong to the default display.
	 */
	private static final Color grayColor = new Color(null, 125, 125, 125);
	private static final Color blackColor = new Color(null, 0, 0, 0);
	private static final Color whiteColor = new Color(null, 255, 255, 255);
	/**
	 * Second end colour of gradientPattern; it has the same RGB values as whiteColor.
	 */
	private static final Color whiteAltColor = new Color(null, 255, 255, 255);

	private static final Color greenColor = new Color(null, 83, 130, 24);
	private static final Color blueColor = new Color(null, 27, 83, 176);
	private static final Color redColor = new Color(null, 165, 29, 29);

	/**
	 * Chosen once in the static block below and used as the background of every composite, link
	 * and checkbox in the part.
	 */
	private static Color backgroundColor;

	/**
	 * Holds the tabs in two grid rows, titles above images.
	 */
	private Composite tabsComposite;
	/**
	 * Stacks one composite per page in tab order, so a child's index equals the PageTab.pageIndex
	 * that shows it.
	 */
	private Composite pagesComposite;

	/**
	 * The five tabs in display order; entries 0 to 3 own pages, entry 4 is the support tab.
	 */
	private PageTab[] tabs;
	/**
	 * The tab whose page is on top; shared by tab clicks, showSamplesTab, the resize listener and
	 * the dispose listener.
	 */
	private PageTab activeTab;

	private Composite rootComposite;

	static {
		// background color depends on the product type
		switch (LicenseManager.getProductType()) {
			// Product type codes 74, 307 and 1232 select red, blue and green; any other code keeps
			// black.
			case 74:
				backgroundColor = redColor;
				break;
			case 307:
				backgroundColor = blueColor;
				break;
			case 1232:
				backgroundColor = greenColor;
				break;
			default:
				backgroundColor = blackColor;
		}

	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.part.IntroPart#addPropertyListener(org.eclipse.ui.IPropertyListener)
	 */
	@Override
	public void addPropertyListener(IPropertyListener listener) {
	}
	
	public MireMexIntroPart() {
		super();
	}


	/* (non-Javadoc)
	 * @see org.eclipse.ui.intro.IIntroPart#init(org.eclipse.ui.intro.IIntroSite, org.eclipse.ui.IMemento)
	 */
	@Override
	public void init(IIntroSite site, IMemento memento) throws org.eclipse.ui.PartInitException {
		super.init(site, memento);
		// Asks the intro plugin to close its launch bar each time this part is initialised.
		IntroPlugin.getDefault().closeLaunchBar();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.intro.IIntroPart#saveState(org.eclipse.ui.IMemento)
	 */
	@Override
	public void saveState(IMemento memento) {

	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.intro.IIntroPart#createPartControl(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	public void createPartControl(Composite parent) {

		// Double buffering avoids flicker while the large background is repainted on resize;
		// FormLayout positions the children by percentage attachments.
		rootComposite = new Composite(parent, SWT.DOUBLE_BUFFERED);
		FormLayout layout = new FormLayout();
		rootComposite.setLayout(layout);
		rootComposite.setBackground(backgroundColor );

		rootComposite.addPaintListener(new PaintListener() { // draw background
			public void paintControl(PaintEvent e) {
				Point size = rootComposite.getSize();
				// Nothing is drawn while the part has no width or height.
				if (size.x * size.y <= 0) return;
				Rectangle r = backgroundImage.getBounds();
				// The image is widened to the part's width but never shrunk, keeping its aspect
				// ratio: a 1600x900 image in a 1920-wide part is drawn 1920x1080, while in a
				// 1200-wide part it stays 1600x900 and is cropped at the right.
				int width = Math.max(r.width, size.x);
				int height = width * r.height / r.width;
				int y = 0;
				e.gc.setAntialias(SWT.ON);
				e.gc.drawImage(backgroundImage, 0, 0, r.width, r.height, 0, y, width, height);
			}

		});

		Canvas canvas = new Canvas(rootComposite, SWT.TRANSPARENT);
		// The canvas is exactly the logo's size, with its left edge at 11 percent of the width,
		// the same edge used by the page area.
		FormData data = new FormData(logoImage.getBounds().width, logoImage.getBounds().height);
		data.left = new FormAttachment(11, 0);
		data.top = new FormAttachment(5, 10);
		canvas.setLayoutData(data);
		canvas.setBackground(backgroundColor);

		canvas.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				e.gc.drawImage(logoImage, 0, 0);
			}
		});


		// CONTENT
			Composite composite = new Composite(rootComposite, SWT.TRANSPARENT);
			{
				FormData d = new FormData();
				// The checkbox row is right-aligned to 89 percent, level with the logo.
				d.right = new FormAttachment(89, 0);
				d.top = new FormAttachment(5, 10);
				composite.setLayoutData(d);
			}
			composite.setLayout(new GridLayout(2, false));
			composite.setBackground(backgroundColor);

			final Button showButton = new Button(composite, SWT.TRANSPARENT | SWT.CHECK);
			{
				showButton.setBackground(backgroundColor);
				// The checkbox starts from the WELCOME_PAGE_OPTION preference, and every change is
				// written back to it.
				showButton.setSelection(MireMexPreferencesPlugin.getDefault().getPreferenceStore().getBoolean(PreferenceKeys.WELCOME_PAGE_OPTION));
				showButton.addSelectionListener(new SelectionAdapter() {

					// Used for both callbacks so that clicks and keyboard default selection both
					// persist.
					private void storeSelection() {
						boolean value = showButton.getSelection();
						MireMexPreferencesPlugin.getDefault().getPreferenceStore().setValue(PreferenceKeys.WELCOME_PAGE_OPTION, value);
					}

					@Override
					public void widgetDefaultSelected(SelectionEvent e) {
						storeSelection();
					}

					@Override
					public void widgetSelected(SelectionEvent e) {
						storeSelection();
					}

				});
			}

			Hyperlink hyperlink = new Hyperlink(composite, SWT.TRANSPARENT);
			{
				hyperlink.setBackground(backgroundColor);
				hyperlink.setForeground(whiteColor);
				hyperlink.setText(Messages2.welcomePageOptionText);

				hyperlink.addHyperlinkListener(new HyperlinkAdapter() {

					@Override
					public void linkActivated(HyperlinkEvent e) {
						// The label is a separate hyperlink, so clicking it toggles the checkbox
						// by hand; setSelection fires no selection event, hence the explicit
						// store.
						boolean value = !showButton.getSelection();
						showButton.setSelection(value);
						MireMexPreferencesPlugin.getDefault().getPreferenceStore().setValue(PreferenceKeys.WELCOME_PAGE_OPTION, value);
					}
				});
			}

			tabsComposite = new Composite(rootComposite, SWT.TRANSPARENT);
			{
				FormData d = new FormData();
				// The tab strip starts 78 px right of the 11 percent line and sits 20 px below the
				// logo.
				d.left = new FormAttachment(11, 78);
				d.right = new FormAttachment(89);
				d.top = new FormAttachment(canvas, 20);
				tabsComposite.setLayoutData(d);
			}

			GridLayout gridLayout = new GridLayout();
			{
				// Five columns, one per tab: the first loop below fills row one with titles and
				// the second fills row two with images, so each image sits under its title.
				gridLayout.numColumns = 5;
				gridLayout.makeColumnsEqualWidth = false;
				gridLayout.marginWidth = 0;
				gridLayout.marginHeight = 0;
				gridLayout.horizontalSpacing = 5;
				gridLayout.verticalSpacing = 0;
			}
			tabsComposite.setLayout(gridLayout);
			tabsComposite.setBackground(backgroundColor);

			// Tabs 0 to 3 carry page indexes that match the order the page composites are added
			// below; the support tab gets -1 because its linkActivated never reads a page.
			tabs = new PageTab[5];
			tabs[0] = new PageTab(Messages2.gettingStartedTitle, gettingStartedImage, gettingStartedActiveImage, 0);
			tabs[1] = new PageTab(Messages2.whatsNewTitle, whatsNewImage, whatsNewActiveImage, 1);
			tabs[2] = new PageTab(Messages2.professionalTitle, professionalImage, professionalActiveImage, 2);
			tabs[3] = new PageTab(Messages2.samplesTitle, samplesImage, samplesActiveImage, 3);
			tabs[4] = new SupportTab(Messages2.supportTitle, feedbackImage, null, -1);

			for (int i = 0; i < tabs.length; i++) {
				Hyperlink link = tabs[i].createLink(tabsComposite);
				// Only the last column, the support tab, is indented 50 px in both rows.
				if (i == 4) {
					((GridData)link.getLayoutData()).horizontalIndent = 50;
				}
			}
			for (int i = 0; i < tabs.length; i++) {
				Hyperlink link = tabs[i].createImageLink(tabsComposite);
				if (i == 4) {
					((GridData)link.getLayoutData()).horizontalIndent = 50;
				}
			}

			pagesComposite = new Composite(rootComposite, SWT.TRANSPARENT);
			{
				FormData d = new FormData();
				d.left = new FormAttachment(11);
				d.top = new FormAttachment(tabsComposite);
				d.bottom = new FormAttachment(95);
				d.right = new FormAttachment(89);
				pagesComposite.setLayoutData(d);
			}
			// Kept hidden while its pages are built; shown again after construction.
			pagesComposite.setVisible(false);

			pagesComposite.setBackground(backgroundColor);
			// StackLayout shows only topControl, which is chosen below from the saved preference.
			pagesComposite.setLayout(new StackLayout());

			// The transform first moves the origin to the page's bottom edge, so the rounded
			// rectangle at y = -height covers the whole page and pageBackgroundImage tiles from
			// the bottom. Translating back restores the origin, and the top 40 px strip is filled
			// with gradientPattern, whose 0 to 40 span matches that strip.
			PaintListener pageBackgroundPainter = new PaintListener() {

				public void paintControl(PaintEvent e) {
					Point size = pagesComposite.getSize();
					Transform transform = new Transform(null);
					transform.translate(0, size.y);
					e.gc.setTransform(transform);

					// Outside win32 each page's own background is cleared below, so the corners
					// outside the rounded shape are filled here first.
					if (!"win32".equals(Platform.getWS())) {
						e.gc.setBackground(backgroundColor);
						e.gc.fillRectangle(0, -size.y, size.x, size.y);
					}

					Pattern pattern = new Pattern(e.gc.getDevice(), pageBackgroundImage);
					e.gc.setBackgroundPattern(pattern);
					e.gc.fillRoundRectangle(0, -size.y, size.x, size.y, 5, 5);
					// The pattern is created for each paint and disposed immediately; the
					// transform is disposed at the end.
					pattern.dispose();

					transform.translate(0, -size.y);
					e.gc.setBackgroundPattern(gradientPattern);
					e.gc.setTransform(transform);
					e.gc.fillRoundRectangle(0, 0, size.x, 40, 5, 5);
					transform.dispose();
				}
			};

			// Pages must be added in tab order because tab clicks look pages up by child index;
			// setData stores the page object so clicks can call resetView and samples code can
			// reach the SamplesPage.
			Composite gettingStartedComposite = new Composite(pagesComposite, SWT.TRANSPARENT);
			{
				MireMexIntroPage page = new GettingStartedPage();
				page.createControls(gettingStartedComposite);
				gettingStartedComposite.setData(page);
			}

			Composite whatsNewComposite = new Composite(pagesComposite, SWT.TRANSPARENT);
			{
				MireMexIntroPage page = new ChangesHistoryPage(this);
				page.createControls(whatsNewComposite);
				whatsNewComposite.setData(page);
			}

			Composite professionalComposite = new Composite(pagesComposite, SWT.TRANSPARENT);
			{
				MireMexIntroPage page = new ProfessionalPage();
				page.createControls(professionalComposite);
				professionalComposite.setData(page);
			}

			Composite samplesComposite = new Composite(pagesComposite, SWT.TRANSPARENT);
			{
				MireMexIntroPage page = new SamplesPage(this);
				page.createControls(samplesComposite);
				samplesComposite.setData(page);
			}

			// On win32 one painter on the page area suffices; elsewhere each page paints itself
			// after its background is cleared, so the pattern shows through.
			if (!"win32".equals(Platform.getWS())) {
				for (Control control : pagesComposite.getChildren()) {
					control.setBackground(null);
					control.addPaintListener(pageBackgroundPainter);
				}
			} else {
				pagesComposite.addPaintListener(pageBackgroundPainter);
			}

		pagesComposite.setVisible(true);
		pagesComposite.setFocus();
		pagesComposite.layout(true);

		// The stored value is a tab title written by the dispose listener below; any value
		// matching none of the three titles opens Getting Started.
		String lastVisited = MireMexPreferencesPlugin.getDefault().getPreferenceValue("MireMex.LastVisitedWelcomePagePart");
		if (lastVisited.equals(Messages2.whatsNewTitle)) {
			tabs[1].setSelected(true);
			activeTab = tabs[1];
			((StackLayout)pagesComposite.getLayout()).topControl = whatsNewComposite;
		} else if (lastVisited.equals(Messages2.professionalTitle)) {
			tabs[2].setSelected(true);
			activeTab = tabs[2];
			((StackLayout)pagesComposite.getLayout()).topControl = professionalComposite;
		} else if (lastVisited.equals(Messages2.samplesTitle)) {
			tabs[3].setSelected(true);
			activeTab = tabs[3];
			// Index 3 is the samples composite; its stored category and subcategory are joined
			// with "/" to reopen the category last shown.
			Control control = pagesComposite.getChildren()[activeTab.pageIndex];
			((StackLayout)pagesComposite.getLayout()).topControl = samplesComposite;
			if (control.getData() instanceof SamplesPage) {
				String category = MireMexPreferencesPlugin.getDefault().getPreferenceValue("MireMex.ExamplesPageCategory");
				String subcategory = MireMexPreferencesPlugin.getDefault().getPreferenceValue("MireMex.ExamplesPageSubCategory");
				((SamplesPage)control.getData()).activateCategory(category + "/" + subcategory);
			}
			tabsComposite.layout(true);
		} else {
			tabs[0].setSelected(true);
			activeTab = tabs[0];
			((StackLayout)pagesComposite.getLayout()).topControl = gettingStartedComposite;
		}


		// Switches every tab to the compact images when the parent's client area is under 768 px
		// tall, and back when it is taller. The field remembers the last mode so tabs are updated
		// and relaid out only on a change: shrinking from 800 to 700 px flips it once, and further
		// resizes below 768 do nothing.
		Listener imageListener = new Listener() {
			boolean compact = false;

			@Override
			public void handleEvent(Event event) {
				boolean compact = parent.getClientArea().height < 768 && activeTab != null;
				// The XOR is true only when the computed mode differs from the stored one.
				if (compact ^ this.compact) {
					for (PageTab pageTab : tabs) {
						pageTab.setImageMode(compact);
					}
					parent.layout(true, true);
					this.compact = compact;
				}
				System.out.println(compact);
			}
		};

		// Saves the active tab's title as the last visited page when the page area is disposed.
		// The support tab never becomes activeTab, so it is never saved; if no tab is active
		// nothing is written.
		Listener activeTabListener = new Listener() {
			@Override
			public void handleEvent(Event event) {
				if (activeTab == tabs[0]) {
					MireMexPreferencesPlugin.getDefault().putPreferenceValue("MireMex.LastVisitedWelcomePagePart",
							Messages2.gettingStartedTitle);
				} else if (activeTab == tabs[1]) {
					MireMexPreferencesPlugin.getDefault().putPreferenceValue("MireMex.LastVisitedWelcomePagePart",
							Messages2.whatsNewTitle);
				} else if (activeTab == tabs[2]) {
					MireMexPreferencesPlugin.getDefault().putPreferenceValue("MireMex.LastVisitedWelcomePagePart",
							Messages2.professionalTitle);
				} else if (activeTab == tabs[3]) {
					MireMexPreferencesPlugin.getDefault().putPreferenceValue("MireMex.LastVisitedWelcomePagePart",
							Messages2.samplesTitle);
				}
			}
		};

		// Show covers the first display, Resize every later size change.
		pagesComposite.addListener(SWT.Resize, imageListener);
		pagesComposite.addListener(SWT.Show, imageListener);
		pagesComposite.addListener(SWT.Dispose, activeTabListener);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.intro.IIntroPart#setFocus()
	 */
	@Override
	public void setFocus() {

	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.intro.IIntroPart#standbyStateChanged(boolean)
	 */
	@Override
	public void standbyStateChanged(boolean standby) {

	}
	/**
	 * Vertical white gradient drawn over the top strip of each page.
	 */
	private static final Pattern gradientPattern = new Pattern(null, 0, 0, 0, 40, whiteColor, whiteAltColor);

	/**
	 * Selects the samples tab the same way a click does, but without resetView, and returns its
	 * page composite to the caller.
	 */
	private Control showSamplesTab() {
		PageTab page = tabs[3];
		pagesComposite.setVisible(true);
		pagesComposite.setFocus();
		if (activeTab != null) {
			activeTab.setSelected(false);
		}
		page.setSelected(true);
		activeTab = page;
		Control control = pagesComposite.getChildren()[activeTab.pageIndex];
		((StackLayout)pagesComposite.getLayout()).topControl = control;
		tabsComposite.layout(true);
		pagesComposite.layout(true);
		return control;
	}


	/**
	 * The path "/" opens the first category; any other path is passed on unchanged.
	 */
	public void showSamplesPageFromControlMenu(String pathToCategory) {
		Control control = showSamplesTab();
		if (control.getData() instanceof SamplesPage) {
			SamplesPage page = ((SamplesPage)control.getData());

			if ("/".equals(pathToCategory)) {
				page.activateFirstCategory();
			} else {
				page.activateCategory(pathToCategory);
			}
		}
	}

	/**
	 * A path containing "/" gets a trailing space unless it already ends with one, so "A/B"
	 * becomes "A/B " while "A" is unchanged; the resulting category is both shown and saved in
	 * preferences.
	 */
	public void showSamplesPageFromGettingStarted(String pathToCategory) {
		Control control = showSamplesTab();
		if (control.getData() instanceof SamplesPage) {
			SamplesPage page = ((SamplesPage)control.getData());
			// paths with a subcategory get a trailing space if they have none
			if (pathToCategory.contains("/") && !StringUtilities.endsWithSpace(pathToCategory)) {
				pathToCategory += " ";
			}
			page.activateCategoryAndSaveInPreferences(pathToCategory);
		}
	}

	/**
	 * Closes the workbench's intro part if there is one; otherwise does nothing.
	 */
	public static void closeIntroIfActive() {
		IIntroPart introPart = PlatformUI.getWorkbench().getIntroManager().getIntro();
		if (introPart != null) {
			PlatformUI.getWorkbench().getIntroManager().closeIntro(introPart);
		}
	}

	/**
	 * One tab, acting as listener of its own title and image links. Which image the image link
	 * shows depends on both the selected flag and the compact imageMode flag.
	 */
	class PageTab extends HyperlinkAdapter {
		String title;
		Image image;
		Image activeImage;
		Hyperlink titleLink;
		Hyperlink imageLink;
		int pageIndex;

		private boolean selected;
		private boolean imageMode;
		/**
		 * On win32 links are transparent and centred; elsewhere the image link's paint listener
		 * fills backgroundColor itself.
		 */
		private final int hyperlinkStyle = "win32".equals(Platform.getWS()) ? SWT.TRANSPARENT | SWT.CENTER : SWT.NONE;

		public PageTab(String title, Image image, Image activeImage, int pageIndex) {
			super();
			this.title = title;
			this.image = image;
			this.activeImage = activeImage;
			this.pageIndex = pageIndex;
		}


		Hyperlink createLink(final Composite parent) {
			titleLink = new Hyperlink(parent, hyperlinkStyle);
			titleLink.setBackground(backgroundColor);
			titleLink.setFont(IntroFonts.bodyFont);
			titleLink.setForeground(whiteColor);
			titleLink.setText(title);
			GridData data = new GridData();
			data.horizontalAlignment = SWT.CENTER;
			data.verticalAlignment = SWT.BEGINNING;
			titleLink.setLayoutData(data);
			titleLink.addHyperlinkListener(this);
			return titleLink;
		}

		Hyperlink createImageLink(final Composite parent) {
			// The preferred size follows the current background image, so swapping between normal
			// and compact images resizes the link on the next layout.
			imageLink = new Hyperlink(parent, hyperlinkStyle) {
				@Override
				public Point computeSize(int wHint, int hHint, boolean changed) {
					if (getBackgroundImage() != null) {
						Rectangle r = getBackgroundImage().getBounds();
						return new Point(r.width, r.height);
					} else {
						return super.computeSize(wHint, hHint, changed);
					}
				}

			};
			imageLink.setBackground(backgroundColor);
			imageLink.setBackgroundImage(image);
			imageLink.setText("");
			// The grid hints are fixed from the normal image at creation time.
			Rectangle r = image.getBounds();
			{
				GridData d = new GridData();
				d.widthHint = r.width;
				d.minimumWidth = r.width;
				d.heightHint = r.height;
				d.minimumHeight = r.height;
				d.horizontalAlignment = SWT.FILL;
				d.verticalAlignment = SWT.FILL;
				imageLink.setLayoutData(d);
			}
			imageLink.addHyperlinkListener(this);
			imageLink.addPaintListener(new PaintListener() {
				@Override
				public void paintControl(PaintEvent e) {
					if (imageLink.getBackgroundImage() != null) {
						if (!"win32".equals(Platform.getWS())) {
							Rectangle clip = e.gc.getClipping();
							e.gc.setBackground(backgroundColor);
							e.gc.fillRectangle(0, 0, clip.width, clip.height);
						}
						e.gc.drawImage(imageLink.getBackgroundImage(), 0, 0);
					}
				}
			});
			return imageLink;
		}

		/**
		 * In normal mode a missing active image falls back to the normal one, as for the support
		 * tab; the title turns bold when selected.
		 */
		void setSelected(boolean b) {
			if (imageMode) {
				// In compact mode an unselected tab shows compactInactiveTabImage, as
				// setImageMode does.
				imageLink.setBackgroundImage( b ? compactTabImage : compactInactiveTabImage);
			} else {
				imageLink.setBackgroundImage(b ? (activeImage != null ? activeImage : image) : image);
			}
			titleLink.setFont(b ? IntroFonts.boldFont : IntroFonts.bodyFont);
			selected = b;
		}

		/**
		 * Uses the same image choice as setSelected, so both must be changed together.
		 */
		void setImageMode(boolean b) {
			if (b) {
			    imageLink.setBackgroundImage(selected ? compactTabImage : compactInactiveTabImage);
			} else {
				imageLink.setBackgroundImage(selected ? (activeImage != null ? activeImage : image) : image);
			}
			imageMode = b;
		}

		@Override
		public void linkActivated(HyperlinkEvent e) {
			// The previous tab is deselected before this one is selected, so clicking the active
			// tab again leaves it selected.
			if (activeTab != null) {
				activeTab.setSelected(false);
			}
			setSelected(true);
			activeTab = this;
			// pageIndex doubles as the child index in pagesComposite.
			Control control = pagesComposite.getChildren()[pageIndex];
			((StackLayout)pagesComposite.getLayout()).topControl = control;
			tabsComposite.layout(true);
			pagesComposite.layout(true);
			pagesComposite.setVisible(true);
			pagesComposite.setFocus();
			// resetView runs only for pages that stored an MireMexIntroPage as their data.
			if (control.getData() != null) {
				((MireMexIntroPage)control.getData()).resetView();
			}
		}

	}

	/**
	 * A tab with no page: activating it closes the intro and runs the support services action in
	 * the active workbench window, without touching activeTab.
	 */
	class SupportTab extends PageTab {

		SupportTab(String title, Image image, Image activeImage, int pageIndex) {
			super(title, image, activeImage, pageIndex);
		}

		@Override
		public void linkActivated(HyperlinkEvent e) {
			PlatformUI.getWorkbench().getIntroManager().closeIntro(MireMexIntroPart.this);
			new SupportServicesAction(PlatformUI.getWorkbench().getActiveWorkbenchWindow()).run();
		}
	}


}
