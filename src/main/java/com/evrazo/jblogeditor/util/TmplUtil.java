package com.evrazo.jblogeditor.util;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Plugin;

/**
 * Finds the preview templates (templates/*.html) that a plug-in ships.
 *
 */
public class TmplUtil {

	/**
	 * The plug-in's templates as files, sorted by name; empty when it has none.
	 */
	public static List<File> loadTemplates(Plugin plugin) {
		List<File> templates = new ArrayList<File>();
		Enumeration<URL> entries = plugin.getBundle().findEntries("templates", "*.html", false); //$NON-NLS-1$ //$NON-NLS-2$
		while (entries != null && entries.hasMoreElements()) {
			try {
				templates.add(new File(FileLocator.toFileURL(entries.nextElement()).getPath()));
			} catch (IOException ecp) {
				UIUtil.log("Error Loading Template.", ecp);
			}
		}
		templates.sort(null);
		return templates;
	}

	/**
	 * The plug-in's first template with {title} and {body} filled in, or null when it has none.
	 */
	public static String fillTemplate(Plugin plugin, String title, String body) {
		List<File> templates = loadTemplates(plugin);
		if (templates.isEmpty())
			return null;
		try {
			String template = new String(Files.readAllBytes(templates.get(0).toPath()), StandardCharsets.UTF_8);
			return template.replace("{title}", title == null ? "" : title).replace("{body}", body == null ? "" : body); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (IOException ecp) {
			UIUtil.log("Error Reading Template.", ecp);
			return null;
		}
	}
}
