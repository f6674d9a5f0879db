package com.evrazo.jblogeditor.editors;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.ui.part.EditorActionBarContributor;

/**
 * Base of the contributors that a blog type registers for the entry editor through the extension
 * point com.evrazo.jblogeditor.EditorActionBarContributor. Its actions go on the editor's tool
 * bar.
 */
public abstract class ProviderBlogEntryEditorContributor extends EditorActionBarContributor {

	protected List<IAction> actions = new ArrayList<IAction>();

	public ProviderBlogEntryEditorContributor() {
		createActions();
	}

	/**
	 * Fills the actions list.
	 */
	public abstract void createActions();

	public void contributeToToolBar(IToolBarManager toolBarManager) {
		for (IAction action : actions) {
			toolBarManager.add(action);
		}
	}
}
