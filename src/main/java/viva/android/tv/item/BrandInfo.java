/*
 * Channel record that adds an in-memory icon bitmap and a setter that stores a magazine count into
 * ChnItem's brandcount.
 */
package viva.android.tv.item;

import android.graphics.Bitmap;

/**
 * 栏目及其品牌列表(首页 channellist/channel)
 */
public class BrandInfo extends ChnItem {
	private transient Bitmap bitmap;// 栏目图标

	/** 首页的 brandcount 属性 */
	public void setMagcount(int magcount) {
		setBrandcount(magcount);
	}

	public Bitmap getBitmap() {
		return bitmap;
	}
}
