package com.xj.miremex;

/**
 * Listens to the {@link ChangesMediator}: told when the changes still held by an editor are to go
 * into the model.
 */
public interface ChangesMediatorListener {

    /**
     * Puts the changes that the listener holds (e.g. the text of an editor) into the model.
     */
    void commitChangesToModel();
}
