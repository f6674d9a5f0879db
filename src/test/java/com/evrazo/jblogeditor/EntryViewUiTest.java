/*
 * Drives the Entries and Categories views of the running workbench through SWT events and toolbar
 * actions, then checks the widgets and the blog and server data behind them. Each test starts from
 * Fixture.reset, which closes editors and makes the WordPress blog current, so the entry tree's
 * first root item is that blog and its children are the entry titles. The helpers read that tree
 * through BlogSetupUiTest.tree(false), run toolbar actions found by label, and pump events or poll
 * with UiTestUtil.waitFor before asserting. A dialog is answered by registering the button to
 * press with pressButtonInNextDialog before the code that opens it.
 */
package com.evrazo.jblogeditor;

import static org.junit.Assert.*;

import com.evrazo.jblogeditor.actions.NewEntryAction;
import com.evrazo.jblogeditor.blogs.IBlog;
import com.evrazo.jblogeditor.blogs.IBlogEntry;
import com.evrazo.jblogeditor.editors.BlogEditorInput;
import com.evrazo.jblogeditor.uitest.Fixture;
import com.evrazo.jblogeditor.uitest.UiTestUtil;
import com.evrazo.jblogeditor.views.CategoryView;
import com.evrazo.jblogeditor.views.EntryView;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewPart;
import org.junit.Before;
import org.junit.Test;

/** The Entries and Categories views. */
public class EntryViewUiTest {

	/**
	 * Set again before each test; used to post entries straight to the server, bypassing the
	 * views.
	 */
	private IBlog blog;

	@Before
	public void setUp() throws Exception {
		blog = Fixture.reset();
	}

	/**
	 * Returns an empty list when the tree has no root yet, so waitFor can poll it before the view
	 * fills without an exception.
	 */
	static List<String> entryTitles() {
		List<String> titles = new ArrayList<String>();
		Tree tree = BlogSetupUiTest.tree(false);
		if (tree.getItemCount() > 0)
			for (TreeItem item : tree.getItem(0).getItems())
				titles.add(item.getText());
		return titles;
	}

	/**
	 * Unlike entryTitles this assumes a root item exists; it returns the first child whose text
	 * equals the title exactly, and null when there is none, which callers poll on to wait for an
	 * entry to appear or disappear.
	 */
	private static TreeItem entryItem(String title) {
		for (TreeItem item : BlogSetupUiTest.tree(false).getItem(0).getItems())
			if (item.getText().equals(title))
				return item;
		return null;
	}

	/**
	 * The view must be open and the label must match its toolbar action's text; processEvents lets
	 * the UI work the action starts settle before the caller asserts.
	 */
	private static void runViewAction(String viewId, String text) {
		IViewPart view = Fixture.page().findView(viewId);
		UiTestUtil.action(view.getViewSite().getActionBars().getToolBarManager(), text).run();
		UiTestUtil.processEvents();
	}

	/** A title is asked, the draft opens in the editor and shows under the blog. */
	@Test
	public void newEntry() throws Exception {
		// Registered first because the New Entry dialog blocks; the callback types the title into
		// the dialog's first Text field.
		UiTestUtil.pressButtonInNextDialog("OK", s -> UiTestUtil.find(s, Text.class).get(0).setText("Fresh Idea"));
		NewEntryAction.createNewEntry(Fixture.page().getWorkbenchWindow());
		assertTrue(UiTestUtil.waitFor(() -> Fixture.page().getActiveEditor() != null
				&& "Fresh Idea".equals(Fixture.page().getActiveEditor().getTitle())));
		// The entry is read from the editor input, so the checks below are on the object the
		// editor works on.
		IBlogEntry entry = ((BlogEditorInput) Fixture.page().getActiveEditor().getEditorInput()).getBlogEntry();
		assertEquals(IBlogEntry.Status.DRAFT, entry.getStatus());
		assertFalse(entry.isDirty());
		assertTrue(UiTestUtil.waitFor(() -> entryTitles().contains("Fresh Idea")));
	}

	/** The five newest posts of the server replace the published entries. */
	@Test
	public void loadRecentEntries() throws Exception {
		// Six posts are published, one more than the action loads, so the oldest, Recent 1, must
		// fall outside the five.
		for (int i = 1; i <= 6; i++)
			blog.postEntry(Fixture.draft("Recent " + i, "<p>" + i + "</p>"), true, JBEPlugin.getDefault().getAccFactory());
		// Never posted, so it is not a published entry and must survive the reload.
		IBlogEntry local = Fixture.draft("Local draft", "");
		runViewAction(EntryView.ID, "Load 5 Recent Entries");
		// Recent 2 is the oldest of the five expected, so waiting for it waits for the load.
		assertTrue(UiTestUtil.waitFor(() -> entryTitles().contains("Recent 2")));
		List<String> titles = entryTitles();
		for (int i = 2; i <= 6; i++)
			assertTrue(titles.toString(), titles.contains("Recent " + i));
		assertFalse(titles.contains("Recent 1"));
		assertTrue(titles.contains(local.getTitle()));
	}

	/** A double-click opens the entry; again, the open editor is activated. */
	@Test
	public void openEntry() throws Exception {
		Fixture.draft("Open Me", "<p>hi</p>");
		assertTrue(UiTestUtil.waitFor(() -> entryItem("Open Me") != null));
		// The first pass opens the editor; the second must find it open and only activate it.
		for (int i = 0; i < 2; i++) {
			Tree tree = BlogSetupUiTest.tree(false);
			TreeItem item = entryItem("Open Me");
			tree.setSelection(item);
			Event e = new Event();
			e.item = item;
			// DefaultSelection is the SWT event for a double-click; e.item is set so listeners
			// reading the event see the clicked item.
			tree.notifyListeners(SWT.DefaultSelection, e);
			assertTrue(UiTestUtil.waitFor(() -> Fixture.page().getActiveEditor() != null
					&& "Open Me".equals(Fixture.page().getActiveEditor().getTitle())));
		}
		// One editor reference after two double-clicks shows the second reused the first editor.
		assertEquals(1, Fixture.page().getEditorReferences().length);
	}

	/** Delete asks; No keeps the post, Yes deletes it on the server and everywhere. */
	@Test
	public void deleteEntry() throws Exception {
		IBlogEntry entry = Fixture.draft("Doomed", "<p>bye</p>");
		// The server id is what wordpressPost looks the post up by.
		String id = blog.postEntry(entry, true, JBEPlugin.getDefault().getAccFactory());
		// Opened so the end of the test can check that deleting also closes its editor.
		Fixture.open(entry);
		assertTrue(UiTestUtil.waitFor(() -> entryItem("Doomed") != null));
		// No comes first so the post is still there for the Yes pass to delete.
		for (String answer : new String[] { "No", "Yes" }) {
			Tree tree = BlogSetupUiTest.tree(false);
			tree.setSelection(entryItem("Doomed"));
			// A Selection event, as a click would send, so the view's listeners see the new
			// selection before the menu is used.
			tree.notifyListeners(SWT.Selection, new Event());
			MenuItem delete = UiTestUtil.findMenuItem(tree.getMenu(), "Delete");
			UiTestUtil.pressButtonInNextDialog(answer, s -> {
			});
			delete.notifyListeners(SWT.Selection, new Event());
			UiTestUtil.processEvents();
			// The post is still on the server exactly when the answer was No.
			assertEquals(answer.equals("No"), Fixture.wordpressPost(id) != null);
		}
		assertTrue(UiTestUtil.waitFor(() -> entryItem("Doomed") == null));
		assertNull(Fixture.page().findEditor(new BlogEditorInput(entry)));
	}

	/** Refresh loads the categories; checking changes the active entry's categories. */
	@Test
	public void categories() throws Exception {
		// The WordPress server was created with two categories, News and Travel, hence two items
		// after Refresh.
		runViewAction(CategoryView.ID, "Refresh");
		Tree tree = BlogSetupUiTest.tree(true);
		assertEquals(2, tree.getItemCount());
		IBlogEntry entry = Fixture.draft("Sorted", "<p>s</p>");
		IEditorPart part = Fixture.open(entry);
		Fixture.page().activate(part);
		UiTestUtil.processEvents();
		// The category tree is enabled once an entry editor is active.
		assertTrue(tree.isEnabled());
		// The order of the two items is not assumed.
		TreeItem news = tree.getItem(0).getText().equals("News") ? tree.getItem(0) : tree.getItem(1);
		// Check, uncheck, check gives 1, 0, 1 categories and leaves News checked for the
		// assertions after the loop.
		for (boolean checked : new boolean[] { true, false, true }) {
			news.setChecked(checked);
			Event e = new Event();
			e.item = news;
			// detail CHECK marks the event as a check box toggle rather than a plain selection.
			e.detail = SWT.CHECK;
			tree.notifyListeners(SWT.Selection, e);
			assertEquals(checked ? 1 : 0, entry.getCategories().length);
		}
		assertEquals("News", entry.getCategories()[0].getName());
		String id = blog.postEntry(entry, true, JBEPlugin.getDefault().getAccFactory());
		// The server stores the categories list; its toString gives "[News]".
		assertEquals("[News]", Fixture.wordpressPost(id).get("categories").toString());
	}
}
