/*
 * Holds one magazine issue's detail fields as plain getters and setters with no checks;
 * GetMagazineTask gets one from ParserHelper.getMagDetailInfo and passes it to
 * MagazineDetailActivity.invoke.
 */
package viva.android.tv.item;

import java.io.Serializable;

/**
 * Implements Serializable but not Parcelable, unlike MagItem; its fields are all Strings and
 * primitives.
 */
public class MagzineDetailInfo implements Serializable{
	private String vmagid;// 期刊ID
	private String img;// 图片地址
	private String brandname;// 品牌名称
	private String caption;// 期刊标题
	private String bid;
	private String channelname;
	private String period;// 期号
	private String date;// 发布日期
	private String wapurl;
	private String channelid;
	private String brief;
	/**
	 * The only long field; it stays 0 when the parser never sets it, as do the int counters below.
	 */
	private long size;
	private int level;// 喜欢
	private int comment;// 评论
	private int pv;// 游览
	

	
	/**
	 * GetMagazineTask treats a null vmagid as no data and shows its error dialog instead of
	 * opening the detail screen, so any code that fills this object must set it.
	 */
	public String getVmagid() {
		return vmagid;
	}

	public void setVmagid(String vmagid) {
		this.vmagid = vmagid;
	}

	public String getImg() {
		return img;
	}

	public String getChannelid() {
		return channelid;
	}

	public void setChannelid(String channelid) {
		this.channelid = channelid;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getBrandname() {
		return brandname;
	}

	public void setBrandname(String brandname) {
		this.brandname = brandname;
	}

	public String getBid() {
		return bid;
	}

	public void setBid(String bid) {
		this.bid = bid;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public String getChannelname() {
		return channelname;
	}

	public void setChannelname(String channelname) {
		this.channelname = channelname;
	}

	public String getPeriod() {
		return period;
	}

	public void setPeriod(String period) {
		this.period = period;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getWapurl() {
		return wapurl;
	}

	public void setWapurl(String wapurl) {
		this.wapurl = wapurl;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getComment() {
		return comment;
	}

	public void setComment(int comment) {
		this.comment = comment;
	}

	public int getPv() {
		return pv;
	}

	public void setPv(int pv) {
		this.pv = pv;
	}

}
