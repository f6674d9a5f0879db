/*
 * Builds a plain-text summary of the active editor's entry and shows it in an information dialog
 * over the editor's shell.
 */
package com.evrazo.jblogeditor.editors.actions;

import com.evrazo.jblogeditor.blogs.IBlogCategory;
import com.evrazo.jblogeditor.blogs.IBlogEntry;
import com.evrazo.jblogeditor.editors.BlogEditorInput;
import com.evrazo.jblogeditor.editors.BlogEntryEditorPart;

import org.eclipse.jface.dialogs.MessageDialog;

/**
 * Shows the properties of the active editor's entry.
 *
 */
public class EntryPropertiesAction extends BlogEntryEditorAction {

	public EntryPropertiesAction(String text) {
		super(text);
	}

	protected void run(BlogEntryEditorPart part) {
		// The cast assumes the editor's input is a BlogEditorInput; any other input type throws
		// ClassCastException here.
		IBlogEntry entry = ((BlogEditorInput) part.getEditorInput()).getBlogEntry();
		MessageDialog.openInformation(part.getSite().getShell(), "Entry Properties", describe(entry));
	}

	static String describe(IBlogEntry entry) {
		StringBuilder categories = new StringBuilder();
		for (IBlogCategory category : entry.getCategories()) {
			// A separator goes before every name except the first, so "News" and "Java" give
			// "News, Java". No categories leave the line empty.
			categories.append(categories.length() == 0 ? "" : ", ").append(category.getName());
		}
		// Null fields are printed as the word null by string concatenation.
		return "Id: " + entry.getId() + "\nTitle: " + entry.getTitle() + "\nStatus: " + entry.getStatus()
				+ "\nCreated: " + entry.getCreationDate() + "\nPublished: " + entry.getPublicationDate()
				+ "\nModified: " + entry.getModificationDate() + "\nCategories: " + categories;
	}
}
