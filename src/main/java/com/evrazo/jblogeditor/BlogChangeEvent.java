package com.evrazo.jblogeditor;

import com.evrazo.jblogeditor.blogs.IBlog;

import java.util.EventObject;

/**
 * Signals a change of the current blog; the blog is the one that becomes current.
 *
 */
public class BlogChangeEvent extends EventObject {

	private static final long serialVersionUID = 4410582374122937121L;
	private final IBlog blog;

	public BlogChangeEvent(Object source, IBlog blog) {
		super(source);
		this.blog = blog;
	}

	public IBlog getBlog() {
		return blog;
	}
}
