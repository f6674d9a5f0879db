/*
 * Shows the plugin's blog and its entries in a tree and lets the user load recent entries, open
 * one in the plugin's entry display, or delete one. Entries are fetched or deleted through the
 * workbench progress service with a busy cursor, and the tree is refreshed afterwards on the UI
 * thread. The view listens to the plugin's blog change events from creation until dispose and
 * resets its input on each change. The context menu is rebuilt every time it opens, so the Delete
 * item appears only when an entry is selected.
 */
package com.evrazo.jblogeditor.views;

import com.evrazo.jblogeditor.BlogChangeEvent;
import com.evrazo.jblogeditor.IBlogChangeListener;
import com.evrazo.jblogeditor.JBEPlugin;
import com.evrazo.jblogeditor.blogs.BlogException;
import com.evrazo.jblogeditor.blogs.IBlogEntry;
import com.evrazo.jblogeditor.util.UIUtil;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.progress.IProgressService;

public class EntryView extends ViewPart implements IBlogChangeListener {
	public static final String ID = "com.evrazo.jblogeditor.views.EntryView";

	private TreeViewer viewer;
	private Action openAction;
	private Action deleteAction;
	private Action loadEntries;

	/**
	 * This is a callback that will allow us to create the viewer and initialize it.
	 */
	public void createPartControl( Composite parent ) {
		viewer = new TreeViewer( parent, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL );
		viewer.setContentProvider( new BlogContentProvider() );
		viewer.setLabelProvider( new BlogLabelProvider() );
		viewer.setInput( JBEPlugin.getDefault().getBlog() );
		// The view registers for blog changes until it is disposed, and postBlogChange keeps it
		// in step with the plugin's blog.
		JBEPlugin.getDefault().addBlogChangeListener( this );

		makeActions();
		hookContextMenu();
		hookOpenAction();
		contributeToActionBars();
	}

	private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager( "#PopupMenu" );
		// Emptying the menu before each show lets fillContextMenu add or omit Delete according to
		// the current selection.
		menuMgr.setRemoveAllWhenShown( true );
		menuMgr.addMenuListener( new IMenuListener() {
			public void menuAboutToShow( IMenuManager manager ) {
				EntryView.this.fillContextMenu( manager );
			}
		} );
		Menu menu = menuMgr.createContextMenu( viewer.getControl() );
		viewer.getControl().setMenu( menu );
		// Registering the menu with the site lets other plug-ins add their own items at the
		// additions separator.
		getSite().registerContextMenu( menuMgr, viewer );
	}

	private void contributeToActionBars() {
		IActionBars bars = getViewSite().getActionBars();
		IToolBarManager toolbarManager = bars.getToolBarManager();
		fillLocalToolBar( toolbarManager );
	}

	private void fillContextMenu( IMenuManager manager ) {
		manager.add( loadEntries );
		ISelection sel = viewer.getSelection();
		// An empty selection yields a null first element, which fails the instanceof test, so
		// Delete is left out.
		Object obj = ((IStructuredSelection)sel).getFirstElement();
		if ( obj instanceof IBlogEntry )
		    manager.add( deleteAction );
		manager.add( new Separator() );
		// Other plug-ins can contribute their actions here
		manager.add( new Separator( IWorkbenchActionConstants.MB_ADDITIONS ) );
	}

	private void fillLocalToolBar( IToolBarManager manager ) {
		manager.add( loadEntries );
		manager.add( new Separator() );
	}

	private void makeActions() {
		loadEntries = new Action() {
			public void run() {
				loadEntries();
			}
		};
		loadEntries.setText( "Load 5 Recent Entries" );
		loadEntries.setToolTipText( "Load 5 Recent Entries" );
		loadEntries.setImageDescriptor( JBEPlugin.getImageDescriptor( "icons/refresh_16.png", true ) ); //$NON-NLS-1$

		// openAction is added to no menu or toolbar and runs only from the open listener, so it
		// gets no label or image.
		openAction = new Action() {
			public void run() {
				ISelection sel = viewer.getSelection();
				Object obj = ((IStructuredSelection)sel).getFirstElement();
				if ( !(obj instanceof IBlogEntry) ) return;
				IBlogEntry entry = (IBlogEntry)obj;
				JBEPlugin.getDefault().showEntry( entry );
			}
		};
		deleteAction = new Action() {
		    public void run() {
		        deleteSelectedEntry();
		    }
		};
		deleteAction.setText( "Delete" );
		deleteAction.setToolTipText( "Delete" );
		deleteAction.setImageDescriptor( PlatformUI.getWorkbench().getSharedImages().getImageDescriptor( ISharedImages.IMG_TOOL_DELETE ) );
	}

	private void loadEntries() {
        try {
            IProgressService progSvc = PlatformUI.getWorkbench().getProgressService();
            progSvc.busyCursorWhile( new IRunnableWithProgress(){
                public void run( IProgressMonitor monitor ) throws InvocationTargetException, InterruptedException {
                    try {
                        monitor.beginTask( "Loading Entries.", 0 );
                        // The count of 5 matches the action's label; the entries are stored in the
                        // blog object, which is the viewer's input.
                        JBEPlugin.getDefault().getBlog().getRecentEntries( 5, JBEPlugin.getDefault().getAccFactory() );
                    } catch ( BlogException ecp ) {
                        throw new InvocationTargetException( ecp );
                    }
                }
            } );
            // These lines are skipped when the load fails, so the tree is redrawn only after a
            // successful fetch.
            viewer.refresh();
            // expandAll shows the newly loaded entries under their parent nodes without the user
            // opening them.
            viewer.expandAll();
        } catch ( InvocationTargetException ecp ) {
            UIUtil.showError( getSite().getShell(), "Error", "Error Loading Entries.", ecp.getCause(), true );
        } catch ( InterruptedException ecp ) {
            UIUtil.showError( getSite().getShell(), "Error", "Error Loading Entries.", ecp.getCause(), true );
        }
	}

	private void deleteSelectedEntry() {
	    try {
	        final ISelection sel = viewer.getSelection();
	        final Object obj = ((IStructuredSelection)sel).getFirstElement();
	        if ( !(obj instanceof IBlogEntry) ) return;

	        // The default button index 1 is No, so pressing Enter keeps the entry.
	        MessageDialog dlg = new MessageDialog( getSite().getShell(), "Delete?", null, "Are you sure you want to Delete?", MessageDialog.QUESTION, new String[]{ IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL }, 1 );
	        // open returns the pressed button's index, and only 0 is Yes; any other result,
	        // including closing the dialog, leaves the entry untouched.
	        boolean del = (dlg.open()==0);
	        if ( !del )
	            return;
	        
	        final IBlogEntry entry = (IBlogEntry)obj;
	        IProgressService progSvc = PlatformUI.getWorkbench().getProgressService();
	        progSvc.busyCursorWhile( new IRunnableWithProgress(){

                public void run( IProgressMonitor monitor ) throws InvocationTargetException, InterruptedException {
                    try {
                        monitor.beginTask( "Deleting Entry.", 0 );
                        JBEPlugin plugin = JBEPlugin.getDefault();
                        // The entry is removed on the server by its id, and hideEntry is called
                        // only when deleteEntry reports success.
                        boolean deleted = plugin.getBlog().deleteEntry( entry.getId(), plugin.getAccFactory() );
                        if ( deleted )
                            plugin.hideEntry(entry);
                    } catch ( BlogException ecp ) {
                        // The wrapped BlogException is unwrapped below with getCause so the error
                        // dialog shows the original failure.
                        throw new InvocationTargetException( ecp );
                    }
                }
	        } );
            viewer.refresh();
	    } catch ( InvocationTargetException ecp ) {
	        UIUtil.showError( getSite().getShell(), "Error", "Error Deleting Entry.", ecp.getCause(), true );
	    } catch ( InterruptedException ecp ) {
	        UIUtil.showError( getSite().getShell(), "Error", "Error Deleting Entry.", ecp.getCause(), true );
	    }
	}
	
	private void hookOpenAction() {
		viewer.addOpenListener( new IOpenListener() {
			public void open( OpenEvent event ) {
				// Double-clicking or pressing Enter on a node triggers this, and openAction
				// returns at once unless the node is an IBlogEntry.
				openAction.run();
			}
		} );
	}

	/**
	 * Passing the focus request to the viewer's control.
	 */
	public void setFocus() {
		viewer.getControl().setFocus();
	}

	public void dispose() {
		// Removing the listener stops postBlogChange from reaching a viewer whose control is
		// already disposed.
		JBEPlugin.getDefault().removeBlogChangeListener( this );
		super.dispose();
	}

	/**
	 * Nothing needs doing before a change, because the whole tree is rebuilt in postBlogChange.
	 */
	public void preBlogChange( BlogChangeEvent event ) {
	}

	public void postBlogChange( BlogChangeEvent event ) {
		// getBlog is read again so that, if the change replaced the plugin's blog object, the tree
		// shows the new one rather than the old input.
		viewer.setInput( JBEPlugin.getDefault().getBlog() );
		viewer.refresh();
		viewer.expandAll();
	}

}
