package com.evrazo.jblogeditor.uitest;

import com.evrazo.jblogeditor.JBlogEditor;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.junit.runner.Description;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runner.notification.RunListener;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * Test runner application com.evrazo.jblogeditor.uitestapp (fragment.xml). It starts the stand-in
 * servers, remembers a WordPress blog as the last one used, and starts the program as a user does,
 * through JBlogEditor.run: the chooser is skipped and the workbench opens. Once the window is up,
 * every *UiTest class runs on the UI thread; then the workbench closes, which must write .last.
 * Prints "N passed, M failed" and returns 0 when all passed.
 */
public class UiTestApplication implements IApplication {
	private volatile Result result;
	private volatile Throwable runnerError;

	public Object start(IApplicationContext context) throws Exception {
		startWatchdog(Long.getLong("jblogeditor.uitest.timeout", 300) * 1000);
		Fixture.start();
		Thread waiter = new Thread(() -> {
			while (!PlatformUI.isWorkbenchRunning()) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException ecp) {
					return;
				}
			}
			Display display = PlatformUI.getWorkbench().getDisplay();
			display.asyncExec(new Runnable() {
				public void run() {
					if (PlatformUI.getWorkbench().getActiveWorkbenchWindow() == null)
						display.timerExec(200, this);
					else
						runTestsAndClose();
				}
			});
		}, "uitest-waiter");
		waiter.start();
		Object exit = null;
		try {
			exit = new JBlogEditor().run(null);
		} catch (Throwable t) {
			runnerError = t;
		}
		int failed = 0;
		int passed = 0;
		if (result != null) {
			failed = result.getFailureCount();
			passed = result.getRunCount() - failed;
		}
		// a normal exit of the program remembers its blog
		File last = new File(Platform.getInstanceLocation().getURL().getFile(), ".last");
		if (last.exists() && Files.readString(last.toPath()).trim().equals(Fixture.WP_BLOG) && Integer.valueOf(0).equals(exit)) {
			passed++;
		} else {
			System.out.println("[uitest] FAIL normal exit: code " + exit + ", .last " + (last.exists() ? Files.readString(last.toPath()) : "missing"));
			failed++;
		}
		if (runnerError != null) {
			System.out.println("[uitest] RUNNER ERROR: " + runnerError);
			runnerError.printStackTrace(System.out);
			failed++;
		}
		Fixture.stop();
		System.out.println(passed + " passed, " + failed + " failed");
		return failed == 0 ? IApplication.EXIT_OK : Integer.valueOf(1);
	}

	private void runTestsAndClose() {
		IWorkbench wb = PlatformUI.getWorkbench();
		try {
			Class<?>[] classes = findTestClasses();
			System.out.println("[uitest] running " + classes.length + " test classes on the UI thread");
			JUnitCore core = new JUnitCore();
			core.addListener(new RunListener() {
				public void testStarted(Description d) {
					System.out.println("[uitest] RUN  " + d.getDisplayName());
				}

				public void testFailure(Failure f) {
					System.out.println("[uitest] FAIL " + f.getDescription().getDisplayName());
					f.getException().printStackTrace(System.out);
				}
			});
			result = core.run(classes);
		} catch (Throwable t) {
			runnerError = t;
		} finally {
			for (IWorkbenchWindow w : wb.getWorkbenchWindows())
				for (IWorkbenchPage p : w.getPages())
					p.closeAllEditors(false);
			wb.close();
		}
	}

	/** The fragment's *UiTest classes, or those named in -Djblogeditor.uitest.classes (simple names). */
	private static Class<?>[] findTestClasses() throws ClassNotFoundException {
		Bundle host = FrameworkUtil.getBundle(UiTestApplication.class);
		String only = System.getProperty("jblogeditor.uitest.classes");
		List<String> names = new ArrayList<String>();
		Enumeration<URL> e = host.findEntries("/", "*UiTest.class", true);
		while (e != null && e.hasMoreElements()) {
			String p = e.nextElement().getPath();
			names.add(p.substring(1, p.length() - ".class".length()).replace('/', '.'));
		}
		names.sort(null);
		List<Class<?>> out = new ArrayList<Class<?>>();
		for (String n : names) {
			if (only == null || ("," + only + ",").contains("," + n.substring(n.lastIndexOf('.') + 1) + ","))
				out.add(Class.forName(n));
		}
		return out.toArray(new Class<?>[0]);
	}

	/** A hung test (say a dialog nobody closes): dump the threads and halt. */
	private static void startWatchdog(long millis) {
		Thread t = new Thread(() -> {
			try {
				Thread.sleep(millis);
			} catch (InterruptedException ie) {
				return;
			}
			System.out.println("[uitest] TIMEOUT after " + millis + " ms; thread dump:");
			Thread.getAllStackTraces().forEach((th, st) -> {
				System.out.println("\"" + th.getName() + "\"");
				for (StackTraceElement el : st)
					System.out.println("    at " + el);
			});
			System.out.println("0 passed, 1 failed");
			Runtime.getRuntime().halt(3);
		}, "uitest-watchdog");
		t.setDaemon(true);
		t.start();
	}

	public void stop() {
	}
}
