/*
 * Gives the plugin's preference store its defaults: word wrap off and minimize to tray on.
 */
package com.evrazo.jblogeditor.preferences;

import com.evrazo.jblogeditor.JBEPlugin;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;

/**
 * Convenience Initializer for the JBlog Editor Preferences.
 */
public class PreferenceInitializer extends AbstractPreferenceInitializer 
{

	/**
	 * A default applies only until the user saves a value for that key on MainPreferences.
	 */
	@Override
	public void initializeDefaultPreferences() 
	{
		JBEPlugin.getDefault().getPreferenceStore()
			.setDefault(IJBEPreferences.PREF_EDITOR_WORD_WRAP, false);
		
		JBEPlugin.getDefault().getPreferenceStore()
		.setDefault(IJBEPreferences.PREF_MINIMIZE_TO_TRAY, true);
	}

}
