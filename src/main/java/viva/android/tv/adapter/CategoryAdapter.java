package viva.android.tv.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import viva.android.tv.R;
import viva.android.tv.http.BitmapConsumer;
import viva.android.tv.http.BitmapHelper;
import viva.android.tv.item.BrandInfo;

/**
 * 准备分类列表的适配器
 */
public class CategoryAdapter extends BaseAdapter {

	Context mContext;

	public CategoryAdapter(Context context, List<BrandInfo> categoryList) {
		mContext = context;
		mCategoryList = categoryList;
	}

	List<BrandInfo> mCategoryList;

	@Override
	public int getCount() {
		// A null list counts as zero rows; getItem has no such guard.
		return mCategoryList != null ? mCategoryList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mCategoryList.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		BrandInfo categoryItem = (BrandInfo) getItem(position);
		RelativeLayout convertLayout = (RelativeLayout) convertView;
		CategoryHolder catholder;
		if (convertLayout == null) {
			convertLayout = (RelativeLayout) LayoutInflater.from(mContext)
					.inflate(R.layout.category_item, null, false);
			catholder = new CategoryHolder();
			// The holder is kept in the tag so recycled rows skip the view lookups.
			convertLayout.setTag(catholder);
			catholder.image = (ImageView) convertLayout
					.findViewById(R.id.categoryitem_category_image);
			catholder.brandName = (TextView) convertLayout
					.findViewById(R.id.categoryitem_name);
		} else {
			catholder = (CategoryHolder) convertLayout.getTag();
		}
		
		// A bitmap already stored on the BrandInfo is used directly. Otherwise it is fetched by
		// URL, and the result is not written back to the item, so each later bind fetches it
		// again.
		// The image view is tagged with its item, so a late cover for an item it no longer shows
		// is dropped.
		final BrandInfo item = categoryItem;
		catholder.image.setTag(item);
		if (categoryItem.getBitmap() == null) {
			final CategoryHolder holder1 = catholder;
			Bitmap bm = BitmapHelper.getBitmap(new BitmapConsumer() {

				@Override
				public void success(Bitmap bitmap) {
					if (holder1.image.getTag() == item)
						holder1.image.setImageBitmap(bitmap);
				}

				@Override
				public void fail(String message) {
				}

			}, categoryItem.getImg());
			// A null return means the image, if any, arrives later through success(); until then
			// the view shows none rather than the last item's.
			catholder.image.setImageBitmap(bm);
		} else {
			catholder.image.setImageBitmap(categoryItem.getBitmap());
		}
		catholder.brandName.setText(categoryItem.getCaption());
		Log.e("fdsafds", categoryItem.getCaption());
		return convertLayout;
	}

	class CategoryHolder {
		public ImageView image;
		public TextView brandName;
	}

}
