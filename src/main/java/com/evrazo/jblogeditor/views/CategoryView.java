/*
 * Shows the blog's categories as a checkbox tree that edits the categories of the blog entry in
 * the active editor. A page selection listener, created in init before the controls exist, enables
 * the tree and checks the entry's categories whenever the active editor is a BlogEntryEditorPart;
 * otherwise it clears and disables the tree. Checking or unchecking a node adds or removes that
 * category on the entry and then rebuilds the checks from the entry. The toolbar's Refresh action
 * reloads the categories from the blog under a busy cursor and redraws the tree.
 */
package com.evrazo.jblogeditor.views;

import com.evrazo.jblogeditor.JBEPlugin;
import com.evrazo.jblogeditor.blogs.BlogException;
import com.evrazo.jblogeditor.blogs.IBlogCategory;
import com.evrazo.jblogeditor.blogs.IBlogEntry;
import com.evrazo.jblogeditor.editors.BlogEditorInput;
import com.evrazo.jblogeditor.editors.BlogEntryEditorPart;
import com.evrazo.jblogeditor.util.UIUtil;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.INullSelectionListener;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

public class CategoryView extends ViewPart {
    public static final String	ID = "com.evrazo.jblogeditor.views.CategoryView";

    private CheckboxTreeViewer	viewer;
    private Action		refreshAction;

    private CategoryContentProvider categoryContentProvider;

    /**
     * Kept as a field so dispose can remove the same instance that init added to the page.
     */
    private INullSelectionListener selectionListener;

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.part.WorkbenchPart#createPartControl(org.eclipse.swt.widgets.Composite)
     */
    @Override
    public void createPartControl( Composite parent ) {
        viewer = new CheckboxTreeViewer( parent, SWT.SINGLE|SWT.H_SCROLL|SWT.V_SCROLL );
        categoryContentProvider = new CategoryContentProvider();
        viewer.setContentProvider( categoryContentProvider );
        viewer.setLabelProvider( new CategoryLabelProvider() );
        // The plugin's blog is the tree input, and the content provider derives the category nodes
        // from it.
        viewer.setInput( JBEPlugin.getDefault().getBlog() );

        hookListeners();

        createActions();
        contributeToActionBars();

        // viewer is enabled only while a blog entry editor is active
        // The selection listener from init only reacts to later changes, so it is run once here to
        // set the enabled state and the active entry's categories when the view is created.
        selectionListener.selectionChanged( this, getSite().getPage().getSelection() );
    }

    private void createActions() {
        refreshAction = new Action() {
            @Override
            public void run() {
                reloadCategories();
            }
        };
        refreshAction.setText( "Refresh" );
        refreshAction.setToolTipText( "Reload Categories" );
        ImageDescriptor image = JBEPlugin.getImageDescriptor( "icons/refresh_16.png", true ); //$NON-NLS-1$
        refreshAction.setImageDescriptor( image );

    }

    private void hookListeners() {
        viewer.addCheckStateListener( new ICheckStateListener(){
            public void checkStateChanged( CheckStateChangedEvent event ) {
                // Every element in this tree is treated as an IBlogCategory, so the cast relies on
                // the content provider supplying only categories.
                IBlogCategory category = (IBlogCategory)event.getElement();
                // Get Current Blog Entry to be edited
                IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
                if ( page == null ) return;
                IEditorPart part = page.getActiveEditor();

                if ( part == null ) return;
                IEditorInput input = part.getEditorInput();
                // Only editors whose input is a BlogEditorInput carry an entry; for any other
                // active editor the click changes no entry.
                if ( input instanceof BlogEditorInput ) {
                    final IBlogEntry entry = ((BlogEditorInput)input).getBlogEntry();
                    if ( event.getChecked() )
                        entry.addCategory( category );
                    else
                        entry.removeCategory( category );

                    viewer.refresh();
                    // The checks are rebuilt from entry.getCategories() rather than kept from the
                    // click, so the tree shows what the entry actually holds after addCategory or
                    // removeCategory.
                    refreshCheckedState( entry );
                }
            }
        });
    }

    protected void refreshCheckedState( IBlogEntry entry ) {
        if ( entry != null ) {
            // Clearing first means a category the entry no longer has loses its check even if it
            // is absent from the new array.
            viewer.setCheckedElements( new Object[0] );
            viewer.setCheckedElements( entry.getCategories() );
        }
        viewer.refresh();
    }

    /**
     * Add the buttons to the Action Bar
     */
    private void contributeToActionBars() {
        IActionBars bars = getViewSite().getActionBars();
        fillLocalToolBar( bars.getToolBarManager() );
    }

    /**
     * Add the button to the toolbar
     * 
     * @param manager
     */
    private void fillLocalToolBar( IToolBarManager manager ) {
        manager.add( refreshAction );
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.part.WorkbenchPart#setFocus()
     */
    @Override
    public void setFocus() {
        viewer.getControl().setFocus();
    }

    private void reloadCategories() {
        try {
            // busyCursorWhile runs the runnable away from the UI thread, so the viewer is only
            // touched after it returns.
            PlatformUI.getWorkbench().getProgressService().busyCursorWhile( new IRunnableWithProgress(){
                public void run( IProgressMonitor monitor ) throws InvocationTargetException, InterruptedException {
                    try {
                        monitor.beginTask( "Loading Categories.", 100 );
                        // The categories are fetched into the blog object itself, which is the
                        // viewer's input, so the refresh at the end shows them.
                        JBEPlugin.getDefault().getBlog().getCategories( true, JBEPlugin.getDefault().getAccFactory() );
                    } catch ( BlogException ecp ) {
                        // The runnable may only throw InvocationTargetException or
                        // InterruptedException, so the BlogException is wrapped and unwrapped with
                        // getCause for the error dialog.
                        throw new InvocationTargetException( ecp );
                    }
                }
            } );
        } catch ( InvocationTargetException ecp ) {
            UIUtil.showError( getSite().getShell(), "Error", "Error Loading Categories.", ecp.getCause(), true );
        } catch ( InterruptedException ecp ) {
            UIUtil.showError( getSite().getShell(), "Error", "Interruption Loading Categories.", ecp.getCause(), true );
        }
        // Runs after both success and a shown error, so the tree always reflects whatever the blog
        // now holds.
        viewer.refresh();
    }

    /**
     * The listener is an INullSelectionListener, so it also runs on empty selections, for example
     * when the last editor closes. It is added before super.init and removed in dispose.
     */
    @Override
    public void init( IViewSite site ) throws PartInitException {
        // Add a Selection Listener & Handle Selection Changes Appropriately
        selectionListener = new INullSelectionListener(){
            public void selectionChanged( IWorkbenchPart part, ISelection selection ) {
                // The active editor is read from the page instead of using the part argument, so a
                // selection change in any part re-evaluates the same editor.
                IEditorPart iPart = getSite().getPage().getActiveEditor();
                if ( iPart != null && iPart instanceof BlogEntryEditorPart ) {
                    viewer.getControl().setEnabled( true );
                    // The cast assumes every BlogEntryEditorPart is opened with a BlogEditorInput.
                    BlogEditorInput editorInput = (BlogEditorInput)iPart.getEditorInput();
                    IBlogEntry entry = editorInput.getBlogEntry();
                    IBlogCategory[] categories = entry.getCategories();
                    viewer.setCheckedElements( new Object[0] );
                    // An entry with no categories returns null here, leaving every node unchecked.
                    if ( categories != null )
                        viewer.setCheckedElements( categories );
                } else {
                    viewer.setCheckedElements( new Object[0] );
                    // Disabling stops check clicks while no entry editor is active, since the
                    // check listener would have no entry to change.
                    viewer.getControl().setEnabled( false );
                }
            }
        };
        site.getPage().addSelectionListener( selectionListener );

        super.init( site );
    }

    @Override
    public void dispose() {
        getSite().getPage().removeSelectionListener( selectionListener );
        super.dispose();
    }

    public void refresh() {
        viewer.refresh();
    }
}
