package com.miremex.ui;

/**
 * A wizard page that sets up a configuration, which the agent wizard leaves for the page that it
 * names as its next.
 */
public class ConfigurationPage {
}
