package com.xj.miremex;

/**
 * Holds the state shared by the code viewers of the property pages: whether the viewer active
 * when the models are built again keeps its caret offset rather than going back to the start of
 * its text.
 */
public final class ActiveViewerContainer {

    private static volatile boolean keepOffset;

    private ActiveViewerContainer() {
    }

    /**
     * @param keep whether the active code viewer keeps its caret offset when its text is set again
     */
    public static void setKeepOffsetFlag(boolean keep) {
        keepOffset = keep;
    }
}
