/*
 * Builds the window's menu bar and cool bar from three workbench actions. makeActions runs first
 * and creates Save, Quit and Preferences for the window. Each is registered so the workbench binds
 * its keys and disposes it with the window. fillMenuBar and fillCoolBar then place those same
 * fields, so both rely on makeActions having filled them. The MB_ADDITIONS group markers are the
 * anchors where menus and tool bar items contributed from outside this class are inserted.
 */
package com.evrazo.jblogeditor;

import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.ICoolBarManager;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarContributionItem;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.ActionFactory.IWorkbenchAction;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;

/**
 * The File and Window menus with Save, Exit and Preferences, and the places where the action sets
 * of plugin.xml put their menus and tool bar items.
 */
public class JBEActionBarAdvisor extends ActionBarAdvisor {

	private IWorkbenchAction saveAction;
	private IWorkbenchAction exitAction;
	private IWorkbenchAction preferencesAction;

	public JBEActionBarAdvisor(IActionBarConfigurer configurer) {
		super(configurer);
	}

	protected void makeActions(IWorkbenchWindow window) {
		saveAction = ActionFactory.SAVE.create(window);
		register(saveAction);
		exitAction = ActionFactory.QUIT.create(window);
		register(exitAction);
		preferencesAction = ActionFactory.PREFERENCES.create(window);
		register(preferencesAction);
	}

	protected void fillMenuBar(IMenuManager menuBar) {
		MenuManager fileMenu = new MenuManager("&File", IWorkbenchActionConstants.M_FILE); //$NON-NLS-1$
		fileMenu.add(saveAction);
		// Items contributed to the File menu's additions group appear after Save and before the
		// separator that precedes Exit.
		fileMenu.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
		fileMenu.add(new Separator());
		fileMenu.add(exitAction);
		menuBar.add(fileMenu);
		// the action sets' own menus (Blog, Entry) go here
		menuBar.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
		MenuManager windowMenu = new MenuManager("&Window", IWorkbenchActionConstants.M_WINDOW); //$NON-NLS-1$
		// Items contributed to the Window menu go above Preferences.
		windowMenu.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
		windowMenu.add(new Separator());
		windowMenu.add(preferencesAction);
		menuBar.add(windowMenu);
	}

	protected void fillCoolBar(ICoolBarManager coolBar) {
		IToolBarManager toolbar = new ToolBarManager(SWT.FLAT | SWT.RIGHT);
		toolbar.add(saveAction);
		// The id main names this tool bar within the cool bar, so contributions can target it.
		coolBar.add(new ToolBarContributionItem(toolbar, "main")); //$NON-NLS-1$
		coolBar.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
	}
}
