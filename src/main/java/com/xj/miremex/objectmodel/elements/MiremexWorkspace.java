package com.xj.miremex.objectmodel.elements;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * The models open in the running program; the root of the element tree.
 */
public final class MiremexWorkspace extends AbstractModelElement {

    private static final MiremexWorkspace workspace = new MiremexWorkspace();

    private final List<Model> models = new ArrayList<Model>();

    private MiremexWorkspace() {
    }

    public static MiremexWorkspace getWorkspace() {
        return workspace;
    }

    public Collection<Model> getModels() {
        return Collections.unmodifiableList(models);
    }
}
