package com.xj.miremex.objectmodel.elements.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.Initializer;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * Reads the definition of the class that the source text of a model's Java class declares: its
 * superclass, its fields, its methods and constructors, and its initializer blocks, each as the
 * parser gives them (with their modifiers). Only the first top-level class or interface is read;
 * its nested types are not.
 */
public class JavaClassDefinitionScanner extends ASTVisitor {

    private boolean found;
    private String superType;
    private final List<FieldDeclaration> fields = new ArrayList<FieldDeclaration>();
    private final List<MethodDeclaration> methods = new ArrayList<MethodDeclaration>();
    private final List<Initializer> initializers = new ArrayList<Initializer>();

    /**
     * Parses the text and reads the first class declared in it.
     *
     * @param text the source text of the Java class
     */
    public JavaClassDefinitionScanner(String text) {
        JavaClassTypeScanner.parseCompilationUnit(text).accept(this);
    }

    @Override
    public boolean visit(TypeDeclaration node) {
        if (found || !(node.getParent() instanceof CompilationUnit)) {
            return false;
        }
        found = true;
        if (node.getSuperclassType() != null) {
            superType = node.getSuperclassType().toString();
        }
        fields.addAll(Arrays.asList(node.getFields()));
        methods.addAll(Arrays.asList(node.getMethods()));
        for (Object declaration : node.bodyDeclarations()) {
            if (((ASTNode) declaration).getNodeType() == ASTNode.INITIALIZER) {
                initializers.add((Initializer) declaration);
            }
        }
        return false;
    }

    /**
     * @return the superclass as written after "extends", or null when the class names none
     */
    public String getSuperType() {
        return superType;
    }

    /**
     * @return the field declarations of the class, in their order
     */
    public List<FieldDeclaration> getFields() {
        return fields;
    }

    /**
     * @return the method and constructor declarations of the class, in their order
     */
    public List<MethodDeclaration> getMethods() {
        return methods;
    }

    /**
     * @return the initializer blocks of the class, static or not, in their order
     */
    public List<Initializer> getInitializers() {
        return initializers;
    }
}
