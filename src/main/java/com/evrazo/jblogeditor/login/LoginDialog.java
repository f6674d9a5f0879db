/*
 * Shows a modal login prompt for one blog: the window title names the blog, the user field starts
 * with the given user name and the caret starts in the password field. On OK the two texts are
 * copied into plain fields, so getUserName and getPassword still answer after the dialog has
 * closed; if it is cancelled both return null.
 */
package com.evrazo.jblogeditor.login;

import com.evrazo.jblogeditor.JBEPlugin;
import com.evrazo.jblogeditor.util.UIUtil;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class LoginDialog extends Dialog {
	
	
	//name of the blog to log in to
	private final String blogName;

	//UI Components
	private Label topImage;
	private Composite composite;
	private Label userLabel;
	private Text userText;
	private Label pwdLabel;
	private Text pwdText;

	//Data
	private String user;
	private String pwd;
	/**
	 * Pre-fills the user field; SWT's Text.setText rejects null, so callers must pass a non-null
	 * name, which may be empty.
	 */
	private final String userName;

	
	public LoginDialog(Shell parentShell, String blogname, String userName) {
		super(parentShell);
		this.blogName=blogname;
		this.userName=userName;
	}
	
	protected Control createDialogArea (Composite parent) {
		//Composite
		this.composite = (Composite) super.createDialogArea(parent);
		this.topImage =new Label(this.composite, SWT.NONE);
		this.topImage.setImage(JBEPlugin.getImage("icons/blog_chooser.png", true));
		this.userLabel = new Label(this.composite, SWT.FILL);
		this.userLabel.setText("Username:");
		this.userText = new Text(this.composite, SWT.BORDER);
		this.pwdLabel = new Label(this.composite, SWT.FILL);
		this.pwdLabel.setText("Password:");
		this.pwdText = new Text(this.composite, SWT.PASSWORD | SWT.BORDER);
		
		//layout
		this.layoutComponents();
		
		//default values
		this.fillDefaultValues();
		
		//Focus
		this.pwdText.setFocus();
		
		return this.composite;
	}
	
	private void fillDefaultValues() {
			this.userText.setText(userName);		
	}

	private void layoutComponents() {
		GridLayout layout = new GridLayout(2,false);
		this.composite.setLayout(layout);
		
		// The image spans both columns of the two-column grid, so each following label and text
		// pair forms one row.
		this.topImage.setLayoutData(UIUtil.createGridData(GridData.FILL, GridData.FILL, true, true, 2, 1));
		this.userLabel.setLayoutData(UIUtil.createGridData(SWT.LEFT, GridData.CENTER, false, false));
		this.userText.setLayoutData(UIUtil.createGridData(GridData.FILL, GridData.CENTER, true, false));
		this.pwdLabel.setLayoutData(UIUtil.createGridData(SWT.LEFT, GridData.CENTER, false, false));
		this.pwdText.setLayoutData(UIUtil.createGridData(GridData.FILL, GridData.CENTER, true, false));
		
	}

	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		// For a blog named myblog the title reads Login: myblog.
		newShell.setText("Login: "+blogName);
	}
	
	protected void okPressed() {
		// Read the widgets before super.okPressed, which closes the dialog and disposes them.
		this.user=this.userText.getText();
		this.pwd=this.pwdText.getText();
		super.okPressed();
	}
	
	public String getUserName(){
		return this.user;
	}
	
	public String getPassword() {
		return this.pwd;
	}


}
