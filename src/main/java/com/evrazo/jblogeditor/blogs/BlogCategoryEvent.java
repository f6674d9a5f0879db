package com.evrazo.jblogeditor.blogs;

import java.util.EventObject;

/**
 * Used to signal addition of blog categories when retrieved.
 * 
 *
 */
public class BlogCategoryEvent extends EventObject {

	private static final long serialVersionUID = 38263915103755638L;
	private IBlogCategory category;

	public BlogCategoryEvent(Object source, IBlogCategory category) {
		// EventObject rejects a null source with IllegalArgumentException. category is stored
		// without a check.
		super(source);
		this.category = category;
	}

	public IBlogCategory getCategory() {
		return category;
	}
}
