/*
 * Builds the drop-down and cascading menus of a NewModelAction, with one ActionContributionItem
 * for each of that action's sub-actions. Each menu is created when it is first requested, gets a
 * MenuShownListener that refills it every time it is shown, and is filled once right away. A
 * single items array is shared by every fill, and each fill disposes the old items and rebuilds
 * them. dispose releases whichever of the two menus exist.
 */
package com.xj.miremex.actions.createnew;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.Separator;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;

/** Concrete implementation of the {@link IMenuCreator} interface. */
class MenuCreator implements IMenuCreator
{
    /**
     * Menu returned for a Control parent, such as a toolbar drop-down; it is created once and
     * reused afterwards.
     */
    private Menu menu;
    
    /**
     * Menu returned for a parent Menu; it is rebuilt whenever a different parent asks for it.
     */
    private Menu subMenu;
    
    /**
     * Null until the first fill. After that its length stays at the number of sub-actions at that
     * time, so the refill loop depends on subActions never changing length.
     */
    private ActionContributionItem[] items;
    final NewModelAction modelAction;

    
    MenuCreator(NewModelAction action)
    {
        this.modelAction = action;
        menu = null;
        subMenu = null;
    }

    /** Dispose of system resources associated with this object. */
    public void dispose()
    {
        if (menu != null) menu.dispose();
        if (subMenu != null) subMenu.dispose();
    }

    /** Create menu listener */        
    private void attachListener(Menu menu)
    {
        menu.addMenuListener(new MenuShownListener(this, menu));
    }
    
    
    final void fillMenu(Menu menu)
    {
        // Attaching the tree selection listeners first lets the items' enabled state follow the
        // tree selection before the menu appears.
        if(!modelAction.listenerAttached){
            modelAction.setListening();
        }
       
        if (items == null){
            items = new ActionContributionItem[modelAction.subActions.length];
            for (int i = 0; i < modelAction.subActions.length; i++)
                items[i] = new ActionContributionItem(modelAction.subActions[i]);
        }else {
            for (int i = 0; i < modelAction.subActions.length; i++) {
                // The previous wrapper is disposed before it is replaced, so each refill leaves
                // only one live item per sub-action.
                items[i].dispose();
                items[i] = new ActionContributionItem(modelAction.subActions[i]);
            }
        }
        
        for (int i = 0; i < items.length; i++) {
            // Index i keeps subActions order. With eight sub-actions the items take positions 0 to
            // 7, and the separator inserted next at 1 pushes items 1 to 7 down by one.
            items[i].fill(menu, i);
        }
        
        // separate the first item from the rest
        new Separator().fill(menu, 1);
    }
    
    
    /** @see IMenuCreator#getMenu(Control) */
    public Menu getMenu(Control parent)
    {
        if (menu == null)
        {
            menu = new Menu(parent);
            attachListener(menu);
            fillMenu(menu);
        }
        return menu;
    }

    /** @see IMenuCreator#getMenu(Menu) */
    public Menu getMenu(Menu parent)
    {
        if (subMenu == null) {
            subMenu = new Menu(parent);
            attachListener(subMenu);
            fillMenu(subMenu);
            return subMenu;
        }
        // A different parent menu gets a fresh menu, which replaces the old one and is kept for
        // disposal.
        if (subMenu.getParentMenu() != parent) {
            subMenu.dispose();
            subMenu = new Menu(parent);
            attachListener(subMenu);
            fillMenu(subMenu);
            return subMenu;
        }
        return subMenu;
    }
}
