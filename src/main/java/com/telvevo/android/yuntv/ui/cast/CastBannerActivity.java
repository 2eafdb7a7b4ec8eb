/*
 * Edits a banner cast as a growing list of image-URL rows, always at least three, each with a text
 * box, an upload icon and a scan icon. A tapped icon stores its row index, and the later scan or
 * upload result is written back into that row through mLinearList. An upload takes two requests in
 * sequence: a GET for upload parameters, then a multipart upload of the picked file, after which
 * the row gets a URL built from the returned key. The OK button joins the non-empty valid URLs
 * with commas and sends them as a banner cast. The preview button passes the same joined list to
 * BannerActivity instead.
 */
package com.telvevo.android.yuntv.ui.cast;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvevo.android.yuntv.R;
import com.telvevo.android.yuntv.model.Type;
import com.telvevo.android.yuntv.model.UploadParams;
import com.telvevo.android.yuntv.ui.preview.BannerActivity;
import com.telvevo.android.yuntv.util.StorageAlbumUtil;
import com.telvevo.android.yuntv.widget.photopicker.PhotoPickerActivity;
import com.telvevo.android.yuntv.widget.zxing.MipcaCaptureActivity;
import com.example.aa.global.Constants;
import com.example.aa.global.EndPoint;
import com.example.aa.model.SerializableMap;
import com.example.aa.util.EncoderUtil;
import com.example.aa.util.LogUtil;
import com.example.aa.util.PermissionsChecker;
import com.example.aa.util.UrlUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CastBannerActivity extends BaseCastActivity {
    private static final String REQUEST_ID_GETUPLOADPARAMS = "getuploadparams";
    private static final String REQUEST_ID_UPLOADIMAGE = "updatelandscape";
    /**
     * The scan code is used both for the camera permission request and for the capture activity;
     * the callback that receives it tells them apart.
     */
    private static int storage_request_code = 7777;
    private static int scan_request_code = 9999;
    private static int pickphoto_request_code = 8888;
    private LinearLayout mPanel;
    private String scanText;
    private List<EditText> mCastImageList = new ArrayList<>();
    /**
     * Kept parallel to mPanel's children, so entry i is row i; every result handler looks rows up
     * here by index.
     */
    private List<View> mLinearList = new ArrayList<View>();
    /**
     * Index of the last row, so the row count is this plus one; the start value 2 gives three
     * rows.
     */
    private int mLastRowIndex = 2;
    /**
     * Row whose upload icon was tapped last; the uploaded URL is written into this row when the
     * upload finishes.
     */
    private int mUploadClickIndex = 0;
    // 扫描的位置指标
    private int mScanClickIndex = 0;
    /**
     * Held across the two upload requests: the file is needed for the second request and the URL
     * is needed after it succeeds.
     */
    private File mUploadImageFile;
    private String mUploadImageUrl;

    @Override
    public void onInit() {
        super.onInit();

        doSetTitle("投放图片");
        for (EditText et : mCastImageList) {
            et.setOnFocusChangeListener(mOnFocusChangeListener);
        }

        mPanel = (LinearLayout) findViewById(R.id.container);
        Button addBtn = (Button) findViewById(R.id.add_btn);
        Button removeBtn = (Button) findViewById(R.id.remove_btn);
        addBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The new row's index equals the updated mLastRowIndex, so it is appended after the
                // existing rows.
                mLastRowIndex = mLastRowIndex + 1;
                // With mLastRowIndex always equal to the child count minus one, the incremented
                // value is exactly the next free position.
                addChildView(mLastRowIndex);
            }
        });
        removeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Never removes below three rows. mLastRowIndex is decremented so later adds still
                // use the right index.
                if (mPanel.getChildCount() > 3) {
                    mPanel.removeView(mPanel.getChildAt(mPanel.getChildCount() - 1));
                    mLinearList.remove(mLinearList.size() - 1);
                    mLastRowIndex = mLastRowIndex - 1;
                }
            }
        });

        // 初始化子布局
        panelView(mLastRowIndex);

        // Parsed as a query-style body whose content value is encoded again, the same layers
        // doSendMessage applies, so it is decoded, split into keys, and then decoded once more.
        String origincontent = getIntent().getStringExtra("message");
        origincontent = EncoderUtil.decode(origincontent);
        Map<String, String> content = UrlUtil.contentParse(origincontent);
        // 得到初始状态的内容
        String bannerMessage = EncoderUtil.decode(content.get("content"));
        if (!TextUtils.isEmpty(bannerMessage)) {
            String[] bannerImage = bannerMessage.split(",");
            // Fewer than three saved URLs still gives three rows. Otherwise rows match the URL
            // count; for example, 5 URLs give mLastRowIndex 4, which is rows 0..4.
            if (bannerImage.length < 3) {
                mLastRowIndex = 2;
            } else {
                mLastRowIndex = bannerImage.length - 1;
            }
            panelView(mLastRowIndex);
            // Safe to index mLinearList by URL position because the panel always has at least as
            // many rows as URLs; with 2 URLs the third row stays empty.
            for (int i = 0; i < bannerImage.length; i++) {
                TextView castImageEdt = (TextView) mLinearList.get(i).findViewById(R.id.cast_image_edt);
                castImageEdt.setText(bannerImage[i]);
            }
        }
    }

    /**
     * Rebuilds the panel from scratch with lastRowIndex + 1 rows, because the loop bound is
     * inclusive.
     */
    public void panelView(long lastRowIndex) {
        // The row list is cleared along with the views so the two stay in step.
        mPanel.removeAllViews();
        mLinearList.clear();
        for (int i = 0; i <= lastRowIndex; i++) {
            addChildView(i);
        }
    }

    /**
     * 添加子布局
     *
     * @param index
     */
    public void addChildView(final int index) {
        // 加载视图
        View convertview = LayoutInflater.from(this).inflate(R.layout.list_castbbbanner, null);
        EditText castImageEdt = (EditText) convertview.findViewById(R.id.cast_image_edt);
        ImageView castUploadIcon = (ImageView) convertview.findViewById(R.id.cast_upload_icon);
        ImageView castScanIcon = (ImageView) convertview.findViewById(R.id.cast_scan_icon);

        castImageEdt.setOnFocusChangeListener(mOnFocusChangeListener);

        castUploadIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The index is stored before the permission check, so a later grant followed by
                // doSelectPhoto still targets this row.
                mUploadClickIndex = index;
                // Both storage and camera access are required. On versions below M it only shows
                // the toast, and the picker does not open.
                if (PermissionsChecker.lacksPermissions(CastBannerActivity.this, "android.permission.READ_EXTERNAL_STORAGE")
                        || PermissionsChecker.lacksPermissions(CastBannerActivity.this, "android.permission.CAMERA")) {
                    doToast("相关权限已经被系统禁止");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestPermissions(new String[] { "android.permission.READ_EXTERNAL_STORAGE",
                                "android.permission.CAMERA" }, storage_request_code);
                    }
                } else {
                    doSelectPhoto();
                }
            }
        });

        castScanIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Stored before gotoCapture, which may first ask for permission, so the scan
                // result can find this row afterwards.
                mScanClickIndex = index;
                gotoCapture();
            }
        });
        // 将该布局添加到父视图中
        mPanel.addView(convertview, index);
        mLinearList.add(convertview);
    }

    private void doSelectPhoto() {
        Intent intent = new Intent(this, PhotoPickerActivity.class);
        intent.putExtra("is_show_camera", true);
        intent.putExtra("select_mode", 0);
        // Limits the picker to one image; onActivityResult only reads the first entry anyway.
        intent.putExtra("max_num", 1);
        startActivityForResult(intent, pickphoto_request_code);
    }

    // 将EditText 里的值转化成字符串
    public void okBtnOnclick(View v) {
        String bannerMessage = null;
        for (int i = 0; i < mLinearList.size(); i++) {
            EditText castImageEdt = (EditText) mLinearList.get(i).findViewById(R.id.cast_image_edt);
            if (!TextUtils.isEmpty(castImageEdt.getText().toString()) && !isValidateUrl(castImageEdt.getText().toString())) {
                doToast("网址格式错误");
                return;
            }
            if (!TextUtils.isEmpty(castImageEdt.getText().toString())) {
                if (TextUtils.isEmpty(bannerMessage)) {
                    bannerMessage = castImageEdt.getText().toString();
                } else {
                    bannerMessage = bannerMessage + "," + castImageEdt.getText().toString();
                }
            }
        }
        if (TextUtils.isEmpty(bannerMessage)) {
            doToast("请至少输入一张图片地址");
        } else {
            // Called without extras, so isHistory is false and a successful send is saved to the
            // cast list.
            doSendMessage(Type.TYPE_BANNER, bannerMessage);
        }
    }

    /**
     * Joins and validates the rows the same way as okBtnOnclick, but only opens a preview: the
     * encoded list goes under "content" in a SerializableMap bundled as "map", and no request is
     * sent.
     */
    public void previewBtnOnclick(View v) {
        String bannerMessage = null;
        for (int i = 0; i < mLinearList.size(); i++) {
            EditText castImageEdt = (EditText) mLinearList.get(i).findViewById(R.id.cast_image_edt);
            if (!TextUtils.isEmpty(castImageEdt.getText().toString()) && !isValidateUrl(castImageEdt.getText().toString())) {
                doToast("网址格式错误");
                return;
            }
            if (!TextUtils.isEmpty(castImageEdt.getText().toString())) {
                if (TextUtils.isEmpty(bannerMessage)) {
                    bannerMessage = castImageEdt.getText().toString();
                } else {
                    bannerMessage = bannerMessage + "," + castImageEdt.getText().toString();
                }
            }
        }
        if (TextUtils.isEmpty(bannerMessage)) {
            doToast("请至少输入一张图片地址");
        } else {
            String content = EncoderUtil.encode(bannerMessage);
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("content", content);
            SerializableMap serializableMap = new SerializableMap();
            serializableMap.setMap(map);
            Intent intent = new Intent(this, BannerActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("map", serializableMap);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    // 扫码触发
    public void gotoCapture() {
        // Asks for the camera permission first; after a grant, onRequestPermissionsResult calls
        // this method again, and this time it starts the capture.
        if (PermissionsChecker.lacksPermissions(CastBannerActivity.this, "android.permission.CAMERA")) {
            doToast("调用摄像头权限已经被系统禁止");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[] { "android.permission.CAMERA" }, scan_request_code);
            }
        } else {
            Intent intent = new Intent();
            intent.setClass(this, MipcaCaptureActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent, scan_request_code);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 请求被中断时结果数组为空
        boolean result = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;

        if (scan_request_code == requestCode) {
            if (result) {
                gotoCapture();
            } else {
                doToast("调用摄像头权限已经被系统禁止");
            }
        } else if (storage_request_code == requestCode) {
            if (result) {
                doSelectPhoto();
            } else {
                doToast("相关权限已经被系统禁止");
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, Intent intent) {
        super.onActivityResult(requestCode, intent);
        // The scanned text replaces the content of the row recorded in mScanClickIndex.
        if (scan_request_code == requestCode) {
            Bundle bundle = intent.getExtras();
            scanText = bundle.getString("result");
            EditText castImageEdt = (EditText) mLinearList.get(mScanClickIndex).findViewById(R.id.cast_image_edt);
            castImageEdt.setText(scanText);
        } else if (pickphoto_request_code == requestCode) {
            ArrayList<String> photos = intent.getStringArrayListExtra("picker_result");
            // An empty selection returns before any progress is shown, so there is nothing to
            // hide.
            if (photos.size() == 0) {
                return;
            }

            // The first picked path is turned into a File; a null or missing file stops the upload
            // with a toast.
            File file = StorageAlbumUtil.filter(this, photos.get(0));
            if (file == null || !file.exists()) {
                doToast("无法获取相册图像");
                return;
            }

            mUploadImageFile = file;
            doShowProgress("上传中...");
            // First upload step: it requests upload parameters for this file name. The progress
            // dialog stays up until the upload request succeeds.
            doGet(REQUEST_ID_GETUPLOADPARAMS, EndPoint.getUploadImage(mUploadImageFile.getName()), UploadParams.class);
        }
    }

    @Override
    public void onRequestSuccess(String requestId, Object result) {
        // Called for every id because the parent's override handles "pushAliyun" and saves the
        // cast history.
        super.onRequestSuccess(requestId, result);

        if (requestId.equals(REQUEST_ID_GETUPLOADPARAMS)) {
            LogUtil.d("=======success=========" + requestId);
            UploadParams param = (UploadParams) result;
            // The final URL is derived from the server key before the upload starts, but it is
            // only shown in the row after the upload succeeds.
            mUploadImageUrl = Constants.getUploadFileUrl(param.key);
            LogUtil.d("upload file url:" + mUploadImageUrl);

            // The form fields are copied unchanged from the upload-parameters response and sent
            // along with the file.
            Map<String, String> map = new HashMap<String, String>();
            map.put("key", param.key);
            map.put("Content-Type", param.contentType);
            map.put("policy", param.policy);
            map.put("signature", param.signature);
            map.put("OSSAccessKeyId", param.OSSAccessKeyId);

            List<File> files = new ArrayList<File>();
            files.add(mUploadImageFile);
            doUpload(REQUEST_ID_UPLOADIMAGE, "http://upload-media.example", map, files);
        } else if (requestId.equals(REQUEST_ID_UPLOADIMAGE)) {
            // Only the second step hides the progress dialog, because the first step moves
            // straight on to the upload request.
            doHideProgress();
            EditText castImageEdt = (EditText) mLinearList.get(mUploadClickIndex).findViewById(R.id.cast_image_edt);
            castImageEdt.setText(mUploadImageUrl);
        }
    }
}
