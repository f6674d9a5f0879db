package com.evrazo.jblogeditor.wp;

import org.eclipse.core.runtime.Plugin;

/**
 * The WordPress part of the editor. It shares the bundle of JBEPlugin, which starts it.
 *
 */
public class WordPressPlugin extends Plugin {

	private static WordPressPlugin plugin;

	public WordPressPlugin() {
		plugin = this;
	}

	public static WordPressPlugin getDefault() {
		return plugin;
	}
}
