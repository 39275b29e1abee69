package com.xj.miremex.objectmodel.elements.graphical.action;

import com.xj.miremex.objectmodel.support.indication.Indicator;

import java.util.ArrayList;
import java.util.List;

/**
 * A function drawn as a chart of blocks: the chart is the head of the chain of its blocks, its
 * next block being the first one run.
 */
public class ActionChart extends AbstractActionElement {

    /**
     * The problems found in the blocks of the chart, those in branches and loop bodies included.
     */
    public List<Indicator> getChildIndicators() {
        List<Indicator> indicators = new ArrayList<Indicator>();
        for (AbstractActionElement block : ActionChartUtilities.getBlocks(getNext())) {
            indicators.addAll(block.getIndicators(true));
        }
        return indicators;
    }
}
