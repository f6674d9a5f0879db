/*
 * Modal dialog that collects the parts of an HTML link: URL, title, link text, class and target.
 * createDialogArea builds the labelled fields and fills the text field with the string passed to
 * the constructor, then layoutComponents places them on a four-column grid. When OK is pressed,
 * the field contents are copied into plain string fields, and the getters return those after the
 * dialog has closed.
 */
package com.evrazo.jblogeditor.dialogs;

import com.evrazo.jblogeditor.util.UIUtil;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class InsertLinkDialog extends Dialog {

	private Combo		targetCombo;
	private Label		urlLabel;
	private Composite	composite;
	private Text		urlText;
	private Label		titleLabel;
	private Text		titleText;
	private Label		textLabel;
	private Text		textText;
	private Label		targetLabel;
	private Label		classLabel;
	private Text		classText;

	/**
	 * Holds the constructor's initial text until createDialogArea puts it in the field, then the
	 * text read on OK, so getText returns the initial text if the dialog was cancelled.
	 */
	private String		textValue	= "";
	/**
	 * Stays null unless OK is pressed, as do the title, class and target values.
	 */
	private String		urlValue;
	private String		titleValue;
	private String		classValue;
	private String		targetValue;

	public InsertLinkDialog ( Shell parentShell, String initialText ) {
		super( parentShell );
		textValue = initialText;
		// Adding SWT.RESIZE keeps the default dialog style bits and makes the window resizable.
		setShellStyle( getShellStyle() | SWT.RESIZE );
	}

	@Override
	protected Control createDialogArea ( Composite parent ) {
		composite = ( Composite ) super.createDialogArea( parent );

		urlLabel = new Label( composite, SWT.NONE );
		urlLabel.setText( "URL:" );
		urlText = new Text( composite, SWT.BORDER );
		// Filled with a scheme prefix so the user only types the rest of the address.
		urlText.setText( "http://" );

		titleLabel = new Label( composite, SWT.NONE );
		titleLabel.setText( "Title:" );
		titleText = new Text( composite, SWT.BORDER );
		titleText.setText( "" );

		textLabel = new Label( composite, SWT.NONE );
		textLabel.setText( "Text:" );
		textText = new Text( composite, SWT.BORDER );
		textText.setText( textValue );

		classLabel = new Label( composite, SWT.NONE );
		classLabel.setText( "Class:" );
		classText = new Text( composite, SWT.BORDER );
		classText.setText( "" );

		targetLabel = new Label( composite, SWT.NONE );
		targetLabel.setText( "Target:" );

		targetCombo = new Combo( composite, SWT.DROP_DOWN | SWT.READ_ONLY );
		// The combo is read-only, so the target can only be one of these items, and the empty
		// first item means no target.
		targetCombo
				.setItems( new String [] { "", "_blank", "_parent", "_self", "_top" } );
		targetCombo.setText( "" );

		// Must run after every widget exists, since it sets layout data on each one.
		layoutComponents();

		return composite;
	}

	private void layoutComponents () {
		// With four columns, the URL, title and text labels take one cell each and their fields
		// span the other three. The class and target pairs use one cell for each label and field,
		// so label, field, label and combo share a single row.
		composite.setLayout( new GridLayout( 4, false ) );

		urlLabel.setLayoutData( UIUtil.createGridData( SWT.LEFT,
				SWT.CENTER, false, false, 1, 1 ) );
		urlText.setLayoutData( UIUtil.createGridData( SWT.FILL, SWT.CENTER,
				true, false, 3, 1 ) );

		titleLabel.setLayoutData( UIUtil.createGridData( SWT.LEFT,
				SWT.CENTER, false, false, 1, 1 ) );
		titleText.setLayoutData( UIUtil.createGridData( SWT.FILL, SWT.CENTER,
				true, false, 3, 1 ) );

		textLabel.setLayoutData( UIUtil.createGridData( SWT.LEFT,
				SWT.CENTER, false, false, 1, 1 ) );
		textText.setLayoutData( UIUtil.createGridData( SWT.FILL, SWT.CENTER,
				true, false, 3, 1 ) );

		classLabel.setLayoutData( UIUtil.createGridData( SWT.LEFT,
				SWT.CENTER, false, false, 1, 1 ) );
		classText.setLayoutData( UIUtil.createGridData( SWT.FILL, SWT.CENTER,
				true, false, 1, 1 ) );

		targetLabel.setLayoutData( UIUtil.createGridData( SWT.LEFT,
				SWT.CENTER, false, false, 1, 1 ) );
		targetCombo.setLayoutData( UIUtil.createGridData( SWT.FILL, SWT.CENTER,
				true, false, 1, 1 ) );
	}

	@Override
	protected void configureShell ( Shell newShell ) {
		super.configureShell( newShell );
		newShell.setText( "Insert Link" );
	}

	@Override
	protected void okPressed () {
		// Values are read here, before super.okPressed closes the dialog and disposes the widgets,
		// after which their text could no longer be read.
		urlValue = urlText.getText();
		titleValue = titleText.getText();
		classValue = classText.getText();
		targetValue = targetCombo.getText();
		textValue = textText.getText();

		super.okPressed();
	}

	public String getURL () {
		return urlValue;
	}

	public String getTitle () {
		return titleValue;
	}

	public String getText () {
		return textValue;
	}

	/**
	 * Returns the class field as typed, which is empty when the field was left blank.
	 */
	public String getClz () {
		return classValue;
	}

	public String getTarget () {
		return targetValue;
	}
}
