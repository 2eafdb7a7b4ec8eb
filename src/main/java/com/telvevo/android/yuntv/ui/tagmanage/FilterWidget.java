/*
 * Shows a drop-down, single-choice list of names. Each call to show builds a new list and popup
 * and marks the given index; a tap on a row closes the popup and hands that position to the
 * listener.
 */
package com.telvevo.android.yuntv.ui.tagmanage;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

/**
 * 标签筛选：在 anchor 下方弹出标签列表，选中项打勾；点击一项即回调其序号并关闭。
 */
public class FilterWidget {

	public interface OnClickListener {
		void onClick(int index);
	}

	public void show(Activity activity, final OnClickListener listener, String[] items, int checked, View anchor) {
		ListView listView = new ListView(activity);
		listView.setBackgroundColor(Color.WHITE);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_single_choice, items));
		listView.setItemChecked(checked, true);

		// The popup takes the anchor's width and its content's height, and it is focusable, so it
		// receives touches and the back key.
		final PopupWindow popupWindow = new PopupWindow(listView, anchor.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		// With a background set and outside touch enabled, a tap outside the list closes the popup
		// without calling the listener.
		popupWindow.setOutsideTouchable(true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				popupWindow.dismiss();
				listener.onClick(position);
			}
		});
		popupWindow.showAsDropDown(anchor);
	}

}
