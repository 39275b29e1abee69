package com.xj.miremex.osgi;

import com.xj.miremex.views.properties.tabbed.ITabbedPropertySheetPageContributor;
import com.xj.miremex.views.properties.tabbed.PropertySheetPage;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.views.properties.IPropertySheetPage;

/**
 * A list of model elements whose selection the Properties view shows on MireMex's tabbed page,
 * as it does that of the model tree, which opens only behind the licence.
 */
public class ElementsView extends ViewPart implements ITabbedPropertySheetPageContributor {

    public static final String ID = "com.xj.miremex.osgi.ElementsView"; //$NON-NLS-1$

    private ListViewer viewer;

    /**
     * Shows the view in the active page with the elements, the first of them selected.
     */
    public static ElementsView show(Object... elements) throws PartInitException {
        ElementsView view = (ElementsView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView(ID);
        view.viewer.setInput(elements);
        view.viewer.setSelection(new StructuredSelection(elements[0]));
        return view;
    }

    @Override
    public void createPartControl(Composite parent) {
        viewer = new ListViewer(parent);
        viewer.setContentProvider(ArrayContentProvider.getInstance());
        getSite().setSelectionProvider(viewer);
    }

    public ListViewer getViewer() {
        return viewer;
    }

    @Override
    public void setFocus() {
        viewer.getControl().setFocus();
    }

    @Override
    public String getContributorId() {
        return "com.xj.miremex.properties.PropertyContributor"; //$NON-NLS-1$
    }

    @Override
    public <T> T getAdapter(Class<T> adapter) {
        return adapter == IPropertySheetPage.class ? adapter.cast(new PropertySheetPage(this)) : super.getAdapter(adapter);
    }
}
