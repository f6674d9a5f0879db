package com.evrazo.jblogeditor.editors;

import com.evrazo.jblogeditor.JBEPlugin;
import com.evrazo.jblogeditor.Messages;
import com.evrazo.jblogeditor.preferences.IJBEPreferences;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.texteditor.AbstractTextEditor;
import org.eclipse.ui.texteditor.ITextEditorActionConstants;
import org.eclipse.ui.texteditor.ITextEditorActionDefinitionIds;
import org.eclipse.ui.texteditor.TextOperationAction;

/**
 * Defines the HTML Editor for JBlog Editor.
 *
 */
public class HTMLEditor extends AbstractTextEditor {
  /** The preferences listener that will detect changes to word wrapping. */
  private IPropertyChangeListener preferencesListener;

  /**
   * SAVE is marked property-dependent so its enablement follows the dirty state. Key bindings are
   * limited to the plugin's own scope.
   */
  public HTMLEditor() {
    setDocumentProvider(new BlogDocumentProvider());
    this.markAsPropertyDependentAction(ITextEditorActionConstants.SAVE, true);
    setSourceViewerConfiguration(new HTMLSourceViewerConfiguration());
    setKeyBindingScopes(new String[] {
      "com.evrazo.jblogeditor.htmlEditorScope"
    });
    setEditorContextMenuId("#TextEditorContext");
  }

  /** {@inheritDoc} */
  @Override
  protected void editorContextMenuAboutToShow(IMenuManager menu) {
    // Only an empty "additions" group is added, as an anchor for contributed menu items.
    menu.add(new Separator("additions"));
  }

  /** {@inheritDoc} */
  @Override
  public void createPartControl(Composite parent) {
    // Word wrap is applied only after super.createPartControl, because the text widget does not
    // exist before then.
    super.createPartControl(parent);

    // Apply the word wrap preference
    IPreferenceStore preferenceStore = JBEPlugin.getDefault().getPreferenceStore();
    boolean wordWrap = preferenceStore.getBoolean(IJBEPreferences.PREF_EDITOR_WORD_WRAP);
    setWordWrap(wordWrap);

  }

  /** {@inheritDoc} */
  @Override
  protected void createActions() {

    super.createActions();

    // The label, tooltip and image come from Messages.RESOURCE_BUNDLE under the given prefix. The
    // definition id binds the action to the standard content-assist command.
    IAction action = new TextOperationAction(Messages.RESOURCE_BUNDLE, "ContentAssistProposal.",
        this, ISourceViewer.CONTENTASSIST_PROPOSALS);
    action.setActionDefinitionId(ITextEditorActionDefinitionIds.CONTENT_ASSIST_PROPOSALS);
    setAction("ContentAssistProposal", action);

    action = new TextOperationAction(Messages.RESOURCE_BUNDLE, "ContentAssistTip.", this,
        ISourceViewer.CONTENTASSIST_CONTEXT_INFORMATION);
    action.setActionDefinitionId(ITextEditorActionDefinitionIds.CONTENT_ASSIST_CONTEXT_INFORMATION);
    setAction("ContentAssistTip", action);

  }

  /**
   * Gets the text that is currently selected in the editor
   *
   * @return String representing the text in the editor. A empty string is
   *         returned if nothing is selected.
   */
  public String getSelectedText() {
    return getSelection().getText();
  }

  /**
   * Gets the current selection in the editor.
   *
   * @return TextSelection object for the current selection.
   */
  public ITextSelection getSelection() {
    ISelection selection = getSelectionProvider().getSelection();
    // This assumes the selection provider yields text selections, as a text editor's does.
    return (ITextSelection) selection;
  }

  /**
   * Replaces the current text selection in the editor with text.
   *
   * @param text the new text for the selection.
   * @param cursorPositionOffset The cursor position to start from.
   */
  public void setStringAtSelection(String text, int cursorPositionOffset)
      throws BadLocationException {
    ITextSelection selection = getSelection();

    IDocument document = getDocumentProvider().getDocument(getEditorInput());

    document.replace(selection.getOffset(), selection.getLength(), text);

    // Move caret
    ISourceViewer sourceViewer = getSourceViewer();
    // cursorPositionOffset is relative to the start of the replaced selection. A selection at 10
    // with an offset of 3 leaves the caret at 13 with nothing selected.
    int cursorPosition = cursorPositionOffset + selection.getOffset();
    sourceViewer.setSelectedRange(cursorPosition, 0);
    sourceViewer.revealRange(cursorPosition, 0);
  }

  /**
   * Gets the internally used text widget component.
   *
   * @return The current internal text widget or null if the editor is not yet
   *         initialized
   */
  public StyledText getTextWidget() {
    ISourceViewer sourceViewer = getSourceViewer();
    if (sourceViewer != null) {
      return sourceViewer.getTextWidget();
    }
    // The editor has not yet been initialized.
    return null;
  }

  /**
   * Returns all the contents of the Editor widget as a String.
   *
   * @return Returns a String of the editor widget text.
   */
  public String getContents() {
    // This throws before createPartControl, since getTextWidget returns null until then.
    return getTextWidget().getText();
  }

  /**
   * Grabs the preference store and adds a listener to detect word wrapping
   * preferences changes.
   *
   * @throws PartInitException if the init fails.
   */
  @Override
  public void init(IEditorSite site, IEditorInput input) throws PartInitException {
    super.init(site, input);

    // Add a preferences listener
    preferencesListener = new IPropertyChangeListener() {

      @Override
      public void propertyChange(PropertyChangeEvent event) {
        // Filter out changes that are not word wrap.
        if (event.getProperty().equals(IJBEPreferences.PREF_EDITOR_WORD_WRAP)) {
          // The store reports the new value as a Boolean, or as a String for a restored default.
          Boolean wordWrap = Boolean.valueOf(String.valueOf(event.getNewValue()));
          setWordWrap(wordWrap);
        }
      }
    };

    IPreferenceStore preferenceStore = JBEPlugin.getDefault().getPreferenceStore();
    preferenceStore.addPropertyChangeListener(preferencesListener);
  }

  /**
   * Removes any listeners.
   */
  @Override
  public void dispose() {
    // remove the preferences listener
    JBEPlugin.getDefault().getPreferenceStore().removePropertyChangeListener(preferencesListener);
    super.dispose();
  }

  /**
   * Sets word wrapping in the editor on or off based on the preferences
   *
   * @param wordWrap the new word wrapping preferences setting.
   */
  private void setWordWrap(Boolean wordWrap) {
    StyledText textWidget = getTextWidget();
    // Preference changes can arrive before the widget exists, and are ignored then.
    if (textWidget != null) {
      textWidget.setWordWrap(wordWrap.booleanValue());
    }
  }
}
