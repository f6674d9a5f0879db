package com.evrazo.jblogeditor.actions;

import com.evrazo.jblogeditor.JBEPlugin;
import com.evrazo.jblogeditor.blogs.BlogException;
import com.evrazo.jblogeditor.blogs.IBlogEntry;
import com.evrazo.jblogeditor.editors.BlogEditorInput;
import com.evrazo.jblogeditor.util.UIUtil;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;

/**
 * Posts the entry of the active editor when its input is a BlogEditorInput.
 */
public class PublishAllAction implements IWorkbenchWindowActionDelegate {
	private IWorkbenchWindow workbenchWindow;
	/**
	 * The constructor.
	 */
	public PublishAllAction() {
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
		try {
			PlatformUI.getWorkbench().getProgressService().busyCursorWhile(new IRunnableWithProgress() {
				// The page is read when the runnable is constructed, before busyCursorWhile runs
				// it.
				IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
				public void run(IProgressMonitor monitor) throws InvocationTargetException {
					try {
						// A total of 0 work units is given, so the monitor shows only the task
						// name.
						monitor.beginTask("Posting Blog.", 0);
						IEditorPart part= page.getActiveEditor();
						// With no active editor, or one with any other input type, nothing is posted
						// and no message is shown.
						if(part == null)
							return;
						IEditorInput editorInput = part.getEditorInput();
						if(editorInput instanceof BlogEditorInput) {
							BlogEditorInput blogEditorInput = (BlogEditorInput)editorInput;
							IBlogEntry blogEntry = blogEditorInput.getBlogEntry();
							// The editor is not saved before posting. The plugin's account factory
							// gives the password.
							JBEPlugin.getDefault().getBlog().postEntry(blogEntry, true, JBEPlugin.getDefault().getAccFactory());
						}
					} catch(BlogException ecp) {
						// The exception is wrapped so that busyCursorWhile rethrows it to the
						// catch below, where its cause is unwrapped.
						throw(new InvocationTargetException(ecp));
					}
				}
			});
		} catch(InvocationTargetException ecp) {
			UIUtil.showError(workbenchWindow.getShell(), "Error Publishing Entry", ecp.getCause().getLocalizedMessage(), ecp.getCause(), true);
		} catch(InterruptedException ecp) {
			UIUtil.showError(workbenchWindow.getShell(), "Interruption Publishing Entry", ecp.getLocalizedMessage(), ecp, true);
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
