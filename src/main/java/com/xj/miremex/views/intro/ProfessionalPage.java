/*
 * Builds the professional-features intro page: a header image and a vertical bar on the left, and
 * a vertically scrolling list of collapsible features on the right, read from an XML file. Each
 * feature is a twistie and a title link above a description whose width and height hints start at
 * zero. Clicking either control toggles the description and then runs the same resize listener
 * that handles resizing the scrolled area. That listener and the toggle handlers share the
 * featureContainer field, which createControls must set before either can run.
 */
package com.xj.miremex.views.intro;

import com.xj.miremex.application.MireMexUIPlugin;
import com.xj.miremex.util.ErrorHandlingUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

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
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.XMLMemento;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.FormText;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.forms.widgets.Twistie;

public class ProfessionalPage implements MireMexIntroPage {

	private static final Image HEADER_IMAGE = MireMexIntroPart.loadImage("professionalFeaturesText.png"); //$NON-NLS-1$
	private static final Image VERTICAL_BAR_IMAGE = MireMexIntroPart.loadImage("verticalBar.png"); //$NON-NLS-1$

	/**
	 * The container that we want to keep the layout parameters of so we can recompute on a resize.
	 */
	private Composite featureContainer;

	/**
	 * Recomputes the content's right margin, size and minimum scroll size from the scrolled
	 * composite's client area. The event argument is never read, so direct calls pass null.
	 */
	private Listener resizeListener = new Listener() {
		@Override
		public void handleEvent(Event event) {
			ScrolledComposite sc = (ScrolledComposite) featureContainer.getParent();
			Rectangle carea = sc.getClientArea();

			GridLayout gl = (GridLayout) featureContainer.getLayout();
			// Margin is a tenth of the visible width, e.g. 80 px at 800 px.
			gl.marginRight = carea.width / 10; // a wider area gets more to the right too.

			// Height is computed for the visible width so wrapped descriptions get their full
			// height.
			Point neededSize = featureContainer.computeSize(carea.width, SWT.DEFAULT);
			featureContainer.setSize(neededSize);

			sc.setMinWidth(neededSize.x);
			// A minimum height is set only when the content is taller than a non-empty client
			// area, e.g. 900 px content in a 600 px area gives 900; otherwise 0.
			sc.setMinHeight(carea.height != 0 && neededSize.y > carea.height ? neededSize.y : 0);
			// Each scroll-arrow step moves 24 px.
			sc.getVerticalBar().setIncrement(24);
		}
	};

	@Override
	public void createControls(Composite parent) {
		// Read Data
		XMLMemento root = null;
		// Reading happens before any widget is built, so a missing or unreadable file leaves the
		// page empty; errors are logged.
		try {
			URL url = MireMexIntroPart.loadIntroUrl("professionalFeatures.xml"); //$NON-NLS-1$
			File f = new File(url.getFile());
			
			if (f.canRead()) {
				InputStream is = new FileInputStream(f);
				try {
					root = XMLMemento.createReadRoot(new InputStreamReader(is, "UTF-8")); // $NON-NLS-1$
				}
				finally {
					is.close();
				}
			}
		}
		catch (Exception e) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
		}
		
		if (root == null)
			return;
		
		parent.setBackgroundMode(SWT.INHERIT_FORCE);
		parent.setLayout(new FormLayout());
		
		// Create header
		final Canvas header = new Canvas(parent, SWT.DOUBLE_BUFFERED);
		FormData gd = new FormData(HEADER_IMAGE.getBounds().width, HEADER_IMAGE.getBounds().height);
		gd.left = new FormAttachment(7, 0);
		gd.top = new FormAttachment(0, 40);
		header.setLayoutData(gd);
		
		if (!"win32".equals(Platform.getWS())) //$NON-NLS-1$
			header.setBackground(pageColor);
		
		header.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				e.gc.drawImage(HEADER_IMAGE, 0, 0);
			}
		});
		
		// Create left vertical bar
		final Canvas verticalBar = new Canvas(parent, SWT.DOUBLE_BUFFERED);
		gd = new FormData(VERTICAL_BAR_IMAGE.getBounds().width, VERTICAL_BAR_IMAGE.getBounds().height);
		gd.left = new FormAttachment(33, 0);
		// Unlike the header, the bar sits directly below the header with no 30 px gap.
		gd.top = new FormAttachment(header, 0, 10);
		verticalBar.setLayoutData(gd);
		
		if (!"win32".equals(Platform.getWS())) //$NON-NLS-1$
			verticalBar.setBackground(pageColor);
		
		verticalBar.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				e.gc.drawImage(VERTICAL_BAR_IMAGE, 0, 0);
			}
		});

		// Create scrolled container for feature items
		final ScrolledComposite sc = new ScrolledComposite(parent, SWT.DOUBLE_BUFFERED | SWT.V_SCROLL);
		FormData layoutData = new FormData();
		// The scrolled area starts 10 px right of 36% of the width, just past the bar, and leaves
		// 40 px at top and bottom.
		layoutData.left = new FormAttachment(36, 10);
		layoutData.right = new FormAttachment(100, 0);
		layoutData.top = new FormAttachment(0, 40);
		layoutData.bottom = new FormAttachment(100, -40);
		sc.setLayoutData(layoutData);
		sc.setLayout(new GridLayout());
		sc.setBackground(pageColor);
		sc.setMinSize(0, 0);
		// Allow horizontal expansion but not vertical.
		sc.setExpandHorizontal(true);
		sc.setExpandVertical(false);
		
		featureContainer = new Composite(sc, SWT.DOUBLE_BUFFERED);
		GridData gdata = new GridData(GridData.FILL, GridData.BEGINNING, true, false);
		featureContainer.setLayoutData(gdata);
		
		// Set the default background color of this container; child controls inherit it.
		if (!"win32".equals(Platform.getWS())) //$NON-NLS-1$
			featureContainer.setBackground(pageColor);
		
		// Creates the items within the items container.
		GridLayout featureLayout = new GridLayout(2, false);
		featureLayout.verticalSpacing = 2;
		featureContainer.setLayout(featureLayout);
		featureContainer.getClientArea();
		
		for (IMemento feature : root.getChildren("feature")) { //$NON-NLS-1$
			final Twistie tw = new Twistie(featureContainer, SWT.DOUBLE_BUFFERED);
			tw.setDecorationColor(headingColor);
			Hyperlink titleLink = new Hyperlink(featureContainer, SWT.DOUBLE_BUFFERED);
			titleLink.setText(feature.getChild("title").getTextData()); //$NON-NLS-1$
			titleLink.setFont(IntroFonts.subheadingFont);
			titleLink.setForeground(headingColor);
			titleLink.setLayoutData(new GridData(GridData.FILL, GridData.BEGINNING, true, false));
			
			Label spacer = new Label(featureContainer, SWT.DOUBLE_BUFFERED);
			GridData itemLayout = new GridData(GridData.FILL, GridData.BEGINNING, false, false);
			// A zero-height spacer only fills the first column so the description lands in the
			// second.
			itemLayout.heightHint = 0;
			spacer.setLayoutData(itemLayout);
			
			final FormText description = new FormText(featureContainer, SWT.DOUBLE_BUFFERED | SWT.NO_BACKGROUND | SWT.WRAP | SWT.READ_ONLY);
			description.setCapture(false);
			description.setWhitespaceNormalized(false);
			description.setForeground(blackColor);
			// The description element's text is shown without tag parsing (false), with URLs
			// turned into links (true).
			description.setText(((XMLMemento)feature.getChild("description")).getTextData().trim(), false, true); //$NON-NLS-1$
			final GridData descriptionLayout = new GridData(GridData.FILL, GridData.BEGINNING, true, true);
			descriptionLayout.verticalIndent = 0;
			// Zero hints collapse the description so it takes no space until expanded.
			descriptionLayout.heightHint = 0;
			descriptionLayout.widthHint = 0;
			description.setLayoutData(descriptionLayout);
			// The widget's data holds the expanded flag as a Boolean, read and flipped by the
			// listener below.
			description.setData(false);
			description.setSize(0, 0);
			
			HyperlinkAdapter hyperLinkListener = new HyperlinkAdapter() {
				@Override
				public void linkActivated(HyperlinkEvent e) {
					// Expanded descriptions collapse back to zero size; collapsed ones are sized
					// at the container's client width, with widthHint set to that width and
					// heightHint left to the layout.
					if (((Boolean)description.getData()).booleanValue()) {
						description.setSize(0, 0);
						descriptionLayout.heightHint = 0;
						descriptionLayout.widthHint = 0;
						tw.setExpanded(false);
						description.setData(false);
					}
					else {
						Rectangle carea = featureContainer.getClientArea();
						Point neededSize = description.computeSize(carea.width, SWT.DEFAULT);
						description.setSize(neededSize);
						descriptionLayout.widthHint = neededSize.x;
						descriptionLayout.heightHint = SWT.DEFAULT;
						tw.setExpanded(true);
						description.setData(true);
					}
					// After relayout the resize listener recomputes the scroll extents for the new
					// content height.
					featureContainer.layout(true, false);
					resizeListener.handleEvent(null);
				}
			};
			titleLink.addHyperlinkListener(hyperLinkListener);
			// One handler serves both controls, so clicking either the twistie or the title
			// toggles the same description.
			tw.addHyperlinkListener(hyperLinkListener);
		}
		
		sc.setContent(featureContainer);
		// Initial sizing mirrors the resize listener so the content is correct before the first
		// Resize event arrives.
		sc.addListener(SWT.Resize, resizeListener);
		Rectangle carea = featureContainer.getParent().getClientArea();
		Point neededSize = featureContainer.computeSize(carea.width, SWT.DEFAULT);
		featureContainer.setSize(neededSize);
		resizeListener.handleEvent(null);
		
		featureContainer.layout(true);
		featureContainer.setFocus();
	}

	@Override
	public void resetView() {
		// Not implemented
	}
}
