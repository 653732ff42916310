/*
 * Holds a channel's list of BrandInfo entries behind a getter and setter, with no copying or
 * checks.
 */
package viva.android.tv.item;

import java.util.ArrayList;

/**
 * 频道
 * 
 */
public class ChannelInfo {
	private ArrayList<BrandInfo> brandInfoList;

	public ArrayList<BrandInfo> getBrandList() {
		return brandInfoList;
	}

	public void setBrandList(ArrayList<BrandInfo> brandList) {
		this.brandInfoList = brandList;
	}

}
