package com.xj.miremex.objectmodel.elements;

/**
 * An element whose generated code goes to a Java package of its own, such as a model: no two of
 * them in the workspace may share the package.
 */
public interface IPackage {

    /**
     * The Java package of the generated code.
     */
    String getJavaPackageName();
}
