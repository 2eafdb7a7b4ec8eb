/*
 * Lists the televisions linked to one tag, whose name arrives as the "tagname" extra, and adds new
 * ones by scanning a QR code. Each onResume reloads data through DataHelper, refreshData narrows
 * mTvList to TVs linked to the tag, and fillupViews inflates one clickable row per TV. Scanning
 * checks the camera permission first, asking for it on Android M and later, then opens the scanner
 * for a result. onActivityResult reads the scanned text as URL parameters, saves the TV and its
 * tag links, and opens the naming screen.
 */
package com.telvevo.android.yuntv.ui.tagmanage;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvevo.android.yuntv.R;
import com.telvevo.android.yuntv.model.Relation;
import com.telvevo.android.yuntv.model.Tv;
import com.telvevo.android.yuntv.model.TvTag;
import com.telvevo.android.yuntv.ui.other.AllTvListActivity;
import com.telvevo.android.yuntv.ui.other.TvDetailActivity;
import com.telvevo.android.yuntv.ui.other.TvNameActivity;
import com.telvevo.android.yuntv.util.DataHelper;
import com.telvevo.android.yuntv.widget.zxing.MipcaCaptureActivity;
import com.example.aa.base.BaseCMActivity;
import com.example.aa.util.EncoderUtil;
import com.example.aa.util.PermissionsChecker;
import com.example.aa.util.UrlUtil;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class TagDetailActivity extends BaseCMActivity {
	/** 请求调用系统摄像头授权码 */
	private static final int REQUEST_PERMISSION_CAMERA_CODE = 2;
	private static final int SCANNER_REQUEST_CODE = 1;
	/**
	 * Holds the raw text of the latest scan and is overwritten by each new one.
	 */
	private String scanText;
	private Button mAddtvBtn,mAddHasTvBtn;
	private LinearLayout mContainerView;
	private TextView mTagNameTev;
	/**
	 * Filled with every saved TV in onResume, then cleared by refreshData and refilled with only
	 * the TVs linked to mTagName.
	 */
	private List<Tv> mTvList;
	private List<TvTag> mTvTagList;
	private List<Relation> mRelationList;
	private String mTagName;
	@Override
	public void onInit() {
		super.onInit();
		doSetTitle("标签详情");
		// The caller must pass a "tagname" extra, since a null name would throw at the equals
		// check below.
		mTagName = getIntent().getStringExtra("tagname");
		mContainerView = (LinearLayout)findViewById(R.id.container_view);
		mTagNameTev = (TextView)findViewById(R.id.tag_name_tev);
		mTagNameTev.setText(mTagName);
		mAddtvBtn = (Button)findViewById(R.id.addtv_btn);
		mAddtvBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				doScan();
			}
		});
		mAddHasTvBtn = (Button)findViewById(R.id.addhastv_btn);
		// A scan under any tag also links the TV to "全部电视", so adding existing TVs to that tag is
		// not offered.
		if (mTagName.equals("全部电视")) {
			mAddHasTvBtn.setVisibility(View.GONE);
		} else {
			mAddHasTvBtn.setVisibility(View.VISIBLE);
		}
		mAddHasTvBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TagDetailActivity.this,AllTvListActivity.class);
				intent.putExtra("tagname", mTagName);
				startActivity(intent);
			}
		});
	
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Reading in onResume rather than onInit means data saved while another screen was on top
		// shows up when the user returns.
		DataHelper db = new DataHelper(TagDetailActivity.this);
		mTvTagList = db.getTagList();
		mTvList = db.getTvList();
		mRelationList = db.getRelationList();
		db.close();
		refreshData();
	}
	
	private void refreshData(){
		// Relation rows come in id order, so with relations (A,"全部电视"), (B,"K"), (A,"K") and tag
		// "K" the list becomes [B, A].
		mTvList.clear();
		DataHelper db = new DataHelper(TagDetailActivity.this);
		for (int i = 0; i < mRelationList.size(); i++) {
			if (mRelationList.get(i).getName().equals(mTagName)) {
				// queryTvInfo reads the first tvs row for the deviceid, so each linked deviceid is
				// expected to still have a row there.
				mTvList.add(db.queryTvInfo(mRelationList.get(i).getDeviceid()));
			}
		}
		db.close();
		fillupViews();
	}
	
	private void fillupViews(){
		// Old rows must be removed first because this runs on every resume and would otherwise
		// append duplicates.
		mContainerView.removeAllViews();
		if(mTvList != null){
			for (final Tv tv : mTvList) {
				View convertview = LayoutInflater.from(this).inflate(R.layout.list_tv, null);
				((TextView)convertview.findViewById(R.id.name_tev)).setText(tv.getName());
				((TextView)convertview.findViewById(R.id.nick_tev)).setText(tv.getNick());
				// The final loop variable lets each row's listener open the detail screen for its
				// own TV, passing this tag's name along.
				convertview.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent it = new Intent(TagDetailActivity.this,TvDetailActivity.class);
						it.putExtra("name", tv.getName());
						it.putExtra("nick", tv.getNick());
						it.putExtra("deviceid", tv.getDeviceid());
						it.putExtra("status", tv.getStatus());
						it.putExtra("time", tv.getTime());
						it.putExtra("tagname", mTagName);
						startActivity(it);
					}
				});
				mContainerView.addView(convertview);
			}
		}
	}
	
	private void doScan() {
		// Below Android M there is no runtime request, so the toast is the only response; on M and
		// later the answer comes back in onRequestPermissionsResult.
		if (PermissionsChecker.lacksPermissions(this, Manifest.permission.CAMERA)) {
			doToast("调用摄像头权限已经被系统禁止");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				requestPermissions(new String[] { Manifest.permission.CAMERA }, REQUEST_PERMISSION_CAMERA_CODE);
			}
		} else {
			gotoCapture();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == REQUEST_PERMISSION_CAMERA_CODE) {
			// An empty result array, which Android delivers when the request is interrupted,
			// counts as denied.
			boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
			if (granted) {
				gotoCapture();
			} else {
				doToast("调用摄像头权限已经被系统禁止");
			}
		}
	}
	
	public void gotoCapture(){
		Intent intent = new Intent();
		intent.setClass(TagDetailActivity.this, MipcaCaptureActivity.class);
		// CLEAR_TOP closes a scanner already in the task and starts it anew, so two are never stacked.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The scanner's answer comes back to onActivityResult under SCANNER_REQUEST_CODE.
		startActivityForResult(intent, SCANNER_REQUEST_CODE);
	}
	
	@Override
	public void onActivityResult(int requestCode, Intent intent) {
		super.onActivityResult(requestCode, intent);

		switch (requestCode) {
		case SCANNER_REQUEST_CODE:
			scanText = intent.getExtras().getString("result");
			// A code counts as a TV only when both name and deviceid are present; ver may be
			// absent, and a new row then stores "unknown".
			Map<String, String> map = UrlUtil.urlRequest(scanText);
			if (map.get("name") != null && map.get("deviceid") != null) {
				DataHelper db = new DataHelper(TagDetailActivity.this);
				Tv tv = new Tv();
				tv.setDeviceid(map.get("deviceid"));
				// Only name is passed through EncoderUtil.decode; deviceid and ver are stored as
				// scanned.
				tv.setName(EncoderUtil.decode(map.get("name")));
				tv.setTime(new Date().getTime() + "");
				tv.setVer(map.get("ver"));
				// Rescanning a known deviceid goes through updateTvInfo, so its nick is reset to
				// "电视" and its status to "1".
				tv.setNick("电视");
				tv.setStatus("1");
				db.saveTvInfo(tv);
				// saveRelationInfo skips a pair that already exists, so rescanning adds no
				// duplicate links.
				db.saveRelationInfo(map.get("deviceid"), mTagName);
				if (!mTagName.equals("全部电视")) {
					db.saveRelationInfo(map.get("deviceid"), "全部电视");
				}
				db.close();
				
				Intent it = new Intent(TagDetailActivity.this, TvNameActivity.class);
				it.putExtra("deviceid", map.get("deviceid"));
				startActivity(it);
			} else {
				doToast("无效的二维码。请扫描电视机屏幕右下角的二维码。");
			}
			break;
		}

	}

}
