/*
 * Builds a form for describing an experiment: a name, a description, a choice among up to five
 * image sources with a 120 by 90 preview, a public or private access choice and an include-image
 * option. updateFromExperiment renders the experiment and its active object class to temporary
 * image files, copies any clipboard image to one, enables the matching radio buttons and selects a
 * default. Each source radio has its own path field, and selecting it calls loadPreview, which
 * replaces the shared previewImage that the canvas paints. Callers read the result back through
 * getSelectedImagePath and the other getters.
 */
package com.miremex.ui;

import com.xj.miremex.application.MireMexUIPlugin;
import com.xj.miremex.internal.wizards.exporttortm.util.RTMClient;
import com.xj.miremex.objectmodel.elements.AbstractContainerElement;
import com.xj.miremex.objectmodel.elements.MiremexWorkspace;
import com.xj.miremex.objectmodel.elements.experiment.Experiment;
import com.xj.miremex.objectmodel.elements.experiment.IExperiment;
import com.xj.miremex.objectmodel.elements.util.ModelUtilities;
import com.xj.miremex.util.ErrorHandlingUtils;
import com.xj.miremex.util.OMRasterizer;
import com.xj.miremex.util.OMRasterizerFactory;

import java.io.File;
import java.util.Collection;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.ImageTransfer;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class ExperimentImageComposite extends Composite {

	private Label infoLabel;
	private Text nameText;
	private Text descriptionText;
	private Button publicButton;
	private Button privateButton;
	private Button cachedPathButton;
	private Button fileButton;
	private Button clipboardButton;
	private Button objectButton;
	private Button experimentButton;
	/**
	 * Owned by this composite: loadPreview disposes the old image when replacing it, and the paint
	 * listener skips it when it is null or disposed.
	 */
	private Image previewImage;
	/**
	 * One path per image source; getSelectedImagePath returns the one whose radio is selected, and
	 * a null path means that source has nothing to offer.
	 */
	private String cachedImagePath;
	private String clipboardImagePath;
	private String experimentImagePath;
	private String objectImagePath;
	private String browsedImagePath;
	private Composite previewCanvas;
	private Integer sourceId = null;
	private Button includeImageButton;
	/**
	 * Supplies the validated name field.
	 */
	private BasePage factory;

	public ExperimentImageComposite(Composite parent, BasePage uiFactory) {
		super(parent, SWT.NONE);
		this.factory = uiFactory;

		initLayout();
		createControls();

		// The parent's layout data must be a GridData, or this cast fails. The size is measured
		// after createControls so that it includes every control; a preferred size of 400 by 300
		// asks the parent for 650 by 500.
		GridData dialogData = (GridData) parent.getLayoutData();
		int width = computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
		int height = computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
		dialogData.widthHint = width + 250;
		dialogData.heightHint = height + 200;
	}

	/**
	 * Initializes the layout for this area.
	 */
	private void initLayout() {
		FormLayout layout = new FormLayout();
		setLayout(layout);
	}

	/**
	 * Creates all of the controls for this area.
	 */
	private void createControls() {
		this.infoLabel = new Label(this, SWT.NONE);
		this.infoLabel.setText(UiMessages.nameLabelText);

		// A name is valid only when it has at least one non-blank character, so a name of only
		// spaces fails.
		this.nameText = factory.createValidatedText(this, SWT.BORDER | SWT.SINGLE, null, new TextValidator(UiMessages.nameValidationMessage) {

			@Override
			public boolean isValid() {
				if (nameText.getText().trim().length() > 0) {
					return true;
				}
				return false;
			}
		});

		Label label = new Label(this, SWT.NONE);
		label.setText(UiMessages.descriptionLabelText);

		this.descriptionText = new Text(this, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.WRAP);

		Label horizontalLine1 = new Label(this, SWT.SEPARATOR | SWT.HORIZONTAL);

		Label selectImageLabel = new Label(this, SWT.NONE);
		selectImageLabel.setText(UiMessages.selectImageLabelText);

		this.objectButton = new Button(this, SWT.RADIO);
		this.objectButton.setText(UiMessages.objectImageOptionText);
		this.objectButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				if (objectButton.getSelection()) {
					loadPreview(objectImagePath);
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		// Its size is fixed at 120 by 90 in its FormData below, matching the target rectangle that
		// the paint listener draws into.
		this.previewCanvas = new Composite(this, SWT.BORDER);
		this.previewCanvas.addPaintListener(new PaintListener() {

			@Override
			public void paintControl(PaintEvent e) {
				if (previewImage != null && !previewImage.isDisposed()) {
					Rectangle ibounds = previewImage.getBounds();
					e.gc.setAntialias(SWT.ON);
					// The whole image is stretched to 120 by 90 without keeping its aspect ratio:
					// an 800 by 600 image scales evenly, while a 1000 by 200 image shrinks by 0.12
					// across but only 0.45 down.
					e.gc.drawImage(previewImage, 0, 0, ibounds.width, ibounds.height, 0, 0, 120, 90);
				}
			}
		});

		this.experimentButton = new Button(this, SWT.RADIO);
		this.experimentButton.setText(UiMessages.experimentImageOptionText);
		this.experimentButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				if (experimentButton.getSelection()) {
					loadPreview(experimentImagePath);
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		this.clipboardButton = new Button(this, SWT.RADIO);
		this.clipboardButton.setText(UiMessages.clipboardImageOptionText);
		this.clipboardButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				if (clipboardButton.getSelection()) {
					loadPreview(clipboardImagePath);
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		this.fileButton = new Button(this, SWT.RADIO);
		this.fileButton.setText(UiMessages.fileImageOptionText);
		this.fileButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				if (fileButton.getSelection()) {
					// The dialog opens each time this radio becomes selected, not just once.
					FileDialog fileDialog = new FileDialog(getShell(), SWT.OPEN);
					fileDialog.setFilterNames(new String[] { UiMessages.imageFilterName });
					fileDialog.setFilterExtensions(new String[] { "*.jpg;*.png" }); //$NON-NLS-1$
					browsedImagePath = fileDialog.open();
					// A cancelled dialog gives null; that or an unreadable file clears this radio
					// and falls back to the experiment image if that option is enabled. When it is
					// not, no source radio stays selected and getSelectedImagePath falls through
					// to cachedImagePath.
					if (browsedImagePath != null && (new File(browsedImagePath)).canRead()) {
						loadPreview(browsedImagePath);
					} else {
						fileButton.setSelection(false);
						if (experimentButton.isEnabled()) {
							experimentButton.setSelection(true);
							loadPreview(experimentImagePath);
						}
					}
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		this.cachedPathButton = new Button(this, SWT.RADIO);
		this.cachedPathButton.setText(UiMessages.cachedImageOptionText);
		// Stays hidden until updateFromExperiment finds a path set through setCachedImagePath.
		this.cachedPathButton.setVisible(false);
		this.cachedPathButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				if (cachedPathButton.getSelection()) {
					loadPreview(cachedImagePath);
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		Label horizontalLine2 = new Label(this, SWT.SEPARATOR | SWT.HORIZONTAL);

		Label accessLabel = new Label(this, SWT.NONE);
		accessLabel.setText(UiMessages.accessLabelText);

		Composite accessComp = new Composite(this, SWT.NONE);
		accessComp.setLayout(new FormLayout());
		this.publicButton = new Button(accessComp, SWT.RADIO);
		this.publicButton.setText(UiMessages.publicAccessOptionText);
		this.privateButton = new Button(accessComp, SWT.RADIO);
		this.privateButton.setText(UiMessages.privateAccessOptionText);
		// Public is the default access until setAccess changes it.
		this.publicButton.setSelection(true);

		Label horizontalLine3 = new Label(this, SWT.SEPARATOR | SWT.HORIZONTAL);

		this.includeImageButton = new Button(this, SWT.CHECK);
		this.includeImageButton.setText(UiMessages.includeImageOptionText);
		Label includeImageLabel = new Label(this, SWT.WRAP);
		includeImageLabel.setText(UiMessages.includeImageDescriptionText);

		// Input fields attach to the right edge of the widest label, and the preview attaches to
		// the widest radio, so the columns line up whatever the lengths of the label texts.
		Control largestLabelControl = largestControl(this.infoLabel, label, selectImageLabel, accessLabel);
		Control largestButtonControl = largestControl(objectButton, experimentButton, clipboardButton, fileButton, cachedPathButton);

		FormData nameLabelData = new FormData();
		nameLabelData.left = new FormAttachment(0, 10);
		nameLabelData.top = new FormAttachment(nameText, 0, SWT.TOP);
		infoLabel.setLayoutData(nameLabelData);

		FormData nameTextData = new FormData();
		nameTextData.left = new FormAttachment(largestLabelControl, 10);
		nameTextData.right = new FormAttachment(100, -10);
		nameTextData.top = new FormAttachment(0, 5);
		nameText.setLayoutData(nameTextData);

		FormData descriptionLabelData = new FormData();
		descriptionLabelData.left = new FormAttachment(0, 10);
		descriptionLabelData.top = new FormAttachment(descriptionText, 0, SWT.TOP);
		label.setLayoutData(descriptionLabelData);

		FormData descriptionTextData = new FormData();
		descriptionTextData.left = new FormAttachment(largestLabelControl, 10);
		descriptionTextData.right = new FormAttachment(100, -10);
		descriptionTextData.top = new FormAttachment(nameText, 5);
		// The description is attached at both top and bottom, so it takes up any extra height;
		// everything below it is stacked upward from the include-image label, which is attached to
		// the composite's bottom edge.
		descriptionTextData.bottom = new FormAttachment(horizontalLine1, -10);
		descriptionText.setLayoutData(descriptionTextData);

		FormData line1Data = new FormData();
		line1Data.left = new FormAttachment(0, 10);
		line1Data.right = new FormAttachment(100, -10);
		line1Data.bottom = new FormAttachment(objectButton, -10);
		horizontalLine1.setLayoutData(line1Data);

		FormData selectImageLabelData = new FormData();
		selectImageLabelData.left = new FormAttachment(0, 10);
		selectImageLabelData.top = new FormAttachment(objectButton, 0, SWT.TOP);
		selectImageLabel.setLayoutData(selectImageLabelData);

		FormData previewCanvasData = new FormData();
		// Placed 50 pixels to the right of the widest radio and aligned with the top of the first
		// radio, so it sits beside the list of sources.
		previewCanvasData.left = new FormAttachment(largestButtonControl, 50);
		previewCanvasData.width = 120;
		previewCanvasData.height = 90;
		previewCanvasData.top = new FormAttachment(objectButton, 0, SWT.TOP);
		previewCanvas.setLayoutData(previewCanvasData);

		FormData objectRadioData = new FormData();
		objectRadioData.left = new FormAttachment(largestLabelControl, 10);
		// Each radio is attached by its bottom edge to the one below it, 5 pixels apart, down to
		// the cached radio.
		objectRadioData.bottom = new FormAttachment(experimentButton, -5);
		objectButton.setLayoutData(objectRadioData);

		FormData experimentRadioData = new FormData();
		experimentRadioData.left = new FormAttachment(largestLabelControl, 10);
		experimentRadioData.bottom = new FormAttachment(clipboardButton, -5);
		experimentButton.setLayoutData(experimentRadioData);

		FormData clipboardRadioData = new FormData();
		clipboardRadioData.left = new FormAttachment(largestLabelControl, 10);
		clipboardRadioData.bottom = new FormAttachment(fileButton, -5);
		clipboardButton.setLayoutData(clipboardRadioData);

		FormData fileRadioData = new FormData();
		fileRadioData.left = new FormAttachment(largestLabelControl, 10);
		fileRadioData.bottom = new FormAttachment(cachedPathButton, -5);
		fileButton.setLayoutData(fileRadioData);

		FormData cachedPathRadioData = new FormData();
		cachedPathRadioData.left = new FormAttachment(largestLabelControl, 10);
		cachedPathRadioData.bottom = new FormAttachment(horizontalLine2, -10);
		cachedPathButton.setLayoutData(cachedPathRadioData);

		FormData line2Data = new FormData();
		line2Data.left = new FormAttachment(0, 10);
		line2Data.right = new FormAttachment(100, -10);
		line2Data.bottom = new FormAttachment(accessComp, -10);
		horizontalLine2.setLayoutData(line2Data);

		FormData accessLabelData = new FormData();
		accessLabelData.left = new FormAttachment(0, 10);
		accessLabelData.top = new FormAttachment(accessComp, 0, SWT.TOP);
		accessLabel.setLayoutData(accessLabelData);

		FormData accessCompData = new FormData();
		accessCompData.left = new FormAttachment(largestLabelControl, 10);
		accessCompData.right = new FormAttachment(100, -10);
		accessCompData.bottom = new FormAttachment(horizontalLine3, -10);
		accessComp.setLayoutData(accessCompData);

		FormData publicButtonData = new FormData();
		publicButtonData.left = new FormAttachment(0);
		publicButtonData.top = new FormAttachment(0);
		publicButton.setLayoutData(publicButtonData);

		FormData privateButtonData = new FormData();
		privateButtonData.left = new FormAttachment(0);
		privateButtonData.top = new FormAttachment(publicButton, 5);
		privateButton.setLayoutData(privateButtonData);

		FormData line3Data = new FormData();
		line3Data.left = new FormAttachment(0, 10);
		line3Data.right = new FormAttachment(100, -10);
		line3Data.bottom = new FormAttachment(includeImageButton, -10);
		horizontalLine3.setLayoutData(line3Data);

		FormData includeImageData = new FormData();
		includeImageData.left = new FormAttachment(0, 10);
		includeImageData.bottom = new FormAttachment(includeImageLabel, -5);
		includeImageButton.setLayoutData(includeImageData);

		FormData includeImageLabelData = new FormData();
		includeImageLabelData.left = new FormAttachment(0, 40);
		includeImageLabelData.bottom = new FormAttachment(100);
		includeImageLabel.setLayoutData(includeImageLabelData);
	}

	public static int maxTextWidth(String[] texts) {
		int maxWidth = 0;
		// A temporary GC on the default display measures each string in the dialog font and is
		// disposed before the method returns; an empty array gives 0.
		GC gc = new GC(Display.getDefault());
		gc.setFont(JFaceResources.getDialogFont());
		for (String text : texts) {
			Point p = gc.textExtent(text);
			if (p.x > maxWidth) {
				maxWidth = p.x;
			}
		}
		gc.dispose();
		return maxWidth;
	}

	/**
	 * Returns name entered by user.
	 * 
	 * @return name.
	 */
	public String getName() {
		return this.nameText.getText();
	}
	
	public void setName(String name) {
		this.nameText.setText(name);
		// Setting a name also re-enables the field.
		this.nameText.setEnabled(true);
	}

	public Integer getSourceId() {
		return sourceId;
	}

	public void setSourceId(Integer sourceId) {
		this.sourceId = sourceId;
	}

	/**
	 * Returns description entered by user.
	 * 
	 * @return description.
	 */
	public String getDescription() {
		return this.descriptionText.getText();
	}

	public void setDescription(String description) {
		this.descriptionText.setText(description);
	}

	/**
	 * Returns access mode selected by user (public or private).
	 * 
	 * @return access mode: <b>public</b> or <b>private</b>.
	 */
	public String getAccess() {
		// Any state where public is not selected, including neither radio being selected, reports
		// private.
		return this.publicButton.getSelection() ? RTMClient.MODEL_ACCESS_PUBLIC : RTMClient.MODEL_ACCESS_PRIVATE;
	}

	public void setAccess(String access) {
		// A value that matches neither constant leaves both radios unselected, which getAccess
		// then reads as private.
		publicButton.setSelection(RTMClient.MODEL_ACCESS_PUBLIC.equals(access));
		privateButton.setSelection(RTMClient.MODEL_ACCESS_PRIVATE.equals(access));
	}

	public void updateFromExperiment(IExperiment experiment) {
		if (experiment instanceof Experiment) {
			final Experiment exp = (Experiment) experiment;
			// Previews are rendered only for a concrete Experiment whose frame area is positive;
			// for example, 800 by 600 gives 480000. Otherwise the two path fields keep whatever an
			// earlier call stored, and the buttons below are enabled from those values.
			if ((exp.getFrame().getWidth() * exp.getFrame().getHeight()) > 0) {
				this.experimentImagePath = renderPreviewFile(exp, exp.getFrame().getWidth(), exp.getFrame().getHeight());
				this.objectImagePath = renderPreviewFile(exp.getActiveObjectClass(), exp.getFrame().getWidth(), exp.getFrame().getHeight());
			}
		}
		this.experimentButton.setEnabled(this.experimentImagePath != null);
		this.objectButton.setEnabled(this.objectImagePath != null);

		// The clipboard path is cleared on every call, so an image copied earlier is not offered
		// once the clipboard no longer holds image data.
		final Object clipData = MiremexWorkspace.getClipboard().getContents(ImageTransfer.getInstance());
		this.clipboardImagePath = null;
		if (clipData instanceof ImageData) {
			try {
				final ImageData imageData = (ImageData) clipData;
				ImageLoader loader = new ImageLoader();
				loader.data = new ImageData[] { imageData };

				// The clipboard image is written both as PNG and as JPEG and the smaller file is
				// kept. With a 120 KB PNG and a 40 KB JPEG the JPEG is used, and on equal sizes
				// the PNG wins. Any failure is logged and leaves the clipboard option disabled.
				final File pngFile = File.createTempFile("rtm", ".png"); //$NON-NLS-1$ //$NON-NLS-2$
				loader.save(pngFile.getAbsolutePath(), SWT.IMAGE_PNG);
				final File jpgFile = File.createTempFile("rtm", ".jpg"); //$NON-NLS-1$ //$NON-NLS-2$
				loader.save(jpgFile.getAbsolutePath(), SWT.IMAGE_JPEG);
				if (pngFile.canRead() && jpgFile.canRead()) {
					this.clipboardImagePath = jpgFile.length() < pngFile.length() ? jpgFile.getAbsolutePath() : pngFile.getAbsolutePath();
				}
			} catch (Exception ex) {
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), ex);
			}
		}
		this.clipboardButton.setEnabled(this.clipboardImagePath != null);

		// setCachedImagePath must be called before this method for the cached option to be shown
		// and preselected.
		final boolean hasCachedImage = (this.cachedImagePath != null);
		this.cachedPathButton.setVisible(hasCachedImage);
		
		// check default selection
		if (this.objectButton.isEnabled()) {
			this.objectButton.setSelection(!hasCachedImage);
			this.experimentButton.setSelection(false);
		} else {
			this.objectButton.setSelection(false);
			this.experimentButton.setSelection(!hasCachedImage);
		}
		this.clipboardButton.setSelection(false);
		this.fileButton.setSelection(false);
		this.cachedPathButton.setSelection(hasCachedImage);

		// The preview follows the same choice; when that path is null the Image constructor fails,
		// the error is logged and the previous preview stays.
		loadPreview(hasCachedImage ? this.cachedImagePath : this.objectButton.getSelection() ? this.objectImagePath : this.experimentImagePath);
	}

	/**
	 * Rasterizes the element's children over the region from (0, 0) to (w, h), writes the result
	 * as PNG and JPEG temporary files and returns the path of the smaller one. Returns null when
	 * the element has no children, when either file cannot be read back, or when anything throws;
	 * once a rasterizer has been created, it is disposed in every case.
	 */
	private String renderPreviewFile(AbstractContainerElement elem, double w, double h) {
		Collection children = ModelUtilities.getChildren(elem);
		if (children.size() > 0) {
			OMRasterizer rasterizer = null;
			try {
				rasterizer = OMRasterizerFactory.createRasterizer(children);
				final Image im = rasterizer.createSWTImageCropped(0.0, 0.0, w, h);
				ImageLoader loader = new ImageLoader();
				loader.data = new ImageData[] { im.getImageData() };

				final File pngFile = File.createTempFile("rtm", ".png"); //$NON-NLS-1$ //$NON-NLS-2$
				loader.save(pngFile.getAbsolutePath(), SWT.IMAGE_PNG);
				final File jpgFile = File.createTempFile("rtm", ".jpg"); //$NON-NLS-1$ //$NON-NLS-2$
				loader.save(jpgFile.getAbsolutePath(), SWT.IMAGE_JPEG);
				if (pngFile.canRead() && jpgFile.canRead()) {
					return jpgFile.length() < pngFile.length() ? jpgFile.getAbsolutePath() : pngFile.getAbsolutePath();
				}
			} catch (Throwable ex) {
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), String.format("Error during image creating!"), ex); //$NON-NLS-1$
			} finally {
				if (rasterizer != null) {
					rasterizer.dispose();
				}
			}
		}
		return null;
	}
	
	/**
	 * @param cachedImagePath the cachedImagePath to set
	 */
	public void setCachedImagePath(String cachedImagePath) {
		this.cachedImagePath = cachedImagePath;
	}
	
	private void loadPreview(String path) {
		Image img = null;
		try {
			// Any load failure, including a null or unreadable path, is logged and leaves img
			// null.
			img = new Image(getDisplay(), path);
		} catch (Exception ex) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), ex);
		}
		// The old preview is disposed only after the new image loads, so a failed load keeps the
		// current preview on screen.
		if (img != null && !img.isDisposed()) {
			if (previewImage != null && !previewImage.isDisposed()) {
				previewImage.dispose();
			}
			previewImage = img;
			previewCanvas.redraw();
		}
	}
	
	/**
	 * Whether the chosen image is the user's own file, and not one made for the preview.
	 */
	public boolean isFileImageSelected() {
		return fileButton.getSelection();
	}

	/**
	 * @return the selectedImagePath
	 */
	public String getSelectedImagePath() {
		// The radios are checked in this order; when none of the four visible source radios is
		// selected, the cached path is returned, which may be null.
		if (experimentButton.getSelection()){
			return experimentImagePath;
		} else if (objectButton.getSelection()) {
			return objectImagePath;
		} else if (clipboardButton.getSelection()) {
			return clipboardImagePath;
		} else if (fileButton.getSelection()) {
			return browsedImagePath;
		} else {
			return cachedImagePath;
		}
	}

	/**
	 * @return whether the include-image option is selected
	 */
	public boolean isIncludeImage() {
		return includeImageButton.getSelection();
	}
	
	public void setIncludeImage(boolean includeImage) {
		includeImageButton.setSelection(includeImage);
	}
	
	/**
	 * Returns the control with the largest preferred width; on ties the first one wins, and it
	 * returns null when no control has a positive width.
	 */
	private static Control largestControl(Control... controls) {
		int width = 0;
		Control largest = null;
		for (Control control : controls) {
			int w = control.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
			if (w > width) {
				width = w;
				largest = control;
			}
		}
		return largest;
	}
}
