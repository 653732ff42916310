/*
 * Carries one magazine issue's listing fields and round-trips them through an Android Parcel by
 * writing eleven strings then five ints, which the private Parcel constructor reads back in the
 * same order. The cover bitmap is transient and never parceled, so a restored or deserialized item
 * has a null bitmap until setBitmap is called again. HomePage relies on this format when it writes
 * and reads its magazine list.
 */
package viva.android.tv.item;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class MagItem implements Serializable ,Parcelable{
	String vmagid;// 期刊ID
	String img;// 图片地址
	String brandname;// 品牌名称
	String caption;// 期刊标题
	String desc;// 期刊简介
	String date;// 摘要显示时间
	String period;// 所属期号
	String bid;//品牌ID
	String channelname;//栏目名称
	String wapurl;
	int level;// 点赞数
	int comment;// 评论数
	int pv;// 浏览数
	int isnew;// 是否新刊
	String channelid;
	int color;
	transient Bitmap bitmap;// 封面

	/**
	 * Leaves every field null or zero; values are then filled in through the setters.
	 */
	public MagItem() {
	}
	
	public String getBid() {
		return bid;
	}

	public void setBid(String bid) {
		this.bid = bid;
	}

	public String getPeriod() {
		return period;
	}

	public String getChannelname() {
		return channelname;
	}

	public String getChannelid() {
		return channelid;
	}

	public void setChannelid(String channelid) {
		this.channelid = channelid;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public int getIsnew() {
		return isnew;
	}

	public void setIsnew(int isnew) {
		this.isnew = isnew;
	}

	public void setChannelname(String channelname) {
		this.channelname = channelname;
	}

	public String getWapurl() {
		return wapurl;
	}

	public void setWapurl(String wapurl) {
		this.wapurl = wapurl;
	}

	public int getPv() {
		return pv;
	}

	public void setPv(int pv) {
		this.pv = pv;
	}

	public void setBitmap(Bitmap bitmap){
		this.bitmap = bitmap;
	}

	public Bitmap getBitmap(){
		return bitmap;
	}
	
	public void setPeriod(String period) {
		this.period = period;
	}

	public String getVmagid() {
		return vmagid;
	}

	public void setVmagid(String vmagid) {
		this.vmagid = vmagid;
	}

	public String getImg() {
		return img;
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

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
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

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order here is the wire format: adding, removing or reordering a field needs
		// the same change in the Parcel constructor, or later fields are read into the wrong
		// members.
		dest.writeString(vmagid);
		dest.writeString(img);
		dest.writeString(brandname);
		dest.writeString(caption);
		dest.writeString(desc);
		dest.writeString(date);
		dest.writeString(period);
		dest.writeString(bid);
		dest.writeString(channelname);
		dest.writeString(wapurl);
		dest.writeString(channelid);
		dest.writeInt(level);
		dest.writeInt(comment);
		dest.writeInt(pv);
		dest.writeInt(isnew);
		dest.writeInt(color);
	}
	
	/**
	 * Reads values by position, so each read must match the write at the same position.
	 */
	private MagItem(Parcel source){
		vmagid=source.readString();
		img=source.readString();
		brandname=source.readString();
		caption=source.readString();
		desc=source.readString();
		date=source.readString();
		period=source.readString();
		bid=source.readString();
		channelname=source.readString();
		wapurl=source.readString();
		channelid=source.readString();
		// Ints are read after all eleven strings, matching the writer, which writes level,
		// comment, pv, isnew and color last.
		level=source.readInt();
		comment=source.readInt();
		pv=source.readInt();
		isnew=source.readInt();
		color=source.readInt();
	}
	
	/**
	 * HomePage uses this to rebuild each item from one shared parcel, so each call consumes
	 * exactly one item's fields and leaves the parcel at the next item.
	 */
	public static final Parcelable.Creator<MagItem> CREATOR=new Creator<MagItem>() {
		
		@Override
		public MagItem createFromParcel(Parcel source) {
			return new MagItem(source);
		}
		@Override
		public MagItem[] newArray(int size) {
			return new MagItem[size];
		}
	};

}
