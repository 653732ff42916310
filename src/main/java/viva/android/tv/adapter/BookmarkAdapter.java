/*
 * Binds each Bookmark to a book_mark_item row showing its name, its brand name wrapped in double
 * angle brackets, and its date. The mIsEditable flag, set through setEditable, decides whether
 * each row's delete image is visible. The flag is read at bind time, so rows already on screen
 * change only when the list binds them again.
 */
package viva.android.tv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import viva.android.tv.R;
import viva.android.tv.item.Bookmark;

/**
 * 书签列表的适配器
 */
public class BookmarkAdapter extends BaseAdapter {

	private Context mContext;
	private List<Bookmark> mBookmarkList;
	private boolean mIsEditable;
	/**
	 * 是否可编辑，也即是否显示“删除”按钮
	 * 
	 * @param editable
	 *          是否可编辑
	 */
	public void setEditable(boolean editable) {
		mIsEditable = editable;
	}

	/**
	 * 是否可编辑，也即是否显示“删除”按钮
	 * 
	 * @return 可编辑与否
	 */
	public boolean isEditable() {
		return mIsEditable;
	}

	public BookmarkAdapter(Context c, List<Bookmark> bookmarkList) {
		mContext = c;
		mBookmarkList = bookmarkList;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return mBookmarkList != null ? mBookmarkList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mBookmarkList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RelativeLayout layout = (RelativeLayout) convertView;
		final Bookmark item = (Bookmark) getItem(position);
		BookMarkHolder holder;
		if (layout == null) {
			layout = (RelativeLayout) LayoutInflater.from(mContext).inflate(
					R.layout.book_mark_item, null,  false);
			holder = new BookMarkHolder();
			layout.setTag(holder);
			holder.title = (TextView) layout.findViewById(R.id.book_mark_title);
			holder.brandname = (TextView) layout
					.findViewById(R.id.book_mark_brandname);
			holder.date = (TextView) layout.findViewById(R.id.book_mark_date);
			holder.deleteImage = (ImageView) layout
					.findViewById(R.id.book_mark_delete_image);
			holder.deleteImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
				}
			});
		} else {
			holder = (BookMarkHolder) layout.getTag();
		}
		
		// Visibility is set in both branches because a recycled row may still carry the other
		// state from its previous item.
		if (isEditable()) {
			holder.deleteImage.setVisibility(View.VISIBLE);
		} else {
			holder.deleteImage.setVisibility(View.GONE);
		}
		holder.title.setText(item.getName());
		// For example, brand name X shows as <<X>>; a null brand name shows as <<null>> through
		// string concatenation.
		holder.brandname.setText("<<"+item.getBrandname()+">>");
		holder.date.setText(item.getDate());
		return layout;
	}

	private class BookMarkHolder {
		public TextView title;
		public TextView brandname;
		public TextView date;
		public ImageView deleteImage;
	}
}
