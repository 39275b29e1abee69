/*
 * Plain stand-in of part of the MireMex code generator (com.xj.miremex.codegen), which is not in
 * this repository.
 */
package com.xj.miremex.codegen.markup;

import com.xj.miremex.codegen.SourceManager;
import com.xj.miremex.objectmodel.elements.AbstractModelElement;
import com.xj.miremex.objectmodel.elements.MiremexWorkspace;
import com.xj.miremex.objectmodel.elements.Model;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.text.Position;

/**
 * The markers of the generated sources: which region of a source holds the code of which element.
 * The generator writes each marker into the source as a pair of comments around the region,
 * {@code /*<<id:property*}{@code /} before it and {@code /*>>id:property*}{@code /} after it, so the
 * markers are read back from the current text of a source, and from the sources left on disk by
 * an earlier session ({@link #restoreMarkers()}).
 */
public final class GlobalMarkerStorage {

    private static final Pattern MARK = Pattern.compile("/\\*(<<|>>)(\\d+):([^*]*)\\*/"); //$NON-NLS-1$

    /** The markers read from the sources on disk, by the workspace path of each source. */
    private static final Map<IPath, List<ISourceMarker>> restored = new HashMap<IPath, List<ISourceMarker>>();

    private GlobalMarkerStorage() {
    }

    /**
     * The comment that the generator writes before a region.
     */
    public static String beginMark(AbstractModelElement element, String propertyName) {
        return "/*<<" + element.getId() + ':' + (propertyName == null ? "" : propertyName) + "*/"; //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * The comment that the generator writes after a region.
     */
    public static String endMark(AbstractModelElement element, String propertyName) {
        return "/*>>" + element.getId() + ':' + (propertyName == null ? "" : propertyName) + "*/"; //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * The marker of the element's property in the source: found in the current text of the
     * resource, else among those restored from the disk.
     *
     * @param propertyName the property, or null for the class body of the element
     * @return the marker, or null when the source has none for them
     */
    public static ISourceMarker getMarker(JavaResource resource, AbstractModelElement element, String propertyName) {
        if (resource == null || element == null) {
            return null;
        }
        ISourceMarker marker = find(parseMarkers(resource.getMasterDocument().get()), element.getId(), propertyName);
        if (marker == null && resource.getSourceFile() != null) {
            synchronized (restored) {
                List<ISourceMarker> markers = restored.get(resource.getSourceFile().getFullPath());
                if (markers != null) {
                    marker = find(markers, element.getId(), propertyName);
                }
            }
        }
        return marker;
    }

    /**
     * Reads the markers of the sources that the open models have on disk, generated in an earlier
     * session.
     */
    public static void restoreMarkers() throws CoreException, IOException {
        Map<IPath, List<ISourceMarker>> found = new HashMap<IPath, List<ISourceMarker>>();
        for (Model model : MiremexWorkspace.getWorkspace().getModels()) {
            read(model.getSourceManager(), found);
            read(model.getSourceManagerForBuild(), found);
        }
        synchronized (restored) {
            restored.clear();
            restored.putAll(found);
        }
    }

    private static void read(SourceManager manager, Map<IPath, List<ISourceMarker>> found) throws CoreException, IOException {
        IFolder folder = manager.getEclipseProject().getFolder(SourceManager.SOURCE_FOLDER);
        if (!folder.exists()) {
            return;
        }
        List<IFile> files = new ArrayList<IFile>();
        folder.accept(resource -> {
            if (resource.getType() == IResource.FILE && "java".equals(resource.getFileExtension())) { //$NON-NLS-1$
                files.add((IFile) resource);
            }
            return true;
        });
        for (IFile file : files) {
            try (InputStream in = file.getContents(true)) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                in.transferTo(bytes);
                found.put(file.getFullPath(), parseMarkers(bytes.toString(file.getCharset())));
            }
        }
    }

    /**
     * The markers written into a source text, in the order of their regions.
     */
    public static List<ISourceMarker> parseMarkers(String text) {
        List<ISourceMarker> markers = new ArrayList<ISourceMarker>();
        Map<String, Integer> open = new HashMap<String, Integer>();
        Matcher matcher = MARK.matcher(text);
        while (matcher.find()) {
            String key = matcher.group(2) + ':' + matcher.group(3);
            if ("<<".equals(matcher.group(1))) { //$NON-NLS-1$
                open.put(key, matcher.end());
            } else {
                Integer start = open.remove(key);
                if (start != null) {
                    String property = matcher.group(3);
                    markers.add(new SourceMarker(new Position(start, matcher.start() - start), Long.parseLong(matcher.group(2)),
                            property.length() == 0 ? null : property));
                }
            }
        }
        Collections.sort(markers, (a, b) -> a.getPosition().getOffset() - b.getPosition().getOffset());
        return markers;
    }

    private static ISourceMarker find(List<ISourceMarker> markers, long elementId, String propertyName) {
        for (ISourceMarker marker : markers) {
            if (marker.getElementId() == elementId
                    && (propertyName == null ? marker.getPropertyName() == null : propertyName.equals(marker.getPropertyName()))) {
                return marker;
            }
        }
        return null;
    }

    /**
     * A marker as read from a source text.
     */
    private static final class SourceMarker implements ISourceMarker {
        private final Position position;
        private final long elementId;
        private final String propertyName;

        SourceMarker(Position position, long elementId, String propertyName) {
            this.position = position;
            this.elementId = elementId;
            this.propertyName = propertyName;
        }

        @Override
        public Position getPosition() {
            return position;
        }

        @Override
        public long getElementId() {
            return elementId;
        }

        @Override
        public String getPropertyName() {
            return propertyName;
        }
    }
}
