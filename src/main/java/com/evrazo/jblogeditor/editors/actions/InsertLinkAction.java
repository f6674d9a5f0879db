/*
 * Opens InsertLinkDialog seeded with the selected text and builds an anchor element from its
 * fields. The element is written over the selection. A cancelled dialog changes nothing, and an
 * insertion error is logged and shown.
 */
package com.evrazo.jblogeditor.editors.actions;

import com.evrazo.jblogeditor.dialogs.InsertLinkDialog;
import com.evrazo.jblogeditor.editors.BlogEntryEditorPart;
import com.evrazo.jblogeditor.editors.HTMLEditor;
import com.evrazo.jblogeditor.util.UIUtil;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.text.BadLocationException;

/**
 * Puts a link around the selected text, with the URL, title, class and target asked for.
 *
 */
public class InsertLinkAction extends BlogEntryEditorAction {

	public InsertLinkAction() {
		super("Insert Link");
	}

	protected void run(BlogEntryEditorPart part) {
		HTMLEditor editor = part.getHTMLEditor();
		InsertLinkDialog dlg = new InsertLinkDialog(part.getSite().getShell(), editor.getSelectedText());
		if (dlg.open() != Dialog.OK)
			return;
		// The href is always written, even when empty; title, class and target follow in that
		// order and only when set.
		String link = "<a href=\"" + dlg.getURL() + "\"" + attribute("title", dlg.getTitle())
				+ attribute("class", dlg.getClz()) + attribute("target", dlg.getTarget()) + ">" + dlg.getText() + "</a>";
		try {
			editor.setStringAtSelection(link, link.length());
		} catch (BadLocationException ecp) {
			UIUtil.showError(part.getSite().getShell(), "Error Inserting Link", ecp.getLocalizedMessage(), ecp, true);
		}
	}

	private static String attribute(String name, String value) {
		// A null or empty value drops the attribute entirely, so an unset target leaves no
		// target="". For example, ("title", "Home") gives  title="Home" with a leading space.
		return value == null || value.length() == 0 ? "" : " " + name + "=\"" + value + "\"";
	}
}
