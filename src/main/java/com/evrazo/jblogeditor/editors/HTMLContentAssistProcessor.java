package com.evrazo.jblogeditor.editors;

import com.evrazo.jblogeditor.JBEPlugin;
import com.evrazo.jblogeditor.util.UIUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.ContextInformation;
import org.eclipse.jface.text.contentassist.ContextInformationValidator;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;
import org.eclipse.swt.graphics.Point;

/**
 * The class responsible for computing completions from HTML documents.
 *
 */
public class HTMLContentAssistProcessor implements IContentAssistProcessor {

  private Properties completions = null;

  /**
   * Creates an instance of the HTML Content Assist Processor. Loads the
   * completions from the properties file if neccessary
   */
  public HTMLContentAssistProcessor() {
    if (completions != null) {
      return;
    }

    // Completions come from the plugin's resources/completions.properties. If loading fails, the
    // error is logged and the table stays empty, so no proposals are offered.
    IPath tmpl = new Path("resources/completions.properties");

    completions = new Properties();

    InputStream stream = null;
    try {
      stream = JBEPlugin.getDefault().openStream(tmpl);
      completions.load(stream);
    } catch (IOException ecp) {
      UIUtil.log("Error loading completion.properties", ecp);
    } finally {
      if (stream != null) {
        try {
          stream.close();
        } catch (IOException e) {
          // Ignore errors on close.
        }
      }
    }

  }

  /** {@inheritDoc} */
  @Override
  public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int documentOffset) {
    IDocument document = viewer.getDocument();

    Point selectedRange = viewer.getSelectedRange();

    // Create an empty proposal list.
    List<CompletionProposal> propList = new ArrayList<>();

    // With a selection, every template is offered wrapped around the selected text. Without one,
    // tag completions are matched against the text before the caret.
    if (selectedRange.y > 0) {
      // We have a selection, create the style completions.
      try {
        String text = document.get(selectedRange.x, selectedRange.y);
        computeStyleProposals(text, selectedRange, propList);
      } catch (BadLocationException ecp) {
        UIUtil.log("Error computing Style Proposals.", ecp);
      }

    } else {
      // No selection, get the qualifier before the document offset.
      String qualifier = getQualifier(document, documentOffset);

      // compute proposals
      computeStructureProposals(qualifier, documentOffset, propList);
    }

    return propList.toArray(new ICompletionProposal[propList.size()]);
  }

  /**
   * Computes the structure proposals using the qualifier of the word. Every
   * completion whose value starts with the qualifier is proposed.
   *
   * @param qualifier - The word qualifier.
   * @param documentOffset - The offset of the document.
   * @param propList - The list of proposals to return.
   */
  @SuppressWarnings("rawtypes")
  private void computeStructureProposals(String qualifier, int documentOffset,
      List<CompletionProposal> propList) {
    int qlen = qualifier.length();

    Iterator iter = completions.keySet().iterator();
    while (iter.hasNext()) {
      final String key = (String) iter.next();
      String value = completions.getProperty(key);

      // An empty qualifier matches every template.
      if (value.startsWith(qualifier)) {
        // Templates use %s as the insertion point. Here it is removed and the caret goes where it
        // was. For "<b>%s</b>", the text is "<b></b>" and the cursor is 3. Without %s, the caret
        // goes to the end.
        final String text = value.replaceAll("%s", "");

        int cursor = value.indexOf("%s");
        cursor = (cursor < 0) ? value.length() : cursor;
        IContextInformation contextInfo = new ContextInformation(null, text);

        // The replacement covers the qlen typed characters before the offset, so the qualifier is
        // overwritten, not duplicated.
        CompletionProposal proposal = new CompletionProposal(text, documentOffset - qlen, qlen,
            cursor, null, key + " :" + text, contextInfo, text);
        propList.add(proposal);

      }
    }
  }

  /**
   * Gets the qualifier for the word at the given documentOffset
   *
   * @param document - The document that is currently being edited.
   * @param documentOffset - The offset in the document.
   * @return Returns the string qualifier which starts at the last '<' and
   *         ends at the documentOffset, or the empty string if whitespace or
   *         '>' comes first.
   */
  private String getQualifier(IDocument document, int documentOffset) {
    // Walks backwards from the offset to the nearest '<'. For "ab <di" with the caret at the end,
    // it collects "id<" and returns "<di". Running past the document start throws
    // BadLocationException, which yields "".
    StringBuffer buf = new StringBuffer();

    char c;

    try {
      do {
        // Retrieve the previous character and append it to the buffer.
        c = document.getChar(--documentOffset);
        if (c == '>' || Character.isWhitespace(c)) {
          // Not inside a tag, return the empty string.
          return "";
        }
        buf.append(c);
      } while (c != '<');

      // The qualifier icludes the last '<'. Reverse the buffer.
      return buf.reverse().toString();

    } catch (BadLocationException e) {
      return "";
    }

  }

  /**
   * Generates the style completions from the completions files.
   *
   * @param text - Thet Text selected for the completions.
   * @param selectedRange - The current selected range.
   * @param propList - The list of completions to return at the end.
   */
  @SuppressWarnings("rawtypes")
  private void computeStyleProposals(String text, Point selectedRange,
      List<CompletionProposal> propList) {
    Iterator iter = completions.keySet().iterator();
    while (iter.hasNext()) {
      final String key = (String) iter.next();
      String value = completions.getProperty(key);
      // The selected text, as it is, replaces every %s. For "<b>%s</b>" with "hi", the result is "<b>hi</b>"
      // and the cursor is 3 + 2 = 5, just after the first substitution.
      final String replacement = value.replace("%s", text);
      int cursor = value.indexOf("%s") + text.length();

      IContextInformation contextInfo = new ContextInformation(null, replacement);

      CompletionProposal proposal = new CompletionProposal(replacement, selectedRange.x,
          selectedRange.y, cursor, null, key + " :" + replacement, contextInfo, replacement);
      propList.add(proposal);
    }

  }

  /** {@inheritDoc} */
  @Override
  public IContextInformation[] computeContextInformation(ITextViewer viewer, int offset) {
    return new ContextInformation[0];
  }

  /** {@inheritDoc} */
  @Override
  public char[] getCompletionProposalAutoActivationCharacters() {
    // Typing '<' opens completion automatically.
    return new char[] {
      '<'
    };
  }

  /** {@inheritDoc} */
  @Override
  public char[] getContextInformationAutoActivationCharacters() {
    return null;
  }

  /** {@inheritDoc} */
  @Override
  public String getErrorMessage() {
    return null;
  }

  /** {@inheritDoc} */
  @Override
  public IContextInformationValidator getContextInformationValidator() {
    return new ContextInformationValidator(this);
  }
}
