/*
 * Holds one blog category as an id, a name, a url and a list of child categories, with equality
 * and hashing taken from the id alone. The child list is created by init, both at construction and
 * after deserialization, so a category read back from a stream starts with no children.
 */
package com.evrazo.jblogeditor.blogs;

import java.io.ObjectStreamException;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractBlogCategory implements IBlogCategory, java.io.Serializable {

	/**
	 * Sole key for equals and hashCode, so it must not be null once either is called.
	 */
	protected String id;
	protected String name;
	protected String url;
	protected List<IBlogCategory> children;

	public AbstractBlogCategory(String id, String name, String url) {
		super();
		this.id = id;
		this.name = name;
		this.url = url;
		this.init();
	}

	protected void init() {
		children = new ArrayList<IBlogCategory>();
	}
	
	/**
	 * Reinitializes the category after deserialization; the child categories
	 * are reset to an empty list.
	 * @return this category.
	 * @throws ObjectStreamException
	 */
	protected Object readResolve() throws ObjectStreamException {
		init();
		return this;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}
	
	public List<IBlogCategory> getChildCategories() {
		return children;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("Id: " + id).append(" Name: " + name).append(" URL: " + url);
		return sb.toString();
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj) {
		if (obj == null || !(obj instanceof AbstractBlogCategory)) {
			return false;
		}
		// Instances of different subclasses compare equal when their ids match; name and url are
		// ignored.
		return id.equals(((AbstractBlogCategory)obj).getId());
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		return id.hashCode();
	}

}
