/*
 * Lists every stored TV with a check box so the user can pick devices to attach to the tag name
 * passed in as the "tagname" extra. On each resume, fillupViews reloads the devices from
 * DataHelper, rebuilds the SelectTv rows with nothing checked and clears the picked ids. Tapping a
 * row flips its SelectTv state and adds or removes its device id in relationList, which the
 * adapter reads back as the check box state. delBtnOnclick then writes one relation per picked id
 * under the tag and closes the screen.
 */
package com.telvevo.android.yuntv.ui.other;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telvevo.android.yuntv.R;
import com.telvevo.android.yuntv.model.SelectTv;
import com.telvevo.android.yuntv.model.Tv;
import com.telvevo.android.yuntv.util.DataHelper;
import com.example.aa.base.BaseCMActivity;

import java.util.ArrayList;
import java.util.List;

public class AllTvListActivity extends BaseCMActivity {
    private ListView mAllTvListView;
    private List<Tv> mTvList = new ArrayList<Tv>();
    /**
     * One SelectTv per entry of mTvList, in the same order, so a list position indexes both lists.
     */
    private List<SelectTv> mSelectList = new ArrayList<SelectTv>();
    private String mTagName;
    private TextView tipTev;
    private ImageView statusImv;
    private Boolean status = false;
    /**
     * Device ids picked so far, in tap order; unticking removes the first equal id.
     */
    private List<String> relationList = new ArrayList<String>();

    @Override
    public void onInit() {
        super.onInit();
        doSetTitle("已添加电视");
        mTagName = getIntent().getStringExtra("tagname");
        mAllTvListView = (ListView) findViewById(R.id.alltv_listview);
        tipTev = (TextView) findViewById(R.id.addtip_tev);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so devices added elsewhere show up and any earlier
        // ticks are dropped.
        fillupViews();
    }

    public void fillupViews() {
        // getTvList replaces mTvList below, so this clear only empties the old list object.
        mTvList.clear();
        relationList.clear();
        mSelectList.clear();
        DataHelper db = new DataHelper(this);
        mTvList = db.getTvList();
        db.close();
        // With no devices the tip changes and no adapter or click listener is set on the list.
        if(mTvList.size()==0){
            tipTev.setText("你还未添加过任何设备");
        }else{
            tipTev.setText("点击选中设备进行添加");
            for (int i = 0; i < mTvList.size(); i++) {
                SelectTv selectTv = new SelectTv();
                selectTv.setName(mTvList.get(i).getName());
                selectTv.setNick(mTvList.get(i).getNick());
                selectTv.setDeviceid(mTvList.get(i).getDeviceid());
                // Rows start unticked, matching the relationList cleared above.
                selectTv.setState(false);
                mSelectList.add(selectTv);
            }
            final AllTVAdapter adapter = new AllTVAdapter();
            mAllTvListView.setAdapter(adapter);
            mAllTvListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The row's state and relationList change together, so a device id sits in
                    // relationList exactly while its row is ticked.
                    if(mSelectList.get(position).isState()){
                        mSelectList.get(position).setState(false);
                        relationList.remove(mSelectList.get(position).getDeviceid());
                    }else{
                        mSelectList.get(position).setState(true);
                        relationList.add(mSelectList.get(position).getDeviceid());
                    }
                    // Redraws rows so getView copies the new state onto the check box.
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Saves a relation from each picked device id to mTagName, in tap order; with nothing picked
     * it only closes the screen.
     */
    public void delBtnOnclick(View v){
        DataHelper db = new DataHelper(this);
        for(int i = 0;i<relationList.size();i++){
            db.saveRelationInfo(relationList.get(i),mTagName);
        }
        db.close();
        finish();
    }

    class AllTVAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return mSelectList.size();
        }

        @Override
        public Object getItem(int position) {
            return mSelectList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are plain positions, since the backing list is rebuilt on every resume.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled rows keep their ViewHolder in the view tag, so findViewById runs only when
            // a row is first inflated.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(AllTvListActivity.this)
                        .inflate(R.layout.list_alltv, null);
                holder.mNickTev = (TextView) convertView.findViewById(R.id.nick_tev);
                holder.mNameTev = (TextView) convertView.findViewById(R.id.name_tev);
                holder.mStateCheckBox = (CheckBox) convertView.findViewById(R.id.state_imv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.mNickTev.setText(mSelectList.get(position).getNick());
            holder.mNameTev.setText(mSelectList.get(position).getName());
            // Set on every bind, because a recycled row still shows the check state of the row it
            // last displayed.
            holder.mStateCheckBox.setChecked(mSelectList.get(position).isState());
            return convertView;
        }

        private class ViewHolder {
            private TextView mNickTev;
            private TextView mNameTev;
            private CheckBox mStateCheckBox;
        }
    }
}
