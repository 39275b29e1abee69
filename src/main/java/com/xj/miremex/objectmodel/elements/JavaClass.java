package com.xj.miremex.objectmodel.elements;

import com.xj.miremex.codegen.IGeneratable;
import com.xj.miremex.objectmodel.elements.library.Library;

/**
 * A Java class written by the user in a model.
 */
public class JavaClass extends AbstractModelElement implements IGeneratable {

    static {
        declareProperty(JavaClass.class, "Text", JavaClass::getText, (c, v) -> c.setText((String) v)); //$NON-NLS-1$
        declareProperty(JavaClass.class, "Java Class Type", JavaClass::getType, (c, v) -> c.setType((JavaTypeEnum) v)); //$NON-NLS-1$
    }

    private String text = ""; //$NON-NLS-1$

    /**
     * @return the source code of the class
     */
    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    private JavaTypeEnum type = JavaTypeEnum.CLASS;

    /**
     * @return the kind of type that the text declares, as last found by parsing it (a new Java
     *         class is a class), or null when the text could not be read as any
     */
    public JavaTypeEnum getType() {
        return type;
    }

    public void setType(JavaTypeEnum type) {
        this.type = type;
    }

    /**
     * The library that holds the class: the nearest library among its parents, or null for a
     * class that no library holds.
     */
    public Library getLibrary() {
        AbstractModelElement element = getParent();
        while (element != null && !(element instanceof Library)) {
            element = element.getParent();
        }
        return (Library) element;
    }

    /**
     * Lets the generated sources of the class go and makes new ones, on the files of its current
     * name; after a rename, before its source is written again.
     */
    public void recreateJavaResources() {
        Model model = getModel();
        if (model != null) {
            model.getSourceManager().recreateJavaResource(this);
            model.getSourceManagerForBuild().recreateJavaResource(this);
        }
    }
}
