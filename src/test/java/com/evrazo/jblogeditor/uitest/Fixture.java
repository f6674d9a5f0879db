/*
 * Runs the local test servers and the shared blog setup the UI tests use. start launches two
 * MetaWeblog servers, a Blogger server and a Flickr server, points the program at them through
 * URLs and system properties, then registers the WordPress blog, makes it current and saves it as
 * the last blog; stop shuts the servers down. The public helpers are called from tests on the UI
 * thread: reset returns the workbench to a known state, while draft, open and wordpressPost make,
 * open and look up entries.
 */
package com.evrazo.jblogeditor.uitest;

import com.evrazo.jblogeditor.JBEPlugin;
import com.evrazo.jblogeditor.blogs.BlogFactory;
import com.evrazo.jblogeditor.blogs.IBlog;
import com.evrazo.jblogeditor.blogs.IBlogEntry;
import com.evrazo.jblogeditor.editors.BlogEditorInput;
import com.evrazo.jblogeditor.editors.BlogEntryEditorPart;
import com.evrazo.jblogeditor.metaweblog.MetaWeblogBlogInfoDialog;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Hashtable;

import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

import stubs.BloggerServer;
import stubs.FlickrServer;
import stubs.MetaWeblogServer;

/**
 * The stand-in servers of stubs/ and the WordPress blog the tests start with.
 */
public final class Fixture {
	/**
	 * Name of the blog every test starts from; USER and PASSWORD are the credentials each server
	 * was created with.
	 */
	public static final String WP_BLOG = "wp";
	public static final String USER = "admin";
	public static final String PASSWORD = "secret";

	/**
	 * Assigned by start, so null until it has run.
	 */
	public static MetaWeblogServer wordpress;
	public static MetaWeblogServer roller;
	public static BloggerServer blogger;
	public static FlickrServer flickr;
	public static String wordpressUrl;
	public static String rollerUrl;

	private Fixture() {
	}

	static void start() throws Exception {
		// Each HTTP server gets its own free port, and its XML-RPC URL is built from it.
		int port = freePort();
		wordpress = new MetaWeblogServer("wordpress", USER, PASSWORD, Arrays.asList("News", "Travel"));
		wordpress.start(port);
		wordpressUrl = "http://localhost:" + port + "/xmlrpc";
		port = freePort();
		roller = new MetaWeblogServer("roller", USER, PASSWORD, Arrays.asList("Java", "Music"));
		roller.start(port);
		rollerUrl = "http://localhost:" + port + "/xmlrpc";
		blogger = new BloggerServer(USER, PASSWORD, Arrays.asList("My Diary", "Work Notes"));
		port = freePort();
		blogger.start(port);
		// The Blogger server's Atom root is published in the jblogeditor.blogger.root system
		// property.
		System.setProperty("jblogeditor.blogger.root", "http://localhost:" + port + "/atom");
		flickr = new FlickrServer("YOUR_API_KEY", "YOUR_SHARED_SECRET");
		// Port 0 lets the server pick its own port, which getPort reports afterwards.
		flickr.start(0);
		// The JVM-wide HTTP proxy is set to the Flickr server, so plain-HTTP connections from the
		// program are sent to it.
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", String.valueOf(flickr.getPort()));
		// remembered as the last blog, so the program starts on it without the chooser
		MetaWeblogBlogInfoDialog.createBlog(WP_BLOG, "WordPress Blog", USER, PASSWORD, wordpressUrl, Boolean.FALSE);
		// The blog is made current and saved as the last one, which is why the program starts on
		// it without the chooser.
		JBEPlugin.getDefault().setBlog(BlogFactory.getBlog(WP_BLOG));
		BlogFactory.saveLastBlog();
	}

	static void stop() {
		wordpress.shutdown();
		roller.shutdown();
		blogger.shutdown();
		flickr.shutdown();
	}

	/**
	 * Binding port 0 makes the system choose a free port; the socket is closed so a server can
	 * bind it next.
	 */
	private static int freePort() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/**
	 * Needs an active workbench window, so it is only usable once the workbench is up.
	 */
	public static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	/** No editor open, the WordPress blog current, its password stored. */
	public static IBlog reset() throws Exception {
		// false closes editors without asking to save, so no dialog can block a test.
		page().closeAllEditors(false);
		JBEPlugin.getDefault().getAccFactory().putPassword(WP_BLOG, PASSWORD);
		IBlog blog = BlogFactory.getBlog(WP_BLOG);
		// setBlog is called only when another blog is current.
		if (JBEPlugin.getDefault().getBlog() != blog)
			JBEPlugin.getDefault().setBlog(blog);
		UiTestUtil.processEvents();
		return blog;
	}

	/** A saved draft of the current blog. */
	public static IBlogEntry draft(String title, String content) throws Exception {
		IBlog blog = JBEPlugin.getDefault().getBlog();
		IBlogEntry entry = blog.createEntry();
		entry.setTitle(title);
		entry.setContent(content);
		blog.saveDraft(entry);
		return entry;
	}

	/** The post of the WordPress stand-in with the id, or null. */
	public static Hashtable<String, Object> wordpressPost(String id) {
		// Posts are matched by their postid value.
		for (Hashtable<String, Object> post : wordpress.getPosts())
			if (post.get("postid").equals(id))
				return post;
		return null;
	}

	public static BlogEntryEditorPart open(IBlogEntry entry) throws Exception {
		// The editor for this input is opened or, if already open, activated; events are then
		// processed so the part is ready for the caller.
		BlogEntryEditorPart part = (BlogEntryEditorPart) page().openEditor(new BlogEditorInput(entry), BlogEntryEditorPart.ID);
		UiTestUtil.processEvents();
		return part;
	}
}
