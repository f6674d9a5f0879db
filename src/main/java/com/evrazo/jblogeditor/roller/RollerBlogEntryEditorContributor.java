/*
 * Gives the Roller entry editor its one action, a "Properties" action with the id blogProperties,
 * added to the actions list it inherits from the base contributor.
 */
package com.evrazo.jblogeditor.roller;

import com.evrazo.jblogeditor.editors.ProviderBlogEntryEditorContributor;
import com.evrazo.jblogeditor.editors.actions.EntryPropertiesAction;

import org.eclipse.jface.action.IAction;

public class RollerBlogEntryEditorContributor 
	extends ProviderBlogEntryEditorContributor {

	public void createActions () {
		IAction action = new EntryPropertiesAction ( "Properties" );
		action.setId( "blogProperties" );
		actions.add( action );
	}
}
