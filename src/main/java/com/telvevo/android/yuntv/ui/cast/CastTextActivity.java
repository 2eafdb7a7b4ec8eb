/*
 * Lets the user type text, pick one of six display styles, and either send both to the receivers
 * or preview the text locally. The text box is filled from the decoded content field of the
 * message extra, and the grid shows one icon per style with a marker on the chosen one. Choosing a
 * style writes its background color, text color and wrap or marquee mode into map, which the
 * floating button sends along with the text.
 */
package com.telvevo.android.yuntv.ui.cast;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;

import com.telvevo.android.yuntv.R;
import com.telvevo.android.yuntv.model.Type;
import com.telvevo.android.yuntv.ui.preview.TextActivity;
import com.example.aa.model.SerializableMap;
import com.example.aa.util.EncoderUtil;
import com.example.aa.util.UrlUtil;
import com.github.clans.fab.FloatingActionButton;

import java.util.HashMap;
import java.util.Map;

public class CastTextActivity extends BaseCastActivity {
    private EditText mCastTextEdt;
    private FloatingActionButton mFloatingBtn;
    private MyGridView myGridView;
    private TextStyleAdapter adapter;
    private int itemIndex = 0;
    /**
     * Holds the current style's bgcolor, fgcolor and style entries; it is filled for style 0
     * before any tap and overwritten on each selection.
     */
    private Map<String, String> map = new HashMap<>();

    private int[] styleIcon = new int[]{R.drawable.text_style1, R.drawable.text_style2, R.drawable.text_style3,
                                                    R.drawable.text_style4, R.drawable.text_style5, R.drawable.text_style6};
    /**
     * textBg, textFg and textstyle run parallel to styleIcon and are indexed by grid position, so
     * all four need the same length. E.g. position 4 gives background #f1f1f1, text #8e2323 and
     * wrap; positions 0 and 1 share colors and differ only in wrap or marquee.
     */
    private String[] textBg = new String[]{"#8e2323", "#8e2323", "#f1f1f1", "#f1f1f1", "#f1f1f1", "#f1f1f1"};
    private String[] textFg = new String[]{"#ffffff", "#ffffff", "#000000", "#000000", "#8e2323", "#8e2323"};
    private String[] textstyle = new String[]{"wrap", "marquee", "wrap", "marquee", "wrap", "marquee"};

    @Override
    public void onInit() {
        super.onInit();
        doSetTitle("\u6295\u653e\u6587\u5b57");
        mCastTextEdt = (EditText) findViewById(R.id.cast_text_edt);
        myGridView = (MyGridView) findViewById(R.id.style_gridview);
        myGridView.setFocusable(false);
        adapter = new TextStyleAdapter();
        myGridView.setAdapter(adapter);
        map.put("bgcolor", textBg[itemIndex]);
        map.put("fgcolor", textFg[itemIndex]);
        map.put("style", textstyle[itemIndex]);
        myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // itemIndex decides which cell shows the marker, and redrawing the grid moves it
                // there.
                itemIndex = position;
                map.put("bgcolor", textBg[position]);
                map.put("fgcolor", textFg[position]);
                map.put("style", textstyle[position]);
                adapter.notifyDataSetChanged();
            }
        });

        // The message extra is decoded, parsed into fields, and its content field decoded again
        // before it fills the box.
        String message = EncoderUtil.decode(UrlUtil.contentParse(EncoderUtil.decode(getIntent().getStringExtra("message"))).get("content"));
        mCastTextEdt.setText(message);

        mFloatingBtn = (FloatingActionButton) findViewById(R.id.floating_btn);
        mFloatingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty text is not sent; a toast is shown instead.
                if (!TextUtils.isEmpty(mCastTextEdt.getText().toString())) {
                    doSendMessage(Type.TYPE_TEXT,mCastTextEdt.getText().toString(),map);
                } else {
                    doToast("\u8bf7\u8f93\u5165\u6587\u5b57\u5185\u5bb9");
                }
            }
        });
    }

    /**
     * Passes the text, encoded under content, inside a SerializableMap stored as the Bundle extra
     * map; the chosen style is not passed to the preview.
     */
    public void previewBtnOnclick(View v) {
        if (!TextUtils.isEmpty(mCastTextEdt.getText().toString())) {
            Map<String, Object> content = new HashMap<>();
            content.put("content", EncoderUtil.encode(mCastTextEdt.getText().toString()));
            SerializableMap myMap = new SerializableMap();
            myMap.setMap(content);
            Intent intent = new Intent(CastTextActivity.this, TextActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("map", myMap);
            intent.putExtras(bundle);
            startActivity(intent);
        } else {
            doToast("\u8bf7\u8f93\u5165\u6587\u5b57\u5185\u5bb9");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        menu.add(Menu.NONE, 1, Menu.NONE, "\u793a\u4f8b").setTitle("\u793a\u4f8b").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == 1) {
            // Menu item 1 replaces whatever is in the box with a fixed sample text.
            mCastTextEdt.setText("\u4e91\u6295\u662f\u4e00\u6b3e\u4e3a\u591a\u53f0\u5c0f\u7c73/\u4e50\u89c6\u7535\u89c6\u540c\u6b65\u64ad\u653e\u591a\u5a92\u4f53\u5185\u5bb9\u8bbe\u8ba1\u7684\u8f6f\u4ef6\u3002");
        }else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    class TextStyleAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return styleIcon.length;
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public Object getItem(int position) {

            return styleIcon[position];
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A given convertView is reused, with its two image views cached in a ViewHolder tag,
            // so findViewById runs only once per view.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(CastTextActivity.this).inflate(R.layout.item_text_gridview, null);
                holder.mImageView = (ImageView) convertView.findViewById(R.id.image);
                holder.mSelectTextStyle = (ImageView) convertView.findViewById(R.id.select_textstyle);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.mImageView.setBackgroundResource(styleIcon[position]);
            if (position == itemIndex) {
                holder.mSelectTextStyle.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the marker's space in the layout whether it
                // shows or not.
                holder.mSelectTextStyle.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }
    }
/**
 * Cached child views of one style cell, kept as the tag of its view.
 */
public  class ViewHolder{
    public ImageView mImageView;
    public ImageView mSelectTextStyle;
}
}
