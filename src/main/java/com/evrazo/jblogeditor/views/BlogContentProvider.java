package com.evrazo.jblogeditor.views;

import com.evrazo.jblogeditor.blogs.BlogEntryEvent;
import com.evrazo.jblogeditor.blogs.BlogException;
import com.evrazo.jblogeditor.blogs.IBlog;
import com.evrazo.jblogeditor.blogs.IBlogListener;
import com.evrazo.jblogeditor.util.UIUtil;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;

/**
 * The input blog as the root of the tree, its editable entries below it. The tree follows the
 * blog's added and removed entries.
 */
public class BlogContentProvider implements ITreeContentProvider, IBlogListener {

	private TreeViewer viewer;
	private IBlog blog;

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		this.viewer = (TreeViewer) viewer;
		if (blog != null)
			blog.removeBlogListener(this);
		blog = newInput instanceof IBlog ? (IBlog) newInput : null;
		if (blog != null)
			blog.addBlogListener(this);
	}

	public Object[] getElements(Object inputElement) {
		return inputElement instanceof IBlog ? new Object[] { inputElement } : new Object[0];
	}

	public Object[] getChildren(Object parentElement) {
		if (parentElement instanceof IBlog) {
			try {
				return ((IBlog) parentElement).getEntries();
			} catch (BlogException ecp) {
				UIUtil.log("Error Getting Entries.", ecp);
			}
		}
		return new Object[0];
	}

	public Object getParent(Object element) {
		return element instanceof IBlog ? null : blog;
	}

	public boolean hasChildren(Object element) {
		return element instanceof IBlog;
	}

	public void dispose() {
		if (blog != null)
			blog.removeBlogListener(this);
	}

	public void entriesAdded(BlogEntryEvent event) {
		refresh();
	}

	public void entriesRemoved(BlogEntryEvent event) {
		refresh();
	}

	/**
	 * Blogs fire from worker threads, so the viewer is refreshed on the UI thread.
	 */
	private void refresh() {
		UIUtil.getDisplay().asyncExec(new Runnable() {
			public void run() {
				if (viewer != null && !viewer.getControl().isDisposed()) {
					viewer.refresh();
					viewer.expandAll();
				}
			}
		});
	}
}
