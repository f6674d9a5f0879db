/*
 * UI tests of the blog entry editor. Each test opens a draft from the Fixture in a
 * BlogEntryEditorPart and drives it through its title Text, its document, toolbar actions or
 * workbench action delegates. Dialog answers are queued before the action that opens them. The
 * helpers reach into the editor's widgets, and results are checked in the document, the entry's
 * state, the posts Fixture.wordpressPost returns and the Entries view.
 */
package com.evrazo.jblogeditor;

import static org.junit.Assert.*;

import com.evrazo.jblogeditor.actions.PreviewEntryAction;
import com.evrazo.jblogeditor.actions.PublishAllAction;
import com.evrazo.jblogeditor.actions.PublishEntryAction;
import com.evrazo.jblogeditor.blogs.IBlogEntry;
import com.evrazo.jblogeditor.editors.BlogEntryEditorPart;
import com.evrazo.jblogeditor.editors.HTMLEditor;
import com.evrazo.jblogeditor.editors.HTMLSourceViewerConfiguration;
import com.evrazo.jblogeditor.editors.IHTMLColorConstants;
import com.evrazo.jblogeditor.metaweblog.MetaWeblogBlog;
import com.evrazo.jblogeditor.spell.HTMLWordTokenizer;
import com.evrazo.jblogeditor.uitest.Fixture;
import com.evrazo.jblogeditor.uitest.UiTestUtil;
import com.evrazo.jblogeditor.wp.WordPressBlog;
import com.evrazo.jblogeditor.wp.WordPressBlogProvider;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.junit.Before;
import org.junit.Test;

/** The entry editor and its actions. */
public class EditorUiTest {

	private IWorkbenchWindow window;

	@Before
	public void setUp() throws Exception {
		Fixture.reset();
		window = Fixture.page().getWorkbenchWindow();
	}

	private static IDocument document(BlogEntryEditorPart part) {
		return part.getHTMLEditor().getDocumentProvider().getDocument(part.getEditorInput());
	}

	private static Text titleText(BlogEntryEditorPart part) {
		Control control = part.getHTMLEditor().getTextWidget();
		// Climbs the parent chain to the CTabFolder; the title is taken as the first Text under
		// the folder's parent, so a layout change there breaks this lookup.
		while (!(control instanceof CTabFolder))
			control = control.getParent();
		return UiTestUtil.find(control.getParent(), Text.class).get(0);
	}

	private static void runEditorAction(BlogEntryEditorPart part, String text) {
		// Finds the contributed toolbar action by its text and runs it directly, with no click.
		UiTestUtil.action(part.getEditorSite().getActionBars().getToolBarManager(), text).run();
	}

	private void run(IWorkbenchWindowActionDelegate action) {
		action.init(window);
		action.run(null);
		// Pending events are processed so the action's asynchronous UI updates land before the
		// assertions.
		UiTestUtil.processEvents();
	}

	/** Title and body edit, the dirty mark, Save, the draft read back after a restart, and Save after reopening. */
	@Test
	public void editAndSave() throws Exception {
		IBlogEntry entry = Fixture.draft("Before", "<p>old</p>");
		BlogEntryEditorPart part = Fixture.open(entry);
		assertFalse(part.isDirty());
		titleText(part).setText("After");
		// Changing only the title is enough to mark the editor dirty.
		assertTrue(part.isDirty());
		document(part).set("<p>new body, café</p>");
		Fixture.page().saveEditor(part, false);
		assertFalse(part.isDirty());
		// The Entries view updates asynchronously, so the test polls for the new title.
		assertTrue(UiTestUtil.waitFor(() -> EntryViewUiTest.entryTitles().contains("After")));
		MetaWeblogBlog blog = (MetaWeblogBlog) JBEPlugin.getDefault().getBlog();
		// A new WordPressBlog built over the same directory, host and user reads the entries back
		// from disk, as after a restart. This proves the title, the non-ASCII body and the draft
		// status were saved.
		WordPressBlog restarted = new WordPressBlog(blog.getName(),
				MetaWeblogBlog.makeDataNode(blog.getDir(), blog.getHost(), blog.getUser(), false),
				(WordPressBlogProvider) blog.getBlogProvider());
		IBlogEntry read = null;
		for (IBlogEntry e : restarted.getEntries())
			if (e.getId().equals(entry.getId()))
				read = e;
		assertEquals("After", read.getTitle());
		assertEquals("<p>new body, café</p>", read.getContent());
		assertEquals(IBlogEntry.Status.DRAFT, read.getStatus());
		// a closed editor no longer follows its entry: opened again and saved, nothing is logged
		Fixture.page().closeEditor(part, false);
		BlogEntryEditorPart reopened = Fixture.open(entry);
		// loggedDuring returns the block's log entries as text, so "[]" means the reopened editor
		// saved without errors.
		assertEquals("[]", UiTestUtil.loggedDuring(() -> {
			titleText(reopened).setText("Again");
			Fixture.page().saveEditor(reopened, false);
		}));
	}

	/** Tags and comments coloured; completions after '<' and around a selection, taken as it is. */
	@Test
	public void colouringAndContentAssist() throws Exception {
		BlogEntryEditorPart part = Fixture.open(Fixture.draft("Colours", "<p>$2\\t</p><!-- note -->"));
		StyledText text = part.getHTMLEditor().getTextWidget();
		// Offset 0 is the '<' of <p>, coloured as a tag. Offset 14 lies inside <!-- note -->,
		// which starts at 11, right after <p>$2\t</p>.
		assertEquals(IHTMLColorConstants.TAG, text.getStyleRangeAtOffset(0).foreground.getRGB());
		assertEquals(IHTMLColorConstants.HTML_COMMENT, text.getStyleRangeAtOffset(14).foreground.getRGB());
		// The processor comes from a fresh HTMLSourceViewerConfiguration but runs against the
		// editor's own viewer and document.
		ITextViewer viewer = (ITextViewer) part.getHTMLEditor().getAdapter(ITextOperationTarget.class);
		IContentAssistProcessor processor = ((ContentAssistant) new HTMLSourceViewerConfiguration()
				.getContentAssistant((ISourceViewer) viewer)).getContentAssistProcessor(IDocument.DEFAULT_CONTENT_TYPE);
		assertEquals('<', processor.getCompletionProposalAutoActivationCharacters()[0]);
		IDocument doc = document(part);
		// Typing " <st" at the end with an empty selection yields exactly one proposal, which
		// completes to an empty <strong></strong> pair.
		doc.replace(doc.getLength(), 0, " <st");
		viewer.setSelectedRange(doc.getLength(), 0);
		ICompletionProposal[] proposals = processor.computeCompletionProposals(viewer, doc.getLength());
		assertEquals(1, proposals.length);
		proposals[0].apply(doc);
		assertEquals("<p>$2\\t</p><!-- note --> <strong></strong>", doc.get());
		// Offset 3, length 4 selects $2\t. The b proposal shows it unchanged inside the tag, so
		// the dollar sign and backslash are not treated as replacement patterns.
		viewer.setSelectedRange(3, 4);
		List<String> wrapped = new ArrayList<String>();
		for (ICompletionProposal proposal : processor.computeCompletionProposals(viewer, 7))
			wrapped.add(proposal.getDisplayString());
		assertTrue(wrapped.toString(), wrapped.contains("b :<b>$2\\t</b>") && wrapped.size() > 10);
	}

	/** The Browser shows the blog's display HTML; Use Template puts it in the template. */
	@Test
	public void preview() throws Exception {
		Fixture.open(Fixture.draft("Seen", "<p>preview body</p>"));
		Browser browser = UiTestUtil.find(window.getShell(), Browser.class).get(0);
		// The first preview shows the bare body, without the template's <h1> title.
		run(new PreviewEntryAction());
		assertTrue(UiTestUtil.waitFor(() -> browser.getText().contains("preview body")));
		assertFalse(browser.getText().contains("<h1>"));
		MetaWeblogBlog blog = (MetaWeblogBlog) JBEPlugin.getDefault().getBlog();
		blog.setUseTemplate(true);
		try {
			// With the template on, the action runs twice and the test polls until the <h1> title
			// appears; the finally block restores the blog for later tests.
			run(new PreviewEntryAction());
			run(new PreviewEntryAction());
			assertTrue(UiTestUtil.waitFor(() -> browser.getText().contains("<h1>Seen</h1>")));
		} finally {
			blog.setUseTemplate(false);
		}
	}

	/** A draft is posted, a changed published entry goes out as an edit. */
	@Test
	public void publishEntry() throws Exception {
		IBlogEntry entry = Fixture.draft("To Publish", "<p>v1</p>");
		BlogEntryEditorPart part = Fixture.open(entry);
		String[] message = new String[1];
		// The confirmation dialog's labels are captured and it is closed with OK; the same array
		// slot is reused for the second publish.
		UiTestUtil.pressButtonInNextDialog("OK", s -> message[0] = UiTestUtil.labelTexts(s));
		run(new PublishEntryAction());
		// A first publish creates a post, and the id in the message equals the entry's id
		// afterwards.
		assertTrue(message[0], message[0].contains("New Post Created with ID: " + entry.getId()));
		assertEquals(IBlogEntry.Status.PUBLISHED, entry.getStatus());
		assertNotNull(entry.getPublicationDate());
		assertEquals("<p>v1</p>", Fixture.wordpressPost(entry.getId()).get("description"));
		// Changing the body and title of the now published entry makes the second publish an edit
		// of the same post.
		document(part).set("<p>v2</p>");
		titleText(part).setText("Published Again");
		UiTestUtil.pressButtonInNextDialog("OK", s -> message[0] = UiTestUtil.labelTexts(s));
		run(new PublishEntryAction());
		assertTrue(message[0], message[0].contains("Post Edited Successfully."));
		assertEquals("<p>v2</p>", Fixture.wordpressPost(entry.getId()).get("description"));
		// The editor ends clean after publishing, and the modification date is set.
		assertFalse(part.isDirty());
		assertNotNull(entry.getModificationDate());
		assertTrue(UiTestUtil.waitFor(() -> EntryViewUiTest.entryTitles().contains("Published Again")));
	}

	/** The active editor's entry is posted, with the plug-in's password provider. */
	@Test
	public void publishAll() throws Exception {
		IBlogEntry entry = Fixture.draft("All of it", "<p>all</p>");
		Fixture.open(entry);
		// No dialog is answered here; the post's title, read from the Fixture, confirms the entry
		// went out.
		run(new PublishAllAction());
		assertEquals(IBlogEntry.Status.PUBLISHED, entry.getStatus());
		assertEquals("All of it", Fixture.wordpressPost(entry.getId()).get("title"));
	}

	/** The provider contributor's Properties action. */
	@Test
	public void entryProperties() throws Exception {
		BlogEntryEditorPart part = Fixture.open(Fixture.draft("Props Entry", ""));
		String[] message = new String[1];
		UiTestUtil.pressButtonInNextDialog("OK", s -> message[0] = UiTestUtil.labelTexts(s));
		runEditorAction(part, "Properties");
		// The properties dialog's labels must show the title and the DRAFT status.
		assertTrue(message[0], message[0].contains("Title: Props Entry") && message[0].contains("Status: DRAFT"));
	}

	/** The link goes around the selection, the table at the caret. */
	@Test
	public void insertLinkAndTable() throws Exception {
		BlogEntryEditorPart part = Fixture.open(Fixture.draft("Links", "see word here"));
		// Offset 4, length 4 selects "word" in "see word here".
		part.getHTMLEditor().selectAndReveal(4, 4);
		UiTestUtil.pressButtonInNextDialog("OK", s -> {
			List<Text> texts = UiTestUtil.find(s, Text.class);
			// Text 0 is the link target and text 3 the class; the other fields stay empty and add
			// no attribute.
			texts.get(0).setText("http://example.org");
			texts.get(3).setText("ref");
		});
		runEditorAction(part, "Insert Link");
		assertEquals("see <a href=\"http://example.org\" class=\"ref\">word</a> here", document(part).get());
		part.getHTMLEditor().selectAndReveal(0, 0);
		UiTestUtil.pressButtonInNextDialog("OK", s -> {
			List<Spinner> spinners = UiTestUtil.find(s, Spinner.class);
			// Two rows of three cells. With the caret at 0 the table goes before "see" with no
			// separator.
			spinners.get(0).setSelection(2);
			spinners.get(1).setSelection(3);
		});
		runEditorAction(part, "Insert Table");
		String row = "<tr><td></td><td></td><td></td></tr>\n";
		assertTrue(document(part).get(), document(part).get().startsWith("<table>\n" + row + row + "</table>see"));
	}

	private static Shell spellDialog() {
		// The open dialog counts only when its title is Spelling, so other dialogs are never
		// answered.
		Shell s = UiTestUtil.findDialogShell(Fixture.page().getWorkbenchWindow().getShell().getDisplay());
		return s != null && "Spelling".equals(s.getText()) ? s : null;
	}

	/**
	 * Answers the spelling dialog, which runs its own event loop: for each word asked in turn
	 * (step: word, button, optional replacement) the button is pressed, the given milliseconds
	 * after the word shows. True when all were asked and the dialog has closed.
	 */
	private static boolean answer(long wait, String[]... steps) {
		org.eclipse.swt.widgets.Display d = Fixture.page().getWorkbenchWindow().getShell().getDisplay();
		// One-element arrays hold the step index and the time the current word first showed,
		// shared across timer runs.
		int[] next = { 0 };
		long[] shown = { 0 };
		// After 20 seconds any spelling dialog still open is closed, so a run that stops asking
		// cannot hang the test.
		long deadline = System.currentTimeMillis() + 20_000;
		// The timer polls every 100 ms on the UI thread and reschedules only while steps remain,
		// unless the deadline closed the dialog.
		d.timerExec(100, new Runnable() {
			public void run() {
				Shell s = spellDialog();
				// A step applies only when the first Text shows its word, so a button is never
				// pressed for the wrong word.
				boolean asked = s != null && next[0] < steps.length
						&& steps[next[0]][0].equals(UiTestUtil.find(s, Text.class).get(0).getText());
				if (asked && shown[0] == 0)
					shown[0] = System.currentTimeMillis();
				// With wait 1500 a word must be on screen 1.5 s before its button is pressed; with
				// wait 0 it is pressed on the first poll that sees it. The timestamp is reset for
				// the next word.
				if (asked && System.currentTimeMillis() - shown[0] >= wait) {
					shown[0] = 0;
					String[] step = steps[next[0]++];
					// A third element is the replacement, typed into the second Text before
					// pressing.
					if (step.length > 2)
						UiTestUtil.find(s, Text.class).get(1).setText(step[2]);
					UiTestUtil.press(s, step[1]);
				}
				if (s != null && System.currentTimeMillis() > deadline)
					s.close();
				else if (next[0] < steps.length)
					d.timerExec(100, this);
			}
		});
		// False when the wait times out before every step is used and the dialog has closed.
		return UiTestUtil.waitFor(() -> next[0] == steps.length && spellDialog() == null);
	}

	/** Words outside tags are checked, long ones too; Replace, Ignore All, Add, Close. */
	@Test
	public void spellCheck() throws Exception {
		String words = "and zzq, because the editor published it in February at a café speling";
		BlogEntryEditorPart part = Fixture.open(Fixture.draft("Spelling", "<p>Ths is <b class=\"wierd\">zzq</b> " + words + "</p>"));
		HTMLEditor editor = part.getHTMLEditor();
		runEditorAction(part, "Spell Check");
		// Words inside tags or attributes, such as wierd, are never asked. Ths is replaced, zzq
		// ignored and speling added, each after 1.5 s on screen.
		assertTrue(answer(1500, new String[] { "Ths", "Replace", "This" }, new String[] { "zzq", "Ignore All" },
				new String[] { "speling", "Add" }));
		// Only Ths changed in the document; the ignored and added words stay as typed.
		assertEquals("<p>This is <b class=\"wierd\">zzq</b> " + words + "</p>", document(part).get());
		// a new run takes the added word, and Close, pressed as soon as the word shows, ends it part way
		runEditorAction(part, "Spell Check");
		// The second run starts at zzq, so Ignore All did not carry over from the first run.
		assertTrue(answer(0, new String[] { "zzq", "Close" }));
		// Close must also end the checker's background thread named Spell Check.
		assertTrue(UiTestUtil.waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> "Spell Check".equals(t.getName()))));
		// Replace leaves the caret after the new word
		editor.selectAndReveal(3, 4);
		HTMLWordTokenizer tokenizer = new HTMLWordTokenizer(editor);
		assertEquals("This", tokenizer.nextWord());
		tokenizer.replaceWord("That");
		ITextSelection caret = editor.getSelection();
		assertEquals(7, caret.getOffset());
		assertEquals(0, caret.getLength());
	}
}
