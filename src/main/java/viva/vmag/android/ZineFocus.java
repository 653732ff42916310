/*
 * Holds one focusable rectangle of a page, with corners (mX1, mY1) and (mX2, mY2), an action type
 * and the index entry its action points at. readResource turns that entry into a resource object
 * once, choosing the object class by action type, and getResource returns that object afterwards.
 */
package viva.vmag.android;

import viva.tools.android.VMagReader;

/**
 * zine focus element
 */
public class ZineFocus extends ZineObjectComplex {
	int mX1, mX2, mY1, mY2;
	int mActionType;
	int[] mActionIndex;
	public ZineObjectSimple mResourceObject = null;
	boolean is = false;

	public void setX1(int x1) {
		mX1 = x1;
	}

	public void setX2(int x2) {
		mX2 = x2;
	}

	public void setY1(int y1) {
		mY1 = y1;
	}

	public void setY2(int y2) {
		mY2 = y2;
	}
	
	public int getActionType() {
		return mActionType;
	}

	public void setActionType(int actionType) {
		mActionType = actionType;
	}

	public int[] getActionIndex() {
		return mActionIndex;
	}

	public void setActionIndex(int[] actionIndex) {
		mActionIndex = actionIndex;
	}

	public int getX1() {
		return mX1;
	}

	public int getX2() {
		return mX2;
	}

	public int getY1() {
		return mY1;
	}

	public int getY2() {
		return mY2;
	}

	public ZineObjectSimple getResource() {
		return mResourceObject;
	}

	/**
	 * setActionIndex must be called first, since the branches use mActionIndex. Text and image
	 * codes load their data at once, a jump entry reads its target page, and a video entry is only
	 * wrapped. AC_AUDIO and any unlisted type leave mResourceObject null, so each later call tries
	 * again and getResource keeps returning null.
	 */
	public void readResource(VMagReader vmagReader) {
		if (mResourceObject == null) {
			switch (mActionType) {
			case Zine.AC_TEXT:
			case Zine.TYPE_BUTTON_TEXT:
				ZineString zineS = new ZineString();
				zineS.setIndex(mActionIndex);
				zineS.getString(vmagReader);
				mResourceObject = zineS;
				break;
			case Zine.AC_PICTURE:
			case Zine.TYPE_BUTTON_IMG:
				ZineImage zImg = new ZineImage();
				zImg.setIndex(mActionIndex);
				zImg.getBitmap(vmagReader);
				mResourceObject = zImg;
				break;
			case Zine.AC_AUDIO:
				switch (mActionIndex[0]) {
				}
				break;
			case Zine.AC_VIDEO:
				ZineVideo zineVideo = new ZineVideo();
				zineVideo.setIndex(mActionIndex);

				switch (mActionIndex[0]) {
				}
				mResourceObject = zineVideo;
				break;
			case Zine.AC_JUMP:
				ZineSkip zineSkip = new ZineSkip();
				zineSkip.setIndex(mActionIndex);
				zineSkip.getSkipPage(vmagReader);
				mResourceObject = zineSkip;
				break;
			}

		}
	}

	@Override
	void handlePara(Zine zine, int[] index, byte[] data) {

	}

}
