/*
 * Refreshes a menu each time SWT shows it: it runs the owning action's discard confirmation,
 * disposes every current item, and has the MenuCreator fill the menu again.
 */
package com.xj.miremex.actions.createnew;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/** Asks to discard unsaved changes and refills the menu each time it is shown. */
class MenuShownListener extends MenuAdapter
{  
    final MenuCreator creator;
    
    private final Menu menu; 
    
    MenuShownListener(MenuCreator creator, Menu menu)
    {
        super();
        this.creator = creator;
        this.menu = menu;
    }
    
    public void menuShown(MenuEvent e)
    {         
        creator.modelAction.confirmDiscard();
                
        
        // The existing entries are removed first so the refill does not add duplicates after them.
        MenuItem[] items = ((Menu)e.widget).getItems(); 
        for (int i = 0; i < items.length; i++)
            items[i].dispose();
        creator.fillMenu(this.menu);
    }
}
