/*
 * Base for paged list screens: a loader delivers ListModel<T> pages, and a PaginationAdapter holds
 * the rows together with the current page and the page count. onViewCreated finds the ListView and
 * the optional swipe-refresh layout, and onInitialize builds the adapter, which works only after
 * ensureList has set mList. A pull resets to page 1 and reloads, and drawing the last row asks for
 * the next page. onLoadFinished replaces the rows on page 1, appends them on later pages and
 * recomputes the page count. Subclasses supply row views and click handling.
 */
package com.example.aa.base;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.telvevo.android.yuntv.R;
import com.example.aa.framework.util.LogUtils;
import com.example.aa.framework.widget.PaginationAdapter;
import com.example.aa.model.ListModel;

import static com.example.aa.global.Constants.PAGE_SIZE;

public abstract class BaseCMListFragment<T> extends BaseCMFragment<T, ListModel<T>> implements
        AdapterView.OnItemClickListener {

    protected PaginationAdapter<T> mAdapter;// 适配器
    protected ListView mList;

    protected int mAdapterResource = android.R.layout.simple_list_item_1;
    /**
     * When false, the swipe layout is never looked up, so there is no pull refresh and progress
     * dialogs always show.
     */
    protected boolean mCanPullToRefresh = true;

    protected SwipeRefreshLayout mSwipeRefresh;
    private View mEmptyView;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ensureList();

        if (mCanPullToRefresh) {
            mSwipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
            if (mSwipeRefresh != null) {
                mSwipeRefresh.setColorSchemeResources(R.color.common_cm_color);// 设置下拉圆圈样式颜色
                mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // 下拉刷新
                        mSwipeRefresh.setRefreshing(true);
                        // Page 1 makes onLoadFinished clear the old rows before it adds the fresh
                        // ones.
                        mAdapter.setPage(1);
                        reload();
                    }
                });
            }
        }
    }

    @Override
    protected void onInitialize(Bundle savedInstanceState) {
        mAdapter = new PaginationAdapter<T>(getActivity(), 0) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // 触发上拉加载
                if (mPage > 0 && mPage < mPageCount && position == getCount() - 1
                        && !getLoaderManager().hasRunningLoaders()) {
                    // Fires only when the last row is drawn, more pages remain and no page is on
                    // its way; with mPageCount 3 this loads pages 2 and 3, then stops. Incrementing
                    // first makes reload fetch the new page.
                    mPage++;// 当前页递增
                    reload(); // 加载第mPage页
                }
                return onGetItemView(getItem(position), position, convertView, parent);
            }
        };
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(this);
    }

    @Override
    public void onLoadFinished(Loader<ListModel<T>> loader, ListModel<T> data) {
        LogUtils.logi("notifyDataSet Page: " + mAdapter.getPage());
        // A page below 2 means a first load or a refresh, so the old rows are removed and the list
        // scrolls to the top; later pages are appended.
        if (data != null) {
            // 收到消息重置
            if (mAdapter.getPage() < 2) {
                mAdapter.clear(); // 清空显示
                setSelection(0, 0);
            }
            mAdapter.addAll(data.results);// 添加数据
        } else {
            LogUtils.logw("loader data is null");
        }
        // 停止刷新动画
        if (mSwipeRefresh != null && mCanPullToRefresh) {
            mSwipeRefresh.setRefreshing(false);
        }

        // Ceiling division of the server's total count by PAGE_SIZE. With 10 per page, a count of
        // 25 gives (25 + 9) / 10 = 3 pages, and 0 gives 0, which stops further paging.
        if (data != null) {
            // 每页10条
            mAdapter.setPageCount((int) (data.count + PAGE_SIZE - 1L) / PAGE_SIZE);
        }

        // The empty view follows the size of this page's results and is left alone when the layout
        // has none.
        if (data != null && data.results != null && mEmptyView != null) {
            if (data.results.size() == 0) {
                mEmptyView.setVisibility(View.VISIBLE);
            } else {
                mEmptyView.setVisibility(View.GONE);
            }
        }
        // super hides progress and, on null data, also shows the network-error toast.
        super.onLoadFinished(loader, data);
    }

    @Override
    public void onLoaderReset(Loader<ListModel<T>> arg0) {
        mAdapter.clear();
    }

    protected void setSelection(int position, int offset) {
        mList.setSelectionFromTop(position, offset);
    }

    /**
     * Called from onViewCreated. It needs the fragment's view and a ListView with id
     * android.R.id.list, otherwise it throws; the empty view is optional. The lookup runs only
     * while mList is null.
     */
    protected void ensureList() {
        LogUtils.logi("ensure list");
        if (mList == null) {
            View root = getView();
            if (root == null) {
                throw new IllegalStateException("Content view not yet created");
            }
            mList = ((ListView) root.findViewById(android.R.id.list));
            if (mList == null) {
                throw new RuntimeException(
                        "Your content must have a ListView whose id attribute is 'android.R.id.list'");
            }

            mEmptyView = root.findViewById(android.R.id.empty);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 头部/尾部视图的id为-1
        if (id != -1L) {
            // Unchecked cast: the adapter's items are taken to be T.
            T item = (T) parent.getItemAtPosition(position);
            onItemClicked(item);
        }
    }

    protected final T getItemAtPosition(int position) {
        return (T) mList.getItemAtPosition(position);
    }

    protected abstract View onGetItemView(T data, int position, View convertView, ViewGroup parent);

    protected abstract void onItemClicked(T data);

    @Override
    public void doShowProgress() {
        // Skips the progress dialog while a pull-refresh spinner is already showing, so one
        // refresh shows one indicator.
        if (mSwipeRefresh == null || !mCanPullToRefresh
                || (mCanPullToRefresh && !mSwipeRefresh.isRefreshing())) {
            super.doShowProgress();
        }
    }

    @Override
    public void doShowProgress(String msg) {
        if (mSwipeRefresh == null || !mCanPullToRefresh
                || (mCanPullToRefresh && !mSwipeRefresh.isRefreshing())) {
            super.doShowProgress(msg);
        }
    }
}
