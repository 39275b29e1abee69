/*
 * Shared numeric sizes, gaps and count limits for layouts, kept as plain int constants with no
 * behavior attached.
 */
package com.miremex.ui;

/**
 * Numeric layout constants.
 * 
 */
public class LayoutConstants
{
	public static final int sizeLarge = 25;

	public static final int sizeSmall = 8;

	public static final int gapSmall = 3;

	public static final int gapMedium = 3;

	public static final int sizeMax = 50;

	public static final int minCount = 1;

	public static final int defaultCount = 2;
}
