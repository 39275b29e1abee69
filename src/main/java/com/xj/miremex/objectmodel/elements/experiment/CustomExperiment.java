package com.xj.miremex.objectmodel.elements.experiment;

import com.xj.miremex.objectmodel.elements.AbstractModelElement;

/**
 * An experiment written by the user as code: the body of its run method, which creates and runs
 * the model's agents as it likes.
 */
public class CustomExperiment extends AbstractModelElement implements IExperiment {

    private String code = ""; //$NON-NLS-1$

    /**
     * @return the experiment's code, never null
     */
    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code == null ? "" : code; //$NON-NLS-1$
    }
}
