package com.xj.miremex.actions.code_wizard;

import com.xj.miremex.engine.internal.annotation.code_wizard.RandomDistributionEntity;

import org.eclipse.jface.viewers.LabelProvider;

/**
 * This class is used to get a label from an object.
 * 
 */
public class TreeLabelProvider extends LabelProvider {

	@Override
	public String getText(Object element) {
		// Assumes every tree element is a RandomDistributionEntity; any other element throws
		// ClassCastException.
		return ((RandomDistributionEntity) element).getReadableName();
	}

}
