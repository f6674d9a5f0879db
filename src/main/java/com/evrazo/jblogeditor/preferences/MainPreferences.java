/*
 * Builds the JBlog editor's preference page, which shows two checkboxes bound to keys from
 * IJBEPreferences and saves them in the plugin's preference store.
 */
package com.evrazo.jblogeditor.preferences;

import com.evrazo.jblogeditor.JBEPlugin;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Main preference page for JBlog Editor.
 */
public class MainPreferences extends FieldEditorPreferencePage 
	implements IWorkbenchPreferencePage, IJBEPreferences
{

	public MainPreferences() 
	{
		// GRID lays each field editor out in a grid of label and control columns.
		super(GRID);
		
		// The page must use the same store that PreferenceInitializer fills with defaults, or
		// those defaults would not show here.
		setPreferenceStore(JBEPlugin.getDefault().getPreferenceStore());
		
	}

	@Override
	protected void createFieldEditors() 
	{
		addField(new BooleanFieldEditor(PREF_EDITOR_WORD_WRAP, "Word Wrap", 
				getFieldEditorParent()));
		
		addField(new BooleanFieldEditor(PREF_MINIMIZE_TO_TRAY, "Minimize To Tray", 
				getFieldEditorParent()));
	}

	@Override
	public void init(IWorkbench workbench) 
	{
		
	}

}
