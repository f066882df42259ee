/*
 * Downloads one URL with a GET request on a background thread, parses the body as a JSON object
 * and reports to a TaskCallback. onPreExecute checks connectivity first and cancels the task when
 * there is no connected Wi-Fi or mobile network. doInBackground runs downloadUrl and readStream,
 * wraps the parsed object or any exception in a FetchResult, and publishes progress codes along
 * the way. onResult codes are 0 for success, -1 for an error and 1 for no network or a cancelled
 * task.
 */
package com.ralrotec.infinitymodule;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class HttpFetchTask extends AsyncTask<String, Integer, HttpFetchTask.FetchResult> {
    /**
     * Holds either json with a message or an error. The error constructor leaves message and json
     * null.
     */
    static class FetchResult {
        public String message;
        public Exception error;
        public JSONObject json;

        public FetchResult(JSONObject json)
        {
            this("OK", json);
        }

        public FetchResult(String msg, JSONObject json)
        {
            message = msg;
            this.json = json;
        }

        public FetchResult(Exception error)
        {
            this.error = error;
        }
    }

    private TaskCallback<FetchResult> callback;
    /**
     * Last published percentage: 0 at first, 50 after the body is read and 100 after parsing.
     * Failure reports reuse it to show how far the fetch got.
     */
    private int progress;

    public HttpFetchTask(TaskCallback<FetchResult> callback)
    {
        setCallback(callback);
    }

    public void setCallback(TaskCallback<FetchResult> callback)
    {
        this.callback = callback;
    }

    @Override
    protected void onPreExecute()
    {
        if (callback != null) {
            NetworkInfo networkInfo = callback.getNetworkInfo();

            if (networkInfo == null || !networkInfo.isConnected() ||
                    (networkInfo.getType() != ConnectivityManager.TYPE_WIFI
                    && networkInfo.getType() != ConnectivityManager.TYPE_MOBILE))
            {
                // This path calls onResult with code 1 directly. The later onCancelled receives a
                // null result, which deliverCancel ignores, so no onFinished follows.
                FetchResult result = new FetchResult("No Network Connection!", null);

                callback.onResult(result, 1);
                cancel(true);
            }
        }
    }

    @Override
    protected FetchResult doInBackground(String... urls)
    {
        // Only urls[0] is fetched. A cancelled task or a missing URL yields null.
        if (isCancelled() || urls == null || urls.length <= 0)
            return null;

        FetchResult result;
        String urlString = urls[0];

        try {
            URL url = new URL(urlString);
            String resultString = downloadUrl(url);

            if (resultString != null) {
                JSONObject jsonObject = new JSONObject(resultString);

                result = new FetchResult(jsonObject);
                progress = 100;
                publishProgress(3, progress);
            }
            else {
                throw new IOException("No response received.");
            }
        } catch(Exception exception) {
            result = new FetchResult(exception);
            // Example: a JSON syntax error after a full read publishes (-1, 50).
            publishProgress(-1, progress);
        }

        return result;
    }

    @Override
    protected void onProgressUpdate(Integer... progress)
    {
        reportProgress(progress);
    }

    @Override
    protected void onPostExecute(FetchResult result)
    {
        deliverResult(result);
    }

    @Override
    protected void onCancelled(FetchResult result)
    {
        deliverCancel(result);
    }

    protected void deliverResult(FetchResult result)
    {
        // A null result, as from an empty URL list, produces no callback at all, not even
        // onFinished.
        if (result == null || this.callback == null) return;

        if (result.error != null) {
            callback.onResult(result, -1);
        } else {
            callback.onResult(result, 0);
        }
        callback.onFinished();
    }

    protected void deliverCancel(FetchResult result)
    {
        if (result == null || callback == null) return;

        if (result.error != null) {
            callback.onResult(result, -1);
        } else {
            callback.onResult(result, 1);
        }

        callback.onFinished();
    }

    protected void reportProgress(Integer... progress)
    {
        if (callback == null) return;

        // A one-value update such as publishProgress(0) reports percentage 0, and progress[0] is
        // always the stage code.
        int percentage = progress.length == 2 ? progress[1] : 0;

        callback.onProgress(progress[0], percentage);
    }

    private String downloadUrl(URL url) throws IOException
    {
        InputStream stream = null;
        HttpURLConnection urlConnection = null;
        String result = null;

        try {
            urlConnection = (HttpURLConnection) url.openConnection();

            // Connecting and reading each time out after 3000 ms, and a timeout reaches
            // doInBackground as an exception that becomes a -1 result.
            urlConnection.setReadTimeout(3000);
            urlConnection.setConnectTimeout(3000);
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoInput(true);
            urlConnection.connect();
            publishProgress(0);

            int responseCode = urlConnection.getResponseCode();

            // Any status other than 200 becomes an IOException and so an error result.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP error code: " + responseCode);
            }

            stream = urlConnection.getInputStream();
            publishProgress(1, progress);

            if (stream != null) {
                result = readStream(stream);
                progress = 50;
                publishProgress(2, progress);
            }

            return result;
        } finally {
            // This finally block runs on success and on every exception, so the stream is closed
            // and the connection released either way.
            if (stream != null) {
                stream.close();
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    public String readStream(InputStream stream) throws IOException
    {
        // Decodes as UTF-8 whatever charset the response declares, appending chunks of up to 2048
        // chars until read returns -1.
        Reader reader = new InputStreamReader(stream, "UTF-8");
        final int bufferLen = 2048;
        char[] rawBuffer = new char[bufferLen];
        StringBuffer buffer = new StringBuffer();
        int readSize;

        while ((readSize = reader.read(rawBuffer)) > -1) {
            buffer.append(rawBuffer, 0, readSize);
        }

        return buffer.toString();
    }
}
