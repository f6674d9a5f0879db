/*
 * Collects a blog name, user name, password and template flag. It serves both creation (editing
 * false, blog null) and editing (editing true). In edit mode it prefills from the blog and its
 * stored password, and locks the name. In create mode it proposes an unused name and checks the
 * name on every change. okPressed copies the widget values into fields, so the getters still work
 * after the dialog closes. modifyBlog writes edited settings back to BlogFactory, the blog and the
 * AccountFactory.
 */
package com.evrazo.jblogeditor.blogger;

import com.evrazo.jblogeditor.AccountFactory;
import com.evrazo.jblogeditor.JBEPlugin;
import com.evrazo.jblogeditor.blogs.BlogException;
import com.evrazo.jblogeditor.blogs.BlogFactory;
import com.evrazo.jblogeditor.util.UIUtil;

import java.util.List;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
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

public class BloggerInfoDialog extends TitleAreaDialog {
    private Composite composite;
    private Label nameLabel;

    private Text nameText;
    private Label userLabel;
    private Text userText;
    private Label pwdLabel;
    private Text pwdText;

    private String blogName;
    private String pwd;
    private String userName;
    /**
     * Null when creating; it is read only when editing is true.
     */
    private final BloggerBlog blog;
    private final boolean editing;
    private Button tmplButton;
    private boolean useTemplate;

    public BloggerInfoDialog(Shell parentShell, BloggerBlog blog, boolean editing) {
        super(parentShell);
        this.blog = blog;
        this.editing = editing;
    }

    protected void configureShell(Shell newShell){
        super.configureShell(newShell);
        newShell.setText("Configure Blogger Blog");
    }

    protected Control createDialogArea(Composite parent) {
        setTitle("Configure Blogger Blog");
        setMessage("Please enter bloger Blog Information.", IMessageProvider.INFORMATION);

        composite = new Composite(parent, SWT.NONE);
        composite.setLayoutData(new GridData(GridData.FILL_BOTH));
        
        // Three columns: each label takes one column and its text field spans the other two.
        GridLayout layout = new GridLayout(3, false);
        composite.setLayout(layout);

        nameLabel = new Label(composite, SWT.NONE);
        nameLabel.setText("Blog Name:");
        nameLabel.setLayoutData(UIUtil.createGridData(SWT.LEFT, SWT.CENTER, false, false));

        nameText = new Text(composite, SWT.BORDER);
        nameText.setLayoutData(UIUtil.createGridData(SWT.FILL, SWT.FILL, true, false, 2, 1));

        userLabel = new Label(composite, SWT.NONE);
        userLabel.setText("User Name:");
        userLabel.setLayoutData(UIUtil.createGridData(SWT.LEFT, SWT.CENTER, false, false));

        userText = new Text(composite, SWT.BORDER);
        userText.setLayoutData(UIUtil.createGridData(SWT.FILL, SWT.FILL, true, false, 2, 1));

        pwdLabel = new Label(composite, SWT.NONE);
        pwdLabel.setText("Password:");
        pwdLabel.setLayoutData(UIUtil.createGridData(SWT.LEFT, SWT.CENTER, false, false));

        pwdText = new Text(composite, SWT.BORDER | SWT.PASSWORD);
        pwdText.setLayoutData(UIUtil.createGridData(SWT.FILL, SWT.FILL, true, false, 2, 1));

        // The empty label fills the first column, so the checkbox lines up under the text fields.
        new Label(composite, SWT.NONE);
        tmplButton = new Button(composite, SWT.CHECK);
        tmplButton.setText("Use Template");
        tmplButton.setLayoutData(UIUtil.createGridData(SWT.LEFT, SWT.CENTER, false, false));

        // Defaults are filled before the modify listener is attached, so setting the proposed name
        // does not run validateData. The OK button it uses is created only after the dialog area.
        fillDefaultValues();
        wireActions();

        return composite;
    }

    private void fillDefaultValues() {
        if(editing){
            nameText.setText(blog.getName());
            nameText.setEditable(false);

            userText.setText(blog.getUser());
            String password = JBEPlugin.getDefault().getAccFactory().getPassword(blog.getName());
            pwdText.setText(password == null ? "" : password);

            tmplButton.setSelection(blog.isUseTemplate());
        }else{
            String name = getUniqueName();
            nameText.setText(name);
        }
    }

    /**
     * Tries "bloggerBlog", then "bloggerBlog1", "bloggerBlog2" and so on. For example, if the
     * first two are taken, the post-increment makes the next try "bloggerBlog2", which is
     * returned.
     */
    private String getUniqueName() {
        List<String> allBlogs = BlogFactory.getAllBlogs();
        int i = 1;
        String name = "bloggerBlog";
        while(allBlogs.contains(name)){
            name = "bloggerBlog" + i++;
        }

        return name;
    }

    private void wireActions(){

        nameText.addModifyListener(new ModifyListener(){
            public void modifyText(ModifyEvent e) {
                validateData();
            }
        });

    }

    /**
     * Only changes to the name field re-run this check. OK is re-enabled and the message cleared
     * first, and either check can disable it again. A duplicate name's message replaces the
     * empty-name message.
     */
    private void validateData(){
        getButton(OK).setEnabled(true);
        setMessage("");

        String name = nameText.getText().trim();
        if("".equals(name)){
            setMessage("Please Enter a Name.", IMessageProvider.ERROR);
            getButton(OK).setEnabled(false);
        }

        List<String> allBlogs = BlogFactory.getAllBlogs();
        if(allBlogs.contains(name)){
            setMessage("Blog Name Already Exists. Please Choose a Different Name.", IMessageProvider.ERROR);
            getButton(OK).setEnabled(false);
        }

    }

    /**
     * The name is trimmed, as validateData checks it; the password and user name are kept exactly
     * as typed.
     */
    protected void okPressed() {
        blogName = nameText.getText().trim();
        pwd = pwdText.getText();
        userName = userText.getText();
        useTemplate = tmplButton.getSelection();

        super.okPressed();
    }

    public String getBlogName() {
        return blogName;
    }

    public String getPwd() {
        return pwd;
    }

    public String getUserName() {
        return userName;
    }

    public boolean isUseTemplate() {
        return useTemplate;
    }

    /**
     * Rebuilds the data node, keeping the blog's directory, title and service URLs and changing
     * only the user and template flag. The stored data is replaced first, then the in-memory user,
     * the password and the template flag. A failure partway leaves the earlier steps applied, and
     * any exception is wrapped in BlogException.
     */
    public static void modifyBlog(BloggerBlog blog, String newUser, String newPwd, boolean template) throws BlogException {
        try{
            Element data = BloggerBlog.makeDataNode(blog.getDir(), blog.getTitle(), newUser, blog.getServiceFeed(), blog.getServicePost(), template);
            BlogFactory.replaceBlogData(blog.getName(), blog.getBlogType(), data);
            blog.setUser(newUser);

            AccountFactory accFactory = JBEPlugin.getDefault().getAccFactory();
            accFactory.putPassword(blog.getName(), newPwd);
            blog.setUseTemplate(template);
        }catch(Exception ecp){
            UIUtil.log("Error Modifying Blog", ecp);
            throw new BlogException("Error Modifying Blog", ecp);
        }
    }
}
