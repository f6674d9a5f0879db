/*
 * A Roller blog entry built on the MetaWeblog entry, created either from an entry name or from a
 * property table, and tied to a RollerBlog.
 */
package com.evrazo.jblogeditor.roller;

import com.evrazo.jblogeditor.blogs.IBlogCategory;
import com.evrazo.jblogeditor.metaweblog.MetaWeblogEntry;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class RollerBlogEntry extends MetaWeblogEntry {

	public RollerBlogEntry ( String entryName, RollerBlog blog ) {
		super ( entryName, blog );
	}

	public RollerBlogEntry ( Hashtable props, RollerBlog blog ) {
		super ( props, blog );
	}
	
	/**
	 * Replaces the whole "category" property with a one-element list, so each call drops any
	 * category set earlier instead of adding to it.
	 */
	public void addCategory ( IBlogCategory category ) {
		List<IBlogCategory> cat = new ArrayList<IBlogCategory>();
		cat.add ( category );
		this.setProperty ( "category", cat );
	}
	
}
