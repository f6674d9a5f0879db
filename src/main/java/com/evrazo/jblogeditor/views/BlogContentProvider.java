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
 * blog's added, removed and modified entries. The root is a BlogNode, since a tree viewer asks for
 * the top elements again when a node equal to its input is expanded.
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
		return inputElement instanceof IBlog ? new Object[] { new BlogNode((IBlog) inputElement) } : new Object[0];
	}

	public Object[] getChildren(Object parentElement) {
		if (parentElement instanceof BlogNode) {
			try {
				return ((BlogNode) parentElement).blog.getEntries();
			} catch (BlogException ecp) {
				UIUtil.log("Error Getting Entries.", ecp);
			}
		}
		return new Object[0];
	}

	public Object getParent(Object element) {
		return element instanceof BlogNode ? null : new BlogNode(blog);
	}

	public boolean hasChildren(Object element) {
		return element instanceof BlogNode;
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

	public void entryModified(BlogEntryEvent event) {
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

	/**
	 * The tree node of a blog; nodes of the same blog are equal.
	 */
	static final class BlogNode {
		final IBlog blog;

		BlogNode(IBlog blog) {
			this.blog = blog;
		}

		public boolean equals(Object obj) {
			return obj instanceof BlogNode && ((BlogNode) obj).blog == blog;
		}

		public int hashCode() {
			return System.identityHashCode(blog);
		}
	}
}
