/*
 * A RelativeLayout that stacks a ViewPager under a bottom-centred row of dots. setPages copies the
 * data and installs an adapter that asks the creator for a new Holder for each page it builds.
 * setPageIndicator then makes one dot per current item, and a page-change listener recolours the
 * dots. startTurning posts a Handler task that moves ahead one page per interval and wraps to the
 * first; stopTurning cancels it. setPageIndicator must follow setPages, because setPages removes
 * the dots and they are counted from the data present at the time.
 */
package com.example.yuntv.widget.banner;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.example.aa.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner view: one ViewPager page per data item, built by the holders of a CBViewHolderCreator,
 * with an optional row of indicator dots at the bottom and timed turning to the next page.
 */
public class ConvenientBanner<T> extends RelativeLayout {
    private ViewPager mViewPager;
    private LinearLayout mPointView;
    /**
     * One dot per page, in page order; empty until setPageIndicator runs, and cleared again by
     * setPages.
     */
    private List<ImageView> mPoints = new ArrayList<ImageView>();
    /**
     * Two drawable ids, [0] for normal and [1] for selected; null until setPageIndicator runs.
     * selectPoint is still harmless before then, because mPoints is empty.
     */
    private int[] mIndicatorId;
    private List<T> mDatas = new ArrayList<T>();
    private CBViewHolderCreator<? extends Holder<T>> mHolderCreator;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Bound to the looper of the thread that builds the view, so page turns run on that thread.
     */
    private Handler mHandler = new Handler();
    private long mTurningTime;
    /**
     * Cleared by stopTurning, so a task that is already running does not repost itself.
     */
    private boolean mTurning = false;

    private Runnable mTurningTask = new Runnable() {
        @Override
        public void run() {
            // With one page or none there is nothing to turn to, and the loop stops reposting
            // until startTurning is called again. With 3 pages, page 2 moves to (2+1)%3 = 0.
            if (mTurning && mDatas.size() > 1) {
                // After the last page the banner goes back to the first one.
                mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % mDatas.size());
                // Only one task is pending at a time; startTurning removes it first, so a second
                // call does not double the rate.
                mHandler.postDelayed(mTurningTask, mTurningTime);
            }
        }
    };

    public ConvenientBanner(Context context) {
        this(context, null);
    }

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPager(context);
        // Added first, so the dot row added after it draws on top of the pages.
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mPointView = new LinearLayout(context);
        mPointView.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams lps = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lps.addRule(ALIGN_PARENT_BOTTOM);
        lps.addRule(CENTER_HORIZONTAL);
        // 8dp above the bottom edge, converted to pixels for this screen.
        lps.bottomMargin = DensityUtil.dip2px(context, 8);
        addView(mPointView, lps);

        // Keeps the dots in step with swipes and with page changes made in code, including the
        // turning task's.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectPoint(position);
            }
        });
    }

    /**
     * Replaces the pages with a copy of datas (the pager must not see the caller's list change
     * under it); the indicator dots of earlier pages are removed (setPageIndicator adds them for
     * the new ones).
     */
    public ConvenientBanner<T> setPages(CBViewHolderCreator<? extends Holder<T>> holderCreator, List<T> datas) {
        mHolderCreator = holderCreator;
        mDatas = new ArrayList<T>(datas);
        mPointView.removeAllViews();
        mPoints.clear();
        // The pager rebuilds its pages from the new adapter over the copied list.
        mViewPager.setAdapter(new BannerPagerAdapter());
        return this;
    }

    /**
     * @param indicatorId {normal dot, selected dot}
     */
    public ConvenientBanner<T> setPageIndicator(int[] indicatorId) {
        mIndicatorId = indicatorId;
        mPointView.removeAllViews();
        mPoints.clear();
        int padding = DensityUtil.dip2px(getContext(), 4);
        // Dots are counted from mDatas as it stands now, so calling this before setPages gives no
        // dots.
        for (int i = 0; i < mDatas.size(); i++) {
            ImageView point = new ImageView(getContext());
            // 4dp on each side, so neighbouring dots sit 8dp apart.
            point.setPadding(padding, 0, padding, 0);
            mPoints.add(point);
            mPointView.addView(point);
        }
        // Colours the dots at once for the page already showing, without waiting for a page
        // change.
        selectPoint(mViewPager.getCurrentItem());
        return this;
    }

    public ConvenientBanner<T> setPointViewVisible(boolean visible) {
        mPointView.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public ConvenientBanner<T> setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
        return this;
    }

    public ConvenientBanner<T> startTurning(long turningTime) {
        // Removing any pending task first keeps a single turning loop when this is called again,
        // for example to change the interval.
        mHandler.removeCallbacks(mTurningTask);
        mTurningTime = turningTime;
        mTurning = true;
        mHandler.postDelayed(mTurningTask, turningTime);
        return this;
    }

    public void stopTurning() {
        mTurning = false;
        // A later startTurning resumes from whatever page is showing.
        mHandler.removeCallbacks(mTurningTask);
    }

    private void selectPoint(int position) {
        for (int i = 0; i < mPoints.size(); i++) {
            // The dot at position gets the selected drawable and all others the normal one; a
            // position past the last dot selects none.
            mPoints.get(i).setImageResource(i == position ? mIndicatorId[1] : mIndicatorId[0]);
        }
    }

    private class BannerPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mDatas.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page view is itself the key object that instantiateItem returns.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // A fresh holder and view are made on each instantiation; pages the pager destroys and
            // brings back are rebuilt, not reused.
            Holder<T> holder = mHolderCreator.createHolder();
            View view = holder.createView(getContext());
            holder.UpdateUI(getContext(), position, mDatas.get(position));
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at tap time, so one set after the pages exist still
                    // receives taps.
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(position);
                    }
                }
            });
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The holder is not kept anywhere, so removing the view drops the whole page.
            container.removeView((View) object);
        }
    }
}
