/*
 * Configures an HTML source viewer with three content types: plain text, comments and tags. Each
 * type gets a damager/repairer that colours it, and one completion processor serves all of them.
 * Every colour comes from a ColorManager owned by this configuration, so equal RGB values share
 * one Color.
 */
package com.evrazo.jblogeditor.editors;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.SingleLineRule;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;

/**
 * Colours the partitions of HTMLPartitionScanner and offers HTMLContentAssistProcessor's
 * completions, opened on '<'.
 */
public class HTMLSourceViewerConfiguration extends SourceViewerConfiguration {

  /**
   * One manager per configuration. Every token colour below is drawn from it.
   */
  private final ColorManager colorManager = new ColorManager();

  /**
   * getContentAssistant walks this array to register its processor, so a content type added here
   * also gets completions.
   */
  public String[] getConfiguredContentTypes(ISourceViewer sourceViewer) {
    return new String[] { IDocument.DEFAULT_CONTENT_TYPE, HTMLPartitionScanner.HTML_COMMENT,
        HTMLPartitionScanner.HTML_TAG };
  }

  public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceViewer) {
    PresentationReconciler reconciler = new PresentationReconciler();
    // Text outside tags and comments is coloured by HTMLScanner, which takes its colours from the
    // same manager.
    addRepairer(reconciler, new HTMLScanner(colorManager), IDocument.DEFAULT_CONTENT_TYPE);

    // A tag takes the tag colour, its quoted attribute values the string colour.
    RuleBasedScanner tagScanner = new RuleBasedScanner();
    // Both quote rules share this token, so double- and single-quoted values look alike. The
    // backslash escape keeps "a\"b" as one string.
    Token string = new Token(new TextAttribute(colorManager.getColor(IHTMLColorConstants.STRING)));
    tagScanner.setRules(new IRule[] { new SingleLineRule("\"", "\"", string, '\\'), //$NON-NLS-1$ //$NON-NLS-2$
        new SingleLineRule("'", "'", string, '\\') }); //$NON-NLS-1$ //$NON-NLS-2$
    // Whatever inside a tag no quote rule matches, such as the tag name and the angle brackets,
    // takes this default token.
    tagScanner.setDefaultReturnToken(new Token(new TextAttribute(colorManager.getColor(IHTMLColorConstants.TAG))));
    addRepairer(reconciler, tagScanner, HTMLPartitionScanner.HTML_TAG);

    RuleBasedScanner commentScanner = new RuleBasedScanner();
    // This scanner has no rules, so the whole comment partition takes one colour.
    commentScanner.setDefaultReturnToken(new Token(new TextAttribute(colorManager.getColor(IHTMLColorConstants.HTML_COMMENT))));
    addRepairer(reconciler, commentScanner, HTMLPartitionScanner.HTML_COMMENT);
    return reconciler;
  }

  private static void addRepairer(PresentationReconciler reconciler, RuleBasedScanner scanner, String contentType) {
    // One object serves as both damager and repairer, so a damaged region is repainted by the same
    // scanner that measured it.
    DefaultDamagerRepairer dr = new DefaultDamagerRepairer(scanner);
    reconciler.setDamager(dr, contentType);
    reconciler.setRepairer(dr, contentType);
  }

  public IContentAssistant getContentAssistant(ISourceViewer sourceViewer) {
    ContentAssistant assistant = new ContentAssistant();
    HTMLContentAssistProcessor processor = new HTMLContentAssistProcessor();
    for (String contentType : getConfiguredContentTypes(sourceViewer)) {
      assistant.setContentAssistProcessor(processor, contentType);
    }
    // This ties the assistant to the viewer's partitioning; otherwise it would look up content
    // types in the default partitioning rather than the HTML partitions.
    assistant.setDocumentPartitioning(getConfiguredDocumentPartitioning(sourceViewer));
    // Auto activation waits 200 ms after a trigger character. The trigger characters are taken
    // from the processor.
    assistant.enableAutoActivation(true);
    assistant.setAutoActivationDelay(200);
    return assistant;
  }
}
