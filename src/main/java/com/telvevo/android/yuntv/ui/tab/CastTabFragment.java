/*
 * Fragment for the cast tab: it inflates its layout once, sends taps on each cast entry to its own
 * cast activity, and lists the TVs linked to the selected tag. On every resume, tagData reloads
 * tags, TVs and tag-to-TV relations from DataHelper and restores the saved tag index. refreshData
 * then keeps only the relations whose name matches that tag to rebuild mTvList and the row panel.
 * refreshData also saves the joined device ids under "ondeviceid", which doSendExitMessage reads
 * to push an exit message. A QR scan, run after the camera permission check, returns through
 * onActivityResult, which saves the TV and links it to tags.
 */
package com.telvevo.android.yuntv.ui.tab;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvevo.android.yuntv.R;
import com.telvevo.android.yuntv.model.Relation;
import com.telvevo.android.yuntv.model.Tv;
import com.telvevo.android.yuntv.model.TvTag;
import com.telvevo.android.yuntv.ui.cast.CastBannerOldActivity;
import com.telvevo.android.yuntv.ui.cast.CastLiveActivity;
import com.telvevo.android.yuntv.ui.cast.CastMusicActivity;
import com.telvevo.android.yuntv.ui.cast.CastPPTActivity;
import com.telvevo.android.yuntv.ui.cast.CastTextActivity;
import com.telvevo.android.yuntv.ui.cast.CastVideoActivity;
import com.telvevo.android.yuntv.ui.cast.CastWebActivity;
import com.telvevo.android.yuntv.ui.other.AllTvListActivity;
import com.telvevo.android.yuntv.ui.other.TvDetailActivity;
import com.telvevo.android.yuntv.ui.other.TvNameActivity;
import com.telvevo.android.yuntv.ui.tagmanage.FilterWidget;
import com.telvevo.android.yuntv.util.DataHelper;
import com.telvevo.android.yuntv.widget.zxing.MipcaCaptureActivity;
import com.example.aa.base.BaseCMFragment;
import com.example.aa.framework.util.MD5Util;
import com.example.aa.global.EndPoint;
import com.example.aa.model.Empty;
import com.example.aa.util.EncoderUtil;
import com.example.aa.util.PermissionsChecker;
import com.example.aa.util.SharedPreferencesUtil;
import com.example.aa.util.UrlUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 投放
 */
public class CastTabFragment extends BaseCMFragment implements OnClickListener{
    // 扫描码返回值
    private static final int SCANNER_REQUEST_CODE = 1;
    // 相机权限
    private static final int REQUEST_PERMISSION_CAMERA_CODE = 2;
    /**
     * Cached root view, so later onCreateView calls reuse the same inflated layout and listeners
     * instead of inflating again.
     */
    private View view;
    private View mCastVideoWebView;
    // 扫描二维码添加电视的按钮
    private Button mAddtvBtn;
    /**
     * Read from the "click" preference on each resume; the code here only makes the entry visible
     * and never hides it again.
     */
    private boolean showVideoWebEntry=false;
    /**
     * One widget instance reused for every tag selection popup.
     */
    private FilterWidget mFilterWidget = new FilterWidget();
    private TextView mTagNameTev;
    /**
     * Holds one inflated list_tv row per TV of the selected tag; fillupViews clears and refills
     * it.
     */
    private LinearLayout mContainerView;
    private LinearLayout mTagFilterView;
    private Button mAddHasTvBtn;
    /**
     * First filled with every TV by tagData, then cleared and refilled by refreshData with only
     * the TVs of the selected tag.
     */
    private List<Tv> mTvList;
    /**
     * Tag names in the same order as mTvTagList; tagindex indexes into this array, and index 0 is
     * the tag for which the add-existing-TV button stays hidden.
     */
    private String[] mFilterData;
    private List<TvTag> mTvTagList;
    private List<Relation> mRelationList;
    private String mTitle;
    /**
     * Persisted as a string under the "tagindex" preference so the selection survives a restart.
     */
    public int tagindex = 0;
    private StringBuffer mBody = new StringBuffer();
    private String scanText;
    /**
     * Request tag handed to doPost for the exit push.
     */
    private String PUSH_ALIYUN = "pushAliyun";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Build and wire the views only on the first call; later calls skip straight to detaching
        // the cached view.
        if (view == null) {
            // 获取fragment一级页面xml
            view = inflater.inflate(R.layout.fragment_tab_cast, null);
            View mCastTextView = view.findViewById(R.id.casttext_view);
            View mCastVideoView = view.findViewById(R.id.castvideo_view);
            View mCastWebView = view.findViewById(R.id.castweb_view);
            mCastVideoWebView = view.findViewById(R.id.video_web_view);
            // 广告投放
            View mCastBannerView = view.findViewById(R.id.castbanner_view);
            // PPT
            View mCastPPTView = view.findViewById(R.id.castppt_view);
            // 音频投放
            View mCastMusicView = view.findViewById(R.id.castmusic_view);
            // 直播投放
            View mCastLiveView = view.findViewById(R.id.castlive_view);
            // 退出投放
            View mExitView = view.findViewById(R.id.exit_view);

            // 扫描二维码
            mAddtvBtn = (Button)view.findViewById(R.id.addtv_btn);
            mAddHasTvBtn = (Button) view.findViewById(R.id.addhastv_btn);
            mTagNameTev = (TextView) view.findViewById(R.id.tag_name_tev);
            mContainerView = (LinearLayout) view.findViewById(R.id.container_view);
            mTagFilterView=(LinearLayout) view.findViewById(R.id.tag_filter_view);
            // 扫描二维码的按钮
            mAddtvBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 添加电视
                    doScan();
                }
            });

            // 点击事件
            mCastTextView.setOnClickListener(this);
            mCastVideoView.setOnClickListener(this);
            mCastWebView.setOnClickListener(this);
            mCastBannerView.setOnClickListener(this);
            mCastPPTView.setOnClickListener(this);
            mCastMusicView.setOnClickListener(this);
            mCastLiveView.setOnClickListener(this);
            mExitView.setOnClickListener(this);
        }
        // A View can have only one parent, so the cached view is removed from its old container
        // before it is returned; adding it again while still attached would throw
        // IllegalStateException.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DataHelper db=new DataHelper(this.getActivity());
        db.getTagList();
        db.close();
    }
    @Override
    public void onResume() {
        super.onResume();
        doShowNavigationBar();
        doSetTitle("投放");
        // 网页投送关闭按钮
        showVideoWebEntry=SharedPreferencesUtil.getSharedPreferencesValue(getActivity(),"click",false);
        if(showVideoWebEntry){
            //显示|true|
            mCastVideoWebView.setVisibility(View.VISIBLE);
        }
        // 加载标签列表
        tagData();
    }
    // 加载标签数据
    private void tagData() {
        // One DataHelper serves all three reads and is closed before any UI work.
        DataHelper db = new DataHelper(getActivity());
        // 获取所有标签
        mTvTagList = db.getTagList();
        // 获取所有电视
        mTvList = db.getTvList();
        // 标签和电视之间的关系
        mRelationList = db.getRelationList();
        db.close();

        // 所有标签数据
        mFilterData = new String[mTvTagList.size()];
        // Copies tag names by position, so mFilterData[i] names the same tag as mTvTagList.get(i).
        for (int i = 0; i < mTvTagList.size(); i++) {
            mFilterData[i] = mTvTagList.get(i).getName();
        }

        // 获取上次选择标签的索引
        String spTagIndex = SharedPreferencesUtil.getSharedPreferencesValue(getActivity(), "tagindex", "");
        // An empty value means no tag was ever chosen, so tagindex keeps its current value (0 on
        // first run).
        if (!TextUtils.isEmpty(spTagIndex)){
            tagindex = Integer.valueOf(spTagIndex);
        }

        // The add-existing-TV button appears only when a tag other than index 0 is selected.
        if (tagindex == 0){
            mAddHasTvBtn.setVisibility(View.GONE);
        } else {
            mAddHasTvBtn.setVisibility(View.VISIBLE);
        }

        // 设置标签类型
        mTagNameTev.setText(mFilterData[tagindex]);
        // 标签点击事件
        mTagFilterView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // With fewer than two tag names there is nothing to switch to; for example a
                // one-entry mFilterData shows the toast instead of the picker.
                if (mFilterData.length < 2){
                    doToast("请先添加标签");
                } else {
                    mFilterWidget.show(getActivity(), new FilterWidget.OnClickListener() {

                        @Override
                        public void onClick(int index) {
                            // Picking the already selected index does nothing; otherwise, for
                            // example going from 0 to 2, it saves "2", shows mFilterData[2],
                            // rebuilds the list for that tag and shows the add button.
                            if (tagindex != index){
                                tagindex = index;
                                SharedPreferencesUtil.setSharedPreferences(getActivity(),"tagindex", "" + index);
                                mTagNameTev.setText(mFilterData[tagindex]);
                                refreshData();

                                if (tagindex == 0){
                                    mAddHasTvBtn.setVisibility(View.GONE);
                                } else {
                                    mAddHasTvBtn.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }, mFilterData, tagindex, mTagFilterView);
                }
            }
        });
        // 标签列表刷新
        refreshData();

        // 添加已有电视到当前标签
        mAddHasTvBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Passes the current tag name so AllTvListActivity knows which tag the chosen TVs
                // should join.
                Intent intent = new Intent(getActivity(), AllTvListActivity.class);
                intent.putExtra("tagname", mFilterData[tagindex]);
                startActivity(intent);
            }
        });
    }

    // 列表数据刷新
    private void refreshData(){
        // 清空数组
        mTvList.clear();
        // Opened here for the per-device queryTvInfo lookups in the loop below and closed after
        // it.
        DataHelper db = new DataHelper(getActivity());

        StringBuffer ondeviceid = new StringBuffer();
        // Each relation whose name equals the selected tag adds its TV to mTvList; the list is
        // built in relation order, one entry per matching relation.
        for (int i=0; i<mRelationList.size(); i++){
            if (mRelationList.get(i).getName().equals(mFilterData[tagindex])){
                mTvList.add(db.queryTvInfo(mRelationList.get(i).getDeviceid()));
                // Joins the ids with commas and no leading comma; relations for devices "a" then
                // "b" give "a,b".
                if (TextUtils.isEmpty(ondeviceid)){
                    ondeviceid.append(mRelationList.get(i).getDeviceid());
                }else{
                    ondeviceid.append("," + mRelationList.get(i).getDeviceid());
                }
            }
        }
        // Written even when empty, so after picking a tag with no TVs the exit message is not
        // sent.
        SharedPreferencesUtil.setSharedPreferences(getActivity(), "ondeviceid", ondeviceid.toString());

        db.close();
        // 面板更新
        fillupViews();

    }

    // 标签列表面板
    private void fillupViews() {
        // 移除所有的view
        mContainerView.removeAllViews();
        // Each call rebuilds the panel from scratch: all rows are removed, then one row is
        // inflated per TV.
        if (mTvList != null){
            // 循环Tv数据 -> 面板更新
            for (final Tv tv : mTvList) {
                View convertview = LayoutInflater.from(getContext()).inflate(R.layout.list_tv, null);
                TextView mNameTev = (TextView) convertview.findViewById(R.id.name_tev);
                TextView mNickTev = (TextView) convertview.findViewById(R.id.nick_tev);

                mNameTev.setText(tv.getName());
                mNickTev.setText(tv.getNick());

                // 面板点击事件 -> TvDetailActivity
                convertview.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The row's own tv is captured, so each row opens details for its TV,
                        // together with the current tag name.
                        Intent it = new Intent(getContext(), TvDetailActivity.class);
                        it.putExtra("name", tv.getName());
                        it.putExtra("nick", tv.getNick());
                        it.putExtra("deviceid", tv.getDeviceid());
                        it.putExtra("status", tv.getStatus());
                        it.putExtra("time", tv.getTime());
                        it.putExtra("tagname", mFilterData[tagindex]);
                        startActivity(it);
                    }
                });

                mContainerView.addView(convertview);
            }
        }
    }

    // 扫描二维码
    private void doScan() {
        // Without the camera permission it shows a toast and asks at runtime only on API 23 and
        // above; on older versions only the toast appears.
        boolean lacksCameraPermission =PermissionsChecker.lacksPermissions(getActivity(), Manifest.permission.CAMERA);
        if (lacksCameraPermission) {
            doToast("调用摄像头权限已经被系统禁止");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.CAMERA},
                        REQUEST_PERMISSION_CAMERA_CODE);
            }
        }else {
            gotoCapture();
        }
    }

    // 相机权限
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION_CAMERA_CODE) {
            // An empty grantResults array, as when the request is interrupted, counts as denied.
            boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            if (granted) {
                gotoCapture();
            }else {
                doToast("调用摄像头权限已经被系统禁止");
            }
        }
    }

    // 跳转二维码扫描
    public void gotoCapture(){
        // 通过startActivityForResult()方法启动二维码扫描Activity
        Intent intent = new Intent();
        intent.setClass(getActivity(),
                MipcaCaptureActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // SCANNER_REQUEST_CODE is what routes the scan result back to the matching case in
        // onActivityResult.
        startActivityForResult(intent, SCANNER_REQUEST_CODE);
    }

    // 接收数据
    @Override
    public void onActivityResult(int requestCode, Intent intent) {
        super.onActivityResult(requestCode, intent);
        switch (requestCode) {
            case SCANNER_REQUEST_CODE:
                scanText = intent.getExtras().getString("result");

                // The scanned text is parsed as URL query parameters; both name and deviceid must
                // be present, while ver may be missing.
                Map<String, String> map = UrlUtil.urlRequest(scanText);
                if (map.get("name") != null && map.get("deviceid") != null) {
                    DataHelper db = new DataHelper(getActivity());

                    Tv tv = new Tv();
                    tv.setDeviceid(map.get("deviceid"));
                    // The name is decoded with EncoderUtil; the nick defaults to "电视", the status
                    // to "1", and the time is the current epoch milliseconds as a string.
                    tv.setName(EncoderUtil.decode(map.get("name")));
                    tv.setTime("" + new Date().getTime());
                    tv.setVer(map.get("ver"));
                    tv.setNick("电视");
                    tv.setStatus("1");
                    db.saveTvInfo(tv);

                    // The TV is linked to the current tag and also to "全部电视" unless that is
                    // already the current tag, so it appears there once; scanning under "客厅"
                    // creates two relations.
                    db.saveRelationInfo(map.get("deviceid"), mFilterData[tagindex]);
                    if (!mFilterData[tagindex].equals("全部电视")){
                        db.saveRelationInfo(map.get("deviceid"), "全部电视");
                    }

                    db.close();

                    // After saving, TvNameActivity opens for the new device id.
                    Intent it = new Intent(getContext(), TvNameActivity.class);
                    it.putExtra("deviceid", map.get("deviceid"));
                    startActivity(it);
                } else {
                    doToast("无效的二维码。请扫描电视机屏幕右下角的二维码。");
                }

                break;
        }
    }
    @Override
    public void onClick(View v) {
        // Each cast entry id opens its own activity; exit_view sends the exit push instead.
        switch (v.getId()) {
            // 文字投放
            case R.id.casttext_view:
                Intent intent = new Intent(getActivity(), CastTextActivity.class);
                startActivity(intent);
                break;

            // 视频投放
            case R.id.castvideo_view:
                Intent intentvideo = new Intent(getActivity(), CastVideoActivity.class);
                startActivity(intentvideo);
                break;
            // 网页投放
            case R.id.castweb_view:
                Intent intentweb = new Intent(getActivity(), CastWebActivity.class);
                startActivity(intentweb);
                break;

            // banner 广告投放
            case R.id.castbanner_view:
                Intent intentbanner = new Intent(getActivity(), CastBannerOldActivity.class);
                startActivity(intentbanner);
                break;

            // PPT 投放
            case R.id.castppt_view:
                Intent intentppt = new Intent(getActivity(), CastPPTActivity.class);
                startActivity(intentppt);
                break;

            // 音频投放
            case R.id.castmusic_view:
                Intent intentmusic = new Intent(getActivity(), CastMusicActivity.class);
                startActivity(intentmusic);
                break;

            // 直播投放
            case R.id.castlive_view:
                Intent intentlive = new Intent(getActivity(), CastLiveActivity.class);
                startActivity(intentlive);
                break;

            // 退出投放
            case R.id.exit_view:
                doSendExitMessage();
                break;

        }
    }

    /**
     * Sends an exit message to the devices of the last refreshed tag, read from "ondeviceid";
     * nothing is posted when that list is empty.
     */
    private void doSendExitMessage() {
        String ids = SharedPreferencesUtil.getSharedPreferencesValue(getActivity(), "ondeviceid", "");
        // 验证
        if (!TextUtils.isEmpty(ids)) {
            // The signature is the upper-cased MD5 hex of "body=…&devices=…&title=exit" plus the
            // key, with parameters in alphabetical order and body already encoded, matching the
            // values put in the map below.
            String sign = MD5Util.md5("body=" + EncoderUtil.encode("content=exit") + "&devices="+ ids + "&title=exit&key=PUSH_SIGN_KEY_PLACEHOLDER").toUpperCase();
            Map<String, String> map = new HashMap<>();
            map.put("body", EncoderUtil.encode("content=exit"));
            map.put("devices", ids);
            map.put("title", "exit");
            map.put("sign", sign);

            // Posts the four fields to the push endpoint, tagged PUSH_ALIYUN, and maps the reply
            // to Empty.
            doPost(PUSH_ALIYUN, EndPoint.getPushAliYun(), map, Empty.class);
        }
    }
}
