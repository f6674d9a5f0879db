package com.evrazo.jblogeditor.uitest;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.SubContributionItem;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/** Helpers for tests that run on the UI thread inside the workbench. */
public final class UiTestUtil {
	private UiTestUtil() {
	}

	/**
	 * Call before the code that opens a modal dialog: polls for a new dialog shell, hands it to
	 * the inspector (which may fill its fields), then presses the button with the label.
	 */
	public static void pressButtonInNextDialog(String buttonLabel, Consumer<Shell> inspector) {
		Display d = PlatformUI.getWorkbench().getDisplay();
		Shell before = findDialogShell(d);
		long deadline = System.currentTimeMillis() + 15_000;
		d.timerExec(100, new Runnable() {
			public void run() {
				Shell s = findDialogShell(d);
				if (s == null || s == before) {
					if (System.currentTimeMillis() < deadline)
						d.timerExec(100, this);
					return;
				}
				try {
					inspector.accept(s);
				} catch (Throwable t) {
					// a failing inspector must not leave the dialog blocking the test
					t.printStackTrace(System.out);
					s.close();
					return;
				}
				press(s, buttonLabel);
			}
		});
	}

	public static void press(Shell s, String buttonLabel) {
		Button b = findButton(s, buttonLabel);
		if (b == null)
			s.close();
		else if (b.isEnabled())
			b.notifyListeners(SWT.Selection, new Event());
	}

	/** The newest visible shell of a JFace window other than the workbench window. */
	public static Shell findDialogShell(Display d) {
		Shell main = PlatformUI.getWorkbench().getWorkbenchWindows()[0].getShell();
		Shell found = null;
		for (Shell s : d.getShells())
			if (s != main && s.isVisible() && s.getData() instanceof Window)
				found = s;
		return found;
	}

	public static Button findButton(Composite c, String label) {
		for (Control ch : c.getChildren()) {
			if (ch instanceof Button && label.equals(((Button) ch).getText().replace("&", "")))
				return (Button) ch;
			if (ch instanceof Composite) {
				Button b = findButton((Composite) ch, label);
				if (b != null)
					return b;
			}
		}
		return null;
	}

	/** The controls of a type below c, in order. */
	public static <T extends Control> List<T> find(Composite c, Class<T> type) {
		List<T> out = new ArrayList<T>();
		for (Control ch : c.getChildren()) {
			if (type.isInstance(ch))
				out.add(type.cast(ch));
			if (ch instanceof Composite)
				out.addAll(find((Composite) ch, type));
		}
		return out;
	}

	/** Texts of all Labels below c (a message dialog's message). */
	public static String labelTexts(Composite c) {
		StringBuilder sb = new StringBuilder();
		for (Label l : find(c, Label.class))
			sb.append(l.getText()).append('\n');
		return sb.toString();
	}

	/** Menu item by its label without mnemonics; fires SWT.Show first so the manager fills it. */
	public static MenuItem findMenuItem(Menu m, String label) {
		m.notifyListeners(SWT.Show, new Event());
		for (MenuItem i : m.getItems()) {
			String t = i.getText().replace("&", "");
			int tab = t.indexOf('\t');
			if ((tab >= 0 ? t.substring(0, tab) : t).equals(label))
				return i;
		}
		return null;
	}

	public static void processEvents() {
		Display d = Display.getCurrent();
		while (d.readAndDispatch()) {
		}
	}

	/** Runs the event loop until the condition holds, at most fifteen seconds. */
	public static boolean waitFor(BooleanSupplier condition) {
		Display d = Display.getCurrent();
		long deadline = System.currentTimeMillis() + 15_000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline)
				return false;
			if (!d.readAndDispatch()) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException ecp) {
					return false;
				}
			}
		}
		return true;
	}

	/** Test code that may throw. */
	public interface Body {
		void run() throws Exception;
	}

	/** The messages that the platform log gets while the body runs, as "[...]". */
	public static String loggedDuring(Body body) throws Exception {
		List<String> logged = new ArrayList<String>();
		ILogListener log = (status, plugin) -> logged.add(status.getMessage());
		Platform.addLogListener(log);
		try {
			body.run();
		} finally {
			Platform.removeLogListener(log);
		}
		return logged.toString();
	}

	/** The action with the text in a menu or tool bar manager, or null. */
	public static IAction action(IContributionManager manager, String text) {
		for (IContributionItem item : manager.getItems()) {
			if (item instanceof SubContributionItem)
				item = ((SubContributionItem) item).getInnerItem();
			if (item instanceof ActionContributionItem && text.equals(((ActionContributionItem) item).getAction().getText()))
				return ((ActionContributionItem) item).getAction();
		}
		return null;
	}
}
