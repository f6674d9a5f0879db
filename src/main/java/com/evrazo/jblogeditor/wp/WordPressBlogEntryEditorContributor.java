package com.evrazo.jblogeditor.wp;

import com.evrazo.jblogeditor.editors.ProviderBlogEntryEditorContributor;
import com.evrazo.jblogeditor.editors.actions.EntryPropertiesAction;

import org.eclipse.jface.action.IAction;

/**
 * An EditorActionBarContributor for a WordPress Blog Entry Editor.
 * It adds an entry properties action.
 * 
 *
 */
public class WordPressBlogEntryEditorContributor extends ProviderBlogEntryEditorContributor 
{ 
  public void createActions() 
  {
    // Blogs entry properties
    IAction showEntryProp = new EntryPropertiesAction("Properties");
    // The id "blogProperties" identifies this action among those collected in the inherited
    // actions list.
    showEntryProp.setId("blogProperties");
    actions.add(showEntryProp);
  } 
}
