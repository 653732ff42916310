/*
 * Result of the magazine request: a readable vmag file address and an image prefix that can only
 * be set.
 */
package viva.android.tv.item;

/**
 * 期刊的下载地址(getMagazine.jsp)
 */
public class Magazine {
	private String url;// vmag 文件地址
	private String imgPrefix;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setImgPrefix(String imgPrefix) {
		this.imgPrefix = imgPrefix;
	}
}
