/*
 * Keeps every field of a blog entry in one string-keyed property map and tracks unsaved edits.
 * Each setter goes through setProperty, which stores the value and, when asked, fires a bean
 * property change. An internal listener reacts to any change other than status by setting the
 * dirty flag and moving a published entry to edited. The change support and dirty flag are
 * transient, so init must run again after deserialization to rebuild the listener, and outside
 * listeners are not kept across serialization.
 */
package com.evrazo.jblogeditor.blogs;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base class for Blog Entries. Sets the id and status properties.
 *
 */
public abstract class AbstractBlogEntry implements IBlogEntry {

	/**
	 * Transient and rebuilt by init on construction and on deserialization.
	 */
	protected transient PropertyChangeSupport propSupport;
	/**
	 * Transient, so a deserialized entry starts clean; writeDraft in AbstractBlog clears it after
	 * saving.
	 */
	protected transient boolean dirty = false;

	/**
	 * Backing store for all entry fields, keyed by names such as id, status, title, content and
	 * category; this map is the state that gets serialized.
	 */
	protected Map<String, Object> properties;
	
	public AbstractBlogEntry(String id) {
		this.init();
		// fireEvent is false so building the entry neither marks it dirty nor notifies listeners.
		this.setProperty("id", id, false);
		this.setProperty("status", IBlogEntry.Status.DRAFT, false);
	}

	protected void init() {
		// An existing map is kept so that calling init after deserialization does not discard the
		// restored properties.
		if (this.properties == null)
			this.properties = new HashMap<String, Object>();
		propSupport = new PropertyChangeSupport(this);
		propSupport.addPropertyChangeListener(new PropertyChangeListener() {

			/**
			 * Set the dirty flag to true and set the status of a published
			 * entry to edited.
			 */
			public void propertyChange(PropertyChangeEvent evt) {
				// add special case not to set dirty on status
				if ("status".equals(evt.getPropertyName()))
					return;
				dirty = true;
				IBlogEntry.Status status = getStatus();
				if (IBlogEntry.Status.PUBLISHED.equals(status)) {
					// Fired with true so outside listeners see the status change; the inner
					// listener returns early on status events, so this does not recurse. Example:
					// setting the title of a PUBLISHED entry sets dirty to true and status to
					// EDITED; a second title change leaves status EDITED.
					setProperty("status", IBlogEntry.Status.EDITED, true);
				}
			}
		});
	}

	/**
	 * Restores the map with default serialization, then init rebuilds the change support and
	 * dirty-tracking listener that the transient fields lost.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		this.init();
	}

	public String getId() {
		return (String) getProperty("id");
	}

	public void setId(String id) {
		setProperty("id", id);
	}

	public String getTitle() {
		return (String) getProperty("title");
	}

	public void setTitle(String title) {
		setProperty("title", title);
	}

	public String getSummary() {
		return (String) getProperty("summary");
	}

	public void setSummary(String summary) {
		setProperty("summary", summary);
	}

	/**
	 * Returns the creationDate.
	 * 
	 * @return Date
	 */
	public Date getCreationDate() {
		return (Date) getProperty("creationDate");
	}

	public void setCreationDate(Date date) {
		setProperty("creationDate", date);
	}

	public Date getPublicationDate() {
		return (Date) getProperty("publicationDate");
	}

	public void setPublicationDate(Date date) {
		setProperty("publicationDate", date);
	}

	public Date getModificationDate() {
		return (Date) getProperty("modificationDate");
	}

	public void setModificationDate(Date modificationDate) {
		setProperty("modificationDate", modificationDate);
	}

	public IBlogEntry.Status getStatus() {
		return (IBlogEntry.Status) getProperty("status");
	}

	public void setStatus(IBlogEntry.Status status) {
		setProperty("status", status);
	}

	public String getContent() {
		return (String) getProperty("content");
	}

	public void setContent(String text) {
		setProperty("content", text);
	}

	public IBlogCategory[] getCategories() {
		// Unchecked cast; addCategory and removeCategory store a list under this key.
		List<IBlogCategory> cat = (List<IBlogCategory>) getProperty("category");
		if (cat == null) {
			return new IBlogCategory[0];
		}
		return cat.toArray(new IBlogCategory[cat.size()]);
	}

	public void addCategory(IBlogCategory category) {
		List<IBlogCategory> cat = (List<IBlogCategory>) getProperty("category");
		List<IBlogCategory> newCat;
		if (cat == null) {
			newCat = new ArrayList<IBlogCategory>();
		} else {
			// A new list is made rather than changing the stored one, so the old and new values
			// given to the change event are distinct and the event actually fires.
			newCat = new ArrayList<IBlogCategory>(cat);
		}
		newCat.add(category);
		setProperty("category", newCat);
	}

	public void removeCategory(IBlogCategory category) {
		List<IBlogCategory> cat = (List<IBlogCategory>) getProperty("category");
		List<IBlogCategory> newCat;
		if (cat == null) {
			newCat = new ArrayList<IBlogCategory>();
		} else {
			newCat = new ArrayList<IBlogCategory>(cat);
		}
		// Removes only the first equal category. When nothing matches, the copy equals the stored
		// list, so PropertyChangeSupport fires no event and the dirty flag is not set.
		newCat.remove(category);
		setProperty("category", newCat);		
	}

	public boolean isDirty() {
		return dirty;
	}

	/**
	 * Lets savers clear the flag after storing the entry; it is set back to true only by a
	 * non-status property change.
	 */
	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		propSupport.addPropertyChangeListener(listener);
	}

	public void addPropertyChangeListener(String propertyName,
			PropertyChangeListener listener) {
		propSupport.addPropertyChangeListener(propertyName, listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		propSupport.removePropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(String propertyName,
			PropertyChangeListener listener) {
		propSupport.removePropertyChangeListener(propertyName, listener);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("Blog Entry\n");
		sb.append("----------\n");
		sb.append("Dirty = " + this.dirty + "\n");
		sb.append("----------\n");
		for (String property : properties.keySet()) {
			sb.append(property + " = " + getProperty(property) + "\n");
		}
		return sb.toString();
	}

	/**
	 * Returns this same entry; init keeps the properties map because it only creates one when the
	 * field is null.
	 */
	protected Object readResolve() {
		this.init();
		return this;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object o) {
		if (this == o)
			return true;
		// Any AbstractBlogEntry subclass may match; only the id is compared, so two entries with
		// null ids are equal.
		if (!(o instanceof AbstractBlogEntry))
			return false;

		final AbstractBlogEntry abstractBlogEntry = (AbstractBlogEntry) o;

		String id = (String) getProperty("id");
		if (id != null ? !id.equals(abstractBlogEntry.getId())
				: abstractBlogEntry.getId() != null)
			return false;

		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		// Consistent with equals by hashing the id alone, with 0 for a null id.
		return (getProperty("id") != null ? getProperty("id")
				.hashCode() : 0);
	}

	protected Object getProperty(String propertyName) {
		return this.properties.get(propertyName);
	}

	protected void setProperty(String propertyName, Object value) {
		setProperty(propertyName, value, true);
	}

	protected void setProperty(String propertyName, Object value,
			boolean fireEvent) {
		// The old value is read before the put so the event reports what was replaced;
		// firePropertyChange sends nothing when old and new are equal and non-null.
		Object oldValue = properties.get(propertyName);
		properties.put(propertyName, value);
		if (fireEvent)
			propSupport.firePropertyChange(propertyName, oldValue, value);
	}
}
