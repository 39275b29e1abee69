package com.xj.miremex;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Links the editors that hold changes not yet in the model (e.g. the Java editor's text) with the
 * parts that need the model up to date, e.g. the property sheet when the user turns to another of
 * its tabs: those ask for the changes, and the editors put them into the model.
 */
public final class ChangesMediator {

    private static final ChangesMediator instance = new ChangesMediator();

    private final List<ChangesMediatorListener> listeners = new CopyOnWriteArrayList<ChangesMediatorListener>();

    private ChangesMediator() {
    }

    public static ChangesMediator get() {
        return instance;
    }

    public void addListener(ChangesMediatorListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ChangesMediatorListener listener) {
        listeners.remove(listener);
    }

    /**
     * Has each listener put its changes into the model, in the order they were added.
     */
    public void requestModelChangesCommit() {
        for (ChangesMediatorListener listener : listeners) {
            listener.commitChangesToModel();
        }
    }
}
