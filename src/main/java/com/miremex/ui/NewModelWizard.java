/*
 * Runs a wizard that asks for a new model's name and location and then creates the model. addPages
 * builds the page through the overridable createModelPage. performFinish validates that page,
 * copies its values into fields with readPageValues, and builds the model through the overridable
 * createModel. The getters then report the copied values and the created model. Subclasses can
 * replace the page, the title and the creation step.
 */
package com.miremex.ui;

import com.xj.miremex.application.MireMexUIPlugin;
import com.xj.miremex.objectmodel.elements.MiremexWorkspace;
import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.util.ErrorHandlingUtils;
import com.xj.miremex.views.intro.MireMexIntroPart;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.ui.PlatformUI;

public class NewModelWizard extends BaseModelWizard {
  /**
   * Model name page
   */
  protected  ModelNamePage3 modelPage;
  private Model createdModel;
  private String modelName;

  protected String description;
  protected String initialDescription;
  private String location;
  private String fileName;
  protected MiremexWorkspace workspace;
  private boolean showIntro = true; 
  protected String initialName;
  

  public NewModelWizard(MiremexWorkspace workspace, String description) {
	  // Defaults: no initial description, an empty initial name, and the intro shown.
	  this(description, null, "", true, workspace);
  }  

  public NewModelWizard(String description, String initialDescription, String initialName, boolean showIntro, MiremexWorkspace workspace){

    this.description = description;
    this.initialDescription = initialDescription;
    this.showIntro = showIntro;
    this.initialName = initialName;
    this.workspace = workspace;
    // getDefaultTitle is called while constructing, so an override runs before a subclass's own
    // fields are assigned.
    setWindowTitle(getDefaultTitle());
  }

 
  /**
   * The page's folder is kept in description, its location and file name in location and
   * fileName; getFolder, getType and getPath return them as stored.
   */
  protected void readPageValues(){
	  modelName = modelPage.getModelName();
	  description = modelPage.getFolder();
	  location = modelPage.getLocation();
	  fileName = modelPage.getFileName();
  }

  @Override
  public boolean performFinish() {
	IWizardPage page = this.getContainer().getCurrentPage();
	// An invalid current page returns false, which keeps the wizard open.
	if (page instanceof BasePage
			&& !((BasePage) page).validatePage())
		return false;
	
	// Until a finish gets this far, getName, getType and getPath return null and getFolder returns
	// the constructor's description.
	readPageValues();  
	  
    boolean modelOpened = true;
    try {
      // The page location is passed as createModel's second argument, which that method names
      // fileName.
      createdModel = createModel(modelPage.getFolder(), modelPage.getLocation());
    }
    catch (Throwable iex){
      // On failure the error is logged and shown in a dialog, and the intro stays open;
      // createdModel keeps its earlier value, null on a first finish.
      modelOpened = false;
      ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), iex);
      MessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), Messages2.errorTitle, iex.getMessage());
    }
    if (modelOpened) {
      MireMexIntroPart.closeIntroIfActive(); //close intro page
    }
    // true is returned even after a failure, so the wizard closes either way.
    return true;
  }

  @Override
  public void addPages() {
	modelPage = createModelPage(workspace, description, Messages2.newModelTitle, Messages2.newModelPageDescription, initialDescription, initialName);
    addPage(modelPage);
  }

protected ModelNamePage3 createModelPage(MiremexWorkspace workspace,
		String description, String title, String pageDescription, String initialDescription,
		String initialName) {
	return new ModelNamePage3(workspace, description, title, pageDescription, initialDescription, initialName, showIntro);
}

protected String getDefaultTitle() {
	return  Messages2.newModelTitle;
}

@Override
public Model getModel() {
return createdModel;
}

protected Model createModel(String folder, String fileName) {
	return ModelFactory.createModel(folder, fileName);
	}


@Override
public String getName() {
	return modelName;
}


public String getFolder() {
	return description;
}

public String getType() {
	return this.location;
}

@Override
public String getPath(){
  return this.fileName;
}


}
