/*
 * Prepares a built model folder and uploads it with its metadata through an RTMClient, reporting
 * to a progress monitor. run first reshapes the folder in place and then uploads it. A successful
 * result is kept for getUploadResult; a failed one sets the inherited errorMessage and is logged.
 * The reshaping renames three named jars, when present, to unique temporary names. It then moves
 * the lib jars up into the folder, deletes every other entry, and copies in a preview icon.
 */
package com.miremex.ui;

import com.xj.miremex.application.MireMexUIPlugin;
import com.xj.miremex.internal.wizards.exporttortm.util.RTMClient;
import com.xj.miremex.internal.wizards.exporttortm.util.UploadResult;
import com.xj.miremex.internal.wizards.exporttortm.util.UploadResultData;
import com.xj.miremex.objectmodel.elements.util.StringUtilities;
import com.xj.miremex.util.ErrorHandlingUtils;
import com.xj.miremex.util.FileUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;

public class RtmUploadTask extends RtmExportTask{

  private Integer modelId;
  private String modelName;
  private String description;
  private String[] categories;
  private String applicationArea;
  private String[] simulationMethods;
  private String[] tags;
  private String accessType;
  private double width;
  private double height;
  private int memorySize;
  private boolean uses3D;
  private String appletClassName;
  private File modelDir;
  private String previewPath;
  private File sourcesFile;
  /**
   * Set only when the server reports success; stays null after a failed upload or an exception.
   */
  private UploadResultData uploadResult;


  public RtmUploadTask(RTMClient rtmClient, Integer modelId, String modelName, String description, String[] categories,
                       String applicationArea, String[] simulationMethods, String[] tags, String accessType, double width, double height,
                       int memorySize, boolean uses3D, String appletClassName, File modelDir, String previewPath, File sourcesFile) {
    super(rtmClient);
    this.modelId = modelId;
    this.modelName = modelName;
    this.description = description;
    this.categories = categories;
    this.applicationArea = applicationArea;
    this.simulationMethods = simulationMethods;
    this.tags = tags;
    this.accessType = accessType;
    this.width = width;
    this.height = height;
    this.memorySize = memorySize;
    this.uses3D = uses3D;
    this.appletClassName = appletClassName;
    this.modelDir = modelDir;
    this.previewPath = previewPath;
    this.sourcesFile = sourcesFile;
  }

  public void run(IProgressMonitor monitor) {
    try {
      monitor.beginTask(Messages2.preparingModelFiles, IProgressMonitor.UNKNOWN);

      prepareModelFolder(modelDir, previewPath);

      monitor.beginTask(Messages2.uploadingModel, IProgressMonitor.UNKNOWN);
      UploadResult uploadResult = rtmClient.uploadModel(modelId, modelName, description, categories, applicationArea, simulationMethods,
          tags, accessType, width, height, memorySize, uses3D, appletClassName, modelDir, sourcesFile);
      if (uploadResult.isOK()) {
        this.uploadResult = uploadResult.getData();
      }  else {
        // A non-OK result throws nothing; callers see the failure only through errorMessage and a
        // null getUploadResult.
        errorMessage = translateError(uploadResult.getCode(), uploadResult.getDescription());
        ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), errorMessage + ". Error description:  " + uploadResult.getDescription());
      }
    } catch (Exception e) {
      // Any exception is wrapped in InvocationTargetException and thrown unchecked although run
      // declares nothing; monitor.done still runs in the finally block.
      throw sneakyThrow(new InvocationTargetException(e));
    } finally {
      monitor.done();
    }
  }

  public UploadResultData getUploadResult() {
    return uploadResult;
  }

  private void prepareModelFolder(File modelDir, String previewPath) throws IOException {
    // Renaming these first frees their names, so a lib jar with the same name can move up under
    // its own name; the temporary names still end in .jar, so they survive the cleanup below.
    moveToTempFile(modelDir, "model.jar");
    moveToTempFile(modelDir, "model_3d_files.jar");
    moveToTempFile(modelDir, "model_gis_files.jar");
    File libFolder = new File(modelDir, "lib");
    if (libFolder.exists() && libFolder.isDirectory()) {
      File[] jars = libFolder.listFiles(new FilenameFilter() {
        public boolean accept(File dir, String name) {
          return StringUtilities.endsWithIgnoreCase(name, ".jar");
        }
      });
      // Collisions get numbered prefixes: if a.jar is already in the folder, lib/a.jar becomes
      // _0_a.jar, or _1_a.jar if that exists too, and so on.
      for (File jar : jars) {
        File jarMoved = new File(modelDir, jar.getName());
        int i = 0;
        while (jarMoved.exists()) {
          jarMoved = new File(modelDir, "_" + i + "_" + jar.getName());
          i++;
        }
        jar.renameTo(jarMoved);
      }
    }
    // This runs after the lib jars are moved out, since deleting the lib folder would otherwise
    // take them with it; only entries whose names end in .jar remain afterwards.
    File[] files = modelDir.listFiles(new FilenameFilter() {
      public boolean accept(File dir, String name) {
        return !StringUtilities.endsWithIgnoreCase(name, ".jar");
      }
    });
    for (File file : files) {
      if(file.isDirectory()) {
        deleteRecursively(file);
      } else {
        file.delete();
      }
    }
    // The copy arguments look like (target, source); a preview path ending in .png or .jpg
    // supplies the icon file.
    if (previewPath != null) {
      if (previewPath.toLowerCase().endsWith(".png")) {
        FileUtils.copyFile(new File(modelDir, "icon.png"), new File(previewPath));
      } else if (previewPath.toLowerCase().endsWith(".jpg")) {
        FileUtils.copyFile(new File(modelDir, "icon.jpg"), new File(previewPath));
      }
    }

  }

  private void moveToTempFile(File modelDir, String modelJar) {
    File modelJarFile = new File(modelDir, modelJar);
    // A jar that is absent is skipped without error.
    if (!modelJarFile.exists()) {
      return;
    }
    try {
      // The prefix holds a random number from 1000 to 9999, e.g. rtm4821...jar; the temp file only
      // reserves a unique name in modelDir, is deleted, and the jar is renamed onto that name.
      File temp = File.createTempFile("rtm" + ((int) (1000 + Math.random() * 9000)), ".jar", modelDir);
      temp.delete();

      modelJarFile.renameTo(temp);
    } catch (IOException e) {
      throw sneakyThrow(e);
    }
  }

  private static boolean deleteRecursively(File f) {

    // Children are deleted depth first so each directory is empty when its own delete runs; the
    // result says only whether f itself was deleted, false if it never existed.
    if (f.exists()) {
      File[] files = f.listFiles();
      for (int i = 0; i < files.length; i++) {
        if (files[i].isDirectory()) {
          deleteRecursively(files[i]);
        } else {
          files[i].delete();
        }
      }
    }
    return f.delete();
  }

  /**
   * Rethrows a checked exception without declaring it.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The unchecked cast lets a checked exception, such as the IOException from moveToTempFile,
    // leave methods that do not declare it.
    throw (T) thrown;
  }
}
