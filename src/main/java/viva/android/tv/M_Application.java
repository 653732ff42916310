/*
 * Application-wide holder for the magazine rank list and home page that activities share; on low
 * memory it clears every MagItem's bitmap in both and requests garbage collection.
 */
package viva.android.tv;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

import viva.android.tv.item.HomePage;
import viva.android.tv.item.MagItem;

public class M_Application extends Application
{
    public ArrayList<MagItem> mRankList;
    public HomePage           mHomepage;
    
    public void setRank(ArrayList<MagItem> list)
    {
        mRankList = list;
    }

    public List<MagItem> getRankTop7()
    {
        // Returns a view of at most the first five items, backed by mRankList, or null if no list
        // was set; 3 items give all 3 and 9 give the first 5.
        return mRankList != null ? mRankList.subList(0, Math.min(5, mRankList.size())) : null;
    }
    
    @Override
	public void onLowMemory() {
    	super.onLowMemory();
    	if(mRankList != null) {
    	    for(MagItem magItem : mRankList) {
    	    	magItem.setBitmap(null);
    	    }
    	}
        if(mHomepage != null && mHomepage.getMagItemList() != null) {
    	    for(MagItem magItem : mHomepage.getMagItemList()) {
    	    	magItem.setBitmap(null);
    	    }
    	}
    	System.gc();
	}
}
