package com.evrazo.jblogeditor;

import com.evrazo.jblogeditor.blogs.IBlog;
import com.evrazo.jblogeditor.blogs.IPasswordProvider;
import com.evrazo.jblogeditor.login.LoginDialog;
import com.evrazo.jblogeditor.util.UIUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Keeps the blogs' passwords in the plug-in's state location, keyed by blog name. As the password
 * provider handed to blog calls it asks the user with a LoginDialog when none is stored.
 */
public class AccountFactory implements IPasswordProvider {

	private final File file;
	private final Properties passwords = new Properties();

	public AccountFactory(File stateLocation) {
		file = new File(stateLocation, "accounts.properties"); //$NON-NLS-1$
		if (file.exists()) {
			try {
				InputStream in = new FileInputStream(file);
				try {
					passwords.load(in);
				} finally {
					in.close();
				}
			} catch (IOException ecp) {
				UIUtil.log("Error Reading Passwords.", ecp);
			}
		}
	}

	/**
	 * Returns the stored password of the blog, or null when none is stored.
	 */
	public synchronized String getPassword(String blogName) {
		return passwords.getProperty(blogName);
	}

	/**
	 * Stores the password of the blog; a null or empty one is removed, so that it is asked for.
	 */
	public synchronized void putPassword(String blogName, String pwd) {
		if (pwd == null || pwd.length() == 0) {
			passwords.remove(blogName);
		} else {
			passwords.setProperty(blogName, pwd);
		}
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				passwords.store(out, null);
			} finally {
				out.close();
			}
		} catch (IOException ecp) {
			UIUtil.log("Error Saving Passwords.", ecp);
		}
	}

	/**
	 * The stored password, else the one the user types in the login dialog, which serves this call
	 * only and is not stored, so that the next call asks again. Blog calls run off the UI thread,
	 * so the dialog is opened through syncExec, over the workbench window when no shell is active
	 * (at start). Null when the user cancels.
	 */
	public String getPassword(final IBlog blog) {
		String pwd = getPassword(blog.getName());
		if (pwd != null) {
			return pwd;
		}
		final String[] typed = new String[1];
		UIUtil.getDisplay().syncExec(new Runnable() {
			public void run() {
				String user = blog.getUser();
				Shell parent = UIUtil.getDisplay().getActiveShell();
				if (parent == null && PlatformUI.isWorkbenchRunning() && PlatformUI.getWorkbench().getWorkbenchWindowCount() > 0) {
					parent = PlatformUI.getWorkbench().getWorkbenchWindows()[0].getShell();
				}
				LoginDialog dlg = new LoginDialog(parent, blog.getName(), user == null ? "" : user);
				if (dlg.open() == Dialog.OK) {
					typed[0] = dlg.getPassword();
				}
			}
		});
		return typed[0];
	}
}
