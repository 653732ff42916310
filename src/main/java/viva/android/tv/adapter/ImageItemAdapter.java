/*
 * Supplies an 80 by 120 ImageView for each MagItem, showing the default cover until BitmapHelper
 * returns the item's image, either at once or later through the consumer. A view offered by the
 * list is reused, so each bind first resets the placeholder.
 */
package viva.android.tv.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

import viva.android.tv.R;
import viva.android.tv.http.BitmapConsumer;
import viva.android.tv.http.BitmapHelper;
import viva.android.tv.item.MagItem;

/**
 * 书籍的适配器
 */
public class ImageItemAdapter extends BaseAdapter {
	private List<MagItem> mList;
	private Context mContext;

	public ImageItemAdapter(List<MagItem> array, Context context) {
		mList = array;
		mContext = context;
	}

	@Override
	public int getCount() {
		return mList.size();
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
		ImageView imageView;
		if (convertView == null) {
			imageView = new ImageView(mContext);
			// The sizes are in pixels and are set only when the view is created; a recycled view
			// keeps them.
			imageView.setLayoutParams(new AbsListView.LayoutParams(80,120));
			imageView.setAdjustViewBounds(false);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			
		} else {
			imageView = (ImageView)convertView;
		}
		
		// Reset on every bind, so a recycled view never shows the previous item's cover while this
		// one loads.
		imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.default_cover));
		
		final ImageView view = imageView;
		// The view is tagged with its item, so a late cover for an item it no longer shows is
		// dropped.
		final MagItem item = mList.get(position);
		view.setTag(item);
		Bitmap bm = BitmapHelper.getBitmap(new BitmapConsumer() {

			@Override
			public void success(Bitmap bitmap) {
				// Compared by identity: if the view was rebound to another item before the image
				// arrived, the tag differs and the bitmap is dropped.
				if (view.getTag() == item)
					view.setImageBitmap(bitmap);
			}

			@Override
			public void fail(String message) {
			}

		},mList.get(position).getImg());
		
		// A non-null return is shown at once; null leaves the placeholder until success() delivers
		// the image, if it does.
		if(bm != null) {
			imageView.setImageBitmap(bm);
		}

		return imageView;
	}
}
