/*
 * Runs a three-page JFace wizard that picks a saved Flickr account, authenticates it and selects a
 * local file, then uploads that file to Flickr when the user finishes. Account tokens are kept as
 * properties text in the plugin preference store. They are loaded lazily into one shared
 * Properties object and written back by saveAccounts. On finish, the upload runs on a worker
 * thread with a progress monitor. It checks the current account's token, uploads the file as
 * public and fetches the photo's details. It then keeps a map from size label to image URL, which
 * callers read with getUploadedURL.
 */
package com.evrazo.jblogeditor.flickr.actions;

import com.aetrion.flickr.Flickr;
import com.aetrion.flickr.REST;
import com.aetrion.flickr.RequestContext;
import com.aetrion.flickr.auth.Auth;
import com.aetrion.flickr.auth.AuthInterface;
import com.aetrion.flickr.photos.Photo;
import com.aetrion.flickr.photos.PhotosInterface;
import com.aetrion.flickr.uploader.UploadMetaData;
import com.aetrion.flickr.uploader.Uploader;
import com.aetrion.flickr.util.IOUtilities;
import com.evrazo.jblogeditor.flickr.FlickrPlugin;
import com.evrazo.jblogeditor.util.UIUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Composite;

/**
 * Wizard to do uploads to Flickr.
 */
public class UploadToFlickrWizard extends Wizard {

	/**
	 * Both values go to the Uploader and the Flickr client, and SECRET is also set as the request
	 * context's shared secret.
	 */
	public final static String APIKEY = "YOUR_API_KEY"; //$NON-NLS-1$
	public final static String SECRET = "YOUR_SHARED_SECRET"; //$NON-NLS-1$

	// Fields
	private AccountSelectionPage accountPage;
	private AuthPage authPage;
	private FileSelectionPage filePage;
	/**
	 * Maps an account name to its auth token. It stays null until loadAccounts runs, after which
	 * it is the same object for the wizard's lifetime.
	 */
	private Properties accounts;
	private String currentAccountName;
	/**
	 * Size label to image URL map from the last successful finish; null before then.
	 */
	private Map<String, String> uploadedURL;

	public UploadToFlickrWizard() {
		super();
		// Without this, the container has no progress area to show the monitor used by the forked
		// upload in performFinish.
		this.setNeedsProgressMonitor(true);
	}

	@Override
	public void addPages() {
		// Accounts are loaded before any page is created, so the properties exist by the time the
		// pages are built.
		loadAccounts();

		accountPage = new AccountSelectionPage("Select Account"); //$NON-NLS-1$
		addPage(accountPage);
		
		authPage = new AuthPage("Authenticate"); //$NON-NLS-1$
		addPage(authPage);

		filePage = new FileSelectionPage("Select File");  //$NON-NLS-1$
		addPage(filePage);
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.Wizard#performFinish()
	 */
	@Override
	public boolean performFinish() {
		IRunnableWithProgress runnable = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor)
					throws InvocationTargetException, InterruptedException {
				try {
					// The task has 100 units: 25 are reported before the upload call and 75 after
					// the URLs are built.
					monitor.beginTask("Uploading: " + filePage.getFile().getAbsolutePath(), 100); //$NON-NLS-1$
					Map<String,String> uploadURLs = doUpload(monitor);
					setUploadedURLs(uploadURLs);
					monitor.done();
				} catch (Exception e) {
					UIUtil.log("Error Uploading file.", e); //$NON-NLS-1$
					// The wrap lets the container rethrow the failure to performFinish, which
					// reports e.getCause(), the original exception.
					throw new InvocationTargetException(e,
							"Error Uploading file."); //$NON-NLS-1$
				}
			}
		};
		try {
			// fork=true runs the upload off the UI thread, and cancelable=false disables
			// cancelling. On failure, the error is logged and shown, and false keeps the wizard
			// open.
			getContainer().run(true, false, runnable);
		} catch (Exception e) {
			IStatus status = new Status(IStatus.ERROR,
					"com.evrazo.jblogeditor.flickr", 0, //$NON-NLS-1$
					"Error Uploading to Flickr.", e.getCause()); //$NON-NLS-1$
			FlickrPlugin.getDefault().getLog().log(status);
			ErrorDialog.openError(getShell(),
					"Upload Error", "There was an error uploading the file to Flickr.", status); //$NON-NLS-1$ //$NON-NLS-2$
			return false;
		}
		return true;
	}

	protected Map<String,String> buildURLs(Photo photo, File file) {
		String urlOrig = "http://static.flickr.com/%1$s/%2$s_%3$s_o.%4$s"; //$NON-NLS-1$
		String urlSizes = "http://static.flickr.com/%1$s/%2$s_%3$s_%4$s.jpg"; //$NON-NLS-1$
		String url = "http://static.flickr.com/%1$s/%2$s_%3$s.jpg"; //$NON-NLS-1$
		
		Map<String,String> images = new HashMap<String,String>();
		images.put("Thumbnail", String.format(urlSizes, photo.getServer(), photo.getId(), photo.getSecret(), "t")); //$NON-NLS-1$ //$NON-NLS-2$
		images.put("Small", String.format(urlSizes, photo.getServer(), photo.getId(), photo.getSecret(), "m")); //$NON-NLS-1$ //$NON-NLS-2$
		images.put("Medium", String.format(url, photo.getServer(), photo.getId(), photo.getSecret())); //$NON-NLS-1$ //$NON-NLS-2$
		images.put("Large", String.format(urlSizes, photo.getServer(), photo.getId(), photo.getSecret(), "b")); //$NON-NLS-1$ //$NON-NLS-2$
		images.put("Original", String.format(urlOrig, photo.getServer(), photo.getId(), photo.getSecret(), getFileExtension(file))); //$NON-NLS-1$
		return images;
	}

	/**
	 * Takes the text after the last dot: "a.tar.gz" gives "gz", "README" gives "" and ".bashrc"
	 * gives "bashrc".
	 */
	public static String getFileExtension(File f) {
		String fileName = f.getName();
		int extensionStart = fileName.lastIndexOf('.');
		String extension = ""; //$NON-NLS-1$
		if (extensionStart >= 0) {
			extension = fileName.substring(extensionStart + 1);
		}
		return extension;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.Wizard#createPageControls(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	public void createPageControls(Composite pageContainer) {
		super.createPageControls(pageContainer);
		setWindowTitle("Flickr Upload Wizard"); //$NON-NLS-1$
	}

	/**
	 * Returns the shared instance, so edits made by callers are what saveAccounts later stores.
	 */
	public Properties getAccounts() {
		loadAccounts();
		return accounts;
	}

	/**
	 * Reads only once; after the first call, the cached Properties is reused even if the
	 * preference changes.
	 */
	private void loadAccounts() {
		if (accounts == null) {
			IPreferenceStore preferenceStore = FlickrPlugin.getDefault()
					.getPreferenceStore();
			String accounts = preferenceStore.getString("jblogeditor.flickr.accounts"); //$NON-NLS-1$
			accounts = accounts == null ? "" : accounts; //$NON-NLS-1$
			Properties props = new Properties();
			try {
				// If loading throws, the properties keep whatever was read so far, which is empty
				// for unreadable text.
				props.load(new ByteArrayInputStream(accounts.getBytes()));
			} catch (IOException e) {
				// This will return an empty properties file.
			}
			this.accounts = props;
		}
	}

	public void setCurrentAccountName(String name) {
		this.currentAccountName = name;
	}

	public String getCurrentAccountName() {
		return this.currentAccountName;
	}

	/**
	 * Does nothing if accounts were never loaded. It writes to the same preference key
	 * loadAccounts reads; on an IO error the error is logged and the preference is left unchanged.
	 */
	public void saveAccounts() {
		if (accounts != null) {
			IPreferenceStore preferenceStore = FlickrPlugin.getDefault()
					.getPreferenceStore();
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			try {
				accounts.store(os, "JBlogEditor Flickr Accounts"); //$NON-NLS-1$
				String props = os.toString();
				preferenceStore.setValue("jblogeditor.flickr.accounts", props); //$NON-NLS-1$
			} catch (IOException e) {
				IStatus status = new Status(IStatus.ERROR,
						"com.evrazo.jblogeditor.flickr", //$NON-NLS-1$
						0, e.getLocalizedMessage(), e);
				FlickrPlugin.getDefault().getLog().log(status);
			}
		}
	}

	private Map<String,String> doUpload(IProgressMonitor monitor) throws Exception {
		InputStream in = null;
		try {
			REST uploaderTransport = new REST();
			uploaderTransport.setHost("www.flickr.com"); //$NON-NLS-1$
			REST rest = new REST();
			rest.setHost("www.flickr.com"); //$NON-NLS-1$
			
			Uploader uploader = new Uploader(APIKEY, SECRET);			
			Flickr flickr = new Flickr(APIKEY, SECRET, rest);
			
			RequestContext requestContext = RequestContext.getRequestContext();
			requestContext.setSharedSecret(SECRET);
			AuthInterface authInterface = flickr.getAuthInterface();
			// The current account name is the properties key for its token. checkToken validates
			// the token with Flickr, and the returned Auth goes on the request context used by the
			// later calls.
			String token = getAccounts().getProperty(getCurrentAccountName());
			Auth auth = authInterface.checkToken(token);
			requestContext.setAuth(auth);

			in = new FileInputStream(filePage.getFile());

			UploadMetaData metaData = new UploadMetaData();
			// Every upload from this wizard is marked public.
			metaData.setPublicFlag(true);

			monitor.worked(25);
			
			// An exception here skips URL building and goes to the caller. On success, the
			// returned id is used to fetch the photo's server and secret, which the URLs need.
			String photoId = uploader.upload(in, metaData);

			// Assume that upload has succeeded if an exception is not thrown

			PhotosInterface photosInterface = flickr.getPhotosInterface();
			Photo photo = photosInterface.getPhoto(photoId);
			
			Map<String,String> imageURL = buildURLs(photo, filePage.getFile());
			
			monitor.worked(75);
			
			return imageURL;
		} finally {
			// Runs whether the upload succeeds or throws.
			IOUtilities.close(in);
		}
	}

	public Map<String, String> getUploadedURL() {
		return this.uploadedURL;
	}

	public void setUploadedURLs(Map<String, String> url) {
		this.uploadedURL = url;
	}
}
