/*
 * Caches one SWT Color per RGB value, so repeated lookups share a single native colour until
 * dispose frees them all. getColor uses Display.getCurrent(), which is non-null only on a UI
 * thread.
 */
package com.evrazo.jblogeditor.editors;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * Creates each colour once and disposes them all together.
 *
 */
public class ColorManager {

  private final Map<RGB, Color> colors = new HashMap<RGB, Color>();

  public Color getColor(RGB rgb) {
    Color color = colors.get(rgb);
    if (color == null) {
      color = new Color(Display.getCurrent(), rgb);
      colors.put(rgb, color);
    }
    return color;
  }

  public void dispose() {
    for (Color color : colors.values()) {
      color.dispose();
    }
    // Clearing after disposing means a later getColor builds a fresh colour rather than handing
    // back a disposed one.
    colors.clear();
  }
}
