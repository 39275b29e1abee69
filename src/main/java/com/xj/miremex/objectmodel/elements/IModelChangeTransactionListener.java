package com.xj.miremex.objectmodel.elements;

/**
 * Told when a workspace transaction begins and ends (see
 * {@link MiremexWorkspace#beginTransaction()}): the changes made in between belong together, so a
 * view may wait for the end to show them. Only the outermost transaction of nested ones is told.
 */
public interface IModelChangeTransactionListener {

    /**
     * A transaction began.
     */
    void begin();

    /**
     * The transaction ended.
     */
    void end();
}
