/*
 * A dialog for entering or editing a Roller blog's settings that reuses the MetaWeblog dialog and
 * supplies the Roller type label, a default XML-RPC path, the plugin and an unused default name.
 */
package com.evrazo.jblogeditor.roller;

import com.evrazo.jblogeditor.blogs.BlogFactory;
import com.evrazo.jblogeditor.metaweblog.MetaWeblogBlogInfoDialog;

import java.util.List;

import org.eclipse.core.runtime.Plugin;
import org.eclipse.swt.widgets.Shell;

public class RollerBlogInfoDialog extends MetaWeblogBlogInfoDialog {

	private static final String ROLLER_BLOG = "Roller Blog";
	
	public RollerBlogInfoDialog ( Shell parentShell, RollerBlog rollerBlog, boolean editing ) {
		super ( parentShell, ROLLER_BLOG, rollerBlog, editing );
	}
	
	/**
	 * Used when creating a blog, so there is no existing blog and editing is off.
	 */
	public RollerBlogInfoDialog ( Shell parentShell ) {
		super ( parentShell, ROLLER_BLOG, null, false );
	}

	/**
	 * Tries rollerBlog, then rollerBlog1, rollerBlog2 and so on, stopping at the first name not in
	 * the list of all blogs; if rollerBlog and rollerBlog1 are taken, the result is rollerBlog2.
	 */
	protected String getUniqueName() {
		List allBlogs = BlogFactory.getAllBlogs();
		String name = "rollerBlog";
		int i = 1;
		while ( allBlogs.contains(name)) {
			name = "rollerBlog" + (i++);
		}
		return name;
	}

	protected String getBlogType() {
		return ROLLER_BLOG;
	}

	protected String getDefaultPath() {
		return "http://www.jroller.com/xmlrpc";
	}

	protected Plugin getPlugin() {
		return RollerPlugin.getDefault();
	}
}
