/*
 * Colours Java-like source as it is edited. After every text change the whole text is rescanned:
 * all foreground colour spans are removed, then each of four patterns is run in a fixed order, and
 * every match gets a new span. Strings that are never closed are coloured to the end of their
 * line.
 */
package com.bralelio.code.two.widgets;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Code editor: colours keywords, string and char literals, numbers and comments as the text
 * changes. The colours are spans only, so getCleanText() is the text as typed.
 */
public class SyntaxHighlightEditor extends AppCompatEditText {

    /**
     * The \b boundaries keep whole words only, so "integer" is not coloured for "int", and
     * "format" is not coloured for "for".
     */
    private static final Pattern KEYWORDS = Pattern.compile("\\b(abstract|boolean|break|byte|case|catch|char|class|continue|default|do|double|else|extends|final|finally|float|for|if|implements|import|instanceof|int|interface|long|new|null|package|private|protected|public|return|short|static|super|switch|synchronized|this|throw|throws|true|false|try|void|while)\\b");
    /**
     * Digits with an optional fraction and one optional suffix letter, as in "3.5f" or "10L". The
     * leading \b makes "x1" not match, because there is no word boundary between x and 1.
     */
    private static final Pattern NUMBERS = Pattern.compile("\\b\\d+(\\.\\d+)?[fFdDlL]?\\b");
    // Strings and comments last, so they paint over any keyword inside them.
    private static final Pattern STRINGS = Pattern.compile("\"(?:\\\\.|[^\"\\\\\\n])*+\"?|'(?:\\\\.|[^'\\\\\\n])*+'?");
    private static final Pattern COMMENTS = Pattern.compile("//[^\\n]*|/\\*.*?(?:\\*/|\\z)", Pattern.DOTALL);

    /**
     * Only the XML-inflation constructor exists, so the highlighting watcher is attached whenever
     * the editor comes from a layout.
     */
    public SyntaxHighlightEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // setSpan changes no characters, so the spans set here do not fire this watcher
                // again.
                highlight(s);
            }
        });
    }

    private void highlight(Editable text) {
        // Removing every old span first means colours left from deleted or edited text cannot
        // linger. It also removes foreground colour spans that any other code may have set.
        for (ForegroundColorSpan span : text.getSpans(0, text.length(), ForegroundColorSpan.class)) {
            text.removeSpan(span);
        }
        color(text, KEYWORDS, Color.rgb(0x00, 0x33, 0xb3));
        color(text, NUMBERS, Color.rgb(0x17, 0x50, 0xeb));
        color(text, STRINGS, Color.rgb(0x06, 0x7d, 0x17));
        color(text, COMMENTS, Color.GRAY);
    }

    private void color(Editable text, Pattern pattern, int color) {
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            // EXCLUSIVE_EXCLUSIVE stops characters typed at a match's edges from taking on its
            // colour before the next rescan.
            text.setSpan(new ForegroundColorSpan(color), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /** The code without its highlighting. */
    public String getCleanText() {
        return getText().toString();
    }
}
