package com.evrazo.jblogeditor.blogs;

/**
 * Thrown by BlogFactory when a blog name is already taken, or is missing where it should exist.
 *
 */
public class BlogExistsException extends BlogException {

	private static final long serialVersionUID = -3322875930521843379L;

	public BlogExistsException(String message) {
		super(message);
	}
}
