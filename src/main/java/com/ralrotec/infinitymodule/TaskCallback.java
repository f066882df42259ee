/*
 * Receives network state, progress codes, result codes and a completion signal from a background
 * task.
 */
package com.ralrotec.infinitymodule;

import android.net.NetworkInfo;

public interface TaskCallback<T> {
    NetworkInfo getNetworkInfo();

    void onProgress(int progressCode, int percentComplete);

    void onResult(T result, int resultCode);

    void onFinished();
}
