/*
 * Supplies WordPress blogs to the editor and handles their creation and editing. getBlog keeps one
 * WordPressBlog per name, building it from the stored XML element on first request and returning
 * the cached instance afterwards. createNewBlog and editBlogProperties open a
 * WordPressBlogInfoDialog and, on OK, pass the entered values to the dialog's static createBlog or
 * modifyBlog, logging any BlogException and rethrowing it as BlogCreationException.
 */
package com.evrazo.jblogeditor.wp;

import com.evrazo.jblogeditor.blogs.BlogCreationException;
import com.evrazo.jblogeditor.blogs.BlogException;
import com.evrazo.jblogeditor.blogs.IBlog;
import com.evrazo.jblogeditor.blogs.IBlogProvider;
import com.evrazo.jblogeditor.util.UIUtil;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.w3c.dom.Element;

/**
 * A WordPress implementation of <code>IBlogProvider</code>
 * 
 *
 */
public class WordPressBlogProvider implements IBlogProvider 
{
  /**
   * Returned by getName and by the dialog's getBlogType, so both report the same provider type.
   */
  static final String NAME = "WordPress Blog";
  
  /**
   * Cache keyed by blog name; entries are added by getBlog and never removed here.
   */
  private Map<String, WordPressBlog> blogs = new HashMap<String, WordPressBlog>();

  /* (non-Javadoc)
   * @see com.evrazo.jblogeditor.blogs.IBlogProvider#getBlog(java.lang.String, org.w3c.dom.Element)
   */
  public IBlog getBlog(String name, Element data) throws BlogException 
  {
    WordPressBlog blog = blogs.get(name);
    // Only the first request for a name uses data; a later call with the same name returns the
    // cached blog and ignores its data argument.
    if (blog == null) 
    {
      blog = new WordPressBlog(name, data, this);
      blogs.put(name, blog);
    }
    return blog;
  }

  /* (non-Javadoc)
   * @see com.evrazo.jblogeditor.blogs.IBlogProvider#getName()
   */
  public String getName() 
  {
    return NAME;
  }

  /* (non-Javadoc)
   * @see com.evrazo.jblogeditor.blogs.IBlogProvider#editBlogProperties(org.eclipse.swt.widgets.Shell, com.evrazo.jblogeditor.blogs.IBlog)
   */
  public void editBlogProperties(Shell shell, IBlog blog) throws BlogException 
  {
    // Blogs of other providers are ignored without error.
    if (!(blog instanceof WordPressBlog)) return;
    
    WordPressBlogInfoDialog dlg = new WordPressBlogInfoDialog(shell, (WordPressBlog)blog, true);
    if (dlg.open() == Window.OK) 
    {
      try
      {
        WordPressBlogInfoDialog.modifyBlog((WordPressBlog)blog, dlg.getUser(), dlg.getPwd(), 
            dlg.getPath(), dlg.isUseTemplate());  
      }
      catch (BlogException ecp)
      {
        UIUtil.log("Error Editing Blog Property.", ecp);
        throw new BlogCreationException("Error Editing Blog Property.", ecp);
      }
    }
  }

  public String getDisplayTitle(IBlog blog) 
  {
    return null;
  }

  /* (non-Javadoc)
   * @see com.evrazo.jblogeditor.blogs.IBlogProvider#createNewBlog(org.eclipse.swt.widgets.Shell)
   */
  public String createNewBlog(Shell shell) throws BlogCreationException 
  {
    // open dialog for info about the new blog
    WordPressBlogInfoDialog dlg = new WordPressBlogInfoDialog(shell);
    
    if (dlg.open() == Window.OK) 
    {
      try
      {
        return WordPressBlogInfoDialog.createBlog(dlg.getBlogName(), dlg.getBlogType(), 
            dlg.getUser(), dlg.getPwd(), dlg.getPath(), dlg.isUseTemplate());  
      }
      catch (BlogException ecp)
      {
        UIUtil.log("Error Creating New Blog.", ecp);
        throw new BlogCreationException("Error Creating New Blog.", ecp);
      }
    } 
    else
    {
      // A cancelled dialog yields null, so callers must treat null as no blog created.
      return null;
    }
  }
}
