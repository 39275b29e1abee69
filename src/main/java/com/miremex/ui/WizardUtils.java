/*
 * Static helpers for the wizards. One moves to the next page after refreshing it. The others copy
 * an element's attachment from its own model into a target model and then add the element to an
 * active object class.
 */
package com.miremex.ui;

import com.xj.miremex.application.MireMexUIPlugin;
import com.xj.miremex.objectmodel.elements.AbstractModelElement;
import com.xj.miremex.objectmodel.elements.ActiveObjectClass;
import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.xj.miremex.util.ErrorHandlingUtils;
import com.xj.miremex.views.modeltree.commands.Attachment;
import com.xj.miremex.views.modeltree.commands.CompareFilesCopyHandler;

import java.io.IOException;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.ui.PlatformUI;

public class WizardUtils {
    /**
     * The next page is cast to OwnedPage without a check, and it is refreshed before showPage so
     * that it opens with current contents.
     */
    public static void goToNextPage(IWizardPage page) {
        IWizard wizard = page.getWizard();
        IWizardPage nextPage = wizard.getNextPage(page);
        ((OwnedPage) nextPage).refresh();
        wizard.getContainer().showPage(nextPage);
    }

    public static void copyElement(Model oldModel, Model newModel, AbstractModelElement element) {
        // Nothing is copied when the element has no source model. A failed copy is logged and
        // reported in an error dialog with the exception message appended, and it is not rethrown.
        if (oldModel != null) {
            Attachment attachment = new Attachment(element, oldModel);
            try {
                attachment.copyTo(newModel, new CompareFilesCopyHandler());
            } catch (IOException e1) {
                ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e1);
                MessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), UiMessages.ERROR_TITLE, UiMessages.COPY_FAILED_MESSAGE + e1.getMessage());
            }
        }
    }

    public static void addElementToClass(ActiveObjectClass ao, AbstractModelElement element, Model model) {
        if (element == null) {
            return;
        }
        // Graphical elements are moved to the origin before they are added; an element at (120,
        // 40), for example, ends up at (0, 0).
        if (element instanceof AbstractGraphicalElement) {
            ((AbstractGraphicalElement) element).setX(0);
            ((AbstractGraphicalElement) element).setY(0);
        }
        // The source model is read from the element before ao.addModelElement is called.
        copyElement(element.getModel(), model, element);
        ao.addModelElement(element);
    }
}
