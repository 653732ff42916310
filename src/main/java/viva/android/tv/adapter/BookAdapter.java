/*
 * Binds each Zine in mList to an inflated magitem row that shows its cover, with a progress bar
 * while no cover is available. A tap on the cover opens MagActivity with the vmagid of the
 * VmagItem at the same position in itemList, so the two lists are read by position in parallel.
 */
package viva.android.tv.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import viva.android.tv.R;
import viva.android.tv.item.VmagItem;
import viva.vmag.android.Zine;
import viva.vmag.android.ZineInfo;
import viva.vplayer.MagActivity;

/**
 * 图书列表的适配器
 */
public class BookAdapter extends BaseAdapter {
	 
	private Context mContext;
	private ArrayList<Zine> mList;
	/**
	 * Read only when a cover is tapped, at the tapped position, so it needs an entry for every
	 * position mList can show.
	 */
	private ArrayList<VmagItem> itemList;
  

	public BookAdapter(Context context, ArrayList<Zine> list,ArrayList<VmagItem> itemlist) {
		mContext = context;
		mList = list;
		itemList=itemlist;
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
		RelativeLayout layout = (RelativeLayout) convertView;
		Zine item = (Zine) getItem(position);
		VmagHolder holder;
		if (layout == null) {
			layout = (RelativeLayout) LayoutInflater.from(mContext).inflate(
					R.layout.magitem, null,  false);
			holder = new VmagHolder();
			holder.bitmap = (ImageView) layout.findViewById(R.id.magitem_magcover);
			holder.progress = (ProgressBar) layout.findViewById(R.id.mainitem_progress);
			layout.setTag(holder);
		} else {
			holder = (VmagHolder) layout.getTag();
		}
		
		ZineInfo zineInfo = item.getZineInfo();
		// The ZineInfo is refreshed from the Zine on every bind before its cover is read. A null
		// cover clears the image rather than leaving a recycled row's cover, and keeps the
		// progress bar visible.
		zineInfo.readParameters(item);
		Bitmap cover = zineInfo.getCover().getBitmap(item.getVmagReader());
		holder.bitmap.setImageBitmap(cover);
		if(cover!=null){
			holder.progress.setVisibility(View.GONE);
		}else{
			holder.progress.setVisibility(View.VISIBLE);
		}
		
		// The listener is replaced on every bind, so a recycled row opens the zine at its current
		// position rather than the one it was inflated for.
		holder.setBitmapOnClickListener(holder.bitmap, mContext, position);
		
		return layout;
	}

	private class VmagHolder {
		ImageView bitmap;
		ProgressBar progress;
		
		public void setBitmapOnClickListener(View view, final Context context, final int position) {
			
			View.OnClickListener listener = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					// The intent carries only the vmagid string under the key "vmagid", taken from
					// itemList rather than from the Zine shown.
					intent.setClass(mContext, MagActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("vmagid", itemList.get(position).getVmagid());
					intent.putExtras(bundle);
					mContext.startActivity(intent);
					
				}
			};
			
			view.setOnClickListener(listener);
		}
	}
}
