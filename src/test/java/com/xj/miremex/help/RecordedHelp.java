package com.xj.miremex.help;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.help.AbstractContextProvider;
import org.eclipse.help.IContext;
import org.eclipse.help.IHelpResource;
import org.eclipse.ui.help.AbstractHelpUI;

/**
 * The help UI of the tests: it records the help contexts that the workbench is asked to display,
 * by id, and the help resources, by address. The help plug-in's contexts are stood for by a
 * context for each id, whose text is the id.
 */
public class RecordedHelp extends AbstractHelpUI {

    /** The ids of the contexts and the addresses of the resources displayed, in order. */
    public static final List<String> DISPLAYED = new CopyOnWriteArrayList<String>();

    @Override
    public void displayContext(IContext context, int x, int y) {
        DISPLAYED.add(context.getText());
    }

    @Override
    public void displayHelp() {
    }

    @Override
    public void displayHelpResource(String href) {
        DISPLAYED.add(href);
    }

    @Override
    public boolean isContextHelpDisplayed() {
        return false;
    }

    /** A context for any id of the help plug-in. */
    public static class Contexts extends AbstractContextProvider {

        @Override
        public IContext getContext(final String id, String locale) {
            return new IContext() {
                @Override
                public String getText() {
                    return id;
                }

                @Override
                public IHelpResource[] getRelatedTopics() {
                    return new IHelpResource[0];
                }
            };
        }

        @Override
        public String[] getPlugins() {
            return new String[] {HelpManager.CORE_PACKAGE_NAME};
        }
    }
}
