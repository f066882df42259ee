/*
 * Empty support-library Fragment with only a no-argument constructor.
 */
package com.calbelix.base;

import android.annotation.SuppressLint;
import android.support.v4.app.Fragment;

@SuppressLint("ValidFragment")
public class PlaceholderFragment extends Fragment {

    public PlaceholderFragment() {
    }


}
