/*
 * Same paged-list base as BaseCMListFragment, except that the loader's data type D may be any
 * ListModel subclass while rows are of type T. onInitialize builds and attaches the adapter only
 * while mAdapter is null, so a repeated call keeps the existing adapter and its page state.
 * ensureList returns early once mList is set. Pull refresh, last-row paging, the page count and
 * the empty view are handled the same way.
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

public abstract  class BaseListFragment<T, D extends ListModel> extends BaseCMFragment<T, D> implements
AdapterView.OnItemClickListener {
	
	protected PaginationAdapter<T> mAdapter; //适配器
	protected ListView mList;
	
	protected int mAdapterResource = android.R.layout.simple_list_item_1;
	protected boolean mCanPullToRefresh = true;
	
	protected SwipeRefreshLayout mSwipeRefresh;
	private View mEmptyView;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		ensureList();		
		
		if (mCanPullToRefresh){
			mSwipeRefresh = (SwipeRefreshLayout)view.findViewById(R.id.swipe_refresh);
			if (mSwipeRefresh != null){
				mSwipeRefresh.setColorSchemeResources(R.color.common_cm_color);// 设置下拉圆圈样式颜色
				mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// 下拉刷新
						mSwipeRefresh.setRefreshing(true);
						// Page 1 makes onLoadFinished clear the rows before it adds new ones.
						mAdapter.setPage(1);
						reload();
					}
				});				
			}
		}		
	}

	@Override
	protected void onInitialize(Bundle savedInstanceState) {	
		// The guard keeps one adapter and its page counters if onInitialize runs again; it relies
		// on mList having been set by ensureList.
		if(mAdapter==null){
			mAdapter = new PaginationAdapter<T>(getActivity(),0) {

				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					// mPageCount is 0 until the first page arrives, so no paging happens before then.
					// Incrementing before reload makes the loader ask for the next page; while a page
					// is on its way, drawing the last row again asks for none.
					if(mPage > 0 && mPage < mPageCount && position == getCount()-1 && !getLoaderManager().hasRunningLoaders()){//当拉到最底部的时候
						mPage++;
						reload();
					}
					return onGetItemView(getItem(position), position,convertView, parent);
				}
			};
			mList.setAdapter(mAdapter);
			mList.setOnItemClickListener(this);
		}
	}
	
	@Override
	public void onLoadFinished(Loader<D> loader, D data) {	
		LogUtils.logi("notifyDataSet Page: " + mAdapter.getPage());
		// A first page or a refresh replaces the rows; later pages are appended to them.
		if (data != null){
			//收到消息重置
			if (mAdapter.getPage() < 2){
				mAdapter.clear(); //清空显示
				setSelection(0,0);
			}
			mAdapter.addAll(data.results);//添加数据
		}else{
			LogUtils.logw("loader data is null");
		}
		// 停止刷新动画
		if (mSwipeRefresh != null && mCanPullToRefresh){
			mSwipeRefresh.setRefreshing(false);
		}
		
		// Integer ceiling of count over PAGE_SIZE: with 10 per page, a count of 10 gives 1 page
		// and 11 gives 2.
		if (data != null){
			// 每页10条
			mAdapter.setPageCount((int)(data.count + PAGE_SIZE - 1L) / PAGE_SIZE);
		}
		
		// The empty view is toggled only when a non-null results list arrived and the layout has
		// android.R.id.empty.
		if(data !=null && data.results !=null){
			if(mEmptyView!=null){
				if (data.results.size()==0) {
					mEmptyView.setVisibility(View.VISIBLE);
				}else{
					mEmptyView.setVisibility(View.GONE);
				}
			}
		}
		super.onLoadFinished(loader, data);
	}	
	
	@Override
	public void onLoaderReset(Loader<D> arg0) {
		// Drops all rows when the loader is reset.
		mAdapter.clear();
	}
	
	protected void setSelection(int position,int offset){
		mList.setSelectionFromTop(position, offset);
	}
	
	/**
	 * Throws when the view is not created yet or lacks a ListView with id android.R.id.list; the
	 * empty view may be absent.
	 */
	protected void ensureList() {
		LogUtils.logi("ensure list");
		if (mList != null) {
            return;
        }
        View root = getView();
        if (root == null) {
            throw new IllegalStateException("Content view not yet created");
        }
        mList = ((ListView)root.findViewById(android.R.id.list));
        if (mList == null) {
            throw new RuntimeException("Your content must have a ListView whose id attribute is " + "'android.R.id.list'");
        }
        this.mEmptyView = root.findViewById(android.R.id.empty);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {			
		// 头部/尾部视图的id为-1
		if (id != -1L){
			// Unchecked cast of the adapter item to T.
			T item = (T)parent.getItemAtPosition(position);
			onItemClicked(item);	
		}			
	}
	
	protected final T getItemAtPosition(int position){
		return (T)mList.getItemAtPosition(position);
	}
	
	protected abstract View onGetItemView(T data, int position, View convertView, ViewGroup parent);
	
	protected abstract void onItemClicked(T data);

	@Override
	public void doShowProgress(){
		// Shows the dialog unless a pull-refresh spinner is already running.
		if (mSwipeRefresh == null || !mCanPullToRefresh || (mCanPullToRefresh && !mSwipeRefresh.isRefreshing())){
			super.doShowProgress();
		}
	}
	
	@Override
	public void doShowProgress(String msg){
		if (mSwipeRefresh == null || !mCanPullToRefresh || (mCanPullToRefresh && !mSwipeRefresh.isRefreshing())){
			super.doShowProgress(msg);
		}
	}
}
