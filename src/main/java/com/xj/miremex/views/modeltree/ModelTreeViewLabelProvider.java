/*
 * Supplies the icon and styled text for each model tree node. getStyledText starts from the
 * element's name and adds a suffix by type: a dirty mark and version-control revisions for models,
 * the default value for parameters, shortened text for Text shapes, the active object class for
 * experiments, and endpoints for connectors. getImage tries an embedded object's library image
 * first, then a library's own icon file in the model folder, and finally the image manager's named
 * icon. Images created here are cached in this provider's ImageRegistry and released when the
 * provider is disposed.
 */
package com.xj.miremex.views.modeltree;

import com.xj.miremex.ImageManager;
import com.xj.miremex.application.MireMexUIPlugin;
import com.xj.miremex.objectmodel.elements.AbstractModelElement;
import com.xj.miremex.objectmodel.elements.ActiveObjectClass;
import com.xj.miremex.objectmodel.elements.IModelElement;
import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.objectmodel.elements.experiment.Experiment;
import com.xj.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.xj.miremex.objectmodel.elements.graphical.connections.Connector;
import com.xj.miremex.objectmodel.elements.graphical.connections.FlowStockDependenceConnection;
import com.xj.miremex.objectmodel.elements.graphical.connections.PlainDependenceConnection;
import com.xj.miremex.objectmodel.elements.graphical.shapes.Text;
import com.xj.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.xj.miremex.objectmodel.elements.library.Library;
import com.xj.miremex.objectmodel.elements.references.IReference;
import com.xj.miremex.objectmodel.elements.treegroups.AbstractGroup;
import com.miremex.ui.SvnService;

import java.io.File;
import java.util.regex.Pattern;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;
import org.tmatesoft.svn.core.SVNException;

public class ModelTreeViewLabelProvider extends LabelProvider implements DelegatingStyledCellLabelProvider.IStyledLabelProvider {

    private static final boolean debugMode = false;

    protected static final ImageManager MIREMEX_IMAGE_MANAGER = ImageManager.getInstance(MireMexUIPlugin.getDefault().getBundle());

    /**
     * Cache for images created in this class, keyed by icon name (with the 3D suffix where needed)
     * or by full icon file path.
     */
    private final ImageRegistry imageRegistry = new ImageRegistry();

    /**
     * Maximum number of symbols to be shown in text or default value in the tree
     */
    private static final int MAX_TEXT_LENGTH = 15;

    /**
     * Each endpoint is named by getName for model elements or formatName for references; any other
     * endpoint stays empty. A connector c1 from a to such a target therefore reads "c1: a - ".
     */
    private StyledString appendConnector(StyledString s, Connector connector) {
        String from = "";
        String to = "";
        if (connector.getSource() instanceof IModelElement) {
            from = ((IModelElement)connector.getSource()).getName();
        } else if (connector.getSource() instanceof IReference) {
            from = ((IReference)connector.getSource()).formatName();
        }
        if (connector.getTarget() instanceof IModelElement) {
            to = ((IModelElement)connector.getTarget()).getName();
        } else if (connector.getTarget() instanceof IReference) {
            to = ((IReference)connector.getTarget()).formatName();
        }
        s.append(": ").append(from).append(" - ").append(to);
        return s;
    }

    private StyledString appendActiveObjectClass(StyledString s, ActiveObjectClass aoc) {
        if (aoc == null) {
            return s;
        }
        return s.append(": ").append(aoc.getName());
    }

    private StyledString appendText(StyledString s, String text) {
        if (text != null) {
            // Text longer than MAX_TEXT_LENGTH keeps its first 15 characters plus an ellipsis, so
            // "abcdefghijklmnopqrst" shows as "abcdefghijklmno...".
            if (text.length() > MAX_TEXT_LENGTH) {
                text = text.substring(0, MAX_TEXT_LENGTH) + "...";
            }
        }
        return s.append(": ").append(text);
    }

    private StyledString appendParameter(StyledString s, Parameter param) {
        StyledString result = s;
        String defValue = param.getDefaultValue();
        String type = param.getType();
        // A missing or blank default value adds nothing. The length check uses the untrimmed
        // value.
        if (defValue != null && defValue.trim().length() > 0) {
            if (defValue.length() > MAX_TEXT_LENGTH) {
                defValue = defValue.substring(0, MAX_TEXT_LENGTH) + "...";
            }
            // String defaults are quoted after truncation, so the quotes enclose the ellipsis too,
            // as in "abcdefghijklmno...".
            if (type.trim().equals("String") || type.trim().equals("java.lang.String")) {
                defValue = "\"" + defValue + "\"";
            }
            result = result.append(": ").append(defValue);
        }
        return result;
    }

    /**
     * A dirty model whose SVN revision is 42 and whose working copy SVN reports as modified reads
     * ">Model*  42": the star marks unsaved changes, the revision uses the qualifier style, and
     * the leading ">" marks the local modification. A CVS revision, if present, is added at the
     * end.
     */
    private StyledString appendModelStatus(StyledString s, Model model) {
        if (model.isDirty()) {
            s = s.append("*");
        }
        String revision = model.getSvnFileRevision();
        if (revision != null) {
            s.append("  ");
            s.append(revision, StyledString.QUALIFIER_STYLER);
            if (isSvnModified(model)) {
                // StyledString has no insert, so a new string starting with ">" gets the old one
                // appended, which keeps its styles.
                s = new StyledString(">").append(s);
            }
        }        
        
        revision = model.getCvsFileRevision();
        if (revision != null) {
            s.append("  ");
            s.append(revision, StyledString.QUALIFIER_STYLER);
        }
        return s;
    }
    
    /**
     * Any SVNException counts as not modified, so the label simply leaves out the ">" mark.
     */
    private boolean isSvnModified(Model model) {
        boolean result = false;
        try {
            result = SvnService.getInstance().isModified(new File(model.getFileName()));
        } catch (SVNException e) {
            result = false;
        }
        return result;
    }

    public Image getImage(Object element) {
        // With no embedded-object library image, the lookup falls through to the steps below.
        if (element instanceof EmbeddedObject) {
            Image image = ImageManager.
                getEOLIbraryImage((EmbeddedObject) element, imageRegistry);
            if (image != null) {
                return image;
            }
        }

        if (element instanceof Library) {
            Library library = (Library) element;
            String iconFile = library.getIconFile();
            if (iconFile != null) {
                Image image;
                try {
                    String modelfolder = library.getModel().getModelFolder();
                    String fullIconFile = library.getIconFile();
                    // An empty icon path is skipped and the default icon is used.
                    if (!iconFile.equals("")) {

                        // Only the last path segment is kept and resolved inside the model folder,
                        // so dir/sub/icon.png loads as <modelFolder>/icon.png.
                        Pattern pattern = Pattern.compile(File.separator, Pattern.LITERAL);
                        String[] iconPathSegments = pattern.split(fullIconFile);
                        iconFile = iconPathSegments[iconPathSegments.length - 1];
                        String imageFile = modelfolder + File.separator + iconFile;
                        image = imageRegistry.get(imageFile);
                        if (image == null) {
                            // SWT throws when the file is missing or unreadable. The catch then
                            // clears the library's icon file, so later calls go straight to the
                            // default icon.
                            image = new Image(null, imageFile);
                            imageRegistry.put(imageFile, image);
                        }
                        if (image != null) {
                            return image;
                        }
                    }

                } catch (Exception e) {
                    System.err.println("Library image not found");
                    library.setIconFile("");
                }
            }
        }

        // Default path: the icon name comes from the image manager. Elements that need the 3D
        // overlay get their own cache key because their decorated image differs.
        String imageName = MIREMEX_IMAGE_MANAGER.findImageName(element);

        if (imageName == null) {
            System.err.println("Image name not found for " + element);
            return null;
        }
        String iconName = imageName;
        if(ImageManager.requires3DDecoration(element))
        	iconName += "_3D_Overlay";
        
        Image image = imageRegistry.get(iconName);
        if (image == null) {
            ImageDescriptor id = MIREMEX_IMAGE_MANAGER.findImage(imageName, ImageManager.ImageType.OBJECT);
            // A missing descriptor returns null without caching anything, so the lookup is tried
            // again on the next call.
            if (id == null) {
                return null;
            }
            id = MIREMEX_IMAGE_MANAGER.decorateImage(element, id);
            image = id.createImage();
            imageRegistry.put(iconName, image);
        }
        return image;
    }

    @Override
    public void dispose() {
        super.dispose();
        // Disposes every cached image, so images returned earlier must not be used after this.
        imageRegistry.dispose();
    }

    @Override
    public StyledString getStyledText(Object element) {
        // This check runs before the AbstractModelElement branch, so these connections show their
        // toString text and never the name-plus-suffix label.
        if (element instanceof PlainDependenceConnection || element instanceof FlowStockDependenceConnection) {
            return new StyledString(element.toString());
        }
        if (element instanceof AbstractModelElement) {
            StyledString styledString = new StyledString(((AbstractModelElement) element).getName());
            if (element instanceof Model) {
                styledString = appendModelStatus(styledString, (Model) element);
            } else if (element instanceof Parameter) {
                styledString = appendParameter(styledString, (Parameter) element);
            } else if (element instanceof Text) {
                styledString = appendText(styledString, ((Text) element).getText());
            } else if (element instanceof Experiment) {
                styledString = appendActiveObjectClass(styledString, ((Experiment)element).getActiveObjectClass());
            } else if (element instanceof Connector) {
                styledString = appendConnector(styledString, (Connector)element);
            }
            return styledString;
        }

        // A group that is not a model element shows only its name; any other element falls back to
        // toString.
        if (element instanceof AbstractGroup) {
            return new StyledString(((AbstractGroup)element).getName());
        }

        return new StyledString(element.toString());
    }

}
