package com.ralrotec.uicomponent;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Table view whose text, header, selection, insertion and deletion overrides do nothing. It has
 * nothing to redo and reports itself as never focused.
 */
public class DictionaryDisplayView extends TableEditorView {
    public DictionaryDisplayView(Context context) {
        super(context);
    }
    public DictionaryDisplayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public DictionaryDisplayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    void init() {
        super.init();
    }

    @Override
    public boolean redo() {
        return false;
    }
    @Override
    public void setText(String text) {
    }
    @Override
    public void setHeader(String title) {
    }
    @Override
    public boolean isFocused() {
        return false;
    }

    @Override
    public void selectRangeWithFlag(int start, int length, boolean flag) {
    }

    @Override
    public void insertObject(Object obj, boolean nextLine, boolean append) {
    }

    @Override
    public void deleteForward() {
    }
}
