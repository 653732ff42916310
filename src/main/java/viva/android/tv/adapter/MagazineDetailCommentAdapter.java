/*
 * Binds each Comment to a comment_list_item row showing its username, date, magazine title and
 * content. A row's text views are looked up once at inflate time and kept in a CommentHolder set
 * as the layout's tag, and later binds reach them through that tag.
 */
package viva.android.tv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import viva.android.tv.R;
import viva.android.tv.holder.CommentHolder;
import viva.android.tv.item.Comment;

/**
 * 详情的评论列表的适配器
 */
public class MagazineDetailCommentAdapter extends BaseAdapter {

	Context mContext;
	// 适配器的数据来源
	ArrayList<Comment> mList;

	public MagazineDetailCommentAdapter(Context context,
			ArrayList<Comment> list) {
		mList = list;
		mContext = context;

	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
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
		final Comment item = (Comment) getItem(position);
		RelativeLayout layout = (RelativeLayout) convertView;
		CommentHolder holder;
		// ConvertView为空，创建layout,否则直接用ConvertView
		if (layout == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A null parent with attachToRoot false returns the inflated row itself, unattached,
			// for the list to place.
			layout = (RelativeLayout) inflater.inflate(
					R.layout.comment_list_item, null, false);
			holder = new CommentHolder();
			layout.setTag(holder);
			holder.setUsername((TextView) layout
					.findViewById(R.id.comment_username));
			holder.setDate((TextView) layout.findViewById(R.id.comment_date));
			holder.setTitle((TextView) layout
					.findViewById(R.id.comment_magazine_title));
			holder.setContent((TextView) layout
					.findViewById(R.id.comment_content));
		} else {
			holder = (CommentHolder) layout.getTag();
		}

			// Any exception while filling the four text views is printed and the row is still
			// returned. Fields after the failing one keep whatever a recycled row last showed.
			try {
				holder.getUsername().setText(item.getUsername());
				holder.getDate().setText(item.getDate());
				holder.getTitle().setText(item.getTitle());
				holder.getContent().setText(item.getContent());
			} catch (Exception e) {
				e.printStackTrace();
			}

		return layout;
	}

}
