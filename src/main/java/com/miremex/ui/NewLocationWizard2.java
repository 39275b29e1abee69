package com.miremex.ui;

import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Composite;

/**
 * Wizard that asks for the comment of a CVS commit of one file, offering the comments used before.
 * After Finish, getLocation gives the comment, which is kept among those offered next time.
 */
public class NewLocationWizard2 extends Wizard {

    private final String fileName;
    private CommentPage page;
    private String comment = ""; //$NON-NLS-1$

    /**
     * @param fileName the name of the file to commit, shown in the title
     */
    public NewLocationWizard2(String fileName) {
        this.fileName = fileName;
        setWindowTitle(ActionLabels.commitText + " " + fileName); //$NON-NLS-1$
    }

    @Override
    public void addPages() {
        page = new CommentPage();
        addPage(page);
    }

    @Override
    public boolean performFinish() {
        comment = page.panel.getLocation();
        page.panel.setLocation(comment);
        return true;
    }

    /**
     * @return the comment given, or an empty text before Finish
     */
    public String getLocation() {
        return comment;
    }

    /**
     * The one page: the comment panel.
     */
    private class CommentPage extends LayoutWizardPage {

        private LocationPanel panel;

        CommentPage() {
            super("commentPage", fileName, CheckoutWizard.wizardBanner); //$NON-NLS-1$
        }

        @Override
        public void createControl(Composite parent) {
            Composite container = createGridComposite(parent, 1);
            panel = new LocationPanel(null, null);
            panel.setDescription(ActionLabels2.LOCATION_PANEL_DESCRIPTION);
            panel.createControl(container);
            setControl(container);
        }
    }
}
