/*
 * Works out which files on disk belong to a model element and copies them from the element's model
 * folder into another folder or model. getFiles picks a branch by the element's type and returns
 * paths relative to the model folder. For containers it recurses into the children and merges
 * their lists without duplicates. copyTo(File) resolves each path against the source folder and
 * copies single files or whole directories, asking an ICopyHandler before overwriting.
 * copyTo(Model) first checks that the target is a different model, then drops cached renderers for
 * the Object3D files involved. A static exclusion list, set through setExclusions, filters element
 * types for every instance and is cleared when copyTo(File) ends.
 */
package com.xj.miremex.views.modeltree.commands;

import com.xj.miremex.graphics3d.RendererRegistry;
import com.xj.miremex.objectmodel.elements.AbstractModelElement;
import com.xj.miremex.objectmodel.elements.IContainer;
import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.objectmodel.elements.graphical.connectivity.Database;
import com.xj.miremex.objectmodel.elements.graphical.connectivity.DatabaseTypeEnum;
import com.xj.miremex.objectmodel.elements.graphical.connectivity.ExcelFile;
import com.xj.miremex.objectmodel.elements.graphical.connectivity.TextFile;
import com.xj.miremex.objectmodel.elements.graphical.shapes.CADDrawing;
import com.xj.miremex.objectmodel.elements.graphical.shapes.GISShapeFile;
import com.xj.miremex.objectmodel.elements.graphical.shapes.Image;
import com.xj.miremex.objectmodel.elements.graphical.shapes.Object3D;
import com.xj.miremex.util.FileUtils;
import com.xj.miremex.util.RelativePath;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Attachment {
  /**
   * Element whose files are collected; a Model or any other IContainer stands for its whole
   * subtree.
   */
  private AbstractModelElement element;
  /**
   * Optional source model; when non-null, its folder is used instead of element.getModel() to
   * resolve relative paths, and it is handed on to child attachments.
   */
  private Model model;

  /**
   * Static, so shared by every instance; null means nothing is excluded. copyTo(File) resets it to
   * null in its finally block.
   */
  private static List<Class<?>> exclusions;

  public Attachment(AbstractModelElement element) {
    // The two-argument constructor runs this check too, so the element must belong to a model
    // whether or not one is passed.
    if (element.getModel() == null) throw new NullPointerException("Model should be not null.");
    this.element = element;
  }

  public Attachment(AbstractModelElement element, Model model) {
    this(element);
    this.model = model;
  }

  
  /**
   * Returns paths relative to the source model folder; an element of none of the listed types
   * yields an empty list. An IOException while resolving Object3D resources is swallowed, leaving
   * the list as filled so far.
   */
  public Collection<String> getFiles() {
    Collection<String> result = new ArrayList<>();

    // Exclusion is checked per element, so inside a container an excluded child drops out while
    // its siblings are still listed.
    if (isExcluded(element)) return result;

    try {
      if (element instanceof Object3D) {
        result.addAll(collectResourceFiles((Object3D) element, model != null ? model.getModelFolder() : element.getModel().getModelFolder()));
      }
      else if (element instanceof Image) {
        result.addAll(((Image) element).getImages());
      }
      else if (element instanceof CADDrawing) {
        String fileName = ((CADDrawing)element).getFileName();
        // Blank names and absolute paths are skipped, so only files stored relative to the model
        // folder are listed.
        if (fileName != null && !"".equals(fileName.trim()) && !new File(fileName).isAbsolute())
          result.add(fileName);
      }
      else if (element instanceof TextFile) {
        String fileName = ((TextFile)element).getFileName();
        if (fileName != null && !"".equals(fileName.trim()) && !new File(fileName).isAbsolute())
          result.add(fileName);
      }
      else if (element instanceof ExcelFile) {
        String fileName = ((ExcelFile)element).getFileName();
        if (fileName != null && !"".equals(fileName.trim()) && !new File(fileName).isAbsolute())
          result.add(fileName);
      }
      else if (element instanceof Database) {
        Database db = (Database)element;
        // Only the EXCEL_ACCESS database type adds a file name; any other database type adds
        // nothing.
        if (db.getDatabaseType() == DatabaseTypeEnum.EXCEL_ACCESS) {
          String fileName = db.getDbFileName();
          if (fileName != null && !"".equals(fileName.trim()) && !new File(fileName).isAbsolute())
            result.add(fileName);
        }
      }
      else if (element instanceof GISShapeFile) {
        GISShapeFile shapeFile = (GISShapeFile) element;
        // database file
        String databaseFile = shapeFile.getDbfFileName();
        if (!"".equals(databaseFile))
         result.add(databaseFile);
        // shape file
        String shFile = shapeFile.getShapeFileName();
        if (!"".equals(shFile))
          result.add(shFile);
        // shape index file
        String shxFile = shFile.replaceFirst("\\.shp$", ".ssx");
        if (!"".equals(shxFile))
          result.add(shxFile);
      }
      // add children files
      else if (element instanceof IContainer) {
        if (element instanceof Model) {
          // A Model also carries the .properties files lying directly in its folder.
          result.addAll(listPropertyFiles((Model) element));
        }
        for (AbstractModelElement e : ((IContainer) element).getChildren()) {
          // Children reuse the same model override, and the contains check keeps a file shared by
          // several children to a single entry.
          for (String entry : new Attachment(e, model).getFiles())
            if (!result.contains(entry))
              result.add(entry);
        }
        return result;
      }
    }
    catch (IOException e) {
    }
    return result;
  }

  
  /**
   * Lists names, not paths, of top-level .properties files only; File.listFiles returns null when
   * the folder is missing or unreadable, which gives an empty list.
   */
  private Collection<? extends String> listPropertyFiles(Model model) {
    List<String> result = new ArrayList<>();
    File[] content = new File(model.getModelFolder()).listFiles();
    if (content != null) {
      for (File file : content) {
        if (file.getName().endsWith(".properties"))
          result.add(file.getName());
      }
      return result;
    }
    else
      return result;
  }

  public void copyTo(File file, ICopyHandler overwriteHandler) {
    try {
      File root = new File(model != null ? model.getModelFolder() : element.getModel().getModelFolder());
      for (String entry : getFiles()) {
        File srcFile = new File(root, entry);
        File destFile = new File(file, entry);

        // An entry is skipped when the source is missing, when source and destination resolve to
        // the same canonical file, or when the destination exists and the handler declines to
        // overwrite it.
        if (!srcFile.exists() || srcFile.getCanonicalFile().equals(destFile.getCanonicalFile()) ||
            (destFile.exists() && !overwriteHandler.overwrite(srcFile, destFile)))
          continue;

        // Directories go through copyEntry, which walks their content; plain files are copied
        // directly, with the destination passed first to FileUtils.copyFile.
        if (srcFile.isDirectory())
          copyEntry(false, file, root, entry, overwriteHandler);
        else
          FileUtils.copyFile(destFile, srcFile);
      }
    }
    catch (IOException e) {
      // sneakyThrow itself throws the IOException unchanged; the throw keyword only satisfies the
      // compiler.
      throw sneakyThrow(e);
    }
    finally {
      // Exclusions therefore last for a single copy run, so callers must call setExclusions before
      // each copyTo that needs them.
      exclusions = null;
    }
  }
  
  /**
   * Copies one entry from fromRoot to toRoot. For a directory it creates the target and recurses,
   * using the directory pair as the new roots and each child's path relative to the directory. An
   * existing file is copied only if the handler agrees.
   */
  private void copyEntry(boolean isFile, File toRoot, File fromRoot, String entry, ICopyHandler handler) {
    File from = new File(fromRoot, entry);
    File to = new File(toRoot, entry);
    if (isFile) {
      if (!to.exists() || handler.overwrite(from, to))
        FileUtils.copyFile(to, from);
    }
    else {
      to.mkdirs();
      for (File file : from.listFiles()) {
        String newEntry = RelativePath.getRelativePath(from, file);
        System.out.println("Copy: " + newEntry);
        System.out.println("From: " + from);
        System.out.println("To:   " + to);
        System.out.println("--------------------------------------------------");
        copyEntry(file.isFile(), to, from, newEntry, handler);
      }
    }
  }

  /**
   * Copying into the element's own model does nothing. Afterwards the cached renderer for each
   * copied Object3D file is dropped, with Object3D children found recursively inside containers.
   */
  public void copyTo(Model model, ICopyHandler overwriteHandler) throws IOException {
    File root = resolveDestination(model);
    if (root == null) return;
    copyTo(root, overwriteHandler);
    if (element instanceof Object3D) {
      RendererRegistry.dropRendererForFile(((Object3D) element).getAbsoluteFileName());
    } else if (element instanceof IContainer) {
      for (Object3D object3d : collectObject3Ds((IContainer) element)) {
        RendererRegistry.dropRendererForFile(object3d.getAbsoluteFileName());
      }
    }
  }

  private static List<Object3D> collectObject3Ds(IContainer container) {
    List<Object3D> result = new ArrayList<>();
    for (AbstractModelElement element : container.getChildren()) {
      if (element instanceof Object3D) {
        result.add((Object3D) element);
      } else if (element instanceof IContainer) {
        result.addAll(collectObject3Ds((IContainer) element));
      }
    }
    return result;
  }
  
  private File resolveDestination(Model model) {
    if (model == null)
      throw new NullPointerException("Model cannot be null.");
    // if copied in the same model, nothing to do
    if (model.equals(this.model != null ? this.model : element.getModel()))
      return null;
    return new File(model.getModelFolder());
  }

  /**
   * Mirrors the type branches of getFiles, so a type added there belongs here as well.
   */
  public static boolean hasAttachments(AbstractModelElement element) {
    return element instanceof Object3D
        || element instanceof Image
        || element instanceof CADDrawing
        || element instanceof TextFile
        || element instanceof ExcelFile
        || element instanceof Database
        || element instanceof GISShapeFile
        || element instanceof IContainer;
  }

  /**
   * Lists the Object3D's own file and the resource files the renderer registry reports for it,
   * each rewritten relative to modelRoot; an empty file name gives an empty list.
   */
  private static List<String> collectResourceFiles(Object3D object3D, String modelRoot) throws IOException {
    List<String> result = new ArrayList<>();
    String fileName = object3D.getFileName();
    if (!"".equals(fileName)) {
      result.add(fileName);
      for (String file : RendererRegistry.getResourcesNameForX3DFile(new File(modelRoot, fileName).getAbsolutePath())) {
        result.add(RelativePath.getRelativePath(new File(modelRoot), new File(file)));
      }
    }
    return result;
  }

  /**
   * isAssignableFrom also matches subclasses, so excluding a base class excludes every element
   * type derived from it.
   */
  private static boolean isExcluded(AbstractModelElement element) {
    if (exclusions != null) {
      for (Class<?> c : exclusions) {
        if (c.isAssignableFrom(element.getClass()))
          return true;
      }
    }
    return false;
  }

  public static void setExclusions(List<Class<?>> exclude) {
    exclusions = exclude;
  }

  // rethrows a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
