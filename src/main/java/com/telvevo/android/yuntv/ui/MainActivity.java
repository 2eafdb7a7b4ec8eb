/*
 * Hosts the main screen's four tabs in a FragmentTabHost and checks for a newer app version.
 * onCreate builds each tab indicator through getView, which also records the tab's icon, label and
 * badge views in parallel arrays that resetUI and the badge methods index later. onRequestData
 * asks for the update record, and onRequestSuccess compares its version with the installed one. A
 * tab index sent in a later intent is stored by onNewIntent and applied on the next onStart. The
 * first-use prompt repeats on each creation until its button clears a preferences flag.
 */
package com.telvevo.android.yuntv.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.telvevo.android.yuntv.R;
import com.telvevo.android.yuntv.model.Update;
import com.telvevo.android.yuntv.ui.tab.AboutTabFragment;
import com.telvevo.android.yuntv.ui.tab.CastTabFragment;
import com.telvevo.android.yuntv.ui.tab.HistoryTabFragment;
import com.telvevo.android.yuntv.ui.tab.TvTabFragment;
import com.telvevo.android.yuntv.widget.update.UpdateVersionDialog;
import com.example.aa.base.ActivityStack;
import com.example.aa.base.BaseCMActivity;
import com.example.aa.global.EndPoint;
import com.example.aa.util.AnimatorUtil;
import com.example.aa.util.ManifestUtil;
import com.example.aa.util.SharedPreferencesUtil;

/**
 * [首页]
 *
 */
public class MainActivity extends BaseCMActivity {
    /**
     * Tab indices follow the order of tabs added in onCreate and must match positions in texts,
     * the icon array and fragmentArray.
     */
    public static final int CAST_TAB = 0;
    public static final int HISTORY_TAB = 1;
    public static final int TV_TAB = 2;
    public static final int ABOUT_TAB = 3;
    /**
     * Passed to doGet and matched in onRequestSuccess to pick out the update response.
     */
    private static final String UPDATE_VERSION_REQUEST_CODE = "updateVersion";
    /**
     * Extra holding a tab index; a missing extra reads as -1, meaning no change.
     */
    public static final String INTENT_EXTRA_NAME_PAGE = "pageFlag";
    // FragmentTabHost
    private FragmentTabHost fragmentTabHost;
    // tab上的文字
    private String[] texts = new String[]{"投放", "历史", "标签", "关于"};
    // tab上的图片
    private int[] imageButtonNormal = new int[]{R.drawable.ic_airplay_white_24dp, R.drawable.ic_history_white_24dp,
            R.drawable.ic_live_tv_white_24dp, R.drawable.ic_info_outline_white_24dp};

    /**
     * Its length is the bound that doChangeTab checks an index against.
     */
    private Class fragmentArray[] = {CastTabFragment.class, HistoryTabFragment.class, TvTabFragment.class, AboutTabFragment.class};
    // tab上的图片
    private ImageView[] imageViews = new ImageView[imageButtonNormal.length];
    /**
     * Like imageViews, these arrays are sized from the icon array and stay null until getView
     * fills each slot.
     */
    private TextView[] textViews = new TextView[imageButtonNormal.length];
    private TextView[] badgeViews = new TextView[imageButtonNormal.length];
    // tab选中的颜色
    private int textColorSelected = 0;
    // tab未选中的颜色
    private int textColorNormal = 0;

    // 跳转页面标记
    private int pageFlag = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.textColorSelected = ContextCompat.getColor(this.getApplicationContext(), R.color.tab_selected_color);
        this.textColorNormal = ContextCompat.getColor(this.getApplicationContext(), R.color.common_gray_999);

        fragmentTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // setup ties the host to the fragment manager and the maincontent container, and must run
        // before any addTab.
        fragmentTabHost.setup(this, this.getSupportFragmentManager(), R.id.maincontent);

        for (int i = 0; i < texts.length; i++) {
            // The label doubles as the tab tag; getView(i) also stores the tab's views that
            // resetUI needs.
            TabHost.TabSpec tabSpec = fragmentTabHost.newTabSpec(texts[i]).setIndicator(getView(i));
            fragmentTabHost.addTab(tabSpec, fragmentArray[i], null);
        }
        // 去除分割线
        fragmentTabHost.getTabWidget().setDividerDrawable(null);
        fragmentTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String s) {
                resetUI(fragmentTabHost.getCurrentTab(), true);
            }
        });
        // The first tab is current after the tabs are added, so it is coloured as selected and
        // animated once.
        resetUI(CAST_TAB, true);

        // The flag defaults to true, so the prompt shows until the dialog button stores false.
        boolean addTV = SharedPreferencesUtil.getSharedPreferencesValue(this.getApplicationContext(), "addTV", true);
        if (addTV) {
            tipAddTv();
        }
    }


    @Override
    public void onRequestData() {
        super.onRequestData();
        this.doGet(UPDATE_VERSION_REQUEST_CODE, EndPoint.getUpdateVersion("0"), Update.class);
    }

    @Override
    public void onRequestSuccess(String requestCode, Object result) {
        super.onRequestSuccess(requestCode, result);
        if (UPDATE_VERSION_REQUEST_CODE.equals(requestCode)) {
            Update update = (Update) result;
            // Fallback if the manifest code is not numeric: with 10000, a server version of 10001
            // shows the dialog and 12 does not.
            int version = 10000;
            try {
                version = Integer.parseInt(ManifestUtil.getApkVersionCode(this));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // Any value other than 1, not only 0, makes the update optional.
            boolean force = update.force == 1;//1: force update 0: pass up
            // For example, installed 12 against server 13 shows the dialog; an equal or lower
            // server version shows nothing.
            if (version < update.version) {
                UpdateVersionDialog updateVersionDialog = new UpdateVersionDialog(this, "更新提示", "有新版本需要更新，是否去下载？",
                        update.url, force);
                updateVersionDialog.show();
            }
        }
    }

    /**
     * Failed requests, including the update check, are ignored, so no dialog appears.
     */
    @Override
    public void onRequestFailure(String requestCode, String msg) {
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent would still return the old intent and its old extra.
        setIntent(intent);
        this.pageFlag = this.getIntent().getIntExtra(INTENT_EXTRA_NAME_PAGE, -1);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // pageFlag keeps its value after use, so each later onStart selects that tab again.
        if (this.pageFlag != -1) {
            this.doChangeTab(this.pageFlag, false);
        }
    }

    /**
     * 重置UI
     *
     * @param currentTab
     */
    private void resetUI(int currentTab, boolean needAnima) {
        // Every tab is recoloured, so only currentTab shows the selected colour; currentTab must
        // be a valid index because the animation reads imageViews at it.
        for (int i = 0; i < texts.length; i++) {
            if (i == currentTab) {
                imageViews[i].setColorFilter(textColorSelected);
                textViews[i].setTextColor(textColorSelected);
            } else {
                imageViews[i].setColorFilter(textColorNormal);
                textViews[i].setTextColor(textColorNormal);
            }
        }
        if (needAnima) {
            AnimatorUtil.tada(imageViews[currentTab]).start();
        }
    }

    /**
     * view
     *
     * @param i
     * @return
     */
    private View getView(int i) {
        // Each tab inflates its own layout, so the views stored below are distinct per tab.
        View tab_content = View.inflate(this, R.layout.common_tabcontent, null);

        TextView badgeTextView = (TextView) tab_content.findViewById(R.id.badge);
        ImageView imageView = (ImageView) tab_content.findViewById(R.id.image);
        TextView textView = (TextView) tab_content.findViewById(R.id.text);
        imageView.setImageResource(imageButtonNormal[i]);
        textView.setText(texts[i]);
        // 管理图标tab
        this.imageViews[i] = imageView;
        // 管理文字tab
        this.textViews[i] = textView;
        // 管理badgeview
        this.badgeViews[i] = badgeTextView;
        return tab_content;
    }

    /**
     * doChangeTab
     *
     * @param index
     */
    public void doChangeTab(int index, boolean needAnima) {
        // With four fragment classes, only 0 to 3 are accepted; other indices are silently
        // ignored.
        if (index >= 0 && index < this.fragmentArray.length) {
            this.fragmentTabHost.setCurrentTab(index);
            // When setCurrentTab really changes the tab, the change listener also recolours with
            // animation before this call.
            this.resetUI(index, needAnima);
        }
    }

    /**
     * doShowBadgeByTabIndex
     *
     * @param index
     */
    public void doShowBadgeByTabIndex(int index) {
        if (index >= 0 && index < this.badgeViews.length) {
            this.badgeViews[index].setVisibility(View.VISIBLE);
        }
    }

    /**
     * doHideBadgeByTabIndex
     *
     * @param index
     */
    public void doHideBadgeByTabIndex(int index) {
        if (index >= 0 && index < this.badgeViews.length) {
            // INVISIBLE keeps the badge's space in the layout, unlike GONE.
            this.badgeViews[index].setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //按下返回键时关闭所有Activity
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back closes every activity held by ActivityStack, and returning true skips the
            // default back handling.
            ActivityStack.getInstance().finishAllActivity();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 首次使用时提示添加电视设备
     */
    public void tipAddTv() {
        this.doAlert("提示", "首次使用请先添加电视设备。您可以扫描电视机屏幕右下角的二维码进行添加。", "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                // Stored only when the button is pressed, so other ways of leaving the dialog keep
                // the prompt for the next creation.
                SharedPreferencesUtil.setSharedPreferences(MainActivity.this.getApplicationContext(), "addTV", false);
            }
        }, false);
    }
}
