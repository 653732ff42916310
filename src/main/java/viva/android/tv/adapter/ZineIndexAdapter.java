/*
 * Adapts a list of string rows to a list view, showing each row's first and fourth fields on one
 * text line of dialog_list_item. A null list counts as empty.
 */
package viva.android.tv.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import viva.android.tv.R;

/**
 * 期刊目录的适配器: 每行为目录中的一篇文章 {标题, 文章ID, 说明, 页码}
 */
public class ZineIndexAdapter extends BaseAdapter {

	Context mContext;
	ArrayList<String[]> mList;

	public ZineIndexAdapter(ArrayList<String[]> list, Context context) {
		mList = list;
		mContext = context;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so the adapter can be built before the data arrives.
		return mList != null ? mList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View layout = convertView;
		// Reuses the recycled view when one is given and inflates a new one only when there is
		// none.
		if (layout == null) {
			layout = View.inflate(mContext, R.layout.dialog_list_item, null);
		}
		// Each row needs at least four entries; for example, the row {"Spring", id, note, "12"}
		// shows as "Spring    12".
		String[] row = mList.get(position);
		((TextView) layout.findViewById(R.id.dialog_list_item_text)).setText(row[0]
				+ "    " + row[3]);
		return layout;
	}
}
