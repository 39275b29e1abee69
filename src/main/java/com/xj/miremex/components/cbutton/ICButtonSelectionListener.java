package com.xj.miremex.components.cbutton;

/**
 * Listens to the clicks on a custom button ({@link WizardButton}).
 */
public interface ICButtonSelectionListener {

    /**
     * The button was clicked while enabled.
     */
    void cButtonSelected();
}
