/*
 * Serializable brand record holding id, name, date, description, image address and issue count.
 * Only the id and name can be read back; the other fields are set through setters only.
 */
package viva.android.tv.item;

import java.io.Serializable;

/**
 * 品牌数据
 */
public class BrandItem implements Serializable {
	private String brandid;// 品牌ID
	private String caption;// 品牌名称
	private String date;
	private String desc;
	private String img;
	private int magcount;// 品牌的期刊数

	public String getBrandid() {
		return brandid;
	}

	public void setBrandid(String brandid) {
		this.brandid = brandid;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public void setMagcount(int magcount) {
		this.magcount = magcount;
	}
}
