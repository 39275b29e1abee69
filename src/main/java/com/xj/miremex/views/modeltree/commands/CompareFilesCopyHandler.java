/*
 * Copy handler that skips, without asking, files whose content already matches the target and asks
 * the user before overwriting any other file.
 */
package com.xj.miremex.views.modeltree.commands;

import com.xj.miremex.application.MireMexUIPlugin;
import com.miremex.ui.DialogMessages;
import com.xj.miremex.util.ErrorHandlingUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class CompareFilesCopyHandler implements ICopyHandler {
  private static final int BUFFER_SIZE = 64 * 1024;

  @Override
  public boolean overwrite(File source, File target) {
    // Identical content returns false so the copy is skipped without a dialog; for differing files
    // the user's yes or no decides.
    if (!contentsEqual(source, target)) {
      Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
      return MessageDialog.openQuestion(shell, DialogMessages.OVERWRITE_TITLE, String.format(DialogMessages.OVERWRITE_MESSAGE, target.getName()));
    }
    else
      return false;
  }

  @SuppressWarnings("resource")
  private static boolean contentsEqual(File file1, File file2) {
    // Different lengths settle the question without reading either file.
    if (file1.length() != file2.length()) {
      return false;
    }

    // Stays false when a stream cannot be opened or read, so overwrite then treats the files as
    // different and asks the user.
    boolean streamsAreEqual = false;
    FileInputStream fis1 = null;
    FileInputStream fis2 = null;

    try {
      fis1 = new FileInputStream(file1);
      fis2 = new FileInputStream(file2);
      byte[] chunkBytes1 = new byte[BUFFER_SIZE];
      byte[] chunkBytes2 = new byte[BUFFER_SIZE];

      int chunkSize1;
      int chunkSize2;
      // Reads both files in 64 KB chunks and stops at the first mismatch or the first chunk
      // shorter than the buffer. E.g. two 150 KB files read 65536, 65536 and 22528 bytes, and the
      // loop ends after the third read.
      do {
        chunkSize1 = fis1.read(chunkBytes1);
        chunkSize2 = fis2.read(chunkBytes2);
        streamsAreEqual = chunkSize1 == chunkSize2 && Arrays.equals(chunkBytes1, chunkBytes2);
      } while (streamsAreEqual && chunkSize1 == BUFFER_SIZE);
    }
    catch (FileNotFoundException e) {
      ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
    }
    catch (IOException e) {
      ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
    }
    finally {
      try {
        if (fis1 != null) fis1.close();
      }
      catch (IOException e) {
        ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
      }
      try {
        if (fis2 != null) fis2.close();
      }
      catch (IOException e) {
        ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
      }
    }

    return streamsAreEqual;
  }
}
