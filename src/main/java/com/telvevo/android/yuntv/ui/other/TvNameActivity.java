/*
 * Saves the text typed into the name field as the nickname of the device whose id comes in the
 * "deviceid" extra, then closes the screen.
 */
package com.telvevo.android.yuntv.ui.other;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.telvevo.android.yuntv.R;
import com.telvevo.android.yuntv.util.DataHelper;
import com.example.aa.base.BaseCMActivity;

public class TvNameActivity extends BaseCMActivity {
    private String mDeviceId;
    @Override
    public void onInit() {
        super.onInit();
        doSetTitle("设置别名");
        mDeviceId = getIntent().getStringExtra("deviceid");
    }

    public void okBtnOnclick(View v){
        EditText nameEdt = (EditText) findViewById(R.id.name_edt);
        // An empty field only shows a toast and keeps the screen open; text made only of spaces is
        // still saved.
        if (TextUtils.isEmpty(nameEdt.getText().toString())) {
            doToast("请给电视机命名");
        } else {
            DataHelper db = new DataHelper(this);
            db.updateTvNick(mDeviceId,nameEdt.getText().toString());
            db.close();
            doToast("成功保存");
            finish();
        }
    }
}
