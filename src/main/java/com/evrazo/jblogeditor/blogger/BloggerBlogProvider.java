/*
 * Provides Blogger-type blogs to the editor. createNewBlog asks for a name and credentials,
 * fetches the user's blogs under a progress indicator, lets the user pick one, and records it
 * through BlogFactory with its feed and post URLs. The password goes to the plugin's
 * AccountFactory. Each blog's files live in a directory named after the blog under the platform
 * instance location. BloggerBlog instances are cached by name, so repeated lookups share one
 * object.
 */
package com.evrazo.jblogeditor.blogger;

import com.evrazo.jblogeditor.AccountFactory;
import com.evrazo.jblogeditor.JBEPlugin;
import com.evrazo.jblogeditor.blogs.BlogCreationException;
import com.evrazo.jblogeditor.blogs.BlogException;
import com.evrazo.jblogeditor.blogs.BlogFactory;
import com.evrazo.jblogeditor.blogs.IBlog;
import com.evrazo.jblogeditor.blogs.IBlogProvider;
import com.evrazo.jblogeditor.util.UIUtil;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.service.datalocation.Location;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IProgressService;
import org.w3c.dom.Element;

public class BloggerBlogProvider implements IBlogProvider {
public static final String NAME = "Blogger Blog";
    /**
     * Cache of created blogs keyed by blog name; getBlog fills it on first request.
     */
    private Map<String, BloggerBlog> blogs = new HashMap<String, BloggerBlog>();

    /**
     * Returns the new blog's name, or null if either dialog is cancelled. The blog data is
     * recorded before the password is stored.
     */
    public String createNewBlog(final Shell shell) throws BlogCreationException {
        BloggerInfoDialog dlg = new BloggerInfoDialog(shell, null, false);
        if(dlg.open() == Window.OK){
            String blogName = dlg.getBlogName();
            String userName = dlg.getUserName();
            String pwd = dlg.getPwd();

            try{
                // This local map shadows the blogs cache field; it holds the server's blogs keyed
                // by title.
                Map<String, Properties> blogs = getUsersBlogs(shell, userName, pwd);

                BloggersBlogSelectionDialog selector = new BloggersBlogSelectionDialog(shell, blogs);

                if(selector.open() == Window.OK){
                    String selectedTitle = selector.getSelectedTitle();
                    
                    Properties properties = blogs.get(selectedTitle);

                    // The URLs are looked up by rel value, as parseUserBlogsResult stored them. A
                    // missing rel gives null from getProperty.
                    createBlog(blogName, userName, selectedTitle, properties.getProperty("service.feed"), properties.getProperty("service.post"), dlg.isUseTemplate());

                    AccountFactory accFactory = JBEPlugin.getDefault().getAccFactory();
                    accFactory.putPassword(blogName, pwd);
                    
                    return blogName;
                }

                }catch (BlogException ecp) {
                    UIUtil.log("Error Creating Blog..", ecp);
                    throw new BlogCreationException("Error Creating Blog.", ecp);
                }


        }

        return null;
    }

    /**
     * Fetch errors are logged and rethrown, so the caller reports them. The map is final and
     * filled in place so that the runnable, which runs off the UI thread, can write to it.
     */
    private Map<String, Properties> getUsersBlogs(final Shell shell, final String userName, final String pwd) throws BlogException {
        final Map<String, Properties> blogs = new HashMap<String, Properties>();

        // The runnable wraps BlogException in InvocationTargetException, because run may only
        // throw that or InterruptedException. The catch below unwraps it.
        IRunnableWithProgress runnable = new IRunnableWithProgress(){
            public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                try {
                    monitor.beginTask("Fetching User's Blogs...", 100);
                    Map<String, Properties> results = BloggerBlog.getUsersBlog(userName, pwd);
                    blogs.putAll(results);
                } catch (BlogException ecp) {
                    throw new InvocationTargetException(ecp);
                }
            }
        };

        try{

            // With a running workbench the fetch runs under a busy cursor. Otherwise a progress
            // dialog runs it forked and without a cancel button.
            if(PlatformUI.isWorkbenchRunning()){
                IProgressService progressService = PlatformUI.getWorkbench().getProgressService();
                progressService.busyCursorWhile(runnable);
            }else{
                ProgressMonitorDialog dlg = new ProgressMonitorDialog(shell);
                dlg.run(true, false, runnable);
            }
            
        }catch (InvocationTargetException e) {
            UIUtil.log("Error Fetching User's Blogs.", e.getCause());
            throw new BlogException("Error Fetching User's Blogs.", e.getCause());
        }catch (InterruptedException ecp) {
            UIUtil.log("Interruption Fetching User's Blogs.", ecp);
        }

        return blogs;
    }

    /**
     * Creates the directory first, so its absolute path can be stored in the blog's data node.
     */
    private void createBlog(String blogName, String userName, String title,
                            String serviceFeed, String servicePost, Boolean useTemplate) throws BlogException {
        // create dir
        Location location = Platform.getInstanceLocation();
        File locFile = new File(location.getURL().getFile());
        File dir = new File(locFile, blogName);
        if(!dir.exists())
            dir.mkdirs();

        try{
            Element data = BloggerBlog.makeDataNode(dir.getAbsolutePath(), title, userName, serviceFeed, servicePost, useTemplate);
            BlogFactory.addBlog(blogName, NAME, data);
        }catch(Exception ecp){
            UIUtil.log("Error Creating Blog.", ecp);
            throw new BlogException("Error Creating Blog.", ecp);
        }
    }

    /**
     * The data argument is used only when the blog is first created; later calls return the cached
     * instance unchanged.
     */
    public IBlog getBlog(String name, Element data) throws BlogException {
        BloggerBlog blog = blogs.get(name);
        if(blog == null){
            blog = new BloggerBlog(name, data, this);
            blogs.put(name, blog);
        }

        return blog;
    }

    public String getName() {
        return NAME;
    }

    /**
     * Blogs of other types are ignored. Failures are rethrown as BlogCreationException after
     * logging.
     */
    public void editBlogProperties(final Shell shell, final IBlog blog) throws BlogException {
        if(!(blog instanceof BloggerBlog))
            return;

        BloggerInfoDialog dlg = new BloggerInfoDialog(shell, (BloggerBlog)blog, true);
        if(dlg.open() == Window.OK){
            try{
                BloggerInfoDialog.modifyBlog((BloggerBlog)blog, dlg.getUserName(), dlg.getPwd(), dlg.isUseTemplate());
            }catch (BlogException ecp) {
                UIUtil.log("Error Creating Blog.", ecp);
                throw new BlogCreationException("Error Creating Blog.", ecp);
            }
        }
    }

    /**
     * Builds "title [type]" for Blogger blogs and returns null for any other blog.
     */
    public String getDisplayTitle(IBlog blog) {
        String title = null;

        if(blog instanceof BloggerBlog){
            title = ((BloggerBlog)blog).getTitle() + " [" + blog.getBlogType() + "]";
        }

        return title;
    }

}
