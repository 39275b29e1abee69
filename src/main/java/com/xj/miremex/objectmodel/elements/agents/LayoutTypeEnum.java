package com.xj.miremex.objectmodel.elements.agents;

import com.miremex.ui.UiMessages;
import com.miremex.ui.WizardMessages;
import com.xj.miremex.objectmodel.elements.draw.util.IHumanReadable;

/**
 * How the agents of an environment are laid out at the start, with the text that names each
 * layout in the agent wizard's layout combo.
 */
public enum LayoutTypeEnum implements IHumanReadable {
    /** The model places the agents itself. */
    USER_DEF,
    /** The agents are placed at random; the default layout. */
    RANDOM,
    /** The agents are placed in order over the space. */
    ARRANGED;

    public String getText() {
        switch (this) {
        case USER_DEF:
            return UiMessages.userDefined;
        case RANDOM:
            return WizardMessages.defaultLayoutType;
        default:
            return WizardMessages.otherLayoutType;
        }
    }
}
