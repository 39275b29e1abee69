package com.xj.miremex.views.properties.tabbed;

import java.util.List;

/**
 * What the tabbed property page shows for a selection: the sections that apply to it.
 */
public interface ISelectionDescriptor {

    /**
     * The {@link ISectionDescriptor}s of the sections that apply to the selection, tab by tab in
     * the order of the tabs.
     */
    List<ISectionDescriptor> getSectionDescriptors();
}
