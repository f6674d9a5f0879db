package com.evrazo.jblogeditor.blogs;

import java.util.List;

/**
 * Category node of a blog. Nested categories form a tree through getChildCategories.
 */
public interface IBlogCategory {

	// Some blogs do not have a url, for example WordPress; thus we give the option
	// to also reference the category by ID.
	
	public static final String NAME = "name";
	public static final String URL = "url";
	public static final String ID = "id";

	
	public String getId();
	public String getName();
	public String getUrl();
	public List<IBlogCategory> getChildCategories();
}
