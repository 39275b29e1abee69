/*
 * Builds the intro page that lists the sample models and opens the one a user picks.
 * createControls reads a catalog of categories, subcategories and models from the UI plugin's
 * intro/models.xml. It filters that catalog against the examples bundle's registry.xml and keeps
 * only models meant for the running product whose .alp file exists. It then builds a collapsible
 * category tree on the left and fills the right pane on demand: showCategory lays out a
 * multi-column grid of model links, and showSubcategory lists each model with method icons and a
 * description. The last chosen category and subcategory are kept in preferences so that resetView
 * can reopen them, and activating a model link closes the intro and opens that model's project.
 */
package com.xj.miremex.views.intro;

import com.xj.miremex.actions.file.OpenProjectsJob;
import com.xj.miremex.application.MireMexUIPlugin;
import com.xj.miremex.examples.ExamplesPlugIn;
import com.xj.miremex.preferences.MireMexPreferencesPlugin;
import com.miremex.ui.UiMessages;
import com.xj.miremex.util.ErrorHandlingUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.XMLMemento;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.FormText;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.intro.IIntroPart;
import org.osgi.framework.Bundle;

/**
 * MireMex Samples page.
 */
public class SamplesPage implements MireMexIntroPage { 
	
	/**
	 * Key under which createControls stores each shown model's relative folder,
	 * "<path><sep><title>", on the registry memento; openExample later splits it again.
	 */
	private final static String PATH_KEY = "__PATH__";
	private final static String COMPOSITE_KEY = "composite";
	private final static String MEMENTO_KEY = "memento";
	private final static String STATE_KEY = "state";
	private final static String COLUMN_WIDTH_KEY = "columnWidth";
	private static final String ALL_MODELS_SUB_CATEGORY_KEY = "allModelsSubCategory";
	/**
	 * Two-letter language code taken from the osgi.nl property, for example "de_DE" gives "de". It
	 * is used as the attribute or child name for localized titles and descriptions, and "en" is
	 * used when the property is absent.
	 */
	private static String languageCode;
	
	private static final Image sampleModelsTextImage = MireMexIntroPart.loadImage("sampleModelsText.png");
	private static final Image verticalBarImage = MireMexIntroPart.loadImage("verticalBar.png");
	private static final Image folderImage = MireMexIntroPart.loadImage("folder.png");
	private static final Image folderOpenedImage = MireMexIntroPart.loadImage("folderOpened.png");
	
	private IMemento modelsRoot = null;
	/**
	 * Maps each shown model's trimmed title text to its registry memento, which carries PATH_KEY.
	 * Titles in models.xml are looked up here, so a catalog model missing from this map is hidden
	 * everywhere; a repeated title in the registry keeps the last entry.
	 */
	private Map<String, IMemento> modelsByTitle;
	private IMemento selectedMemento = null;
	private IMemento pendingMemento = null;
	private Composite contentComposite;
	/**
	 * When true, resizeListener spreads the model links into as many columns as fit; showCategory
	 * sets it and showSubcategory clears it.
	 */
	private boolean singleColumnLayout = false;
	private IIntroPart introPart;
	/**
	 * Listener of the first category that got a tree entry, used to open a default view; it stays
	 * null when no category has a shown model.
	 */
	private IHyperlinkListener firstCategoryListener;
	/**
	 * Keys are a category's "title" attribute for the category itself and "title/subtitle" for its
	 * subcategories, matching the strings activateCategory receives and the values saved in
	 * preferences.
	 */
	private HashMap<String, IHyperlinkListener> categoryListeners = new HashMap<String, IHyperlinkListener>();
	
	/**
	 * Maps modelling-method codes found in a model's "method" children to tooltip names; only
	 * codes present here get an icon in showSubcategory.
	 */
	private static final HashMap<String, String> categoryNames = new HashMap<String, String>(5);
	
	
	static {
		categoryNames.put("AB", "Agent Based");
		categoryNames.put("DE", "Discrete Event");
		categoryNames.put("SD", "System Dynamics");
		categoryNames.put("PD", "Pedestrian Dynamics");
		categoryNames.put("DS", "Dynamic Systems");
		categoryNames.put("TR", "Road Traffic");
		categoryNames.put("RA", "Rail Simulation"); 
		
		String lc = System.getProperty("osgi.nl");
		languageCode = lc == null ? "en" : lc.substring(0, 2);
		
	}
	
	public SamplesPage(IIntroPart introPart) {
		this.introPart = introPart;
	}
	
	/**
	 * The path is the PATH_KEY value, for example "pkg/Queue": it is split at the last separator
	 * into "pkg" and "Queue" and rebuilt as "pkg/Queue/Queue.alp" inside the examples bundle. A
	 * path with no separator is ignored. The intro is closed before the project-opening job runs
	 * under a busy cursor. Any exception is only logged, so a failure after closeIntro leaves the
	 * intro already closed.
	 */
	private void openExample(String path) {
		Bundle bundle = ExamplesPlugIn.getDefault().getBundle();
		
		int slashPos = path.lastIndexOf(File.separatorChar);
		if( slashPos == -1 ) {
			return;
		}
		
		String dirPath = path.substring(0, slashPos);
		String modelName = path.substring(slashPos + 1);
		URL entry = null;
		try {
			entry = FileLocator.resolve(
				FileLocator.find( 
					bundle, 
					new Path( dirPath + File.separatorChar + modelName +File.separatorChar +  modelName + ".alp" ), 
					null ) );
			
			String filePath = new Path( entry.getFile() ).makeAbsolute().toOSString();
			
			PlatformUI.getWorkbench().getIntroManager().closeIntro(introPart);
			
			String[] names = new String[1];
			names[0] = filePath;
			
			OpenProjectsJob opj = new OpenProjectsJob( names, false, true );
			
			PlatformUI.getWorkbench().getProgressService().busyCursorWhile(opj);
		}
		catch ( Exception ex ) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), ex);
		}
	}
	
	@Override
	public void createControls( Composite parent ) {
		Bundle bundle = ExamplesPlugIn.getDefault().getBundle();
		
		Bundle alBundle = MireMexUIPlugin.getDefault().getBundle();
		
		// models.xml file contains the full description of samples
		URL entry = null;
		try {
			entry = FileLocator.resolve(
				FileLocator.find( 
						alBundle, 
						new Path( "intro/models.xml" ), 
						null ) );
			
			File file = new File(entry.getFile());
			if(!file.canRead()) {
				return;
			}
			
			FileInputStream inputstream = new FileInputStream(file);
			try {
				this.modelsRoot = XMLMemento.createReadRoot( new InputStreamReader( inputstream,"UTF-8" ) );
			}
			finally {
				inputstream.close();
			}
		}
		catch (Exception ex) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), ex);
		}
		
		// A missing or unreadable models.xml leaves modelsRoot null; nothing is built, so
		// firstCategoryListener stays null.
		if(this.modelsRoot == null) {
			return;
		}
		
		this.modelsByTitle = new HashMap<String, IMemento>();
		
		// registry.xml file contains paths of samples and the products they require
		XMLMemento registry = null;
		FileInputStream fis = null;
		try {
			URL registryEntry = null;
			if (registryEntry == null) {
				try {
					registryEntry = FileLocator.resolve(
						FileLocator.find( 
							bundle, 
							new Path( "registry.xml" ), 
							null ) );
				}
				catch (Exception ex_) {
				}
			}
			
			// A lookup failure is swallowed just above, so a missing registry surfaces here as an
			// exception that the catch below logs, and the method then returns.
			if(registryEntry == null) {
				// there's no registry.xml in Examples Plugin
				throw new RuntimeException("There's no registry.xml in Examples Plugin");
			}
			
			File registryFile = new File(registryEntry.getFile());
			if(!registryFile.canRead()) {
				return;
			}
			
			fis = new FileInputStream(registryFile);
	
			registry = XMLMemento.createReadRoot( new InputStreamReader( fis,"UTF-8" ) );
		}
		catch (Exception ex) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), ex);
		}
		finally {
			if(fis != null) {
				try {
					fis.close();
				}
				catch (Exception ex_) {
				}
			}
		}
		
		if(registry == null) {
			return;
		}
		
		
		// modelsRoot list the available samples. registry defines the samples for current product.
		for(IMemento pack: registry.getChildren( "models" )) {
			String path = pack.getString("path");
			if(path == null) {
				continue;
			}
			
			for(IMemento mdl: pack.getChildren("model")) {
				// The trimmed title text is both the map key and the folder and file name under
				// the pack path, so it must match the bundle layout exactly.
				String title = mdl.getChild("title").getTextData().trim();
				boolean showSample = true;
				String licenseProduct = null;
				IMemento[] requiredArray = mdl.getChildren( "required" );
				// A model with no "required" children is shown for every product; a model with any
				// is shown only if one productId equals the running product's ID.
				if(requiredArray != null && requiredArray.length > 0) {
					showSample = false;
					for(IMemento reqProd: requiredArray) {
						licenseProduct = reqProd.getString("productId");
						if(licenseProduct != null && licenseProduct.equals(Platform.getProduct().getId()) ) {
							showSample = true;
						}
					}
				}
				
				if(!showSample) {
					continue;
				}
				
				// For pack path "pkg" and title "Queue" this is "pkg/Queue/Queue.alp", using the
				// platform's separator character.
				String filePath = path + File.separatorChar + title + File.separatorChar + title + ".alp";
				URL url = null;
				try {
					url = FileLocator.resolve(
						FileLocator.find( 
							bundle, 
							new Path( filePath ), 
							null ) );
				}
				catch( Exception ex_ ) {
					// sample doesn't exist is distribution
				}

				if( url  == null) {
					System.out.println("Example file was not found: " + filePath);
					continue;
				}
				
				File sampleFile = new File(url.getFile());
				if(!sampleFile.canRead()) {
					// sample doesn't exist is distribution
					continue;
				}
				
				// Stores only the folder, "pkg/Queue"; openExample appends "Queue.alp" again from
				// the last segment.
				mdl.putString( PATH_KEY, path + File.separatorChar + title);

				this.modelsByTitle.put( title, mdl );
			}
		}
		
		// INHERIT_FORCE makes every child, including the transparent canvases and links, draw with
		// this parent's background.
		parent.setBackgroundMode(SWT.INHERIT_FORCE);
		parent.setLayout(new FormLayout());
		
		// FormLayout positions are percentages of the parent width plus pixel offsets: the bar
		// sits at 33%, the category tree spans 3% to 33%, and the content pane runs from 36% plus
		// 10px to the right edge.
		final Canvas borderCanvas = new Canvas(parent, SWT.TRANSPARENT);
		FormData formData = new FormData(verticalBarImage.getBounds().width, verticalBarImage.getBounds().height);
		formData.left = new FormAttachment(33, 0);
		formData.top = new FormAttachment(0, 80);
		borderCanvas.setLayoutData(formData);
		
		if(Platform.WS_WIN32.equals(Platform.getWS())) {
		} else {
			borderCanvas.setBackground(pageColor);
		}
		
		
		borderCanvas.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				e.gc.drawImage(verticalBarImage, 0, 0);
			}
		});
		
		final ScrolledComposite leftScrollComposite = new ScrolledComposite(parent, SWT.TRANSPARENT | SWT.V_SCROLL);
		formData = new FormData(verticalBarImage.getBounds().width, verticalBarImage.getBounds().height);
		formData.left = new FormAttachment(3, 0);
		formData.right = new FormAttachment(33, 0);
		formData.top = new FormAttachment(0, 30);
		formData.bottom = new FormAttachment(100, -40);
		leftScrollComposite.setLayoutData(formData);
		
		
		final Composite leftComposite =  new Composite(leftScrollComposite, SWT.TRANSPARENT);
		leftScrollComposite.setContent(leftComposite);

		leftScrollComposite.setShowFocusedControl(true);
		leftScrollComposite.setBackground( pageColor );
		leftScrollComposite.setMinSize(0, 0);
		leftScrollComposite.setExpandHorizontal(true);
		leftScrollComposite.setExpandVertical(false);
		
		GridLayout gl = new GridLayout();
		gl.verticalSpacing = 2;
		leftComposite.setLayout(gl);
		
		// Re-fits the tree to the viewport width and adds a right margin of a tenth of that width.
		// Min height is 0 when the content fits, so no scrolling occurs: at a viewport height of
		// 400, content 300 high gives 0, and content 600 high gives 600 and a scrollbar. It
		// ignores its event, so it is also called directly with null after a folder opens or
		// closes.
		final Listener leftResizeListener = new Listener() {
			public void handleEvent(Event e) {
				Rectangle area = leftScrollComposite.getClientArea();
				int margins = area.width / 10;
				GridLayout layout = (GridLayout) leftComposite.getLayout();
				layout.marginRight = margins;	// add some more space after text at right margin
				
		        Point ptSize = leftComposite.computeSize(area.width, SWT.DEFAULT);
		        
		        leftComposite.setSize(ptSize);
		        leftScrollComposite.setMinWidth(ptSize.x);
		        leftScrollComposite.setMinHeight(area.height == 0 || ptSize.y <= area.height ? 0 : ptSize.y);
		        if(leftScrollComposite.getVerticalBar() != null) {
		        	leftScrollComposite.getVerticalBar().setIncrement(24);
		        }
			}
		};
		leftScrollComposite.addListener( SWT.Resize, leftResizeListener );
		leftScrollComposite.setSize(leftScrollComposite.computeSize(leftScrollComposite.getParent().getClientArea().width, SWT.DEFAULT));
		leftComposite.layout(true);

		final ScrolledComposite scrollComposite = new ScrolledComposite(parent, SWT.TRANSPARENT | SWT.V_SCROLL);
		formData = new FormData();
		formData.left = new FormAttachment(36, 10);
		formData.right = new FormAttachment(100, 0);
		formData.top = new FormAttachment(0, 30);
		formData.bottom = new FormAttachment(100, -40);
		scrollComposite.setLayoutData(formData);
		scrollComposite.setLayout(new GridLayout());
		scrollComposite.setBackground( pageColor );
		
		
		ArrayList<CategoryLink> categories = new ArrayList<CategoryLink>();
		
		// Models are counted against modelsByTitle, so a category whose models were all filtered
		// out gets no tree entry and no listener.
		for(IMemento category: this.modelsRoot.getChildren( "category" )) {
			int modelsCount = 0;
			for(IMemento subca: category.getChildren( "subcategory" )) {
				for(IMemento model: subca.getChildren( "model" )) {
					if(!this.modelsByTitle.containsKey( model.getString( "title" ) )) {
						continue;
					}
					modelsCount++;
				}
			}
			
			if(modelsCount == 0) {
				continue;
			}
			
			Composite headerComposite = leftComposite;
			// The localized attribute is used if present and the "title" attribute otherwise;
			// preference values and listener keys always use "title".
			String categoryTitle = category.getString( languageCode );
			if(categoryTitle == null) {
				categoryTitle = category.getString( "title" );
			}
			CategoryLink categoryLabel = new CategoryLink( headerComposite, categoryTitle);
			categories.add(categoryLabel);
			categoryLabel.setHighlighted(false);
			categoryLabel.setFont( IntroFonts.subheadingFont);
			categoryLabel.setIcon(folderImage);
			
			// selected folder. The icon is opend
			// set disabled. The icon is closed.
			
			categoryLabel.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false));
			final Composite subOuterComposite = new Composite(headerComposite, SWT.TRANSPARENT);
			GridData subOuterCompositeData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
			subOuterCompositeData.horizontalIndent = 23;
			subOuterCompositeData.verticalIndent = 0;
			// A height hint of 0 keeps the subcategory list collapsed until catLinkAdapter sets it
			// to SWT.DEFAULT.
			subOuterCompositeData.heightHint = 0;
			subOuterComposite.setLayoutData( subOuterCompositeData);
			categoryLabel.setData(COMPOSITE_KEY, subOuterComposite);
			categoryLabel.setData(MEMENTO_KEY, subOuterComposite);
			categoryLabel.setData(STATE_KEY, false);
			categoryLabel.setForeground(blackColor);
			
			final ArrayList<CategoryLink> subModels = new ArrayList<CategoryLink>();
			
			// This "all models" entry is first in subModels and shares the selection logic with
			// the real subcategory links below.
			final CategoryLink modelLabel = new CategoryLink(subOuterComposite, String.format(UiMessages.kAllModelsLabel + " (%d)", modelsCount));
			modelLabel.setFont( IntroFonts.italicFont);
			// Shows every model of this category. The STATE_KEY guard makes a second click on the
			// already selected entry do nothing. The selected label turns black and plain while
			// its siblings get link styling back. Both panes are scrolled to the top and the
			// content is moved back to the origin before it is rebuilt, and the choice is saved
			// with the all-models marker as subcategory.
			final HyperlinkAdapter subCatLinkAdapter = new HyperlinkAdapter() {
				@Override
				public void linkActivated( HyperlinkEvent e ) {
					
					if((Boolean) modelLabel.getData(STATE_KEY))
						return;

					modelLabel.setHighlighted(false);
					modelLabel.setData(STATE_KEY, true);
					
					for(CategoryLink subLabel: subModels) {
						if(subLabel == modelLabel) {
							continue;
						}
						subLabel.setHighlighted(true);
						subLabel.setData(STATE_KEY, false);
					}
			
					
					Point oldSize = contentComposite.getSize();
					contentComposite.setBounds(0, 0, oldSize.x, oldSize.y);

					if(scrollComposite.getVerticalBar() != null) {
						scrollComposite.getVerticalBar().setSelection(0);
					}
					
					if(leftScrollComposite.getVerticalBar() != null) {
						leftScrollComposite.getVerticalBar().setSelection(0);
						Rectangle bounds = leftComposite.getBounds();
						bounds.x = 0;
						bounds.y = 0;
						leftComposite.setBounds(bounds);
					}
					
					MireMexPreferencesPlugin.getDefault().putPreferenceValue(
						"MireMex.ExamplesPageCategory",
						category.getString( "title" ));
					MireMexPreferencesPlugin.getDefault().putPreferenceValue(
						"MireMex.ExamplesPageSubCategory", 
						ALL_MODELS_SUB_CATEGORY_KEY);
					
					showCategory(category);
					
					
					leftComposite.layout(true);
				}
			};
			
			// Expands this category and collapses every other one by setting height hints and
			// folder icons. A real click on an open category is ignored, but a programmatic call
			// with null always runs. The method clears the all-models state first, so the
			// following subCatLinkAdapter call is not blocked by its own guard and always shows
			// the whole category, then re-fits the tree because its height changed.
			final HyperlinkAdapter catLinkAdapter = new HyperlinkAdapter() {
				@Override
				public void linkActivated(HyperlinkEvent e ) {
					
					// e == null when activated programmatically
					if((Boolean) categoryLabel.getData(STATE_KEY) && e != null) {
						return;
					}

					GridData subOuterCompositeData = (GridData) ((Composite) categoryLabel.getData(COMPOSITE_KEY)).getLayoutData();
					subOuterCompositeData.heightHint = SWT.DEFAULT;
					categoryLabel.setData(STATE_KEY, true);
					categoryLabel.setIcon(folderOpenedImage);

					for(CategoryLink items: categories) {
						
						if( categoryLabel == items ) {
							continue;
						}
						
						subOuterCompositeData = (GridData) ((Composite) items.getData(COMPOSITE_KEY)).getLayoutData();
						subOuterCompositeData.heightHint = 0;
						items.setData(STATE_KEY, false);
						items.setIcon(folderImage);
					}		
						
					modelLabel.setData(STATE_KEY, false);
					subCatLinkAdapter.linkActivated(e);
					
					
					leftResizeListener.handleEvent( null );
					
					leftComposite.layout(true);
				}
			};
			categoryLabel.addLinkListener(catLinkAdapter);
			
			if(firstCategoryListener == null) {
				firstCategoryListener = catLinkAdapter;
			}
			categoryListeners.put(category.getString( "title" ), catLinkAdapter);
			
			
			gl = new GridLayout();
			// space between title and sub-categoryes
			gl.verticalSpacing = 4;
			subOuterComposite.setLayout(gl);

			subModels.add(modelLabel);

			modelLabel.addLinkListener(subCatLinkAdapter);

			// Subcategories are counted the same way as categories; one with no shown models gets
			// no link and no listener key, so a saved path naming it activates only its category.
			for(IMemento subca: category.getChildren( "subcategory" )) {
				int models_ = 0;
				for(IMemento model: subca.getChildren( "model" )) {
					if(!this.modelsByTitle.containsKey( model.getString( "title" ) )) {
						continue;
					}
					models_++;
				}
				
				if(models_ == 0) {
					continue;
				}

				String subCatTitle = subca.getString( languageCode );
				if(subCatTitle == null) {
					subCatTitle = subca.getString( "title" );
				}
				final CategoryLink subModelLabel = new CategoryLink(subOuterComposite, subCatTitle + " (" + models_ + ")");
				subModels.add(subModelLabel);
				subModelLabel.setData(STATE_KEY, false);
				final IMemento subCategory = subca;
				
				// Selects one subcategory: the guard, restyling and preference saving mirror the
				// all-models adapter, except the saved subcategory is this one's "title" and only
				// the content pane scrolls back to the top.
				final HyperlinkAdapter adapter = new HyperlinkAdapter() {
					MireMexPreferencesPlugin preferencesPlugin = MireMexPreferencesPlugin.getDefault();
					IPreferenceStore store = preferencesPlugin.getPreferenceStore();
					

					@Override
					public void linkActivated( HyperlinkEvent e ) {
						
						if((Boolean) subModelLabel.getData(STATE_KEY))
							return;
						
						subModelLabel.setHighlighted(false);
						subModelLabel.setData(STATE_KEY, true);
					
						for(CategoryLink subLabel: subModels ) {
							if(subLabel == subModelLabel) {
								continue;
							}
							subLabel.setHighlighted(true);
							subLabel.setData(STATE_KEY, false);
						}
						
						MireMexPreferencesPlugin.getDefault().putPreferenceValue(
								"MireMex.ExamplesPageCategory",
								category.getString( "title" ));
							MireMexPreferencesPlugin.getDefault().putPreferenceValue(
								"MireMex.ExamplesPageSubCategory", 
								subCategory.getString( "title" ));
						
						showSubcategory(category, subCategory);

						leftComposite.layout(true);
						
						scrollComposite.getVerticalBar().setSelection(0);
					}
				};
				subModelLabel.addLinkListener(adapter);
				
				categoryListeners.put(category.getString( "title" ) + "/" + subca.getString( "title" ), adapter);
			}
		}
		
		// The content pane is created only after all tree listeners exist; they use it only when
		// activated.
		contentComposite =  new Composite(scrollComposite, SWT.TRANSPARENT);
		scrollComposite.setContent(contentComposite);
		GridData gd = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		contentComposite.setLayoutData(gd);

		scrollComposite.setShowFocusedControl(true);
		scrollComposite.setMinSize(0, 0);
		scrollComposite.setExpandHorizontal(true);
		scrollComposite.setExpandVertical(false);

		gl = new GridLayout(1, false);
		gl.marginRight = 40;
		contentComposite.setLayout(gl);
		
		// The resize listener reads the COLUMN_WIDTH_KEY data and the first child, which exist
		// only after showCategory or showSubcategory has filled the pane.
		scrollComposite.addListener( SWT.Resize, resizeListener );
		
		Rectangle area = contentComposite.getParent().getClientArea();
		Point ptSize = contentComposite.computeSize(area.width, SWT.DEFAULT);
		contentComposite.setSize(ptSize);
	}


	@Override
	public void resetView() {
		String selectedCategory = MireMexPreferencesPlugin.getDefault().getPreferenceValue(
			"MireMex.ExamplesPageCategory");
		
		// An empty saved category means nothing was chosen yet; firstCategoryListener is null if
		// no category was created, and then nothing is opened.
		if("".equals( selectedCategory )) {
			if(firstCategoryListener != null) {
				firstCategoryListener.linkActivated( null );
			}
		} 
		else  {

			String selectedSubCategory = MireMexPreferencesPlugin.getDefault().getPreferenceValue(
				"MireMex.ExamplesPageSubCategory");

			// A saved subcategory equal to the all-models marker has no listener of its own, so
			// activateCategory then only opens the category.
			activateCategory(selectedCategory + "/" + selectedSubCategory);
		}
	}

	/**
	 * Replaces the content pane with the category's title image followed by one link for each
	 * distinct shown model across all its subcategories. Links are sorted by their natural String
	 * order, and a model listed under several subcategories appears once. The widest link's
	 * preferred width is stored so that resizeListener can compute the grid columns.
	 */
	private void showCategory(final IMemento category) {

		// dispose previous content
		for (Control control : contentComposite.getChildren()) {
			control.dispose();
		}
		
		final Image titleImage = MireMexIntroPart.loadImage( category.getString( "titleImage" ) );
		Canvas titleCanvas = new Canvas(contentComposite, SWT.TRANSPARENT);
		// The extra 12 pixels of height leave a gap between the title image and the grid of links.
		titleCanvas.setLayoutData(new GridData(titleImage.getBounds().width, titleImage.getBounds().height + 12));
		titleCanvas.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				e.gc.drawImage(titleImage, 0, 0);
			}
		});
		// The title image is tied to the canvas: when the next rebuild disposes this canvas, the
		// image is disposed too.
		titleCanvas.addDisposeListener(new DisposeListener() {
			
			@Override
			public void widgetDisposed( DisposeEvent e ) {
				titleImage.dispose();
			}
		});
		

		// add links
		ArrayList<String> subcategoryNames = new ArrayList<String>();
		// collect the model titles of all subcategories first to sort them by name
		for(IMemento subca: category.getChildren( "subcategory" )) {
			for(IMemento model: subca.getChildren( "model" )) {
				String name = model.getString("title");
				IMemento mdl = this.modelsByTitle.get( name );
				// models without mdl element maybe skipped.
				if( mdl == null || subcategoryNames.contains( name )) {
					continue;
				}

				subcategoryNames.add(name);
			}
		}
		
		Object[] names = subcategoryNames.toArray();
		Arrays.sort(names);

		int columnWidth = 0;
		for(final Object obj: names) {
			String modelName = (String) obj;
			// add a link to the model
			CategoryLink link = new CategoryLink(contentComposite, modelName);
			
			Point linkSize = link.computeSize(SWT.DEFAULT, SWT.DEFAULT);
			if(linkSize.x > columnWidth) {
				columnWidth = linkSize.x;
			}
			
			final String name = modelName;
			link.addLinkListener(new HyperlinkAdapter() {
				@Override
				public void linkActivated( HyperlinkEvent e )
				{
					IMemento mdl = SamplesPage.this.modelsByTitle.get( name );
					// The memento is looked up again by title when the link is clicked; every name
					// here came from modelsByTitle, so the lookup finds it.
					SamplesPage.this.openExample(mdl.getString( PATH_KEY ));
				}
			});
		}
		
		contentComposite.setData(COLUMN_WIDTH_KEY, columnWidth);

		this.singleColumnLayout = true;
		
		// Called directly so that the column count and sizes are set before layout, without
		// waiting for a real resize.
		resizeListener.handleEvent( null );
		contentComposite.layout(true);
		contentComposite.setFocus();
	}
	
	/**
	 * In grid mode each column is the stored widest link plus 1, and the count is what fits in 90%
	 * of the width at that size plus 5. For a width of 1000 and a stored 199: columns = 900 / 205
	 * = 4, and spacing = (1000 - 800) / 4 = 50. The title canvas, always child 0, spans every
	 * column so it keeps its own row. In both modes the right margin is a tenth of the width, and
	 * min height follows the same rule as the tree pane.
	 */
	private Listener resizeListener = new Listener() {
		public void handleEvent( Event event )
		{
			ScrolledComposite sc = (ScrolledComposite)contentComposite.getParent();
			Rectangle area = sc.getClientArea();
			
			if(singleColumnLayout) {
				int columnWidth = 1 + (Integer) contentComposite.getData(COLUMN_WIDTH_KEY);
				
				GridLayout layout = (GridLayout) contentComposite.getLayout();
				layout.numColumns = (area.width - (area.width / 10)) / (columnWidth + 5);
				if(layout.numColumns > 1) {
					layout.horizontalSpacing = (area.width - (columnWidth * layout.numColumns)) / layout.numColumns;
				}
				GridData gd = (GridData) contentComposite.getChildren()[0].getLayoutData();
				gd.horizontalSpan = layout.numColumns;
			}
			
	        GridLayout layout = (GridLayout) contentComposite.getLayout();
	        int rightMargin = area.width / 10 ;
			layout.marginRight = rightMargin;	// add some more space after text at right margin
			
	        Point ptSize = contentComposite.computeSize(area.width, SWT.DEFAULT);
	        
	        contentComposite.setSize(ptSize);
	        sc.setMinWidth(ptSize.x);
	        sc.setMinHeight(area.height == 0 || ptSize.y <= area.height? 0: ptSize.y);
	        sc.getVerticalBar().setIncrement(24);
		}
	};

	/**
	 * Lays out one subcategory in a single column: title image, localized heading, then a row per
	 * shown model made of a link and method icons, with a wrapped description below each row. The
	 * client area is read before the new children exist and is used as the wrap width for the
	 * descriptions.
	 */
	private void showSubcategory(IMemento category, final IMemento subcategory) {

		// dispose previous content
		for (Control control : contentComposite.getChildren()) {
			control.dispose();
		}

		// get the width
		Rectangle area = contentComposite.getClientArea();

		final Image titleImage = MireMexIntroPart.loadImage( category.getString( "titleImage" ) );
		Canvas titleCanvas = new Canvas(contentComposite, SWT.TRANSPARENT);
		titleCanvas.setLayoutData(new GridData(titleImage.getBounds().width, titleImage.getBounds().height));
		titleCanvas.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				e.gc.drawImage(titleImage, 0, 0);
			}
		});
		titleCanvas.addDisposeListener(new DisposeListener() {
			
			@Override
			public void widgetDisposed( DisposeEvent e ) {
				titleImage.dispose();
			}
		});
		
		Label title = new Label(contentComposite, SWT.TRANSPARENT);
		String subCatTitle = subcategory.getString( languageCode );
		if(subCatTitle == null) {
			subCatTitle = subcategory.getString( "title" );
		}
		// The title is shown as it is.
		title.setText( subCatTitle );
		title.setForeground(headingColor);
		title.setFont(IntroFonts.titleFont );
		
		GridData gd = new GridData();
		gd.heightHint = 30;
		title.setLayoutData(gd);
		
		for(IMemento model: subcategory.getChildren( "model" )) {
			String modelTitle = model.getString("title");
			
			final IMemento mdl = this.modelsByTitle.get( modelTitle );
			if(mdl == null) {
				continue;
			}

			Composite modelComp = new Composite(contentComposite, SWT.TRANSPARENT);
			RowLayout rl =  new RowLayout(SWT.HORIZONTAL);
			rl.spacing = 4;
			rl.marginTop = 0;
			rl.marginRight = 0;
			rl.marginBottom = 0;
			rl.marginLeft = 0;
			modelComp.setLayout(rl);

			// add link
			CategoryLink modelLabel = new CategoryLink(modelComp, modelTitle);
			modelLabel.setFont(IntroFonts.subheadingFont );
			modelLabel.addLinkListener(new HyperlinkAdapter() {
				@Override
				public void linkActivated( HyperlinkEvent e )
				{
					SamplesPage.this.openExample(mdl.getString( PATH_KEY ));
				}
			});

			// add the icons
			IMemento[] methodMemento = mdl.getChildren( "method" );
			for(int i = 0; i < methodMemento.length; i++) {
				String modeName = methodMemento[i].getTextData();
				// A method code outside categoryNames is skipped; a known code loads "<code>.gif",
				// and that image is disposed together with its label.
				if( categoryNames.containsKey( modeName))
				{
					Label modeIcon = new Label(modelComp, SWT.TRANSPARENT);
					modeIcon.setToolTipText(categoryNames.get(modeName));
					final Image modeImage = MireMexIntroPart.loadImage(modeName + ".gif");
					modeIcon.setImage(modeImage);
					modeIcon.addDisposeListener(new DisposeListener() {
						
						@Override
						public void widgetDisposed( DisposeEvent e ) {
							modeImage.dispose();
						}
					});
				}
			}
			

			// short description
			FormText descr = new FormText(contentComposite, SWT.TRANSPARENT | SWT.WRAP | SWT.READ_ONLY | SWT.MULTI);
			descr.setCapture( false );
			descr.setForeground(blackColor);
			IMemento description = mdl.getChild("description");
			if(description != null) {
				// The description child matching the language code is used, falling back to "en";
				// if neither exists the text is left unset.
				IMemento text = description.getChild( languageCode );
				if(text == null) {
					text = description.getChild( "en" );
				}
				if(text != null) {
					descr.setText( text.getTextData().trim(), false, false );
				}
			}
			else {
				descr.setText( "", false, false );
			}

			gd = new GridData(SWT.FILL, SWT.BEGINNING, true, true, 2, 1);
			descr.setLayoutData(gd);

			descr.setSize(descr.computeSize(area.width, SWT.DEFAULT));
		}

		GridLayout gl = (GridLayout) contentComposite.getLayout();
		gl.numColumns = 1;

		// Clearing the flag makes resizeListener keep the single column set just above instead of
		// recomputing a grid.
		this.singleColumnLayout = false;
		
		resizeListener.handleEvent( null );
		contentComposite.layout(true);
		contentComposite.setFocus();
	}

	
	/**
	 * A composite wrapping one underlined hyperlink, with an optional icon painted at its left
	 * edge. It keeps selection state as widget data and shows it through setHighlighted.
	 */
	private class CategoryLink extends Composite {
		
		private Hyperlink link;
		private Image icon;
		
		public CategoryLink(Composite parent, String text) {
			super(parent, SWT.TRANSPARENT);
			
			addPaintListener(new PaintListener() {
				public void paintControl(PaintEvent e) {
					Point cSize = getSize();
					
					if(icon != null) {
						icon.getBounds();
						// Centers a roughly 20-pixel-high icon vertically: the top is half the
						// height minus 10.
						e.gc.drawImage(icon, 0, cSize.y / 2 - 10);
					}
				}
			});
			
			GridLayout gl = new GridLayout();
			gl.marginHeight = 0;
			gl.marginWidth = 0;
			setLayout(gl);
			
			link = new Hyperlink(this, SWT.TRANSPARENT);
			link.setText( text );
			link.setForeground(SamplesPage.linkColor);
			link.setUnderlined(true);

			GridData gdt = new GridData();
			link.setLayoutData(gdt);
			
		}

		public CategoryLink(Composite parent, String text, Image categoryIcon) {
			this(parent, text);
			
			setIcon( categoryIcon );
		}

		public void addLinkListener(IHyperlinkListener listener) {
			link.addHyperlinkListener(listener);
		}
		
		public void setIcon(Image categoryIcon) {
			this.icon = categoryIcon;

			GridData linkData =  ((GridData)link.getLayoutData());
			// The link is moved 26 pixels right so it does not overlap the icon painted at x = 0.
			linkData.horizontalIndent = 26;
		}
		
		@Override
		public void setFont( Font font ) {
			link.setFont( font );
			
		}
		
		/**
		 * true restores the clickable link look and false shows the plain black style used for the
		 * current selection.
		 */
		public void setHighlighted(boolean b) {
			if(b) {
				link.setForeground(SamplesPage.linkColor);
				link.setUnderlined(true);
			}
			else {
				link.setForeground(SamplesPage.blackColor);
				link.setUnderlined(false);
			}
		}
	}
	
	/**
	 * For "Cat/Sub" the category's listener runs first, which opens it and shows all of its
	 * models; then the "Cat/Sub" listener, if one exists, narrows the view. A path without "/"
	 * runs only the full-path lookup, which matches a category key. Unknown keys do nothing.
	 */
	public void activateCategory(String categoryPath) {
		int sepPos = categoryPath.indexOf( "/" );
		if(sepPos != -1) {
			IHyperlinkListener adapter = categoryListeners.get(categoryPath.substring( 0, sepPos ));
			if(adapter != null) {
				adapter.linkActivated( null );
			}
		}
		
		IHyperlinkListener adapter = categoryListeners.get(categoryPath);
		if(adapter != null) {
			adapter.linkActivated( null );
		}
	}

	
	/**
	 * A path with no "/" is saved as that category with the all-models marker; otherwise it is
	 * split at the first "/", so "A/B/C" saves category "A" and subcategory "B/C".
	 */
	public void activateCategoryAndSaveInPreferences(String categoryPath) {
		activateCategory(categoryPath);
		
		String category = categoryPath;
		String subcategory = ALL_MODELS_SUB_CATEGORY_KEY;
		
		int sepPos = categoryPath.indexOf( "/" );
		if(sepPos != -1) {
			category = categoryPath.substring( 0, sepPos );
			subcategory = categoryPath.substring( sepPos + 1, categoryPath.length() );
		}
		
		MireMexPreferencesPlugin.getDefault().putPreferenceValue(
				"MireMex.ExamplesPageCategory", 
				category);
		
		MireMexPreferencesPlugin.getDefault().putPreferenceValue(
				"MireMex.ExamplesPageSubCategory", 
				subcategory);
	}
	
	/**
	 * Does nothing when no category had any shown models.
	 */
	public void activateFirstCategory() {
		if(firstCategoryListener != null) {
			firstCategoryListener.linkActivated( null );
		}
	}
}
