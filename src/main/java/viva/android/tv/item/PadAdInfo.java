/*
 * Advert slot record holding a numeric id, name, position and page number, text content, two
 * picture addresses, a statistics code and the PadAditem entries it contains. Only the item list
 * can be read back; the other fields are set-only.
 */
package viva.android.tv.item;

import java.util.ArrayList;

/**
 * 广告位
 */
public class PadAdInfo {
	private int id;
	private String name;
	private int position;
	private int pagenumber;
	private String content;
	private String pic1;
	private String pic2;
	private String statcode;
	/**
	 * The list is kept by reference, so changes the caller makes after setAditemlist show up here.
	 */
	private ArrayList<PadAditem> aditemlist;

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void setPagenumber(int pagenumber) {
		this.pagenumber = pagenumber;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setPic1(String pic1) {
		this.pic1 = pic1;
	}

	public void setPic2(String pic2) {
		this.pic2 = pic2;
	}

	public void setStatcode(String statcode) {
		this.statcode = statcode;
	}

	public ArrayList<PadAditem> getAditemlist() {
		return aditemlist;
	}

	public void setAditemlist(ArrayList<PadAditem> aditemlist) {
		this.aditemlist = aditemlist;
	}
}
