/*
 * Serializable channel record holding an id, a channel id, a name, an icon address, a brand count
 * and the BrandItem rows under it. BrandInfo extends it and routes its magazine count into
 * brandcount.
 */
package viva.android.tv.item;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 栏目数据
 * 
 */
public class ChnItem implements Serializable {
	/**
	 * Public as well as reachable through the getter and setter, so callers may replace the list
	 * directly. brandcount is stored as given and is never checked against this list's size.
	 */
	public ArrayList<BrandItem> brandList;
	private String id;
	private String channelid;// 栏目ID
	private String caption;// 栏目名称
	private String img;// 栏目图标
	private int brandcount;// 栏目的品牌个数

	public ArrayList<BrandItem> getBrandList() {
		return brandList;
	}

	public void setBrandList(ArrayList<BrandItem> brandList) {
		this.brandList = brandList;
	}

	/**
	 * id has a setter but no getter; channelid is the identifier that callers can read back.
	 */
	public void setId(String id) {
		this.id = id;
	}

	public String getChannelid() {
		return channelid;
	}

	public void setChannelid(String channelid) {
		this.channelid = channelid;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public int getBrandcount() {
		return brandcount;
	}

	public void setBrandcount(int brandcount) {
		this.brandcount = brandcount;
	}

}
