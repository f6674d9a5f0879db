/*
 * Tests the preference page and the Window menu's Show actions by firing Selection events at menu
 * items, and minimize to tray by firing shell and tray events. Preference changes are undone in
 * finally blocks, since every test class runs in one workbench and shares its preference store.
 */
package com.evrazo.jblogeditor;

import static org.junit.Assert.*;

import com.evrazo.jblogeditor.blogs.IBlog;
import com.evrazo.jblogeditor.blogs.IBlogEntry;
import com.evrazo.jblogeditor.editors.BlogEntryEditorPart;
import com.evrazo.jblogeditor.preferences.IJBEPreferences;
import com.evrazo.jblogeditor.uitest.Fixture;
import com.evrazo.jblogeditor.uitest.UiTestUtil;
import com.evrazo.jblogeditor.views.CategoryView;
import com.evrazo.jblogeditor.views.EntryView;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tray;
import org.eclipse.swt.widgets.Tree;
import org.junit.Test;

/** Preferences, and showing a closed view again. */
public class WorkbenchUiTest {

	/**
	 * The Window menu is found in the menu bar by its label, then the item by its label inside it.
	 */
	private static MenuItem windowMenuItem(String label) {
		Menu bar = Fixture.page().getWorkbenchWindow().getShell().getMenuBar();
		return UiTestUtil.findMenuItem(UiTestUtil.findMenuItem(bar, "Window").getMenu(), label);
	}

	/** Word Wrap set in Window > Preferences, or its default restored, applies to the open editor at once. */
	@Test
	public void wordWrapPreference() throws Exception {
		Fixture.reset();
		BlogEntryEditorPart part = Fixture.open(Fixture.draft("Wrapped", "<p>text</p>"));
		IPreferenceStore store = JBEPlugin.getDefault().getPreferenceStore();
		// Word wrap starts off in a freshly opened editor.
		assertFalse(part.getHTMLEditor().getTextWidget().getWordWrap());
		String[] labels = new String[1];
		UiTestUtil.pressButtonInNextDialog("Apply and Close", s -> {
			Button wrap = UiTestUtil.findButton(s, "Word Wrap");
			// Records the button's label and Minimize To Tray's state, expected to be on.
			labels[0] = wrap.getText() + "|" + UiTestUtil.findButton(s, "Minimize To Tray").getSelection();
			wrap.setSelection(true);
			// setSelection sends no event, so Selection is fired for the page to see the change.
			wrap.notifyListeners(SWT.Selection, new Event());
		});
		// Opening Preferences blocks until the registered callback presses Apply and Close.
		windowMenuItem("Preferences").notifyListeners(SWT.Selection, new Event());
		UiTestUtil.processEvents();
		try {
			assertEquals("Word Wrap|true", labels[0]);
			assertTrue(store.getBoolean(IJBEPreferences.PREF_EDITOR_WORD_WRAP));
			assertTrue(part.getHTMLEditor().getTextWidget().getWordWrap());
			// Restore Defaults then Apply and Close, which must switch the open editor back to no
			// wrap.
			UiTestUtil.pressButtonInNextDialog("Apply and Close", s -> UiTestUtil.press(s, "Restore Defaults"));
			windowMenuItem("Preferences").notifyListeners(SWT.Selection, new Event());
			UiTestUtil.processEvents();
			assertFalse(store.getBoolean(IJBEPreferences.PREF_EDITOR_WORD_WRAP));
			assertFalse(part.getHTMLEditor().getTextWidget().getWordWrap());
		} finally {
			// Leaves word wrap off for the tests after this one, even when an assertion failed.
			store.setValue(IJBEPreferences.PREF_EDITOR_WORD_WRAP, false);
		}
	}

	/** With Minimize To Tray, the minimized window hides behind a tray icon. */
	@Test
	public void minimizeToTray() throws Exception {
		Shell shell = Fixture.page().getWorkbenchWindow().getShell();
		Tray tray = shell.getDisplay().getSystemTray();
		// getSystemTray returns null on platforms without a tray; the test needs one.
		assertNotNull(tray);
		// Iconify, as a minimize sends, hides the window and adds one tray item while the
		// preference is on.
		shell.notifyListeners(SWT.Iconify, new Event());
		assertFalse(shell.isVisible());
		assertEquals(1, tray.getItemCount());
		// Selecting the tray icon shows the window again and removes the icon.
		tray.getItem(0).notifyListeners(SWT.Selection, new Event());
		assertTrue(shell.isVisible());
		assertEquals(0, tray.getItemCount());
		JBEPlugin.getDefault().getPreferenceStore().setValue(IJBEPreferences.PREF_MINIMIZE_TO_TRAY, false);
		try {
			// With the preference off, iconifying leaves the window visible.
			shell.notifyListeners(SWT.Iconify, new Event());
			assertTrue(shell.isVisible());
		} finally {
			// Back to the default, which the start of this test relied on.
			JBEPlugin.getDefault().getPreferenceStore().setToDefault(IJBEPreferences.PREF_MINIMIZE_TO_TRAY);
		}
	}

	/**
	 * A closed view opens again through its show action (Window > Show Entries, Show Categories);
	 * the closed one hears no more blog changes or selections, the new one follows them.
	 */
	@Test
	public void showViewAgain() throws Exception {
		IBlog blog = Fixture.reset();
		for (String[] view : new String[][] { { EntryView.ID, "Show Entries" }, { CategoryView.ID, "Show Categories" } }) {
			// Hiding closes the view, so findView returns null until the menu action reopens it.
			Fixture.page().hideView(Fixture.page().findView(view[0]));
			assertNull(Fixture.page().findView(view[0]));
			windowMenuItem(view[1]).notifyListeners(SWT.Selection, new Event());
			UiTestUtil.processEvents();
			assertNotNull(Fixture.page().findView(view[0]));
		}
		// Setting the blog again must reach the reopened views, so the entry tree's root is the
		// blog once more.
		JBEPlugin.getDefault().setBlog(blog);
		assertEquals(Fixture.WP_BLOG, BlogSetupUiTest.tree(false).getItem(0).getText());
		IBlogEntry entry = Fixture.draft("Ticked", "");
		entry.addCategory(blog.getCategories(false, JBEPlugin.getDefault().getAccFactory())[0]);
		Fixture.open(entry);
		Tree categories = BlogSetupUiTest.tree(true);
		assertTrue(categories.isEnabled());
		// The reopened category view follows the opened editor: the tree is enabled and the
		// entry's category is checked.
		assertTrue(categories.getItem(0).getChecked());
	}
}
