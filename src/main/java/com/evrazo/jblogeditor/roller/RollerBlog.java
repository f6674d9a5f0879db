/*
 * Supplies what MetaWeblogBlog leaves abstract. Entries are RollerBlogEntry objects, created empty
 * from an id or filled from a server post struct. Categories are parsed from the
 * metaWeblog.getCategories answer.
 */
package com.evrazo.jblogeditor.roller;

import com.evrazo.jblogeditor.blogs.IBlogCategory;
import com.evrazo.jblogeditor.metaweblog.MetaWeblogBlog;
import com.evrazo.jblogeditor.metaweblog.MetaWeblogEntry;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * A Roller blog. Roller lists its categories as a struct keyed by category name.
 *
 */
public class RollerBlog extends MetaWeblogBlog {

	public RollerBlog ( String name, Element data, RollerBlogProvider provider ) {
		super ( name, data, provider );
	}

	protected MetaWeblogEntry newEntry ( String id ) {
		return new RollerBlogEntry ( id, this );
	}

	protected MetaWeblogEntry newEntry ( Hashtable post ) {
		return new RollerBlogEntry ( post, this );
	}

	protected List<IBlogCategory> parseCategories ( Object result ) {
		List<IBlogCategory> list = new ArrayList<IBlogCategory>();
		// The answer must be a Map whose values are Maps; anything else fails with
		// ClassCastException. The list follows the map's iteration order.
		for ( Object item : ( ( Map ) result ).entrySet() ) {
			Map.Entry category = ( Map.Entry ) item;
			String name = ( String ) category.getKey();
			// The key goes in as the first two arguments and the nested struct's htmlUrl as the
			// third. A missing htmlUrl gives null.
			list.add( new RollerBlogCategory ( name, name, ( String ) ( ( Map ) category.getValue() ).get( "htmlUrl" ) ) );
		}
		return list;
	}
}
