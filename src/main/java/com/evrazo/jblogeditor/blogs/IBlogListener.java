package com.evrazo.jblogeditor.blogs;

import java.util.EventListener;

/**
 * Listens for entries added to, removed from or modified in a blog's list of editable entries.
 *
 */
public interface IBlogListener extends EventListener {

	public void entriesAdded(BlogEntryEvent event);

	public void entriesRemoved(BlogEntryEvent event);

	/**
	 * An entry was saved or edited; the event's added entries hold it.
	 */
	public void entryModified(BlogEntryEvent event);
}
