/*
 * Casting screen for an audio address. The field is filled from the incoming message, the OK
 * button checks the text and sends it as a music cast, and a menu action fills in a sample
 * address.
 */
package com.telvevo.android.yuntv.ui.cast;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.telvevo.android.yuntv.R;
import com.telvevo.android.yuntv.model.Type;
import com.example.aa.util.EncoderUtil;
import com.example.aa.util.UrlUtil;

import java.util.Map;

/**
 * Screen for casting a music address: like the video screen, the address is checked with
 * isValidateUrl and sent as Type.TYPE_MUSIC.
 */
public class CastMusicActivity extends BaseCastActivity {

    private EditText mCastMusicEdt;

    @Override
    public void onInit() {
        super.onInit();
        doSetTitle("投放音频");
        mCastMusicEdt = (EditText) findViewById(R.id.cast_music_edt);
        // The "message" extra is decoded and parsed into a map, and its "content" value is decoded
        // a second time before it fills the field.
        String message = getIntent().getStringExtra("message");
        Map<String, String> map = UrlUtil.contentParse(EncoderUtil.decode(message));
        mCastMusicEdt.setText(EncoderUtil.decode(map.get("content")));
        mCastMusicEdt.setOnFocusChangeListener(mOnFocusChangeListener);
    }

    public void okBtnOnclick(View v) {
        String url = mCastMusicEdt.getText().toString();
        if (!isValidateUrl(url)) {
            doToast("网址格式错误");
        } else {
            doSendMessage(Type.TYPE_MUSIC, url);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 0x01 is the id onOptionsItemSelected matches, and SHOW_AS_ACTION_ALWAYS keeps
        // the item on the action bar.
        MenuItem item = menu.add(Menu.NONE, 0x01, Menu.NONE, "示例");
        item.setTitle("示例").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 0x01) {
            mCastMusicEdt.setText("http://downloads.demo-vendor.example/tv/music.mp3");
            return true;
        } else {
            // Any other item goes on to the base class.
            return super.onOptionsItemSelected(item);
        }
    }
}
