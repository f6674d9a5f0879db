/*
 * Modal dialog that asks for a row count and a column count for a new table, both starting at 3.
 * The two spinners sit side by side on one grid row. On OK their selections are copied into int
 * fields, which getRows and getCols return after the dialog has closed.
 */
package com.evrazo.jblogeditor.dialogs;

import com.evrazo.jblogeditor.util.UIUtil;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;

public class InsertTableDialog extends Dialog {

	private Label		rowLabel;
	private Spinner		rowSpinner;
	private Label		colLabel;
	private Spinner		colSpinner;
	private Composite	composite;

	/**
	 * Both stay 0 unless OK is pressed.
	 */
	private int			rowValue;
	private int			colValue;

	public InsertTableDialog ( Shell parentShell ) {
		super( parentShell );
		setShellStyle( getShellStyle() | SWT.RESIZE );
	}

	@Override
	protected Control createDialogArea ( Composite parent ) {
		composite = ( Composite ) super.createDialogArea( parent );

		rowLabel = new Label( composite, SWT.NONE );
		rowLabel.setText( "Rows:" );
		// SWT.WRAP makes the arrows roll over from one limit of the spinner's range to the other.
		rowSpinner = new Spinner( composite, SWT.BORDER | SWT.WRAP );
		rowSpinner.setSelection( 3 );

		colLabel = new Label( composite, SWT.NONE );
		colLabel.setText( "Columns:" );
		colSpinner = new Spinner( composite, SWT.BORDER | SWT.WRAP );
		colSpinner.setSelection( 3 );

		layoutComponents();

		return composite;
	}

	private void layoutComponents () {
		// Label, spinner, label and spinner fill the four columns, so both pairs land on a single
		// row.
		composite.setLayout( new GridLayout( 4, false ) );

		rowLabel.setLayoutData( UIUtil.createGridData( SWT.LEFT,
				SWT.CENTER, false, false, 1, 1 ) );
		rowSpinner.setLayoutData( UIUtil.createGridData( SWT.FILL, SWT.CENTER,
				true, false, 1, 1 ) );

		colLabel.setLayoutData( UIUtil.createGridData( SWT.LEFT,
				SWT.CENTER, false, false, 1, 1 ) );
		colSpinner.setLayoutData( UIUtil.createGridData( SWT.FILL, SWT.CENTER,
				true, false, 1, 1 ) );
	}

	@Override
	protected void configureShell ( Shell newShell ) {
		super.configureShell( newShell );
		newShell.setText( "Insert Table" );
	}

	@Override
	protected void okPressed () {
		// Read before super.okPressed closes the dialog and disposes the spinners.
		rowValue = rowSpinner.getSelection();
		colValue = colSpinner.getSelection();
		super.okPressed();
	}

	public int getRows () {
		return rowValue;
	}

	public int getCols () {
		return colValue;
	}
}
