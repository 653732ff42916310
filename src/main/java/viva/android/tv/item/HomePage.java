/*
 * Groups the home page's magazine, ad and BrandInfo lists, and parcels only the magazine list,
 * capped at seven items, as a count followed by each MagItem's own fields.
 */
package viva.android.tv.item;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

public class HomePage implements Serializable, Parcelable{
	ArrayList<MagItem> magItemList;
	ArrayList<AdItem> adItemList;
	ArrayList<BrandInfo> chnInfoList;
	
	/**
	 * Cap on parceled items: a list of 10 writes a count of 7 and items 0 to 6, while a list of 3
	 * writes all 3.
	 */
	private final int maxLength=7;
	
	public ArrayList<AdItem> getAdItemList() {
		return adItemList;
	}
	public void setAdItemList(ArrayList<AdItem> adItemList) {
		this.adItemList = adItemList;
	}
	public ArrayList<MagItem> getMagItemList() {
		return magItemList;
	}
	public void setMagItemList(ArrayList<MagItem> magItemList) {
		this.magItemList = magItemList;
	}

	public ArrayList<BrandInfo> getChnInfoList() {
		return chnInfoList;
	}
	public void setChnInfoList(ArrayList<BrandInfo> chnInfoList) {
		this.chnInfoList = chnInfoList;
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// magItemList must be set before writing, since its size is read here; the ad and channel
		// lists are not written and come back null after reading.
		int length=magItemList.size()<maxLength?magItemList.size():maxLength;
		dest.writeInt(length);
		for(int i=0;i<length;i++){
			MagItem item=magItemList.get(i);
			item.writeToParcel(dest,flags);
		}
	}
	
	private HomePage(Parcel source){
		magItemList = new ArrayList<MagItem>();
		// the count written first says how many items follow
		for(int length=source.readInt();length>0;length--){
			MagItem item =MagItem.CREATOR.createFromParcel(source);
			magItemList.add(item);
		}
	}
	
	public HomePage(){
		
	}
	
	public static final Parcelable.Creator<HomePage> CREATOR=new Creator<HomePage>() {

		@Override
		public HomePage createFromParcel(Parcel source) {
			return new HomePage(source);
		}
		@Override
		public HomePage[] newArray(int size) {
			return null;
		}
	};
	
}
