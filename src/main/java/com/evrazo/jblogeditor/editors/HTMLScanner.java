package com.evrazo.jblogeditor.editors;

import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.SingleLineRule;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.rules.WhitespaceRule;

/**
 * This class implements a HTML scanner.
 *
 */
public class HTMLScanner extends RuleBasedScanner {

  /**
   * Creates an instance of the HTMLScanner. Creates default HTML tokens for
   * the internal scanner.
   *
   * @param manager - The color manager used by this scanner.
   */
  public HTMLScanner(ColorManager manager) {

    IToken procInstr = new Token(
        new TextAttribute(manager.getColor(IHTMLColorConstants.PROC_INSTR)));

    IRule[] rules = new IRule[2];

    // Add rule for processing instructions
    rules[0] = new SingleLineRule("<?", "?>", procInstr);
    // Add generic whitespace rule.
    rules[1] = new WhitespaceRule(new HTMLWhitespaceDetector());

    setRules(rules);
  }
}
