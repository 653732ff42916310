package viva.vmag.android;

import viva.tools.android.VMagReader;
import viva.util.GZIP;

public class ZineString extends ZineObjectSimple {
	String mString;

	public String getString() {
		return mString;
	}

	String getString(VMagReader vmagReader) {
		if (mString != null) {
			return mString;
		}
		try {
			if (mData == null) {
				readData(vmagReader);
			}
			switch (type) {
				case 1000:
					mString = new String(mData, 0, mData.length, "gb2312");
					break;
				case 1010:
					byte[] zbuffer = GZIP.inflate(mData);
					mString = new String(zbuffer, 0, zbuffer.length, "gb2312");
					break;

				case 1100:
					mString = new String(mData, 0, mData.length, "UTF-16");
					break;
				case 1110:
					zbuffer = GZIP.inflate(mData);
					mString = new String(zbuffer, 0, zbuffer.length, "UTF-16");
					break;

				case 1200:
					mString = new String(mData, 0, mData.length, "UTF-8");
					break;
				case 1210:
					zbuffer = GZIP.inflate(mData);
					mString = new String(zbuffer, 0, zbuffer.length, "UTF-8");
					break;

				case 1400:
					mString = new String(mData);
					break;
				case 1410:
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
