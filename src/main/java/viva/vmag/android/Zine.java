/*
 * Parses the header and index of a .mag file through a VMagReader and builds pages from that
 * index. The constructor reads the fixed 520-byte header. Only when the header's version check
 * passes does it read the index block that follows, filling a UID-keyed entry table and an ordered
 * page list. Each page accessor builds a ZinePage from one page entry, always calling setIndex,
 * readParameters and fixFocusList in that order before any background or focus resource is read.
 * The getInt helpers decode the file's little-endian numbers and are shared with ZineHeader.
 */
package viva.vmag.android;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;

import viva.tools.android.VMagReader;

/**
 * A Zine(.MAG on phone) class, which parse the zine file(.mag on PC)
 */
public class Zine {

	// constants for zine content type
	public static final int TYPE_TextUtf8G = 1210; // text style is UTF-8 &
													// group indicator
	public static final int TYPE_TextEngG = 1410; // text style is custom &
													// group indicator
	public static final int TYPE_TextUtf16G = 1110; // text style is UTF-16 &
													// group indicator
	public static final int TYPE_TextG = 1010; // text style is custom & group
												// indicator

	public static final int TYPE_MUSIC = 3003; // Music Type
	public static final int TYPE_TextEng = 1400; // text style is custom
	public static final int TYPE_TextUtf8 = 1200; // text style is UTF-8
	public static final int TYPE_TextUtf16 = 1100; // text style is UTF-16

	public static final int TYPE_URL = 7003; // URL text
	public static final int TYPE_JUMP = 7002; // Page jump
	public static final int TYPE_COLOR = 7001; // Color Type

	public static final int TYPE_MP3 = 3000; // MP3 audio
	public static final int TYPE_FLASH = 2005; // Flash animation
	public static final int TYPE_WAV = 3002; // WAV audio
	public static final int TYPE_AMR = 3001; // AMR audio
	public static final int TYPE_PNG = 2004; // PNG graphic
	public static final int TYPE_JP2 = 2003; // Jpeg 2000 graphic
	public static final int TYPE_RM = 4002; // RM sync video
	public static final int TYPE_3GP = 4000; // 3GP video
	public static final int TYPE_JPEG = 2002; // JPEG graphic
	public static final int TYPE_FLAS = 2006; // Flash in AD

	public static final int TYPE_GIFA = 2001; // Animated GIF graphic
	public static final int TYPE_GIF = 2000; // Normal GIF graphic
	public static final int TYPE_Text = 1000; // text style is Unicode indicator
	public static final int TYPE_JPEG2 = 2007; // JPEG graphic
	public static final int TYPE_MP4 = 4001; // MP4 video

	public static final int TYPE_PAGE = 5001; // Page Type

	public static final int TYPE_RADIOBUTTON = 6031; // RadioButton Focus
	public static final int TYPE_CHECKBOX = 6021; // CheckBox Focus
	public static final int TYPE_FOCUS = 6011; // Normal Focus
	public static final int TYPE_CALL = 7004; // Call number

	public static final int TYPE_TextUnknown = 1999; // Unknown text

	public static final int TYPE_PAGE_ID = 7000; // Page ID
	public static final int TYPE_PAGE_FLASHC = 9005;
	public static final int TYPE_PAGE_FLASH = 9004; // Page Flash
	public static final int TYPE_PAGE_JP2_TILE = 9002; // Page JP2000 tiled
	public static final int TYPE_PAGE_IMAGE = 9001; // Page JPG
	public static final int TYPE_PAGE_JPG_TILE = 9003; // Page content is JPG
														// tiled

	public static final int TYPE_BUTTON_ICON = 6081; // Normal ICON
														// Button(Focus)
	public static final int TYPE_BUTTON_TEXT = 6091; // TEXT Button(Focus)

	public static final int TYPE_BUTTON_IMG = 6051; // Image around Button
	public static final int TYPE_BUTTON_TITLE = 6032; // Button title
	public static final int TYPE_BUTTON_AUDIO = 6022; // Button sound
	public static final int TYPE_BUTTON_VIDEO = 6012; // Button video
	public static final int TYPE_PAGE_COLOR = 9000; // Page color Background

	// constants for action type
	public static final int AC_JUMP = 8101;
	/**
	 * Action codes go through the same switch in ZineFocus.readResource as TYPE_BUTTON_TEXT and
	 * TYPE_BUTTON_IMG, so their values must not collide with the content type codes.
	 */
	public static final int AC_VIVACALL = 8022;
	public static final int AC_URL_SYSTEM = 8012;
	public static final int AC_URL = 8011;
	public static final int AC_CALL = 8021;
	public static final int AC_DOWN = 8103;
	public static final int AC_HTTP_GET = 8031;

	public static final int AC_CSRTOON = 8005;
	public static final int AC_UP = 8102;
	public static final int AC_VIDEO = 8003;
	public static final int AC_TEXT = 8001;

	public static final int AC_PICTURE = 8002;
	public static final int AC_AUDIO = 8004;
	public static final int AC_FLASH = 8006;

	/**
	 * Charset used to decode the header's version and CRC strings and the '##' marker after the
	 * index.
	 */
	public static final String ENCODING = "UTF-8";

	public static final String TAG = Zine.class.getName();

	/**
	 * Stays null unless the entry named right after the index table has type ZineInfo.META.
	 */
	private ZineInfo mZineInfo = null;
	private ZineHeader mZineHeader = null;
	/**
	 * Every index entry keyed by its UID, each value an int[4] of {type, UID, offset, length}; a
	 * later entry with the same UID replaces the earlier one.
	 */
	private Hashtable<Integer, int[]> mEntryIndex = null;
	/**
	 * Page entries in the order they appear in the index, so a page number is a zero-based
	 * position in this list; its arrays are the same objects stored in mEntryIndex.
	 */
	private ArrayList<int[]> mPageIndex = null;
	private VMagReader mVmagReader;

	/**
	 * Decodes a 2-byte little-endian unsigned value by swapping the array in place and then
	 * reading it big-endian, so the caller's array is left reversed. For example, bytes {0x34,
	 * 0x12} become {0x12, 0x34} and give 0x1234 = 4660. Masking with 0xff stops a byte such as
	 * 0xF0 from sign-extending.
	 */
	static int getInt2(byte[] data) {
		// reverse
		byte index = data[0];
		data[0] = data[1];
		data[1] = index;

		int mask = 0xff;
		int temp = 0;
		int res = 0;

		for (int i = 0; i < 2; i++) {
			res <<= 8;
			temp = data[i] & mask;
			res |= temp;
		}
		return res;
	}

	/**
	 * Same approach for 4 bytes: the outer pair and the inner pair are swapped in place, so {0x78,
	 * 0x56, 0x34, 0x12} yields 0x12345678. A last byte of 0x80 or more gives a negative int.
	 */
	static int getInt4(byte[] data) {
		// reverse
		byte index = data[0];
		data[0] = data[3];
		data[3] = index;

		index = data[1];
		data[1] = data[2];
		data[2] = index;

		int mask = 0xff;
		int temp = 0;
		int res = 0;

		for (int i = 0; i < 4; i++) {
			res <<= 8;
			temp = data[i] & mask;
			res |= temp;
		}
		return res;
	}

	/**
	 * Combines eight bytes in stored order with no swap. Each shift pushes earlier bytes out of
	 * the 32-bit int, so only the last four bytes decide the result.
	 */
	static int getLong(byte[] data) {
		int mask = 0xff;
		int temp = 0;
		int res = 0;

		for (int i = 0; i < 8; i++) {
			res <<= 8;
			temp = data[i] & mask;
			res |= temp;
		}
		return res;
	}

	/**
	 * constructor, keeps the reader and reads the header and index
	 * 
	 * @param vmagReader
	 */
	public Zine(VMagReader vmagReader) {
		mVmagReader = vmagReader;
		readHeader();
	}
	
	/**
	 * Reads in a loop because one read may return fewer bytes than asked. It stops when the buffer
	 * is full or read returns -1, and returns null on IOException.
	 */
	private byte[] getBytes(InputStream bis, int length) {
	    int offset = 0;
	    int count = 0;
	    byte[] buffer;
	    try {
		    buffer = new byte[length];
		    while (count >= 0 && offset < length) {
		    	count = bis.read(buffer, offset, length - offset);
		    	offset += count;
		    }
	    } catch (IOException e) {
	    	buffer = null;
	    }
	   return buffer;
	}

	public Hashtable<Integer, int[]> getEntryIndex() {
		return mEntryIndex;
	}

	public ArrayList<int[]> getPageIndex() {
		return mPageIndex;
	}

	public VMagReader getVmagReader() {
		return mVmagReader;
	}

	public ZineHeader getZineHeader() {
		return mZineHeader;
	}

	public ZineInfo getZineInfo() {
		return mZineInfo;
	}

	/**
	 * Requires a valid header, since mPageIndex is only built then, and a page from 0 to the page
	 * count minus one.
	 */
	public ZinePage getZinePage(int page) {
		ZinePage zinePage = new ZinePage(mVmagReader);
		int[] pageIndex = mPageIndex.get(page);
		if (pageIndex != null) {
			zinePage.setIndex(pageIndex);
			zinePage.readParameters(this);
			zinePage.fixFocusList();
		}
		return zinePage;
	}

	/**
	 * Same as getZinePage plus timing logs; both logs measure from the same start time, so the
	 * second figure includes the first.
	 */
	public ZinePage getZinePageFull(int page) {
		long t = System.currentTimeMillis();
		ZinePage zinePage = new ZinePage(mVmagReader);
		int[] pageIndex = mPageIndex.get(page);
		if (pageIndex != null) {
			zinePage.setIndex(pageIndex);
			zinePage.readParameters(this);
			zinePage.fixFocusList();
			Log.d(TAG, "zinePage.readParameters =" + (System.currentTimeMillis() - t));
			Log.d(TAG, "getZinePageFull=" + (System.currentTimeMillis() - t));
		}
		return zinePage;
	}
	/**
	 * 解析单页zine: 读取参数，将背景图保存至缓存目录，
	 * 读取焦点资源，获取第一个文本按钮里的文本
	 * @param page
	 * @param cacheDir
	 */
	public void parseZinePage(int page, String cacheDir) {
		// Writes the page background to cacheDir/<vmagID>/<page>.jpg. createNewFile leaves an
		// existing file alone and toFile writes only into an empty file, so an image already
		// cached is not rewritten.
		long t = System.currentTimeMillis();
		ZinePage zinePage = new ZinePage(mVmagReader);
		int[] pageIndex = mPageIndex.get(page);
		if (pageIndex != null) {
			zinePage.setIndex(pageIndex);
			zinePage.readParameters(this);
			zinePage.fixFocusList();
			// The background must be a ZineImage, otherwise this cast throws ClassCastException,
			// which is not caught here.
			ZineImage zinePageBG = (ZineImage) zinePage.getBackground();
			File magdir = new File(cacheDir, String.valueOf(mZineHeader.getVmagID()));
			// The mkdirs result is ignored. If the folder cannot be made, createNewFile throws
			// IOException, which is printed, and the method goes on to the focus resources.
			magdir.mkdirs();
			File imgFile = new File(magdir, page + ".jpg");
			try {
				imgFile.createNewFile();
				zinePageBG.toFile(mVmagReader, imgFile);
			} catch (IOException e) {
				e.printStackTrace();
			}
			zinePage.readZineFocusResource(mVmagReader);
			// Stops after the first focus whose action type is TYPE_BUTTON_TEXT.
			for (ZineFocus zf : zinePage.getFocusList()) {
				if (zf.getActionType() == TYPE_BUTTON_TEXT) {
					ZineString zs = (ZineString) zf.getResource();
					zs.getString();
					break;
				}
			}

			Log.d(TAG, "parseZinePage=" + (System.currentTimeMillis() - t));
		}
	}

	/**
	 * Like getZinePageFull, but also decodes the background through its ZineImage, so the returned
	 * page carries a cached bitmap.
	 */
	public ZinePage getZinePageWithParameters(int page) {
		long t = System.currentTimeMillis();
		ZinePage zinePage = new ZinePage(mVmagReader);
		int[] pageIndex = mPageIndex.get(page);
		if (pageIndex != null) {
			zinePage.setIndex(pageIndex);
			zinePage.readParameters(this);
			zinePage.fixFocusList();
			Log.d(TAG, "zinePage.readParameters =" + (System.currentTimeMillis() - t));
			ZineImage zineImage = (ZineImage) zinePage.getBackground();
			zineImage.getBitmap(mVmagReader);
			Log.d(TAG, "getZinePageFull=" + (System.currentTimeMillis() - t));
		}
		return zinePage;
	}

	/**
	 * The index is read from offset 520, right after the header, with length getIndexLength() - 8.
	 * Any exception, including a short read, is swallowed. That can leave mZineHeader, mEntryIndex
	 * or mPageIndex null, and the page accessors then fail.
	 */
	private void readHeader() {
		try {
			byte[] data = mVmagReader.getBytes(0, 520);
			mZineHeader = new ZineHeader(data);
			//has .mag header
			if(mZineHeader.isValidate()){
				byte[] data1 = mVmagReader.getBytes(520, mZineHeader.getIndexLength()-8);
				readZineIndex(data1);
			}
			
		} catch (Exception e) {
		}
	}
	
	/**
	 * Reads the same header and index one after the other from a single stream instead of two
	 * positioned reads. It does not check isValidate first, and it logs the elapsed time after
	 * each step.
	 */
	private void readHeaderOnce() {
		long start = System.currentTimeMillis();
		InputStream is = mVmagReader.getInputStream();
		byte[] data = getBytes(is, 520);
		mZineHeader = new ZineHeader(data);
		Log.d(TAG, "===========" + (System.currentTimeMillis() - start));
		data = getBytes(is, mZineHeader.getIndexLength() - 8);
		readZineIndex(data);
		Log.d(TAG, "===========" + (System.currentTimeMillis() - start));
		try{
		is.close();
		} catch (IOException e) {
		}
	}

	/**
	 * Each index entry is 12 bytes: a 2-byte type, a 2-byte UID, a 4-byte offset and a 4-byte
	 * length, all little-endian. With an index amount of 3, the block needs 3 * 12 + 4 = 40 bytes.
	 * A shorter block throws inside the try, leaving the tables with only the entries read so far.
	 */
	private void readZineIndex(byte[] data) {

		// index table: every item is 12 bytes
		// then 2 bytes zine info id
		// then 2 bytes: '##'

		mEntryIndex = null;
		int pageCount = 0;
		mPageIndex = new ArrayList<int[]>();
		int i;
		try {
			mEntryIndex = new Hashtable<Integer, int[]>();
			byte[] tmp4 = new byte[4];
			byte[] tmp2 = new byte[2];
			int pos = 0;
			for (i = 0; i < mZineHeader.getIndexAmount(); i++) {
				// A fresh array is needed for each entry because the same array is stored in both
				// tables.
				int[] tmpIndex = new int[4];

				// 2 bytes type
				System.arraycopy(data, pos, tmp2, 0, 2);
				pos += 2;
				tmpIndex[0] = getInt2(tmp2);

				// 2 bytes UID
				System.arraycopy(data, pos, tmp2, 0, 2);
				pos += 2;
				tmpIndex[1] = getInt2(tmp2);

				// 4 bytes offset
				System.arraycopy(data, pos, tmp4, 0, 4);
				pos += 4;
				tmpIndex[2] = getInt4(tmp4);

				// 4 byte data length
				System.arraycopy(data, pos, tmp4, 0, 4);
				pos += 4;
				tmpIndex[3] = getInt4(tmp4);

				Log.d(TAG, "=" + tmpIndex[0] + "=" + tmpIndex[1] + "=" + tmpIndex[2] + "=" + tmpIndex[3]);
				mEntryIndex.put(tmpIndex[1], tmpIndex);

				// Entries of type TYPE_PAGE or of type 0 both count as pages.
				if (TYPE_PAGE == tmpIndex[0] || tmpIndex[0] == 0) {
					pageCount++;
					mPageIndex.add(tmpIndex);
				}
			}
			
			// 2 bytes zine info id
			System.arraycopy(data, pos, tmp2, 0, 2);
			pos += 2;
			int startId = getInt2(tmp2);
			// If the stored id has no entry, get returns null and the next line throws
			// NullPointerException, which the catch prints. mZineInfo then stays null, while both
			// tables are kept.
			int[] zineInfoIndex = mEntryIndex.get(startId);
			if (ZineInfo.META == zineInfoIndex[0]) {
				mZineInfo = new ZineInfo();
				mZineInfo.setIndex(zineInfoIndex);
			}

			// '##' marks the end of the index
			System.arraycopy(data, pos, tmp2, 0, 2);
			pos += 2;
			if (new String(tmp2, ENCODING).equals("##"))
				;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
