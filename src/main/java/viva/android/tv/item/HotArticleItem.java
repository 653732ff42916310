/*
 * Record for a popular article: article, content, date, image address, title, link, issue id and
 * description strings, plus a bitmap. Only content, image, title and bitmap can be read; the rest
 * are set but not exposed.
 */
package viva.android.tv.item;

import android.graphics.Bitmap;

/**
 * 热门文章
 */
public class HotArticleItem {
	private String article;
	private String content;
	private String date;
	private String img;
	private String title;
	private String url;
	private String vmagid;
	private String desc;
	private Bitmap bitmap;

	public void setArticle(String article) {
		this.article = article;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setVmagid(String vmagid) {
		this.vmagid = vmagid;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}
}
