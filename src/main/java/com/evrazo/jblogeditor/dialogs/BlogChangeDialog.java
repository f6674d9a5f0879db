/*
 * Shows the blog names from BlogFactory and returns the one the user picks. OK stays disabled
 * until a list item is selected, and a double click picks at once. Create... passes the chosen
 * type to BlogFactory, which runs that type's own creation dialog; the list is then reloaded and
 * the new blog selected. The name is copied in okPressed, before the dialog closes and its widgets
 * are disposed, so callers read getBlogName after open returns.
 */
package com.evrazo.jblogeditor.dialogs;

import com.evrazo.jblogeditor.blogs.BlogCreationException;
import com.evrazo.jblogeditor.blogs.BlogFactory;
import com.evrazo.jblogeditor.util.UIUtil;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;

/**
 * Lets the user choose one of the configured blogs, or create a new one of a supported type.
 */
public class BlogChangeDialog extends TitleAreaDialog {

	/**
	 * Single-selection list of blog names; its selection index drives the OK button.
	 */
	private List blogList;
	private Combo typeCombo;
	private String blogName;

	public BlogChangeDialog(Shell parentShell) {
		super(parentShell);
	}

	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Choose Blog");
	}

	protected Control createDialogArea(Composite parent) {
		setTitle("Choose Blog");
		setMessage("Choose the blog to work on, or create a new one.");
		Composite composite = new Composite((Composite) super.createDialogArea(parent), SWT.NONE);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		composite.setLayout(new GridLayout(3, false));

		Label blogsLabel = new Label(composite, SWT.NONE);
		blogsLabel.setText("Blogs:");
		blogsLabel.setLayoutData(UIUtil.createGridData(SWT.LEFT, SWT.TOP, false, false, 3, 1));
		blogList = new List(composite, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL);
		GridData listData = UIUtil.createGridData(SWT.FILL, SWT.FILL, true, true, 3, 1);
		listData.heightHint = 120;
		blogList.setLayoutData(listData);
		blogList.setItems(BlogFactory.getAllBlogs().toArray(new String[0]));

		Label typeLabel = new Label(composite, SWT.NONE);
		typeLabel.setText("New Blog:");
		typeCombo = new Combo(composite, SWT.READ_ONLY);
		typeCombo.setLayoutData(UIUtil.createGridData(SWT.FILL, SWT.CENTER, true, false));
		typeCombo.setItems(BlogFactory.getSupportedBlogTypeNames());
		// With no supported types the combo stays empty, and createBlog then returns without doing
		// anything.
		if (typeCombo.getItemCount() > 0)
			typeCombo.select(0);
		Button createButton = new Button(composite, SWT.PUSH);
		createButton.setText("Create...");

		blogList.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The OK button exists by now, because the button bar is created after
				// createDialogArea.
				getButton(IDialogConstants.OK_ID).setEnabled(blogList.getSelectionIndex() >= 0);
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				// A double click accepts at once; okPressed checks the selection itself.
				okPressed();
			}
		});
		createButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				createBlog();
			}
		});
		return composite;
	}

	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		// Disabled at first because nothing is selected yet.
		getButton(IDialogConstants.OK_ID).setEnabled(false);
	}

	/**
	 * Creates a blog of the chosen type and selects it in the list.
	 */
	private void createBlog() {
		if (typeCombo.getSelectionIndex() < 0)
			return;
		try {
			// A null name means the user cancelled the type's dialog, and nothing changes.
			String name = BlogFactory.createBlog(typeCombo.getText(), getShell());
			if (name != null) {
				// The whole list is reloaded, so the new name appears in the order BlogFactory
				// gives.
				blogList.setItems(BlogFactory.getAllBlogs().toArray(new String[0]));
				blogList.setSelection(new String[] { name });
				// If setSelection finds no matching name, the index stays negative and OK stays
				// disabled.
				getButton(IDialogConstants.OK_ID).setEnabled(blogList.getSelectionIndex() >= 0);
			}
		} catch (BlogCreationException ecp) {
			UIUtil.showError(getShell(), "Error Creating Blog", ecp.getLocalizedMessage(), ecp, true);
		}
	}

	protected void okPressed() {
		// With no selection the dialog stays open; this covers a double click and an OK press
		// alike.
		if (blogList.getSelectionIndex() < 0)
			return;
		// The name is read now, because the list is disposed once super.okPressed closes the
		// dialog.
		blogName = blogList.getItem(blogList.getSelectionIndex());
		super.okPressed();
	}

	/**
	 * The chosen blog's name; null until OK is pressed.
	 */
	public String getBlogName() {
		return blogName;
	}
}
