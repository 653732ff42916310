/*
 * Serializable record of one magazine download: issue id, file and cover addresses, total and
 * downloaded byte counts, percent and status, plus a cover bitmap kept only in memory. toString
 * summarises progress for logging.
 */
package viva.android.tv.download;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * Download 表中的一行: 一本下载中或已下载的杂志
 */
public class DownloadItem implements Serializable {
	private String vmagid;
	private String url;// vmag 文件地址
	private String imageUrl;// 封面地址
	/**
	 * Starts at -1 rather than 0, so a newly built item reports no known total.
	 */
	private long length = -1;// 文件总长度
	private long downloadedLength;
	private int finishPercent;
	private int status;// 0 未完成, 1 下载中, 3 已完成
	/**
	 * Marked transient, so it is left out of serialization and a deserialized item has a null
	 * bitmap until one is set again.
	 */
	private transient Bitmap bitmap;

	public String getVmagid() {
		return vmagid;
	}

	public void setVmagid(String vmagid) {
		this.vmagid = vmagid;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public long getLength() {
		return length;
	}

	public void setLength(long length) {
		this.length = length;
	}

	public long getDownloadedLength() {
		return downloadedLength;
	}

	public void setDownloadedLength(long downloadedLength) {
		this.downloadedLength = downloadedLength;
	}

	public int getFinishPercent() {
		return finishPercent;
	}

	public void setFinishPercent(int finishPercent) {
		this.finishPercent = finishPercent;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	@Override
	public String toString() {
		// Prints progress as downloaded/total, for example "512/2048 25%" for a quarter-done file,
		// or ".../-1" before the total is set.
		return "DownloadItem[" + vmagid + " " + url + " " + downloadedLength + "/" + length + " "
				+ finishPercent + "% status " + status + "]";
	}
}
