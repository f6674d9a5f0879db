/*
 * Builds blog entries from a hashtable keyed like a MetaWeblog post struct, copying its fields
 * into named properties and resolving category names against the owning blog's category list.
 */
package com.evrazo.jblogeditor.metaweblog;

import com.evrazo.jblogeditor.blogs.AbstractBlogEntry;
import com.evrazo.jblogeditor.blogs.BlogException;
import com.evrazo.jblogeditor.blogs.IBlogCategory;
import com.evrazo.jblogeditor.blogs.IBlogEntry;
import com.evrazo.jblogeditor.util.UIUtil;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public abstract class MetaWeblogEntry extends AbstractBlogEntry {
	/**
	 * Transient, so it is null after Java deserialization until setBlog is called; findCategory
	 * needs it.
	 */
	protected transient MetaWeblogBlog blog;
	
	public MetaWeblogEntry(String id, MetaWeblogBlog blog) {
		super(id);
		this.blog=blog;
	}
	
	public MetaWeblogEntry(Hashtable entryHash, MetaWeblogBlog blog){
		super("");
		this.blog=blog;
		setProperty("id",entryHash.get("postid"), false);
		setProperty("content",entryHash.get("description"), false);
		setProperty("title",entryHash.get("title"), false);
		setProperty("creationDate",entryHash.get("dateCreated"), false);
		setProperty("publicationDate",entryHash.get("pubDate"), false);
		//status
		setProperty("status",IBlogEntry.Status.PUBLISHED, false);
		Vector categoryNames = (Vector) entryHash.get("categories");
		// With no categories key no category property is set; names not found on the blog are
		// dropped, so the list may end up empty.
		if(categoryNames!=null){
			List<IBlogCategory> cat=new ArrayList<IBlogCategory>();
			for(int i=0;i<categoryNames.size();i++){
			    String categoryName=(String)categoryNames.get(i);
		    	IBlogCategory category=this.findCategory(categoryName);
			    if(category!=null){
			    	cat.add(category);
			    }
			}
			setProperty("category",cat, false);
		}
	}

	protected IBlogCategory findCategory(String categoryName) {
		if(categoryName==null){
			return null;
		}
		try {
			// Fetches the blog's category list once per name looked up and matches by exact name;
			// a BlogException is logged and treated as not found.
			IBlogCategory[] categories=blog.getCategories(false, null);
			for(int i=0;i<categories.length;i++){
			    if(categoryName.equals(categories[i].getName()))
			    return categories[i];
			}
		} catch (BlogException ecp) {
			UIUtil.log("Error Getting Categories.", ecp);
		}
		return null;
	}
	


	public MetaWeblogBlog getBlog() {
		return blog;
	}

	public void setBlog(MetaWeblogBlog blog) {
		this.blog = blog;
	}

}
