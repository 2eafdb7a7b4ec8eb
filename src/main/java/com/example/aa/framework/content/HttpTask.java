/*
 * BaseTask that replaces the scheme dispatch with a single HTTP request built from the
 * constructor's method, body and cache policy, and parses the response with onParse(InputStream).
 * Execute arguments reach only onGetParams. An IOException is logged and yields null.
 */
package com.example.aa.framework.content;

import android.net.Uri;

import com.example.aa.framework.util.HttpUtils;
import com.example.aa.framework.util.LogUtils;
import com.google.api.client.http.HttpContent;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public abstract class HttpTask<D> extends BaseTask<D> {

    private String mRequestMethod = "GET";
    private HttpContent mContent;
    private int mCachePolicy;

    public HttpTask(String requestMethod, String uri, HttpContent content, int cachePolicy) {
        mRequestMethod = requestMethod;
        // Set here because doInBackground reads mUri without any scheme check.
        mUri = Uri.parse(uri);
        mContent = content;
        mCachePolicy = cachePolicy;
    }

    public HttpTask(String uri, int cachePolicy) {
        this("GET", uri, null, cachePolicy);
    }

    @Override
    protected D doInBackground(Object... params) {
        if (!isCancelled()) {
            onGetParams(params);

            try {
                return onParse(new HttpUtils().execute(mRequestMethod, mUri.toString(), mContent, mCachePolicy));
            } catch (IOException e) {
                LogUtils.loge("HttpTask: " + e.toString());
            }
        }

        return null;
    }
    
    public void download(String localFilePath){
    	super.execute();
    }
    
    public void upload(File file, HashMap<String,String> param){
    	super.execute();
    }
}
