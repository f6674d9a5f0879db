package com.evrazo.jblogeditor.editors.actions;

import com.evrazo.jblogeditor.editors.BlogEntryEditorPart;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/**
 * An entry editor tool bar action; it acts on the active BlogEntryEditorPart, and does nothing
 * when another editor or none is active.
 */
public abstract class BlogEntryEditorAction extends Action {

	public BlogEntryEditorAction(String text) {
		super(text);
	}

	public void run() {
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		IEditorPart part = page == null ? null : page.getActiveEditor();
		if (part instanceof BlogEntryEditorPart) {
			run((BlogEntryEditorPart) part);
		}
	}

	protected abstract void run(BlogEntryEditorPart part);
}
