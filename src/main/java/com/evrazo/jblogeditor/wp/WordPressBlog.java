/*
 * Adapts the MetaWeblog blog to WordPress. The superclass's entry hooks create WordPress entries,
 * either from an id or from a fetched post's struct. The categories reply, a Vector of Hashtables,
 * becomes a list of WordPress categories carrying id, name and page URL.
 */
package com.evrazo.jblogeditor.wp;

import com.evrazo.jblogeditor.blogs.IBlogCategory;
import com.evrazo.jblogeditor.metaweblog.MetaWeblogBlog;
import com.evrazo.jblogeditor.metaweblog.MetaWeblogEntry;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.w3c.dom.Element;

/**
 * A WordPress blog. WordPress lists its categories as an array of structs with their ids.
 *
 */
public class WordPressBlog extends MetaWeblogBlog 
{
  public WordPressBlog(String name, Element data, WordPressBlogProvider provider) 
  {
    super(name, data, provider);
  }

  protected MetaWeblogEntry newEntry(String id) 
  {
    return new WordPressBlogEntry(id, this);
  }

  protected MetaWeblogEntry newEntry(Hashtable post) 
  {
    return new WordPressBlogEntry(post, this);
  }

  protected List<IBlogCategory> parseCategories(Object result) 
  {
    List<IBlogCategory> list = new ArrayList<IBlogCategory>();
    for (Object item : (Vector) result) 
    {
      Hashtable category = (Hashtable) item;
      // String.valueOf turns any id value into text, so a missing categoryId becomes the text
      // "null" rather than throwing; the name and URL are cast and stay null when absent.
      list.add(new WordPressBlogCategory(String.valueOf(category.get("categoryId")), 
          (String) category.get("categoryName"), (String) category.get("htmlUrl")));
    }
    return list;
  }
}
