package com.evrazo.jblogeditor.wp;

import com.evrazo.jblogeditor.blogs.AbstractBlogCategory;

import java.io.ObjectStreamException;

/**
 * A simple implementation of <code>AbstractBlogCategory</code>
 * 
 *
 */
public class WordPressBlogCategory extends AbstractBlogCategory 
{
  /**
   * Creates a WordPressBlogCategory
   * 
   * @param id the id
   * @param name the name
   * @param url the url
   */
  public WordPressBlogCategory(final String id, final String name, final String url) 
  {
    // All three values are passed unchanged to AbstractBlogCategory.
    super(id, name, url);
  }
  
  /* (non-Javadoc)
   * @see com.evrazo.jblogeditor.blogs.AbstractBlogCategory#readResolve()
   */
  protected Object readResolve() throws ObjectStreamException 
  {
    // Deserialization replaces the object just read with whatever the superclass's readResolve
    // returns.
    return super.readResolve();
  }
}
