/*
 * Groups a brand ID with that brand's list of MagItem issues and a separate issue count.
 */
package viva.android.tv.item;

import java.util.ArrayList;

/**
 * 品牌
 * 
 * 
 */
public class SubBrandInfo{
	private String brandid;// 品牌ID
	/**
	 * Stored apart from brandMagList, so nothing here keeps it equal to the list's size.
	 */
	private int magcount;// 品牌下的期刊数目
	private ArrayList<MagItem> brandMagList; // 品牌下的期刊列表

	public String getBrandid() {
		return brandid;
	}
	public void setBrandid(String brandid) {
		this.brandid = brandid;
	}

	public int getMagcount() {
		return magcount;
	}

	public void setMagcount(int magcount) {
		this.magcount = magcount;
	}

	public ArrayList<MagItem> getBrandMagList() {
		return brandMagList;
	}

	public void setBrandMagList(ArrayList<MagItem> brandMagList) {
		this.brandMagList = brandMagList;
	}
}
