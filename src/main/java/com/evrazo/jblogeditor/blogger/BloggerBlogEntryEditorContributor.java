/*
 * Supplies the Blogger entry editor's contributed actions.
 */
package com.evrazo.jblogeditor.blogger;

import com.evrazo.jblogeditor.editors.ProviderBlogEntryEditorContributor;
import com.evrazo.jblogeditor.editors.actions.EntryPropertiesAction;

import org.eclipse.jface.action.IAction;

public class BloggerBlogEntryEditorContributor extends ProviderBlogEntryEditorContributor {

    /**
     * Adds one "Properties" action, with id "blogProperties", to the actions list inherited from
     * the superclass.
     */
    public void createActions(){
        IAction action = new EntryPropertiesAction("Properties");
        action.setId("blogProperties");
        
        actions.add(action);
    }

}
