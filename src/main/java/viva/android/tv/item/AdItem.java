/*
 * Serializable home-page advert with image address, url, issue id, type and aid as public fields,
 * getters for some of them, and a bitmap.
 */
package viva.android.tv.item;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * 首页广告: img 为广告图片, url 为空时打开期刊详情, 否则为文章ID
 */
public class AdItem implements Serializable {
	public String img;
	public String url;
	public String vmagid;
	public String type;
	public String aid;
	/**
	 * Marked transient, so a deserialized advert has no bitmap.
	 */
	private transient Bitmap bitmap;

	public String getImg() {
		return img;
	}

	public String getUrl() {
		return url;
	}

	public String getVmagid() {
		return vmagid;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
