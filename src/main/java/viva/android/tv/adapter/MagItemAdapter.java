package viva.android.tv.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.util.List;

import viva.android.tv.R;
import viva.android.tv.http.BitmapConsumer;
import viva.android.tv.http.BitmapHelper;
import viva.android.tv.item.MagItem;

/**
 * 已购买列表的适配器
 */
public class MagItemAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<MagItem> maglist;

	/**
	 * Only the inflater is kept, and the Context is not stored.
	 */
	public MagItemAdapter(Context c, List<MagItem> maglist) {
		mInflater = LayoutInflater.from(c);
		this.maglist = maglist;
	}

	@Override
	public int getCount() {
		// No null guard here: maglist must be non-null.
		return maglist.size();
	}

	@Override
	public Object getItem(int pos) {
		return maglist.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.mag_item, null);
			// No measure pass has run on a freshly inflated view yet, so this reads 0.
			int w = convertView.getMeasuredWidth();
			Log.e(getClass().getSimpleName(), "----width ===" + w);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.mag_item_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final MagItem magItem = maglist.get(position);

		// Once a bitmap is stored on the MagItem, by the direct return or by success(), later
		// binds skip the fetch.
		// The image view is tagged with its item, so a late cover for an item it no longer shows
		// is dropped.
		holder.img.setTag(magItem);
		if (magItem.getBitmap() == null) {
			final ViewHolder holder1 = holder;
			Bitmap bm = BitmapHelper.getBitmap(new BitmapConsumer() {

				@Override
				public void success(Bitmap bitmap) {
					magItem.setBitmap(bitmap);
					if (holder1.img.getTag() == magItem)
						holder1.img.setImageBitmap(bitmap);
				}

				@Override
				public void fail(String message) {
				}

			}, magItem.getImg());
			// A null return means the image, if any, arrives later through success(); until then
			// the view shows none rather than the last item's.
			holder.img.setImageBitmap(bm);
			if (bm != null) {
				magItem.setBitmap(bm);
			}
		} else {
			holder.img.setImageBitmap(magItem.getBitmap());
		}

		return convertView;
	}

	static class ViewHolder {
		ImageView img;
		ProgressBar pb;
	}

}
