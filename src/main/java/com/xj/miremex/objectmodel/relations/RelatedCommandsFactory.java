package com.xj.miremex.objectmodel.relations;

import com.xj.miremex.objectmodel.commands.ICommand;
import com.xj.miremex.objectmodel.elements.AbstractModelElement;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Makes the further commands that a change brings to the elements related to the changed one: a
 * factory stands for the change of one property, or for "Child removed".
 */
public abstract class RelatedCommandsFactory {

    private static final Map<String, RelatedCommandsFactory> factories = new HashMap<String, RelatedCommandsFactory>();

    /**
     * The factory of the change, or null when the change brings no further commands.
     */
    public static RelatedCommandsFactory get(String change) {
        return factories.get(change);
    }

    /**
     * Adds the commands that the change of the element to the value brings to the commands.
     */
    public abstract void createAdditionalCommands(AbstractModelElement element, Object value, Collection<ICommand> commands);
}
