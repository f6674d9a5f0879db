package com.evrazo.jblogeditor.editors;

import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.MultiLineRule;

/**
 * Matches an HTML tag, from '<' to the next '>', across lines. An unclosed tag is no tag.
 *
 */
public class TagRule extends MultiLineRule {

  public TagRule(IToken token) {
    super("<", ">", token); //$NON-NLS-1$ //$NON-NLS-2$
  }
}
