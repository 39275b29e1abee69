package com.xj.miremex.actions.file;

import com.xj.miremex.actions.AbstractModelsAction;
import com.xj.miremex.actions.ActionUtilities;
import com.xj.miremex.objectmodel.elements.JavaClass;
import com.xj.miremex.objectmodel.elements.JavaTypeEnum;
import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.objectmodel.elements.util.JavaClassTypeScanner;
import com.miremex.ui.ActionLabels;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.Type;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Tools | Check Model Snapshot Support: a snapshot saves the state of a running model, so every
 * Java class of the model, which its agents may hold, must be Serializable. For each selected model
 * this lists the Java classes (not interfaces or enums, nor those left out of the build) that do
 * not declare that they implement Serializable, or says that the model can be saved in snapshots.
 */
public class CheckModelSnapshotSupportAction extends AbstractModelsAction {

    public CheckModelSnapshotSupportAction(IWorkbenchWindow window) {
        super(window);
        setId("com.xj.miremex.actions.file.CheckModelSnapshotSupportAction"); //$NON-NLS-1$
        setText(ActionLabels.checkSnapshotText);
    }

    @Override
    public void run() {
        ActionUtilities.applyChanges();
        for (Model model : models) {
            List<String> classes = findNotSerializableClasses(model);
            if (classes.isEmpty()) {
                MessageDialog.openInformation(window.getShell(), ActionLabels.checkSnapshotTitle,
                        String.format(ActionLabels.snapshotSupportedFormat, model.getName()));
            } else {
                MessageDialog.openWarning(window.getShell(), ActionLabels.checkSnapshotTitle,
                        String.format(ActionLabels.snapshotNotSupportedFormat, model.getName(), String.join("\n", classes))); //$NON-NLS-1$
            }
        }
    }

    /**
     * The names of the model's Java classes that are built and do not implement Serializable.
     */
    static List<String> findNotSerializableClasses(Model model) {
        List<String> names = new ArrayList<String>();
        for (JavaClass javaClass : model.getJavaClasses()) {
            if (!javaClass.isExcludeFromBuild() && javaClass.getType() == JavaTypeEnum.CLASS
                    && !implementsSerializable(javaClass.getText())) {
                names.add(javaClass.getName());
            }
        }
        return names;
    }

    /**
     * Whether the first top-level class of the source text names Serializable (simply or as
     * java.io.Serializable) among the interfaces it implements.
     */
    private static boolean implementsSerializable(String text) {
        final boolean[] found = new boolean[1];
        JavaClassTypeScanner.parseCompilationUnit(text == null ? "" : text).accept(new ASTVisitor() { //$NON-NLS-1$
            private boolean visited;

            @Override
            public boolean visit(TypeDeclaration node) {
                if (visited || !(node.getParent() instanceof CompilationUnit)) {
                    return false;
                }
                visited = true;
                for (Object type : node.superInterfaceTypes()) {
                    String name = ((Type) type).toString();
                    if ("Serializable".equals(name) || "java.io.Serializable".equals(name)) { //$NON-NLS-1$ //$NON-NLS-2$
                        found[0] = true;
                    }
                }
                return false;
            }
        });
        return found[0];
    }
}
