package com.evrazo.jblogeditor.roller;

import org.eclipse.core.runtime.Plugin;

/**
 * The Roller part of the editor. It shares the bundle of JBEPlugin, which starts it.
 *
 */
public class RollerPlugin extends Plugin {

	private static RollerPlugin plugin;

	public RollerPlugin() {
		plugin = this;
	}

	public static RollerPlugin getDefault() {
		return plugin;
	}
}
