/*
 * Calls the blog classes directly, without the UI, against the local Blogger and MetaWeblog
 * servers. A Blogger blog is built by hand over a temporary directory and walked through draft,
 * post, edit, reload and delete, then a malformed post is refused. The MetaWeblog tests cover a
 * wrong password, how often one operation asks for the password, deleting a draft never posted,
 * keeping local edits when recent entries load, and refusing a blog name already taken. Passwords
 * come through IPasswordProvider lambdas, so a test can give a wrong one or count the requests.
 */
package com.evrazo.jblogeditor;

import static org.junit.Assert.*;

import com.evrazo.jblogeditor.blogger.BloggerBlog;
import com.evrazo.jblogeditor.blogger.BloggerBlogProvider;
import com.evrazo.jblogeditor.blogger.BloggerEntry;
import com.evrazo.jblogeditor.blogs.BlogException;
import com.evrazo.jblogeditor.blogs.BlogExistsException;
import com.evrazo.jblogeditor.blogs.BlogFactory;
import com.evrazo.jblogeditor.blogs.IBlog;
import com.evrazo.jblogeditor.blogs.IBlogEntry;
import com.evrazo.jblogeditor.blogs.IPasswordProvider;
import com.evrazo.jblogeditor.metaweblog.MetaWeblogBlog;
import com.evrazo.jblogeditor.uitest.Fixture;
import com.evrazo.jblogeditor.util.XMLUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.Properties;

import org.junit.Test;

/** The remote side of publishing, loading and deleting for Blogger, and the rules the blog calls rest on. */
public class RemoteBlogUiTest {

	/**
	 * Answers the fixture password whichever blog asks.
	 */
	private static final IPasswordProvider PASSWORD = blog -> Fixture.PASSWORD;

	@Test
	public void bloggerPostEditLoadAndDelete() throws Exception {
		// The user's blogs on the Blogger server keyed by name with their link properties; "Work
		// Notes" is one of the two the server was created with.
		Map<String, Properties> blogs = BloggerBlog.getUsersBlog(Fixture.USER, Fixture.PASSWORD);
		Properties links = blogs.get("Work Notes");
		File dir = Files.createTempDirectory("blogger").toFile();
		BloggerBlog blog = new BloggerBlog("notes", BloggerBlog.makeDataNode(dir.getPath(), "Work Notes", Fixture.USER,
				links.getProperty("service.feed"), links.getProperty("service.post"), Boolean.FALSE), new BloggerBlogProvider());
		BloggerEntry entry = (BloggerEntry) blog.createEntry();
		entry.setTitle("Minutes");
		entry.setContent("<p>one</p>");
		// Saving the draft writes one file into the blog's directory, checked on the next line.
		blog.saveDraft(entry);
		assertEquals(1, dir.list().length);
		String id = blog.postEntry(entry, true, PASSWORD);
		assertTrue(id, id.startsWith("tag:localhost"));
		assertEquals(IBlogEntry.Status.PUBLISHED, entry.getStatus());
		// Posting removes the local draft file.
		assertEquals(0, dir.list().length);
		entry.setContent("<p>two</p>");
		// Changing a published entry marks it EDITED until it is sent again.
		assertEquals(IBlogEntry.Status.EDITED, entry.getStatus());
		assertTrue(blog.editEntry(entry, true, PASSWORD));
		assertFalse(entry.isDirty());
		IBlogEntry[] recent = blog.getRecentEntries(5, PASSWORD);
		// Only the edited post is on the server, and it comes back with the new content.
		assertEquals(1, recent.length);
		assertEquals("<p>two</p>", recent[0].getContent());
		assertEquals("Minutes", recent[0].getTitle());
		assertTrue(blog.deleteEntry(id, PASSWORD));
		assertEquals(0, Fixture.blogger.getPosts(1).size());
		// After the delete neither the server nor the local blog holds an entry.
		assertEquals(0, blog.getEntries().length);

		IBlogEntry broken = blog.createEntry();
		// An unclosed paragraph is not well-formed XHTML, so posting must fail with a message
		// naming XHTML.
		broken.setContent("<p>not closed");
		try {
			blog.postEntry(broken, true, PASSWORD);
			fail("posted");
		} catch (BlogException ecp) {
			assertTrue(ecp.getMessage(), ecp.getMessage().contains("XHTML"));
		}
	}

	@Test
	public void metaWeblogCallsWithAWrongPasswordFail() throws Exception {
		IBlog blog = Fixture.reset();
		try {
			// The provider gives a wrong password, so the server rejects the call and the error
			// carries its message.
			blog.getRecentEntries(5, b -> "wrong");
			fail("no error");
		} catch (BlogException ecp) {
			assertTrue(ecp.getMessage(), ecp.getMessage().contains("Wrong user name or password."));
		}
	}

	@Test
	public void oneMetaWeblogOperationAsksForThePasswordOnce() throws Exception {
		MetaWeblogBlog blog = (MetaWeblogBlog) Fixture.reset();
		blog.setHost(blog.getHost());
		// A one-element array so the lambda can count the requests.
		int[] asked = { 0 };
		blog.getRecentEntries(5, b -> {
			asked[0]++;
			return Fixture.PASSWORD;
		});
		// One getRecentEntries call asks for the password exactly once.
		assertEquals(1, asked[0]);
	}

	@Test
	public void aDraftNeverPostedIsDeletedWithoutTheServer() throws Exception {
		IBlog blog = Fixture.reset();
		IBlogEntry draft = Fixture.draft("Never posted", "");
		int posts = Fixture.wordpress.getPosts().size();
		// A null password provider: deleting a never-posted draft must not reach the server, which
		// the unchanged post count confirms.
		assertTrue(blog.deleteEntry(draft.getId(), null));
		assertEquals(posts, Fixture.wordpress.getPosts().size());
		for (IBlogEntry entry : blog.getEntries())
			assertNotEquals(draft.getId(), entry.getId());
	}

	@Test
	public void loadingRecentEntriesKeepsLocalEdits() throws Exception {
		IBlog blog = Fixture.reset();
		IBlogEntry entry = Fixture.draft("Edited here", "<p>server</p>");
		blog.postEntry(entry, true, PASSWORD);
		entry.setContent("<p>local</p>");
		// The local change is saved as a draft after the post, so the entry is EDITED before the
		// reload.
		blog.saveDraft(entry);
		// Loading from the server must not replace or duplicate the locally edited entry.
		blog.getRecentEntries(5, PASSWORD);
		int copies = 0;
		for (IBlogEntry e : blog.getEntries())
			if (e.getId().equals(entry.getId())) {
				copies++;
				// The same object, not a fresh copy from the server.
				assertSame(entry, e);
			}
		assertEquals(1, copies);
		assertEquals(IBlogEntry.Status.EDITED, entry.getStatus());
	}

	@Test(expected = BlogExistsException.class)
	public void aTakenBlogNameIsRefused() throws Exception {
		// Fixture.start already registered WP_BLOG, so adding it again throws BlogExistsException.
		BlogFactory.addBlog(Fixture.WP_BLOG, "WordPress Blog", XMLUtil.createNode(null, "<data/>"));
	}
}
