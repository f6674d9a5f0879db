/*
 * A dialog that lists the titles of a user-blogs map in a read-only combo and returns the chosen
 * title. The first title is preselected when any exist. The caller reads the result with
 * getSelectedTitle after open returns OK.
 */
package com.evrazo.jblogeditor.blogger;

import com.evrazo.jblogeditor.util.UIUtil;

import java.util.Map;
import java.util.Properties;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class BloggersBlogSelectionDialog extends Dialog {
    private final Map<String, Properties> blogs;
    private Combo blogsCombo;
    private Label blogsLabel;
    private String selectedBlog;

    public BloggersBlogSelectionDialog(Shell parentShell, Map<String, Properties> blogs) {
        super(parentShell);
        this.blogs = blogs;

        // SWT.BORDER is added to the inherited shell style.
        setShellStyle(getShellStyle() | SWT.BORDER);
    }

    protected Control createDialogArea(Composite parent) {
        Composite composite = (Composite)super.createDialogArea(parent);

        blogsLabel = new Label(composite, SWT.NONE);
        blogsLabel.setText("Select Blog:");
        blogsLabel.setLayoutData(UIUtil.createGridData(SWT.LEFT, SWT.CENTER, false, false));

        blogsCombo = new Combo(composite, SWT.READ_ONLY);
        blogsCombo.setLayoutData(UIUtil.createGridData(SWT.FILL, SWT.CENTER, true, false));
        // Items follow the key set's iteration order, so their order depends on the map passed in.
        blogsCombo.setItems(blogs.keySet().toArray(new String[blogs.size()]));

        // Preselecting the first item means OK works at once, without the user touching the combo.
        if(blogs.size() > 0)
            blogsCombo.setText(blogsCombo.getItem(0));

        return composite;
    }

    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText("Select Blog");
    }

    protected void okPressed() {
        // The title is read here because the combo is disposed once the dialog closes. With no
        // blog to choose, OK does nothing and Cancel closes the dialog.
        if(blogsCombo.getSelectionIndex() < 0)
            return;
        selectedBlog = blogsCombo.getItem(blogsCombo.getSelectionIndex());
        
        super.okPressed();
    }

    /**
     * Returns null if the dialog was cancelled or closed before OK succeeded.
     */
    public String getSelectedTitle() {
        return selectedBlog;
    }
}
