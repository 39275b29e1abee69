package com.xj.miremex.objectmodel.elements.graphical.action;

import com.xj.miremex.objectmodel.elements.AbstractModelElement;
import com.xj.miremex.objectmodel.elements.IContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers of the action charts.
 */
public class ActionChartUtilities {

    private ActionChartUtilities() {
    }

    /**
     * Whether the user may delete the return block. The return that ends the main chain of a chart
     * (the chain of its next blocks, outside branches and loops) stays: the chart's function ends
     * there. Any other return may go.
     */
    public static boolean canBeDeleted(Return block) {
        if (!(block.getParent() instanceof IContainer)) {
            return true;
        }
        for (AbstractModelElement element : ((IContainer) block.getParent()).getChildren()) {
            if (element instanceof ActionChart) {
                AbstractActionElement last = (ActionChart) element;
                while (last.getNext() != null) {
                    last = last.getNext();
                }
                if (last == block) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The blocks of the chain that starts with the given one, in the order they are drawn: each
     * block, then the blocks of its branches or body, then those that follow it.
     */
    static List<AbstractActionElement> getBlocks(AbstractActionElement first) {
        List<AbstractActionElement> blocks = new ArrayList<AbstractActionElement>();
        addBlocks(first, blocks);
        return blocks;
    }

    private static void addBlocks(AbstractActionElement block, List<AbstractActionElement> blocks) {
        for (; block != null; block = block.getNext()) {
            blocks.add(block);
            if (block instanceof Decision) {
                addBlocks(((Decision) block).getTrueAction(), blocks);
                addBlocks(((Decision) block).getFalseAction(), blocks);
            } else if (block instanceof AbstractLoop) {
                addBlocks(((AbstractLoop) block).getBodyAction(), blocks);
            }
        }
    }
}
