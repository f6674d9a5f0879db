/*
 * Walks the Flickr upload wizard end to end against the local Flickr server, then checks the
 * stored photo bytes and the HTML inserted into the open entry editor. All dialog work happens in
 * callbacks registered with pressButtonInNextDialog before action.run opens the wizard; they write
 * what they see into the seen and next arrays, which are asserted after run returns. A second run
 * checks that the account made by the first run is remembered and the wizard moves from it
 * straight to the file page.
 */
package com.evrazo.jblogeditor;

import static org.junit.Assert.*;

import com.evrazo.jblogeditor.editors.BlogEntryEditorPart;
import com.evrazo.jblogeditor.flickr.actions.AuthPage;
import com.evrazo.jblogeditor.flickr.actions.UploadToFlickr;
import com.evrazo.jblogeditor.uitest.Fixture;
import com.evrazo.jblogeditor.uitest.UiTestUtil;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

/** A picture uploaded to Flickr (the stand-in) and put into the entry. */
public class FlickrUiTest {

	/**
	 * Looked up again on each call, since the current page changes after every Next.
	 */
	private static Text pageText(WizardDialog wizard) {
		return UiTestUtil.find((Composite) wizard.getCurrentPage().getControl(), Text.class).get(0);
	}

	@Test
	public void uploadPictureIntoTheEntry() throws Exception {
		Fixture.reset();
		BlogEntryEditorPart part = Fixture.open(Fixture.draft("Pictures", ""));
		// Four bytes are enough: the test only checks that the bytes reach the server, not that
		// they form an image.
		File picture = File.createTempFile("picture", ".jpg");
		Files.write(picture.toPath(), new byte[] { 1, 2, 3, 4 });
		String[] seen = new String[3];
		UiTestUtil.pressButtonInNextDialog("Finish", s -> {
			// The wizard dialog is stored as the shell's data, which is how the callback reaches
			// its pages.
			WizardDialog wizard = (WizardDialog) s.getData();
			UiTestUtil.press(s, "Next >");
			try {
				// the user's browser visits the authorisation page
				Field link = AuthPage.class.getDeclaredField("link");
				link.setAccessible(true);
				try (InputStream page = ((URL) link.get(wizard.getCurrentPage())).openStream()) {
					seen[0] = new String(page.readAllBytes());
				}
			} catch (Exception ecp) {
				// The callback cannot throw checked exceptions, so they are wrapped.
				throw new IllegalStateException(ecp);
			}
			UiTestUtil.press(s, "Next >");
			// A valid path, then a missing one, so the page validates and shows its error; seen[1]
			// records page name, message and whether Finish is enabled, expected to be "Select
			// File", the does-not-exist message and false.
			pageText(wizard).setText(picture.getAbsolutePath());
			pageText(wizard).setText("/no/such/picture.jpg");
			seen[1] = wizard.getCurrentPage().getName() + "|" + ((org.eclipse.jface.dialogs.DialogPage) wizard.getCurrentPage()).getMessage()
					+ "|" + UiTestUtil.findButton(s, "Finish").isEnabled();
			// Back to the valid path so Finish can be pressed; the OK handler is registered here
			// because pressing Finish opens the image dialog next.
			pageText(wizard).setText(picture.getAbsolutePath());
			UiTestUtil.pressButtonInNextDialog("OK", image -> {
				Button link = UiTestUtil.findButton(image, "Make Link");
				// setSelection alone sends no event, so Selection is fired for the dialog to
				// rebuild its text as a link; seen[2] keeps that text.
				link.setSelection(true);
				link.notifyListeners(SWT.Selection, new Event());
				seen[2] = UiTestUtil.find(image, Text.class).get(0).getText();
			});
		});
		UploadToFlickr action = new UploadToFlickr();
		action.init(Fixture.page().getWorkbenchWindow());
		// Returns only after the registered callbacks have answered every dialog.
		action.run(null);
		assertTrue(seen[0], seen[0].contains("Access granted"));
		assertTrue(seen[1], seen[1].startsWith("Select File|File: /no/such/picture.jpg does not exist.|false"));
		Map<String, byte[]> photos = Fixture.flickr.getPhotos();
		// Exactly one upload reached the server; its key is the photo id used in the expected
		// link.
		assertEquals(1, photos.size());
		String id = photos.keySet().iterator().next();
		// flickrapi 1.1 sends the stream in whole blocks of 512 bytes
		assertArrayEquals(new byte[] { 1, 2, 3, 4 }, java.util.Arrays.copyOf(photos.get(id), 4));
		// The draft was created empty, so the whole document must equal the inserted snippet.
		String html = part.getHTMLEditor().getDocumentProvider().getDocument(part.getEditorInput()).get();
		assertEquals(seen[2], html);
		assertTrue(html, html.startsWith("<a href = \"http://static.flickr.com/7/" + id + "_s" + id));

		// the account is kept: the next upload goes from it straight to the file page
		String[] next = new String[2];
		// Cancel ends the second run after the combo and the next page have been read.
		UiTestUtil.pressButtonInNextDialog("Cancel", s -> {
			WizardDialog wizard = (WizardDialog) s.getData();
			next[0] = UiTestUtil.find(s, Combo.class).get(0).getText();
			UiTestUtil.press(s, "Next >");
			next[1] = wizard.getCurrentPage().getName();
		});
		action.run(null);
		// The account made by the first run is preselected in the combo.
		assertEquals("flickr_1", next[0]);
		assertEquals("Select File", next[1]);
	}
}
