package com.miremex.ui;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;

/**
 * Wizard page whose title starts with its place in the chain of previous pages.
 */
public abstract class NumberedWizardPage<T extends Marker> extends WizardPage implements OwnedPage<T> {

    private T owner;

    private String title;

    protected NumberedWizardPage(T owner, String pageName){
        super(pageName);
        this.owner = owner;
        this.setTitle(null);
    }

    public NumberedWizardPage(T owner, String id, String title, ImageDescriptor icon) {
        super(id, title, icon);
        this.owner = owner;
        this.setTitle(title);
    }

    @Override
    public void setTitle(String title) {
        super.setTitle(title);
        // Stores the plain title so that later renumbering does not stack up prefixes.
        this.title = title;
        updateTitleNumber();
    }

    @Override
    public void refresh(){
        updateTitleNumber();
    }

    private void updateTitleNumber(){
        int number = 0;
        IWizardPage page = this;
        // Counts this page and every earlier one, so the first page gets 1; a page with no
        // previous page is always 1.
        while(page != null){
            number++;
            page = page.getPreviousPage();
        }

        String titleText =  String.format(UiMessages.pageNumberFormat, number);

        // A blank title leaves only the number.
        if(title != null && title.trim().length() > 0){
            titleText += ". " + title;
        }

        super.setTitle(titleText);
    }

    @Override
    public T getContent() {
        return owner;
    }

    /**
     * A page is valid when it has no invalid selection.
     */
    @Override
    public boolean isValid() {
        return !hasInvalidSelection();
    }

    /**
     * @return true when something chosen on the page is not valid; false unless overridden
     */
    public boolean hasInvalidSelection() {
        return false;
    }

    /**
     * Refreshes the page; pages whose content has an initial state override this to restore it.
     */
    @Override
    public void reset() {
        refresh();
    }

    /**
     * Called when the wizard leaves the page; does nothing unless overridden.
     */
    public void onDeactivate() {
    }

    /**
     * Returns the first page of the given class, or null.
     */
    protected IWizardPage findPage(Class<? extends IWizardPage> pageClass){
        for(IWizardPage page : getWizard().getPages()){
            if(pageClass.isInstance(page)){
                return page;
            }
        }
        return null;
    }
}
