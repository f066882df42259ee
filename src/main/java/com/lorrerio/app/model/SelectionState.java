/*
 * Holds one selected index in a static field, shared by every instance.
 */
package com.lorrerio.app.model;

public class SelectionState {
    private static int selectedIndex;

    public static int getSelectedIndex(){
        return selectedIndex;
    }
    public void setSelectedIndex(int index){
        selectedIndex = index;
    }

}
