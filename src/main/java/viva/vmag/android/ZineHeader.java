/*
 * Decodes the fixed 520-byte .mag header. It holds an 8-byte version at 0, an 8-byte magazine id
 * at 8, a 4-byte little-endian file size at 16, DRM bytes at 20, reserved bytes at 148 and an
 * 8-byte CRC string at 504. At 512 follow a 4-byte 'EXIF' flag, a 2-byte index amount and a 2-byte
 * index length. Zine checks isValidate before it uses the index values.
 */
package viva.vmag.android;

/**
 * Zine header class which maintains all header info of zine file
 */

public class ZineHeader {
	/**
	 * validate reflects only the version check. The index amount and length are read whenever the
	 * 'EXIF' flag is present and stay 0 otherwise. An array of any length other than 520 is
	 * rejected outright.
	 */
	public ZineHeader(byte[] data) {
		// check length
		if (data.length != 520)
			validate = false;
		else {
			validate = getHeader(data);
			byte[] bFlag = new byte[4];
			System.arraycopy(data, 512, bFlag, 0, 4);
			if (new String(bFlag).equals("EXIF")) {
				byte[] tmp2 = new byte[2];
				System.arraycopy(data, 516, tmp2, 0, 2);
				mIndexAmount = Zine.getInt2(tmp2);
				System.arraycopy(data, 518, tmp2, 0, 2);
				mIndexLength = Zine.getInt2(tmp2);
			}
		}
	}

	public int getVmagID() {
		return mVmagID;
	}

	public int getFileSize() {
		return mFileSize;
	}

	public String getVersion() {
		return mVersion;
	}

	public String getCRCCode() {
		return mCRCCode;
	}

	public boolean isValidate() {
		return validate;
	}

	public int getIndexAmount() {
		return mIndexAmount;
	}

	public int getIndexLength() {
		return mIndexLength;
	}

	/**
	 * Accepts only the versions vmag2001 and vmag2002, setting mVersion to null otherwise. The DRM
	 * and reserved bytes are copied but not kept. An exception leaves validate false, with any
	 * fields already set kept.
	 */
	private boolean getHeader(byte[] data) {
		boolean validate = false;
		byte[] b = null;
		try {
			// vmag标示
			b = new byte[8];
			System.arraycopy(data, 0, b, 0, b.length);
			mVersion = new String(b, Zine.ENCODING);
			if (mVersion.equals("vmag2001") || mVersion.equals("vmag2002")) {
				// 该Vmag 的编号
				byte[] iMagazineID = new byte[8];
				System.arraycopy(data, 8, iMagazineID, 0, iMagazineID.length);
				mVmagID = Zine.getLong(iMagazineID);
				// Mag总大小
				byte[] fileS = new byte[4];
				System.arraycopy(data, 16, fileS, 0, fileS.length);
				mFileSize = Zine.getInt4(fileS);
				// DRM信息
				byte[] iDRMInfo = new byte[128];
				System.arraycopy(data, 20, iDRMInfo, 0, iDRMInfo.length);
				// 保留
				byte[] iResever = new byte[356];
				System.arraycopy(data, 148, iResever, 0, iResever.length);
				// CRC码
				byte[] iCRCCode = new byte[8];
				System.arraycopy(data, 504, iCRCCode, 0, iCRCCode.length);
				mCRCCode = new String(iCRCCode, Zine.ENCODING);
				validate = true;
			} else {
				mVersion = null;
			}
		} catch (Exception e) {
		}
		return validate;
	}

	int mVmagID = 0;
	int mFileSize = 0;
	int mIndexAmount;
	int mIndexLength;
	boolean validate;
	String mVersion;
	String mCRCCode = null;

	// DRM information
	String drmVid = null;
	String drmImei = null;
	String drmImsi = null;
	String drmUserId = null;
	String drmParameter = null;
	String drmType = null;
}
