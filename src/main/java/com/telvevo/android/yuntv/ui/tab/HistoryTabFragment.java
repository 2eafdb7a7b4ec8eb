/*
 * Shows a list of locally stored cast records under a banner carousel filled from a network
 * request. onCreate sends a banner request tagged "home", and onRequestSuccess passes the result
 * to doFillupBanner, which builds two index-aligned lists of image URIs and link URIs.
 * onPrepareData reads the records from DataHelper on a worker thread and hands them to
 * onLoadFinished; it runs again after a single or full delete. Each record's type string picks its
 * row icon and, on click, the activity it opens, with the raw message passed along as the
 * "message" extra.
 */
package com.telvevo.android.yuntv.ui.tab;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvevo.android.yuntv.R;
import com.telvevo.android.yuntv.model.Cast;
import com.telvevo.android.yuntv.model.Featured;
import com.telvevo.android.yuntv.model.HomeBanner;
import com.telvevo.android.yuntv.ui.cast.CastBannerActivity;
import com.telvevo.android.yuntv.ui.cast.CastLiveDetailActivity;
import com.telvevo.android.yuntv.ui.cast.CastMusicActivity;
import com.telvevo.android.yuntv.ui.cast.CastTextActivity;
import com.telvevo.android.yuntv.ui.cast.CastVideoActivity;
import com.telvevo.android.yuntv.ui.cast.CastWebActivity;
import com.telvevo.android.yuntv.util.DataHelper;
import com.example.aa.base.BaseCMListFragment;
import com.example.aa.global.EndPoint;
import com.example.aa.model.ListModel;
import com.example.aa.util.EncoderUtil;
import com.example.aa.util.LogUtil;
import com.example.aa.util.MMSchemaUtil;
import com.example.aa.util.RelativeDateFormat;
import com.example.aa.util.UrlUtil;
import com.example.yuntv.widget.banner.CBViewHolderCreator;
import com.example.yuntv.widget.banner.ConvenientBanner;
import com.example.yuntv.widget.banner.Holder;
import com.example.yuntv.widget.banner.OnItemClickListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Description:历史 Fragment
 * 
 **/
public class HistoryTabFragment extends BaseCMListFragment<Cast> {

	/**
	 * Interval between automatic banner page turns, in milliseconds: 5 * 1000 = 5000 ms.
	 */
	private final static int BANNER_AUTO_TURNING_TIME = 5 * 1000;
	private ConvenientBanner mBanner;
	
	/**
	 * Inflated once and kept across onCreateView calls, so the banner lookup and layout listener
	 * are set up only the first time.
	 */
	private View view;
	/**
	 * Filled in the same loop as bannerUrl, so index i in both lists refers to the same featured
	 * item; the banner click handler depends on this.
	 */
	private List<String> mImages = new ArrayList<String>();
	private List<String> bannerUrl = new ArrayList<String>();
	/**
	 * Reused on every reload; onPrepareData replaces its count and results each time.
	 */
	private ListModel<Cast> mCasts = new ListModel<Cast>();
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			 view = inflater.inflate(R.layout.fragment_tab_history, null);
			 mBanner = (ConvenientBanner)view.findViewById(R.id.convenientBanner);
			 mBanner.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						int width = mBanner.getWidth();
						ViewGroup.LayoutParams lps = mBanner.getLayoutParams();
						// Keeps the banner at an 8:3 ratio, so an 800 px wide banner becomes 300
						// px tall; the listener is never removed and runs on every global layout
						// pass, so the height is set only when it changes (each set lays out again).
						int height = width * 3 / 8;
						if (lps.height != height) {
							lps.height = height;
							mBanner.setLayoutParams(lps);
						}
					}
			 });
		}
		// A view that already has a parent cannot be added to another one, so the cached view is
		// detached before it is returned again.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);	
		// The request code "home" is what onRequestSuccess matches to route the result to
		// doFillupBanner.
		doGet("home",
				EndPoint.getHomeBanner(),
				HomeBanner.class);
	}

	@Override
	public void onResume() {
		super.onResume();
		doShowNavigationBar();
		doSetTitle("历史");
		if (mBanner != null && mImages.size() > 1) {
			mBanner.startTurning(BANNER_AUTO_TURNING_TIME);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Turning is started only when there is more than one image, so it is stopped (and started
		// again on resume) under the same condition.
		if (mBanner != null && mImages.size() > 1) {
			mBanner.stopTurning();
		}
	}

    @Override
	public Loader<ListModel<Cast>> onCreateLoader(int id, Bundle args) {
    	// Returns no loader; the rows arrive instead when onPrepareData calls onLoadFinished
    	// itself.
    	onPrepareData();
		return null;
	}

	/**
	 * The whole list comes in one load: a reload (pull to refresh) loads it afresh, and each load is
	 * shown as page 1 and then taken as the last page, so the end of the list asks for no next page.
	 */
	@Override
	protected void reload() {
		onPrepareData();
	}

	@Override
	public void onLoadFinished(Loader<ListModel<Cast>> loader, ListModel<Cast> data) {
		mAdapter.setPage(1);
		super.onLoadFinished(loader, data);
		mAdapter.setPage(mAdapter.getPageCount());
	}

	@Override
	public void onRequestSuccess(String reqCode, Object result) {
		super.onRequestSuccess(reqCode, result);
		if ("home".equals(reqCode)) {
			HomeBanner model = (HomeBanner)result;
			doFillupBanner(model);
		}
	}
	
	private void doFillupBanner(final HomeBanner model) {
		LogUtil.d("load image: size="+model.count);
		
		// Both lists are cleared first so that a repeated response replaces the pages instead of
		// appending duplicates.
		mImages.clear();
		this.bannerUrl.clear();
		
		// 获取焦点事件
		List<Featured> featureds = model.results;
		LogUtil.d("load featureds size="+featureds.size());
		for (Featured featured : featureds) {
			// An item is kept only if its first image has a non-empty URI, and only that first
			// image is used; a skipped item goes into neither list, which keeps the two lists
			// aligned.
			if (featured.images.results != null && featured.images.results.size() > 0
					&& !TextUtils.isEmpty(featured.images.results.get(0).uri)) {
				mImages.add(featured.images.results.get(0).uri);
				this.bannerUrl.add(featured.uri);
			}
		}
		
		LogUtil.d("load banner: size="+mImages.size());
		
		// With no usable images the banner is left as it was, and its visibility is not changed.
		if (mImages.size() > 0) {
			mBanner.setPages(new CBViewHolderCreator<NetworkImageHolderView>() {
				@Override
				public NetworkImageHolderView createHolder() {
					return new NetworkImageHolderView();
				}
	        }, mImages);
	        //设置指示器圆点
	        if (mImages.size() > 1) {
		        // Indicator dots and auto-turning apply only to two or more pages; a single page
		        // stays still.
		        mBanner.setPageIndicator(new int[]{R.drawable.guide_indicator_normal, R.drawable.guide_indicator_selected});
	        }
	        //设置点击监听事件
	        mBanner.setOnItemClickListener(new OnItemClickListener() {
	            @Override
	            public void onItemClick(int position) {
	            	// position indexes bannerUrl, which matches the page order of mImages.
	            	MMSchemaUtil.process(getActivity(), bannerUrl.get(position));
	            }
	        });
	        //开始自动翻页
	        if (mImages.size() > 1) {
	        	mBanner.startTurning(BANNER_AUTO_TURNING_TIME);
	        }
	        mBanner.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 准备分页数据
	 */
	private void onPrepareData() {
		// The database read is posted to the main thread's looper, and onLoadFinished is called
		// from there with a null loader.
		doPostToLooper(new Runnable() {
			@Override
			public void run() {
				DataHelper dh = new DataHelper(getContext());
				List<Cast> castResult = dh.getCastList();
				// count is the number of stored rows, and results is a fresh copy of them, so a
				// reload never appends to the old list.
				mCasts.count = castResult.size();
				mCasts.results = new ArrayList<Cast>();
				for(Cast cast :castResult ){
					mCasts.results.add(cast);
				}
				dh.close();
				onLoadFinished(null,mCasts);
			}
		});
	}

	@Override
	protected View onGetItemView(final Cast item, int row, View convertView,
			ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_history, null, false);
			
			holder = new ViewHolder();
			holder.typeImv = (ImageView) convertView.findViewById(R.id.type_imv);
			holder.timeTev = (TextView)convertView.findViewById(R.id.time_tev);
			holder.messageTev = (TextView)convertView.findViewById(R.id.message_tev);
			holder.delImv = (ImageView) convertView.findViewById(R.id.del_tev);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The time is stored as a string of epoch milliseconds; a value that Long.parseLong
		// rejects leaves date null, and the row shows "--".
		Date date = null;
		try {
			date = new Date(Long.parseLong(item.getTime()));
		}catch(NumberFormatException e) {
			e.printStackTrace();
		}
		if(date != null) {
			holder.timeTev.setText(RelativeDateFormat.format(date));
		}else {
			holder.timeTev.setText("--");
		}
		
		// The message is decoded and parsed into key/value pairs, and the "content" value is
		// decoded again before it is displayed.
		Map<String ,String> info = UrlUtil.contentParse(EncoderUtil.decode(item.getMessage()));
		holder.messageTev.setText(EncoderUtil.decode(info.get("content")));
		// 直播 shares the web icon; any other type sets no icon, so a recycled row keeps its
		// previous one.
		if(item.getType().equals("文字")) {
			holder.typeImv.setImageResource(R.drawable.ic_text);
		}else if(item.getType().equals("图片")) {
			holder.typeImv.setImageResource(R.drawable.ic_banner);
		}else if(item.getType().equals("视频")) {
			holder.typeImv.setImageResource(R.drawable.ic_video);
		}else if(item.getType().equals("网页")) {
			holder.typeImv.setImageResource(R.drawable.ic_web);
		}else if(item.getType().equals("直播")) {
			holder.typeImv.setImageResource(R.drawable.ic_web);
		}
		// The listener is set on every bind so that it captures this row's item and not that of an
		// earlier use of the recycled view.
		holder.delImv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doConfirm("提示", "确定删除该记录？", "确定", "取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						DataHelper dh = new DataHelper(getContext());
						int result = dh.delCastInfo(item.getId());
						dh.close();
						// The list is reloaded and the toast shown only when at least one row was
						// actually deleted.
						if( result > 0 ){
							doToast("删除成功");
							onPrepareData(); // 准备分页数据
						}
						dialog.dismiss();
					}
				}, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
			}
		});
		
		return convertView;
	}

	@Override
	protected void onItemClicked(Cast item) {
		// Each type opens its own activity with the undecoded message; an unrecognised type does
		// nothing.
		if(item.getType().equals("文字")){
			Intent intent = new Intent(getActivity(), CastTextActivity.class);
			intent.putExtra("message", item.getMessage());
			startActivity(intent);
		}else if(item.getType().equals("视频")){
			Intent intent = new Intent(getActivity(), CastVideoActivity.class);
			intent.putExtra("message", item.getMessage());
			startActivity(intent);
		}else if(item.getType().equals("网页")){
			Intent intent = new Intent(getActivity(), CastWebActivity.class);
			intent.putExtra("message", item.getMessage());
			startActivity(intent);
		}else if(item.getType().equals("图片")){
			Intent intent = new Intent(getActivity(), CastBannerActivity.class);
			intent.putExtra("message", item.getMessage());
			startActivity(intent);
		}else if(item.getType().equals("直播")){
			Intent intent = new Intent(getActivity(), CastLiveDetailActivity.class);
			intent.putExtra("message", item.getMessage());
			startActivity(intent);
		}else if(item.getType().equals("音乐")){
			Intent intent = new Intent(getActivity(), CastMusicActivity.class);
			intent.putExtra("message", item.getMessage());
			startActivity(intent);
		}
	}
	  
	@Override
    public void onCreateOptionsMenu(Menu menu,MenuInflater inflater){
    	menu.clear();
    	// Item id 1 is what onOptionsItemSelected checks; setTitle replaces the title given to
    	// add.
    	menu.add(Menu.NONE, 1, Menu.NONE, "清空记录").setTitle("清空").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }
    
	@Override
    public boolean onOptionsItemSelected(MenuItem item){
    	boolean result = true;
    	if (item.getItemId() == 1) {
			doConfirm("提示", "确定清空所有历史记录？", "确定", "取消", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					DataHelper dh = new DataHelper(getContext());
					// Clearing an already empty history deletes 0 rows, so no toast is shown and
					// no reload happens.
					int result = dh.delCastInfoAll();
					dh.close();
					if( result > 0 ){
						doToast("已经删除所有历史记录");
						onPrepareData(); // 准备分页数据
					}
					dialog.dismiss();
				}
			}, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
    	}else{
    		result = super.onOptionsItemSelected(item);
    	}
    	return result;
    }   
	
	private class ViewHolder {
		ImageView typeImv; // 类型
		TextView timeTev; // 时间
		TextView messageTev; // 消息
		ImageView delImv; // 删除
	}
    
    /**
     * One holder per banner page: createView builds a stretched ImageView, and UpdateUI loads that
     * page's URI into it, with banner_default given for both fallback drawables.
     */
    private class NetworkImageHolderView implements Holder<String>{
        private ImageView imageView;
        @Override
        public View createView(Context context) {
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            return imageView;
        }

        @Override
        public void UpdateUI(Context context, final int position, String data) {
        	doLoadImage(imageView, data, 
        			R.drawable.banner_default, R.drawable.banner_default);
        }
    }
}
