/*
 * Publishes the entry open in the active blog editor. The editor is saved without prompting, then
 * a busy-cursor runnable either posts a draft as a new post or edits an entry that is no longer a
 * draft, through the current blog and the plugin's account factory. busyCursorWhile runs that
 * runnable off the UI thread, so success messages go through the display's syncExec. A
 * BlogException is wrapped in InvocationTargetException and shown in an error dialog once the
 * runnable ends. Afterwards the editor's state is refreshed, whether or not publishing succeeded.
 */
package com.evrazo.jblogeditor.actions;

import com.evrazo.jblogeditor.JBEPlugin;
import com.evrazo.jblogeditor.blogs.BlogException;
import com.evrazo.jblogeditor.blogs.IBlogEntry;
import com.evrazo.jblogeditor.editors.BlogEditorInput;
import com.evrazo.jblogeditor.editors.BlogEntryEditorPart;
import com.evrazo.jblogeditor.util.UIUtil;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;

public class PublishEntryAction implements IWorkbenchWindowActionDelegate {
	/**
	 * This field is null before init and after dispose; run then does nothing. The success dialogs
	 * use its shell.
	 */
	private IWorkbenchWindow workbenchWindow;
	/**
	 * The constructor.
	 */
	public PublishEntryAction() {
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
		// The page comes from the workbench's active window, not from the cached workbenchWindow.
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		if(page == null) {
			return;
		}
		final IEditorPart part = page.getActiveEditor();
		// instanceof is also false for null, so with no active editor the action returns before
		// saving anything.
		if(!(part instanceof BlogEntryEditorPart)) {
			return;
		}
		// The argument false saves any unsaved edits without asking the user before the entry is
		// published.
		page.saveEditor(part, false);
		try {
			PlatformUI.getWorkbench().getProgressService().busyCursorWhile(new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) throws InvocationTargetException {
					try {
						monitor.beginTask("Posting Entry.", 0);
						IEditorInput editorInput = part.getEditorInput();
						if(editorInput instanceof BlogEditorInput) {
							BlogEditorInput blogEditorInput = (BlogEditorInput)editorInput;
							IBlogEntry blogEntry = blogEditorInput.getBlogEntry();
							JBEPlugin plugin = JBEPlugin.getDefault();
							// A draft is posted and returns the new post ID; a null ID shows no
							// message. Any other status is sent as an edit, and a false result
							// shows no message.
							if(blogEntry.getStatus() == IBlogEntry.Status.DRAFT) {
								String id = plugin.getBlog().postEntry(blogEntry, true, plugin.getAccFactory());
								if(id != null) {
									postSuccessful(id);
								}
							} else {
								boolean edited = plugin.getBlog().editEntry(blogEntry, true, plugin.getAccFactory());
								if(edited) {
									editSuccessful();
								}
							}
						}
					} catch(BlogException ecp) {
						// busyCursorWhile passes this wrapper on to the catch below, which shows
						// the original BlogException.
						throw(new InvocationTargetException(ecp));
					}
				}
			});
		} catch(InvocationTargetException ecp) {
			UIUtil.showError(workbenchWindow.getShell(), "Error Publishing Entry", ecp.getCause().getLocalizedMessage(), ecp.getCause(), true);
		} catch(InterruptedException ecp) {
			UIUtil.showError(workbenchWindow.getShell(), "Interruption Publishing Entry", ecp.getLocalizedMessage(), ecp, true);
		}
		// This cast cannot fail because of the instanceof check above. refreshState also runs
		// after an error or an interruption.
		BlogEntryEditorPart edPart = (BlogEntryEditorPart)part;
		edPart.refreshState();
	}

	/**
	 * syncExec blocks the worker thread until the user closes the dialog, and the dialog opens on
	 * the UI thread.
	 */
	private void postSuccessful(final String id) {
		Display display = workbenchWindow.getShell().getDisplay();
		display.syncExec(new Runnable() {
			public void run() {
				MessageDialog.openInformation(workbenchWindow.getShell(), "Post Successful", "New Post Created with ID: " + id);
			}
		});		
	}
	private void editSuccessful() {
		Display display = workbenchWindow.getShell().getDisplay();
		display.syncExec(new Runnable() {
			public void run() {
				MessageDialog.openInformation(workbenchWindow.getShell(), "Edit Successful", "Post Edited Successfully.");
			}
		});		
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
