package com.evrazo.jblogeditor.editors;

import com.evrazo.jblogeditor.JBEPlugin;
import com.evrazo.jblogeditor.blogs.IBlog;
import com.evrazo.jblogeditor.blogs.IBlogEntry;
import com.evrazo.jblogeditor.util.UIUtil;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.IElementStateListener;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.ITextEditorActionConstants;

/**
 * Editor for one blog entry: a title field above a tab folder holding an embedded HTMLEditor
 * ("Edit") and a browser ("Preview"). Dirty state combines the title field, the HTML document and
 * the entry itself.
 */
public class BlogEntryEditorPart extends EditorPart {

  public static final String ID = "com.evrazo.jblogeditor.editors.BlogEntryEditorPart";

  /** Html Editor keepts track of the body of the HTML in this editor. */
  private HTMLEditor htmlEditor;

  private CTabFolder tabFolder;

  /**
   * The property change listener, used to get 'dirty' state changes from the
   * blog entry.
   */
  private PropertyChangeListener entryPropertyChangeListener = null;

  private Text titleText;

  private Label titleLabel;

  private IBlogEntry entry;

  private Browser htmlBrowser;

  private CTabItem browserTab;

  private CTabItem editorTab;

  /*
   * (non-Javadoc)
   *
   * @see org.eclipse.ui.IWorkbenchPart#dispose()
   */
  @Override
  public void dispose() {
    // The entry is read back from the editor input here, not taken from the field. The embedded
    // editor's dispose also unregisters its preference listener.
    BlogEditorInput input = (BlogEditorInput) getEditorInput();
    IBlogEntry entry = input.getBlogEntry();
    entry.removePropertyChangeListener(entryPropertyChangeListener);
    htmlEditor.dispose();
    super.dispose();
  }

  /** {@inheritDoc} */
  @Override
  public void doSave(IProgressMonitor monitor) {
    // Update the title of the entry
    entry.setTitle(titleText.getText());
    // The title is copied into the entry before the body is saved, so after a save the title check
    // in isDirty compares equal.
    htmlEditor.doSave(monitor);

  }

  /** {@inheritDoc} */
  @Override
  public void doSaveAs() {
    // Do nothing as SaveAs is not allowed in BlogEntrys
  }

  /** {@inheritDoc} */
  @Override
  public void init(IEditorSite site, IEditorInput input) throws PartInitException {
    // Only BlogEditorInput is accepted. setInput must happen here, because createHTMLEditor later
    // passes getEditorInput() to the embedded editor.
    if (input instanceof BlogEditorInput) {
      entry = ((BlogEditorInput) input).getBlogEntry();

      setPartName(entry.getTitle());
      setSite(site);
      setInput(input);

    } else {
      throw new PartInitException("This Editor Only Handles BlogEditorInput.");
    }
  }

  /** {@inheritDoc} */
  @Override
  public boolean isDirty() {
    // The part is dirty if any one source is: unsaved HTML, a title field that differs from the
    // entry's title (a null title is shown as empty), or the entry's own dirty flag.
    boolean htmlDirty = htmlEditor.isDirty();
    boolean titleDirty = !titleText.getText().equals(entry.getTitle() == null ? "" : entry.getTitle());
    boolean entryDirty = entry.isDirty();

    return htmlDirty || titleDirty || entryDirty;
  }

  /** {@inheritDoc} */
  @Override
  public boolean isSaveAsAllowed() {
    return false;
  }

  /**
   *
   * @see org.eclipse.ui.part.WorkbenchPart#createPartControl()
   */

  @Override
  public void createPartControl(Composite parent) {
    Composite composite = new Composite(parent, SWT.NONE);

    // Two columns: the label and the title field share the first row, and the tab folder spans
    // both columns below (see layoutComponents).
    GridLayout gridLayout = new GridLayout(2, false);
    composite.setLayout(gridLayout);

    // Only createHTMLEditor can throw here. On failure the error is shown and the remaining steps,
    // including listener wiring, are skipped.
    try {

      // Create the various parts of the editor
      titleLabel = new Label(composite, SWT.NONE);
      titleLabel.setText("Title:");
      titleText = new Text(composite, SWT.BORDER);

      tabFolder = new CTabFolder(composite, SWT.BORDER | SWT.BOTTOM);

      // The editor tab is created first, so it is index 0 and is what setSelection(0) selects. The
      // preview tab becomes index 1.
      createHTMLEditor();
      createHTMLViewer();

      tabFolder.setSelection(0);

      layoutComponents();

      // The title is filled before listeners are wired, so setting the initial text does not fire
      // a dirty notification.
      fillDefaultValues();

      wireListeners();

    } catch (PartInitException ecp) {

      // Show the error
      UIUtil.showError(getSite().getShell(), "Error Opening Editor",
        "Error Creating HTML Editor", ecp, true);

    }

  }

  /**
   * Creates the browser and the tab used to preview the entry.
   *
   * @throws PartInitException
   */
  private void createHTMLViewer() throws PartInitException {

    // Create the browser that will be used to preview the article.
    htmlBrowser = new Browser(tabFolder, SWT.NONE);

    // Create the viewer tab
    browserTab = new CTabItem(tabFolder, SWT.NONE);
    browserTab.setControl(htmlBrowser);
    browserTab.setText("Preview");

  }

  /**
   * Create the HTML Editor and the tab used to edit the entry.
   *
   * @throws PartInitException if the editor cannot be initialized.
   */
  private void createHTMLEditor() throws PartInitException {
    // Create the HTML Editor
    Composite innerParent = new Composite(tabFolder, SWT.NONE);
    innerParent.setLayout(new FillLayout());

    htmlEditor = new HTMLEditor();
    // The embedded editor shares this part's site and input, so its provider opens the document
    // for the same entry. init must run before createPartControl.
    htmlEditor.init(getEditorSite(), getEditorInput());
    htmlEditor.createPartControl(innerParent);

    // Create the Editor Tab
    editorTab = new CTabItem(tabFolder, SWT.NONE);
    editorTab.setControl(innerParent);
    editorTab.setText("Edit");

  }

  /**
   * Adds the listeners to all the components.
   */
  private void wireListeners() {
    // add the propertiy change listener.
    entry.addPropertyChangeListener(entryPropertyChangeListener);

    // Every keystroke in the title refires PROP_DIRTY so the workbench asks isDirty again.
    titleText.addModifyListener(new ModifyListener() {

      @Override
      public void modifyText(ModifyEvent e) {

        firePropertyChange(IEditorPart.PROP_DIRTY);

      }
    });

    IDocumentProvider documentProvider = htmlEditor.getDocumentProvider();
    // Body edits reach this part only through the document provider's dirty-state callback. The
    // other callbacks are deliberately empty.
    documentProvider.addElementStateListener(new IElementStateListener() {

      @Override
      public void elementDirtyStateChanged(Object element, boolean isDirty) {
        firePropertyChange(IEditorPart.PROP_DIRTY);

      }

      @Override
      public void elementContentAboutToBeReplaced(Object element) {}

      @Override
      public void elementContentReplaced(Object element) {}

      @Override
      public void elementDeleted(Object element) {}

      @Override
      public void elementMoved(Object originalElement, Object movedElement) {}

    });

    // Add a selection listener to fire the preview when the tab is selected.
    tabFolder.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent event) {
        // The preview is regenerated on every switch to the Preview tab, so it reflects unsaved
        // text.
        if (tabFolder.getSelection().equals(browserTab)) {
          doPreview();
        }
      }

    });

    // The widget is non-null here because createHTMLEditor already ran createPartControl.
    StyledText textWidget = htmlEditor.getTextWidget();
    // Delete, cut, copy, paste, select-all and find are enabled only while the HTML text widget
    // has focus, so they do not act while the title field or browser is focused.
    textWidget.addFocusListener(new FocusListener() {

      @Override
      public void focusGained(FocusEvent e) {
        // Enable all the actions from the html editor.
        htmlEditor.getAction(ITextEditorActionConstants.DELETE).setEnabled(true);
        htmlEditor.getAction(ITextEditorActionConstants.CUT).setEnabled(true);
        htmlEditor.getAction(ITextEditorActionConstants.COPY).setEnabled(true);
        htmlEditor.getAction(ITextEditorActionConstants.PASTE).setEnabled(true);
        htmlEditor.getAction(ITextEditorActionConstants.SELECT_ALL).setEnabled(true);
        htmlEditor.getAction(ITextEditorActionConstants.FIND).setEnabled(true);
      }

      @Override
      public void focusLost(FocusEvent e) {
        // Disable all the actions from the html editor.
        htmlEditor.getAction(ITextEditorActionConstants.DELETE).setEnabled(false);
        htmlEditor.getAction(ITextEditorActionConstants.CUT).setEnabled(false);
        htmlEditor.getAction(ITextEditorActionConstants.COPY).setEnabled(false);
        htmlEditor.getAction(ITextEditorActionConstants.PASTE).setEnabled(false);
        htmlEditor.getAction(ITextEditorActionConstants.SELECT_ALL).setEnabled(false);
        htmlEditor.getAction(ITextEditorActionConstants.FIND).setEnabled(false);

      }
    });

  }

  /**
   * Sets the default values for the components from the blog entry.
   */
  private void fillDefaultValues() {
    BlogEditorInput input = (BlogEditorInput) getEditorInput();
    IBlogEntry entry = input.getBlogEntry();
    String entryTitle = entry.getTitle();
    // A null entry title is shown as an empty field.
    titleText.setText(entryTitle == null ? "" : entryTitle);

  }

  /**
   * Initializes the layout from components.
   */
  private void layoutComponents() {

    titleLabel.setLayoutData(UIUtil.createGridData(SWT.NONE, SWT.NONE, false, false));

    titleText.setLayoutData(UIUtil.createGridData(SWT.FILL, SWT.NONE, true, false));

    tabFolder.setLayoutData(UIUtil.createGridData(SWT.FILL, SWT.FILL, true, true, 2, 1));

  }

  /*
   * (non-Javadoc)
   *
   * @see org.eclipse.ui.part.WorkbenchPart#setFocus()
   */
  @Override
  public void setFocus() {
    htmlEditor.setFocus();

  }

  /**
   * Returns the internal {@link HTMLEditor}.
   *
   * @return Returns the htmlEditor.
   */
  public HTMLEditor getHTMLEditor() {
    return htmlEditor;
  }

  /**
   * Switches the active tab from the Editor to the HTML view. If the active
   * tab is not the editor.., then switches the tab to the editor.
   */
  public void switchTabs() {

    // From the Edit tab this renders the preview, then selects it. From any other tab it returns
    // to Edit. setSelection does not fire the tab folder's selection listener, so doPreview is
    // called explicitly.
    CTabItem selection = tabFolder.getSelection();

    if (editorTab.equals(selection)) {
      doPreview();
      tabFolder.setSelection(browserTab);
    } else {
      undoPreview();
    }

  }

  /**
   * Switches back to the editor tab.
   */
  private void undoPreview() {
    tabFolder.setSelection(editorTab);
  }

  /**
   * Executes the HTML preview of the document.
   */
  protected void doPreview() {
    // Get the current contents of the Editor.
    String text = htmlEditor.getDocumentProvider().getDocument(getEditorInput()).get();

    // Get the active blog so that its formatting can be applied to the preview.
    IBlog blog = JBEPlugin.getDefault().getBlog();
    // The preview uses the title field's current text, not the saved title. A null result from the
    // blog is replaced by a fixed message.
    String htmlText = blog.getDisplayHtml(titleText.getText(), text, entry);

    // If the text is null, set the default message.
    htmlText = (htmlText == null) ? "No Preview Available." : htmlText;

    htmlBrowser.setText(htmlText);

  }

  /**
   * Notifies listeners that the dirty state may have changed.
   */
  public void refreshState() {
    firePropertyChange(IEditorPart.PROP_DIRTY);
  }

  public BlogEntryEditorPart() {
    entryPropertyChangeListener = new PropertyChangeListener() {

      @Override
      public void propertyChange(final PropertyChangeEvent evt) {
        // Entry changes may arrive off the UI thread. syncExec runs the update on the display
        // thread and blocks the caller until it finishes. getSite() requires init to have run.
        getSite().getShell().getDisplay().syncExec(new Runnable() {

          @Override
          public void run() {

            Object src = evt.getSource();
            String propertyName = evt.getPropertyName();

            // Only title changes rename the part, but any entry property change refires
            // PROP_DIRTY.
            if (src instanceof IBlogEntry && "title".equals(propertyName)) {
              // Make sure the title changes are reflected in the part.
              setPartName(((IBlogEntry) src).getTitle());
            }

            firePropertyChange(IEditorPart.PROP_DIRTY);

          }
        });
      }
    };
  }

  @Override
  public Object getAdapter(Class adapter) {
    // Requests for ITextEditor are answered with the embedded editor, so text-editor commands
    // target it.
    if (adapter.equals(ITextEditor.class)) {
      return getHTMLEditor();
    }
    return super.getAdapter(adapter);
  }

}
