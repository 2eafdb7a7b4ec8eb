package com.example.aa.framework.content;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.AsyncTaskLoader;

/**
 * Keeps the last delivered data: a restart hands it back at once, and loads again only when there
 * is none or the content changed.
 */
public abstract class BaseLoader<D> extends AsyncTaskLoader<D> {
    protected Uri mUri;
    protected D mData;

    public BaseLoader(Context context, Uri uri) {
        super(context);
        mUri = uri;
    }

    @Override
    public void deliverResult(D data) {
        if (isReset()) {
            return;
        }
        mData = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        if (mData != null) {
            deliverResult(mData);
        }
        if (takeContentChanged() || mData == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        mData = null;
    }

    public int getCount() {
        return mData != null ? 1 : 0;
    }
}
