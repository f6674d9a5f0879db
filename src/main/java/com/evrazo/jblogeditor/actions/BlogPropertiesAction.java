package com.evrazo.jblogeditor.actions;

import com.evrazo.jblogeditor.JBEPlugin;
import com.evrazo.jblogeditor.blogs.BlogException;
import com.evrazo.jblogeditor.blogs.IBlog;
import com.evrazo.jblogeditor.blogs.IBlogProvider;
import com.evrazo.jblogeditor.util.UIUtil;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * Opens the properties editor of the current blog's provider for that blog.
 */
public class BlogPropertiesAction implements IWorkbenchWindowActionDelegate {
	private IWorkbenchWindow workbenchWindow;
	/**
	 * The constructor.
	 */
	public BlogPropertiesAction() {
	}

	/**
	 * We can use this method to dispose of any system resources we previously
	 * allocated.
	 *
	 * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#dispose
	 */
	public void dispose() {
		workbenchWindow = null;
	}

	/**
	 * We will cache window object in order to be able to provide parent shell
	 * for the message dialog.
	 *
	 * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#init
	 */
	public void init(IWorkbenchWindow window) {
		// A null window is rejected, so the window is set from init until dispose.
		if(window == null) {
			throw(new IllegalArgumentException());
		}
		this.workbenchWindow = window;
	}

	/**
	 * The action has been activated. 
	 *
	 * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#run
	 */
	public void run(IAction action) {
		// The action does nothing before init or after dispose.
		if(workbenchWindow == null) {
			return;
		}
		// This assumes a current blog. Startup never opens the workbench without one.
		IBlog blog = JBEPlugin.getDefault().getBlog();
		IBlogProvider blogProvider = blog.getBlogProvider();
		try {
			// Editing is left to the provider. A BlogException is shown to the user and not
			// propagated.
			blogProvider.editBlogProperties(Display.getCurrent().getActiveShell(), blog);
		} catch(BlogException ecp) {
			UIUtil.showError(Display.getCurrent().getActiveShell(), "Error Changing Blog Properties", ecp.getLocalizedMessage(), ecp, true);
		}
	}

	/**
	 * Selection in the workbench has been changed. We 
	 * can change the state of the 'real' action here
	 * if we want, but this can only happen after 
	 * the delegate has been created.
	 *
	 * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#selectionChanged
	 */
	public void selectionChanged(IAction action, ISelection selection) {
	}

}
