/*
 * Splits HTML text into comment and tag partitions, each named by its token's string; text
 * matching neither rule keeps the default content type.
 */
package com.evrazo.jblogeditor.editors;

import org.eclipse.jface.text.rules.IPredicateRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.MultiLineRule;
import org.eclipse.jface.text.rules.RuleBasedPartitionScanner;
import org.eclipse.jface.text.rules.Token;

/**
 * Splits HTML documents into comment and tag partitions.
 */
public class HTMLPartitionScanner extends RuleBasedPartitionScanner {

  public final static String HTML_DEFAULT = "__html_default";

  public final static String HTML_COMMENT = "__html_comment";

  public final static String HTML_TAG = "__html_tag";

  public HTMLPartitionScanner() {

    IToken xmlComment = new Token(HTML_COMMENT);
    IToken tag = new Token(HTML_TAG);

    IPredicateRule[] rules = new IPredicateRule[2];

    // Tried before the tag rule, since the first matching rule wins, so "<!--" opens a comment
    // that may span lines.
    rules[0] = new MultiLineRule("<!--", "-->", xmlComment);
    rules[1] = new TagRule(tag);

    setPredicateRules(rules);
  }
}
