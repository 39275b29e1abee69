package com.miremex.ui;

import com.xj.miremex.objectmodel.elements.Model;

public interface ModelSource {

    /**
     * @return The repository credentials which the model is associated with.
     */
    public SvnCredentials getRootElement();

    /**
     * @return Model to add to the repository.
     */
    public Model getModel();
}
