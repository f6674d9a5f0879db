package com.evrazo.jblogeditor.editors;

import org.eclipse.swt.graphics.RGB;

/**
 * Colours of the HTML editor's syntax colouring.
 *
 */
public interface IHTMLColorConstants {

  RGB HTML_COMMENT = new RGB(128, 0, 0);
  RGB PROC_INSTR = new RGB(128, 128, 128);
  RGB STRING = new RGB(0, 128, 0);
  RGB DEFAULT = new RGB(0, 0, 0);
  RGB TAG = new RGB(0, 0, 128);
}
