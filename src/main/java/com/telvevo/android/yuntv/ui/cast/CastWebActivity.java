/*
 * Lets the user type, scan or pick a sample web address, then cast it as a page or preview it in
 * WebActivity. onInit prefills the field from the "message" extra. Tapping the scan icon goes
 * through gotoCapture and, when the camera permission is missing, through
 * onRequestPermissionsResult, which calls gotoCapture again once the permission is granted. The
 * scanned text returns in onActivityResult. Preview demands a minimum length that casting does
 * not.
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
import com.telvevo.android.yuntv.ui.preview.WebActivity;
import com.telvevo.android.yuntv.widget.zxing.MipcaCaptureActivity;
import com.example.aa.model.SerializableMap;
import com.example.aa.util.EncoderUtil;
import com.example.aa.util.PermissionsChecker;
import com.example.aa.util.UrlUtil;

import java.util.HashMap;
import java.util.Map;

public class CastWebActivity extends BaseCastActivity {

    /**
     * SCANNER_REQUEST_CODE is matched in onActivityResult; PERMISSION_REQUEST_CODE is only passed
     * to requestPermissions.
     */
    public static final int SCANNER_REQUEST_CODE = 0x02;
    public static final int PERMISSION_REQUEST_CODE = 0x01;
    private EditText mCastWebEdt;
    private ImageView mCastWebIcon;
    private String mScanText;

    @Override
    public void onInit() {
        super.onInit();
        this.doSetTitle("投放网页");
        mCastWebEdt = (EditText) findViewById(R.id.cast_web_edt);
        mCastWebIcon = (ImageView) findViewById(R.id.cast_web_icon);
        // Decodes the whole message, parses it into pairs, then decodes the "content" value again
        // for the field.
        String message = getIntent().getStringExtra("message");
        String content = EncoderUtil.decode(message);
        Map<String,String> map = UrlUtil.contentParse(content);
        String decode = EncoderUtil.decode(map.get("content"));
        mCastWebEdt.setText(decode);
        mCastWebEdt.setOnFocusChangeListener(mOnFocusChangeListener);
        mCastWebIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoCapture();
            }
        });
    }

    public void gotoCapture(){
        // True means CAMERA is not held, so the scanner is not started here.
        boolean result = PermissionsChecker.lacksPermissions(this, Manifest.permission.CAMERA);
        if (result){
            doToast("调用摄像头权限已被系统禁止");
            // Below API 23 there is no runtime request, so only the toast appears.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST_CODE);
            }
        }else {
            Intent intent = new Intent(this, MipcaCaptureActivity.class);
            // CLEAR_TOP finishes activities above an existing scanner instead of stacking another.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent, SCANNER_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);
        // Only the first result is inspected, matching the single CAMERA permission requested in
        // gotoCapture. An interrupted request brings none and counts as refused.
        boolean result = grantResults.length > 0 && grantResults[0]==PackageManager.PERMISSION_GRANTED;
        if (result){
            gotoCapture();
        }else {
            doToast("调用摄像头权限已被系统禁止");
        }
    }

    @Override
    public void onActivityResult(int requestCode, Intent data) {
        super.onActivityResult(requestCode, data);
        // The scanner's "result" is read first; only SCANNER_REQUEST_CODE copies it into the
        // field, overwriting typed text.
        mScanText = data.getExtras().getString("result");
        switch (requestCode){
            case SCANNER_REQUEST_CODE:
                mCastWebEdt.setText(mScanText);
                break;
        }
    }

    public void okBtnOnclick(View v) {
        String url = mCastWebEdt.getText().toString();
        boolean result = isValidateUrl(url);
        if (!result){
            doToast("网址格式错误");
        }else {
            Map<String, String> map = new HashMap<>();
            if (!TextUtils.isEmpty(mCastWebEdt.getText().toString())) {
                // Casts the text as a web page with an empty extras map.
                doSendMessage(Type.TYPE_WEB, mCastWebEdt.getText().toString(), map);
            } else {
                doToast("请输入网址");
            }
        }
    }

    public void previewBtnOnclick(View v) {
        String url = mCastWebEdt.getText().toString();
        boolean result = isValidateUrl(url);
        boolean longEnough = url.length() >=11;
        if (!result || !longEnough){
            doToast("网址格式错误");
        }else {
            // Encoded under "content", the key onInit reads, and wrapped in a SerializableMap for
            // the Bundle.
            String content = EncoderUtil.encode(mCastWebEdt.getText().toString());
            Map<String,Object> map = new HashMap<>();
            map.put("content",content);
            SerializableMap myMap = new SerializableMap();
            myMap.setMap(map);
            if (!TextUtils.isEmpty(mCastWebEdt.getText().toString())) {
                Intent intent = new Intent(CastWebActivity.this, WebActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("map", myMap);
                intent.putExtras(bundle);
                startActivity(intent);
            } else {
                doToast("请输入投放的网页地址");
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Sample action id 0x1, matched in onOptionsItemSelected and always shown in the action
        // bar.
        MenuItem item = menu.add(Menu.NONE, 0x1, Menu.NONE, "示例");
        item.setTitle("示例").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only fills the field with a fixed sample address; other items go to the superclass.
        if (item.getItemId() == 0x1) {
            String webUrl = "https://www.demo-vendor.example/";
            mCastWebEdt.setText(webUrl);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

}
