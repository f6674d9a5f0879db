/*
 * Action bar contributor for blog entry editors. Its constructor creates the insert link, insert
 * table and spell check actions for the toolbar and loads extra contributors registered for the
 * current blog's type. When a BlogEntryEditorPart becomes active, the workbench's delete, cut,
 * copy, paste, select all and find commands are routed to the actions of its embedded HTML editor.
 * init, setActiveEditor and dispose are passed on to every loaded contributor, so those
 * contributors follow the same lifecycle.
 */
package com.evrazo.jblogeditor.editors;

import com.evrazo.jblogeditor.JBEPlugin;
import com.evrazo.jblogeditor.editors.actions.InsertLinkAction;
import com.evrazo.jblogeditor.editors.actions.InsertTableAction;
import com.evrazo.jblogeditor.editors.actions.SpellCheckAction;
import com.evrazo.jblogeditor.util.UIUtil;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorActionBarContributor;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.part.EditorActionBarContributor;
import org.eclipse.ui.texteditor.ITextEditorActionConstants;

public class BlogEntryEditorContributor extends EditorActionBarContributor {

	/**
	 * Holds the contributors from the extension point whose blogtype matches the blog type read at
	 * construction, and stays fixed for the life of this instance.
	 */
	private List<IEditorActionBarContributor>	contributors;

	private List<IAction>	actions	= new ArrayList<IAction>();

	public BlogEntryEditorContributor () {
		createActions();
		// Built in the constructor so the list exists before the workbench calls init.
		contributors = getContributors( JBEPlugin.getDefault().getBlog()
				.getBlogType() );
	}

	private void createActions () {
		actions.add( new InsertLinkAction() );
		actions.add( new InsertTableAction() );
		actions.add( new SpellCheckAction() );
	}

	@Override
	public void contributeToToolBar ( IToolBarManager toolBarManager ) {
		// Actions are added in list order: link, table, then spell check.
		for ( IAction action : actions ) {
			toolBarManager.add( action );
		}
	}

	@Override
	public void setActiveEditor ( IEditorPart targetEditor ) {
		if ( targetEditor instanceof BlogEntryEditorPart ) {
			BlogEntryEditorPart part = ( BlogEntryEditorPart ) targetEditor;
			// Global handlers are re-hooked only for blog entry editors, but any editor is still
			// passed to the loaded contributors below.
			hookActions( part.getHTMLEditor() );
		}

		for ( IEditorActionBarContributor contributor : contributors ) {
			contributor.setActiveEditor( targetEditor );
		}
	}

	@Override
	public void init ( IActionBars bars, IWorkbenchPage page ) {
		super.init( bars, page );
		for ( IEditorActionBarContributor contributor : contributors ) {
			contributor.init( bars, page );
		}
	}

	@Override
	public void dispose () {
		super.dispose();
		for ( IEditorActionBarContributor contributor : contributors ) {
			contributor.dispose();
		}
	}

	private void hookActions ( HTMLEditor editor ) {
		// Each handler links a workbench command id to the HTML editor's matching text action, so
		// the Edit menu and its shortcuts act on that editor.
		IActionBars bar = getActionBars();

		bar.setGlobalActionHandler( ActionFactory.DELETE.getId(),
				editor.getAction( ITextEditorActionConstants.DELETE ) );

		bar.setGlobalActionHandler( ActionFactory.CUT.getId(),
				editor.getAction( ITextEditorActionConstants.CUT ) );

		bar.setGlobalActionHandler( ActionFactory.COPY.getId(),
				editor.getAction( ITextEditorActionConstants.COPY ) );

		bar.setGlobalActionHandler( ActionFactory.PASTE.getId(),
				editor.getAction( ITextEditorActionConstants.PASTE ) );

		bar.setGlobalActionHandler( ActionFactory.SELECT_ALL.getId(), editor
				.getAction( ITextEditorActionConstants.SELECT_ALL ) );

		bar.setGlobalActionHandler( ActionFactory.FIND.getId(),
				editor.getAction( ITextEditorActionConstants.FIND ) );
	}

	private List<IEditorActionBarContributor> getContributors (
			String type ) {
		List<IEditorActionBarContributor> providers = new ArrayList<IEditorActionBarContributor>();

		IExtensionRegistry registry = Platform.getExtensionRegistry();
		// Extensions of this point describe contributors with classname, blogtype and name
		// attributes.
		IExtensionPoint extensionPoint = registry.getExtensionPoint( "com.evrazo.jblogeditor.EditorActionBarContributor" );

		IExtension [] extensions = extensionPoint.getExtensions();

		for ( int j = 0; j < extensions.length; j++ ) {
			IExtension extension = extensions [ j ];
			IConfigurationElement [] elements = extension.getConfigurationElements();

			for ( int i = 0; i < elements.length; i++ ) {
				String classname = elements [ i ]
						.getAttribute( "classname" );
				String blogtype = elements [ i ]
						.getAttribute( "blogtype" );

				// equals is called on the requested type, so an element with no blogtype attribute
				// never matches.
				if ( type.equals( blogtype ) ) {
					String name = elements [ i ]
							.getAttribute( "name" );

					try {
						// Creates an instance of the class named in the classname attribute.
						Object obj = elements [ i ]
								.createExecutableExtension( "classname" );

						if ( obj instanceof IEditorActionBarContributor ) {
							providers
									.add( ( IEditorActionBarContributor ) obj );
						}
						else {
							// An object of the wrong type is logged and skipped, not returned.
							String message = new Formatter()
									.format(
											"%1$s :does not implement IEditorActionBarContributor. Skipping provider %2$s",
											classname, name ).toString();
							UIUtil.log( message, null );
						}
					}
					catch ( CoreException ecp ) {
						// A failure to create one contributor is logged, and the loop goes on with
						// the rest.
						String message = new Formatter()
								.format(
										"Error loading Editor Action Bar Contributor %1$s.",
										name ).toString();
						UIUtil.log( message, ecp );
					}
				}
			}
		}

		// Empty when no extension matches the type.
		return providers;
	}
}
