package com.evrazo.jblogeditor.actions;

import com.evrazo.jblogeditor.JBEPlugin;
import com.evrazo.jblogeditor.blogs.BlogException;
import com.evrazo.jblogeditor.blogs.BlogFactory;
import com.evrazo.jblogeditor.blogs.IBlog;
import com.evrazo.jblogeditor.dialogs.BlogChangeDialog;
import com.evrazo.jblogeditor.util.UIUtil;
import com.evrazo.jblogeditor.views.CategoryView;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;

/**
 * Lets the user pick another blog, closes the open editors, makes the picked blog current and
 * reloads its categories.
 */
public class SwitchBlogAction implements IWorkbenchWindowActionDelegate {
	private IWorkbenchWindow workbenchWindow;
	/**
	 * The constructor.
	 */
	public SwitchBlogAction() {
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
		if(workbenchWindow == null) {
			return;
		}
		BlogChangeDialog dlg = new BlogChangeDialog(Display.getCurrent().getActiveShell());
		if(dlg.open() == Dialog.CANCEL) {
			return;
		}
		try {
			String blogName = dlg.getBlogName();
			// The new blog is loaded before anything is closed. If the load fails, the current
			// blog and its editors stay as they were.
			IBlog blog = BlogFactory.getBlog(blogName);
			// Open editors belong to the old blog's entries, so they are closed before the switch.
			// The argument true lets the user save unsaved changes. If the user cancels, the
			// editors stay open and the blog is not switched.
			if(!workbenchWindow.getActivePage().closeAllEditors(true)) {
				return;
			}
			JBEPlugin.getDefault().setBlog(blog);
			// Categories are fetched only after the new blog is set, because fetchCategories reads
			// the current blog.
			fetchCategories();
		} catch(BlogException ecp) {
			UIUtil.showError(workbenchWindow.getShell(), "Error Switching Blog.", "The Selected Blog could not be loaded.", ecp, true);
		}
	}
	private void fetchCategories() {
		try {
			PlatformUI.getWorkbench().getProgressService().busyCursorWhile(new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					try {
						monitor.beginTask("Loading Categories.", 0);
						// Only the effect of this call is needed here, since its return value is
						// not used.
						JBEPlugin.getDefault().getBlog().getCategories(false, JBEPlugin.getDefault().getAccFactory());
						monitor.done();
					} catch(BlogException ecp) {
						throw(new InvocationTargetException(ecp));
					}
				}
			});
		} catch(InvocationTargetException ecp) {
			UIUtil.showError(workbenchWindow.getShell(), "Error", "Error Loading Categories.", ecp.getCause(), true);
		} catch(InterruptedException ecp) {
			UIUtil.showError(workbenchWindow.getShell(), "Error", "Interruption Loading Categories.", ecp.getCause(), true);
		}
		// Now refresh the view.
		IViewReference[] viewReferences = workbenchWindow.getActivePage().getViewReferences();
		for(int i =0; i<viewReferences.length; i++) {
			if(CategoryView.ID.equals(viewReferences[i].getId())) { 
				// getPart(true) creates the view if it was not created yet. The id check above
				// makes the cast hold, and the loop stops at the first match.
				CategoryView part = (CategoryView)viewReferences[i].getPart(true);
				part.refresh();
				break;
			}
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
