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

import viva.android.tv.LocalZineActivity;
import viva.android.tv.R;
import viva.android.tv.download.DownloadItem;
import viva.android.tv.http.BitmapConsumer;
import viva.android.tv.http.BitmapHelper;

/**
 * 已下载列表的适配器
 */
public class DownloadItemAdapter extends BaseAdapter {

	
	private Context mContext;
	private LayoutInflater mInflater;
	private List<DownloadItem> mMaglist;
	private boolean isEditable;

	/**
	 * mContext must be a LocalZineActivity, because the close button casts to it on click. maglist
	 * must be non-null, because the size is read here and in getCount.
	 */
	public DownloadItemAdapter(Context c, List<DownloadItem> maglist) {
		mContext = c;
		mInflater = LayoutInflater.from(c);
		this.mMaglist = maglist;
		Log.d("DownloadItemAdapter", "listSize==" + maglist.size());
	}
	
	public void setEditable(boolean editable) {
		isEditable = editable;
	}
	
	public boolean isEditable() {
		return isEditable;
	}

	@Override
	public int getCount() {
		return mMaglist.size();
	}

	@Override
	public Object getItem(int pos) {
		return mMaglist.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final DownloadItem di = mMaglist.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.download_item, null);
			Log.d("holder", "yijingnewle");
			holder = new ViewHolder();
			holder.img = (ImageView) convertView
					.findViewById(R.id.download_item_img);
			holder.pb = (ProgressBar) convertView
					.findViewById(R.id.download_item_pb);
			holder.close = (ImageView) convertView
					.findViewById(R.id.download_item_close);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// bind the listener on every call so a recycled view deletes its current item
		holder.close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((LocalZineActivity)mContext).deleteDownload(di);
			}
		});

		// Progress is a percentage. For example, 57 shows the bar at 57%, and 100 or more hides
		// it.
		holder.pb.setProgress(di.getFinishPercent());
		// INVISIBLE rather than GONE keeps the row's layout the same size once the download
		// finishes.
		holder.pb.setVisibility(di.getFinishPercent() >= 100 ? View.INVISIBLE
				: View.VISIBLE);

		// The close button appears only in edit mode, and it is also INVISIBLE so that toggling
		// edit mode does not shift the layout.
		holder.close.setVisibility(isEditable ? View.VISIBLE : View.INVISIBLE);
		
		// The bitmap is stored on the DownloadItem from both the direct return and the callback,
		// so later binds skip the fetch.
		// The image view is tagged with its item, so a late cover for an item it no longer shows
		// is dropped.
		holder.img.setTag(di);
		if (di.getBitmap() == null) {
			Log.d("DownloadItemAdapter", "image url:" + di.getImageUrl());
			final ViewHolder holder1 = holder;
			Bitmap bm = BitmapHelper.getBitmap(new BitmapConsumer() {

				@Override
				public void success(Bitmap bitmap) {
					// A null callback bitmap is ignored, leaving the item uncached so that the
					// next bind tries again.
					if (bitmap != null) {
						di.setBitmap(bitmap);
						if (holder1.img.getTag() == di)
							holder1.img.setImageBitmap(bitmap);
					}
				}

				@Override
				public void fail(String message) {
				}

			}, di.getImageUrl());
			// Until its own cover comes, the view shows none rather than the last item's.
			holder.img.setImageBitmap(bm);
			if (bm != null) {
				di.setBitmap(bm);
			}
		} else {
			holder.img.setImageBitmap(di.getBitmap());
			Log.d("holder_di.get", "zhixingle");
		}

		return convertView;
	}

	static class ViewHolder {
		ImageView img;
		ProgressBar pb;
		ImageView close;
	}

}
