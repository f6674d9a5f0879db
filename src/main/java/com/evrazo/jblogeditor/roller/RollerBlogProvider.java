/*
 * Provides Roller blogs: it creates new ones through the info dialog, edits an existing
 * RollerBlog's settings through the same dialog, and hands out RollerBlog instances. Blogs are
 * cached by name, so later lookups of a name return the same object and the data element is read
 * only on the first lookup. Errors from the dialog's create or modify steps are logged and
 * rethrown as BlogCreationException.
 */
package com.evrazo.jblogeditor.roller;

import com.evrazo.jblogeditor.blogs.BlogCreationException;
import com.evrazo.jblogeditor.blogs.BlogException;
import com.evrazo.jblogeditor.blogs.IBlog;
import com.evrazo.jblogeditor.blogs.IBlogProvider;
import com.evrazo.jblogeditor.util.UIUtil;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.w3c.dom.Element;

public class RollerBlogProvider implements IBlogProvider {

	final static String NAME = "Roller Blog";
	
	/**
	 * Cache keyed by blog name, filled lazily by getBlog; nothing here removes entries.
	 */
	private Map<String, RollerBlog> blogs = new HashMap<String, RollerBlog>();
	
	
	public String createNewBlog( Shell shell) throws BlogCreationException {
		RollerBlogInfoDialog dlg = new RollerBlogInfoDialog ( shell );
		String blogName = null;
		if ( dlg.open() == Window.OK ) {
			try {
				blogName = RollerBlogInfoDialog.createBlog(
						dlg.getBlogName(), dlg.getBlogType(), dlg.getUser(),
						dlg.getPwd(), dlg.getPath(), dlg.isUseTemplate() );
			} catch ( BlogException ecp ) {
				UIUtil.log( "Error Creating New Blog.", ecp );
				throw new BlogCreationException ( "Error Creating New Blog.", ecp );
			}
		}
		
		// Still null if the dialog was cancelled, so a cancel returns null rather than throwing.
		return blogName;
	}

	public IBlog getBlog( String name, Element data ) throws BlogException {
		RollerBlog blog = blogs.get( name ); 
		if ( blog == null ) {
			blog = new RollerBlog ( name, data, this );
			blogs.put( name, blog );
		}
		return blog;
	}

	public String getName() {
		return NAME;
	}

	public String getDisplayTitle( IBlog blog ) {
		return null;
	}

	public void editBlogProperties ( Shell shell, IBlog blog ) throws BlogException {
		// Blogs of any other type are ignored without a message.
		if ( ! ( blog instanceof RollerBlog ) ) {
			return;
		}
		RollerBlogInfoDialog dlg = new RollerBlogInfoDialog ( shell, (RollerBlog) blog, true );
		if ( dlg.open() == Window.OK ) {
			try {
			    RollerBlogInfoDialog.modifyBlog (( RollerBlog ) blog, dlg.getUser(),
			            dlg.getPwd(), dlg.getPath(), dlg.isUseTemplate() );
			} catch ( BlogException ecp ) {
				UIUtil.log( "Error Editing Blog Properties.", ecp );
				throw new BlogCreationException ( ecp );
			}
		}
		
	}
}
