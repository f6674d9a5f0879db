/*
 * Tells a scanner's whitespace rule what to skip. Form feeds and other Unicode spaces are not
 * counted.
 */
package com.evrazo.jblogeditor.editors;

import org.eclipse.jface.text.rules.IWhitespaceDetector;

/**
 * Blanks, tabs and line ends.
 *
 */
public class HTMLWhitespaceDetector implements IWhitespaceDetector {

  public boolean isWhitespace(char c) {
    return c == ' ' || c == '\t' || c == '\n' || c == '\r';
  }
}
