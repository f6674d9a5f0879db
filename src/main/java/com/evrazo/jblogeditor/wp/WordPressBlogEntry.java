package com.evrazo.jblogeditor.wp;

import com.evrazo.jblogeditor.metaweblog.MetaWeblogEntry;

import java.util.Hashtable;

/**
 * A simple implementation of <code>MetaWeblogEntry</code>.
 * 
 *
 */
public class WordPressBlogEntry extends MetaWeblogEntry 
{
  /**
   * Creates a WordPressBlogEntry with the given id
   * 
   * @param id the id
   * @param blog the blog
   */
  public WordPressBlogEntry(final String id, WordPressBlog blog) 
  {
    super(id, blog);
  }

  /**
   * Creates a WordPressBlogEntry with given Hashtable
   * 
   * @param entryHash a Hashtable returned from the blog server
   * @param blog the blog
   */
  public WordPressBlogEntry(Hashtable entryHash, WordPressBlog blog) 
  {
    // entryHash is the raw table returned by the server. MetaWeblogEntry reads the fields from it.
    super(entryHash, blog);
  }
}
