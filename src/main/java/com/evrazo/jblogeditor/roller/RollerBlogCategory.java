/*
 * A Roller blog category that passes its id, name and url to the shared base class and leaves
 * deserialization resolution to it.
 */
package com.evrazo.jblogeditor.roller;

import com.evrazo.jblogeditor.blogs.AbstractBlogCategory;

import java.io.ObjectStreamException;

public class RollerBlogCategory extends AbstractBlogCategory {

	public RollerBlogCategory ( String id, String name, String url ) {
		super( id, name, url );
	}

	protected Object readResolve() throws ObjectStreamException {
		return super.readResolve();
	}
	
	
}
