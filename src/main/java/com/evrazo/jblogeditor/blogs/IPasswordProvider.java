package com.evrazo.jblogeditor.blogs;

/**
 * Gives blog calls the password of a blog's user.
 *
 */
public interface IPasswordProvider {

	/**
	 * Returns the password for the blog's user, or null if none can be had.
	 */
	public String getPassword(IBlog blog);
}
