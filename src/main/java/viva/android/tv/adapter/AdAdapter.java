package viva.android.tv.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.List;

import viva.android.tv.R;
import viva.android.tv.http.BitmapConsumer;
import viva.android.tv.http.BitmapHelper;
import viva.android.tv.item.AdItem;

/**
 * 广告适配器
 */
public class AdAdapter extends BaseAdapter {
	
	/**
	 * The holder is kept in the row's tag, so a recycled row skips findViewById.
	 */
	private Context mContext;
	private List<AdItem> mAdList;
	

	public AdAdapter(Context c, List<AdItem> adList) {
		mContext = c;
		mAdList = adList;
	}

	@Override
	public int getCount() {
		// A null list is shown as an empty grid; getItem has no such guard.
		return mAdList != null ? mAdList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mAdList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RelativeLayout convertLayout = (RelativeLayout) convertView;
		final AdItem item = (AdItem) getItem(position);
		ADHolder adholder;
		if (convertLayout == null) {
			convertLayout = (RelativeLayout) LayoutInflater.from(mContext)
			  	    .inflate(R.layout.adimage_layout, null,
			  	    false);
			adholder = new ADHolder();
			adholder.image = (ImageView) convertLayout
					.findViewById(R.id.adimage_adimage);
			convertLayout.setTag(adholder);
		} else {
			adholder = (ADHolder) convertLayout.getTag();
		}
		// The anonymous BitmapConsumer can only capture a final local, hence this copy of adholder.
		final ADHolder holder1 = adholder;
		// The image view is tagged with its item, so a late result for an item it no longer shows
		// is dropped, and it shows nothing until its own image comes.
		adholder.image.setTag(item);
		adholder.image.setImageBitmap(null);
		// The image may come back directly or later through success(); both paths set the same
		// ImageView.
		Bitmap bm = BitmapHelper.getBitmap(new BitmapConsumer() {

			@Override
			public void success(Bitmap bitmap) {
				if (holder1.image.getTag() == item)
					holder1.image.setImageBitmap(bitmap);
			}

			@Override
			public void fail(String message) {
			}

		}, item.getImg());
		// A null return leaves the image unchanged until success() fires.
		if (bm != null) {
			adholder.image.setImageBitmap(bm);
		}
	
		return convertLayout;
	}

	class ADHolder {
		public ImageView image;
	}

}
