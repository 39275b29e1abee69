package com.miremex.ui;

import com.xj.miremex.components.palletecomposites.IGraphicsItem;
import com.xj.miremex.components.palletecomposites.IGraphicsPage;
import com.xj.miremex.components.palletecomposites.IGraphicsView;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.swt.custom.ScrolledComposite;

/**
 * Keeps the pages of pictures that an agent's appearance is chosen from, one for each kind of
 * animation, with the page shown and the picture selected on it. Showing another page scrolls
 * the list of pictures back to its top.
 */
public class GraphicsSelectionManager implements IGraphicsView {

    private final Map<AnimationPageType, IGraphicsPage> pages = new LinkedHashMap<AnimationPageType, IGraphicsPage>();
    private IGraphicsPage activePage;
    private IGraphicsItem selectedItem;
    private IGraphicsItem activatedItem;
    private ScrolledComposite scrolledComposite;

    public void addPage(AnimationPageType type, IGraphicsPage page) {
        pages.put(type, page);
    }

    /**
     * @return the page of the kind, or null when none was added
     */
    public IGraphicsPage getPage(AnimationPageType type) {
        return pages.get(type);
    }

    /**
     * The live map of the pages by kind, in the order they were added.
     */
    public Map<AnimationPageType, IGraphicsPage> getPages() {
        return pages;
    }

    /**
     * Shows the page of the kind.
     */
    public void setActivePage(AnimationPageType type) {
        setActivePage(getPage(type));
    }

    @Override
    public IGraphicsPage getActivePage() {
        return activePage;
    }

    @Override
    public void setActivePage(IGraphicsPage page) {
        activePage = page;
        if (scrolledComposite != null && !scrolledComposite.isDisposed()) {
            scrolledComposite.setOrigin(0, 0);
        }
    }

    @Override
    public IGraphicsItem getActivatedItem() {
        return activatedItem;
    }

    @Override
    public void setActivatedItem(IGraphicsItem item) {
        activatedItem = item;
    }

    @Override
    public IGraphicsItem getSelectedItem() {
        return selectedItem;
    }

    @Override
    public void setSelectedItem(IGraphicsItem item) {
        selectedItem = item;
    }

    /**
     * The scrolled list of the pictures of the page shown.
     */
    public void setScrolledComposite(ScrolledComposite scrolledComposite) {
        this.scrolledComposite = scrolledComposite;
    }
}
