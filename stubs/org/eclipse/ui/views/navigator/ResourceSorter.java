/*
 * Stand-in for org.eclipse.ui.views.navigator.ResourceSorter, which the org.eclipse.ui.ide jars on
 * Maven Central no longer hold: sorts workspace resources by name. Only the members MireMex calls.
 */
package org.eclipse.ui.views.navigator;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

public class ResourceSorter extends ViewerSorter {

    /** Sorting by the resources' names. */
    public static final int NAME = 1;

    public ResourceSorter(int criteria) {
    }

    @Override
    public int compare(Viewer viewer, Object e1, Object e2) {
        if (e1 instanceof IResource && e2 instanceof IResource) {
            return getComparator().compare(((IResource) e1).getName(), ((IResource) e2).getName());
        }
        return super.compare(viewer, e1, e2);
    }
}
