package com.evrazo.jblogeditor.spell;

import com.evrazo.jblogeditor.editors.HTMLEditor;
import com.evrazo.jblogeditor.util.UIUtil;
import com.swabunga.spell.event.Word;
import com.swabunga.spell.event.WordFinder;
import com.swabunga.spell.event.WordNotFoundException;
import com.swabunga.spell.event.WordTokenizer;

import java.text.BreakIterator;

import org.eclipse.jface.text.BadLocationException;

/**
 * WordTokenizer implementation used by the spell checking api
 * to iterate over htmlEditor words.
 * 
 * Fields:
 * htmlEditor- The HTML Editor in use.
 * wordCount- How many words have been processed.
 * currentWord- The current Word being processed.
 */
public class HTMLWordTokenizer implements WordTokenizer {

	
	private final HTMLEditor htmlEditor;
	
	private int wordCount;
	private Word currentWord;
	
	protected WordFinder finder;
	protected BreakIterator sentenceIterator;
	
	public HTMLWordTokenizer(HTMLEditor editor)
	{
		htmlEditor=editor;
		
		// The editor contents are read on the UI thread, and syncExec blocks until finder is
		// assigned, so the finder is ready before the constructor returns.
		UIUtil.getDisplay().syncExec(new Runnable()
        {
            public void run() 
            {
            	finder= new HTMLWordFinder(htmlEditor.getContents());
            }
        });
		

	}
	
	
	
	@Override
	public String getContext() 
	{
		return finder.toString();
	}

	@Override
	public int getCurrentWordCount() 
	{
		return wordCount;
	}

	@Override
	public int getCurrentWordEnd() 
	{
		
		// Before the first nextWord() call there is no current word, so position queries throw.
		if(currentWord==null)
			throw new WordNotFoundException("No Words in current String");
		
		return currentWord.getEnd();
	}

	@Override
	public int getCurrentWordPosition() 
	{
		if(currentWord==null)
			throw new WordNotFoundException("No Words in current String");
		
		return currentWord.getStart();
	}

	@Override
	public boolean hasMoreWords() 
	{
		return finder.hasNext();
	}

	@Override
	public boolean isNewSentence() 
	{
		return finder.startsSentence();
	}

	@Override
	public String nextWord() 
	{
		// Callers must check hasMoreWords() first; the result of next() is used without a null
		// check.
		currentWord = finder.next();
		wordCount++;
		
		return currentWord.getText();
	}

	@Override
	public void replaceWord(final String newWord) 
	{
		// The editor is changed first, synchronously on the UI thread. The word goes in at the
		// current selection, so the misspelled word must already be selected, and the caret ends
		// after it. finder.replace then keeps the finder's text in step.
		UIUtil.getDisplay().syncExec(new Runnable(){
			public void run() 
			{
				try 
				{
					htmlEditor.setStringAtSelection(newWord, 
									newWord.length());
				} 
				catch (BadLocationException ecp)
				{
					UIUtil.showError( htmlEditor.getSite().getShell(),
							"Spell Checker Error",
							"Error replacing spelling correction: "+ newWord, ecp, true);
				}
				}
			});
		finder.replace(newWord);
		
	}

}
