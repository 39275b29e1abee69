/*
 * Part of the plain stand-in for the simulation engine, which is not part of this repository
 * (see README.md): the named colours that the program itself uses.
 */
package com.xj.miremex.engine.presentation;

import java.awt.Color;

/**
 * Named colours.
 */
public final class UtilitiesColor {

    public static final Color black = new Color(0x000000);
    public static final Color dimGray = new Color(0x696969);
    public static final Color maroon = new Color(0x800000);
    public static final Color whiteSmoke = new Color(0xF5F5F5);

    private UtilitiesColor() {
    }
}
