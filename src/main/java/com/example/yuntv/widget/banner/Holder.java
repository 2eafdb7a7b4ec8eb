package com.example.yuntv.widget.banner;

import android.content.Context;
import android.view.View;

/**
 * One banner page: createView makes the page's view once, UpdateUI fills it with that page's data.
 */
public interface Holder<T> {
    View createView(Context context);

    void UpdateUI(Context context, int position, T data);
}
