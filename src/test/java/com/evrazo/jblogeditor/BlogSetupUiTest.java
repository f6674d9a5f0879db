/*
 * UI tests for setting up, switching and logging in to blogs. Most tests queue a handler with
 * UiTestUtil.pressButtonInNextDialog before the blocking call that opens a dialog. The handler
 * records what the dialog showed into a list or one-element array, then presses the named button,
 * and the test asserts once the call returns. The helpers state and fill read and write a dialog's
 * Text fields in order, and setUp resets the shared Fixture before every test.
 */
package com.evrazo.jblogeditor;

import static org.junit.Assert.*;

import com.evrazo.jblogeditor.actions.BlogPropertiesAction;
import com.evrazo.jblogeditor.actions.SwitchBlogAction;
import com.evrazo.jblogeditor.blogger.BloggerBlog;
import com.evrazo.jblogeditor.blogger.BloggersBlogSelectionDialog;
import com.evrazo.jblogeditor.blogs.BlogException;
import com.evrazo.jblogeditor.blogs.BlogFactory;
import com.evrazo.jblogeditor.blogs.IBlog;
import com.evrazo.jblogeditor.blogs.IBlogCategory;
import com.evrazo.jblogeditor.blogs.IBlogEntry;
import com.evrazo.jblogeditor.dialogs.BlogChangeDialog;
import com.evrazo.jblogeditor.metaweblog.MetaWeblogBlog;
import com.evrazo.jblogeditor.metaweblog.MetaWeblogBlogInfoDialog;
import com.evrazo.jblogeditor.uitest.Fixture;
import com.evrazo.jblogeditor.uitest.UiTestUtil;
import com.evrazo.jblogeditor.views.CategoryView;
import com.evrazo.jblogeditor.views.EntryView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.Before;
import org.junit.Test;

/** Creating blogs of each type, switching, properties, logging in. */
public class BlogSetupUiTest {

	private Shell shell;

	@Before
	public void setUp() throws Exception {
		// Reset runs before every test so each one starts from the Fixture's own state. The shell
		// is the parent the login dialog is expected to open over.
		Fixture.reset();
		shell = Fixture.page().getWorkbenchWindow().getShell();
	}

	/** What the dialog says: its labels and texts, and whether OK is enabled. */
	static String state(Shell s) {
		// The snapshot is the label texts, then each Text's content on its own line, then OK=true
		// or OK=false. This lets asserts look for one field value followed by the next, such as a
		// name line then a host line.
		StringBuilder sb = new StringBuilder(UiTestUtil.labelTexts(s));
		for (Text t : UiTestUtil.find(s, Text.class))
			sb.append(t.getText()).append('\n');
		return sb.append("OK=").append(UiTestUtil.findButton(s, "OK").isEnabled()).toString();
	}

	static void fill(Shell s, String... values) {
		List<Text> texts = UiTestUtil.find(s, Text.class);
		// Read-only texts are dropped so the values map onto the editable fields in order. A null
		// value skips its field, and fields past the last value keep their text.
		texts.removeIf(t -> (t.getStyle() & SWT.READ_ONLY) != 0);
		for (int i = 0; i < values.length; i++)
			if (values[i] != null)
				texts.get(i).setText(values[i]);
	}

	@Test
	public void createWordPressBlog() throws Exception {
		List<String> seen = new ArrayList<String>();
		// The handler runs inside the dialog that createBlog opens below, which is why it is
		// queued first: createBlog blocks until that dialog closes. A snapshot is taken after each
		// fill to record the validation result.
		UiTestUtil.pressButtonInNextDialog("OK", s -> {
			seen.add(state(s));
			// An empty name must bring the name prompt and disable OK (seen[1]).
			fill(s, "");
			seen.add(state(s));
			// The Fixture's existing WordPress blog name is taken, so it gives the duplicate-name
			// message (seen[2]).
			fill(s, Fixture.WP_BLOG);
			seen.add(state(s));
			// A fresh name with an empty host path gives the host prompt (seen[3]). The final fill
			// is valid, so the queued OK press creates the blog.
			fill(s, "wpNew", "");
			seen.add(state(s));
			fill(s, "wpNew", Fixture.wordpressUrl, Fixture.USER, Fixture.PASSWORD);
		});
		assertEquals("wpNew", BlogFactory.createBlog("WordPress Blog", shell));
		// seen[0] is the untouched dialog: the default name and host lines, with OK already
		// enabled.
		assertTrue(seen.get(0), seen.get(0).contains("wpBlog\nhttp://www.yourhost.com/xmlrpc.php") && seen.get(0).endsWith("OK=true"));
		assertTrue(seen.get(1), seen.get(1).contains("Please Enter a Name.") && seen.get(1).endsWith("OK=false"));
		assertTrue(seen.get(2), seen.get(2).contains("Blog Name Already Exists.") && seen.get(2).endsWith("OK=false"));
		assertTrue(seen.get(3), seen.get(3).contains("Please Choose a Host Path.") && seen.get(3).endsWith("OK=false"));
		MetaWeblogBlog blog = (MetaWeblogBlog) BlogFactory.getBlog("wpNew");
		assertEquals("WordPress Blog", blog.getBlogType());
		assertEquals(Fixture.wordpressUrl, blog.getHost());
		assertTrue(new File(blog.getDir()).isDirectory());
		// The password is read back from the plug-in's account store, not from the blog object.
		assertEquals(Fixture.PASSWORD, JBEPlugin.getDefault().getAccFactory().getPassword("wpNew"));
	}

	/** Roller blog creation, and Roller's categories, which come as a struct keyed by name. */
	@Test
	public void createRollerBlog() throws Exception {
		// A one-element array lets the lambda hand its snapshot back, since captured locals must
		// be effectively final.
		String[] defaults = new String[1];
		UiTestUtil.pressButtonInNextDialog("OK", s -> {
			defaults[0] = state(s);
			fill(s, "roller1", Fixture.rollerUrl, Fixture.USER, Fixture.PASSWORD);
		});
		assertEquals("roller1", BlogFactory.createBlog("Roller Blog", shell));
		assertTrue(defaults[0], defaults[0].contains("rollerBlog\nhttp://www.jroller.com/xmlrpc"));
		IBlog blog = BlogFactory.getBlog("roller1");
		assertEquals("Roller Blog", blog.getBlogType());
		List<String> names = new ArrayList<String>();
		// Each category prints as name=id. Roller's are keyed by name, so both halves match, e.g.
		// Java=Java, and sorting removes any dependence on the reply's order.
		for (IBlogCategory category : blog.getCategories(false, JBEPlugin.getDefault().getAccFactory()))
			names.add(category.getName() + "=" + category.getId());
		names.sort(null);
		assertEquals(Arrays.asList("Java=Java", "Music=Music"), names);
	}

	/** The user's blogs come from the Blogger service; the chosen one is stored. */
	@Test
	public void createBloggerBlog() throws Exception {
		List<String> titles = new ArrayList<String>();
		List<String> seen = new ArrayList<String>();
		// The nested handler is queued while the Blogger dialog is open. OK there opens the blog
		// selection dialog, whose combo items are captured before its own OK picks a blog.
		UiTestUtil.pressButtonInNextDialog("OK", s -> {
			fill(s, "");
			seen.add(state(s));
			fill(s, "diary", Fixture.USER, Fixture.PASSWORD);
			seen.add(state(s));
			UiTestUtil.pressButtonInNextDialog("OK", selector -> titles.addAll(Arrays.asList(
					UiTestUtil.find(selector, org.eclipse.swt.widgets.Combo.class).get(0).getItems())));
		});
		assertEquals("diary", BlogFactory.createBlog("Blogger Blog", shell));
		assertTrue(seen.get(0), seen.get(0).contains("Please Enter a Name.") && seen.get(0).endsWith("OK=false"));
		// After a valid fill the name prompt is gone and OK is enabled.
		assertTrue(seen.get(1), !seen.get(1).contains("Please Enter a Name.") && seen.get(1).endsWith("OK=true"));
		titles.sort(null);
		assertEquals(Arrays.asList("My Diary", "Work Notes"), titles);
		BloggerBlog blog = (BloggerBlog) BlogFactory.getBlog("diary");
		assertTrue(titles.contains(blog.getTitle()));
		assertTrue(blog.getServicePost().startsWith("http://localhost:"));
		assertTrue(blog.getServiceFeed().endsWith("/feed"));
		assertEquals(Fixture.PASSWORD, JBEPlugin.getDefault().getAccFactory().getPassword("diary"));
	}

	/** A failed fetch of the user's blogs is reported; with no blog to choose, OK does nothing. */
	@Test
	public void bloggerBlogsNotFetchedOrNone() throws Exception {
		String[] shown = new String[1];
		// Cancel closes the blog chooser at the end. Inside the chooser, the type combo is set to
		// Blogger and Create... opens the Blogger dialog. Its wrong password makes the fetch fail,
		// and the error dialog's title is captured before Cancel dismisses it.
		UiTestUtil.pressButtonInNextDialog("Cancel", chooser -> {
			Combo types = UiTestUtil.find(chooser, Combo.class).get(0);
			types.select(types.indexOf("Blogger Blog"));
			UiTestUtil.pressButtonInNextDialog("OK", s -> {
				fill(s, "bad", Fixture.USER, "wrong");
				UiTestUtil.pressButtonInNextDialog("Cancel", next -> shown[0] = next.getText());
			});
			UiTestUtil.press(chooser, "Create...");
		});
		new BlogChangeDialog(shell).open();
		assertEquals("Error Creating Blog", shown[0]);
		// The failed fetch must leave no blog named bad behind.
		assertFalse(BlogFactory.getAllBlogs().contains("bad"));
		// A selection dialog given an empty map has nothing to choose, so the OK press does
		// nothing. The queued Cancel then closes it, and nothing may be logged meanwhile.
		UiTestUtil.pressButtonInNextDialog("Cancel", s -> UiTestUtil.press(s, "OK"));
		assertEquals("[]", UiTestUtil.loggedDuring(() -> assertEquals(Window.CANCEL,
				new BloggersBlogSelectionDialog(shell, new HashMap<String, Properties>()).open())));
	}

	@Test
	public void wrongBloggerPasswordIsRefused() {
		try {
			// Goes straight to the service with no dialog; the refusal must surface as a
			// BlogException whose message carries 401.
			BloggerBlog.getUsersBlog(Fixture.USER, "wrong");
			fail("no error");
		} catch (BlogException ecp) {
			assertTrue(ecp.getMessage(), ecp.getMessage().contains("401"));
		}
	}

	/** The chooser; open editors close; the views show the new blog and its categories. */
	@Test
	public void switchBlog() throws Exception {
		// A second blog is created to switch to, and an editor is opened on a draft whose content
		// is then changed.
		MetaWeblogBlogInfoDialog.createBlog("switchTo", "Roller Blog", Fixture.USER, Fixture.PASSWORD, Fixture.rollerUrl, Boolean.FALSE);
		IBlogEntry entry = Fixture.draft("open", "<p>x</p>");
		Fixture.open(entry);
		entry.setContent("<p>changed</p>");
		SwitchBlogAction action = new SwitchBlogAction();
		action.init(Fixture.page().getWorkbenchWindow());
		// Cancel in the editor's save prompt keeps the blog and its editor
		for (String answer : new String[] { "Cancel", "Don't Save" }) {
			// Each round selects switchTo in the chooser and fires Selection by hand, since
			// setSelection alone sends no event. The nested handler answers the save prompt with
			// this round's button.
			UiTestUtil.pressButtonInNextDialog("OK", s -> {
				org.eclipse.swt.widgets.List list = UiTestUtil.find(s, org.eclipse.swt.widgets.List.class).get(0);
				list.setSelection(new String[] { "switchTo" });
				list.notifyListeners(SWT.Selection, new Event());
				UiTestUtil.pressButtonInNextDialog(answer, prompt -> {
				});
			});
			// run blocks while the chooser is open; processEvents lets the queued asynchronous
			// updates finish before the checks.
			action.run(null);
			UiTestUtil.processEvents();
			// After Cancel the Fixture's WordPress blog stays current with one editor open; after
			// Don't Save, switchTo is current and no editor remains.
			assertEquals(answer.equals("Cancel") ? Fixture.WP_BLOG : "switchTo", JBEPlugin.getDefault().getBlogName());
			assertEquals(answer.equals("Cancel") ? 1 : 0, Fixture.page().getEditorReferences().length);
		}
		assertEquals(0, Fixture.page().getEditorReferences().length);
		// The Entries tree's root shows the new blog, and the checked Categories tree lists its
		// two Roller categories.
		assertEquals("switchTo", tree(false).getItem(0).getText());
		List<String> categories = new ArrayList<String>();
		for (TreeItem item : tree(true).getItems())
			categories.add(item.getText());
		categories.sort(null);
		assertEquals(Arrays.asList("Java", "Music"), categories);
		assertNotNull(Fixture.page().findView(EntryView.ID));
		assertNotNull(Fixture.page().findView(CategoryView.ID));
	}

	/** The Entries tree, or with checks the Categories tree. */
	static Tree tree(boolean checks) {
		// The two trees are told apart only by the SWT.CHECK style bit; null comes back when
		// neither matches.
		for (Tree tree : UiTestUtil.find(Fixture.page().getWorkbenchWindow().getShell(), Tree.class))
			if (((tree.getStyle() & SWT.CHECK) != 0) == checks)
				return tree;
		return null;
	}

	/** The provider's dialog filled from the blog; OK rewrites .blogs and the password. */
	@Test
	public void blogProperties() throws Exception {
		// A WordPress blog created without a dialog is made current, since the properties action
		// edits the current blog.
		MetaWeblogBlogInfoDialog.createBlog("props", "WordPress Blog", Fixture.USER, Fixture.PASSWORD, Fixture.wordpressUrl, Boolean.FALSE);
		JBEPlugin.getDefault().setBlog(BlogFactory.getBlog("props"));
		String[] shown = new String[1];
		UiTestUtil.pressButtonInNextDialog("OK", s -> {
			shown[0] = state(s);
			// The name field is read-only and skipped by fill, so these three values land in host,
			// user and password.
			fill(s, "http://localhost:1/xmlrpc", "editor", "other");
		});
		BlogPropertiesAction action = new BlogPropertiesAction();
		action.init(Fixture.page().getWorkbenchWindow());
		action.run(null);
		// The snapshot shows the stored name, host, user and password, proving the dialog was
		// filled from the blog.
		assertTrue(shown[0], shown[0].contains("props\n" + Fixture.wordpressUrl + "\nadmin\nsecret"));
		// The .blogs file under the workspace instance location is read back to prove the new host
		// and user reached disk.
		String blogs = new String(java.nio.file.Files.readAllBytes(new File(
				org.eclipse.core.runtime.Platform.getInstanceLocation().getURL().getFile(), ".blogs").toPath()));
		assertTrue(blogs, blogs.contains("path=\"http://localhost:1/xmlrpc\"") && blogs.contains("user=\"editor\""));
		assertEquals("editor", ((MetaWeblogBlog) BlogFactory.getBlog("props")).getUser());
		assertEquals("other", JBEPlugin.getDefault().getAccFactory().getPassword("props"));
	}

	/**
	 * With no stored password the login dialog asks, over the workbench window, and the call goes
	 * on with the password, which is not stored.
	 */
	@Test
	public void logInWhenNoPasswordIsStored() throws Exception {
		AccountFactory accounts = JBEPlugin.getDefault().getAccFactory();
		// Clearing the stored password forces the login dialog on the next call.
		accounts.putPassword(Fixture.WP_BLOG, null);
		String[] asked = new String[1];
		UiTestUtil.pressButtonInNextDialog("OK", s -> {
			// The handler records the title, the prefilled user and whether the workbench shell is
			// the parent, then types the password into the second Text.
			asked[0] = s.getText() + "|" + UiTestUtil.find(s, Text.class).get(0).getText() + "|" + (s.getParent() == shell);
			UiTestUtil.find(s, Text.class).get(1).setText(Fixture.PASSWORD);
		});
		IBlogCategory[] categories = BlogFactory.getBlog(Fixture.WP_BLOG).getCategories(true, accounts);
		assertEquals("Login: wp|admin|true", asked[0]);
		// The call succeeds with both categories, yet the typed password is not kept in the store.
		assertEquals(2, categories.length);
		assertNull(accounts.getPassword(Fixture.WP_BLOG));
	}

	@Test
	public void cancelledLoginFailsTheCall() throws Exception {
		AccountFactory accounts = JBEPlugin.getDefault().getAccFactory();
		accounts.putPassword(Fixture.WP_BLOG, null);
		// The empty handler only lets Cancel be pressed; the call must then fail with a "No
		// password" message and store nothing.
		UiTestUtil.pressButtonInNextDialog("Cancel", s -> {
		});
		try {
			BlogFactory.getBlog(Fixture.WP_BLOG).getCategories(true, accounts);
			fail("no error");
		} catch (BlogException ecp) {
			assertTrue(ecp.getMessage().contains("No password"));
		}
		assertNull(accounts.getPassword(Fixture.WP_BLOG));
	}

}
