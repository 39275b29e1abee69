/*
 * Ignores the viewer's input: getElements returns the distributions whatever input is given. The
 * other methods make every element a leaf with no parent.
 */
package com.xj.miremex.actions.code_wizard;

import java.util.List;

import com.xj.miremex.engine.internal.annotation.code_wizard.RandomDistributionEntity;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Gives the code wizard's tree the random distributions of
 * {@link RandomDistributionEntitiesProvider}, as a flat list read once.
 */
public class TreeContentProvider implements ITreeContentProvider {

	private Object[] entities;

	@Override
	public Object[] getElements(Object inputElement) {
		// Filled on the first call only. Later calls, and new inputs, since inputChanged keeps
		// nothing, return this same array, so later changes to the provider's list never reach it.
		if (entities == null) {
			List<RandomDistributionEntity> list = RandomDistributionEntitiesProvider.getEntities();
			entities = list.toArray();
		}
		return entities;
	}

	@Override
	public Object[] getChildren(Object parentElement) {
		return new Object[0];
	}

	@Override
	public Object getParent(Object element) {
		return null;
	}

	@Override
	public boolean hasChildren(Object element) {
		return false;
	}

	@Override
	public void dispose() {
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}
}
