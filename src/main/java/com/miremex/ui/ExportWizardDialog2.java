/*
 * WizardDialog subclass whose only override widens finishPressed from protected to public and
 * hands it straight to the JFace implementation.
 */
package com.miremex.ui;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

public class ExportWizardDialog2 extends WizardDialog {
	
	public ExportWizardDialog2(Shell parent, IWizard wizard) {
		super(parent, wizard);
	}

	@Override
	public void finishPressed() {
	    super.finishPressed();
	}
}
