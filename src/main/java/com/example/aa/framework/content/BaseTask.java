/*
 * AsyncTask base that loads data from mUri in the background; subclasses may read the execute
 * arguments in onGetParams and turn the fetched content into a result in one of two onParse
 * overloads. http and https URIs are fetched with HttpUtils and parsed from the stream, and file
 * URIs are parsed from the File. Other schemes, IO errors and cancellation yield null.
 */
package com.example.aa.framework.content;

import android.net.Uri;
import android.os.AsyncTask;

import com.example.aa.framework.util.HttpUtils;
import com.example.aa.framework.util.LogUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public abstract class BaseTask<D> extends AsyncTask<Object, Integer, D> {
    protected Uri mUri;

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected D doInBackground(Object... params) {
        if (!isCancelled()) {
            onGetParams(params);

            // mUri must be set before this point, either by a subclass constructor or in
            // onGetParams.
            String scheme = mUri.getScheme();

            if ("http".equals(scheme) || "https".equals(scheme)) {
                try {
                    // params[1] is cast to Integer as the cache policy, so execute needs at least
                    // two arguments with an Integer second; otherwise the index or the cast
                    // throws.
                    return onParse(new HttpUtils().execute("GET", mUri.toString(), null, (Integer) params[1]));
                } catch (IOException e) {
                }
            } else if ("file".equals(scheme)) {
                return onParse(new File(mUri.getPath()));
            } else {
                LogUtils.loge("BaseTask - Unknown scheme: " + scheme);
            }
        }

        return null;
    }

    protected void onGetParams(Object... params) {
    }

    protected abstract D onParse(InputStream inputStream) throws IOException;

    protected abstract D onParse(File file);

    @Override
    protected void onProgressUpdate(Integer... values) {
    }

    @Override
    protected void onPostExecute(D data) {
        if (isCancelled()) {
        }
    }

    public Uri getUri() {
        return mUri;
    }
}
