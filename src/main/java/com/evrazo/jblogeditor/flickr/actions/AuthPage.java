/*
 * Registers a new Flickr account by obtaining a write-permission token for this application. Each
 * time the page becomes visible it requests a fresh frob, builds the authorization URL from it and
 * proposes an unused account name; the button opens that URL in the external browser. When Next is
 * pressed, getNextPage trades the same frob for a token, stores it under the entered name in the
 * wizard's account properties, makes it the current account and saves the accounts. Failures are
 * logged to the plugin log and leave the page incomplete with an error message.
 */
package com.evrazo.jblogeditor.flickr.actions;

import com.aetrion.flickr.Flickr;
import com.aetrion.flickr.FlickrException;
import com.aetrion.flickr.REST;
import com.aetrion.flickr.RequestContext;
import com.aetrion.flickr.auth.Auth;
import com.aetrion.flickr.auth.AuthInterface;
import com.aetrion.flickr.auth.Permission;
import com.evrazo.jblogeditor.flickr.FlickrPlugin;

import java.io.IOException;
import java.net.URL;
import java.util.Properties;

import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.xml.sax.SAXException;

/**
 * 
 * This Page isused to generate the Flickr token to allow this application to
 * post files.
 * 
 */
public class AuthPage extends WizardPage {

	/**
	 * Authorization URL built in setVisible; the button opens it, so it is null until the page has
	 * been shown.
	 */
	private URL link;
	private AuthInterface authInterface;
	/**
	 * Frob from the latest createLink call; getNextPage must exchange this same value, so
	 * createLink has to run before Next is pressed.
	 */
	private String frob;
	private Text nameText;
	private Button authButton;

	public AuthPage(String pageName) {
		super(pageName);
	}

	@Override
	public void createControl(Composite parent) {

		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		setControl(composite);
		setTitle("Grant Access");

		Label nameLabel = new Label(composite, SWT.NONE);
		GridData gridData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		nameLabel.setLayoutData(gridData);
		nameLabel.setText("Account Name:");

		nameText = new Text(composite, SWT.BORDER);
		gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		nameText.setLayoutData(gridData);
		nameText.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				validateData();
			}
		});

		Label infoLabel = new Label(composite, SWT.WRAP);
		gridData = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		gridData.widthHint = 400;
		infoLabel.setLayoutData(gridData);
		infoLabel
				.setText("Since this is the 1st time you are posting to Flickr " +
						"using JBlogEditor, you need to enable access to JBlogEditor on your Flickr account. " +
						"After you have granted access, click \"Next\".");

		authButton = new Button(composite, SWT.BORDER);
		// The button gets GridData like the info label's, so it also spans both columns with a 400
		// pixel width hint.
		gridData = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		gridData.widthHint = 400;
		authButton.setLayoutData(gridData);
		authButton.setText("Click here to go to Flickr.com and grant access.");
		authButton.addListener(SWT.Selection, new Listener(){

			@Override
			public void handleEvent(Event event) {
				// open the weblink
				try {
					// Any exception from the browser support is caught below and marks the page
					// incomplete.
					PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser().openURL(link);
				} catch (Exception ecp){
					Status status = new Status(IStatus.ERROR, "com.evrazo.jblogeditor.flickr", 0, ecp.getLocalizedMessage(), ecp);
					FlickrPlugin.getDefault().getLog().log(status);
					setMessage("There was an error opening the authentication URL. Please close the wizard.", WizardPage.ERROR);
					setPageComplete(false);
				}
			}			
		});
		
	}

	/**
	 * Builds a Flickr client with the application's key and secret, asks Flickr for a new frob and
	 * returns the URL where the user grants WRITE permission for it. It also stores authInterface
	 * and frob, which getNextPage depends on.
	 */
	private URL createLink() throws ParserConfigurationException, IOException,
			SAXException, FlickrException {

		REST uploaderTransport = new REST();
		uploaderTransport.setHost("www.flickr.com");

		REST rest = new REST();
		rest.setHost("www.flickr.com");

		Flickr flickr = new Flickr(UploadToFlickrWizard.APIKEY, UploadToFlickrWizard.SECRET, rest);

		RequestContext requestContext = RequestContext.getRequestContext();
		requestContext.setSharedSecret(UploadToFlickrWizard.SECRET);

		authInterface = flickr.getAuthInterface();
		frob = authInterface.getFrob();

		return authInterface.buildAuthenticationUrl(Permission.WRITE, frob);
	}

	@Override
	public IWizardPage getNextPage() {
		try {
			
			// This only succeeds once the user has granted access in the browser for this frob;
			// otherwise it throws and the catch below keeps the wizard on this page.
			Auth auth = authInterface.getToken(frob);
			String token = auth.getToken();
			
			UploadToFlickrWizard wizard = (UploadToFlickrWizard)getWizard();
			Properties acc = wizard.getAccounts();
			
			// validateData only completed the page for a name not already a key, so this adds an
			// entry rather than replacing an existing token.
			acc.setProperty(nameText.getText(), token);
			wizard.setCurrentAccountName(nameText.getText());
			wizard.saveAccounts();
			
			return super.getNextPage();
		}  catch (Exception ecp){
			Status status = new Status(IStatus.ERROR, "com.evrazo.jblogeditor.flickr", 0, ecp.getLocalizedMessage(), ecp);
			FlickrPlugin.getDefault().getLog().log(status);
			setMessage("There was an error getting the token from Flickr.com. Please close the wizard.", WizardPage.ERROR);
			setPageComplete(false);
			// Returning null tells the wizard there is no next page, so the dialog stays on this
			// page.
			return null;
		}
	}

	@Override
	public void setVisible(boolean visible) {
		
		if (visible) {
		
			try {
				// A new frob and URL are fetched on every showing, e.g. after going Back and then
				// Next again, replacing the earlier ones.
				link = createLink();
			} catch (Exception ecp){
				Status status = new Status(IStatus.ERROR, "com.evrazo.jblogeditor.flickr", 0, ecp.getLocalizedMessage(), ecp);
				FlickrPlugin.getDefault().getLog().log(status);
				setMessage("There was an error generating the authentication URL. Please close the wizard.", WizardPage.ERROR);
				setPageComplete(false);
				return;
			}
			
			// Proposes a free name, and validateData then sets the message, completion and button
			// state for it.
			nameText.setText(getUniqueName());
			validateData();
		}
		super.setVisible(visible);
	}

	/**
	 * Starts from the failing state (no message, page incomplete, button disabled) and enables
	 * both only when the name is non-blank and not already a key in the accounts, so the browser
	 * cannot be opened until a usable name is entered.
	 */
	private void validateData(){
		
		setMessage(null);
		setPageComplete(false);
		authButton.setEnabled(false);
		String name = nameText.getText();
		if (name == null || "".equals(name.trim())){
			setMessage("Please enter a account name.", WizardPage.ERROR);
			return;
		}
		UploadToFlickrWizard wizard = (UploadToFlickrWizard)getWizard();
		Properties acc = wizard.getAccounts();
		
		if (acc.containsKey(name)){
			setMessage("Please enter a unique account name.", WizardPage.ERROR);
			return;
		}
		
		setPageComplete(true);
		authButton.setEnabled(true);
		return;
	}
	
	/**
	 * Tries flickr_1, flickr_2, and so on, and returns the first not present; e.g. with flickr_1
	 * and flickr_2 stored it returns flickr_3.
	 */
	private String getUniqueName(){
		int count = 1;
		String name = "flickr_" + count;
		UploadToFlickrWizard wizard = (UploadToFlickrWizard)getWizard();
		Properties acc = wizard.getAccounts();
		
		while (acc.containsKey(name)){
			name = "flickr_" + (++count);
		}
		return name;
	}
	
	/**
	 * The default implementation also calls getNextPage, which here contacts Flickr and saves an
	 * account, so this override keeps button updates from triggering the token exchange.
	 */
	@Override
	public boolean canFlipToNextPage() {
		return isPageComplete();
	}
}
