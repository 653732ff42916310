package viva.android.tv.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import viva.android.tv.R;
import viva.android.tv.http.BitmapConsumer;
import viva.android.tv.http.BitmapHelper;
import viva.android.tv.item.MagItem;

/**
 * 模板里的书图片列表的适配器
 */
public class MagazineGalleryAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<MagItem> magList;

	public MagazineGalleryAdapter(ArrayList<MagItem> magList,
			Context context) {
		this.magList = magList;
		this.context = context;

	}

	@Override
	public int getCount() {
		// No null guard here: magList must be non-null.
		return magList.size();
	}

	@Override
	public Object getItem(int position) {
		return magList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RelativeLayout layout = (RelativeLayout) convertView;
		final MagItem item = (MagItem) getItem(position);
		GalleryHolder holder;
		if (layout == null) {
			layout = (RelativeLayout) LayoutInflater.from(context).inflate(
					R.layout.magazine_gallery_item, null, false);
			holder = new GalleryHolder();
			holder.image = (ImageView) layout.findViewById(R.id.magazine_gallery_item_img);
			// The progress bar marks a cover that is still loading.
			holder.pb = (ProgressBar)layout.findViewById(R.id.magazine_gallery_item_pb);
			layout.setTag(holder);
		} else {
			holder = (GalleryHolder) layout.getTag();
		}
		
	

		// The image view is tagged with its item, so a late cover for an item it no longer shows
		// is dropped.
		holder.image.setTag(item);
		// The progress bar shows while the cover loads, and hides once it is there.
		if (item.getBitmap() == null) {
			final GalleryHolder holder1 = holder;
			Bitmap b = BitmapHelper.getBitmap(new BitmapConsumer() {

				@Override
				public void success(Bitmap bitmap) {
					// The bitmap is stored on the item so that later binds take the cached branch.
					item.setBitmap(bitmap);
					if (holder1.image.getTag() == item) {
						holder1.image.setImageBitmap(bitmap);
						holder1.pb.setVisibility(View.GONE);
					}
				}

				@Override
				public void fail(String message) {
				}

			}, item.getImg());
			// A null return shows no cover and the bar until success() delivers the bitmap.
			holder.image.setImageBitmap(b);
			holder.pb.setVisibility(b != null ? View.GONE : View.VISIBLE);
			if (b != null) {
				item.setBitmap(b);
			}
		} else {
			holder.image.setImageBitmap(item.getBitmap());
			holder.pb.setVisibility(View.GONE);
		}
		
		
	
		return layout;
	}
	
	class GalleryHolder{
		public ImageView image;
		public ProgressBar pb;
	}

}
