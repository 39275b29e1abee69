package com.xj.miremex;

/**
 * A {@link ChangesMediatorListener} that does nothing, to extend with what a listener needs.
 */
public class ChangesMediatorAdapter implements ChangesMediatorListener {

    @Override
    public void commitChangesToModel() {
    }
}
