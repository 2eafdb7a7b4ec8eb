/*
 * Shows a slide deck as a swipeable pager and casts the matching remote image each time a slide is
 * shown. onInit splits the comma-separated "listpath" and "listurl" extras, loads each local path
 * into its own ImageView, then casts slide one. Swiping triggers onPageSelected, which casts
 * picUrl at that index and updates the "n/total" label. The back key asks for confirmation before
 * closing.
 */
package com.telvevo.android.yuntv.ui.cast;

import android.content.DialogInterface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvevo.android.yuntv.R;
import com.telvevo.android.yuntv.model.Type;
import com.telvevo.android.yuntv.util.StorageAlbumUtil;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

public class PPTViewPagerActivity extends BaseCastActivity implements ViewPager.OnPageChangeListener {

    /**
     * picPath and picUrl are parallel: index i of both must describe the same slide, and picUrl
     * needs at least as many entries as picPath.
     */
    private String[] picPath;
    private String[] picUrl;
    /**
     * Holds one view per slide, built once and reused by the adapter.
     */
    private ImageView[] imageViews;
    private ImageView imageView;
    private ViewPager viewPager;
    private TextView pptCountTev;

    @Override
    public void onInit() {
        super.onInit();
        picPath = getIntent().getStringExtra("listpath").split(",");
        picUrl = getIntent().getStringExtra("listurl").split(",");
        imageViews = new ImageView[picPath.length];
        for (int i = 0; i < picPath.length; i++) {
            imageView = new ImageView(this);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Picasso decodes each image at 320x480 and center-crops it to fill.
            Picasso.with(this)
                    .load(StorageAlbumUtil.filter(this,picPath[i]))
                    .resize(320,480)
                    .centerCrop()
                    .into(imageView);
            imageViews[i] = imageView;
        }
        pptCountTev = (TextView)findViewById(R.id.ppt_count_tev);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(new MyAdapter());
        viewPager.setOnPageChangeListener(this);
        viewPager.setCurrentItem(0);
        // The first slide is cast and labelled directly here rather than through onPageSelected.
        castFirstSlide();
    }

    public void castFirstSlide(){
        pptCountTev.setText("1/"+picPath.length);
        Map<String,String> banner = new HashMap<>();
        banner.put("isHistory","true");
        // Only this first cast carries the extras map with "isHistory" set to "true"; later slides
        // use the two-argument doSendMessage.
        doSendMessage(Type.TYPE_BANNER,picUrl[0],banner);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Position never reaches getCount, so the modulo leaves it unchanged.
        castSlide(position%imageViews.length);
    }

    private void castSlide(int position){ //切换图片过程回调方法
        // With 5 slides, selecting position 2 casts picUrl[2] and sets the label to "3/5".
        doSendMessage(Type.TYPE_BANNER,picUrl[position]);
        pptCountTev.setText((position+1)+"/"+imageViews.length);
    }

    public class MyAdapter extends PagerAdapter{

        @Override
        public int getCount() {
            return imageViews.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself as the page key, so identity comparison is
            // enough.
            return view == object;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(imageViews[position%imageViews.length]);
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(imageViews[position%imageViews.length], 0);
            return imageViews[position%imageViews.length];
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed: cancel only dismisses the dialog, and confirm finishes the activity.
        // Other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            doConfirm("提示", "是否退出PPT展示？", "取消", "确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }
}
