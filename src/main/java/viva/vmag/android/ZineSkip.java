/*
 * Holds a page jump target, a 2-byte value decoded from the object's bytes and cached after the
 * first read.
 */
package viva.vmag.android;

import viva.tools.android.VMagReader;

public class ZineSkip extends ZineObjectSimple
{
	int mSkipTo = -1;

	public int getSkipPage(VMagReader vmagReader)
	{
		// -1 marks not yet decoded; mData is dropped afterwards because the value is cached.
		if (mSkipTo == -1)
		{
			if (mData == null)readData(vmagReader);
			mSkipTo = Zine.getInt2(mData);
			mData = null;
		}
		return mSkipTo;
	}
	
	/**
	 * Returns -1 until getSkipPage(VMagReader) has decoded the value.
	 */
	public int getSkipPage(){
		return mSkipTo;
	}
}
