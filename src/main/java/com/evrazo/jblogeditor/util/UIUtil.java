package com.evrazo.jblogeditor.util;

import com.evrazo.jblogeditor.JBEPlugin;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Logging, error dialogs and layout helpers used across the plug-in.
 *
 */
public class UIUtil {

	public static void log(String message) {
		log(message, null);
	}

	/**
	 * Logs to the plug-in's log: an error when a throwable is given, else an information.
	 */
	public static void log(String message, Throwable ecp) {
		IStatus status = ecp == null ? new Status(IStatus.INFO, JBEPlugin.PLUGIN_ID, message)
				: makeStatus(message, ecp);
		JBEPlugin.getDefault().getLog().log(status);
	}

	public static IStatus makeStatus(String message, Throwable ecp) {
		return new Status(IStatus.ERROR, JBEPlugin.PLUGIN_ID, 0, message == null ? "" : message, ecp);
	}

	/**
	 * Shows an error dialog whose details hold the throwable's message, and logs it when asked.
	 */
	public static void showError(Shell shell, String title, String message, Throwable ecp, boolean log) {
		if (log) {
			log(message, ecp);
		}
		String reason = ecp == null || ecp.getLocalizedMessage() == null ? message : ecp.getLocalizedMessage();
		ErrorDialog.openError(shell, title, message, makeStatus(reason, ecp));
	}

	public static GridData createGridData(int horizontalAlignment, int verticalAlignment,
			boolean grabExcessHorizontalSpace, boolean grabExcessVerticalSpace) {
		return createGridData(horizontalAlignment, verticalAlignment, grabExcessHorizontalSpace,
				grabExcessVerticalSpace, 1, 1);
	}

	public static GridData createGridData(int horizontalAlignment, int verticalAlignment,
			boolean grabExcessHorizontalSpace, boolean grabExcessVerticalSpace, int horizontalSpan,
			int verticalSpan) {
		return new GridData(horizontalAlignment, verticalAlignment, grabExcessHorizontalSpace,
				grabExcessVerticalSpace, horizontalSpan, verticalSpan);
	}

	/**
	 * The display of the calling UI thread, else the workbench's, else the default one.
	 */
	public static Display getDisplay() {
		Display display = Display.getCurrent();
		if (display != null)
			return display;
		if (PlatformUI.isWorkbenchRunning())
			return PlatformUI.getWorkbench().getDisplay();
		return Display.getDefault();
	}
}
