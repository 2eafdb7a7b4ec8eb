/*
 * Lets the user type, scan or pick a sample video address, then cast it or preview it locally.
 * onInit fills the field from the incoming "message" extra. The scan icon runs gotoCapture, which
 * either requests the camera permission (retried from onRequestPermissionsResult once granted) or
 * opens the QR scanner, whose result lands in onActivityResult. OK casts the text as a video and
 * preview hands an encoded copy to VideoActivity.
 */
package com.telvevo.android.yuntv.ui.cast;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.telvevo.android.yuntv.R;
import com.telvevo.android.yuntv.model.Type;
import com.telvevo.android.yuntv.ui.preview.VideoActivity;
import com.telvevo.android.yuntv.widget.zxing.MipcaCaptureActivity;
import com.example.aa.model.SerializableMap;
import com.example.aa.util.EncoderUtil;
import com.example.aa.util.PermissionsChecker;
import com.example.aa.util.UrlUtil;

import java.util.HashMap;
import java.util.Map;

public class CastVideoActivity extends BaseCastActivity {

    private EditText mCastVideoEdt;
    private ImageView mCastVideoIcon;
    private String mScanText;
    /**
     * Each code ties a callback to its request: PERMISSION_REQUEST_CODE goes with
     * requestPermissions, and onActivityResult switches on SCANNER_REQUEST_CODE.
     */
    public static final int PERMISSION_REQUEST_CODE = 0x01;
    public static final int SCANNER_REQUEST_CODE = 0x02;

    @Override
    public void onInit() {
        super.onInit();
        doSetTitle("投放视频");
        mCastVideoEdt = (EditText) findViewById(R.id.cast_video_edt);
        mCastVideoIcon = (ImageView) findViewById(R.id.cast_video_icon);
        // The extra is unpacked in three steps: decode the whole message, parse it into key/value
        // pairs, then decode the "content" value again before it prefills the field.
        String message = getIntent().getStringExtra("message");
        String content = EncoderUtil.decode(message);
        Map<String, String> map = UrlUtil.contentParse(content);
        String decode = EncoderUtil.decode(map.get("content"));
        mCastVideoEdt.setText(decode);
        mCastVideoEdt.setOnFocusChangeListener(mOnFocusChangeListener);
        mCastVideoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoCapture();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);
        // Only the first grant result is read; this matches the single CAMERA permission requested
        // in gotoCapture. An interrupted request brings none and counts as refused.
        boolean result = grantResults.length > 0 && grantResults[0]== PackageManager.PERMISSION_GRANTED;
        if (result){
            gotoCapture();
        }else {
            doToast("调用摄像头权限已被系统禁止");
        }
    }


    public void gotoCapture(){
        // A true result means the camera permission is not held, so this call does not open the
        // scanner.
        boolean result = PermissionsChecker.lacksPermissions(this, Manifest.permission.CAMERA);
        if (result){
            doToast("调用摄像头权限已经被系统禁止");
            // Runtime requests exist only from API 23; on older versions the toast is all that
            // happens.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST_CODE);
            }
        }else {
            Intent intent = new Intent();
            intent.setClass(this, MipcaCaptureActivity.class);
            // With CLEAR_TOP, if a scanner is already in the task, the activities above it are
            // finished rather than a second scanner being stacked.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent, SCANNER_REQUEST_CODE);
        }
    }

    /**
     * Overrides the base class's two-argument hook. The "result" string is read before the switch,
     * but only SCANNER_REQUEST_CODE writes it into the field, replacing any typed text.
     */
    @Override
    public void onActivityResult(int requestCode, Intent data) {
        super.onActivityResult(requestCode, data);
        mScanText = data.getExtras().getString("result");
        switch (requestCode){
            case SCANNER_REQUEST_CODE:
                mCastVideoEdt.setText(mScanText);
                break;

        }

    }

    public void okBtnOnclick(View v) {
        String url = mCastVideoEdt.getText().toString();
        // The text must pass isValidateUrl before anything is sent; otherwise only a format-error
        // toast appears.
        boolean result = isValidateUrl(url);
        if (!result){
            doToast("网址格式错误");
        }else {
            Map<String, String> map = new HashMap<>();
            if (!TextUtils.isEmpty(mCastVideoEdt.getText().toString())) {
                // Casts the text as a video with an empty extras map.
                doSendMessage(Type.TYPE_VIDEO, mCastVideoEdt.getText().toString(), map);
            } else {
                doToast("请输入视频地址内容");
            }
        }

    }

    public void previewBtnOnclick(View v) {
        String url = mCastVideoEdt.getText().toString();
        boolean result = isValidateUrl(url);
        if (!result){
            doToast("网址格式错误");
        }else {
            // The text is encoded under "content", the key onInit reads back, and wrapped in a
            // SerializableMap so the Bundle can carry it.
            String content = EncoderUtil.encode(mCastVideoEdt.getText().toString());
            Map<String, Object> map = new HashMap<>();
            map.put("content", content);
            SerializableMap myMap = new SerializableMap();
            myMap.setMap(map);
            if (!TextUtils.isEmpty(mCastVideoEdt.getText().toString())) {
                Intent intent = new Intent(CastVideoActivity.this, VideoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("map", myMap);
                intent.putExtras(bundle);
                startActivity(intent);
            } else {
                doToast("请输入视频地址内容");
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds a sample action with id 0x01, always shown in the action bar; onOptionsItemSelected
        // matches that id.
        MenuItem item = menu.add(Menu.NONE, 0x01, Menu.NONE, "示例");
        item.setTitle("示例").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The sample action only fills the field with a fixed address; nothing is sent until OK or
        // preview is pressed.
        if (item.getItemId() == 0x01) {
            String videoUrl = "http://downloads.demo-vendor.example/tv/video.mp4";
            mCastVideoEdt.setText(videoUrl);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

}
