/*
 * Lets the user type an element name (only when the wizard content requires a library) and pick
 * the element's appearance from a 3D palette page, a 2D palette page or "None", with a scaled
 * preview of the chosen image. Palette pages are read from XML resource paths on the first refresh
 * and registered with an inline GraphicsSelectionManager subclass. That subclass writes each
 * selection back into the wizard page's content and redraws the preview. The radio buttons and
 * refresh share one sequence: set the active page, rebuild the item list, restore the stored
 * selection, then update scrolling. SWT resources created by palette items are tracked through a
 * collector and freed in dispose together with the preview image.
 */
package com.miremex.ui;

import com.xj.miremex.components.WidgetUtils;
import com.xj.miremex.components.palletecomposites.GraphicsCompositeBuilder;
import com.xj.miremex.components.palletecomposites.IGraphicsItem;
import com.xj.miremex.components.palletecomposites.IGraphicsPage;
import com.xj.miremex.components.palletecomposites.IResourceCollector;
import com.xj.miremex.components.palletecomposites.layout.ListLayout;
import com.xj.miremex.objectmodel.elements.AbstractModelElement;
import com.xj.miremex.objectmodel.elements.Model;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Resource;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/**
 * Construction builds every widget but loads no palette items; refresh must run before the list
 * shows anything or an active page exists.
 */
public class ObjectSelectionPanel extends Composite {
    private GraphicsSelectionManager selectionManager;
    /**
     * Holds resources that palette items registered through resourceCollector; anything still here
     * when the panel is disposed gets disposed then, and being a set, repeated registrations
     * collapse into one entry.
     */
    private Set<Resource> resources = new HashSet<Resource>();
    /**
     * Handed to every item of each loaded page; null resources are ignored, and dispose removes
     * the resource from tracking before freeing it so the panel's own dispose loop will not meet
     * it again.
     */
    IResourceCollector resourceCollector = new IResourceCollector() {

        @Override
        public void collect(Resource resource) {
            if (resource != null) {
                resources.add(resource);
            }
        }

        @Override
        public void dispose(Resource resource) {
            if (resource != null) {
                resources.remove(resource);
                if (!resource.isDisposed())
                    resource.dispose();
            }
        }
    };
    private Label hintLabel;
    private GraphicsCompositeBuilder builder;
    private GridLayout itemsLayout;
    private Model model;
    private Text nameText;
    private ValidationSupport validation;
    /**
     * Runs on every Modify of nameText. Only non-empty text is copied into elementName, so
     * clearing the field keeps the last stored name. Button state is then re-evaluated, but only
     * while the container has a current page.
     */
    private Listener textListener = new Listener() {

        @Override
        public void handleEvent(Event event) {

            String t = ((Text) event.widget).getText();
            if (t != null && t.length() != 0) {
                wizardPage.getContent().elementName.set(t);
            }

            IWizardContainer wizardContainer = wizardPage.getWizard().getContainer();
            if (wizardContainer.getCurrentPage() != null)
                wizardContainer.updateButtons();
        }
    };
    private ModelWizardPage2 wizardPage;
    private Button noneButton;
    private Button page3dButton;
    private Button page2dButton;
    /**
     * The paint listener focuses the name field once and clears this flag; setting it back to true
     * makes the next paint refocus the field.
     */
    public boolean pendingFocus = true;
    /**
     * Guards refresh so the two XML pages are read and registered only once.
     */
    private boolean pagesNotLoaded = true;
    private Canvas previewCanvas = null;
    /**
     * Pixel threshold for the preview: an image whose larger side is below 100 is drawn at double
     * size, so 48x32 becomes 96x64, while 120x80 is drawn unchanged.
     */
    private int previewSize = 100;
    private Image previewImage;
    private Label nameLabel;

    public ObjectSelectionPanel(Model model, Composite parent, ModelWizardPage2 wizardPage) {
        super(parent, SWT.NONE);
        this.model = model;
        this.wizardPage = wizardPage;

        // Created before createControls, which uses it to build the validated name field.
        validation = new ValidationSupport(true);

        FormLayout layout = new FormLayout();
        layout.marginWidth = 15;
        layout.marginHeight = 15;
        setLayout(layout);
        // Relies on model, wizardPage and validation already being set, since the controls and
        // their listeners read them.
        createControls();
    }

    @Override
    public void dispose() {
        WidgetUtils.disposeCompositeChildren(this);

        Iterator iterator = selectionManager.getPages().values().iterator();
        while (iterator.hasNext()) {
            IGraphicsPage page = (IGraphicsPage) iterator.next();
            for (IGraphicsItem item : page.getItems()) {
                item.disposeResources();
            }
        }
        // The isDisposed check skips resources already freed through the item code above.
        for (Resource resource : resources) {
            if (!resource.isDisposed())
                resource.dispose();
        }

        if (previewImage != null && !previewImage.isDisposed())
            previewImage.dispose();

        super.dispose();
    }

    /**
     * Returns null when the name field was never created (libraryRequired was false) or
     * WidgetUtils.okToUse rejects it.
     */
    public String getEnteredName() {
        if (WidgetUtils.okToUse(this.nameText)) {
            return this.nameText.getText();
        } else {
            return null;
        }
    }

    /**
     * The first call loads the 2D page and then the 3D page, collapses the 3D page's sections and
     * makes it active, matching page3dButton's initial selection. Every call then rebuilds the
     * items and reapplies the stored selection to the rebuilt list.
     */
    public void refresh() {
        if (pagesNotLoaded) {
            loadPage(AnimationPageType.PAGE_2D, "/resources/pictures.xml");
            AnimationContainerPage defaultPage = loadPage(AnimationPageType.PAGE_3D, "/resources/3dobjects.xml");
            GraphicsCompositeBuilder.collapseSections(defaultPage);
            selectionManager.setActivePage(AnimationPageType.PAGE_3D);
            pagesNotLoaded = false;
        }
        refreshItems();
        restoreSelection();
        builder.updatePageScrolling(builder.getScrolledComposite(), builder.getItemsComposite());
    }

    /**
     * Takes the stored item for the active page (previewGraphics for 2D, selectedGraphics for 3D).
     * If none is stored and the content comes from a template, it searches the active page for an
     * item whose category and name match the template. On the 2D page the picture title is the
     * category; on the 3D page the model name is the category and the model title is the name.
     */
    protected void restoreSelection() {
        IGraphicsItem item = null;
        if (selectionManager.getActivePage() == selectionManager.getPage(AnimationPageType.PAGE_2D)) {
            item = wizardPage.getContent().previewGraphics.get();
        }
        if (selectionManager.getActivePage() == selectionManager.getPage(AnimationPageType.PAGE_3D)) {
            item = wizardPage.getContent().selectedGraphics.get();
        }
        if (item == null && wizardPage.getContent().fromTemplate.get() == true) {
            IGraphicsPage page = selectionManager.getActivePage();
            String category, name;
            if (page == selectionManager.getPage(AnimationPageType.PAGE_2D)) {
                category = wizardPage.getContent().template.get().getPictureTitle();
                name = wizardPage.getContent().template.get().getPictureName();
            } else {
                category = wizardPage.getContent().template.get().getModelName();
                name = wizardPage.getContent().template.get().getModelTitle();
            }
            // If the template lacks either value, nothing is selected and the current selection
            // stays.
            if (category == null || name == null) { return; }
            for (IGraphicsItem gi : page.getItems()) {
                if (gi.getCategory().equals(category) && gi.getName().equals(name)) {
                    item = gi;
                    break;
                }
            }
        }
        // When nothing is found the selection is left as it is; a found item also passes through
        // the overridden setSelectedItem, which stores it again and updates selectedElement.
        if (item != null) {
            selectionManager.setSelectedItem(item);
        }
    }

    /**
     * Negates validate(), so input counts as valid only when validate returns false.
     */
    public boolean isInputValid() {
        return !validation.validate();
    }

    /**
     * The "None" radio wins even if an item is still selected; otherwise this gives the first
     * child element of the selected item, or null when nothing is selected. The cast is
     * unconditional, so every selectable item must be an ActiveObjectPaletteItem.
     */
    public AbstractModelElement getSelectedElement() {
        ActiveObjectPaletteItem item = (ActiveObjectPaletteItem) selectionManager.getSelectedItem();
        if (WidgetUtils.okToUse(this.noneButton)) {
            if (this.noneButton.getSelection()) {
                return null;
            }
        }
        return item == null ? null : item.getFirstChildElement();
    }

    private void createControls() {
        // focus the name field once the panel is first painted
        addListener(SWT.Paint, new Listener() {

            @Override
            public void handleEvent(Event event) {
                if (pendingFocus) {
                    focusNameField();
                    pendingFocus = false;
                }
            }

        });

        // Without libraryRequired, nameLabel and nameText stay null; getEnteredName,
        // focusNameField and the layout code below all handle that case.
        if (wizardPage.getContent().libraryRequired.get()) {
            nameLabel = new Label(this, SWT.NONE);
            nameLabel.setText(UiMessages.objectNameLabel);

            // The field is prefilled with the stored element name and validated against the model
            // on each check.
            nameText = validation.createText(this, SWT.BORDER, wizardPage.getContent().elementName.get(), new StatusProvider() {

                @Override
                public IStatus getStatus() {

                    return ValueValidators.validateElementName(model, nameText.getText());
                }
            });
            nameText.addListener(SWT.Modify, textListener);
        }
        hintLabel = new Label(this, SWT.NONE);
        hintLabel.setText(UiMessages.appearanceLabel);

        page3dButton = new Button(this, SWT.RADIO);
        page3dButton.setText(UiMessages.appearance3d);
        page3dButton.setSelection(true);
        // SWT radio buttons also fire a selection event when they lose selection, so each listener
        // returns early unless its own button is now selected.
        page3dButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                if (!page3dButton.getSelection())
                    return;
                selectionManager.setActivePage(AnimationPageType.PAGE_3D);
                refreshItems();
                restoreSelection();
                builder.updatePageScrolling(builder.getScrolledComposite(), builder.getItemsComposite());
            }
        });

        page2dButton = new Button(this, SWT.RADIO);
        page2dButton.setText(UiMessages.appearance2d);
        page2dButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                if (!page2dButton.getSelection())
                    return;
                selectionManager.setActivePage(AnimationPageType.PAGE_2D);
                refreshItems();
                restoreSelection();
                builder.updatePageScrolling(builder.getScrolledComposite(), builder.getItemsComposite());
            }
        });

        noneButton = new Button(this, SWT.RADIO);
        noneButton.setText(UiMessages.appearanceNone);
        // Clearing the selection also sets selectedElement to null through the override. The list
        // is then rebuilt filtered to the "none" category and collapsed. The active page is kept
        // and no selection is restored.
        noneButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                if (!noneButton.getSelection())
                    return;
                selectionManager.setSelectedItem(null);
                refreshItems();
                builder.updatePageScrolling(builder.getScrolledComposite(), builder.getItemsComposite());
            }
        });

        // After storing the item, it records it in the content field for the active page. A null
        // item leaves both per-page fields untouched, so switching back to a page can restore its
        // earlier choice.
        selectionManager = new GraphicsSelectionManager() {

            @Override
            public void setSelectedItem(IGraphicsItem item) {
                super.setSelectedItem(item);
                if (item != null) {
                    if (selectionManager.getActivePage() == selectionManager.getPage(AnimationPageType.PAGE_2D)) {
                        wizardPage.getContent().previewGraphics.set(item);
                    }

                    if (selectionManager.getActivePage() == selectionManager.getPage(AnimationPageType.PAGE_3D)) {
                        wizardPage.getContent().selectedGraphics.set(item);
                    }
                }
                // Runs for null too, so deselecting or choosing "None" clears selectedElement.
                wizardPage.getContent().selectedElement.set(getSelectedElement());
                if (previewCanvas != null && !previewCanvas.isDisposed()) {
                    previewCanvas.redraw();
                }
            }

        };

        builder = new GraphicsCompositeBuilder(this, SWT.BORDER);
        // Gives the selection manager the builder's scrolled composite.
        selectionManager.setScrolledComposite(builder.getScrolledComposite());

        builder.addItemsComposite();
        Composite itemsComposite = builder.getItemsComposite();

        // Single column with every margin and spacing at zero, so items stack flush against each
        // other.
        itemsLayout = new GridLayout();
        itemsLayout.numColumns = 1;
        itemsLayout.marginBottom = 0;
        itemsLayout.marginTop = 0;
        itemsLayout.marginLeft = 0;
        itemsLayout.marginRight = 0;
        itemsLayout.marginHeight = 0;
        itemsLayout.marginWidth = 0;
        itemsLayout.verticalSpacing = 0;
        itemsLayout.horizontalSpacing = 0;

        itemsComposite.setLayout(itemsLayout);

        previewCanvas = new Canvas(this, SWT.BORDER);

        previewCanvas.addPaintListener(new PaintListener() {

            public void paintControl(PaintEvent e) {

                // Each paint disposes the previous preview image and builds a new one from the
                // selected item's image at index 1. With no selection or no such image, nothing is
                // drawn.
                if (selectionManager != null && selectionManager.getSelectedItem() != null
                        && selectionManager.getSelectedItem().getImage(1) != null) {
                    Image img = selectionManager.getSelectedItem().getImage(1);

                    if (previewImage != null && !previewImage.isDisposed())
                        previewImage.dispose();

                    if (Math.max(img.getBounds().width, img.getBounds().height) < previewSize)
                        // too small, increase it:
                        previewImage = new Image(Display.getCurrent(), img.getImageData()
                                .scaledTo(img.getBounds().width * 2, img.getBounds().height * 2));
                    else
                        previewImage = new Image(Display.getCurrent(), img.getImageData());

                    // Centers the image in the client area: a 96x64 image on a 300x200 canvas is
                    // drawn at (102, 68). An image larger than the canvas gets negative offsets
                    // and is clipped on both sides.
                    e.gc.drawImage(previewImage, (previewCanvas.getClientArea().width - previewImage.getBounds().width) / 2,
                            (previewCanvas.getClientArea().height - previewImage.getBounds().height) / 2);
                }

            }
        });

        // When there is no name row, the hint label keeps this empty FormData and takes the
        // default top-left position inside the margins.
        FormData d = new FormData();

        if (wizardPage.getContent().libraryRequired.get()) {
            FormData labeld = new FormData();
            nameLabel.setLayoutData(labeld);
            FormData textd = new FormData();

            // The name text begins 10px right of its label, is vertically centered on it and ends
            // at 40% of the panel width; the hint label then goes 10px below the text, aligned
            // with the label's left edge.
            textd.left = new FormAttachment(nameLabel, 10);
            textd.top = new FormAttachment(nameLabel, 0, SWT.CENTER);
            textd.right = new FormAttachment(40, 0);
            nameText.setLayoutData(textd);

            d = new FormData();
            d.left = new FormAttachment(nameLabel, 0, SWT.LEFT);
            d.top = new FormAttachment(nameText, 10);
        }

        hintLabel.setLayoutData(d);

        // Mouse-wheel events anywhere in the shell are passed to the item list's scrolled
        // composite.
        WidgetUtils.transmitMouseWheelToScroll(this.getShell(), builder.getScrolledComposite());

        // The three radios sit in a row centered on the hint label, 25px after the label and 10px
        // apart.
        d = new FormData();
        d.left = new FormAttachment(hintLabel, 25);
        d.top = new FormAttachment(hintLabel, 0, SWT.CENTER);
        page3dButton.setLayoutData(d);

        d = new FormData();
        d.left = new FormAttachment(page3dButton, 10);
        d.top = new FormAttachment(hintLabel, 0, SWT.CENTER);
        page2dButton.setLayoutData(d);

        d = new FormData();
        d.left = new FormAttachment(page2dButton, 10);
        d.top = new FormAttachment(hintLabel, 0, SWT.CENTER);
        noneButton.setLayoutData(d);

        // The item list fills the left half from 10px below the hint label to the bottom; the
        // preview fills the right half starting 20px past the middle.
        d = new FormData();
        d.left = new FormAttachment(0);
        d.right = new FormAttachment(50, 0);
        d.top = new FormAttachment(hintLabel, 10);
        d.bottom = new FormAttachment(100, 0);

        builder.getScrolledComposite().setLayoutData(d);

        d = new FormData();
        d.left = new FormAttachment(50, 20);
        d.top = new FormAttachment(hintLabel, 10);
        d.right = new FormAttachment(100);
        d.bottom = new FormAttachment(100);

        previewCanvas.setLayoutData(d);
    }

    /**
     * Builds the page from the given resource path and registers it under its type. Every item
     * gets the shared collector so resources it creates are tracked for disposal. The page is
     * returned so the caller can collapse its sections.
     */
    private AnimationContainerPage loadPage(AnimationPageType pageType, String pageFileName) {
        AnimationContainerPage page = new AnimationContainerPage(pageFileName);
        selectionManager.addPage(pageType, page);
        for (IGraphicsItem item : page.getItems()) {
            item.setResourceCollector(resourceCollector);
        }
        return page;
    }

    /**
     * Rebuilds the active page's item list from scratch: old children of the items composite are
     * disposed, the builder adds category composites with a fresh ListLayout, and the composite is
     * laid out again and redrawn.
     */
    private void refreshItems() {

        boolean collapsed = false;
        String[] categories = new String[0];
        PaletteItemTemplate template = wizardPage.getContent().template.get();
        // categories lists the categories the builder should show. "none" is used when "None" is
        // chosen. Otherwise the template's category for the active page is used, if there is one.
        // An empty array is passed when no filter applies.
        if (noneButton.getSelection()) {
            categories = new String[] { "none" };//$NON-NLS-1$
            collapsed = true;
        } else if (wizardPage.getContent().fromTemplate.get()) {
            if (selectionManager.getActivePage() == selectionManager.getPage(AnimationPageType.PAGE_2D)) {
                if (template.getPictureTitle() != null)
                    categories = new String[] { template.getPictureTitle() };
            }
            if (selectionManager.getActivePage() == selectionManager.getPage(AnimationPageType.PAGE_3D)) {
                if (template.getModelName() != null)
                    categories = new String[] { template.getModelName() };
            }
            // Follows the template's enabled flag whether or not a category was found for the
            // active page.
            collapsed = template.isEnabled();
        }
        if (builder.getItemsComposite() != null) {
            WidgetUtils.disposeCompositeChildren(builder.getItemsComposite());
        }
        // The cast holds for pages added by loadPage, the only place in this class that adds
        // pages; refresh must have run so an active page exists.
        AnimationContainerPage page = (AnimationContainerPage) selectionManager.getActivePage();
        builder.addCategoriesComposites(page, new ListLayout(), selectionManager, collapsed, categories);
        builder.getItemsComposite().layout(true, true);
        builder.getItemsComposite().redraw();
    }

    /**
     * Does nothing without a live name field; selecting all text lets typing replace the prefilled
     * name.
     */
    void focusNameField() {
        if (nameText != null && !nameText.isDisposed()) {
            nameText.setFocus();
            nameText.selectAll();
        }
    }
}
