/*
 * Parses a raw resource of entries written as "key" = "value"; into a key-to-value map. load reads
 * it line by line, and processLine skips blank lines and sends the rest through a small state
 * machine. Its states are NONE, inside a block comment and inside a multiline value. A one-line
 * entry is parsed at once by Entry. A value ending in a backslash is gathered into the pending
 * Entry until a closing line arrives. Entry.parse strips the outer quotes and semicolon, splits at
 * the " = " separator and unescapes \" and \n.
 */
package com.ralrotec.language;

import android.content.Context;
import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

public class LanguageReader {

    /**
     * Holds one entry's raw text and parses it lazily, once, on the first getKey or getValue call.
     */
    protected static class Entry {

        protected java.lang.StringBuilder buffer;
        protected String key;
        protected String value;
        protected boolean parsed;

        public
        Entry() {

            this("");
        }

        public
        Entry(String str) {

            buffer = new StringBuilder(100);
            buffer.append(str);
            parsed = false;
        }

        /**
         * Overwrites the line's last character with a newline: a trailing backslash becomes the
         * line break, and the closing ';' becomes a newline that parse later strips with the
         * quote.
         */
        public void
        appendLine(String str) {

            buffer.append(str);
            int len = buffer.length();
            buffer.setCharAt(len-1, '\n');
        }

        public String
        getKey() {

            if (!parsed)
                parse();
            return key;
        }

        public String
        getValue() {

            if (!parsed)
                parse();
            return value;
        }

        protected void
        parse() {

            final String ESCAPED_QUOTE = "\\\"";
            final String LINE_BREAK = "\\n";

            // Lines "a" = "x\ and y"; give "a" = "x, newline, y" and a newline. After these
            // deletions the text is a" = "x, newline, y; the separator is at 1, so key is "a" and
            // value starts 5 characters later as x, newline, y.
            buffer.deleteCharAt(0); // first “

            buffer.deleteCharAt(buffer.length()-1); // last “;
            buffer.deleteCharAt(buffer.length()-1);

            int pos = findSeparator();
            if (pos == -1)
                throw new IllegalArgumentException("Non equal sign found!");

            int nmatch;
            while(true) {
                nmatch = buffer.indexOf(ESCAPED_QUOTE);
                if (nmatch == -1)
                    break;
                buffer.deleteCharAt(nmatch);
                // Each removal before the separator shifts it one place left, so pos is moved to
                // keep pointing at it.
                if (nmatch < pos)
                    pos--;
            }
            while(true) {
                nmatch = buffer.indexOf(LINE_BREAK);
                if (nmatch == -1)
                    break;
                buffer.replace(nmatch, nmatch + 2, "\n");
                if (nmatch < pos)
                    pos--;
            }
            key = buffer.substring(0, pos);
            value = buffer.substring(pos +5);
            parsed = true;
        }

        protected int
        findSeparator() {

            // The five-character quote, space, equals, space, quote sequence; parse skips exactly
            // these 5 characters.
            return buffer.indexOf("\" = \"");
        }
    }

    protected String state;
    /**
     * Parallel to values in file order; a repeated key appears in both lists twice while map keeps
     * its last value.
     */
    protected ArrayList<String> keys;
    protected ArrayList<String> values;
    protected HashMap<String, String> map;
    protected Context context;
    protected int resourceId;

    protected Entry pending;

    /**
     * Character buffer size for the BufferedReader; 256000 by default.
     */
    protected int bufferSize;

    public
    LanguageReader(Context ctx, int rsrcId) {

        this(ctx, rsrcId, 256000);
    }

    public
    LanguageReader(Context ctx, int rsrcId, int sz) {

        resourceId = rsrcId;
        context = ctx;
        bufferSize = sz;
        map = new HashMap<>();
        keys = new ArrayList<>();
        values = new ArrayList<>();
    }

    /**
     * Resets all collections first, so a reader can be loaded again. The stream is closed even
     * when parsing throws.
     */
    public void
    load() throws IOException {

        state = "NONE";
        map.clear();
        keys.clear();
        values.clear();

        Resources res = context.getResources();
        InputStream in = res.openRawResource(resourceId);
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in), bufferSize);
            String line;
            while ((line = reader.readLine()) != null)
                processLine(line);
        } finally {
            in.close();
        }

    }

    public HashMap<String, String>
    getMap() {

        return map;
    }

    protected void
    processLine(String line) {

        if (isBlank(line))
            return;

        switch(state) {
            case "NONE":
                processNone(line);
                break;
            case "Multiline comments":
                processComments(line);
                break;
            case "Multiline value":
                processMultiline(line);
                break;
            default:
                break;
        }
    }

    protected void
    processNone(String line) {

        if (isCommentLine(line)) {
            return;
        }
        if (isCommentStart(line)) {
            state = "Multiline comments";
            return;
        }
        if (isMultilineStart(line)) {
            state = "Multiline value";
            pending = new Entry();
            pending.appendLine(line);
            return;
        }
        // Any other non-blank line is taken as a complete single-line entry.
        pending = new Entry(line);
        addEntry(pending.getKey(), pending.getValue());
    }

    protected void
    processComments(String line) {

        if (isCommentStart(line))
            return;
        if (isCommentEnd(line))
            state = "NONE";
    }

    protected void
    processMultiline(String line) {

        pending.appendLine(line);
        if (isValueEnd(line)) {
            state = "NONE";
            addEntry(pending.getKey(), pending.getValue());
        }
    }

    protected boolean
    isBlank(String line) {

        if (line.length() == 0)
            return true;
        for (int i=0 ; i<line.length(); i++) {
            if (line.charAt(i) != ' ' && line.charAt(i) != '\t')
                return false;
        }
        return true;
    }

    protected boolean
    isCommentLine(String line) {

        // True for a // line or a block comment that opens and closes on one line.
        return line.charAt(0) == '/' && line.charAt(1) == '/' ||
                isCommentStart(line) && isCommentEnd(line);
    }

    protected boolean
    isCommentStart(String line) {

        return line.charAt(0) == '/' && line.charAt(1) == '*';
    }

    protected boolean
    isMultilineStart(String line) {

        return line.charAt(0) == '"' && line.charAt(line.length()-1) == '\\';
    }

    protected boolean
    isCommentEnd(String line) {

        int len = line.length();
        return len >= 2 && line.charAt(len-2) == '*' && line.charAt(len-1) == '/';
    }

    protected boolean
    isValueEnd(String line) {

        // The closing line of a multiline value must not start with a quote and must end with a
        // quote and a semicolon.
        int len = line.length();
        return line.charAt(0) != '"' && line.charAt(len-2) == '"' && line.charAt(len-1) == ';';
    }

    protected void
    addEntry(String key, String value) {

        map.put(key, value);
        keys.add(key);
        values.add(value);
    }
}
