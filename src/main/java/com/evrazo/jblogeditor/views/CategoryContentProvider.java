package com.evrazo.jblogeditor.views;

import com.evrazo.jblogeditor.JBEPlugin;
import com.evrazo.jblogeditor.blogs.BlogException;
import com.evrazo.jblogeditor.blogs.IBlog;
import com.evrazo.jblogeditor.blogs.IBlogCategory;
import com.evrazo.jblogeditor.util.UIUtil;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * The current blog's categories, nested by their child categories.
 *
 */
public class CategoryContentProvider implements ITreeContentProvider {

	/**
	 * The input is ignored in favour of the plug-in's current blog, so the tree follows a switch
	 * of blog on refresh.
	 */
	public Object[] getElements(Object inputElement) {
		IBlog blog = JBEPlugin.getDefault().getBlog();
		if (blog == null)
			return new Object[0];
		try {
			return blog.getCategories(false, JBEPlugin.getDefault().getAccFactory());
		} catch (BlogException ecp) {
			UIUtil.log("Error Getting Categories.", ecp);
			return new Object[0];
		}
	}

	public Object[] getChildren(Object parentElement) {
		return ((IBlogCategory) parentElement).getChildCategories().toArray();
	}

	public Object getParent(Object element) {
		return null;
	}

	public boolean hasChildren(Object element) {
		return !((IBlogCategory) element).getChildCategories().isEmpty();
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}

	public void dispose() {
	}
}
