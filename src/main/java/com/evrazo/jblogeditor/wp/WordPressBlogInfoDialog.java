package com.evrazo.jblogeditor.wp;

import com.evrazo.jblogeditor.blogs.BlogFactory;
import com.evrazo.jblogeditor.metaweblog.MetaWeblogBlogInfoDialog;

import java.util.List;

import org.eclipse.core.runtime.Plugin;
import org.eclipse.swt.widgets.Shell;

/**
 * A dialog for creating/editing a WordPress blog
 * 
 *
 */
public class WordPressBlogInfoDialog extends MetaWeblogBlogInfoDialog 
{
  /**
   * Creates a new <code>WordPressBlogInfoDialog</code> for a NEW WordPress blog
   * with given parent shell
   * 
   * @param parentShell the parent shell
   */
  public WordPressBlogInfoDialog(Shell parentShell) 
  {
    // A null blog with update false makes the dialog start empty for a new blog.
    super(parentShell, "WordPress Blog", null, false);
  }
  
  /**
   * Creates a new <code>WordPressBlogInfoDialog</code> with given parent shell,
   * blog, and update status.
   * 
   * @param parentShell the parent shell
   * @param blog the blog
   * @param update <code>true</code> if editing an existing blog;
   *               <code>false</code> otherwise
   */
  public WordPressBlogInfoDialog(Shell parentShell, WordPressBlog blog, boolean update) 
  {
    super(parentShell, "WordPress Blog", blog, update);
  }

  /* (non-Javadoc)
   * @see com.evrazo.jblogeditor.metaweblog.MetaWeblogBlogInfoDialog#getUniqueName()
   */
  protected String getUniqueName() 
  {
    List<String> allBlogs = BlogFactory.getAllBlogs();
    
    String tryName = "wpBlog";
    // Tries "wpBlog", then "wpBlog1", "wpBlog2", and so on. For example, if wpBlog and wpBlog1
    // exist, this returns wpBlog2.
    for (int i = 1; allBlogs.contains(tryName); i++) tryName = "wpBlog" + i;
    return tryName;
  }

  /* (non-Javadoc)
   * @see com.evrazo.jblogeditor.metaweblog.MetaWeblogBlogInfoDialog#getBlogType()
   */
  protected String getBlogType() 
  {
    return WordPressBlogProvider.NAME;
  }

  /* (non-Javadoc)
   * @see com.evrazo.jblogeditor.metaweblog.MetaWeblogBlogInfoDialog#getDefaultPath()
   */
  protected String getDefaultPath() 
  {
    // Sample endpoint shown as the default path.
    return "http://www.yourhost.com/xmlrpc.php";
  }
  
  protected Plugin getPlugin()
  {
	  return WordPressPlugin.getDefault();
  }
}
