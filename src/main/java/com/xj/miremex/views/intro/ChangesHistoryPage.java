/*
 * Builds the intro page that lists release notes. It reads whatsNew.xml from the intro resources
 * into a memento, draws two images, makes one hyperlink per "items" child in a left column, and
 * shows the chosen version's entries in a scrolled area on the right. A click on a link recolours
 * the links and calls showVersionDetails, which rebuilds contentComposite from that version's
 * "item" children; resizeListener then fits the content and the scroll minimums. The first link's
 * listener is kept so createControls and resetView can select the first version. Links inside
 * entries open help topics or example models.
 */
package com.xj.miremex.views.intro;

import com.xj.miremex.actions.file.OpenProjectsJob;
import com.xj.miremex.actions.help.ChangesHistoryAction;
import com.xj.miremex.application.MireMexUIPlugin;
import com.xj.miremex.examples.ExamplesPlugIn;
import com.miremex.ui.UiMessages;
import com.xj.miremex.util.ErrorHandlingUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.XMLMemento;
import org.eclipse.ui.forms.HyperlinkSettings;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.FormText;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.internal.Workbench;
import org.eclipse.ui.intro.IIntroPart;
import org.osgi.framework.Bundle;

public class ChangesHistoryPage implements MireMexIntroPage {
	
	private Composite contentComposite;
	private IIntroPart introPart;
	/**
	 * Listener of the first version link. It stays null when the XML fails to load or has no
	 * "items" children, and then no version is selected by default.
	 */
	private IHyperlinkListener defaultLinkListener;

	/**
	 * Both images are loaded once per class. Each canvas is sized from its image's bounds and
	 * paints it at 0,0.
	 */
	private static final Image whatsNewImage = MireMexIntroPart.loadImage("whatsNewText.png");
	private static final Image verticalBarImage = MireMexIntroPart.loadImage("verticalBar.png");
	
	public ChangesHistoryPage(IIntroPart introPart) {
		super();
		this.introPart = introPart;
	}

	@Override
	public void createControls(Composite parent) {
		// Any failure to locate, open or parse the XML is logged and leaves whatsNew null. The
		// method then returns before any control is created.
		XMLMemento whatsNew = null;
		try {
			URL xml = MireMexIntroPart.loadIntroUrl("whatsNew.xml");
			// The URL's path is read as a local file, so when it does not name a readable file,
			// whatsNew stays null.
			File file = new File(xml.getFile());
			if (file.canRead()) {
				InputStream input;
				input = new FileInputStream(file);
				try {
					whatsNew = XMLMemento.createReadRoot(new InputStreamReader(input, "UTF-8")); 
				} finally {
					// Closing in finally releases the stream even when parsing throws.
					input.close();
				}
			}
		} catch (Exception e) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
		}
		if (whatsNew == null)
			return;

		parent.setBackgroundMode(SWT.INHERIT_FORCE);
		parent.setLayout(new FormLayout());

		Canvas firstCanvas = new Canvas(parent, SWT.TRANSPARENT);
		FormData data = new FormData(verticalBarImage.getBounds().width, verticalBarImage.getBounds().height);
		// The vertical bar sits at 33% of the parent's width, 80 pixels down, sized to its image.
		data.left = new FormAttachment(33, 0);
		data.top = new FormAttachment(0, 80);
		firstCanvas.setLayoutData(data);
		// Backgrounds are set only on window systems other than win32.
		if (!Platform.WS_WIN32.equals(Platform.getWS()))
			firstCanvas.setBackground(pageColor);
		firstCanvas.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent event) {
				event.gc.drawImage(verticalBarImage, 0, 0);
			}
		});

		Canvas secondCanvas = new Canvas(parent, SWT.TRANSPARENT);
		FormData data1 = new FormData(whatsNewImage.getBounds().width, whatsNewImage.getBounds().height);
		data1.left = new FormAttachment(7, 0);
		data1.top = new FormAttachment(0, 40);
		secondCanvas.setLayoutData(data1);
		if (!Platform.WS_WIN32.equals(Platform.getWS()))
			secondCanvas.setBackground(pageColor);
		secondCanvas.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent event) {
				event.gc.drawImage(whatsNewImage, 0, 0);
			}
		});

		Composite linksComposite = new Composite(parent, SWT.TRANSPARENT);
		FormData data2 = new FormData();
		data2.left = new FormAttachment(7, 0);
		// The link column sits 20 pixels below the what's-new image and shares its 7% left edge.
		data2.top = new FormAttachment(secondCanvas, 20);
		linksComposite.setLayoutData(data2);
		GridLayout linkLayout = new GridLayout();
		linkLayout.marginLeft = 0;
		linksComposite.setLayout(linkLayout);
		if (!Platform.WS_WIN32.equals(Platform.getWS()))
			linksComposite.setBackground(pageColor);

		// Each link's listener reads this list to reset the other links. It is filled as the loop
		// runs and read only on a click, so by then it holds every link.
		final ArrayList<Hyperlink> hyperlinks = new ArrayList<Hyperlink>();
		for (IMemento version : whatsNew.getChildren("items")) {
			final Hyperlink link = new Hyperlink(linksComposite, SWT.TRANSPARENT);
			link.setText(UiMessages.versionPrefix + " " + version.getString("version"));
			link.setForeground(linkColor);
			link.setUnderlined(true);
			link.setData(version);
			GridData gridData = new GridData();
			gridData.horizontalIndent = 0;
			link.setLayoutData(gridData);
			// linkActivated never reads its event, so it can be called with null to select this
			// version.
			HyperlinkAdapter linkListener = new HyperlinkAdapter() {
				@Override
				public void linkActivated(HyperlinkEvent e) {
					for (Hyperlink hyperlink : hyperlinks) {
						if (hyperlink != link) {
							hyperlink.setForeground(linkColor);
							hyperlink.setUnderlined(true);
						}
					}
					link.setForeground(blackColor);
					link.setUnderlined(false);
					showVersionDetails(version);
				}
			};
			link.addHyperlinkListener(linkListener);
			if (defaultLinkListener == null)
				defaultLinkListener = linkListener;
			hyperlinks.add(link);
		}

		// The detail area spans from 36% of the width plus 10 pixels to the right edge, and from
		// 40 pixels below the top to 40 pixels above the bottom.
		ScrolledComposite scrollContent = new ScrolledComposite(parent, SWT.V_SCROLL | SWT.TRANSPARENT);
		FormData data3 = new FormData();
		data3.left = new FormAttachment(36, 10);
		data3.right = new FormAttachment(100, 0);
		data3.top = new FormAttachment(0, 40);
		data3.bottom = new FormAttachment(100, -40);
		scrollContent.setLayoutData(data3);
		scrollContent.setLayout(new GridLayout());
		scrollContent.setBackground(pageColor);
		scrollContent.setMinSize(0, 0);
		scrollContent.setExpandHorizontal(true);
		// Only the width is stretched. The vertical extent comes from the minimum height that
		// resizeListener sets.
		scrollContent.setExpandVertical(false);

		contentComposite = new Composite(scrollContent, SWT.NONE | SWT.TRANSPARENT);
		GridData contentCompositeData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		contentComposite.setLayoutData(contentCompositeData);
		// Two columns: bullets and the filler go in the first, item texts in the second, and the
		// heading spans both.
		GridLayout contentLayout = new GridLayout(2, false);
		contentLayout.verticalSpacing = 6; 
		contentComposite.setLayout(contentLayout);
		contentComposite.getClientArea();

		scrollContent.setContent(contentComposite);

		scrollContent.addListener(SWT.Resize, resizeListener);
		// Selects the first version when the page opens, then fits the content to the current
		// client area.
		if (defaultLinkListener != null)
			defaultLinkListener.linkActivated(null);
		resizeListener.handleEvent(null);
		contentComposite.layout(true);
		contentComposite.setFocus();
	}

	/**
	 * As a field initializer this runs at construction, so it is set before createControls uses
	 * it. handleEvent ignores its event and is called with null as well.
	 */
	private Listener resizeListener = new Listener() {
		@Override
		public void handleEvent(Event e) {
			ScrolledComposite sc = (ScrolledComposite)contentComposite.getParent();
			Rectangle area = sc.getClientArea();
			GridLayout layout = (GridLayout)contentComposite.getLayout();
			// The right margin is a tenth of the visible width, for example 60 pixels when the
			// area is 600 wide.
			layout.marginRight = area.width / 10;
			Point size = contentComposite.computeSize(area.width, SWT.DEFAULT);
			contentComposite.setSize(size);
			sc.setMinWidth(size.x);
			// When the content fits or the area has no height yet, the minimum height is 0 and no
			// scrolling is needed. For example, content 700 high in an area 400 high sets 700, so
			// the bar scrolls over 300 pixels.
			sc.setMinHeight((area.height == 0 || size.y <= area.height) ? 0 : size.y);
			sc.getVerticalBar().setIncrement(24);
		}
	};
	
	@Override
	public void resetView() {
		// Re-selects the first version. It does nothing when createControls returned early.
		if (defaultLinkListener != null)
			defaultLinkListener.linkActivated(null);
	}
	
	private void showVersionDetails(IMemento version) {
		// The old content is disposed so each call replaces the entries instead of adding to them.
		for (Control child : contentComposite.getChildren())
			child.dispose();
		Label versionLabel = new Label(contentComposite, SWT.NONE | SWT.TRANSPARENT);
		versionLabel.setText(UiMessages.versionPrefix + " " + version.getString("version"));
		versionLabel.setForeground(headingColor);
		versionLabel.setFont(IntroFonts.titleFont);
		versionLabel.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false, 2, 1));
		Rectangle area = contentComposite.getClientArea();
		// One settings object serves every text on the page, with the same link colour in normal
		// and active states.
		HyperlinkSettings settings = new HyperlinkSettings(Display.getDefault());
		settings.setForeground(linkColor);
		settings.setActiveForeground(linkColor);
		for (IMemento item : version.getChildren("item")) {
			Label bulletLabel = new Label(contentComposite, SWT.TRANSPARENT);
			bulletLabel.setText("\u2022");
			bulletLabel.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false));
			FormText text = new FormText(contentComposite, SWT.WRAP | SWT.READ_ONLY | SWT.NO_BACKGROUND | SWT.TRANSPARENT);
			text.setCapture(false);
			text.setWhitespaceNormalized(false);
			text.setHyperlinkSettings(settings);
			text.setForeground(blackColor);
			String content = item.getTextData().trim();
			// square brackets in the item text stand for markup tags
			content = content.replace('[', '<').replace(']', '>');
			// The true flags make FormText parse the markup and turn plain URLs into links.
			text.setText("<form><p>"+content+"</p></form>", true, true);
			text.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, true));
			text.addHyperlinkListener(new HyperlinkAdapter() {
				@Override
				public void linkActivated(HyperlinkEvent e) {
					// Prefixes are matched at index 0 and cut by their length. For example,
					// "help:/a/b.html" opens "/a/b.html", and "model:Cat/Name" passes "Cat/Name"
					// to openExample.
					if (e.getHref().toString().indexOf("help:") == 0)
						PlatformUI.getWorkbench().getHelpSystem().displayHelpResource(e.getHref().toString().substring(5));
					if (e.getHref().toString().indexOf("model:") == 0)
						openExample(e.getHref().toString().substring(6));
				}
			});
			// Each text is sized to the width measured before the items were added.
			text.setSize(text.computeSize(area.width, SWT.DEFAULT));
		}
		// The empty label fills the bullet column, so the history link lines up with the item
		// texts.
		Label fillerLabel = new Label(contentComposite, SWT.NONE | SWT.TRANSPARENT);
		fillerLabel.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false));
		FormText text = new FormText(contentComposite, SWT.WRAP | SWT.READ_ONLY | SWT.NO_BACKGROUND | SWT.TRANSPARENT);
		text.setCapture(false);
		text.setWhitespaceNormalized(false);
		text.setForeground(blackColor);
		text.setHyperlinkSettings(settings);
		text.setText(UiMessages.changesHistoryLinkText, true, true);
		text.addHyperlinkListener(new HyperlinkAdapter() {
			@Override
			public void linkActivated(HyperlinkEvent e) {
				// Closes the intro before running the history action in the active window.
				PlatformUI.getWorkbench().getIntroManager().closeIntro(introPart);
				new ChangesHistoryAction(Workbench.getInstance().getActiveWorkbenchWindow()).run();
			}
		});
		text.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, true));
		text.setSize(text.computeSize(area.width, SWT.DEFAULT));

		// Fits the scroll minimums again, because the rebuilt content has a new height.
		resizeListener.handleEvent(null);
		contentComposite.layout(true);
	}
	
	private void openExample(String examplePath) {
		Bundle bundle = ExamplesPlugIn.getDefault().getBundle();
		// A path without '/' has no category and opens nothing.
		int i = examplePath.lastIndexOf('/');
		if (i == -1)
			return;

		String category = examplePath.substring(0, i);
		String name = examplePath.substring(i + 1);
		try {
			// For "Cat/Name", this looks for Cat/Name/Name.alp inside the examples bundle. The
			// model file is named after its folder.
			URL main = FileLocator.find(bundle, new org.eclipse.core.runtime.Path(category + File.separatorChar + name + File.separatorChar + name + ".alp"), null);
			main = FileLocator.resolve(main);
			// The resolved URL's path becomes an absolute OS path for OpenProjectsJob.
			String file = new Path(main.getFile()).makeAbsolute().toOSString();
			PlatformUI.getWorkbench().getIntroManager().closeIntro(introPart);
			OpenProjectsJob job = new OpenProjectsJob(new String[] { file }, false, true);
			// Runs the open job with a busy cursor. Any exception raised while locating, resolving
			// or opening is logged below.
			PlatformUI.getWorkbench().getProgressService().busyCursorWhile(job);
		} catch (Exception e) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
		}
	}
}
