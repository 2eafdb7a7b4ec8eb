/*
 * Lets the user choose images from the device's media store in a grid, in single or multiple mode,
 * or take one with the camera app. onInit reads the options, fills mPhotos once and wires up the
 * grid. A tap either finishes at once, toggles a path in mSelected, or starts the camera. Every
 * exit goes through doFinishWith, which puts the list of chosen paths in the result.
 */
package com.telvevo.android.yuntv.widget.photopicker;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.telvevo.android.yuntv.R;
import com.telvevo.android.yuntv.util.StorageAlbumUtil;
import com.example.aa.base.BaseCMActivity;
import com.example.aa.framework.util.FileSystemUtil;
import com.example.aa.util.LogUtil;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择相册图片：select_mode 0 单选，点一张即返回；1 多选，最多 max_num 张，点"完成"返回。
 * is_show_camera 时第一格为拍照。结果放在 picker_result（图片路径列表）。
 */
public class PhotoPickerActivity extends BaseCMActivity {
    private static final int REQUEST_CAMERA = 100;
    /**
     * Any select_mode other than 1 behaves as single choice.
     */
    private static final int MODE_MULTI = 1;

    private boolean mShowCamera;
    private int mSelectMode;
    private int mMaxNum;
    /**
     * Paths of image files that exist, newest first, filled once by loadPhotos.
     */
    private List<String> mPhotos = new ArrayList<>();
    /**
     * Selected paths in the order they were tapped, used only in multiple mode; a path appears at
     * most once because a second tap removes it.
     */
    private ArrayList<String> mSelected = new ArrayList<>();
    /**
     * The file the camera app is asked to write to, checked again when its result comes back.
     */
    private File mCameraFile;
    private Button mCommitBtn;
    private PhotoAdapter mAdapter;

    @Override
    public void onInit() {
        super.onInit();
        doSetTitle("选择图片");

        mShowCamera = getIntent().getBooleanExtra("is_show_camera", false);
        mSelectMode = getIntent().getIntExtra("select_mode", 0);
        mMaxNum = getIntent().getIntExtra("max_num", 9);

        mCommitBtn = (Button) findViewById(R.id.commit_btn);
        if (mSelectMode == MODE_MULTI) {
            mCommitBtn.setVisibility(View.VISIBLE);
            mCommitBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doFinishWith(mSelected);
                }
            });
        } else {
            mCommitBtn.setVisibility(View.GONE);
        }
        // Sets the count label and disables the button while nothing is selected; in single mode
        // the button stays hidden.
        updateCommitBtn();

        loadPhotos();
        GridView grid = (GridView) findViewById(R.id.photo_grid);
        mAdapter = new PhotoAdapter();
        grid.setAdapter(mAdapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // When the camera cell is shown, position 0 is not a photo and must not reach
                // getItem, which would index mPhotos at -1.
                if (mShowCamera && position == 0) {
                    takePhoto();
                    return;
                }
                String path = mAdapter.getItem(position);
                // Single mode returns a one-element list right away.
                if (mSelectMode != MODE_MULTI) {
                    ArrayList<String> result = new ArrayList<>();
                    result.add(path);
                    doFinishWith(result);
                } else if (mSelected.contains(path)) {
                    mSelected.remove(path);
                } else if (mSelected.size() >= mMaxNum) {
                    doToast("最多只能选择" + mMaxNum + "张图片");
                } else {
                    mSelected.add(path);
                }
                updateCommitBtn();
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    // 读取系统相册中的图片，新的在前
    private void loadPhotos() {
        // Only the file-path column is requested, so column 0 of the cursor is that path.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_MODIFIED + " desc");
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            String path = cursor.getString(0);
            // Rows whose path is empty or whose file is missing are skipped.
            if (StorageAlbumUtil.filter(this, path) != null) {
                mPhotos.add(path);
            }
        }
        cursor.close();
        LogUtil.d("photo picker: " + mPhotos.size() + " photos");
    }

    private void updateCommitBtn() {
        // With two of nine chosen the label reads 完成(2/9); the button is disabled when the count
        // is zero.
        mCommitBtn.setText("完成(" + mSelected.size() + "/" + mMaxNum + ")");
        mCommitBtn.setEnabled(mSelected.size() > 0);
    }

    private void takePhoto() {
        // Each shot gets a new random .jpg name under "photo".
        mCameraFile = FileSystemUtil.createFilePath(this, "photo", FileSystemUtil.genRandomFileName(".jpg"));
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT set, the camera app writes the image to that file, so the returned
        // intent is not read.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCameraFile));
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    public void onActivityResult(int requestCode, Intent intent) {
        super.onActivityResult(requestCode, intent);
        if (requestCode == REQUEST_CAMERA) {
            // Success is judged only by the file being there, not by a result code; if the file is
            // missing, a toast is shown instead.
            if (mCameraFile != null && mCameraFile.exists()) {
                ArrayList<String> result = new ArrayList<>();
                result.add(mCameraFile.getAbsolutePath());
                doFinishWith(result);
            } else {
                doToast("拍照失败");
            }
        }
    }

    private void doFinishWith(ArrayList<String> paths) {
        Intent data = new Intent();
        data.putStringArrayListExtra("picker_result", paths);
        doFinishSelf(data);
    }

    private class PhotoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The camera cell adds one extra cell when shown, so 12 photos give 13 cells.
            return mShowCamera ? mPhotos.size() + 1 : mPhotos.size();
        }

        @Override
        public String getItem(int position) {
            // When the camera cell is shown, photo positions shift down by one: cell 3 shows
            // mPhotos[2].
            return mPhotos.get(mShowCamera ? position - 1 : position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types keep a recycled camera cell from being handed to the photo branch of
            // getView, and the other way round.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return mShowCamera && position == 0 ? 0 : 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (getItemViewType(position) == 0) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(PhotoPickerActivity.this).inflate(R.layout.item_photopicker_camera, parent, false);
                }
                return convertView;
            }
            if (convertView == null) {
                convertView = LayoutInflater.from(PhotoPickerActivity.this).inflate(R.layout.item_photopicker, parent, false);
            }
            ImageView image = (ImageView) convertView.findViewById(R.id.image);
            CheckBox checkmark = (CheckBox) convertView.findViewById(R.id.checkmark);
            String path = getItem(position);
            // Thumbnails are decoded at 200 by 200, center-cropped, in RGB_565, which keeps them
            // small in memory.
            Picasso.with(PhotoPickerActivity.this).load(new File(path)).resize(200, 200).centerCrop()
                    .config(Bitmap.Config.RGB_565).into(image);
            checkmark.setVisibility(mSelectMode == MODE_MULTI ? View.VISIBLE : View.GONE);
            // Recycled cells are set from mSelected every time, so a check mark never carries over
            // to another photo.
            checkmark.setChecked(mSelected.contains(path));
            return convertView;
        }
    }
}
