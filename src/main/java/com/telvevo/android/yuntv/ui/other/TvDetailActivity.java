/*
 * Shows one TV's nickname, name and time added, all taken from intent extras, plus a grid of the
 * tags this device belongs to. On each resume fillupTagGridView reads every relation from
 * DataHelper and keeps the tag names linked to this device id, leaving out the all-TV tag. Tapping
 * a tag removes that relation from the database and from the grid. The delete button asks for
 * confirmation, deletes the device through DataHelper and closes the screen.
 */
package com.telvevo.android.yuntv.ui.other;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.telvevo.android.yuntv.R;
import com.telvevo.android.yuntv.model.Relation;
import com.telvevo.android.yuntv.ui.cast.MyGridView;
import com.telvevo.android.yuntv.util.DataHelper;
import com.example.aa.base.BaseCMActivity;
import com.example.aa.util.RelativeDateFormat;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TvDetailActivity extends BaseCMActivity {
    private List<String> mTagNameList = new ArrayList<String>();
    /**
     * One single-key map per entry of mTagNameList, in the same order, as SimpleAdapter needs.
     */
    private List<Map<String, String>> data_list = new ArrayList<Map<String, String>>();
    private MyGridView tagGridView;
    private List<Relation> relationList = new ArrayList<Relation>();
    private TextView mTipTev;
    private String mDeviceId,mStatus;
    private String mTagName;
    private Button mStatusBtn;

    @Override
    public void onInit() {
        super.onInit();
        doSetTitle("电视详情");
        mDeviceId = getIntent().getStringExtra("deviceid");
        ((TextView)findViewById(R.id.nick_tev)).setText(getIntent().getStringExtra("nick"));
        ((TextView)findViewById(R.id.name_tev)).setText(getIntent().getStringExtra("name"));
        mTipTev = (TextView)findViewById(R.id.tip_tev);
        tagGridView=(MyGridView)findViewById(R.id.tag_gridview);
        Date date = null;
        try{
            // The "time" extra is a millisecond timestamp held as a string; a missing or
            // non-numeric value throws NumberFormatException, which leaves date null and shows
            // "--".
            date = new Date(Long.parseLong(getIntent().getStringExtra("time")));
        }catch (NumberFormatException e){
            e.printStackTrace();
        }
        if(date!=null){
            ((TextView)findViewById(R.id.time_tev)).setText("添加时间："+ RelativeDateFormat.format(date));
        }else{
            ((TextView)findViewById(R.id.time_tev)).setText("--");
        }
    }

    public void delBtnOnclick(View v){
        doConfirm("提示", "确定删除该电视设备？", "确定", "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,int which) {
                DataHelper db = new DataHelper(TvDetailActivity.this);
                // The toast shows only when delTvInfo reports more than zero rows; the dialog
                // closes and the screen finishes either way.
                int ret =db.delTvInfo(mDeviceId);
                db.close();
                if(ret>0){
                    doToast("删除成功");
                }
                dialog.dismiss();
                finish();
            }
        },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,int which) {
                        dialog.dismiss();
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        fillupTagGridView();
    }

    public void fillupTagGridView(){
        mTagNameList.clear();
        data_list.clear();
        DataHelper db = new DataHelper(this);
        // The whole relation table is loaded and filtered here. For example, relations (A, T), (A,
        // all-TV tag) and (B, T) with device id A leave only T in the grid.
        relationList = db.getRelationList();
        db.close();
        for(int i = 0 ;i<relationList.size();i++){
            // getDeviceid() is the receiver of equals, so a relation with a null device id would
            // fail here.
            if(relationList.get(i).getDeviceid().equals(mDeviceId)&&!relationList.get(i).getName().equals("全部电视")){
                mTagNameList.add(relationList.get(i).getName());
            }
        }
        // The tip beside the grid is hidden when the device has no tags.
        if(mTagNameList.size()==0){
            mTipTev.setVisibility(View.GONE);
        }else{
            mTipTev.setVisibility(View.VISIBLE);
        }
        for(int i = 0;i<mTagNameList.size();i++){
            Map<String, String> map = new HashMap<String, String>();
            map.put("text", mTagNameList.get(i));
            data_list.add(map);
        }
        String [] from ={"text"};
        int [] to = {R.id.tag_name_tev};
        final SimpleAdapter adapter = new SimpleAdapter(this,data_list, R.layout.item_tag_gridview,from,to);
        tagGridView.setAdapter(adapter);
        tagGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The two lists share positions, so the same index is removed from both; the tag
                // name must be read from mTagNameList before it is removed.
                data_list.remove(position);
                DataHelper db = new DataHelper(TvDetailActivity.this);
                db.delRelationInfo(mDeviceId,mTagNameList.get(position));
                mTagNameList.remove(position);
                db.close();
                adapter.notifyDataSetChanged();
            }
        });
    }
}
