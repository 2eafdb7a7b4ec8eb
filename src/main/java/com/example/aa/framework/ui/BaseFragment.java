/*
 * Fragment base that drives a single loader with id 0 and acts as its callbacks. Subclasses set up
 * in onInitialize and must return a BaseLoader from onCreateLoader. onActivityCreated then starts
 * the loader, and reload restarts it.
 */
package com.example.aa.framework.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.view.LayoutInflater;

import com.example.aa.framework.Constants;
import com.example.aa.framework.content.BaseLoader;
import com.example.aa.framework.util.LogUtils;

public abstract class BaseFragment<T, D> extends Fragment implements LoaderManager.LoaderCallbacks<D>, Constants {
    protected LayoutInflater mInflater;
    private BaseLoader<D> mLoader;
    protected int mCachePolicy = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (mInflater == null) {
            mInflater = LayoutInflater.from(getActivity());
        }


    }

    protected abstract void onInitialize(Bundle savedInstanceState);

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        onInitialize(savedInstanceState);
        // initLoader reuses an existing loader with id 0 across recreation and calls
        // onCreateLoader only when none exists; the cast requires it to be a BaseLoader.
        mLoader = (BaseLoader<D>)getLoaderManager().initLoader(0, null, this);
        LogUtils.logi("initLoader");
    }

    protected void reload() {
        if (mLoader != null) {
            // restartLoader drops the current loader and calls onCreateLoader again for a fresh
            // one; mLoader is left as it was.
            getLoaderManager().restartLoader(0, null, this);
            LogUtils.logi("restartLoader");
        } else {
            LogUtils.logi("mLoader is null， reload failure.");
        }
    }
}
