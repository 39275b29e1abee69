/*
 * Hosts an agent-creation wizard whose pages come from AgentWizardPages. Those pages share one
 * AgentCreationModel, which callers read back through getSettings. On every page change the
 * outgoing page is deactivated and the incoming page is refreshed, and finishing refreshes every
 * page once more before returning true.
 */
package com.miremex.ui;

import com.xj.miremex.objectmodel.elements.ActiveObjectClass;
import com.xj.miremex.objectmodel.elements.agents.FakeAgent;

import java.util.Set;

import org.eclipse.jface.dialogs.IPageChangingListener;
import org.eclipse.jface.dialogs.PageChangingEvent;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;

public class ActiveObjectClassWizard extends Wizard {

    public static final int WIDTH = 780;
    public static final int HEIGHT = 420;
    private AgentWizardPages pages;
    /**
     * Both casts assume that every page AgentWizardPages supplies is a NumberedWizardPage and an
     * OwnedPage; any other page type would throw ClassCastException on navigation.
     */
    private IPageChangingListener pageChangingListener = new IPageChangingListener() {

        @Override
        public void handlePageChanging(final PageChangingEvent event) {
            ((NumberedWizardPage<?>) event.getCurrentPage()).onDeactivate();
            ((OwnedPage) event.getTargetPage()).refresh();
        }
    };
    private AgentCreationModel settings;

    public ActiveObjectClassWizard(final ActiveObjectClass aoc, final FakeAgent baseAgent,
            final Set<ModelLimitType> unavailableTypes, final String lastDirectory) {
        // The settings are created before the pages because the pages are built around that same
        // instance.
        this.settings = new AgentCreationModel(aoc.getModel(), aoc, unavailableTypes,
                lastDirectory);
        this.pages = new AgentWizardPages(baseAgent, aoc, this.settings);
        setWindowTitle(UiMessages.AGENT_WIZARD_TITLE);
    }

    public boolean canFinish() {
        return super.canFinish();
    }

    @Override
    public void addPages() {
        for (final IWizardPage page : this.pages.getPages()) {
            this.addPage(page);
        }
        ((WizardDialog) getContainer()).addPageChangingListener(this.pageChangingListener);
    }

    @Override
    public boolean performFinish() {
        // Every page must implement OwnedPage, or finishing throws ClassCastException.
        for (final IWizardPage page : getPages()) {
            ((OwnedPage) page).refresh();
        }
        return true;
    }

    @Override
    public IWizardPage getNextPage(IWizardPage page) {
        // These two page types choose their own successor; other pages use super, which returns
        // the page added next in addPages order.
        if (page instanceof ConfigurationPage || page instanceof ObjectClassWizardPage) {
            return page.getNextPage();
        } else {
            return super.getNextPage(page);
        }
    }

    public AgentCreationModel getSettings() {
        return this.settings;
    }
}
