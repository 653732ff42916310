/*
 * Holds a magazine's descriptive metadata and references to its cover, music, first page and table
 * of contents, filled one parameter at a time by handlePara. ZineObjectComplex.readParameters
 * calls handlePara once for each parameter it parses. Text fields are decoded from UTF-8 parameter
 * bytes, while date and channel are 4-byte integers and the platform parameter packs four
 * single-byte values. Cover, music and first page only receive their index entry here and are not
 * loaded, but the directory is read from the reader at once and split into entries. Fields keep
 * their empty-string or zero defaults when their parameter never appears.
 */
package viva.vmag.android;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import viva.tools.android.VMagReader;

public class ZineInfo extends ZineObjectComplex {
	/**
	 * Values compared with zineIndex[0] in handlePara to choose which field a parameter fills.
	 */
	public final static int META = 10001;
	public final static int NAME = 10002;
	public final static int SUBTITLE = 10003;
	public final static int CATEGORY = 10004;
	public final static int SIZE = 10005;
	public final static int DESC = 10006;
	public final static int AUTHOR = 10007;
	public final static int ISDN = 10008;
	public final static int DATA = 10009;
	public final static int CHANNEL = 10010;
	public final static int PLATFORM = 10011;
	public final static int SECFLAG = 10012;
	
	/**
	 * Entry kinds whose index entry is only recorded, except DIRECTORY, which is read and parsed
	 * immediately.
	 */
	public final static int COVER = 2002;
	public final static int FIRSTPAGE = 5001;
	public final static int MUSIC = 3003;
	public final static int DIRECTORY = 6101;
	public static final String TAG = ZineInfo.class.getName();

	private String mName = "";
	private String mSubTitle = "";
	private String mSize = "";
	private String mCategory = "";
	private String mDate = "";
	private String mDesc = "";
	private String mAuthor = "";
	private String mIsdn = "";
	private int mChannel;
	private int mPlatform;
	private int mScreenSize;
	private int mManufacturing;
	private int mVersion;

	/**
	 * Created by handlePara with only their index set and stay null until the matching parameter
	 * appears.
	 */
	private ZineMusic mMusic;
	private ZineImage mCover;
	private ZinePage mFirstPage;
	/**
	 * Null until a DIRECTORY parameter is handled; each element holds the fields of one directory
	 * line.
	 */
	private ArrayList<String[]> mDirectory;
	
	@Override
	public String toString()
	{
		// Joins name and date with a fixed separator.
		return mName + "***-------*******" + mDate;
	}

	/**
	 * readParameters passes paraData as null when a parameter carries no content, so the text,
	 * number and platform cases need a content-bearing parameter. A value matching no case leaves
	 * every field unchanged. A decoding failure is only logged, and the field keeps its previous
	 * value.
	 */
	@Override
	void handlePara(Zine zine, int[] zineIndex, byte[] paraData) {

		try {
			switch (zineIndex[0]) {
			case COVER:
				mCover = new ZineImage();
				mCover.setIndex(zineIndex);
				break;
			case MUSIC:
				mMusic = new ZineMusic();
				mMusic.setIndex(zineIndex);
				break;
			case FIRSTPAGE:
				mFirstPage = new ZinePage(null);
				mFirstPage.setIndex(zineIndex);
				break;
			case DIRECTORY:
				// The directory text is not in paraData; it is fetched with zineIndex[2] and
				// zineIndex[3] as the getBytes arguments, the same way readData passes offset and
				// length.
				VMagReader osp = zine.getVmagReader();
				byte[] dir = osp.getBytes(zineIndex[2], zineIndex[3]);
				String strdir = new String(dir, "UTF-8");
				Log.d(TAG, strdir);
				mDirectory = parseDirectory(strdir);
				break;
			case NAME:
				mName = new String(paraData, "UTF-8");
				break;
			case SUBTITLE:
				mSubTitle = new String(paraData, "UTF-8");
				break;
			case CATEGORY:
				mCategory = new String(paraData, "UTF-8");
				break;
			case SIZE:
				mSize = new String(paraData, "UTF-8");
				break;
			case DESC:
				mDesc = new String(paraData, "UTF-8");
				break;
			case AUTHOR:
				mAuthor = new String(paraData, "UTF-8");
				break;
			case ISDN:
				mIsdn = new String(paraData, "UTF-8");
				break;
			case DATA:
				// The 4-byte value is kept as decimal text, e.g. 12345 becomes "12345".
				int date = Zine.getInt4(paraData);
				mDate = Integer.toString(date);
				break;

			case CHANNEL:
				mChannel = Zine.getInt4(paraData);
				break;
			case PLATFORM:
				// Shorter data leaves all four fields unchanged. Each byte is sign-extended, so
				// 0xFF is stored as -1, not 255.
				if (paraData.length >= 4) {
					mPlatform = paraData[0];
					mScreenSize = paraData[1];
					mManufacturing = paraData[2];
					mVersion = paraData[3];
				}
				break;
			}
		} catch (UnsupportedEncodingException e) {
			// UTF-8 support is required of every Java platform, so this branch is not expected to
			// run.
			Log.e(TAG, e.getMessage());
		}
	}

	/**
	 * Splits the text at CRLF and expects each line in the form {a}{b}: the first and last
	 * characters are dropped as braces and the rest is split at "}{". For example "{1}{Intro}"
	 * gives ["1", "Intro"]. Lines under 2 characters are skipped, and a line without braces still
	 * loses its first and last character.
	 */
	private ArrayList<String[]> parseDirectory(String source) {
		
		ArrayList<String[]> ds = new ArrayList<String[]>();
		String[] dirs = source.split("\r\n");
		for (String dir : dirs) {
			// An empty line holds no entry.
			if (dir.length() < 2)
				continue;
			String[] ss = dir.substring(1, dir.length() - 1).split("\\}\\{");
			ds.add(ss);
			Log.d("directory parse", java.util.Arrays.toString(ss));
		}
		return ds;
	}

	public ZinePage getFirstPage() {
		return mFirstPage;
	}

	public ZineImage getCover() {
		return this.mCover;
	}

	public String getName() {
		return mName;
	}

	public void setName(String mTitle) {
		this.mName = mTitle;
	}

	public String getSubTitle() {
		return mSubTitle;
	}

	public void setSubTitle(String mSubTitle) {
		this.mSubTitle = mSubTitle;
	}

	public String getSize() {
		return mSize;
	}

	public void setSize(String mSize) {
		this.mSize = mSize;
	}

	public String getCategory() {
		return mCategory;
	}

	public void setCategory(String mCategory) {
		this.mCategory = mCategory;
	}

	public String getDate() {
		return mDate;
	}

	public void setDate(String mDate) {
		this.mDate = mDate;
	}

	public String getDesc() {
		return mDesc;
	}

	public void setDesc(String mDesc) {
		this.mDesc = mDesc;
	}

	public String getAuthor() {
		return mAuthor;
	}

	public void setAuthor(String mAuthor) {
		this.mAuthor = mAuthor;
	}

	public ArrayList<String[]> getDirectory() {
		return mDirectory;
	}

	public void setDirectory(ArrayList<String[]> directory) {
		this.mDirectory = directory;
	}

	public int getChannel() {
		return mChannel;
	}

	public void setChannel(int mChannel) {
		this.mChannel = mChannel;
	}

	public String getIsdn() {
		return mIsdn;
	}

	public void setIsdn(String mIsdn) {
		this.mIsdn = mIsdn;
	}

	public int getPlatform() {
		return mPlatform;
	}

	public void setPlatform(int mPlatform) {
		this.mPlatform = mPlatform;
	}

	public int getScreenSize() {
		return mScreenSize;
	}

	public void setScreenSize(int mScreenSize) {
		this.mScreenSize = mScreenSize;
	}

	public int getManufacturing() {
		return mManufacturing;
	}

	public void setManufacturing(int mManufacturing) {
		this.mManufacturing = mManufacturing;
	}

	public int getVersion() {
		return mVersion;
	}

	public void setVersion(int mVersion) {
		this.mVersion = mVersion;
	}
}
