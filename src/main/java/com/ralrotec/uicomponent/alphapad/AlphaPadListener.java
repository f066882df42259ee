package com.ralrotec.uicomponent.alphapad;

import android.view.View;

import java.util.ArrayList;

/**
 * Receives commands and submitted selections from the alpha pad.
 */
public interface AlphaPadListener
{
    boolean onCommand(Object source, Object data, String cmd);

    /**
     * Receives the 1-based row and column picked on the table tab, in that order.
     */
    void onSubmit(ArrayList list);

    boolean onAction(Object data);

    boolean onKeyClick(Object data, View view);
}
