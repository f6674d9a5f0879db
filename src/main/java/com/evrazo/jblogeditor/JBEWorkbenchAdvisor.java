/*
 * Tells the workbench which advisor configures each new window and which perspective the first
 * window opens.
 */
package com.evrazo.jblogeditor;

import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

/**
 * Opens the workbench in the editor's perspective.
 *
 */
public class JBEWorkbenchAdvisor extends WorkbenchAdvisor {

	/**
	 * This must be the id of a perspective registered with the workbench, or the first window
	 * cannot show it.
	 */
	private static final String PERSPECTIVE_ID = "com.evrazo.jblogeditor.Perspective"; //$NON-NLS-1$

	public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
		return new JBEWorkbenchWindowAdvisor(configurer);
	}

	public String getInitialWindowPerspectiveId() {
		return PERSPECTIVE_ID;
	}
}
