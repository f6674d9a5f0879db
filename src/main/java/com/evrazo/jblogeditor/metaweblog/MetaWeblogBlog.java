package com.evrazo.jblogeditor.metaweblog;

import com.evrazo.jblogeditor.JBEPlugin;
import com.evrazo.jblogeditor.blogs.AbstractBlog;
import com.evrazo.jblogeditor.blogs.BlogException;
import com.evrazo.jblogeditor.blogs.IBlogCategory;
import com.evrazo.jblogeditor.blogs.IBlogEntry;
import com.evrazo.jblogeditor.blogs.IBlogProvider;
import com.evrazo.jblogeditor.blogs.IPasswordProvider;
import com.evrazo.jblogeditor.util.TmplUtil;
import com.evrazo.jblogeditor.util.XMLUtil;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.apache.xmlrpc.XmlRpcClient;
import org.w3c.dom.Element;

/**
 * A blog spoken to over the MetaWeblog XML-RPC API (with the Blogger API's getUsersBlogs and
 * deletePost). Drafts are kept in the blog's folder, one serialized entry a file.
 */
public abstract class MetaWeblogBlog extends AbstractBlog {

	private static final String APPKEY = "0123456789ABCDEF"; //$NON-NLS-1$

	private final String dir;
	private String host;
	private String user;
	private boolean useTemplate;
	private String blogId;

	public MetaWeblogBlog(String name, Element data, IBlogProvider blogProvider) {
		super(name, blogProvider);
		dir = data.getAttribute("dir"); //$NON-NLS-1$
		host = data.getAttribute("path"); //$NON-NLS-1$
		user = data.getAttribute("user"); //$NON-NLS-1$
		useTemplate = Boolean.parseBoolean(data.getAttribute("useTemplate")); //$NON-NLS-1$
		loadDrafts();
	}

	/**
	 * The data node stored for the blog in the blogs file.
	 */
	public static Element makeDataNode(String dir, String path, String user, Boolean useTemplate) throws Exception {
		Element data = (Element) XMLUtil.createNode(null, "<data/>"); //$NON-NLS-1$
		data.setAttribute("dir", dir); //$NON-NLS-1$
		data.setAttribute("path", path); //$NON-NLS-1$
		data.setAttribute("user", user); //$NON-NLS-1$
		data.setAttribute("useTemplate", String.valueOf(useTemplate)); //$NON-NLS-1$
		return data;
	}

	/** A new entry of the blog's type with the given id. */
	protected abstract MetaWeblogEntry newEntry(String id);

	/** An entry of the blog's type from a post struct of the server. */
	protected abstract MetaWeblogEntry newEntry(Hashtable post);

	/** The categories from the server's answer to metaWeblog.getCategories. */
	protected abstract List<IBlogCategory> parseCategories(Object result);

	public String getBlogType() {
		return getBlogProvider().getName();
	}

	public boolean requiresLogin() {
		return true;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
		blogId = null;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
		blogId = null;
	}

	public boolean isUseTemplate() {
		return useTemplate;
	}

	public void setUseTemplate(boolean useTemplate) {
		this.useTemplate = useTemplate;
	}

	public String getDir() {
		return dir;
	}

	/**
	 * Calls the server with the user and the password after the leading arguments.
	 */
	private Object call(String method, IPasswordProvider passwordProvider, Object[] before, Object... after) throws BlogException {
		String pwd = getPassword(passwordProvider);
		Vector<Object> params = new Vector<Object>();
		for (Object param : before)
			params.add(param);
		params.add(user);
		params.add(pwd);
		for (Object param : after)
			params.add(param);
		try {
			return new XmlRpcClient(host).execute(method, params);
		} catch (Exception ecp) {
			throw new BlogException("Error calling " + method + " on " + host + ": " + ecp.getLocalizedMessage(), ecp);
		}
	}

	/**
	 * A provider that asks the given one only once, so that the server calls of one blog operation
	 * use one password. Null for null.
	 */
	private static IPasswordProvider askOnce(final IPasswordProvider passwordProvider) {
		if (passwordProvider == null)
			return null;
		final String[] pwd = new String[1];
		return blog -> pwd[0] != null ? pwd[0] : (pwd[0] = passwordProvider.getPassword(blog));
	}

	/**
	 * The id of the user's first blog on the server, asked once.
	 */
	private String getBlogId(IPasswordProvider passwordProvider) throws BlogException {
		if (blogId == null) {
			Vector blogs = (Vector) call("blogger.getUsersBlogs", passwordProvider, new Object[] { APPKEY }); //$NON-NLS-1$
			if (blogs.isEmpty())
				throw new BlogException("The user " + user + " has no blog on " + host + ".");
			blogId = String.valueOf(((Hashtable) blogs.get(0)).get("blogid")); //$NON-NLS-1$
		}
		return blogId;
	}

	public IBlogCategory[] getCategories(boolean forceReload, IPasswordProvider passwordProvider) throws BlogException {
		passwordProvider = askOnce(passwordProvider);
		if ((forceReload || categories.isEmpty()) && passwordProvider != null) {
			Object result = call("metaWeblog.getCategories", passwordProvider, new Object[] { getBlogId(passwordProvider) }); //$NON-NLS-1$
			setCategories(parseCategories(result));
		}
		return super.getCategories(forceReload, passwordProvider);
	}

	public IBlogEntry createEntry() throws BlogException {
		MetaWeblogEntry entry = newEntry(newDraftId());
		entry.setCreationDate(new Date());
		addEntry(entry);
		return entry;
	}

	public IBlogEntry[] getRecentEntries(int maxEntries, IPasswordProvider passwordProvider) throws BlogException {
		passwordProvider = askOnce(passwordProvider);
		// categories first, so the posts' category names find their categories
		getCategories(false, passwordProvider);
		Vector posts = (Vector) call("metaWeblog.getRecentPosts", passwordProvider, new Object[] { getBlogId(passwordProvider) }, //$NON-NLS-1$
				Integer.valueOf(maxEntries));
		removePublishedEntries();
		List<IBlogEntry> recent = new ArrayList<IBlogEntry>();
		for (Object post : posts) {
			IBlogEntry entry = newEntry((Hashtable) post);
			recent.add(entry);
			if (getEntryById(entry.getId()) == null)
				addEntry(entry);
		}
		return recent.toArray(new IBlogEntry[recent.size()]);
	}

	public IBlogEntry getEntry(String id, IPasswordProvider passwordProvider) throws BlogException {
		passwordProvider = askOnce(passwordProvider);
		IBlogEntry entry = getEntryById(id);
		if (entry == null) {
			getCategories(false, passwordProvider);
			entry = newEntry((Hashtable) call("metaWeblog.getPost", passwordProvider, new Object[] { id })); //$NON-NLS-1$
			addEntry(entry);
		}
		return entry;
	}

	public String postEntry(IBlogEntry blogEntry, boolean publish, IPasswordProvider passwordProvider) throws BlogException {
		passwordProvider = askOnce(passwordProvider);
		String oldId = blogEntry.getId();
		String id = String.valueOf(call("metaWeblog.newPost", passwordProvider, new Object[] { getBlogId(passwordProvider) }, //$NON-NLS-1$
				toStruct(blogEntry), Boolean.valueOf(publish)));
		draftFile(oldId).delete();
		// the id first: any change of a PUBLISHED entry would make it EDITED
		blogEntry.setId(id);
		blogEntry.setPublicationDate(new Date());
		markPublished(blogEntry);
		return id;
	}

	public boolean editEntry(IBlogEntry blogEntry, boolean publish, IPasswordProvider passwordProvider) throws BlogException {
		Object done = call("metaWeblog.editPost", passwordProvider, new Object[] { blogEntry.getId() }, toStruct(blogEntry), //$NON-NLS-1$
				Boolean.valueOf(publish));
		if (!Boolean.TRUE.equals(done))
			return false;
		draftFile(blogEntry.getId()).delete();
		blogEntry.setModificationDate(new Date());
		markPublished(blogEntry);
		fireEntryModified(blogEntry);
		return true;
	}

	private static void markPublished(IBlogEntry blogEntry) {
		blogEntry.setStatus(IBlogEntry.Status.PUBLISHED);
		blogEntry.setDirty(false);
	}

	/**
	 * Deletes the post on the server (a draft never posted has none), then the entry and its file.
	 */
	public boolean deleteEntry(String id, IPasswordProvider passwordProvider) throws BlogException {
		IBlogEntry entry = getEntryById(id);
		if (entry == null || !IBlogEntry.Status.DRAFT.equals(entry.getStatus())) {
			call("blogger.deletePost", passwordProvider, new Object[] { APPKEY, id }, Boolean.TRUE); //$NON-NLS-1$
		}
		removeEntry(id);
		draftFile(id).delete();
		if (entry != null)
			fireEntriesRemoved(new IBlogEntry[] { entry });
		return true;
	}

	public void saveDraft(IBlogEntry blogEntry) throws BlogException {
		writeDraft(draftFile(blogEntry.getId()), blogEntry);
		fireEntryModified(blogEntry);
	}

	private File draftFile(String id) {
		try {
			return new File(dir, URLEncoder.encode(id, "UTF-8") + DRAFT_SUFFIX); //$NON-NLS-1$
		} catch (IOException ecp) {
			throw new IllegalStateException(ecp);
		}
	}

	private void loadDrafts() {
		for (IBlogEntry draft : readDrafts(new File(dir))) {
			((MetaWeblogEntry) draft).setBlog(this);
			entries.add(draft);
		}
	}

	/**
	 * The post struct of metaWeblog.newPost and editPost.
	 */
	private static Hashtable<String, Object> toStruct(IBlogEntry entry) {
		Hashtable<String, Object> struct = new Hashtable<String, Object>();
		struct.put("title", entry.getTitle() == null ? "" : entry.getTitle()); //$NON-NLS-1$ //$NON-NLS-2$
		struct.put("description", entry.getContent() == null ? "" : entry.getContent()); //$NON-NLS-1$ //$NON-NLS-2$
		Vector<String> names = new Vector<String>();
		for (IBlogCategory category : entry.getCategories())
			names.add(category.getName());
		struct.put("categories", names); //$NON-NLS-1$
		if (entry.getCreationDate() != null)
			struct.put("dateCreated", entry.getCreationDate()); //$NON-NLS-1$
		return struct;
	}

	/**
	 * With Use Template, the title and body go into the plug-in's template.
	 */
	public String getDisplayHtml(String title, String html, IBlogEntry entry) {
		String filled = useTemplate ? TmplUtil.fillTemplate(JBEPlugin.getDefault(), title, html) : null;
		return filled != null ? filled : super.getDisplayHtml(title, html, entry);
	}
}
