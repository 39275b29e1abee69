/*
 * A wizard page whose whole control is a progress composite. Callers move it forward through
 * setCurrentStep, and the page always lets the wizard go to the next page.
 */
package com.miremex.ui;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Composite;

public class ContentWizardPage extends WizardPage  {
  
  private ProgressComposite pageContent;
  
  public ContentWizardPage() {
    super(""); //$NON-NLS-1$
    setTitle(UiMessages.WIZARD_PAGE_TITLE);
  }

  public void createControl(Composite parent) {
    pageContent = new ProgressComposite(parent);
    setControl(pageContent);
  }
  
  public boolean canFlipToNextPage() {
    return true;
  }
  
  /**
   * createControl must run first, because pageContent stays null until then.
   */
  public void setCurrentStep(int step) {
    pageContent.setProgress(step);
  }
}
