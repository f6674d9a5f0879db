package com.evrazo.jblogeditor.blogs;

/**
 * Exception that is thrown when an error occurs while creating a blog.
 *
 */
public class BlogCreationException extends BlogException {

	/**
	 * This is a subclass of BlogException, so callers catching BlogException also catch creation
	 * failures. The fixed serialVersionUID keeps serialized forms stable.
	 */
	private static final long serialVersionUID = -1412534304762028796L;

	/**
	 * Default constructor.
	 */
	public BlogCreationException() {
		super();
	}

	/**
	 * Constructor that takes an exception msg.
	 * @param message message for the exception.
	 */
	public BlogCreationException(String message) {
		super(message);
	}

	/**
	 * Constructor that takes an exception msg and a chained exception.
	 * @param message message for the exception.
	 * @param cause the chained exception.
	 */
	public BlogCreationException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Constructor that takes a chained exception.
	 * @param cause the chained exception.
	 */
	public BlogCreationException(Throwable cause) {
		super(cause);
	}
}
