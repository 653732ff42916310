/*
 * Decodes a text object's bytes into a String, with the object's type choosing the charset and
 * whether to gunzip first: gb2312, UTF-16, UTF-8 or the platform default, each with a
 * gzip-compressed variant. The result is cached and the raw bytes released, so later calls return
 * the same string without touching the reader.
 */
package viva.vmag.android;

import viva.tools.android.VMagReader;
import viva.util.GZIP;

public class ZineString extends ZineObjectSimple {
	String mString;

	/**
	 * Returns null until getString(VMagReader) has decoded the text.
	 */
	public String getString() {
		return mString;
	}

	/**
	 * An unknown type or a failed read or inflate leaves mString null; mData is still cleared, so
	 * the next call reads the bytes again.
	 */
	String getString(VMagReader vmagReader) {
		if (mString != null) {
			return mString;
		}
		try {
			if (mData == null) {
				readData(vmagReader);
			}
			switch (type) {
				case Zine.TYPE_Text:
					mString = new String(mData, 0, mData.length, "gb2312");
					break;
				case Zine.TYPE_TextG:
					byte[] zbuffer = GZIP.inflate(mData);
					mString = new String(zbuffer, 0, zbuffer.length, "gb2312");
					break;

				case Zine.TYPE_TextUtf16:
					mString = new String(mData, 0, mData.length, "UTF-16");
					break;
				case Zine.TYPE_TextUtf16G:
					zbuffer = GZIP.inflate(mData);
					mString = new String(zbuffer, 0, zbuffer.length, "UTF-16");
					break;

				case Zine.TYPE_TextUtf8:
					mString = new String(mData, 0, mData.length, "UTF-8");
					break;
				case Zine.TYPE_TextUtf8G:
					zbuffer = GZIP.inflate(mData);
					mString = new String(zbuffer, 0, zbuffer.length, "UTF-8");
					break;

				// No charset is given, so the platform default is used.
				case Zine.TYPE_TextEng:
					mString = new String(mData);
					break;
				case Zine.TYPE_TextEngG:
					byte[] ungzip = GZIP.inflate(mData);
					mString = new String(ungzip);
					break;
			}
		}
		catch (Exception ex) {
		}
		mData = null; // allow gc to collect
		return mString;
	}
}
