/*
 * Lets the user build a grid of pictures, replace or delete them, and set a slide interval and
 * scroll direction, then uploads every picture and casts their URLs as a banner. Pressing the
 * floating button requests upload parameters for each picture, using its path as the request id.
 * Each parameter response starts a compressed-image upload. When the count of upload responses
 * reaches the list size, the URLs are joined with commas and sent along with the interval in
 * milliseconds and the direction. The grid adapter reads mCastList and delete_photo directly, so
 * any change to either needs notifyDataSetChanged. Picker results arrive under request code 888
 * for additions, or under the tapped position for a replacement.
 */
package com.telvevo.android.yuntv.ui.cast;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telvevo.android.yuntv.R;
import com.telvevo.android.yuntv.model.Type;
import com.telvevo.android.yuntv.model.UploadParams;
import com.telvevo.android.yuntv.util.StorageAlbumUtil;
import com.telvevo.android.yuntv.widget.photopicker.PhotoPickerActivity;
import com.example.aa.global.Constants;
import com.example.aa.global.EndPoint;
import com.example.aa.util.ButtonContinuity;
import com.example.aa.util.LogUtil;
import com.example.aa.util.PermissionsChecker;
import com.example.aa.util.PictureUtil;
import com.github.clans.fab.FloatingActionButton;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 图片投屏界面
 */
public class CastBannerOldActivity extends BaseCastActivity {

    private GridView  gridview;
    private FloatingActionButton  mFloatingBtn;
    /**
     * Pictures in cast order; path is the local file and url is filled in once its upload
     * parameters arrive, and the banner message lists the urls in this order.
     */
    private List<PathUrlPair>  mCastList=new ArrayList<>();
    /**
     * Delete mode toggled from the menu; while true, tiles show a delete icon and tapping a tile
     * removes it instead of opening the picker.
     */
    private  boolean  delete_photo=false;
    private MyAdapter  myadapter;
    /**
     * Every image upload uses this one request id, so upload responses are counted rather than
     * matched to a picture.
     */
    private final static String  REQUEST_ID_UPLOADIMAGE="updatelandscape";
    private static int  storage_request_code=7777;

    private LinearLayout mIntervalView;//修改间隔时间的布局
    //修改间隔时间的按钮
    private ButtonContinuity mReduceBtn;
    private TextView mIntervalTimeTev;
    private ButtonContinuity mPlusBtn;
    private RadioGroup mRadioGroup;

    /**
     * Upload responses received in the current round; reset to 0 each time the floating button
     * starts a round.
     */
    private long uploadCount = 0;//上传次数
    /**
     * Seconds between slides, kept between 2 and 10 by the two buttons and sent as milliseconds.
     */
    private long intervalTime=5;//循环间隔时间
    private Map<String, String> sendExtras=new HashMap<>();//发送图片map
    /**
     * Sent to the receiver as the "O" extra.
     */
    private int scrollDirection=0;//0：横向滚动  1：竖向滚动

    @Override
    public void onInit() {
        super.onInit();
        doSetTitle("投放图片");
        
        gridview = (GridView) findViewById(R.id.dragGridView);
        mIntervalView= (LinearLayout) findViewById(R.id.interval_view);
        mReduceBtn= (ButtonContinuity) findViewById(R.id.interval_reduce_btn);
        mIntervalTimeTev= (TextView) findViewById(R.id.interval_time_tev);
        mPlusBtn= (ButtonContinuity) findViewById(R.id.interval_plus_btn);
        mRadioGroup= (RadioGroup) findViewById(R.id.scroll_radiogroup);

        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (mRadioGroup.getCheckedRadioButtonId() == R.id.horizontal_rbtn) {//横向滚动
                    scrollDirection=0;
                } else if (mRadioGroup.getCheckedRadioButtonId() == R.id.vertical_rbtn) {//竖向滚动
                    scrollDirection=1;
                }
            }
        });

        mIntervalTimeTev.setText(intervalTime+"秒");
        mReduceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Decrements only from 3 or more, so the floor is 2: at 3 it drops to 2, and at 2
                // nothing happens.
                if (intervalTime>=3){
                    intervalTime--;
                    mIntervalTimeTev.setText(intervalTime+"秒");
                }
            }
        });
        mPlusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Increments only from 9 or less, so the ceiling is 10.
                if (intervalTime<=9){
                    intervalTime++;
                    mIntervalTimeTev.setText(intervalTime+"秒");
                }
            }
        });
        myadapter = new MyAdapter(this);
        gridview.setAdapter(myadapter);
        mFloatingBtn= (FloatingActionButton) findViewById(R.id.floating_btn);
        mFloatingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCastList.size()==0){
                    doToast("请选择图片");
                }else{
                    doShowProgress("上传中...");
                    // Clearing every url first lets onRequestSuccess pick out the pictures still
                    // waiting in this round; each request is keyed by the picture's path.
                    uploadCount=0L;
                    for (int i=0;i<mCastList.size();i++){
                        mCastList.get(i).url = null;
                        doGet(mCastList.get(i).path, EndPoint.getUploadImage(mCastList.get(i).path), UploadParams.class);
                    }
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The single item keeps the same id under either label; with an empty list it always reads
        // "删除" because there is nothing to finish.
        if(mCastList.size()!=0){
            if (delete_photo) {
                menu.add(Menu.NONE, Menu.FIRST + 0, 0, "完成").setTitle("完成").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            } else {
                menu.add(Menu.NONE, Menu.FIRST + 0, 0, "删除").setTitle("删除").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
        }else{
            menu.add(Menu.NONE, Menu.FIRST + 0, 0, "删除").setTitle("删除").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        // Subtracting Menu.FIRST maps the one added item to case 0.
        switch (item.getItemId() - Menu.FIRST) {
            case 0:
                // With no pictures, delete mode is forced off and the grid is left as is.
                if(mCastList.size()==0){
                    delete_photo=false;
                }else {
                    if (delete_photo) {
                        delete_photo = false;
                    } else {
                        delete_photo = true;
                    }
                    myadapter.notifyDataSetChanged();
                }
                // Rebuilds the menu through onCreateOptionsMenu so the label follows delete_photo.
                invalidateOptionsMenu();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 888 marks an addition from the add tile; any other code is the grid position whose
        // picture is being replaced.
        if (requestCode == 888) {
            if (resultCode == RESULT_OK) {
                // New paths are appended after the existing ones in the order the picker returns
                // them.
                ArrayList<String> photos = data.getStringArrayListExtra("picker_result");
                for (int i=0;i<photos.size();i++) {
                    String listpath = photos.get(i);
                    PathUrlPair pathurlpair=new PathUrlPair();
                    pathurlpair.path=listpath;
                    mCastList.add(pathurlpair);
                }
                myadapter.notifyDataSetChanged();
            }
        } else {
            if (resultCode == RESULT_OK) {
                ArrayList<String> photos =data.getStringArrayListExtra("picker_result");
                // A replacement keeps the old url until the next upload round clears it.
                mCastList.get(requestCode).path=photos.get(0);
                LogUtil.d("=====图片地址======="+mCastList.get(requestCode).path);
                myadapter.notifyDataSetChanged();
            }
        }

        // The interval controls appear only with two or more pictures; for example, one picture
        // hides them while two show them.
        if (mCastList.size()>1){
            mIntervalView.setVisibility(View.VISIBLE);
        }else{
            mIntervalView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onRequestSuccess(String requestId, Object result) {
        super.onRequestSuccess(requestId, result);
        // Each picture's request id is its own path, so this loop finds the pair whose upload
        // parameters just arrived; of two pictures with the same path, each response takes the
        // first one still without a url in this round.
        for (int i=0;i<mCastList.size();i++) {
            if (requestId.equals(mCastList.get(i).path) && mCastList.get(i).url == null) {
                // The returned fields form the post-policy upload form, and key also yields the
                // file's final URL.
                UploadParams param = (UploadParams) result;
                mCastList.get(i).url = Constants.getUploadFileUrl(param.key);
                LogUtil.d("upload file url:" + Constants.getUploadFileUrl(param.key));
                // 用获取到的上传参数上传压缩后的图片
                Map<String, String> map = new HashMap<>();
                map.put("key", param.key);
                map.put("Content-Type", param.contentType);
                map.put("policy", param.policy);
                map.put("signature", param.signature);
                map.put("OSSAccessKeyId", param.OSSAccessKeyId);
                List<File> files = new ArrayList<>();
                // Uploads the shrunken "small_" copy rather than the original file.
                files.add(StorageAlbumUtil.filter(this, compressPhoto( mCastList.get(i).path)));
                doUpload(REQUEST_ID_UPLOADIMAGE, "http://media.upload.example", map, files);
                break;
            }
        }


        // Every image upload reports under the same id. With three pictures, the third upload
        // response builds "u1,u2,u3", and the pictures are joined in list order, not in the order
        // their uploads finished.
        if (requestId == REQUEST_ID_UPLOADIMAGE) {
            uploadCount++;
            if (uploadCount==mCastList.size()) {
                String bannerMessage=null;
                for (int i=0;i<mCastList.size();i++) {
                    if (TextUtils.isEmpty(bannerMessage)){
                        bannerMessage=mCastList.get(i).url;
                    }else {
                        bannerMessage=bannerMessage+","+mCastList.get(i).url;
                    }
                }
                // With the default of 5 seconds, this sends "5000".
                sendExtras.put("time",""+intervalTime*1000);
                sendExtras.put("O",""+scrollDirection);
                doSendMessage(Type.TYPE_BANNER, bannerMessage, sendExtras);
            }
        }
    }

    @Override
    public void onRequestFailure(String requestId, String errorMsg) {
        super.onRequestFailure(requestId, errorMsg);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean isGranted;
        // Only the first grant result is checked, which is READ_EXTERNAL_STORAGE as requested from
        // the add tile; an interrupted request brings none and counts as refused.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            isGranted = true;
        else
            isGranted = false;
        if (storage_request_code == requestCode) {
            if (isGranted) {
                Intent intent = new Intent(this, PhotoPickerActivity.class);
                intent.putExtra("is_show_camera", true);
                intent.putExtra("select_mode", 1);
                // Only the remaining slots may be picked; for example, 4 pictures leave 5.
                intent.putExtra("max_num", 9-mCastList.size());
                startActivityForResult(intent, 888);
            } else {
                doToast("相关权限已经被系统禁止");
            }
        }
    }

    /**
     * Renders each picture of mCastList as a thumbnail tile, followed by an add tile while there
     * are fewer than nine.
     */
    class MyAdapter extends BaseAdapter {
        private Context context;

        MyAdapter(Context context) {
            this.context = context;
        }
        @Override
        public int getCount() {
            // Adds one slot for the add tile while under nine, so 3 pictures give 4 tiles and 9
            // pictures give 9.
            return mCastList.size()<9?mCastList.size()+1:mCastList.size();
        }

        @Override
        public Object getItem(int item) {
            // Returns the position itself, since no lookup goes through getItem.
            return item;
        }

        @Override
        public long getItemId(int id) {
            return id;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view;
            // The add tile is the slot just past the last picture and exists only below nine
            // pictures.
            if(position==mCastList.size()&&mCastList.size()<9) {
                // A fresh view is inflated on every call and convertView is not reused.
                view = LayoutInflater.from(context).inflate(R.layout.gridview_foot, null);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // Both storage and camera must be granted. If either is missing, the user
                        // gets a toast, and on API 23+ both are requested and handled in
                        // onRequestPermissionsResult; below 23 only the toast appears.
                        if (PermissionsChecker.lacksPermissions(CastBannerOldActivity.this,Manifest.permission.READ_EXTERNAL_STORAGE)||PermissionsChecker.lacksPermissions(CastBannerOldActivity.this,Manifest.permission.CAMERA)){
                            doToast("相关权限已经被系统禁止");
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.CAMERA}, storage_request_code);
                            }
                        }else {
                            // Adding pictures leaves delete mode.
                            delete_photo=false;
                            Intent intent = new Intent(CastBannerOldActivity.this, PhotoPickerActivity.class);
                            intent.putExtra("is_show_camera", true);
                            intent.putExtra("select_mode", 1);
                            intent.putExtra("max_num", 9-mCastList.size());
                            startActivityForResult(intent, 888);
                        }
                    }
                });
            }else {
                view = LayoutInflater.from(context).inflate(R.layout.gridview_item, null);
                ImageView image=(ImageView)view.findViewById(R.id.image);
                ImageView deleteicon=(ImageView)view.findViewById(R.id.delete_icon);
                View relativeview=view.findViewById(R.id.relative_view);
                if(delete_photo){
                    deleteicon.setVisibility(View.VISIBLE);
                    relativeview.setBackgroundResource(R.drawable.photo_delete_bg);
                }else{
                    deleteicon.setVisibility(View.GONE);
                    //remove Background
                    relativeview.setBackground(null);
                }
                // Thumbnails are decoded at 300x300, center-cropped, in RGB_565 to halve memory
                // per pixel.
                Picasso.with(CastBannerOldActivity.this).load( StorageAlbumUtil.filter(CastBannerOldActivity.this,mCastList.get(position).path)).resize(300, 300).centerCrop()
                        .config(Bitmap.Config.RGB_565).into(image);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        if (delete_photo) {
                            // The removal uses the position captured when this tile was built, and
                            // the refresh rebuilds every tile so later pictures shift down one.
                            mCastList.remove(position);
                            myadapter.notifyDataSetChanged();
                        } else {
                            Intent intent = new Intent(CastBannerOldActivity.this, PhotoPickerActivity.class);
                            intent.putExtra("is_show_camera", true);
                            intent.putExtra("select_mode", 0);
                            intent.putExtra("max_num", 9);
                            // The tile's position serves as the request code, so onActivityResult
                            // puts the first chosen path into that entry.
                            startActivityForResult(intent, position);
                        }
                    }
                });
            }
            return view;
        }
    }
    /**
     * Pairs a local picture path with its uploaded URL; url stays null until upload parameters
     * arrive in a round.
     */
    private class PathUrlPair
    {
        public String path;
        public String url;
    }
    /**
     * Shrinks the picture with PictureUtil.getSmallBitmap and writes it as JPEG at quality 80 to
     * the album directory under "small_" plus the original name, then returns that path. For
     * example, /x/a.jpg becomes albumDir/small_a.jpg. It returns "" for a null path or if any step
     * throws.
     */
    public String compressPhoto(String photoPath) {
        if (photoPath != null) {
            File f = new File(photoPath);
            Bitmap bm = null;
            try {
                bm = PictureUtil.getSmallBitmap(photoPath);
                FileOutputStream fos = new FileOutputStream(new File(PictureUtil.getAlbumDir(), "small_" + f.getName()));
                bm.compress(Bitmap.CompressFormat.JPEG, 80, fos);
                fos.close();
                return PictureUtil.getAlbumDir() + "/small_" + f.getName();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }
}
