package com.evrazo.jblogeditor;

import com.evrazo.jblogeditor.blogs.IBlog;
import com.evrazo.jblogeditor.blogs.IBlogEntry;
import com.evrazo.jblogeditor.editors.BlogEditorInput;
import com.evrazo.jblogeditor.editors.BlogEntryEditorPart;
import com.evrazo.jblogeditor.flickr.FlickrPlugin;
import com.evrazo.jblogeditor.roller.RollerPlugin;
import com.evrazo.jblogeditor.util.UIUtil;
import com.evrazo.jblogeditor.wp.WordPressPlugin;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The plug-in's activator. Holds the current blog and the password store, and opens and closes
 * entry editors.
 */
public class JBEPlugin extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.evrazo.jblogeditor"; //$NON-NLS-1$

	private static JBEPlugin plugin;

	private IBlog blog;
	private AccountFactory accFactory;
	private final ListenerList<IBlogChangeListener> blogChangeListeners = new ListenerList<IBlogChangeListener>();

	/**
	 * The WordPress, Roller and Flickr parts live in this bundle, so they are started here.
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
		new WordPressPlugin().start(context);
		new RollerPlugin().start(context);
		new FlickrPlugin().start(context);
	}

	public void stop(BundleContext context) throws Exception {
		FlickrPlugin.getDefault().stop(context);
		plugin = null;
		super.stop(context);
	}

	public static JBEPlugin getDefault() {
		return plugin;
	}

	public IBlog getBlog() {
		return blog;
	}

	public String getBlogName() {
		return blog == null ? null : blog.getName();
	}

	/**
	 * Makes the blog current, telling the listeners before and after.
	 */
	public void setBlog(IBlog newBlog) {
		BlogChangeEvent event = new BlogChangeEvent(this, newBlog);
		for (IBlogChangeListener listener : blogChangeListeners) {
			listener.preBlogChange(event);
		}
		blog = newBlog;
		for (IBlogChangeListener listener : blogChangeListeners) {
			listener.postBlogChange(event);
		}
	}

	public void addBlogChangeListener(IBlogChangeListener listener) {
		blogChangeListeners.add(listener);
	}

	public void removeBlogChangeListener(IBlogChangeListener listener) {
		blogChangeListeners.remove(listener);
	}

	public synchronized AccountFactory getAccFactory() {
		if (accFactory == null) {
			accFactory = new AccountFactory(getStateLocation().toFile());
		}
		return accFactory;
	}

	/**
	 * Opens the entry in the entry editor, or activates the editor already open on it.
	 */
	public void showEntry(final IBlogEntry entry) {
		UIUtil.getDisplay().asyncExec(new Runnable() {
			public void run() {
				IWorkbenchPage page = getActivePage();
				if (page == null)
					return;
				try {
					page.openEditor(new BlogEditorInput(entry), BlogEntryEditorPart.ID);
				} catch (PartInitException ecp) {
					UIUtil.showError(page.getWorkbenchWindow().getShell(), "Error Opening Entry", ecp.getLocalizedMessage(), ecp, true);
				}
			}
		});
	}

	/**
	 * Closes the editor open on the entry, if there is one.
	 */
	public void hideEntry(final IBlogEntry entry) {
		UIUtil.getDisplay().syncExec(new Runnable() {
			public void run() {
				IWorkbenchPage page = getActivePage();
				IEditorPart part = page == null ? null : page.findEditor(new BlogEditorInput(entry));
				if (part != null)
					page.closeEditor(part, false);
			}
		});
	}

	private static IWorkbenchPage getActivePage() {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (window == null && PlatformUI.getWorkbench().getWorkbenchWindowCount() > 0)
			window = PlatformUI.getWorkbench().getWorkbenchWindows()[0];
		return window == null ? null : window.getActivePage();
	}

	/**
	 * An image descriptor for a file of this bundle, or, with fromBundle false, of the file
	 * system.
	 */
	public static ImageDescriptor getImageDescriptor(String path, boolean fromBundle) {
		if (fromBundle)
			return imageDescriptorFromPlugin(PLUGIN_ID, path);
		return ImageDescriptor.createFromFile(null, path);
	}

	/**
	 * The image of getImageDescriptor, kept in the plug-in's image registry.
	 */
	public static Image getImage(String path, boolean fromBundle) {
		Image image = getDefault().getImageRegistry().get(path);
		if (image == null) {
			getDefault().getImageRegistry().put(path, getImageDescriptor(path, fromBundle));
			image = getDefault().getImageRegistry().get(path);
		}
		return image;
	}
}
