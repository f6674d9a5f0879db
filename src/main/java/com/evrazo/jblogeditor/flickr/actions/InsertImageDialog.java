/*
 * Lets the user build an HTML snippet for one of the uploaded images and returns it as text. The
 * map passed in pairs display names with URLs, and both the image combo and the HREF combo list
 * its keys. Every change to a combo or the link checkbox rebuilds the snippet in populateURL,
 * shows it in a read-only box and keeps it in urlValue, which getURL returns after the dialog
 * closes.
 */
package com.evrazo.jblogeditor.flickr.actions;

import com.evrazo.jblogeditor.util.UIUtil;

import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 
 * The Dialog for inserting URL/Pictures at current location in the Blog Entry Editor.
 * 
 */
public class InsertImageDialog extends Dialog{

	/**
	 * Positional format: argument 1 is the href URL, 2 an optional target attribute, 3 the inner
	 * content, which is the image tag.
	 */
	private static final String LINK = "<a href = \"%1$s\" %2$s > %3$s </a>";
	/**
	 * Takes the image URL as its single argument.
	 */
	private static final String IMAGE = "<image src = \"%1$s\" />";
	
	private Combo targetCombo;
	private Label imageLabel;
	private Composite composite;
	private Text urlText;
	private Label targetLabel;
	private String urlValue;
	private Combo imageCombo;
	/**
	 * Display name to URL, as supplied by the caller; values are looked up by the text selected in
	 * the combos.
	 */
	private Map<String, String> images;
	private Button linkCheck;
	private Label hrefLabel;
	private Combo hrefCombo;

	public InsertImageDialog(Shell parentShell, Map<String, String> images){
		super(parentShell);
		this.images = images;
		// Adds resizing to the default dialog style; the HTML box grabs extra space, so a larger
		// dialog shows more of the snippet.
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}
	
	@Override
	protected Control createDialogArea(Composite parent) { 
		 composite = (Composite)super.createDialogArea(parent);
		 composite.setLayout(new GridLayout(4, false));
	
		 imageLabel = new Label(composite, SWT.NONE);
		 imageLabel.setText("Image:");
		 imageLabel.setLayoutData(UIUtil.createGridData(SWT.LEFT, SWT.CENTER, false, false, 1,1));
		 
		 imageCombo = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
		 // The array is sized to the key set; select(0) shows the first key in the map's iteration
		 // order, and the HREF combo below uses the same order.
		 imageCombo.setItems(images.keySet().toArray(new String[images.keySet().size()]));
		 imageCombo.select(0);
		 imageCombo.setLayoutData(UIUtil.createGridData(SWT.FILL, SWT.CENTER, true, false, 3,1));

		 Label spacer = new Label(composite, SWT.NONE);
		 spacer.setLayoutData(UIUtil.createGridData(SWT.LEFT, SWT.CENTER, false, false, 4,1));
		 
		 linkCheck = new Button(composite, SWT.CHECK);
		 linkCheck.setText("Make Link");
		 linkCheck.setLayoutData(UIUtil.createGridData(SWT.LEFT, SWT.CENTER, false, false, 4,1));
		 
		 hrefLabel = new Label(composite, SWT.NONE);
		 hrefLabel.setText("HREF:");
		 hrefLabel.setLayoutData(UIUtil.createGridData(SWT.LEFT, SWT.CENTER, false, false, 1,1));

		 hrefCombo = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
		 hrefCombo.setItems(images.keySet().toArray(new String[images.keySet().size()]));
		 hrefCombo.select(0);
		 hrefCombo.setLayoutData(UIUtil.createGridData(SWT.FILL, SWT.CENTER, true, false, 1,1));
		 
		 targetLabel = new Label(composite, SWT.NONE);
		 targetLabel.setText("Target:");
		 targetLabel.setLayoutData(UIUtil.createGridData(SWT.LEFT, SWT.CENTER, false, false, 1,1));

		 targetCombo = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
		 // The empty first item means no target attribute is written.
		 targetCombo.setItems(new String[]{"", "_blank", "_parent", "_self", "_top"});
		 targetCombo.setText("");
		 targetCombo.setLayoutData(UIUtil.createGridData(SWT.FILL, SWT.CENTER, true, false, 1,1));

		 spacer = new Label(composite, SWT.NONE);
		 spacer.setLayoutData(UIUtil.createGridData(SWT.LEFT, SWT.CENTER, false, false, 4,1));
		 
		 Label urlLabel = new Label(composite, SWT.NONE);
		 urlLabel.setLayoutData(UIUtil.createGridData(SWT.LEFT, SWT.CENTER, false, false, 4,1));
		 urlLabel.setText("HTML Text:");
		 
		 urlText = new Text(composite, SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
		 urlText.setText("");
		 
		 GridData gridData = UIUtil.createGridData(GridData.FILL, GridData.FILL, true, true, 4, 1);
		 gridData.heightHint = 50;
		 gridData.widthHint = 400;
		 
		 urlText.setLayoutData(gridData);

		 // Listeners go on before the first populateURL, and that first call fills the box and
		 // urlValue for the default selections, so getURL has a value even if the user changes
		 // nothing.
		 attachListeners();
		 
		 populateURL();
		 return composite;
	}

	private void attachListeners(){
		
		SelectionListener listener = new SelectionListener() {
				
			@Override
			public void widgetSelected(SelectionEvent e) {
				populateURL();
			}
				
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		};
		
		imageCombo.addSelectionListener(listener);
		linkCheck.addSelectionListener(listener);
		hrefCombo.addSelectionListener(listener);
		targetCombo.addSelectionListener(listener);		
	}
	
	/**
	 * The HREF and Target controls are enabled only while Make Link is checked, so they look
	 * inactive when their values would be ignored.
	 */
	protected void populateURL(){
		//populate the value
		hrefLabel.setEnabled(linkCheck.getSelection());
		hrefCombo.setEnabled(linkCheck.getSelection());
		targetLabel.setEnabled(linkCheck.getSelection());
		targetCombo.setEnabled(linkCheck.getSelection());
		
		// Passing a String[] where varargs are expected makes its elements the format arguments,
		// so %1$s takes the URL mapped to the selected image.
		urlValue = String.format(IMAGE, new String[]{images.get(imageCombo.getText())});

		if (linkCheck.getSelection()){
			String target = "";
			if (!"".equals(targetCombo.getText())){
				// E.g. choosing _blank gives target = "_blank"; an empty choice leaves the second
				// slot empty, so only the surrounding spaces remain in the tag.
				target = "target = \"" +targetCombo.getText() + "\"";
			}
			// Wraps the current image tag; the href is the URL of the entry picked in the HREF
			// combo, which may differ from the displayed image.
			urlValue = String.format(LINK, new String[]{images.get(hrefCombo.getText()), target, urlValue});
		}
		urlText.setText(urlValue);
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Insert Image");
	}
	
	/**
	 * Returns the snippet as last built, even after the dialog is closed, because it is kept in a
	 * field rather than read from the widget.
	 */
	public String getURL(){
		return urlValue;
	}
}
