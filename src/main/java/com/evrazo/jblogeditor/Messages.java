package com.evrazo.jblogeditor;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * The plug-in's resource bundle (messages.properties beside this class).
 *
 */
public class Messages {

	private static final String BUNDLE_NAME = "com.evrazo.jblogeditor.messages"; //$NON-NLS-1$

	public static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME,
			Locale.getDefault(), Messages.class.getClassLoader());

	private Messages() {
	}
}
