/*
 * Loader that performs one HTTP request through HttpUtils and parses the JSON response into the
 * Type given at construction. Method, body and cache policy are fixed when it is built; the
 * shorter constructors send a GET with no body and cache policy 0 or the given one. Any exception
 * from the request or the parsing is printed, and the loader then delivers null.
 */
package com.example.aa.framework.content;

import android.content.Context;
import android.net.Uri;

import com.example.aa.framework.util.HttpUtils;
import com.example.aa.framework.util.JsonUtils;
import com.google.api.client.http.HttpContent;
import com.google.api.client.json.JsonObjectParser;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.nio.charset.Charset;

public class HttpLoader<D> extends BaseLoader<D> {

    private String mRequestMethod = "GET";
    private HttpContent mContent;
    private int mCachePolicy;
    private Type mDataType;

    public HttpLoader(Context context, String requestMethod, String uri, HttpContent content, int cachePolicy, Type dataType) {
        super(context, Uri.parse(uri));
        mRequestMethod = requestMethod;
        mContent = content;
        mCachePolicy = cachePolicy;
        mDataType = dataType;
    }

    public HttpLoader(Context context, String uri, Type dataType) {
        this(context, "GET", uri, null, 0, dataType);
    }

    public HttpLoader(Context context, String uri, int cachePolicy, Type dataType) {
        this(context, "GET", uri, null, cachePolicy, dataType);
    }

    @SuppressWarnings("unchecked")
    protected D onParse(InputStream in) throws Exception {
        // Decodes with the platform default charset. The cast to D is unchecked because of
        // erasure, so a mismatched mDataType only shows up when the caller uses the result.
        return (D) new JsonObjectParser(JsonUtils.JSON_FACTORY).parseAndClose(in, Charset.defaultCharset(), mDataType);
    }

    @Override
    public D loadInBackground() {
        try {
            return onParse(new HttpUtils().execute(mRequestMethod, mUri.toString(), mContent, mCachePolicy));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
