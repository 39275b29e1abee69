package com.xj.miremex.objectmodel.elements;

/**
 * What the agents of a new agent type stand for in the flowcharts of a library: each usage names
 * the Java package of the library that its template needs.
 */
public enum FlowChartsUsage {
    /** Entities that pass through a process flowchart. */
    ENTITY("com.xj.miremex.libraries.processmodeling"), //$NON-NLS-1$
    /** Units of a resource pool of a process flowchart. */
    RESOURCE_UNIT("com.xj.miremex.libraries.processmodeling"), //$NON-NLS-1$
    /** Pedestrians of a pedestrian flowchart. */
    PED("com.xj.miremex.libraries.pedestrian"), //$NON-NLS-1$
    /** Cars of a rail yard flowchart. */
    RAIL_CAR("com.xj.miremex.libraries.rail"), //$NON-NLS-1$
    /** Trains of a rail yard flowchart. */
    TRAIN("com.xj.miremex.libraries.rail"); //$NON-NLS-1$

    private final String libraryPackageName;

    private FlowChartsUsage(String libraryPackageName) {
        this.libraryPackageName = libraryPackageName;
    }

    /**
     * The Java package name of the library whose flowcharts use agents of this kind.
     */
    public String getLibraryPackageName() {
        return libraryPackageName;
    }
}
