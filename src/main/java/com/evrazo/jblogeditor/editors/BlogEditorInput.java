/*
 * Editor input that wraps one blog entry and gives the workbench the entry's title as both name
 * and tooltip. Two inputs are equal only when both wrap entries with non-null, matching ids, so
 * they need not be the same object.
 */
package com.evrazo.jblogeditor.editors;

import com.evrazo.jblogeditor.blogs.IBlogEntry;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

public class BlogEditorInput implements IEditorInput {

	private IBlogEntry	blogEntry	= null;

	public BlogEditorInput ( IBlogEntry entry ) {
		blogEntry = entry;
	}

	@Override
	public boolean exists () {
		// Reports whether an entry was given to the constructor.
		if ( blogEntry != null ) {
			return true;
		}
		return false;
	}

	@Override
	public ImageDescriptor getImageDescriptor () {
		return null;
	}

	@Override
	public String getName () {

		// A null title shows as an empty string.
		return blogEntry.getTitle() == null ? "" : blogEntry.getTitle();
	}

	@Override
	public IPersistableElement getPersistable () {
		return null;
	}

	@Override
	public String getToolTipText () {
		return blogEntry.getTitle() == null ? "" : blogEntry.getTitle();
	}

	@Override
	@SuppressWarnings ( "rawtypes" )
	public Object getAdapter ( Class adapter ) {
		return null;
	}

	public IBlogEntry getBlogEntry () {
		return blogEntry;
	}

	@Override
	public boolean equals ( Object obj ) {
		if ( obj instanceof BlogEditorInput ) {
			BlogEditorInput input = ( BlogEditorInput ) obj;

			IBlogEntry newBlogEntry = input.getBlogEntry();

			if ( blogEntry != null && newBlogEntry != null ) {

				String prevId = blogEntry.getId();
				String newId = newBlogEntry.getId();
				
				// An entry without an id matches no input.
				if ( prevId != null && newId != null ) {
					return ( prevId.equals( newId ) );
				}
				return false;
			}
			return false;
		}
		return false;
	}

}
