package com.evrazo.jblogeditor.actions;

import com.evrazo.jblogeditor.JBEPlugin;
import com.evrazo.jblogeditor.blogs.BlogException;
import com.evrazo.jblogeditor.blogs.IBlog;
import com.evrazo.jblogeditor.blogs.IBlogEntry;
import com.evrazo.jblogeditor.util.UIUtil;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;

/**
 * Asks for a title, then creates a draft entry with it in the current blog and opens that entry.
 */
public class NewEntryAction implements IWorkbenchWindowActionDelegate {
	private IWorkbenchWindow workbenchWindow;
	/**
	 * The constructor.
	 */
	public NewEntryAction() {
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
		createNewEntry(workbenchWindow);
	}

    /**
     * Static, so other callers can create an entry with only a window. A null window does nothing.
     */
    public static void createNewEntry(IWorkbenchWindow workbenchWindow)
    {
		if(workbenchWindow == null) {
			return;
		}
		try {
			// There is no initial value and no validator, so any text, including an empty one, is
			// accepted as the title.
			InputDialog dlg = new InputDialog(Display.getCurrent().getActiveShell(), "Entry Title", "Title", null, null);
			if(dlg.open() == Dialog.CANCEL) {
				return;
			}
			// Final so the runnable below can read it.
			final String title = dlg.getValue();
			
			// busyCursorWhile returns only after the runnable finishes. BlogException is wrapped
			// because run may only throw InvocationTargetException or InterruptedException.
			PlatformUI.getWorkbench().getProgressService().busyCursorWhile(new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) throws InvocationTargetException {
					IBlog blog = JBEPlugin.getDefault().getBlog();
					try {
						IBlogEntry entry = blog.createEntry();
						entry.setTitle(title);
						// The entry is saved as a draft before it is shown, so the editor opens on
						// a stored entry.
						blog.saveDraft(entry);
						JBEPlugin.getDefault().showEntry(entry);
					} catch(BlogException ecp) {
						throw(new InvocationTargetException(ecp));
					}
				}
			});
		} catch(InvocationTargetException ecp) {
			// The cause is the original BlogException, and its message is shown in the dialog.
			UIUtil.showError(workbenchWindow.getShell(), "Error Creating New Entry", ecp.getCause().getLocalizedMessage(), ecp.getCause(), true);
		} catch(InterruptedException ecp) {
			UIUtil.showError(workbenchWindow.getShell(), "Interruption Creating New Entry", ecp.getLocalizedMessage(), ecp, true);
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
