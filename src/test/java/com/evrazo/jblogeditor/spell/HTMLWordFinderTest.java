package com.evrazo.jblogeditor.spell;

import static org.junit.Assert.assertEquals;

import com.swabunga.spell.event.Word;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The words of HTML text: no tag names, attributes or character entities, positions kept. */
public class HTMLWordFinderTest {

	@Test
	public void skipsTagsAndEntities() {
		HTMLWordFinder finder = new HTMLWordFinder("<p>Helo&nbsp;<b class=\"x\">wrld</b> &amp; more</p>");
		List<String> words = new ArrayList<String>();
		while (finder.hasNext()) {
			Word word = finder.next();
			words.add(word.getText() + "@" + word.getStart());
		}
		assertEquals("[Helo@3, wrld@26, more@41]", words.toString());
	}
}
