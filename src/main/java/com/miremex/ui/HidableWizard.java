package com.miremex.ui;

/**
 * A wizard whose dialog hides when it is minimised; it then shows its state in an icon.
 */
public interface HidableWizard {

    void refreshIcon();
}
