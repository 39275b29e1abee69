package com.xj.miremex.actions.file;

import com.xj.miremex.application.MireMexUIPlugin;
import com.xj.miremex.util.ErrorHandlingUtils;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.PlatformUI;

/**
 * An entry of the "Recent models" menu: opens a model file opened before.
 */
public class OpenResentModelAction extends Action {

    private final String fileName;

    /**
     * @param index the place of the entry in the menu, from 0; the first nine get the digit
     *        after it as mnemonic
     */
    public OpenResentModelAction(String fileName, int index) {
        this.fileName = fileName;
        setId("com.xj.miremex.actions.file.OpenResentModelAction" + index); //$NON-NLS-1$
        String text = fileName.replace("&", "&&"); //$NON-NLS-1$ //$NON-NLS-2$
        setText(index < 9 ? "&" + (index + 1) + " " + text : text); //$NON-NLS-1$ //$NON-NLS-2$
        setToolTipText(fileName);
    }

    @Override
    public void run() {
        OpenProjectsJob job = new OpenProjectsJob(new String[] { fileName }, false, true);
        try {
            PlatformUI.getWorkbench().getProgressService().busyCursorWhile(job);
        } catch (InvocationTargetException e) {
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
        } catch (InterruptedException e) {
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
        }
    }
}
