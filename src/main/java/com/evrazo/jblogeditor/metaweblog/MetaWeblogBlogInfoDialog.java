/*
 * Collects a blog's name, host path, user, password and template flag, either to create a new blog
 * or to edit an existing one, and leaves the blog type, plugin, default path and unique name to
 * subclasses. createDialogArea builds the two-column form, fills it from the blog or from
 * defaults, and only then wires validation on the name and path fields. On OK the trimmed values
 * are stored in fields read by the getters. The static createBlog and modifyBlog then persist such
 * values through BlogFactory and the account factory's password store.
 */
package com.evrazo.jblogeditor.metaweblog;

import com.evrazo.jblogeditor.AccountFactory;
import com.evrazo.jblogeditor.JBEPlugin;
import com.evrazo.jblogeditor.blogs.BlogException;
import com.evrazo.jblogeditor.blogs.BlogFactory;
import com.evrazo.jblogeditor.util.TmplUtil;
import com.evrazo.jblogeditor.util.UIUtil;

import java.io.File;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.osgi.service.datalocation.Location;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.w3c.dom.Element;

public abstract class MetaWeblogBlogInfoDialog extends TitleAreaDialog{
	
	//UI COMPONENTS
	protected Composite composite;
    protected Label nameLabel;
    protected Text nameText;
    protected Label pathLabel;
    protected Text pathText;
    protected Label userLabel;
    protected Text userText;
    protected Label pwdLabel;
    protected Text pwdText;

	//Template
	private Button tmplButton;
	
	//TITLE
	protected String title;
	
	//DATA
	protected String blogName;
	protected String pwd;
	protected String user;
	protected String path;
	/**
	 * When true the form starts from the given blog, the name is locked and the duplicate-name
	 * check is skipped; when false the dialog never reads blog.
	 */
	private final boolean editing;
	private final MetaWeblogBlog blog;
	private boolean useTemplate;
	
	public MetaWeblogBlogInfoDialog(Shell shell, String title, MetaWeblogBlog blog, boolean editing){
		super(shell);
		this.title=title;
		this.blog=blog;
		this.editing=editing;
	}

	
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(title);
	}

	/**
	 * fillDefaultValues runs before wireActions, so setting the initial texts does not fire
	 * validateData, which calls getButton(OK) before JFace has built the button bar
	 * (createContents builds the dialog area first); the form is therefore not validated until the
	 * name or path is edited.
	 */
	protected Control createDialogArea(Composite parent) {
		//Title
		this.setMessage("Please enter Blog Information.", IMessageProvider.INFORMATION);
		//Composite and Components
		this.composite = new Composite(parent, SWT.NONE);
		this.composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		this.nameLabel=new Label(composite, SWT.NONE);
		this.nameLabel.setText("Blog Name:");
		this.nameText = new Text(composite, SWT.BORDER);
		this.pathLabel=new Label(composite, SWT.NONE);
		this.pathLabel.setText("Host Path:");
		this.pathText=new Text(composite, SWT.BORDER);
		this.userLabel=new Label(composite, SWT.NONE);
		this.userLabel.setText("User Name:");
		this.userText=new Text(composite, SWT.BORDER);
		this.pwdLabel=new Label(composite, SWT.NONE);
		this.pwdLabel.setText("Password:");
		this.pwdText=new Text(composite, SWT.PASSWORD | SWT.BORDER);
		// An empty label fills the first grid column so the checkbox lands in the second, under
		// the text fields.
		new Label(composite, SWT.NONE);
		this.tmplButton=new Button(composite, SWT.CHECK);
		this.tmplButton.setText("Use Template");
		
		//Fill values
		this.fillDefaultValues();
		
		
		//Layout
		this.layoutComponents();
		
		//Action: when name or path changes -> validate
		this.wireActions();
		
		return composite;
	}

	protected abstract String getBlogType();
    
	protected List<File> getTemplates() {
		return TmplUtil.loadTemplates(getPlugin());
	}
	
	protected abstract Plugin getPlugin();

	/** set existing values (if editing) ; or default values (if create new) **/
	private void fillDefaultValues(){
		if(this.editing) {
			this.nameText.setText(this.blog.getName());
			// The name keys the stored blog data and password (replaceBlogData and putPassword use
			// blog.getName()), so it cannot be changed here.
			this.nameText.setEditable(false);
			this.pathText.setText(this.blog.getHost());
			this.userText.setText(this.blog.getUser());
			String password = JBEPlugin.getDefault().getAccFactory().getPassword(this.blog.getName());
			// A blog with no stored password yields null, shown as an empty field.
			this.pwdText.setText(password==null ? "" : password);
			this.tmplButton.setSelection(this.blog.isUseTemplate());
		} else {
			// A new blog starts with the subclass-supplied name and path; user, password and the
			// template box stay empty.
			this.nameText.setText(getUniqueName());
			this.pathText.setText(getDefaultPath());
		}
	}
	
	/** returns default path -- to be implemented by each blog type class **/
	protected abstract String getDefaultPath();
	
	/** returns a unique name for the blog -- to be implemented by each blog type class **/
	protected abstract String getUniqueName();

    
	private void wireActions(){
		this.nameText.addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent e) {
				validateData();
			}
		});
		
		this.pathText.addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent e) {
				validateData();
			}
		});
	}

	/** validate the new blog data **/
	private void validateData() {
		// OK is enabled first and each failing check disables it again; setMessage replaces the
		// previous text, so the last failing check is shown, e.g. an empty name with an empty path
		// shows Please Choose a Host Path.
		this.getButton(OK).setEnabled(true);
		this.setMessage("");
		String name=this.nameText.getText().trim();
		if("".equals(name)) {
			this.setMessage("Please Enter a Name.", IMessageProvider.ERROR);
			this.getButton(OK).setEnabled(false);
		}
		
		// A blank name also reaches this check; in edit mode the blog's own name is already in the
		// list, so the check is skipped.
		List<String> allBlogs = BlogFactory.getAllBlogs();
		if(!this.editing && allBlogs.contains(name)) {
			this.setMessage("Blog Name Already Exists. Please Choose a Different Name.", IMessageProvider.ERROR);
			this.getButton(OK).setEnabled(false);
		}		
		
		String dir=this.pathText.getText().trim();
		if("".equals(dir)) {
			this.setMessage("Please Choose a Host Path.", IMessageProvider.ERROR);
			this.getButton(OK).setEnabled(false);
		}
	}

	/** lay out the components **/
	private void layoutComponents(){
		GridLayout layout = new GridLayout(2,false);
		this.composite.setLayout(layout);

		this.nameLabel.setLayoutData(UIUtil.createGridData(SWT.LEFT, GridData.CENTER, false, false));
		this.nameText.setLayoutData(UIUtil.createGridData(GridData.FILL, GridData.FILL, true, false));
		this.pathLabel.setLayoutData(UIUtil.createGridData(SWT.LEFT, GridData.CENTER, false, false));
		this.pathText.setLayoutData(UIUtil.createGridData(GridData.FILL, GridData.FILL, true, false));
		this.userLabel.setLayoutData(UIUtil.createGridData(SWT.LEFT, GridData.CENTER, false, false));
		this.userText.setLayoutData(UIUtil.createGridData(GridData.FILL, GridData.FILL, true, false));
		this.pwdLabel.setLayoutData(UIUtil.createGridData(SWT.LEFT, GridData.CENTER, false, false));
		this.pwdText.setLayoutData(UIUtil.createGridData(GridData.FILL, GridData.FILL, true, false));
		this.tmplButton.setLayoutData(UIUtil.createGridData(SWT.LEFT, GridData.CENTER, false, false));
	}	
	
	protected void okPressed() {
		// Name, user and path are trimmed but the password is kept as typed; all are read before
		// super.okPressed closes the dialog and disposes the widgets.
		this.blogName  = this.nameText.getText().trim();
		this.pwd	   = this.pwdText.getText();
		this.user	   = this.userText.getText().trim();
		this.path	   = this.pathText.getText().trim();
		this.useTemplate=this.tmplButton.getSelection();
		super.okPressed();
	}
	
	/**
	 * Takes every value as an argument, so it works after the dialog has closed. The blog's folder
	 * is the blog name under the workspace instance location, e.g. myblog becomes a myblog folder
	 * there; the data node is built from that folder, registered under name and type, and the
	 * password is stored under the name. Any exception from these steps comes back as a
	 * BlogException.
	 */
	public static String createBlog(String blogName, String blogType, String user, String pwd,  String path, Boolean useTemplate) throws BlogException {
		try{
			//create directory
			Location location = Platform.getInstanceLocation();
			File locFile=new File(location.getURL().getFile());
			File dir=new File(locFile, blogName);
			if(!dir.exists()) {
				dir.mkdirs();
			}
			//create Blog data Node.
			Element data = MetaWeblogBlog.makeDataNode(dir.getAbsolutePath(), path, user, useTemplate);

			//Save new Blog
			BlogFactory.addBlog(blogName, blogType, data);

			//Password
			AccountFactory accFactory = JBEPlugin.getDefault().getAccFactory();
			accFactory.putPassword(blogName, pwd);
			
			return blogName;
		} catch(Exception ecp) {
			throw new BlogException("Error Creating Blog",ecp);
		}
	}

	/**
	 * Keeps the blog's name and folder and rebuilds its data node from the new path, user and
	 * template flag. The stored data is replaced first, then the in-memory blog and the password;
	 * any exception is wrapped in a BlogException, and steps already done stay applied.
	 */
	public static void modifyBlog(MetaWeblogBlog blog, String newUser, String newPwd, String newPath, Boolean useTemplate) throws BlogException {
		try{
			//create Blog data Node.
			Element data = MetaWeblogBlog.makeDataNode(blog.getDir(), newPath, newUser, useTemplate);

			//Save new Blog
			BlogFactory.replaceBlogData(blog.getName(), blog.getBlogType(), data);
			blog.setUser(newUser);
			blog.setHost(newPath);
	
			//Save Password
			AccountFactory accFactory = JBEPlugin.getDefault().getAccFactory();
			accFactory.putPassword(blog.getName(), newPwd);			
	
			//Set Template flag
			blog.setUseTemplate(useTemplate);
		} catch(Exception ecp) {
			throw new BlogException("Error Modifying Blog",ecp);
		}

		
	}
	
	

	/**
	 * These getters return null, and isUseTemplate false, until OK is pressed; cancelling leaves
	 * them unset.
	 */
	public String getBlogName() {
		return blogName;
	}


	public String getUser() {
		return user;
	}


	public String getPwd() {
		return pwd;
	}


	public String getPath() {
		return path;
	}
	
	public boolean isUseTemplate() {
		return useTemplate;
	}

	public void setBlogName(String blogName) {
		this.blogName = blogName;
	}

	public void setPath(String path) {
		this.path = path;
	}


	public void setPwd(String pwd) {
		this.pwd = pwd;
	}


	public void setUser(String user) {
		this.user = user;
	}


}
