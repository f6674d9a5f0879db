/*
 * Lets the user pick a stored Flickr account or "<New>" in the upload wizard. The combo is filled
 * from the wizard's account properties when the control is built. On Next, an existing choice
 * becomes the wizard's current account and the wizard jumps straight to its third page, while
 * "<New>" falls through to the normal following page.
 */
package com.evrazo.jblogeditor.flickr.actions;

import java.util.Properties;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

/**
 * 
 * This page allows the user to select between an existing Flickr account and a New one.
 * 
 */
public class AccountSelectionPage extends WizardPage {

	private Combo accountCB;

	public AccountSelectionPage(String pageName) {
		super(pageName);
	}

	@Override
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));
		setControl(composite);
		setTitle("Select Account");

		accountCB = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
		accountCB.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		UploadToFlickrWizard wizard = (UploadToFlickrWizard) getWizard();
		Properties prop = wizard.getAccounts();

		// Keys come out of the Properties table in hash order and "<New>" is always appended last,
		// so select(0) picks some existing account, or "<New>" when none are stored.
		accountCB.setItems(prop.keySet().toArray(new String[] {}));
		accountCB.add("<New>");
		accountCB.select(0);
	}

	@Override
	public IWizardPage getNextPage() {

		String selection = accountCB.getText();
		if (!"<New>".equals(selection)) {
			UploadToFlickrWizard wizard = (UploadToFlickrWizard) getWizard();
			wizard.setCurrentAccountName(selection);

			return getWizard().getPages()[2];
		} else {
			return super.getNextPage();
		}

	}

}
