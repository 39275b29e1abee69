/*
 * Maps an int index to a name: each ranges[j] is a {start, length} pair covering start through
 * start+length-1 and labelled values[j]. The first matching range wins, and an index outside every
 * range gives false or null.
 */
package com.miremex.ui;

/*package*/class RangeNameMap {
	private int[][] ranges;
	private String[] values;
	private String name;
	
	public RangeNameMap(final String name, final int[][] ranges, final String[] values){
		this.name = name;
		this.ranges = ranges;
		this.values = values;
	}
	
	public int[][] getRanges() {
		return ranges;
	}
	
	public String getName() {
		return name;
	}
	
	public boolean containsIndex(int i) {
		for (int j = 0; j < ranges.length; j++) {
			// For example {5, 3} covers 5, 6 and 7 but not 8.
			if (i >= ranges[j][0] && i < ranges[j][0] + ranges[j][1]) {
				return true;
			}
		}
		return false;
	}
	
	public String getNameAt(int i) {
		for (int j = 0; j < ranges.length; j++) {
			if (i >= ranges[j][0] && i < ranges[j][0] + ranges[j][1]) {
				return values[j];
			}
		}
		return null;
	}
}
