/*
 * Lists tags stored through DataHelper and lets the user open, add or delete them. onResume
 * reloads the tags into the list field that TagAdapter reads directly. Clicking a row opens
 * TagDetailActivity with the tag's name. Deleting a tag removes it from the database and from the
 * list and resets the "tagindex" preference to "0". Adding a tag saves it and then calls onResume
 * to reload the list.
 */
package com.telvevo.android.yuntv.ui.tab;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telvevo.android.yuntv.R;
import com.telvevo.android.yuntv.model.TvTag;
import com.telvevo.android.yuntv.ui.tagmanage.TagDetailActivity;
import com.telvevo.android.yuntv.util.DataHelper;
import com.telvevo.android.yuntv.widget.ClearEditText;
import com.example.aa.base.BaseCMFragment;
import com.example.aa.util.SharedPreferencesUtil;

import java.util.List;

/**
 * Description: 电视 Fragment
 * 
 **/
public class TvTabFragment extends BaseCMFragment {

	private View view;
	/**
	 * Created once; it reads the list field on every call, so it shows whatever list onResume last
	 * loaded.
	 */
	private TagAdapter adapter = new TagAdapter();
	private DataHelper db;
	/**
	 * Assigned in onResume, shrunk in place when a tag is deleted, and used as the row source for
	 * the adapter and the click handler.
	 */
	private List<TvTag> list;
	private ClearEditText mTagNameEdt;
	private ListView listview;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			 view = inflater.inflate(R.layout.fragment_tab_tv, null);

			 listview = (ListView) view.findViewById(R.id.tag_listview);
			 listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						Intent intent = new Intent(getActivity(), TagDetailActivity.class);
						// position indexes the same list the adapter draws from, so the tag opened
						// is the row tapped.
						intent.putExtra("tagname", list.get(position).getName());
						startActivity(intent);
					}				 
			 });
		}
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		doShowNavigationBar();
		doSetTitle("标签");
		
		db = new DataHelper(getActivity());
		list = db.getTagList();
		db.close();
		// With an empty list no adapter is attached, and an adapter attached earlier stays on the
		// ListView.
		if(list.size()>0){
			listview.setAdapter(adapter);
		}
	}

	class TagAdapter extends BaseAdapter{

		@Override
		public int getCount() {
				return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions, so an id is not stable after a deletion.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
	            holder = new ViewHolder();
	            convertView = LayoutInflater.from(getActivity()).inflate(R.layout.list_tvtag, null);
	            holder.tagNameTev = (TextView) convertView.findViewById(R.id.tag_name_tev);
	            holder.deleteTagImv = (ImageView) convertView.findViewById(R.id.delete_tag_imv);
				convertView.setTag(holder);
	        }else{
	            holder = (ViewHolder) convertView.getTag();
	        }

			holder.tagNameTev.setText(list.get(position).getName());
			
			// The "全部电视" row cannot be deleted; GONE also hides a delete button left visible by a
			// recycled row.
			if(list.get(position).getName().equals("全部电视")){
				holder.deleteTagImv.setVisibility(View.GONE);
			}else{
				holder.deleteTagImv.setVisibility(View.VISIBLE);
				holder.deleteTagImv.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Each label goes with the listener in the same order, so here the first
						// button, 取消, only dismisses, and the second, 确定, deletes.
						doConfirm("提示", "是否删除该标签?",  "取消","确定", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								db = new DataHelper(getActivity());
								db.delTagInfo(list.get(position).getName());
								db.close();
								
								// Resets the stored tag index to "0" after any deletion.
								SharedPreferencesUtil.setSharedPreferences(getActivity(), "tagindex", "0");
								
								// position was captured when the row was bound;
								// notifyDataSetInvalidated makes the list redraw from the
								// shortened data.
								list.remove(position);
								adapter.notifyDataSetInvalidated();
							}
						});
					}
				});
			}

			return convertView;
		}
		
		 private class ViewHolder {
			 private TextView tagNameTev;
			 private ImageView deleteTagImv;
	     }
		
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu,MenuInflater inflater){
		menu.clear();
		menu.add(Menu.NONE, 1, Menu.NONE, "添加标签").setTitle("添加").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		boolean result = true;
		if (item.getItemId() == 1) {
			addTag();
		}else{
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	public void addTag(){
		View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_addtvtag, null);
		Button cancelBtn = (Button) v.findViewById(R.id.cancel_btn);
		Button okBtn = (Button) v.findViewById(R.id.ok_btn);
		mTagNameEdt = (ClearEditText) v.findViewById(R.id.tagname_edt);

		// Touching outside does not close the dialog; only the two buttons dismiss it.
		final AlertDialog alertDialog = new AlertDialog.Builder(getActivity(), R.style.AppTheme_Dialog_Alert_Transparent).create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setView(v);
		alertDialog.show();

		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});

		okBtn.setOnClickListener(new View.OnClickListener() { // 确定

			@Override
			public void onClick(View v) {
				// A name with a leading or trailing space is cleared rather than trimmed, so "
				// news" fails the empty check below and the toast is shown.
				if (mTagNameEdt.getText().toString().startsWith(" ")
						|| mTagNameEdt.getText().toString().endsWith(" ")) {
					mTagNameEdt.setText("");
				}
				if (!TextUtils.isEmpty(mTagNameEdt.getText())) {
					db = new DataHelper(getActivity());
					TvTag tag = new TvTag();
					tag.setName(mTagNameEdt.getText().toString());
					db.saveTagInfo(tag);
					db.close();
					// onResume reloads the tags from the database so that the new tag appears;
					// calling it directly also sets the title and navigation bar again.
					adapter.notifyDataSetChanged();
					listview.invalidate();
					
					onResume();
					
					alertDialog.dismiss();
				} else {
					doToast("请正确输入标签名称");
				}
			}
		});
	}

}
