/*
 * One page built from parameters: navigation page numbers, a background (colour, image or JP2
 * tile) and clickable focus areas. readParameters feeds each parameter to handlePara, which fills
 * these fields, and setImage then loads the background bitmap and every focus resource through the
 * reader given to the constructor. The page getters assume three page-id parameters arrived in the
 * order previous, current, next.
 */
package viva.vmag.android;

import java.util.ArrayList;

import viva.tools.android.VMagReader;

public class ZinePage extends ZineObjectComplex
{

	private VMagReader mVmagReader;
	/**
	 * The reader is stored only for setImage; ZineInfo passes null here when it records its first
	 * page.
	 */
	public ZinePage(final VMagReader zineReader)
	{
		mVmagReader=zineReader;
		mPages = new ArrayList<Integer>(3);
		mFocusList = new ArrayList<ZineFocus>();
	}

	public void fixFocusList()
	{
	}

	public void readZineFocusResource(VMagReader osp)
	{
		for(ZineFocus zf:mFocusList)
		{
			zf.readResource(osp);
		}
	}

	ArrayList<ZineFocus> mFocusList;
	ArrayList<Integer> mPages;
	ZineObjectSimple mBackground;
	ZineMusic mBackMusic;
	
	@Override
	 void handlePara(Zine zine, int[] zineIndex, byte[] para) {
		byte[] buffer = new byte[2];
		switch (zineIndex[0]) {
		// Focus content: x1, y1, x2, y2, action type and action entry id, each a 2-byte value at
		// offsets 0, 2, 4, 6, 8 and 10.
		case Zine.TYPE_FOCUS:
			ZineFocus focus = new ZineFocus();
			focus.setIndex(zineIndex);
				System.arraycopy(para, 0, buffer, 0, 2);
				focus.setX1(Zine.getInt2(buffer));
				System.arraycopy(para, 2, buffer, 0, 2);
				focus.setY1(Zine.getInt2(buffer));

				System.arraycopy(para, 4, buffer, 0, 2);
				focus.setX2(Zine.getInt2(buffer));
				System.arraycopy(para, 6, buffer, 0, 2);
				focus.setY2(Zine.getInt2(buffer));

				System.arraycopy(para, 8, buffer, 0, 2);
				int actionType = Zine.getInt2(buffer);
				focus.setActionType(actionType);
				
				System.arraycopy(para, 10, buffer, 0, 2);
				int actionId = Zine.getInt2(buffer);
				int[] actionIndex = zine.getEntryIndex().get(actionId);
				focus.setActionIndex(actionIndex);
				// focus areas with an icon button action are not drawn
				if (actionType != Zine.TYPE_BUTTON_ICON) {
					mFocusList.add(focus);
				}

			break;
		// Page ids are appended in arrival order; getPrePage, getPage and getNextPage read
		// positions 0, 1 and 2.
		case Zine.TYPE_PAGE_ID:
				System.arraycopy(para, 0, buffer, 0, 2);
				int pg = Zine.getInt2(buffer);
				mPages.add(Integer.valueOf(pg));
			break;
		case Zine.TYPE_PAGE_COLOR:
			mBackground = new ZineColor();
			mBackground.setIndex(zineIndex);
			break;
		// The content is the id of the image entry; the background takes that looked-up entry
		// rather than zineIndex.
		case Zine.TYPE_PAGE_IMAGE:
			mBackground = new ZineImage();
			int id = Zine.getInt2(para);
			int[] imageIndex = zine.getEntryIndex().get(id);
			mBackground.setIndex(imageIndex);
			break;
		case Zine.TYPE_PAGE_JP2_TILE:
			mBackground = new ZineJP2();
			mBackground.setIndex(zineIndex);
			break;
		case Zine.TYPE_PAGE_JPG_TILE:
			byte[] intbuffer=new byte[4];
			System.arraycopy(para, 0, intbuffer, 0, 4);
			int x=Zine.getInt4(intbuffer);
			System.arraycopy(para, 4, intbuffer, 0, 4);
			int y=Zine.getInt4(intbuffer);
			int ll=y-x;
			System.arraycopy(para, 8, buffer, 0, 2);
			int l=Zine.getInt2(buffer);

			// The background becomes an image over this parameter's own entry.
			mBackground = new ZineImage();
			imageIndex = zineIndex;
			mBackground.setIndex(imageIndex);
			break;

		}
	}

	public ZineObjectSimple getBackground() {
		return mBackground;
	}

	/**
	 * Index 2 is the third page id received; with fewer than three ids this throws
	 * IndexOutOfBoundsException.
	 */
	public int getNextPage() {
		return mPages.get(2).intValue();
	}

	public int getPrePage() {
		return mPages.get(0).intValue();
	}
	
	public int getPage() {
		return mPages.get(1).intValue();
	}
	public  ArrayList<ZineFocus> getFocusList(){
		return this.mFocusList;
	}
	
	/**
	 * Call after readParameters, so the background and focus list are already filled.
	 */
	public void setImage() {
		// Only an image background has a bitmap to load; a colour, JP2 or missing one has none.
		if (this.getBackground() instanceof ZineImage) {
			((ZineImage) this.getBackground()).getBitmap(mVmagReader);//设置背景
		}
		
		this.readZineFocusResource(mVmagReader); //设置Focus对象
	}
}
