/*
 * Starts the application. It creates the SWT display and, if no instance location is set yet,
 * points it at a .jblogeditor folder in the user's home. It then picks a blog, either the last one
 * used or one chosen in a selection dialog, and stores it on the plugin before running the
 * workbench. When the workbench ends with OK or restart, the last blog is saved and the return
 * code is mapped to a platform exit code. The finally block disposes the display on every path.
 */
package com.evrazo.jblogeditor;

import com.evrazo.jblogeditor.blogs.BlogException;
import com.evrazo.jblogeditor.blogs.BlogFactory;
import com.evrazo.jblogeditor.blogs.IBlog;
import com.evrazo.jblogeditor.dialogs.BlogChangeDialog;
import com.evrazo.jblogeditor.util.UIUtil;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;

import org.eclipse.core.runtime.IPlatformRunnable;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.osgi.service.datalocation.Location;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public class JBlogEditor implements IPlatformRunnable {

	/**
	 * The initial call to start the application
	 */
	public Object run(Object args) throws Exception {
		// The display exists before setLocation and selectBlog, so the blog dialog and error
		// dialogs have a display to open on.
		Display display = PlatformUI.createDisplay();
		try {
			setLocation();
			// False means the user cancelled or the chosen blog failed to load; the application
			// then exits with EXIT_OK and the workbench never starts.
			if(selectBlog(display)) {
				IBlog blog = JBEPlugin.getDefault().getBlog();
				// Guards the case where selectBlog reported success but the plugin still holds no
				// blog; startup aborts with an exception after the error dialog.
				if(blog == null) {
					UIUtil.log("Blog not Set at Start. Cannot Proceed.", new Throwable());
					ErrorDialog.openError(display.getActiveShell(), "JBlogEditor: Error", "Error Initializing Blog.", UIUtil.makeStatus("The Selected Blog could not be loaded.", null));
					throw(new Exception("Problem Initializing."));
				}
				int returnCode = PlatformUI.createAndRunWorkbench(display, new JBEWorkbenchAdvisor());
				// A failure to save the last blog is only logged and does not change the exit
				// code.
				if (returnCode == PlatformUI.RETURN_RESTART || returnCode == PlatformUI.RETURN_OK) {
					// Save the most recently used blog.
					try {
						BlogFactory.saveLastBlog();
					} catch(IOException ecp) {
						UIUtil.log("Error Saving Last Blog", ecp);
					}
				}
				if (returnCode == PlatformUI.RETURN_RESTART) {
					return IPlatformRunnable.EXIT_RESTART;
				}
				return IPlatformRunnable.EXIT_OK;
			} else {
				return IPlatformRunnable.EXIT_OK;
			}
		} finally {
			display.dispose();
		}
	}
	/*
	 * This method shows the select blog dialog
	 * @param display. The current SWT display
	 */
	private boolean selectBlog(Display display) {
		// Check if a last blog has been used
		IBlog last = BlogFactory.getLastBlog();
		// A remembered blog skips the dialog entirely, so endSplash is not called on this path.
		if(last != null) {
			JBEPlugin.getDefault().setBlog(last);
			return(true);
		}
		BlogChangeDialog selector = new BlogChangeDialog(null);
		// End splash before opening the blog selection dialog.
		Platform.endSplash();
		int status = selector.open();
		// Any other dialog result, such as cancel, returns false.
		if(status == Dialog.OK) {
			String blogName = selector.getBlogName();
			try {
				IBlog blog = BlogFactory.getBlog(blogName);
				JBEPlugin.getDefault().setBlog(blog);
				return(true);
			} catch(BlogException ecp) {
				// The load error is shown and false is returned, which makes run exit with
				// EXIT_OK.
				UIUtil.showError(display.getActiveShell(), "Error Loading Blog", "Error in initializing the Blog: " + blogName, ecp, true);
				return(false);
			}
		} else {
			return(false);
		}
	}
	/*
	 * Sets the default location to ${user.home}/.jblogeditor
	 */
	private void setLocation() throws MalformedURLException {
		Location location = Platform.getInstanceLocation();
		if(!location.isSet()) {
			String home = System.getProperty("user.home");
			File f = new File(home + File.separator + ".jblogeditor");
			// The second argument true also locks the location; for home /home/user the URL is
			// file:/home/user/.jblogeditor/. A false result means the location could not be set
			// and locked, and startup stops with an UnknownError.
			boolean locationSet = location.setURL(f.toURL(), true);
			if(!locationSet) {
				throw new UnknownError("Unable to set location. You may have a .lock file in " + f.getAbsolutePath() + " .matadata directory.");
			}
		}
	}
}
