package com.xj.miremex.views.properties.tabbed;

/**
 * A section contributed to MireMex's tabbed property pages: the served
 * {@link org.eclipse.ui.views.properties.tabbed.ISectionDescriptor}, whose sections are MireMex's
 * {@link AbstractPropertySection}s.
 */
public interface ISectionDescriptor extends org.eclipse.ui.views.properties.tabbed.ISectionDescriptor {

    /**
     * A new instance of the section's class.
     */
    @Override
    AbstractPropertySection getSectionClass();
}
