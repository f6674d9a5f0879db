/*
 * Labels the category tree: a category shows its name, and anything else gets the default
 * LabelProvider text.
 */
package com.evrazo.jblogeditor.views;

import com.evrazo.jblogeditor.blogs.IBlogCategory;

import org.eclipse.jface.viewers.LabelProvider;

/**
 * A category by its name.
 *
 */
public class CategoryLabelProvider extends LabelProvider {

	public String getText(Object element) {
		return element instanceof IBlogCategory ? ((IBlogCategory) element).getName() : super.getText(element);
	}
}
