/*
 * Builds an ordered grid of up to 50 local pictures, uploads them all, and opens a slide preview
 * with their paths and web addresses. The footer cell adds pictures through the photo picker with
 * request code 888; a picture cell either replaces that picture through the picker, using its
 * position as request code, or removes it while delete mode is on, and the menu item toggles that
 * mode. The floating button starts an upload round: one parameter request per picture, then one
 * compressed upload per reply, counted in uploadCount until every picture is done. mCastList is
 * the one list shared by the grid, the picker results and the upload round.
 */
package com.telvevo.android.yuntv.ui.cast;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.telvevo.android.yuntv.R;
import com.telvevo.android.yuntv.model.UploadParams;
import com.telvevo.android.yuntv.util.StorageAlbumUtil;
import com.telvevo.android.yuntv.widget.photopicker.PhotoPickerActivity;
import com.example.aa.global.Constants;
import com.example.aa.global.EndPoint;
import com.example.aa.util.LogUtil;
import com.example.aa.util.PermissionsChecker;
import com.example.aa.util.PictureUtil;
import com.github.clans.fab.FloatingActionButton;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CastPPTActivity extends BaseCastActivity {

    /**
     * Request id of every file upload, which onRequestSuccess tells apart from parameter replies,
     * whose ids are image paths.
     */
    private static final String REQUEST_ID_UPLOADIMAGE= "uploadlandscape";

    private FloatingActionButton mFloatingBtn;
    private MyGridView pptgridview;
    private MyAdapter myadapter;
    /**
     * Entries in grid order; this order becomes the slide order handed to the preview.
     */
    private ArrayList<PathUrlPair> mCastList= new ArrayList<>();
    /**
     * True while tapping a picture removes it instead of replacing it; it also picks the menu
     * label and the look of each cell.
     */
    private boolean delete_photo = false;
    /**
     * Upload replies received in the current round, compared with the list size to detect when all
     * are done.
     */
    private long uploadCount = 0;
    /**
     * Request code for the storage and camera permission request.
     */
    private static int storage_request_code=8888;

    @Override
    public void onInit() {
        super.onInit();
        doSetTitle("PPT");


        pptgridview=(MyGridView) findViewById(R.id.ppt_dragGridView);
        myadapter = new MyAdapter(this);
        pptgridview.setAdapter(myadapter);
        mFloatingBtn = (FloatingActionButton) findViewById(R.id.floating_btn);
        mFloatingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty list only gets a toast; otherwise a progress dialog stays up until the
                // last upload reply arrives.
                if(mCastList.size()==0){
                    doToast("\u8bf7\u9009\u62e9\u56fe\u7247");
                }else {
                    doShowProgress("\u6b63\u5728\u4e0a\u4f20...");
                    uploadCount = 0;
                    for(int i=0;i<mCastList.size();i++){
                        // The request id is the image path, which is how onRequestSuccess matches
                        // a response to its list entry; two entries with the same path share one
                        // id, and each response takes the first of them still without a url.
                        mCastList.get(i).url = null;
                        doGet(mCastList.get(i).path, EndPoint.getUploadImage(mCastList.get(i).path),UploadParams.class);
                    }
                }
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Item 1 shows the first label unless pictures exist and delete mode is on, in which case
        // it shows the second; invalidateOptionsMenu in onOptionsItemSelected rebuilds it after
        // each toggle.
        if(mCastList.size()==0||delete_photo==false) {
            menu.add(Menu.NONE, 1, Menu.NONE, "\u5220\u9664").setTitle("\u5220\u9664").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }else{
            menu.add(Menu.NONE, 1, Menu.NONE, "\u5b8c\u6210").setTitle("\u5b8c\u6210").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == 1) {
            // With no pictures delete mode is forced off and the grid is not redrawn, since there
            // is nothing to mark.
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
            invalidateOptionsMenu();

        }else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 888 means pictures were added from the footer; any other code is treated as the
        // grid position that launched the picker.
        if(requestCode==888){
        if (resultCode == RESULT_OK) {
            // Every returned path is appended as a new entry without a url, after those already
            // listed.
            ArrayList<String> sdcard_filePaths = data.getStringArrayListExtra("picker_result");
            for(int i=0;i<sdcard_filePaths.size();i++){
                String listpath = sdcard_filePaths.get(i);
                PathUrlPair pathurlpair = new PathUrlPair();
                pathurlpair.path = listpath;
                mCastList.add(pathurlpair);
            }
            myadapter.notifyDataSetChanged();
        }}else{
            if (resultCode == RESULT_OK) {
                ArrayList<String> sdcard_filePaths = data.getStringArrayListExtra("picker_result");
                // Only the first returned path replaces the picture at that position; its old url
                // stays until the next upload round clears it.
                mCastList.get(requestCode).path=sdcard_filePaths.get(0);
                LogUtil.d("=====\u56fe\u7247\u5730\u5740======="+mCastList.get(requestCode).path);
                myadapter.notifyDataSetChanged();
            }
        }

    }
    //获取上传参数后上传图片，全部上传完成后打开预览
    @Override
    public void onRequestSuccess(String requestId, Object result) {
        super.onRequestSuccess(requestId, result);
        String listUrl=null,listPath=null;
        // The first entry whose path equals the request id and that has no url yet in this round
        // gets its url set and its compressed copy uploaded with the returned form fields.
        for (int i=0;i<mCastList.size();i++){
            if(requestId.equals(mCastList.get(i).path) && mCastList.get(i).url == null) {
                UploadParams param = (UploadParams) result;
                // The public address is built from the key the server returned, the same key sent
                // as a form field below.
                mCastList.get(i).url = Constants.getUploadFileUrl(param.key);
                LogUtil.d("upload file url:" + Constants.getUploadFileUrl(param.key));

                Map<String, String> map = new HashMap<String, String>();
                map.put("key", param.key);
                map.put("Content-Type", param.contentType);
                map.put("policy", param.policy);
                map.put("signature", param.signature);
                map.put("OSSAccessKeyId", param.OSSAccessKeyId);
                List<File> files = new ArrayList<File>();
                // The compressed copy, not the original file, is uploaded; break stops after one
                // entry, so each reply uploads exactly one file.
                files.add(StorageAlbumUtil.filter(CastPPTActivity.this, compressPhoto(mCastList.get(i).path)));
                doUpload(REQUEST_ID_UPLOADIMAGE, "http://media.example", map, files);
                break;
            }
        }
        // Each file-upload reply counts once, and when the count reaches the list size the round
        // is complete and the preview starts. E.g. paths a and b with urls x and y give the
        // preview "a,b" and "x,y".
        if(requestId==REQUEST_ID_UPLOADIMAGE){
            uploadCount ++;
            if(uploadCount == mCastList.size()){
                for (int i = 0; i < mCastList.size(); i++) {
                    // The first entry starts both strings and each later one is appended after a
                    // comma, so paths and urls stay aligned by index.
                    if(TextUtils.isEmpty(listPath)) {
                        listPath = mCastList.get(i).path;
                        listUrl = mCastList.get(i).url;
                    }else{
                        listPath=listPath+","+mCastList.get(i).path;
                        listUrl=listUrl+","+mCastList.get(i).url;
                    }
                }
                doHideProgress();
                Intent intent=new Intent(CastPPTActivity.this,PPTViewPagerActivity.class);
                intent.putExtra("listpath",listPath);
                intent.putExtra("listurl",listUrl);
                startActivity(intent);
            }
        }

    }
    /**
     * Feeds the grid from mCastList plus one trailing add cell, and handles taps on both kinds of
     * cell.
     */
    class MyAdapter extends BaseAdapter {

        private Context context;
        MyAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // Adds the add cell while fewer than 50 pictures are listed, e.g. 3 pictures give 4
            // cells with the add cell at position 3; at 50 the add cell is gone.
            return mCastList.size()<50?mCastList.size()+1:mCastList.size();
        }

        @Override
        public Object getItem(int item) {

            return item;
        }

        @Override
        public long getItemId(int id) {

            return id;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view;
            // The cell right after the last picture is the add cell; a new view is inflated on
            // every call and convertView is not reused.
            if(position==mCastList.size()&& mCastList.size()<50){
                view=LayoutInflater.from(context).inflate(R.layout.gridview_foot, null);
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // If either the storage-reading or the camera permission is missing, a
                        // toast is shown and, from API 23, both are requested; this tap does not
                        // open the picker.
                        if (PermissionsChecker.lacksPermissions(CastPPTActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)||(PermissionsChecker.lacksPermissions(CastPPTActivity.this, Manifest.permission.CAMERA))) {
                            doToast("\u76f8\u5173\u6743\u9650\u5df2\u7ecf\u88ab\u7cfb\u7edf\u7981\u6b62");
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, storage_request_code);
                            }
                        }else {
                            // Adding leaves delete mode, and the picker's limit is the room left,
                            // e.g. 48 more when 2 are listed.
                            delete_photo = false;
                            myadapter.notifyDataSetChanged();
                            Intent intent = new Intent(CastPPTActivity.this, PhotoPickerActivity.class);
                            intent.putExtra("is_show_camera", true);
                            intent.putExtra("select_mode", 1);
                            intent.putExtra("max_num", 50 - mCastList.size());
                            CastPPTActivity.this.startActivityForResult(intent, 888);
                        }
                    }
                });
            }else{
                view=LayoutInflater.from(context).inflate(R.layout.gridview_item, null);
                final ImageView image = (ImageView)view.findViewById(R.id.image);
                ImageView deleteicon=(ImageView)view.findViewById(R.id.delete_icon);
                View relativeview=view.findViewById(R.id.relative_view);
                if(delete_photo==true){
                    deleteicon.setVisibility(View.VISIBLE);
                    relativeview.setBackgroundResource(R.drawable.photo_delete_bg);
                }else{
                    deleteicon.setVisibility(View.GONE);
                    relativeview.setBackground(null);
                }

                // Thumbnails are decoded at 300 by 300, center-cropped, in RGB_565, which takes 2
                // bytes per pixel instead of the 4 of ARGB_8888.
                Picasso.with(CastPPTActivity.this).load(StorageAlbumUtil.filter(CastPPTActivity.this,mCastList.get(position).path)).resize(300,300).centerCrop().config(Bitmap.Config.RGB_565).into(image);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(delete_photo==true){
                            // position is the one captured when this view was built, so after a
                            // removal the grid is redrawn to give the remaining cells their new
                            // positions.
                            mCastList.remove(position);
                            myadapter.notifyDataSetChanged();
                        }else {
                            Intent intent = new Intent(CastPPTActivity.this, PhotoPickerActivity.class);
                            intent.putExtra("is_show_camera", true);
                            intent.putExtra("select_mode", 0);
                            intent.putExtra("max_num", 9);
                            // The cell's position doubles as request code, so onActivityResult
                            // knows which entry to replace.
                            CastPPTActivity.this.startActivityForResult(intent, position);
                        }
                    }
                });
            }
            return view;
        }
    }

    /**
     * Writes a reduced JPEG at quality 80, named small_ plus the original file name, into the
     * album directory and returns its path; a null path or any exception yields an empty string.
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



    /**
     * A local picture path paired with its uploaded file address; url is null from the start of a
     * round until the parameter reply for that path arrives.
     */
    public class PathUrlPair implements Serializable {
        public String path, url;
    }

}
