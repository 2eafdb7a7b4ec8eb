/*
 * Shows one or more images whose URLs come from the launching intent's "content" entry, decoded
 * with EncoderUtil and split on commas. A single URL fills a standalone ImageView; otherwise the
 * URLs become pages of an auto-turning ConvenientBanner. Each image is cached as a file named from
 * its URL; an existing file is loaded through Picasso. A missing single image is fetched through
 * the inherited doDownload and shown by onDownloadSuccess, while each banner page runs its own
 * DownloadTask. Banner turning starts in doFillupBanner, restarts in onResume and stops in
 * onPause, in each case only when there is more than one URL.
 */
package com.telvevo.android.yuntv.ui.preview;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.telvevo.android.yuntv.R;
import com.telvevo.android.yuntv.model.HomeListModel;
import com.example.aa.framework.util.FileSystemUtil;
import com.example.aa.framework.util.HttpUtils;
import com.example.aa.model.SerializableMap;
import com.example.aa.util.EncoderUtil;
import com.example.aa.util.LogUtil;
import com.example.yuntv.widget.banner.CBViewHolderCreator;
import com.example.yuntv.widget.banner.ConvenientBanner;
import com.example.yuntv.widget.banner.Holder;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BannerActivity extends BasePreviewActivity
{
    /**
     * Auto-turn interval in milliseconds (5 * 1000 = 5000), used by doFillupBanner and onResume.
     */
    private static final int BANNER_AUTO_TURNING_TIME = 5 * 1000;

    private ConvenientBanner mBanner;
    private ImageView mOneimage;

    /**
     * URLs kept in the order they appear in the content string; the list size picks single-image
     * or banner mode and also gates turning in onResume and onPause.
     */
    private List<String> mImages = new ArrayList<>();
    private HomeListModel model;

    public void onInit()
    {
        super.onInit();

        mBanner = (ConvenientBanner) this.findViewById(R.id.convenientBanner);
        mBanner.setPointViewVisible(false);

        mOneimage = (ImageView) this.findViewById(R.id.oneimage);
        mOneimage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mOneimage.setBackgroundColor(Color.BLACK);

        // The launching intent must carry a SerializableMap under "map" with a "content" entry.
        // The decoded content is split on commas, so "a.png,b.png" yields two URLs and takes the
        // banner path.
        SerializableMap serializableMap = (SerializableMap) this.getIntent().getExtras().get("map");
        String[] imgUrl = EncoderUtil.decode(serializableMap.getMap().get("content").toString()).split(",");

        for (int i = 0; i < imgUrl.length; i++) {
            mImages.add(imgUrl[i]);
        }

        // Exactly one URL uses the standalone ImageView; any other count, including zero, goes to
        // the banner.
        if (mImages.size() == 1) {
            mBanner.setVisibility(View.GONE);
            mOneimage.setVisibility(View.VISIBLE);

            doFillupOneimage();

        } else {
            mOneimage.setVisibility(View.GONE);
            mBanner.setVisibility(View.VISIBLE);

            doFillupBanner();
        }
    }

    public void onResume()
    {
        super.onResume();
        // The null check covers a resume before mBanner has been looked up.
        if (mBanner != null && mImages.size() > 1) {
            mBanner.startTurning(BANNER_AUTO_TURNING_TIME);
        }
    }

    public void onPause()
    {
        super.onPause();
        if (mBanner != null && mImages.size() > 1) {
            mBanner.stopTurning();
        }
    }

    private void doFillupOneimage()
    {
        String url = mImages.get(0);
        // The cache file is named from the URL with a png extension in the "cs" location. If it
        // exists it is shown at once; otherwise doDownload fetches it, using the URL as the
        // request id, and onDownloadSuccess displays it.
        String fileName = FileSystemUtil.getMd5FileName(url, "png");
        File file = FileSystemUtil.createFilePath(this, "cs", fileName);

        if (file.exists()) {
            Picasso.with(this).load(file).into(mOneimage);

        } else {
            this.doDownload(url, url, file);
        }
    }

    @Override
    public void onDownloadSuccess(String requestId, File file)
    {
        // Whatever the request id, the file goes into the single-image view; in this class only
        // doFillupOneimage starts downloads through doDownload.
        super.onDownloadSuccess(requestId, file);
        Picasso.with(this).load(file).into(mOneimage);
    }

    private void doFillupBanner()
    {
        LogUtil.d("load banner: size=" + mImages.size());

        // An empty list skips setup entirely; the indicator and turning are added only for two or
        // more pages.
        if (mImages.size() > 0) {
            mBanner.setPages(new CBViewHolderCreator<NetworkImageHolderView>() {
                @Override
                public NetworkImageHolderView createHolder()
                {
                    return new NetworkImageHolderView();
                }
            }, mImages);
            if (mImages.size() > 1) {
                mBanner.setPageIndicator(new int[]{R.drawable.guide_indicator_normal, R.drawable.guide_indicator_selected});
            }
            if (mImages.size() > 1) {
                mBanner.startTurning(BANNER_AUTO_TURNING_TIME);
            }
        }
    }

    /**
     * Each holder backs one banner page. createView builds its ImageView, and UpdateUI binds it to
     * a URL, showing the cached file or starting a DownloadTask that loads into this holder's view
     * when it finishes.
     */
    private class NetworkImageHolderView implements Holder<String>
    {
        private ImageView imageView;
        private String url;
        private File file;

        @Override
        public View createView(Context context)
        {
            //你可以通过layout文件来创建，也可以像我一样用代码创建，不一定是Image，任何控件都可以进行翻页
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setBackgroundColor(Color.BLACK);
            return imageView;
        }

        @Override
        public void UpdateUI(Context context, int position, String data)
        {
            url = data;
            String fileName = FileSystemUtil.getMd5FileName(url, "png");
            file = FileSystemUtil.createFilePath(BannerActivity.this, "cs", fileName);
            if (file.exists()) {
                Picasso.with(BannerActivity.this).load(file).into(imageView);
            } else {
                // Every uncached page starts its own task. The task keeps its own url and file
                // references, so a later UpdateUI that rebinds this holder's fields does not
                // change which file the task writes and then loads.
                DownloadTask task = new DownloadTask(url, file);
                task.execute();
            }
        }

        private class DownloadTask extends AsyncTask<Void, Void, Boolean>
        {
            private String url;
            private File file = null;

            public DownloadTask(String url, File file)
            {
                this.url = url;
                this.file = file;
            }

            @Override
            protected void onPreExecute()
            {

            }

            @Override
            protected Boolean doInBackground(Void... params)
            {

                Boolean success;
                // A task that is already cancelled returns FALSE without touching the network.
                if (this.isCancelled()) {
                    success = Boolean.FALSE;

                } else {
                    try {
                        // Any exception from the download becomes FALSE, so onPostExecute loads
                        // only after a reported success.
                        success = new HttpUtils().download(url, file);

                    } catch (Exception e) {
                        e.printStackTrace();
                        success = Boolean.FALSE;
                    }
                }

                return success;
            }

            protected void onPostExecute(Boolean result)
            {
                // Cancelled tasks and failed downloads leave the view as it is; otherwise the file
                // goes into the holder's current imageView.
                if (!this.isCancelled()) {
                    if (result) {
                        Picasso.with(BannerActivity.this).load(file).into(imageView);
                    }
                }
            }
        }
    }
}
