/*
 * ArrayAdapter that also keeps paging state for subclasses: the current page starting at 1, a page
 * count defaulting to 0, and next/previous strings that only subclasses can reach.
 */
package com.example.aa.framework.widget;

import android.content.Context;
import android.widget.ArrayAdapter;

public class PaginationAdapter<T> extends ArrayAdapter<T> {
  protected int mPage = 1;
  protected String mNext;
  protected String mPrevious;
  protected int mPageCount;

  public PaginationAdapter(Context context, int resource) {
    super(context, resource);
  }

  public int getPage() {
    return mPage;
  }

  public void setPage(int page) {
    this.mPage = page;
  }

  public int getPageCount() {
    return mPageCount;
  }

  public void setPageCount(int pageCount) {
    this.mPageCount = pageCount;
  }
}
