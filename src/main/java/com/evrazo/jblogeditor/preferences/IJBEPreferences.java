package com.evrazo.jblogeditor.preferences;

/**
 * Interface specifying keys used in the preferences store
 * used by the JBlog editor.
 */
public interface IJBEPreferences
{
	/**
	 * Boolean preference keys; their defaults are set in PreferenceInitializer.
	 */
	public static final String PREF_EDITOR_WORD_WRAP = "editor.word.wrap";
	
	public static final String PREF_MINIMIZE_TO_TRAY = "minimize.to.tray";
	


}
