/*
 * Carries the entries added to and removed from a blog in one event; AbstractBlog's fire methods
 * pass an empty array, not null, for the side that did not change.
 */
package com.evrazo.jblogeditor.blogs;

import java.util.EventObject;

/**
 * Used to signal addition or removal of blog entries.
 * 
 *
 */
public class BlogEntryEvent extends EventObject {

	private static final long serialVersionUID = -9027989423943534277L;
	private IBlogEntry[] addedEntries;
	private IBlogEntry[] removedEntries;

	public BlogEntryEvent(Object source, IBlogEntry[] addedEntries, IBlogEntry[] removedEntries) {
		super(source);
		this.addedEntries = addedEntries;
		this.removedEntries = removedEntries;
	}

	public IBlogEntry[] getAddedEntries() {
		return addedEntries;
	}

	public IBlogEntry[] getRemovedEntries() {
		return removedEntries;
	}
}
