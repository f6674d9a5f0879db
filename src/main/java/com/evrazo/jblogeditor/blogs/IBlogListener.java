package com.evrazo.jblogeditor.blogs;

import java.util.EventListener;

/**
 * Listens for entries added to or removed from a blog's list of editable entries.
 *
 */
public interface IBlogListener extends EventListener {

	public void entriesAdded(BlogEntryEvent event);

	public void entriesRemoved(BlogEntryEvent event);
}
