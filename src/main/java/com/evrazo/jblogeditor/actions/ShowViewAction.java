package com.evrazo.jblogeditor.actions;

import com.evrazo.jblogeditor.util.UIUtil;

import java.util.Hashtable;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PartInitException;

/**
 * Shows a view whose id is taken from the extension's initialization data. The class does not
 * hard-code any view id.
 */
public class ShowViewAction implements IWorkbenchWindowActionDelegate,
		IExecutableExtension {

	private IWorkbenchWindow workbenchWindow;
	private String id;
	public void run() {
	}
	private static final String PARAM_ID = "id";
	/**
	 * The constructor.
	 */
	public ShowViewAction() {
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
			// The id is whatever setInitializationData stored. A failure to open the view is
			// reported in an error dialog that names that id.
			workbenchWindow.getActivePage().showView(id);
		} catch(PartInitException ecp) {
			UIUtil.showError(workbenchWindow.getShell(), "Error Showing View", "Error Showing View: " + id, ecp, true);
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

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.IExecutableExtension#setInitializationData(org.eclipse.core.runtime.IConfigurationElement, java.lang.String, java.lang.Object)
	 */
	public void setInitializationData(IConfigurationElement config,
			String propertyName, Object data) throws CoreException {
		// Parameters only arrive as a Hashtable when the extension declares them. Any other data
		// leaves the id unchanged.
		if(data instanceof Hashtable) {
			Hashtable<String, String> params = (Hashtable<String, String>)data;
			// If the "id" key is missing, the id keeps its earlier value.
			if(params.containsKey(PARAM_ID)) {
				id = params.get(PARAM_ID);
			}
		}
	}

}
