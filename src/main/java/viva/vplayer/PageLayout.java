/*
 * Shows one magazine page, or two half pages side by side, as a full-screen layer: a background
 * image or colour plus hotspot icons that can be clicked. setPageData and setPageData4Landscape
 * first remove the previous hotspot views. They then call setBackgroud, which sizes and places the
 * bitmap in bg1 or bg2 through getZoomValue, and setFocus, which builds one ImageView per hotspot.
 * getZoomValue writes zoomRate and the image size into shared fields that setFocus reads
 * afterwards, so each page's background is set before its hotspots. A click on a hotspot passes
 * the hotspot and the screen quadrant of its icon to the FocusClickListener.
 */
package viva.vplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import viva.android.tv.R;
import viva.vmag.android.Zine;
import viva.vmag.android.ZineColor;
import viva.vmag.android.ZineFocus;
import viva.vmag.android.ZineImage;
import viva.vmag.android.ZineMusic;
import viva.vmag.android.ZineObjectSimple;
import viva.vmag.android.ZinePage;

public class PageLayout extends RelativeLayout {
	/**
	 * Layout modes: 0 places one page at its scaled position in bg1, 1 places the left half in
	 * bg1, and 2 places the right half in bg2; any other value falls into the portrait branches.
	 */
	private static final int TYPE_PAGE_PORTRAIT = 0;
	private static final int TYPE_PAGE_LANDSCAPE_LEFT = 1;
	private static final int TYPE_PAGE_LANDSCAPE_RIGHT = 2;

	/**
	 * Hotspot icon views currently added to this layout; removeFocus detaches exactly these and
	 * empties the list.
	 */
	ArrayList<ImageView> focusViewList = new ArrayList<ImageView>();

	/**
	 * Read in the constructor and again in changeScreenOrientation; each hotspot's click handler
	 * compares against these when choosing a quadrant.
	 */
	int width;// 屏幕的宽度
	int height;// 屏幕的高度

	int topOffset;// 内容区域距离整个屏幕左上角的距离（垂直方向）
	int leftOffset;// 内容区域距离整个屏幕左上角的距离（水平方向）

	// 缩放后的背景图的宽和高
	int imageWidth;
	int imageHeight;
	/**
	 * Bitmap pixels per screen pixel, used to map hotspot coordinates: 1 when the bitmap fits
	 * strictly inside the screen, otherwise the larger of the two axis ratios.
	 */
	float zoomRate;

	/**
	 * bg1 holds the portrait page or the left landscape half, and bg2 holds the right half.
	 */
	ImageView bg1;
	ImageView bg2;

	/**
	 * onClick calls this directly, so it needs to be set before any hotspot is clicked.
	 */
	FocusClickListener fcListener;

	public PageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		setBackgroundColor(Color.TRANSPARENT);

		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		width = display.getWidth();
		height = display.getHeight();

		bg1 = new ImageView(getContext());
		bg1.setScaleType(ImageView.ScaleType.FIT_XY);
		// Both backgrounds are added first, so hotspot icons added later by setFocus are drawn
		// above them.
		this.addView(bg1);

		bg2 = new ImageView(getContext());
		bg2.setScaleType(ImageView.ScaleType.FIT_XY);
		this.addView(bg2);
	}

	/**
	 * 生成背景图片后，需要计算在屏幕上的呈现效果，从而得到焦点和手机屏幕的相对位置
	 */
	public void getZoomValue(Bitmap bitmap) {

		if (bitmap != null) {
			Log.e("", "bitmap===width=" + bitmap.getWidth() + " ===heigth="
					+ bitmap.getHeight());

			// 记录下图片的宽和高
			imageWidth = bitmap.getWidth();
			imageHeight = bitmap.getHeight();
			// 如果背景图片的宽和高小于屏幕的宽和高，缩放比例为1
			if (imageWidth < width && imageHeight < height) {
				// Both sides must be strictly smaller; a bitmap exactly as wide as the screen
				// takes the scaling branch with a ratio of 1.
				zoomRate = 1.0f;
			}
			// 如果背景图的宽和高中任意一个大于屏幕尺寸的话，那么需要根据缩放比例对焦点进行位移
			else {
				// 得到x和y方向的图片缩放比例
				float zoomPercenteX = imageWidth / (float) width;
				// Example: on a 1280x720 screen a 1600x1200 bitmap gives ratios 1.25 and about
				// 1.667; Y is larger, so the height becomes 720, the width 960 and zoomRate about
				// 1.667.
				float zoomPercenteY = imageHeight / (float) height;
				// 取两个比例中较大的值作为缩放比例

				if (zoomPercenteX < zoomPercenteY) // Y方向比例较大，高度置为满屏
				{
					imageHeight = height;
					// 重新计算缩放后的宽度
					imageWidth = (int) (imageWidth / zoomPercenteY);
					zoomRate = zoomPercenteY;

				} else { // X方向比例较大，宽度置为满屏
					imageWidth = width;
					// 计算出缩放后的高度
					imageHeight = (int) (imageHeight / zoomPercenteX);
					zoomRate = zoomPercenteX;
				}

			}
			// Whichever branch ran, imageWidth ends as half the screen width, so the left-half
			// margin width / 2 - imageWidth in setBackgroud works out to 0.
			imageWidth = width / 2;
		} else {
			// A null bitmap leaves imageWidth, imageHeight and zoomRate from the previous call in
			// place.
			Log.e("app", "pagelayout getZoomValue bitmap is null");
		}
	}

	public void setBackgroud(ZineObjectSimple bgData, int type){
		if (bgData instanceof ZineImage) {// 背景图片
			Bitmap bitmap = ((ZineImage) bgData).getBitmap();

			getZoomValue(bitmap);

			// Each background box is half the screen wide and full height; FIT_XY stretches the
			// bitmap to that box whatever its own size.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					width / 2, height);
			if (type == TYPE_PAGE_LANDSCAPE_LEFT) {
				lp.setMargins(width / 2 - imageWidth, topOffset, 0, 0);
				bg1.setLayoutParams(lp);
				// The old bitmap is taken before the new one is set and recycled only afterwards,
				// and only when it is not the one shown again, so the view never holds a recycled
				// bitmap while drawing.
				BitmapDrawable bd = (BitmapDrawable) bg1.getDrawable();
				Bitmap temp = null;

				if (bd != null) {
					temp = bd.getBitmap();
				}

				bg1.setImageBitmap(bitmap);

				if (temp != null && temp != bitmap) {
					temp.recycle();
				}
			} else if (type == TYPE_PAGE_LANDSCAPE_RIGHT) {
				// The right half starts at the screen's midpoint and uses the same take, set, then
				// recycle order as the left branch.
				lp.setMargins(width / 2, topOffset, 0, 0);
				bg2.setLayoutParams(lp);
				BitmapDrawable bd = (BitmapDrawable) bg2.getDrawable();
				Bitmap temp = null;

				if (bd != null) {
					temp = bd.getBitmap();
				}

				bg2.setImageBitmap(bitmap);

				if (temp != null && temp != bitmap) {
					temp.recycle();
				}
			} else {
				// Portrait pages use the content offsets for placement, but the box is still half
				// the screen wide.
				lp.setMargins(leftOffset, topOffset, 0, 0);
				bg1.setLayoutParams(lp);
				BitmapDrawable bd = (BitmapDrawable) bg1.getDrawable();
				Bitmap temp = null;

				if (bd != null) {
					temp = bd.getBitmap();
				}

				bg1.setImageBitmap(bitmap);

				if (temp != null && temp != bitmap) {
					temp.recycle();
				}
			}
		} else if (bgData instanceof ZineColor) {// 背景颜色，全部版面统一一个颜色
			// A colour background paints the whole layout rather than one half, so with two colour
			// pages the second call sets the final colour.
			setBackgroundColor(((ZineColor) bgData).getColor());
		}
	}

	public void setFocus(ArrayList<ZineFocus> focusList, int type){
		int count = focusList.size();

		// 按照焦点自上而下的顺序，按照y1值大小对focus进行排序
		Collections.sort(focusList, new Comparator<ZineFocus>() {
			@Override
			public int compare(ZineFocus object1, ZineFocus object2) {
				// Ascending y1 order; the caller's list is reordered in place, so the views below
				// are created and added top to bottom.
				return object1.getY1() - object2.getY1();
			}

		});

		// clearFocus is the View method that drops input focus; old hotspot views are removed by
		// removeFocus in the setPageData methods, so two setFocus calls keep both sets of icons.
		clearFocus();

		WindowManager windowManager = (WindowManager) getContext()
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		// Landscape positions use the current display width rather than the cached width field.
		int screenWidth = display.getWidth();
		display.getHeight();

		for (int i = 0; i < count; i++) {
			final ZineFocus zFocus = focusList.get(i);

			ImageView focusView = new ImageView(getContext());
			focusView.setFocusable(true);
			focusView.setScaleType(ImageView.ScaleType.FIT_XY);
			focusViewList.add(focusView);

			// Every icon is a fixed 90x81 box.
			int w = 90;
			int h = 81;
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					w, h);

			// In landscape every hotspot of a half page goes to the same place, 5 px in from that
			// half's top-right corner, so several icons overlap there; on a 1280-wide screen the
			// left half's icons sit at x 545, the right half's at x 1185.
			if (type == TYPE_PAGE_LANDSCAPE_LEFT) {
				lp.setMargins(screenWidth / 2 - w - 5, 5, 0, 0);
			} else if (type == TYPE_PAGE_LANDSCAPE_RIGHT) {
				lp.setMargins(screenWidth - w - 5, 5, 0, 0);
			} else {
				// Portrait maps bitmap coordinates to the screen by dividing by zoomRate: an x1 of
				// 300 with zoomRate 1.667 lands at about 180 plus leftOffset.
				lp.setMargins((int) (zFocus.getX1() / zoomRate + leftOffset),
						(int) (zFocus.getY1() / zoomRate + topOffset), 0, 0);
			}

			focusView.setLayoutParams(lp);

			// AC_VIDEO: 播放视频类型的焦点
			if (zFocus.getActionType() == Zine.AC_VIDEO) {
				// Video actions get the play icon; every other action type gets the read icon.
				focusView.setImageResource(R.drawable.play_focus);
			} else {
				focusView.setImageResource(R.drawable.read_focus);
			}
			focusView.setBackgroundResource(R.drawable.common_selector);
			this.addView(focusView);

			focusView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Log.e("on focus clicked", "actionType:"
							+ zFocus.getActionType());
					if (zFocus != null) {
						// The hotspot's place on the screen picks the quadrant.
						int fx = v.getLeft();
						// getLeft and getTop are read at click time, after layout, so they give
						// the icon's actual position within this layout.
						int fy = v.getTop();
						// 0: 左上, 1: 右上, 2: 左下, 3: 右下
						int position;
						// The comparisons are strict, so an icon exactly at the midpoint counts as
						// left or top; on a 1280x720 screen the right-half icon at (1185, 5)
						// yields 1, top right.
						if (fy > height / 2) {
							if (fx > width / 2) {
								position = 3;
							} else {
								position = 2;
							}
						} else {
							if (fx > width / 2) {
								position = 1;
							} else {
								position = 0;
							}
						}
						fcListener.onFocusClick(zFocus, position);
					}
				}

			});

		}
	}

	/**
	 * Only tracked hotspot views are removed; the two background views stay.
	 */
	private void removeFocus(){
		int count = focusViewList.size();

		for (int i = 0; i < count; i++) {
			this.removeView(focusViewList.get(i));
		}

		focusViewList.clear();
	}

	public void setBgMusic(ZineMusic zm) {
		// dummy method
	}

	public void setPageData(ZinePage zinePage) {
		removeFocus();
		// Portrait shows only bg1.
		bg2.setVisibility(View.GONE);
		bg1.setVisibility(View.VISIBLE);
		if (zinePage != null) {
			// The background goes first because setFocus reads the zoomRate that setBackgroud has
			// just computed.
			setBackgroud(zinePage.getBackground(), TYPE_PAGE_PORTRAIT);
			setFocus(zinePage.getFocusList(), TYPE_PAGE_PORTRAIT);
		}
	}

	/**
	 * 默认： zinePage1为横版的左半版，zinePage2为横版的右半版
	 * 
	 * @param zinePage1
	 * @param zinePage2
	 */
	public void setPageData4Landscape(ZinePage zinePage1, ZinePage zinePage2) {
		// Old hotspots are cleared once, so the new hotspots of both halves coexist afterwards.
		removeFocus();

		bg1.setVisibility(View.VISIBLE);
		if (zinePage1 != null) {
			setBackgroud(zinePage1.getBackground(), TYPE_PAGE_LANDSCAPE_LEFT);
			setFocus(zinePage1.getFocusList(), TYPE_PAGE_LANDSCAPE_LEFT);
		} else {
			// A missing half hides its background view.
			bg1.setVisibility(View.GONE);
		}

		bg2.setVisibility(View.VISIBLE);

		if (zinePage2 != null) {
			setBackgroud(zinePage2.getBackground(), TYPE_PAGE_LANDSCAPE_RIGHT);
			setFocus(zinePage2.getFocusList(), TYPE_PAGE_LANDSCAPE_RIGHT);
		} else {
			bg2.setVisibility(View.GONE);
		}

		// Moves input focus into this layout once the new views are in place.
		this.requestFocus();
	}

	public void setFocusClickListener(FocusClickListener fcListener) {
		this.fcListener = fcListener;
	}

	/* 旋转屏幕之后需要重新获取屏幕的宽和高 */
	public void changeScreenOrientation() {
		WindowManager wm = (WindowManager) this.getContext().getSystemService(
				Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		width = display.getWidth();
		height = display.getHeight();
		// Both backgrounds stay hidden until the next setPageData call makes them visible; zoom
		// values are not recomputed here.
		bg1.setVisibility(View.GONE);
		bg2.setVisibility(View.GONE);
	}

	/**
	 * Returns the live list, not a copy, so changes made by callers affect what removeFocus
	 * detaches.
	 */
	public ArrayList<ImageView> getFocusViewList() {
		return focusViewList;
	}

	/**
	 * After replacement, removeFocus detaches the views in the new list, not those added before.
	 */
	public void setFocusViewList(ArrayList<ImageView> focusViewList) {
		this.focusViewList = focusViewList;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Up and down key events, both press and release, are consumed here and never reach the
		// child views; all other keys go through normal dispatch.
		if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP
				|| event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Recycles the bitmaps both views still hold without detaching them, so the layout must not be
	 * drawn again before new backgrounds are set.
	 */
	public void release(){
		if (bg1 != null) {
			BitmapDrawable bd = (BitmapDrawable) bg1.getDrawable();
			if (bd != null) {
				Bitmap temp = bd.getBitmap();
				if (temp != null) {
					temp.recycle();
				}
			}
		}
		
		if (bg2 != null) {
			BitmapDrawable bd = (BitmapDrawable) bg2.getDrawable();
			if (bd != null) {
				Bitmap temp = bd.getBitmap();
				if (temp != null) {
					temp.recycle();
				}
			}
		}
	}
}
