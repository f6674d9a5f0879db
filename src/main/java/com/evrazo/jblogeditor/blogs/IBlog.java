package com.evrazo.jblogeditor.blogs;

/**
 * Manages a connections to a blog and provides a layer between the UI and 
 * the underlying blog protocol implementation.
 * 
 *
 */
public interface IBlog {

	/**
	 * Returns the type of the blog (e.g., Blogger, WordPress, etc.). The blog
	 * type corresponds to the blog provider, which are plug-ins that provide a
	 * blog implementation.
	 * 
	 * @return the type of the blog.
	 */
	public abstract String getBlogType();

	/**
	 * Return true if the blog requires a login. If no login is required then
	 * the user and password arguments to the methods dealing with remote
	 * entries will need to be passed as null.
	 * 
	 * @return false if the blog does not require a login, otherwise true.
	 */
	public abstract boolean requiresLogin();

	/**
	 * Returns the name of the blog.
	 * 
	 * @return String name of the blog.
	 */
	public abstract String getName();

	/**
	 * Returns the user for this blog. If the blog does not require a login then
	 * the return value may be null. <b>WARNING:</b> the password of the user is
	 * not returned.
	 * 
	 * @return String the user for this blog.
	 */
	public abstract String getUser() throws UnsupportedOperationException;

	/**
	 * Sets the user for this blog. A blog does not necessarily need to have a
	 * user. However, if the user is set, the password must be provided.
	 * 
	 * @param value
	 *            the user for this blog.
	 */
	public abstract void setUser(String value)
			throws UnsupportedOperationException;

	/**
	 * Return a list of entries that are currently editable for the blog. An
	 * editable entry is one that has either been previously unpublished or has
	 * been retrieved from the remote blog for editing.
	 * 
	 * @return IBlogEntry[] list of editable entries.
	 */
	public abstract IBlogEntry[] getEntries() throws BlogException;

	/**
	 * Return a list of categories for this blog. If the forceReload flag is
	 * true this method will retrieve a new list of categories from the remote,
	 * otherwise a list of currently saved categories may be returned.
	 * 
	 * @param forceReload
	 *            if true this method will retrieve a new list of categories
	 *            from remote.
	 * @param passwordProvider
	 *            provides the password. may be null if the blog does not
	 *            require a password
	 * @return IBlogCategory[] list of blog categories
	 */
	public abstract IBlogCategory[] getCategories(boolean forceReload,
			IPasswordProvider passwordProvider) throws BlogException;

	/**
	 * Creates a new, unpublished entry. It is not necessary that the remote
	 * service be contacted upon creation of an entry. The newly created entry
	 * will be added to the list of entries. Event listeners must be notified
	 * following successful creation.
	 * 
	 * @return IBlogEntry the newly created entry.
	 * @throws BlogException
	 */
	public abstract IBlogEntry createEntry() throws BlogException;

	/**
	 * Deletes the entry from the remote. If the entry is currently editable,
	 * then remove the entry from the list and fire an update methods. No action
	 * is performed if the entry does not exist. The entry must be put in a
	 * "deleted" state and an update fired.
	 * 
	 * @param id
	 *            the id of the entry to delete
	 * @param passwordProvider
	 *            provides the password. may be null if the blog does not
	 *            require a password
	 */
	public abstract boolean deleteEntry(String id,
			IPasswordProvider passwordProvider) throws BlogException;

	/**
	 * Return the most recent published entries (not previously unpublished
	 * entries). The entries are returned in most recent to least recent order.
	 * 
	 * @param maxEntries
	 *            int maximum number of entries that may be returned. A value of
	 *            0 indicates no limit.
	 * @param passwordProvider
	 *            provides the password. may be null if the blog does not
	 *            require a password
	 * @return IBlogEntry[] list of most recent, published entries.
	 */
	public abstract IBlogEntry[] getRecentEntries(int maxEntries,
			IPasswordProvider passwordProvider) throws BlogException;

	/**
	 * Posts a new entry to the remote and calls entry listeners. Returns the
	 * id of the new post, null if the post was not successful.
	 * 
	 * @param blogEntry
	 *            the new blog entry to post
	 * @param publish
	 *            true if the entry is to be published, otherwise the entry will
	 *            be saved as a draft.
	 * @param passwordProvider
	 *            provides the password. may be null if the blog does not 
	 *            require a password
	 * @return String upon successful posting of the blog entry, the id is returned. null otherwise.
	 */
	public abstract String postEntry(IBlogEntry blogEntry, boolean publish, IPasswordProvider passwordProvider) throws BlogException;

	/**
	 * Posts changes to an existing entry to the remote. If the entry is
	 * currently editable (i.e., has been previously unpublished or has been
	 * retrieved from the blog for editing) then only local changes are required
	 * and the remote does not need to be contacted. If the entry has previously
	 * been published and is no longer editable, then retrieve the data from the
	 * remote before updating the entry locally. Listeners must be called to
	 * signal the modification of the entry.
	 * 
	 * @param passwordProvider
	 *              provides the password. may be null if the blog does not
	 *              require a password
	 */
	public abstract boolean editEntry(IBlogEntry blogEntry, boolean publish,
			IPasswordProvider passwordProvider) throws BlogException;

	/**
	 * Gets an entry from the remote for editing. If a copy of the entry already
	 * exists locally, likely in the form of an unpublished entry, it will be
	 * returned in its current state and the remote will not be contacted. If
	 * the entry was previously unpublished, then it should be published first
	 * with the most current information. Upon successful retrieval of the entry
	 * from the remote, listers must be notified of the addition of the new
	 * entry, similar to as if the entry had been created via
	 * <code>createEntry()</code>.
	 * 
	 * @param id
	 *            the id of the entry to retrieve for editing.
	 * @return IBlogEntry will a copy of the entry if it exists from the remote
	 *         service or null if the entry does not exist.
	 */
	public abstract IBlogEntry getEntry(String id,
			IPasswordProvider passwordProvider) throws BlogException;

	/**
	 * Add the given listener to this blog's listener list. These listeners
	 * implement the IBlogListener interface and their callback methods will be
	 * called when certain events occur in the blog.
	 * 
	 * @param bl
	 *            IBlogListener the listener to be added to the listener list.
	 */
	public abstract void addBlogListener(IBlogListener bl);

	/**
	 * Remove the given listener from this blog's listener list. The listener
	 * must implement the IBlogListener interface.
	 * 
	 * @param bl
	 *            IBlogListener the listener to be removed from the listener
	 *            list.
	 */
	public abstract void removeBlogListener(IBlogListener bl);

	/**
	 * Sets the status of this blog entry as unpublished and fires
	 * <code>entryModified</code> on all listeners. If this entry is currently
	 * editable then it will be set to unpublished immediately and only listers
	 * for this blog will be notified. If this entry has been retrieved for
	 * editing and is no longer editable, then it will need to be published
	 * before it can be saved in an unpublished state (i.e., the remoteUpdate
	 * will be called through this method).
	 * 
	 */
	public abstract void saveDraft(IBlogEntry blogEntry) throws BlogException;
	
	/**
	 * AbstractBlog returns the provider given to its constructor.
	 */
	public IBlogProvider getBlogProvider();
	
	/**
	 * Returns the HTML that is to be displayed in the output view.
	 * @param path
	 * @param postEntryHTML the current editor contents
	 * @param postEntry the entry being displayed
	 * @return the HTML to display
	 */
	public String getDisplayHtml(String path, String postEntryHTML, IBlogEntry postEntry);
}
