/*
 * A wizard dialog that remembers its position and size per page name in the plugin's dialog
 * settings, and can label its buttons Yes/No. When the window opens, stored bounds are restored,
 * and defaults are used if a stored value is missing. Bounds are saved whenever cancel, finish or
 * OK is pressed, after which the page reloads its settings. The page's details are added to the
 * button bar before the standard buttons.
 */
package com.miremex.ui;

import com.xj.miremex.application.MireMexUIPlugin;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class PersistentWizardDialog extends ExportWizardDialog2 {
	
  /**
   * When true, the finish button reads "Yes" and the cancel button "No"; otherwise the finish
   * button reads "OK". It is set after the super constructor returns, before the buttons are
   * created when the dialog opens.
   */
  public boolean yesNo;
  
  public PersistentWizardDialog(Shell parentShell, IWizard newWizard) {
    super(parentShell, newWizard);
  }
	
  public PersistentWizardDialog(Shell parentShell, IWizard newWizard, boolean v) {
	  this(parentShell, newWizard);
	  yesNo = v;
  }
	
  protected void createButtonsForButtonBar(Composite parent) {
    page.createDetails(parent, this);
    super.createButtonsForButtonBar(parent);
    if (yesNo) {
	  Button button = getButton(IDialogConstants.CANCEL_ID);
	  if (button != null) {
		button.setText("No");
	  }
    }
  }
	
  @Override
  public Button createButton(Composite parent, int id, String label,
		boolean defaultButton) {
    if (id == IDialogConstants.FINISH_ID) {
	  if (yesNo) {
		label = "Yes";
	  } else {
		label = "OK";
	  }
    }
    return super.createButton(parent, id, label, defaultButton);
  }
	
  private IDialogSettings dialogSettings = MireMexUIPlugin.getDefault().getDialogSettings();
  /**
   * Field initialisers run after the super constructor, so getWizard already returns the wizard,
   * which must be a PageHostWizard or this cast throws.
   */
  private ContentWizardPage2 page = ((PageHostWizard) getWizard()).getPage();
	
  protected void cancelPressed() {
    saveBounds();
    super.cancelPressed();
  }
	
  public void finishPressed() {
    saveBounds();
    super.finishPressed();
  }
	
  protected void okPressed() {
    saveBounds();
    super.okPressed();
  }
  
  @Override
  protected Point getInitialLocation(Point initialSize) {
    try {
      // getInt throws NumberFormatException when a key was never stored, for example on first use,
      // and that falls back to the default location.
      int x = dialogSettings.getInt(page.getName() + ".location.x");
      int y = dialogSettings.getInt(page.getName() + ".location.y");
      return new Point (x, y);
    } catch (NumberFormatException e) {
      return super.getInitialLocation(initialSize);
    }
  }

  /**
   * Method declared on Window.
   */
  protected Point getInitialSize() {
    try {
      int x = dialogSettings.getInt(page.getName() + ".size.x");
      int y = dialogSettings.getInt(page.getName() + ".size.y");
      return new Point (x, y);
    } catch (NumberFormatException e) {
      return super.getInitialSize();
    }
  }
	
  /**
   * Saves under keys built from the page name, such as "<page>.location.x" and "<page>.size.y", so
   * each page keeps its own bounds.
   */
  protected void saveBounds() {
    int x = getShell().getLocation().x;
    int y = getShell().getLocation().y;
    dialogSettings.put(page.getName() + ".location.x", x);
    dialogSettings.put(page.getName() + ".location.y", y);
		
    x = getShell().getSize().x;
    y = getShell().getSize().y;
    dialogSettings.put(page.getName() + ".size.x", x);
    dialogSettings.put(page.getName() + ".size.y", y);
		
    page.loadSettings();
  }
	
}
