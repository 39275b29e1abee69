package com.xj.miremex.internal.views.properties.tabbed.view;

import com.xj.miremex.views.properties.tabbed.AbstractPropertySection;
import com.xj.miremex.views.properties.tabbed.ISectionDescriptor;
import com.xj.miremex.views.properties.tabbed.ISelectionDescriptor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.viewers.IFilter;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.tabbed.ITabDescriptor;

/**
 * The tabs and sections contributed for a contributor id to MireMex's tabbed property pages: the
 * served registry of {@code org.eclipse.ui.views.properties.tabbed}, which reads them from the
 * extensions, with its section descriptors seen as MireMex's {@link ISectionDescriptor}s.
 */
public class TabbedPropertyRegistry extends org.eclipse.ui.internal.views.properties.tabbed.view.TabbedPropertyRegistry {

    /**
     * @param contributorId the id of the property contributor whose tabs and sections are read
     */
    public TabbedPropertyRegistry(String contributorId) {
        super(contributorId);
    }

    /**
     * All the sections contributed for the contributor id, as the extensions declare them.
     */
    public List<ISectionDescriptor> getSectionDescriptors() {
        List<ISectionDescriptor> result = new ArrayList<ISectionDescriptor>();
        for (org.eclipse.ui.views.properties.tabbed.ISectionDescriptor descriptor : readSectionDescriptors()) {
            result.add(wrap(descriptor));
        }
        return result;
    }

    /**
     * What the page shows for a selection in a part: the sections that apply to it, tab by tab.
     */
    public ISelectionDescriptor getSelectionDescriptor(IWorkbenchPart part, ISelection selection) {
        final List<ISectionDescriptor> sections = new ArrayList<ISectionDescriptor>();
        for (ITabDescriptor tab : getTabDescriptors(part, selection)) {
            for (Object descriptor : tab.getSectionDescriptors()) {
                sections.add(wrap((org.eclipse.ui.views.properties.tabbed.ISectionDescriptor) descriptor));
            }
        }
        final List<ISectionDescriptor> result = Collections.unmodifiableList(sections);
        return new ISelectionDescriptor() {
            @Override
            public List<ISectionDescriptor> getSectionDescriptors() {
                return result;
            }
        };
    }

    private static ISectionDescriptor wrap(org.eclipse.ui.views.properties.tabbed.ISectionDescriptor descriptor) {
        return descriptor instanceof ISectionDescriptor ? (ISectionDescriptor) descriptor : new SectionDescriptor(descriptor);
    }

    /**
     * A served section descriptor whose sections are MireMex's {@link AbstractPropertySection}s.
     */
    private static class SectionDescriptor implements ISectionDescriptor {

        private final org.eclipse.ui.views.properties.tabbed.ISectionDescriptor descriptor;

        SectionDescriptor(org.eclipse.ui.views.properties.tabbed.ISectionDescriptor descriptor) {
            this.descriptor = descriptor;
        }

        @Override
        public AbstractPropertySection getSectionClass() {
            return (AbstractPropertySection) descriptor.getSectionClass();
        }

        @Override
        public String getId() {
            return descriptor.getId();
        }

        @Override
        public IFilter getFilter() {
            return descriptor.getFilter();
        }

        @Override
        public List getInputTypes() {
            return descriptor.getInputTypes();
        }

        @Override
        public String getTargetTab() {
            return descriptor.getTargetTab();
        }

        @Override
        public int getEnablesFor() {
            return descriptor.getEnablesFor();
        }

        @Override
        public boolean appliesTo(IWorkbenchPart part, ISelection selection) {
            return descriptor.appliesTo(part, selection);
        }

        @Override
        public String getAfterSection() {
            return descriptor.getAfterSection();
        }

        @Override
        public String toString() {
            return descriptor.toString();
        }
    }
}
