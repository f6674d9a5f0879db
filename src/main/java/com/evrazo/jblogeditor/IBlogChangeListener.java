package com.evrazo.jblogeditor;

import java.util.EventListener;

/**
 * Told by JBEPlugin before and after the current blog changes.
 *
 */
public interface IBlogChangeListener extends EventListener {

	public void preBlogChange(BlogChangeEvent event);

	public void postBlogChange(BlogChangeEvent event);
}
