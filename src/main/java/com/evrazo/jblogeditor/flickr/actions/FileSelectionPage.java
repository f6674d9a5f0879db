/*
 * Asks for one local file to upload, typed into a text field or chosen through a file dialog.
 * Every edit of the field revalidates the path and sets file only when it names an existing,
 * readable regular file. Page completion comes from that field alone, and getFile hands the file
 * to the wizard.
 */
package com.evrazo.jblogeditor.flickr.actions;

import java.io.File;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * 
 * The page which allows the user to select a file to upload.
 * 
 */
public class FileSelectionPage extends WizardPage {

	private Label fileLabel;
	private Text fileText;
	private Button fileBrowseButton;
	
	/**
	 * Validated file, or null while the text is blank or fails a check.
	 */
	private File file;
	
	public FileSelectionPage(String pageName) {
		super(pageName);
	}

	@Override
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(3, false));
		setControl(composite);
		setTitle("Select File to Upload");

		fileLabel = new Label(composite, SWT.NONE);
		
		GridData gridData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		fileLabel.setLayoutData(gridData);
		fileLabel.setText("File:");

		fileText = new Text(composite, SWT.BORDER);
		gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		fileText.setLayoutData(gridData);
		fileText.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				fileTextModified();
				// update the dialog's buttons after every check, passed or failed, while this
				// page is showing
				if (isCurrentPage()){
					getContainer().updateButtons();
				}
			}
		});
		
		fileBrowseButton = new Button(composite, SWT.PUSH);
		gridData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		fileBrowseButton.setLayoutData(gridData);
		fileBrowseButton.setText("...");
		fileBrowseButton.addSelectionListener(new SelectionListener(){

			@Override
			public void widgetSelected(SelectionEvent e) {
				browseButtonClicked();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}});
	}

	// field modified
	protected void fileTextModified(){
		// Clearing first means any blank or failing entry leaves file null, which disables Next
		// through isPageComplete.
		setMessage(null);
		file = null;
	
		String text = fileText.getText();
		
		// A blank field is not an error: no message is shown and the page is just incomplete.
		if (text == null || "".equals(text.trim())){
			return;
		}
		
		File tempFile = new File(text);
		
		// Checks run in the order exists, readable, regular file, and only the first failing one
		// is reported; e.g. a readable directory passes the first two and fails as not a file.
		if (!tempFile.exists()){
			setMessage("File: " + tempFile.getAbsolutePath() + " does not exist.", ERROR);
			return;
		}
		
		if (!tempFile.canRead()){
			setMessage("File: " + tempFile.getAbsolutePath() + " cannot be read.", ERROR);
			return;
		}
		
		if (!tempFile.isFile()){
			setMessage("File: " + tempFile.getAbsolutePath() + " is not a file.", ERROR);
			return;
		}

		setErrorMessage(null);
		setMessage("File: " + tempFile.getAbsolutePath(), INFORMATION);
		file = tempFile;
	}
	
	// when the browse button is pressed
	protected void browseButtonClicked(){
		FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
		
		dialog.setFilterNames(new String []{"Image Files", "All Files (*.*)"});
		// Each extension pattern lines up by index with a filter name above; the image pattern
		// lists several extensions separated by semicolons.
		dialog.setFilterExtensions(new String []{"*.gif;*.jpg;*.jpeg;*.bmp", "*"});
		String selection = dialog.open();
		
		// Null means the dialog was cancelled, so the field keeps its text; otherwise setting the
		// text fires the modify listener, which validates the chosen path.
		if (selection != null){
			fileText.setText(selection);
		}
	}
	
	// overriding to enable the next button
	@Override
	public boolean isPageComplete() {
		// Ignores setPageComplete and reports completion only from the last validation result.
		if (file != null){
			return true;
		} else {
			return false;
		}
	}

	public File getFile(){
		return file;
	}

}
