/*
 * Shows a spelling dialog that takes the user through each misspelled word found by a Jazzy
 * SpellChecker, which is built from a bundled English word list plus a user dictionary kept in the
 * plugin state directory. The checker's listener calls processError on the checking thread.
 * processError stores the event, opens or refreshes the dialog through the display's async queue,
 * then blocks in doWait. A button click or closing the shell applies the choice to the stored
 * event, sets answered under mutex and wakes that thread, so the checker moves on one word at a
 * time. dlgIsOpen, answered and spellCheckerEvent are the state the two threads share.
 */
package com.evrazo.jblogeditor.spell;

import com.evrazo.jblogeditor.JBEPlugin;
import com.evrazo.jblogeditor.editors.HTMLEditor;
import com.evrazo.jblogeditor.util.UIUtil;
import com.swabunga.spell.engine.GenericSpellDictionary;
import com.swabunga.spell.engine.SpellDictionary;
import com.swabunga.spell.engine.SpellDictionaryHashMap;
import com.swabunga.spell.engine.Word;
import com.swabunga.spell.event.SpellCheckEvent;
import com.swabunga.spell.event.SpellCheckListener;
import com.swabunga.spell.event.SpellChecker;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Comparator;

import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Spell Check Dialog for use in the HTMLEditor
 * 
 * Fields:
 * dlgIsOpen- Is the dialog currently open.
 * nidLabel- Not In Dictionary Label.
 * nidText- Text With Word Not in dictionary.
 * changeToLabel- Change To Label.
 * changeToText- Proposed change from Suggestions.
 * suggestionList- List of Suggestions.
 * ignoreButton- Button to ignore current word.
 * ignoreAllButton- Button to ignore all subsequent occurrences of the word.
 * replaceButton- Replace Button.
 * addButton- Add Button to user dictionary.
 * suggestionLabel- Label for Suggestions.
 * closeButton- Close Button.
 * buttonListener- Button Listener.
 * mutex- Sync Object.
 * answered- Has the user answered the current word.
 * htmlEditor- The JBlog HTML Editor.
 * spellCheck- Interface into Jazzy spell check engine.
 * spellCheckerEvent- Spell Checker Event.
 * userDict- User Dictionary.
 */
public class SpellCheckDialog extends Dialog
{
    private Composite composite;

    private Label nidLabel;

    private Text nidText;

    private Label changeToLabel;

    private Text changeToText;

    private List suggestionList;

    private Button ignoreButton;

    private Button ignoreAllButton;

    private Button replaceButton;

    private Button addButton;

    private Label suggestionLabel;

    private Button closeButton;
    
    /**
     * Written on the UI thread by open() and read on the checking thread by processError, hence
     * volatile.
     */
    private volatile boolean dlgIsOpen=false;

    private SelectionListener buttonListener;

    /**
     * Monitor for the answered handshake: doWait sleeps on it and the button and shell-close
     * handlers notify it.
     */
    private Object mutex = new Object();

    /**
     * False while a word waits for the user. processError resets it before each wait, and
     * buttonClicked or handleShellCloseEvent set it true.
     */
    private volatile boolean answered=false;

    private final HTMLEditor htmlEditor;

    private SpellChecker spellCheck;

    /**
     * The word now awaiting an answer. It stays null until the checker reports its first error,
     * and the buttons do nothing while it is null.
     */
    private SpellCheckEvent spellCheckerEvent = null;

    /**
     * Stays null when the state directory can't be made, and create() then disables the Add
     * button.
     */
    private SpellDictionary userDict = null;
    
    
    public SpellCheckDialog(Shell parentShell, final HTMLEditor editor) throws IOException
    {
        super(parentShell);
        htmlEditor=editor;
        // The checker must exist before a listener can be attached to it.
        createSpellChecker();
        // Each spelling error the checker reports goes to processError, which does not return
        // until the user has answered.
        spellCheck.addSpellCheckListener(new SpellCheckListener()
        {
            public void spellingError(final SpellCheckEvent event)
            {
            	processError(event);
            }
        });
    }
    
    private void createSpellChecker() throws IOException, FileNotFoundException
    {
    	// The bundled word list is read as UTF-8, the encoding it is written in.
    	InputStream is =  JBEPlugin.getDefault().openStream(
    			new Path("dict/english.0"));
    	
    	Reader reader = new InputStreamReader(is, StandardCharsets.UTF_8);
    	SpellDictionary dictionary;
    	try
    	{
    		dictionary = new SpellDictionaryHashMap(reader);
    	} finally
    	{
    		// Closed in finally, so the stream is released whether or not loading the word list
    		// throws.
    		reader.close();
    	}
    	spellCheck = new SpellChecker(dictionary);
        
        File toFile = JBEPlugin.getDefault().getStateLocation().toFile();
    
        // The result of mkdirs is ignored; the exists and isDirectory check below decides whether
        // a user dictionary is set up.
        toFile.mkdirs();

        if (toFile.exists() && toFile.isDirectory())
        {
            File userDictFile = new File(toFile, "user.dict");
            
            // createNewFile makes the file only when it is absent, so words added in earlier
            // sessions are kept.
            userDictFile.createNewFile();
            
            userDict = new GenericSpellDictionary(userDictFile);
            spellCheck.setUserDictionary(userDict);
        }

    }

    @Override
    protected Control createDialogArea(Composite parent)
    {
        composite = (Composite) super.createDialogArea(parent);

        // Two columns: createC1 fills the left one with the word fields and suggestions, and
        // createC2 fills the right one with the action buttons.
        composite.setLayout(new GridLayout(2, false));

        // One listener serves all five buttons, and buttonClicked tells them apart by event
        // source.
        buttonListener = new SelectionListener()
        {
            public void widgetSelected(SelectionEvent e)
            {
                buttonClicked(e);
            }

            public void widgetDefaultSelected(SelectionEvent e)
            {
                buttonClicked(e);
            }
        };

        createC1();
        createC2();

        return composite;
    }

    private void createC2()
    {
        Composite c2 = new Composite(composite, SWT.NONE);
        c2.setLayout(new GridLayout(1, false));
        c2.setLayoutData(UIUtil.createGridData(GridData.FILL,
                GridData.FILL, true, true));

        // Empty label used as a spacer above Ignore.
        new Label(c2, SWT.NONE).setLayoutData(UIUtil.createGridData(
                GridData.FILL, GridData.FILL, true,
                false));
        ignoreButton = new Button(c2, SWT.PUSH);
        ignoreButton.setText("Ignore");
        ignoreButton.addSelectionListener(buttonListener);
        ignoreButton.setLayoutData(UIUtil.createGridData(
                GridData.FILL, GridData.CENTER, true, false));
        ignoreAllButton = new Button(c2, SWT.PUSH);
        ignoreAllButton.setText("Ignore All");
        ignoreAllButton.addSelectionListener(buttonListener);
        ignoreAllButton.setLayoutData(UIUtil.createGridData(
                GridData.FILL, GridData.CENTER, true, false));
        replaceButton = new Button(c2, SWT.PUSH);
        replaceButton.setText("Replace");
        replaceButton.addSelectionListener(buttonListener);
        replaceButton.setLayoutData(UIUtil.createGridData(
                GridData.FILL, GridData.CENTER, true, false));
        addButton = new Button(c2, SWT.PUSH);
        addButton.setText("Add");
        addButton.addSelectionListener(buttonListener);
        addButton.setLayoutData(UIUtil.createGridData(
                GridData.FILL, GridData.CENTER, true, false));
        // A second spacer separates Close from the four answer buttons.
        new Label(c2, SWT.NONE).setLayoutData(UIUtil.createGridData(
                GridData.FILL, GridData.FILL, true,
                false));
        closeButton = new Button(c2, SWT.PUSH);
        closeButton.setText("Close");
        closeButton.addSelectionListener(buttonListener);
        // Grabbing the extra vertical space with bottom alignment keeps Close at the bottom of the
        // column.
        closeButton.setLayoutData(UIUtil.createGridData(
                GridData.FILL, SWT.BOTTOM, true, true));
    }

    private void createC1()
    {
        Composite c1 = new Composite(composite, SWT.NONE);
        c1.setLayout(new GridLayout(1, false));
        GridData layoutData = UIUtil.createGridData(GridData.FILL,
                GridData.FILL, true, true);
        // A fixed width hint keeps the column from resizing to fit each new word.
        layoutData.widthHint=200;
		c1.setLayoutData(layoutData);

        nidLabel = new Label(c1, SWT.NONE);
        nidLabel.setText("Not in dictionary:");
        nidLabel.setLayoutData(UIUtil.createGridData(
                SWT.LEFT, GridData.CENTER, false, false));

        // Read-only because Add stores the text of this field, so it keeps the word exactly as the
        // checker flagged it.
        nidText = new Text(c1, SWT.BORDER|SWT.READ_ONLY);
        nidText.setLayoutData(UIUtil.createGridData(
                GridData.FILL, GridData.CENTER, true, false));

        changeToLabel = new Label(c1, SWT.NONE);
        changeToLabel.setText("Change To:");
        changeToLabel.setLayoutData(UIUtil.createGridData(
                SWT.LEFT, GridData.CENTER, true, false));

        // Editable, so the user can type a correction of their own; Replace uses whatever is here.
        changeToText = new Text(c1, SWT.BORDER);
        changeToText.setLayoutData(UIUtil.createGridData(
                GridData.FILL, GridData.CENTER, true, false));

        suggestionLabel = new Label(c1, SWT.NONE);
        suggestionLabel.setText("Suggestions:");
        suggestionLabel.setLayoutData(UIUtil.createGridData(
                SWT.LEFT, GridData.CENTER, true, false));

        suggestionList = new List(c1, SWT.V_SCROLL | SWT.H_SCROLL
                | SWT.BORDER | SWT.SINGLE);
        GridData listData = UIUtil.createGridData(GridData.FILL,
                GridData.FILL, true, true);
        listData.widthHint=200;
        suggestionList
                .setLayoutData(listData);
        suggestionList.addSelectionListener(new SelectionListener()
        {

            public void widgetSelected(SelectionEvent e)
            {
                // The list is SWT.SINGLE, so there is at most one selected item, and it is copied
                // into Change To.
                changeToText.setText(suggestionList.getSelection()[0]);
            }

            public void widgetDefaultSelected(SelectionEvent e)
            {

            }

        });

    }

    protected void configureShell(Shell newShell)
    {
        super.configureShell(newShell);
        newShell.setText("Spelling");
    }

    @Override
    protected void okPressed()
    {
        super.okPressed();
    }

    /**
     * Replaces the standard OK and Cancel bar with an empty zero-size composite, so the dialog is
     * answered only through the buttons made in createC2.
     */
    protected Control createButtonBar(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        composite.setLayout(layout);
        GridData data = new GridData();
        data.heightHint = 0;
        data.widthHint = 0;
        composite.setLayoutData(data);
        return composite;
    }

    @Override
    public void create()
    {
        // super.create builds the widgets. The event check below then fills them, because
        // processError stores the event before it asks for the dialog to open.
        super.create();
         changeToText.setFocus();
        
        if (spellCheckerEvent != null)
        {
            final String invalidWord = spellCheckerEvent.getInvalidWord();

            fillValues(invalidWord, spellCheckerEvent.getSuggestions());

            final int position = spellCheckerEvent.getWordContextPosition();
            selectWord(position, invalidWord);
        }

        // Add has nowhere to save to without a user dictionary.
        addButton.setEnabled(userDict != null);

    }

    /**
     * Posted to the UI thread so it can be called from the checking thread. position is the word's
     * offset in the checker's context text, and the selection spans the word's length.
     */
    private void selectWord(final int position, final String word)
    {
        Display display = UIUtil.getDisplay();
        display.asyncExec(new Runnable()
        {
            public void run()
            {
                htmlEditor.selectAndReveal(position, word.length());
            }
        });
    }

    /**
     * Runs on the UI thread. It sorts the suggestion list in place by spelling, lists the words
     * and preselects the one with the lowest cost.
     */
    private void fillValues(final String invalidWord,
            final java.util.List<Word> suggestions)
    {
        Display display = UIUtil.getDisplay();
        display.asyncExec(new Runnable()
        {
            public void run()
            {
                nidText.setText(invalidWord);
                suggestionList.setItems(new String[0]);
                Comparator<Word> c = new Comparator<Word>()
                {
                    public int compare(Word o1, Word o2)
                    {
                        if (o1 == null)
                            return -1;
                        if (o2 == null)
                            return 1;

                        return o1.getWord().compareTo(o2.getWord());
                    }
                };

                Collections.sort(suggestions, c);

                String select = null;
                int minCost = Integer.MAX_VALUE;
                for (Word word : suggestions)
                {
                    suggestionList.add(word.getWord());

                    // With <= the last of the equally cheapest words in spelling order wins. For
                    // bat (cost 2), car (3) and cat (2), "cat" is chosen.
                    if (word.getCost() <= minCost)
                    {
                        select = word.getWord();
                        minCost = word.getCost();
                    }

                }

                if (select != null)
                {
                    suggestionList.setSelection(new String[] { select });
                    changeToText.setText(select);
                } else
                {
                    changeToText.setText(invalidWord);
                }
            }
        });

    }

    /**
     * Gives callers the checker whose listener is wired to this dialog.
     */
    public SpellChecker getSpellChecker()
    {
        return spellCheck;
    }

    @Override
    public int open()
    {
        // Set before super.open() because open() blocks in the event loop until the dialog closes.
        // processError reads this flag to refresh an open dialog instead of opening it.
        dlgIsOpen=true;
        int result = super.open();
        // Cleared once the dialog closes, so the next error opens a new dialog.
        dlgIsOpen=false;
        return result;
    }

    /**
     * Runs on the checking thread. answered is reset first so that the wait at the end ends only
     * on an answer to this word.
     */
    private void processError(final SpellCheckEvent event)
    {
        spellCheckerEvent = event;
        answered = false;

        if (!dlgIsOpen)
        {
            // Posted asynchronously so this thread goes straight on to doWait while open() runs on
            // the UI thread. create() then fills the dialog from spellCheckerEvent.
            UIUtil.getDisplay().asyncExec(new Runnable()
            {
                public void run()
                {
                    open();
                }
            });
        } else
        {
            // The dialog is already shown, so its fields and the editor selection are refreshed
            // for the new word.
            String invalidWord = event.getInvalidWord();
            fillValues(invalidWord, event.getSuggestions());
            selectWord(spellCheckerEvent.getWordContextPosition(), invalidWord);
        }
        
        // Blocks the checker thread until a button or shell close has answered the word, also when
        // the answer came before the wait starts.
        doWait();
    }

    protected void buttonClicked(SelectionEvent e)
    {
        // Before the first error there is no event to answer and no thread waiting.
        if(spellCheckerEvent==null)
            return;
        
        if (e.getSource() == ignoreButton)
        {
            // Ignore passes false and Ignore All passes true, which decides whether later
            // occurrences of the word are ignored too.
            spellCheckerEvent.ignoreWord(false);
        } else if (e.getSource() == replaceButton)
        {
            // Replace uses the current Change To text, whether it was picked from the list or
            // typed.
            spellCheckerEvent.replaceWord(changeToText.getText(), false);
        } else if (e.getSource() == ignoreAllButton)
        {
            spellCheckerEvent.ignoreWord(true);
        } else if (e.getSource() == addButton)
        {
            spellCheckerEvent.addToDictionary(nidText.getText());
        } else if (e.getSource() == closeButton)
        {
            // After cancelling the check, close() ends open(), which clears dlgIsOpen.
            spellCheckerEvent.cancel();
            close();
        }
        
        // Each button, including Close, releases the waiting thread, which returns to the checker
        // with the choice recorded in the event.
        synchronized (mutex)
        {
            answered = true;
            mutex.notifyAll();
        }
    }

    /**
     * The loop returns at once if answered is already true and waits again after a spurious
     * wakeup. An interrupt leaves the loop, possibly with answered still false.
     */
    private void doWait()
    {
        synchronized (mutex)
        {
            try
            {
                while (!answered)
                    mutex.wait();
            } catch (InterruptedException e)
            {
            }
        }
    }

    /**
     * Closing the window through its own controls cancels the check and releases the waiting
     * thread, as Close does, before super closes the shell.
     */
    @Override
    protected void handleShellCloseEvent()
    {
        if (spellCheckerEvent != null)
        {
            spellCheckerEvent.cancel();
        }

        synchronized (mutex)
        {
            answered = true;
            mutex.notifyAll();
        }
        
        super.handleShellCloseEvent();
    }
    
}
