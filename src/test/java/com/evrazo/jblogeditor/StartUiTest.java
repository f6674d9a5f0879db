/*
 * Checks the state the program starts in: the perspective, the remembered WordPress blog, the
 * visible Entries and Categories views with the editor area, the views' placement, and that the
 * blog chooser lists the known blogs and gives no blog on Cancel.
 */
package com.evrazo.jblogeditor;

import static org.junit.Assert.*;

import com.evrazo.jblogeditor.dialogs.BlogChangeDialog;
import com.evrazo.jblogeditor.uitest.Fixture;
import com.evrazo.jblogeditor.uitest.UiTestUtil;
import com.evrazo.jblogeditor.views.CategoryView;
import com.evrazo.jblogeditor.views.EntryView;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.junit.Test;

/** The program started on its remembered blog, as UiTestApplication starts it. */
public class StartUiTest {

	@Test
	public void remembersTheLastBlogAndOpensThePerspective() throws Exception {
		Fixture.reset();
		IWorkbenchPage page = Fixture.page();
		assertEquals("com.evrazo.jblogeditor.Perspective", page.getPerspective().getId());
		assertEquals(Fixture.WP_BLOG, JBEPlugin.getDefault().getBlogName());
		IViewPart entries = page.findView(EntryView.ID);
		IViewPart categories = page.findView(CategoryView.ID);
		assertTrue(page.isPartVisible(entries) && page.isPartVisible(categories));
		assertTrue(page.isEditorAreaVisible());
		// Entries on the left, Categories below it: the view with the check box tree
		Tree entryTree = null, categoryTree = null;
		// The category tree is the only one with the CHECK style; any other tree found is taken as
		// the entry tree.
		for (Tree tree : UiTestUtil.find(page.getWorkbenchWindow().getShell(), Tree.class)) {
			if ((tree.getStyle() & SWT.CHECK) != 0)
				categoryTree = tree;
			else
				entryTree = tree;
		}
		// Client areas are mapped to display coordinates so the two trees can be compared wherever
		// their parents sit.
		Rectangle e = entryTree.getDisplay().map(entryTree, null, entryTree.getClientArea());
		Rectangle c = categoryTree.getDisplay().map(categoryTree, null, categoryTree.getClientArea());
		// Categories must start below the middle of Entries, line up with it within 10 pixels
		// horizontally, and Entries must sit within 100 pixels of the display's left edge.
		assertTrue(c.y > e.y + e.height / 2 && Math.abs(c.x - e.x) < 10 && e.x < 100);
	}

	@Test
	public void chooserListsTheBlogsAndCancelChoosesNone() {
		String[] items = new String[1];
		// List here is the SWT widget; the callback joins its items with commas before pressing
		// Cancel.
		UiTestUtil.pressButtonInNextDialog("Cancel", s -> items[0] = String.join(",", UiTestUtil.find(s, List.class).get(0).getItems()));
		BlogChangeDialog dlg = new BlogChangeDialog(null);
		assertEquals(Window.CANCEL, dlg.open());
		// Cancel leaves no blog chosen.
		assertNull(dlg.getBlogName());
		assertTrue(items[0], items[0].contains(Fixture.WP_BLOG));
	}
}
