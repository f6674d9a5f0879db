package com.evrazo.jblogeditor;

import com.evrazo.jblogeditor.views.CategoryView;
import com.evrazo.jblogeditor.views.EntryView;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * This class handles the creation of the Perspective in the JBlogEditor
 * Application.
 * 
 */
public class Perspective implements IPerspectiveFactory {

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IPerspectiveFactory#createInitialLayout(org.eclipse.ui.IPageLayout)
	 */
	public void createInitialLayout(IPageLayout layout) {
		// The entry view takes 25% of the window to the left of the editor area. The category view
		// then takes the bottom 25% of the entry view's space, so the entry view must be added
		// first.
		layout.addView(EntryView.ID, IPageLayout.LEFT, 0.25f, IPageLayout.ID_EDITOR_AREA);
		layout.addView(CategoryView.ID, IPageLayout.BOTTOM , 0.25f, EntryView.ID);
		layout.setEditorAreaVisible(true);
	}

}
