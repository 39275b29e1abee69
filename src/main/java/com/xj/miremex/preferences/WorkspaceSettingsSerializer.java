package com.xj.miremex.preferences;

import com.xj.jdom.patch.PatchedJDOMFactory;
import com.xj.miremex.objectmodel.elements.MiremexWorkspace;
import com.xj.miremex.serialization.SerializationException;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * Reads the workspace settings kept in the preferences ("MireMex.WorkspaceSettings") into the
 * workspace. The settings are XML:
 * <pre>
 * &lt;WorkspaceSettings&gt;
 *   &lt;ExportHistory id="element id" path="last export path"/&gt;
 *   &lt;OpenModel file="model file"/&gt;            (the recent models, the last opened last)
 *   &lt;CustomProperty name="name" value="text"/&gt;
 * &lt;/WorkspaceSettings&gt;
 * </pre>
 * A custom property is kept as its text, or as the value that the serializer registered for its
 * name reads from the text.
 */
public final class WorkspaceSettingsSerializer {

    private static final WorkspaceSettingsSerializer instance = new WorkspaceSettingsSerializer();

    private final Map<String, BooleanPropertySerializer> customPropertySerializers = new HashMap<String, BooleanPropertySerializer>();

    private WorkspaceSettingsSerializer() {
    }

    public static WorkspaceSettingsSerializer getInstance() {
        return instance;
    }

    /**
     * Reads the custom property of the serializer's name with it from now on.
     */
    public synchronized void registerCustomPropertySerializer(BooleanPropertySerializer serializer) {
        customPropertySerializers.put(serializer.getPropertyName(), serializer);
    }

    /**
     * Adds the settings written in the data to those of the workspace.
     *
     * @throws SerializationException when the data is not settings
     */
    public synchronized void load(MiremexWorkspace workspace, String data) throws SerializationException {
        SAXBuilder builder = new SAXBuilder();
        builder.setFactory(new PatchedJDOMFactory());
        Document document;
        try {
            document = builder.build(new StringReader(data));
        } catch (JDOMException e) {
            throw new SerializationException("Workspace settings: " + e.getMessage(), e); //$NON-NLS-1$
        } catch (IOException e) {
            throw new SerializationException("Workspace settings: " + e.getMessage(), e); //$NON-NLS-1$
        }
        Element root = document.getRootElement();
        if (!"WorkspaceSettings".equals(root.getName())) { //$NON-NLS-1$
            throw new SerializationException("No workspace settings: <" + root.getName() + ">"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        WorkspaceSettings settings = workspace.getSettings();
        for (Object child : root.getChildren()) {
            Element xml = (Element) child;
            String name = xml.getName();
            if ("ExportHistory".equals(name)) { //$NON-NLS-1$
                try {
                    settings.addToExportHistory(Long.parseLong(xml.getAttributeValue("id")), xml.getAttributeValue("path")); //$NON-NLS-1$ //$NON-NLS-2$
                } catch (NumberFormatException e) {
                    throw new SerializationException("Export history without element id", e); //$NON-NLS-1$
                }
            } else if ("OpenModel".equals(name)) { //$NON-NLS-1$
                settings.addToOpenModelsHistory(xml.getAttributeValue("file")); //$NON-NLS-1$
            } else if ("CustomProperty".equals(name)) { //$NON-NLS-1$
                String propertyName = xml.getAttributeValue("name"); //$NON-NLS-1$
                String text = xml.getAttributeValue("value"); //$NON-NLS-1$
                BooleanPropertySerializer serializer = customPropertySerializers.get(propertyName);
                settings.setCustomProperty(propertyName, serializer == null ? text : serializer.fromString(text));
            }
        }
    }
}
