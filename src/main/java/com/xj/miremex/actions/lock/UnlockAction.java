package com.xj.miremex.actions.lock;

import com.miremex.ui.ActionLabels;

/**
 * Locking | Unlock: clears the "Lock Shape" property of the selected shapes that are locked, as
 * one command. Enabled while the selection holds such a shape.
 */
public class UnlockAction extends LockAction {

    public UnlockAction() {
        super(false, ActionLabels.unlockText, ActionLabels.unlockCommandName, "unlock"); //$NON-NLS-1$
    }
}
