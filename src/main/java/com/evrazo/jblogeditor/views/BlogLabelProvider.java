/*
 * Supplies the text and icon for each node of the entries tree. The blog root, wrapped in the
 * content provider's BlogNode, gets a folder icon and a title. Every other element gets a file
 * icon, and entries show their title.
 */
package com.evrazo.jblogeditor.views;

import com.evrazo.jblogeditor.blogs.IBlog;
import com.evrazo.jblogeditor.blogs.IBlogEntry;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

/**
 * A blog by its provider's display title (else its name), an entry by its title.
 *
 */
public class BlogLabelProvider extends LabelProvider {

	public String getText(Object element) {
		if (element instanceof BlogContentProvider.BlogNode) {
			IBlog blog = ((BlogContentProvider.BlogNode) element).blog;
			String title = blog.getBlogProvider().getDisplayTitle(blog);
			return title == null ? blog.getName() : title;
		}
		if (element instanceof IBlogEntry) {
			String title = ((IBlogEntry) element).getTitle();
			// A null entry title becomes an empty label instead of falling through to the default
			// LabelProvider text.
			return title == null ? "" : title;
		}
		return super.getText(element);
	}

	public Image getImage(Object element) {
		// Any element that is not a blog node, entries included, gets the shared file icon.
		String image = element instanceof BlogContentProvider.BlogNode ? ISharedImages.IMG_OBJ_FOLDER : ISharedImages.IMG_OBJ_FILE;
		return PlatformUI.getWorkbench().getSharedImages().getImage(image);
	}
}
