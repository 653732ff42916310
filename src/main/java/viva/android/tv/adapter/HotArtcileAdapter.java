package viva.android.tv.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import viva.android.tv.R;
import viva.android.tv.holder.HotArticleHolder;
import viva.android.tv.http.BitmapConsumer;
import viva.android.tv.http.BitmapHelper;
import viva.android.tv.item.HotArticleItem;

/**
 * 热门文章的适配器
 */
public class HotArtcileAdapter extends BaseAdapter {

	private List<HotArticleItem> mList;
	private Context mContext;

	

	public HotArtcileAdapter(Context context, List<HotArticleItem> list) {
		mList = list;
		mContext = context;
		
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows; getItem has no such guard.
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
		final HotArticleItem item = (HotArticleItem) getItem(position);
		/** 只为Convertview设置一次tag，因此这里需要缓存控件 */
		HotArticleHolder holder;
		if (convertView == null) {
			// The layout root must be a LinearLayout, or this cast throws.
			convertView = (LinearLayout) LayoutInflater.from(mContext)
					.inflate(R.layout.hot_article_item, null, false);
			holder = new HotArticleHolder();
			convertView.setTag(holder);
			holder.image = (ImageView) convertView
					.findViewById(R.id.hot_article_item_image);
			holder.content = (TextView) convertView
					.findViewById(R.id.hot_article_item_desc);
			holder.title = (TextView) convertView
					.findViewById(R.id.hot_article_item_title);
			

		} else {
			holder = (HotArticleHolder) convertView.getTag();
		}
		
		// A bitmap stored on the item is used directly. A fetched one is not written back, so
		// every bind of an uncached item requests it again.
		// The image view is tagged with its item, so a late cover for an item it no longer shows
		// is dropped.
		holder.image.setTag(item);
		if (item.getBitmap() == null) {
			final HotArticleHolder holder1 = holder;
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
			// A null return means the image, if any, arrives later through success(); until then
			// the view shows none rather than the last item's.
			holder.image.setImageBitmap(bm);
		} else {
			holder.image.setImageBitmap(item.getBitmap());
		}
		// Texts are set on every bind so that a recycled row shows the current item.
		holder.content.setText(item.getContent());
		holder.title.setText(item.getTitle());

		return convertView;
	}

}
