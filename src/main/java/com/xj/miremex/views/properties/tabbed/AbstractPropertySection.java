package com.xj.miremex.views.properties.tabbed;

/**
 * A section of MireMex's tabbed property pages: the served
 * {@link org.eclipse.ui.views.properties.tabbed.AbstractPropertySection}, known by the name of the
 * section that the properties of the model elements are placed in
 * ({@link com.xj.miremex.objectmodel.elements.draw.util.SectionName}).
 */
public abstract class AbstractPropertySection extends org.eclipse.ui.views.properties.tabbed.AbstractPropertySection {

    /**
     * The section's name: the simple name of its class in upper case, its words joined with "_"
     * ("GeneralSection" is "GENERAL_SECTION"), as the {@code @Section} annotations of the model
     * elements name it.
     */
    public String getSectionId() {
        StringBuilder sb = new StringBuilder(getClass().getSimpleName());
        for (int i = 1; i < sb.length(); i++) {
            if (Character.isUpperCase(sb.charAt(i))) {
                sb.insert(i, '_');
                i++;
            }
        }
        return sb.toString().toUpperCase();
    }
}
