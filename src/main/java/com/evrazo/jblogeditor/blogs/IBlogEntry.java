/*
 * Defines one blog entry as the editors and blog classes use it: an id, a title, a summary, three
 * dates, a status, the body, categories and a dirty flag, plus property change listeners. Because
 * the type is Serializable, every implementing class must keep only serializable state.
 */
package com.evrazo.jblogeditor.blogs;

import java.beans.PropertyChangeListener;
import java.io.Serializable;
import java.util.Date;

/**
 * One entry (post) of a blog. Entries are kept locally by Java serialization.
 *
 */
public interface IBlogEntry extends Serializable {

	/**
	 * BloggerBlog sets PUBLISHED once the server accepts a post or an edit.
	 */
	public enum Status {
		DRAFT, PUBLISHED, EDITED
	}

	public String getId();

	public void setId(String id);

	public String getTitle();

	public void setTitle(String title);

	public String getSummary();

	public void setSummary(String summary);

	public Date getCreationDate();

	public void setCreationDate(Date date);

	public Date getPublicationDate();

	public void setPublicationDate(Date date);

	public Date getModificationDate();

	public void setModificationDate(Date modificationDate);

	public Status getStatus();

	public void setStatus(Status status);

	public String getContent();

	public void setContent(String text);

	/**
	 * Categories are changed through addCategory and removeCategory rather than through a setter.
	 */
	public IBlogCategory[] getCategories();

	public void addCategory(IBlogCategory category);

	public void removeCategory(IBlogCategory category);

	/**
	 * BloggerBlog clears this flag once the server has accepted the entry.
	 */
	public boolean isDirty();

	public void setDirty(boolean dirty);

	public void addPropertyChangeListener(PropertyChangeListener listener);

	public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener);

	public void removePropertyChangeListener(PropertyChangeListener listener);

	public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener);
}
