/*
 * Builds a one-page wizard for a new library and creates the Library only when the user finishes.
 * On finish it makes the object through JavaClassFactory and copies in the name and description
 * typed on the page. A libraryName set before addPages becomes the page's prefilled default.
 * getLibrary returns null until performFinish has run.
 */
package com.miremex.ui;

import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.objectmodel.elements.library.Library;

import org.eclipse.jface.wizard.Wizard;

public class NewLibraryWizard extends Wizard {
    
    private ModelWizardPage
        namePage;  
    private Library
        library;
    private Model
        model;
    private String
        libraryName = "MyLibrary";

    
    public NewLibraryWizard(Model model) {
        this.model = model;
    }
    
    @Override
    public boolean performFinish() {
        library = (Library) JavaClassFactory.create(Library.class);
        library.setName(namePage.getEnteredName());
        library.setDescription(namePage.getEnteredDescription());
        return true;
    }

    @Override
    public void addPages() {
        super.addPages();
        setWindowTitle(UiMessages.newLibraryWizardTitle);
        namePage = new ModelWizardPage(model);
        // This must run before the page creates its controls, because that is when the page reads
        // the default name.
        namePage.setLibraryName(libraryName);
        addPage(namePage);
    }

    public String getLibraryName() {
        return libraryName;
    }

    public void setLibraryName(String libraryName) {
        this.libraryName = libraryName;
    }

    public Library getLibrary() {
        return library;
    }

}
