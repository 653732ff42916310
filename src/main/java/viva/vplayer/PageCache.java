/*
 * Keeps up to size page-number/page pairs in insertion order and drops the oldest once the count
 * exceeds size. Lookup scans linearly and returns the first match or null.
 */
package viva.vplayer;

import java.util.ArrayList;

import viva.vmag.android.ZinePage;

/**
 * desc :页面的缓存 放置在页面缓存中的实体
 */
public class PageCache {

	private int mSize;
	private ArrayList<PageEntity> mPageCache;

	public PageCache(int size) {
		mSize = size;
		mPageCache = new ArrayList<PageEntity>(mSize);

	}

	public void addZinePage(int page, ZinePage zinePage) {
		// Duplicate page numbers are not checked; adding one stores a second entry, and lookup
		// returns the older one.
		mPageCache.add(new PageEntity(page, zinePage));
		if (mPageCache.size() > mSize)
			mPageCache.remove(0);
	}

	public ZinePage getZinePage(int page) {
		for (PageEntity pe : mPageCache) {
			if (pe.page == page)
				return pe.zinePage;
		}
		return null;
	}

	class PageEntity {
		int page;
		ZinePage zinePage;
		public PageEntity(int page, ZinePage zinePage) {
			this.page = page;
			this.zinePage = zinePage;
		}
	}

}
