package com.telvevo.android.yuntv.ui.cast;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.telvevo.android.yuntv.model.Cast;
import com.telvevo.android.yuntv.model.Type;
import com.telvevo.android.yuntv.util.DataHelper;
import com.example.aa.base.BaseCMActivity;
import com.example.aa.framework.util.MD5Util;
import com.example.aa.global.EndPoint;
import com.example.aa.model.Empty;
import com.example.aa.util.EncoderUtil;
import com.example.aa.util.SharedPreferencesUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public abstract class BaseCastActivity extends BaseCMActivity {
    /**
     * Reused buffer that is rebuilt on every send and read again in onRequestSuccess, so it holds
     * only the latest body.
     */
    private StringBuffer mBody = new StringBuffer();
    private String mTitle;
    private String PUSH_ALIYUN = "pushAliyun";
    private boolean isHistory = false;
    public View.OnFocusChangeListener mOnFocusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            EditText editText = (EditText) v;
            if (hasFocus) {
                if (TextUtils.isEmpty(editText.getText().toString())) {
                    editText.setText("http://");
                    editText.setSelection("http://".length());
                }
            } else {
                if ("http://".equals(editText.getText().toString())) {
                    editText.setText("");
                }
            }
        }
    };

    public void doSendMessage(String title, String message) {
        doSendMessage(title, message, new HashMap<String, String>());
    }

    public void doSendMessage(String title, String message, Map<String, String> extras) {
        this.mTitle = title;
        // Only the exact string "true" sets the flag; a missing key or any other value clears it.
        // The extras map itself must not be null.
        if ("true".equals(extras.get("isHistory")))
            isHistory = true;
        else
            isHistory = false;
        String ids = SharedPreferencesUtil.getSharedPreferencesValue(this, "ondeviceid", ""); // 选中的设备

        // With no saved device ids, it alerts and hides progress, and no request is made.
        if (TextUtils.isEmpty(ids)) {
            doAlert("提示", "您当前选择的标签还没有添加过电视机。请先添加电视机或选择其他标签。", "确定");
            doHideProgress();
        } else if (!TextUtils.isEmpty(Type.getLabelByType(mTitle))) {
            mBody.setLength(0);
            mBody.append("content=");
            mBody.append(EncoderUtil.encode(message));
            // Extras are appended raw after the encoded content, e.g. content=…&isHistory=true;
            // HashMap iteration order decides their sequence.
            for (String key : extras.keySet()) {
                mBody.append("&" + key + "=" + extras.get(key));
            }

            // The signature is the uppercase MD5 of body, devices and title in that order plus a
            // fixed key, and it hashes the same once-more-encoded body that is sent.
            String sign = MD5Util.md5(
                    "body=" + EncoderUtil.encode(mBody.toString()) + "&" + "devices=" + ids + "&" + "title=" + mTitle + "&"
                            + "key=PUSH_SIGN_KEY_PLACEHOLDER").toUpperCase();
            Map<String, String> map = new HashMap<String, String>();
            map.put("body", EncoderUtil.encode(mBody.toString()));
            map.put("devices", ids);
            map.put("title", mTitle);
            map.put("sign", sign);
            doShowProgress("投放中...");
            doPost(PUSH_ALIYUN, EndPoint.getPushAliYun(), map, Empty.class);
        }
    }

    @Override
    public void onRequestSuccess(String requestId, Object result) {
        if (PUSH_ALIYUN.equals(requestId)) {
            super.onRequestSuccess(requestId, result);
            if (!isHistory) {
                DataHelper db = new DataHelper(this);
                // Keeps the list near 30 entries by deleting the last item getCastList returns
                // before saving the new one; only one item is deleted per save.
                if (db.getCastList().size() >= 30) {
                    db.delCastInfo(db.getCastList().get(db.getCastList().size() - 1).getId());
                }
                db.close();
                Cast cast = new Cast();
                cast.setTitle(mTitle);
                cast.setType(Type.getLabelByType(mTitle));
                cast.setMessage(EncoderUtil.encode(mBody.toString()));
                cast.setTime("" + new Date().getTime());
                DataHelper dbCast = new DataHelper(this);
                dbCast.saveCastInfo(cast);
                dbCast.close();
            }
        }
    }

    public boolean isValidateUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return true;
        } else
            return false;
    }
}
