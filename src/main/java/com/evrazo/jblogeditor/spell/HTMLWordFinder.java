package com.evrazo.jblogeditor.spell;

import com.swabunga.spell.event.Word;
import com.swabunga.spell.event.XMLWordFinder;

/**
 * Finds the words of HTML text: jazzy's XMLWordFinder skips the tags, and character entities
 * such as &amp;nbsp; are skipped here.
 */
public class HTMLWordFinder extends XMLWordFinder {

	public HTMLWordFinder(String text) {
		super(text);
	}

	public Word next() {
		Word word = super.next();
		while (word.getStart() > 0 && text.charAt(word.getStart() - 1) == '&' && hasNext()) {
			word = super.next();
		}
		return word;
	}
}
