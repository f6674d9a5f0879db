package com.evrazo.jblogeditor.blogs;

/**
 * Checked exception for failures while working with a blog, local or remote.
 *
 */
public class BlogException extends Exception {

	private static final long serialVersionUID = 5263014978231554113L;

	public BlogException() {
		super();
	}

	public BlogException(String message) {
		super(message);
	}

	public BlogException(String message, Throwable cause) {
		super(message, cause);
	}

	public BlogException(Throwable cause) {
		super(cause);
	}
}
