/*
 * Base for loaders whose data is a list: subclasses supply sort, add appends to the loaded list,
 * and getCount reports its size, or zero while nothing is loaded.
 */
package com.example.aa.framework.content;

import android.content.Context;
import android.net.Uri;

import java.util.List;

public abstract class BaseAdapterLoader<T> extends BaseLoader<List<T>> {
	
    protected int mSort;
    protected int mSortGroup;
    protected int mSortOrder;

    public BaseAdapterLoader(Context context, Uri uri) {
        super(context, uri);
    }
    
    public abstract void sort(List<T> list, int sort, boolean asc);
    
	public void add(T item) {
		mData.add(item);
	}

	@Override
	public int getCount() {
		return mData != null ? mData.size() : 0;
	}
	
}
