package com.evrazo.jblogeditor.blogs;

import org.eclipse.swt.widgets.Shell;
import org.w3c.dom.Element;

/**
 * A type of blog, registered through the extension point com.evrazo.jblogeditor.BlogProvider.
 *
 */
public interface IBlogProvider {

	/**
	 * Asks the user for a new blog of this type and registers it.
	 * 
	 * @return the name of the new blog, or null if the user cancelled.
	 */
	public String createNewBlog(Shell shell) throws BlogCreationException;

	/**
	 * Returns the blog of the given name from its stored data node.
	 */
	public IBlog getBlog(String name, Element data) throws BlogException;

	/**
	 * The blog type name this provider serves.
	 */
	public String getName();

	public void editBlogProperties(Shell shell, IBlog blog) throws BlogException;

	/**
	 * The title shown for the blog, or null to show its name.
	 */
	public String getDisplayTitle(IBlog blog);
}
