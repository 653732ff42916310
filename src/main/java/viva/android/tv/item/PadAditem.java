/*
 * One entry inside an advert slot: id, type, name, content, icon address, integer width and
 * height, and float x and y. Every field is set-only; nothing in the class reads them.
 */
package viva.android.tv.item;

/**
 * 广告位中的一项
 */
public class PadAditem {
	private int itemid;
	private int itemtype;
	private String itemname;
	private String itemcontent;
	private String itemicon;
	private int itemwidth;
	private int itemheight;
	private float itemx;
	private float itemy;

	public void setItemid(int itemid) {
		this.itemid = itemid;
	}

	public void setItemtype(int itemtype) {
		this.itemtype = itemtype;
	}

	public void setItemname(String itemname) {
		this.itemname = itemname;
	}

	public void setItemcontent(String itemcontent) {
		this.itemcontent = itemcontent;
	}

	public void setItemicon(String itemicon) {
		this.itemicon = itemicon;
	}

	public void setItemwidth(int itemwidth) {
		this.itemwidth = itemwidth;
	}

	public void setItemheight(int itemheight) {
		this.itemheight = itemheight;
	}

	public void setItemx(float itemx) {
		this.itemx = itemx;
	}

	public void setItemy(float itemy) {
		this.itemy = itemy;
	}
}
