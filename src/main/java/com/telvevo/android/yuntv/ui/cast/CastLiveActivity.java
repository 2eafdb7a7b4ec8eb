/*
 * Page for casting a live-stream address: a grid of live sites opens a detail page with the chosen
 * site's URL, and an address bar casts the text in castLiveEdt as a live message when tapped. The
 * address comes from the launching intent's "message" extra after decoding; if that is empty, it
 * comes from plain clipboard text containing "http". getData fills data_list from the parallel
 * icon and name arrays before SimpleAdapter binds it to the grid.
 */
package com.telvevo.android.yuntv.ui.cast;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.telvevo.android.yuntv.R;
import com.telvevo.android.yuntv.model.Type;
import com.example.aa.util.EncoderUtil;
import com.example.aa.util.UrlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 投放直播地址页
 */
public class CastLiveActivity extends BaseCastActivity {

    /**
     * Tappable address bar; it is shown together with splitView only when an address has been
     * found.
     */
    private View addressPlayView;
    private  View splitView;
    private ClipboardManager clipboard = null;
    private TextView castLiveEdt;
    private  MyGridView liveGridView;

    /**
     * Grid rows whose "image" and "text" keys match the from array given to SimpleAdapter.
     */
    private List<Map<String, Object>> data_list;

    //直播图标数组
    private int[] icon = { R.drawable.ic_douyu,R.drawable.ic_panda,R.drawable.ic_bilibili,R.drawable.ic_huya,R.drawable.ic_huajiao
            ,R.drawable.ic_inke,R.drawable.ic_zhanqi,R.drawable.ic_quanmin,R.drawable.ic_youku,R.drawable.ic_huomao,R.drawable.ic_fengyun,
            R.drawable.ic_longzhu,R.drawable.ic_6jianfang,R.drawable.ic_meipai,R.drawable.ic_acfun,R.drawable.ic_yizhibo};
    //直播名称数组
    private String[] iconName = { "斗鱼","熊猫","bilibili","虎牙","花椒","映客","战旗","全民","优酷直播","火猫","风云",
            "龙珠","六间房","美拍","ACFUN","一直播"};
    //直播地址数组
    private String[] iconAddress = {"https://www.douyu.com","http://m.panda.tv","http://live.bilibili.com","http://m.huya.com",
            "http://www.huajiao.com/mobile/index","https://www.inke.cn/hotlive_list.html","https://www.zhanqi.tv","http://www.quanmin.tv",
            "http://live.youku.com","http://www.huomao.com","http://www.fengyunzhibo.com/tv","http://www.longzhu.com","http://m.v.6.cn",
            "http://www.meipai.com/live/","http://m.acfun.tv/","http://www.yizhibo.com"};

    @Override
    public void onInit() {
        super.onInit();
        doSetTitle("直播");
        addressPlayView=findViewById(R.id.adress_player_view);
        splitView=findViewById(R.id.castlive_split_view);
        addressPlayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty address sends nothing.
                if (!castLiveEdt.getText().toString().equals("")){
                    doSendMessage(Type.TYPE_LIVE,castLiveEdt.getText().toString());
                }

            }
        });

        castLiveEdt=(TextView)findViewById(R.id.cast_live_edt);
        liveGridView=(MyGridView)findViewById(R.id.live_gridview);
        liveGridView.setFocusable(false);
        //新建List
        data_list = new ArrayList<>();
        //获取数据

        getData();
        //新建适配器
        String [] from ={"image","text"};
        // Each key in from fills the view id at the same index in to.
        int [] to = {R.id.image,R.id.text};
        SimpleAdapter sim_adapter = new SimpleAdapter(this, data_list, R.layout.item_live_gridview, from, to);
        //配置适配器
        liveGridView.setAdapter(sim_adapter);

        liveGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(CastLiveActivity.this,CastLiveDetailActivity.class);
                // The position indexes iconAddress directly, so the icon, iconName and iconAddress
                // arrays must stay the same length and in the same order.
                intent.putExtra("url",iconAddress[position]);
                intent.putExtra("type",Type.TYPE_LIVE);
                startActivity(intent);
            }
        });

        // The "message" extra is decoded, parsed into fields, and its "content" field decoded
        // again; a non-empty result shows the bar, and an empty one falls back to the clipboard.
        String liveAddress= EncoderUtil.decode(UrlUtil.contentParse(EncoderUtil.decode(getIntent().getStringExtra("message"))).get("content"));
        if (!liveAddress.equals("")){
            addressPlayView.setVisibility(View.VISIBLE);
            splitView.setVisibility(View.VISIBLE);
            castLiveEdt.setText(liveAddress);
        }else {
            getClipboard();
        }
    }


    /**
     * Appends to data_list, so a second call would add each site again.
     */
    public List<Map<String, Object>> getData(){
        //cion和iconName的长度是相同的，这里任选其一都可以
        for(int i=0;i<iconName.length;i++){
            Map<String, Object> map = new HashMap<>();
            map.put("image", icon[i]);
            map.put("text", iconName[i]);
            data_list.add(map);
        }

        return data_list;
    }

    /*
 * 从剪切板中获取文本
 */
    private void getClipboard(){
        /* 取得剪切板管理者 */
        clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        /* 检查是否有内容 */
        if (clipboard.hasPrimaryClip()) {
            // A clip that is not plain text leaves the bar and divider as the layout defines them.
            if (!clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)){

            } else {
                /* 取得剪切板中的内容 */
                ClipData cdText = clipboard.getPrimaryClip();
                /* 获取到ClipData.Item对象 */
                ClipData.Item item = cdText.getItemAt(0);
                /* 将剪切数据显示出来 */
                if(!item.getText().toString().equals("")&&item.getText().toString().indexOf("http")!=-1){
                    addressPlayView.setVisibility(View.VISIBLE);
                    splitView.setVisibility(View.VISIBLE);
                    castLiveEdt.setText(item.getText());
                }else{
                    addressPlayView.setVisibility(View.GONE);
                    splitView.setVisibility(View.GONE);
                }
            }
        }
    }

}
