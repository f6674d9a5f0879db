package com.evrazo.jblogeditor.blogs;

import com.evrazo.jblogeditor.util.UIUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.event.EventListenerList;

/**
 * Base blog that keeps editable entries and categories in memory and notifies IBlogListener
 * instances through a Swing EventListenerList. Subclasses supply the remote behaviour.
 */
public abstract class AbstractBlog implements IBlog {

	protected EventListenerList listenerList = new EventListenerList();

	protected List<IBlogEntry> entries = new ArrayList<IBlogEntry>();
	protected List<IBlogCategory> categories = new ArrayList<IBlogCategory>();
	protected String name = null;
	protected IBlogProvider blogProvider = null;

	public AbstractBlog(String name, IBlogProvider blogProvider) {
		super();
		this.name = name;
		this.blogProvider = blogProvider;
	}

	/**
	 * Returns the name of the blog.
	 * 
	 * @return String name of the blog.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Return true if the blog requires a login.
	 * 
	 * @return boolean true if the blog requires a login
	 */
	public boolean requiresLogin() {
		return false;
	}

	/**
	 * Return a list of entries that are currently editable for the blog.
	 * 
	 * @return IBlogEntry[] list of unpublished entries.
	 */
	public IBlogEntry[] getEntries() throws BlogException {
		// A new array sized to the list is returned, so callers changing the array do not change
		// the stored entries.
		return entries.toArray(new IBlogEntry[entries.size()]);
	}

	/**
	 * Return the list of currently saved categories for this blog.
	 * 
	 * @param forceReload
	 *            not used by this implementation.
	 * @param passwordProvider
	 *            provides the password. may be null if the blog does not
	 *            require a password
	 * @return IBlogCategory[] list of blog categories
	 */
	public IBlogCategory[] getCategories(boolean forceReload,
			IPasswordProvider passwordProvider) throws BlogException {
		return categories.toArray(new IBlogCategory[categories
				.size()]);
	}

	/**
	 * Replaces the whole list. The elements of newCategories are copied in, so later changes to
	 * that list are not seen here.
	 */
	protected void setCategories(List<IBlogCategory> newCategories) {
		categories.clear();
		categories.addAll(newCategories);
	}

	/**
	 * The password the provider gives for this blog; without one the blog call fails.
	 */
	protected String getPassword(IPasswordProvider passwordProvider) throws BlogException {
		String pwd = passwordProvider == null ? null : passwordProvider.getPassword(this);
		if (pwd == null)
			throw new BlogException("No password given for the blog " + getName() + ".");
		return pwd;
	}

	protected void fireEntriesAdded(IBlogEntry[] entries) {
		// EventListenerList keeps class and listener pairs in one flat array, so the loop steps by
		// two from the last pair. With three listeners the array has six slots and i runs 4, 2, 0.
		// The event is built only when at least one IBlogListener is registered.
		Object[] listeners = listenerList.getListenerList();
		BlogEntryEvent e = null;
		// Process the listeners last to first
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == IBlogListener.class) {
				if (e == null)
					e = new BlogEntryEvent(this, entries, new IBlogEntry[0]);
				((IBlogListener) listeners[i + 1]).entriesAdded(e);
			}
		}
	}

	protected void fireEntriesRemoved(IBlogEntry[] entries) {
		Object[] listeners = listenerList.getListenerList();
		BlogEntryEvent e = null;
		// Process the listeners last to first
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == IBlogListener.class) {
				if (e == null)
					e = new BlogEntryEvent(this, new IBlogEntry[0], entries);
				((IBlogListener) listeners[i + 1]).entriesRemoved(e);
			}
		}
	}

	protected void fireEntryModified(IBlogEntry entry) {
		BlogEntryEvent e = new BlogEntryEvent(this, new IBlogEntry[] { entry }, new IBlogEntry[0]);
		for (IBlogListener listener : listenerList.getListeners(IBlogListener.class))
			listener.entryModified(e);
	}

	protected void addEntry(IBlogEntry entry) {
		// Null entries are ignored, and no event fires for them.
		if (entry == null)
			return;
		entries.add(entry);
		fireEntriesAdded(new IBlogEntry[] { entry });
	}

	/**
	 * Add the given listener to this blog's listener list. These listeners
	 * implement the IBlogListener interface and their callback methods will be
	 * called when certain events occur in the blog.
	 * 
	 * @param bl
	 *            IBlogListener the listener to be added to the listener list.
	 */
	public void addBlogListener(IBlogListener bl) {
		listenerList.add(IBlogListener.class, bl);
	}

	/**
	 * Remove the given listener from this blog's listener list. The listener
	 * must implement the IBlogListener interface.
	 * 
	 * @param bl
	 *            IBlogListener the listener to be removed from the listener
	 *            list.
	 */
	public void removeBlogListener(IBlogListener bl) {
		listenerList.remove(IBlogListener.class, bl);
	}

	/**
	 * Returns no entries; subclasses return the most recent published entries.
	 * 
	 * @param maxEntries
	 *            int maximum number of entries that may be returned.
	 * @return IBlogEntry[] an empty list.
	 */
	public IBlogEntry[] getRecentEntries(int maxEntries,
			IPasswordProvider passwordProvider) throws BlogException {
		return new IBlogEntry[0];
	}

	/**
	 * Remove all published entries from this blog. Unpublished entries are not
	 * removed.
	 */
	protected void removePublishedEntries() {
		// Removed entries are collected so that one event lists them all. With nothing removed,
		// listeners still receive an event with an empty array.
		List<IBlogEntry> removed = new ArrayList<IBlogEntry>();
		for (Iterator<IBlogEntry> iter = entries.iterator(); iter.hasNext();) {
			IBlogEntry entry = iter.next();
			if (IBlogEntry.Status.PUBLISHED.equals(entry.getStatus())) {
				removed.add(entry);
				// Removal goes through the iterator, since removing from the list inside the loop
				// would throw ConcurrentModificationException.
				iter.remove();
			}
		}
		fireEntriesRemoved(removed.toArray(new IBlogEntry[removed.size()]));
	}

	/**
	 * Returns the first entry with the given id, or null when none matches.
	 */
	protected IBlogEntry getEntryById(String id) {
		for (Iterator<IBlogEntry> iterator = entries.iterator(); iterator.hasNext();) {
			IBlogEntry entry = iterator.next();
			if (entry.getId().equals(id))
				return entry;
		}
		return null;
	}

	/**
	 * Removes every entry with the id, not only the first, and fires no listener event.
	 */
	protected void removeEntry(String id) {
		for (Iterator<IBlogEntry> iter = entries.iterator(); iter.hasNext();) {
			IBlogEntry entry = iter.next();
			if (entry.getId().equals(id))
				iter.remove();
		}
	}

	/** The ending of the files that keep drafts. */
	protected static final String DRAFT_SUFFIX = ".entry"; //$NON-NLS-1$

	/**
	 * A local id for a new draft, not used by any entry.
	 */
	protected String newDraftId() {
		String id = "draft" + System.currentTimeMillis();
		while (getEntryById(id) != null)
			id = "draft" + System.currentTimeMillis() + entries.size();
		return id;
	}

	/**
	 * Keeps the entry in the file by Java serialization, and marks it clean.
	 */
	protected static void writeDraft(File file, IBlogEntry entry) throws BlogException {
		try {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
			try {
				out.writeObject(entry);
			} finally {
				out.close();
			}
		} catch (IOException ecp) {
			throw new BlogException("Error Saving Draft.", ecp);
		}
		entry.setDirty(false);
	}

	/**
	 * The entries kept in the folder's draft files; unreadable ones are logged.
	 */
	protected static List<IBlogEntry> readDrafts(File dir) {
		List<IBlogEntry> drafts = new ArrayList<IBlogEntry>();
		File[] files = dir.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			if (!files[i].getName().endsWith(DRAFT_SUFFIX))
				continue;
			try {
				ObjectInputStream in = new ObjectInputStream(new FileInputStream(files[i]));
				try {
					drafts.add((IBlogEntry) in.readObject());
				} finally {
					in.close();
				}
			} catch (Exception ecp) {
				UIUtil.log("Error Reading Draft " + files[i], ecp);
			}
		}
		return drafts;
	}

	public IBlogProvider getBlogProvider() {
		return blogProvider;
	}

	public String getDisplayHtml(String displayPath, String currentEditorHTML,
			IBlogEntry currentBlogEntry) {
		// Wraps the editor HTML unchanged. displayPath and currentBlogEntry are not used here.
		return "<html><body>" + currentEditorHTML + "</body></html>";
	}
}
