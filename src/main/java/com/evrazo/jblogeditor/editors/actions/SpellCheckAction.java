package com.evrazo.jblogeditor.editors.actions;

import com.evrazo.jblogeditor.editors.BlogEntryEditorPart;
import com.evrazo.jblogeditor.editors.HTMLEditor;
import com.evrazo.jblogeditor.spell.HTMLWordTokenizer;
import com.evrazo.jblogeditor.spell.SpellCheckDialog;
import com.evrazo.jblogeditor.util.UIUtil;
import com.swabunga.spell.event.SpellChecker;

import java.io.IOException;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Checks the spelling of the entry's HTML off the UI thread; the dialog opens on the first word
 * not in the dictionaries and waits for the user at each one.
 */
public class SpellCheckAction extends BlogEntryEditorAction {

	public SpellCheckAction() {
		super("Spell Check");
	}

	protected void run(BlogEntryEditorPart part) {
		HTMLEditor editor = part.getHTMLEditor();
		final Shell shell = part.getSite().getShell();
		final SpellCheckDialog dlg;
		try {
			dlg = new SpellCheckDialog(shell, editor);
		} catch (IOException ecp) {
			UIUtil.showError(shell, "Spell Check Error", "Error loading the dictionaries.", ecp, true);
			return;
		}
		final HTMLWordTokenizer tokenizer = new HTMLWordTokenizer(editor);
		final Display display = shell.getDisplay();
		new Thread("Spell Check") { //$NON-NLS-1$
			public void run() {
				final int result = dlg.getSpellChecker().checkSpelling(tokenizer);
				display.asyncExec(new Runnable() {
					public void run() {
						dlg.close();
						if (result == SpellChecker.SPELLCHECK_OK)
							MessageDialog.openInformation(shell, "Spelling", "No spelling errors found.");
					}
				});
			}
		}.start();
	}
}
