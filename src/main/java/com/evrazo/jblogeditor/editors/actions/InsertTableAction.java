/*
 * Asks InsertTableDialog for a row and column count, builds an empty HTML table and writes it at
 * the selection. A cancelled dialog leaves the text untouched, and a failed insertion is logged
 * and shown.
 */
package com.evrazo.jblogeditor.editors.actions;

import com.evrazo.jblogeditor.dialogs.InsertTableDialog;
import com.evrazo.jblogeditor.editors.BlogEntryEditorPart;
import com.evrazo.jblogeditor.util.UIUtil;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.text.BadLocationException;

/**
 * Puts an empty table of the rows and columns asked for at the selection.
 *
 */
public class InsertTableAction extends BlogEntryEditorAction {

	public InsertTableAction() {
		super("Insert Table");
	}

	protected void run(BlogEntryEditorPart part) {
		InsertTableDialog dlg = new InsertTableDialog(part.getSite().getShell());
		if (dlg.open() != Dialog.OK)
			return;
		StringBuilder table = new StringBuilder("<table>\n");
		// Each row goes on its own line. For 2 rows and 3 columns this yields two lines of
		// <tr><td></td><td></td><td></td></tr>. Zero rows give an empty table, and zero columns
		// give empty rows.
		for (int row = 0; row < dlg.getRows(); row++) {
			table.append("<tr>");
			for (int col = 0; col < dlg.getCols(); col++) {
				table.append("<td></td>");
			}
			table.append("</tr>\n");
		}
		table.append("</table>");
		try {
			part.getHTMLEditor().setStringAtSelection(table.toString(), table.length());
		} catch (BadLocationException ecp) {
			UIUtil.showError(part.getSite().getShell(), "Error Inserting Table", ecp.getLocalizedMessage(), ecp, true);
		}
	}
}
