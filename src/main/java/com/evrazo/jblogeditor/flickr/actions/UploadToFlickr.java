/*
 * Workbench action that runs the Flickr upload wizard and then delivers the result. After the
 * modal wizard closes, the uploaded URLs, keyed by a label, are either turned into an HTML tag
 * inserted at the selection of an active blog entry editor, or listed in an information dialog
 * when another editor or none is active. The window passed to init supplies the shell for the
 * dialogs and is cleared on dispose.
 */
package com.evrazo.jblogeditor.flickr.actions;

import com.evrazo.jblogeditor.editors.BlogEntryEditorPart;
import com.evrazo.jblogeditor.flickr.FlickrPlugin;
import com.evrazo.jblogeditor.util.UIUtil;

import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;

/**
 * 
 * This is the Action which kicks off the actual Set of Wizard Pages required
 * to Upload to Flickr.
 * 
 */
public class UploadToFlickr implements IWorkbenchWindowActionDelegate {

	/**
	 * Set by init and cleared by dispose; run does nothing while it is null.
	 */
	private IWorkbenchWindow workbenchWindow;
	
	@Override
	public void run(IAction action) {
		//handle the parent window not being set for some reason
		if ( workbenchWindow == null ){
			return;
		}
		UploadToFlickrWizard wizard = new UploadToFlickrWizard();
				
		WizardDialog dialog = new WizardDialog(workbenchWindow.getShell(), wizard);
		
		// open blocks until the wizard finishes or is cancelled, so the URLs are read only
		// afterwards; a null map skips insertion entirely.
		dialog.open();

		Map<String, String> url = wizard.getUploadedURL();
		if (url != null){
			insertInEditor(url);
		}
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
	}

	@Override
	public void dispose() {
		this.workbenchWindow = null;
	}

	@Override
	public void init(IWorkbenchWindow window) {
		if (window == null){
			// Rejects a null window up front so run and insertInEditor can rely on its shell.
			throw new IllegalArgumentException();
		}
		workbenchWindow = window;
	}
	
	protected void insertInEditor(final Map<String, String> urls){

		// The target editor is taken from the currently active window, not the stored one; with no
		// active page the method returns without showing anything.
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();

		if (page == null){
			return;
		}
		
		IEditorPart part = page.getActiveEditor();

		// Only a blog entry editor gets the snippet; any other editor, or none, shows the URLs in
		// a message dialog instead.
		if (part instanceof BlogEntryEditorPart){
			InsertImageDialog dlg = new InsertImageDialog(workbenchWindow.getShell(), urls);
			
			if (dlg.open() == Dialog.OK){
				String tag = dlg.getURL();
				
				BlogEntryEditorPart editor = (BlogEntryEditorPart)part;
				try {
					// If insertion fails, the error is logged and the tag is shown in the error
					// dialog so it can be pasted by hand.
					editor.getHTMLEditor().setStringAtSelection(tag, tag.length());
				} catch (BadLocationException ecp){
					Status status = new Status(IStatus.ERROR, "com.evrazo.jblogeditor.flickr", 0, "Error inserting Image tag in Editor.", ecp);
					FlickrPlugin.getDefault().getLog().log(status);
					ErrorDialog.openError(workbenchWindow.getShell(), "Error inserting Image tag", "There was an error inserting Image tag in Editor.\n" +
							"You can do a manual insertion by copying the tag below:\n"+tag, status);
				}
			}
		} else {
			MessageDialog dialog = new MessageDialog(workbenchWindow.getShell(), "Upload Successful", null, "File successfully uploaded", MessageDialog.INFORMATION,
					new String[]{IDialogConstants.OK_LABEL}, 0){

					@Override
					protected Control createCustomArea(Composite parent) {
						Text text = new Text(parent, SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
						GridData gridData = UIUtil.createGridData(SWT.FILL, SWT.FILL, true, true);
						gridData.heightHint = 100;
						text.setLayoutData(gridData);
						
						StringBuffer location = new StringBuffer("Upload Location:");
						// Adds one line per entry in the map's iteration order; e.g. a key k with
						// URL u becomes the line " k:u" after the heading.
						for (String key : urls.keySet()){
							location.append("\n ").append(key).append(":").append(urls.get(key));
						}
						text.setText(location.toString());
						return text;
					}
			};
			dialog.open();
		}
	}
}
