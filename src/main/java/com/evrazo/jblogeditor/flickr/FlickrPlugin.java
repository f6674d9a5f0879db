package com.evrazo.jblogeditor.flickr;

import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * The Flickr part of the editor. It shares the bundle of JBEPlugin, which starts it.
 *
 */
public class FlickrPlugin extends AbstractUIPlugin {

	private static FlickrPlugin plugin;

	public FlickrPlugin() {
		plugin = this;
	}

	public static FlickrPlugin getDefault() {
		return plugin;
	}
}
