package com.miremex.ui;

/**
 * Tagging interface without members.
 */
public interface Marker
{
}
