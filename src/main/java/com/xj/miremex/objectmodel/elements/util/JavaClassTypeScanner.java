package com.xj.miremex.objectmodel.elements.util;

import com.xj.miremex.objectmodel.elements.JavaTypeEnum;

import java.util.Map;

import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.AnnotationTypeDeclaration;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.EnumDeclaration;
import org.eclipse.jdt.core.dom.RecordDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * Finds out what kind of type the source text of a model's Java class declares: a class, an
 * interface or an enum. It is accepted by the compilation unit that {@link #parseCompilationUnit}
 * makes of the text, and reports the kind of the first top-level type declared in it.
 */
public class JavaClassTypeScanner extends ASTVisitor {

    private JavaTypeEnum type;

    /**
     * Parses the source text of a Java class with the Eclipse Java parser, at the latest Java
     * version it knows. Text with errors gives the compilation unit that the parser recovers.
     *
     * @param text the source text; null is read as empty
     * @return the compilation unit
     */
    public static ASTNode parseCompilationUnit(String text) {
        ASTParser parser = ASTParser.newParser(AST.getJLSLatest());
        parser.setKind(ASTParser.K_COMPILATION_UNIT);
        Map<String, String> options = JavaCore.getOptions();
        JavaCore.setComplianceOptions(JavaCore.latestSupportedJavaVersion(), options);
        parser.setCompilerOptions(options);
        parser.setSource((text == null ? "" : text).toCharArray()); //$NON-NLS-1$
        return parser.createAST(null);
    }

    /**
     * @return the kind of the first top-level type of the text, or null when it declares none
     */
    public JavaTypeEnum getType() {
        return type;
    }

    @Override
    public boolean visit(TypeDeclaration node) {
        return found(node, node.isInterface() ? JavaTypeEnum.INTERFACE : JavaTypeEnum.CLASS);
    }

    @Override
    public boolean visit(EnumDeclaration node) {
        return found(node, JavaTypeEnum.ENUM);
    }

    @Override
    public boolean visit(AnnotationTypeDeclaration node) {
        return found(node, JavaTypeEnum.INTERFACE);
    }

    @Override
    public boolean visit(RecordDeclaration node) {
        return found(node, JavaTypeEnum.CLASS);
    }

    /**
     * Keeps the kind of the first top-level type; nested types are not visited.
     */
    private boolean found(ASTNode declaration, JavaTypeEnum kind) {
        if (type == null && declaration.getParent() instanceof CompilationUnit) {
            type = kind;
        }
        return false;
    }
}
