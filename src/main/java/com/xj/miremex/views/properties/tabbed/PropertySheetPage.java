package com.xj.miremex.views.properties.tabbed;

import com.xj.miremex.components.ICodeWizardAction;
import com.xj.miremex.internal.views.properties.tabbed.view.PropertyComposite;
import com.xj.miremex.objectmodel.elements.AbstractModelElement;

import java.util.Arrays;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

/**
 * The tabbed property page of MireMex's parts: the served {@link TabbedPropertySheetPage}, linked
 * with the code wizard, which inserts code into the code property being edited in the page.
 */
public class PropertySheetPage extends TabbedPropertySheetPage {

    private ICodeWizardAction codeWizardAction;

    private PropertyComposite propertyComposite;

    /**
     * The tab selected in the served page is told to the listeners of the page's
     * {@link PropertyComposite} by its index among the tabs shown.
     */
    public PropertySheetPage(ITabbedPropertySheetPageContributor contributor) {
        super(contributor);
        addTabSelectionListener(tab -> {
            if (propertyComposite != null) {
                propertyComposite.fireTabSelected(Arrays.asList(getActiveTabs()).indexOf(tab));
            }
        });
    }

    /**
     * Creates the page's {@link PropertyComposite}, which holds the served page's tabs and sections.
     */
    @Override
    public void createControl(Composite parent) {
        propertyComposite = new PropertyComposite(parent);
        super.createControl(propertyComposite);
    }

    /**
     * The page's {@link PropertyComposite}.
     */
    @Override
    public Control getControl() {
        return propertyComposite;
    }

    /**
     * Links the code wizard with the page. From then on a new selection tells the wizard its
     * element, with no code property being edited yet.
     */
    public void setCodeWizardAction(ICodeWizardAction codeWizardAction) {
        this.codeWizardAction = codeWizardAction;
    }

    /**
     * The code wizard linked with the page; null while none is.
     */
    public ICodeWizardAction getCodeWizardAction() {
        return codeWizardAction;
    }

    /**
     * A selection that is not structured, such as the text selected in the Java editor, is shown
     * as the structured selection that the part adapts it to, when it does.
     */
    @Override
    public void selectionChanged(IWorkbenchPart part, ISelection selection) {
        IStructuredSelection adapted = selection instanceof IStructuredSelection ? null : part.getAdapter(IStructuredSelection.class);
        if (adapted != null) {
            selection = adapted;
        }
        super.selectionChanged(part, selection);
        if (codeWizardAction != null) {
            Object first = selection instanceof IStructuredSelection ? ((IStructuredSelection) selection).getFirstElement() : null;
            codeWizardAction.selectionChanged(first instanceof AbstractModelElement ? (AbstractModelElement) first : null, null, null);
        }
    }
}
