/*
 * Configures each workbench window and adds minimize-to-tray. preWindowOpen fixes the size, bars
 * and title before the shell exists. postWindowOpen adds a listener once the shell exists, and
 * that listener reads the preference on each iconify, so a change takes effect at the next
 * minimize. The one trayItem field is shared by minimizeToTray, its restore listener and dispose:
 * it is created when needed, disposed on restore and created again on the next minimize.
 */
package com.evrazo.jblogeditor;

import com.evrazo.jblogeditor.preferences.IJBEPreferences;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tray;
import org.eclipse.swt.widgets.TrayItem;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

/**
 * Sets up the window, and hides a minimized window behind a tray icon while the preference
 * Minimize To Tray is on.
 */
public class JBEWorkbenchWindowAdvisor extends WorkbenchWindowAdvisor {

	/**
	 * Null until the first minimize to tray, and disposed on every restore, so it must be checked
	 * with isDisposed before reuse.
	 */
	private TrayItem trayItem;

	public JBEWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
		super(configurer);
	}

	public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer configurer) {
		return new JBEActionBarAdvisor(configurer);
	}

	public void preWindowOpen() {
		IWorkbenchWindowConfigurer configurer = getWindowConfigurer();
		configurer.setInitialSize(new Point(1000, 700));
		configurer.setShowCoolBar(true);
		configurer.setShowMenuBar(true);
		configurer.setShowStatusLine(true);
		configurer.setTitle("JBlogEditor"); //$NON-NLS-1$
	}

	public void postWindowOpen() {
		final Shell shell = getWindowConfigurer().getWindow().getShell();
		shell.addShellListener(new ShellAdapter() {
			public void shellIconified(ShellEvent e) {
				if (JBEPlugin.getDefault().getPreferenceStore().getBoolean(IJBEPreferences.PREF_MINIMIZE_TO_TRAY)) {
					minimizeToTray(shell);
				}
			}
		});
	}

	/**
	 * Hides the shell and shows a tray icon; selecting the icon brings the window back.
	 */
	private void minimizeToTray(final Shell shell) {
		Tray tray = shell.getDisplay().getSystemTray();
		// Without a system tray the method returns before setVisible(false), so the window stays
		// minimized as usual instead of being hidden with no way back.
		if (tray == null)
			return;
		// A live item is reused, so iconifying again while the window is hidden adds no second
		// icon.
		if (trayItem == null || trayItem.isDisposed()) {
			trayItem = new TrayItem(tray, SWT.NONE);
			trayItem.setImage(shell.getImage() != null ? shell.getImage()
					: JBEPlugin.getImage("icons/blog_chooser.png", true)); //$NON-NLS-1$
			trayItem.setToolTipText(shell.getText());
			Listener restore = new Listener() {
				public void handleEvent(Event event) {
					// The shell was hidden, not only minimized, so it must be made visible before
					// setMinimized(false) can bring it back.
					shell.setVisible(true);
					shell.setMinimized(false);
					shell.forceActive();
					// The icon exists only while the window is hidden; the next minimize builds a
					// fresh one.
					trayItem.dispose();
				}
			};
			trayItem.addListener(SWT.Selection, restore);
			// Selection and DefaultSelection both restore the window, so a single click and a
			// double click on the icon each work.
			trayItem.addListener(SWT.DefaultSelection, restore);
		}
		shell.setVisible(false);
	}

	/**
	 * Removes the icon if the window is disposed while it is hidden in the tray, so the icon does
	 * not outlive the window.
	 */
	public void dispose() {
		if (trayItem != null && !trayItem.isDisposed())
			trayItem.dispose();
	}
}
