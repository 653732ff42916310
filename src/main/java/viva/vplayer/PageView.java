/*
 * Draws focus markers over a two-page magazine spread and turns taps on them into calls on the
 * hosting activity. initFoucuView must run before drawing or clicking: it stores the Zine,
 * computes the scale that fits one page into half the screen, pre-scales the marker bitmap and
 * sets the left page origin. onDraw puts the current page's markers on the right half and the
 * previous page's on the left. clickFocus hit-tests the same two pages with the same geometry and
 * reports the matched focus to MagActivity.
 */
package viva.vplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import viva.android.tv.R;
import viva.vmag.android.Zine;
import viva.vmag.android.ZineFocus;

public class PageView extends View {
	private Bitmap focusBitmap;
	private float mX, mY, rightStartX, leftStartX;
	private float mScale;
	private float mBitmapWidth, mBitmapHeight;
	public boolean isInit = false;

	private Context mContext = getContext();
	private Zine mZine;
	private int mCurrentPage;

	private int mScreenWidth = getResources().getDisplayMetrics().widthPixels;
	private float mScreenHeight = getResources().getDisplayMetrics().heightPixels;

	public PageView(Context context, AttributeSet attr) {
		super(context, attr);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawFocus(canvas);
	}

	public void resetPage(int currentPage) {
		this.mCurrentPage = currentPage;
	}

	public void initFoucuView(Zine mZine, int currentPage, int bitwidth,
			int bitheight) {
		int screenwidth = getResources().getDisplayMetrics().widthPixels;
		int screenheight = getResources().getDisplayMetrics().heightPixels;
		this.mZine = mZine;
		mBitmapWidth = bitwidth;
		mBitmapHeight = bitheight;
		// The bottom 50 pixels are kept free; e.g. a 1280x720 screen and a 600x800 page give
		// min(640/600, 670/800) = 0.8375.
		mScale = Math.min(screenwidth / 2 / mBitmapWidth, (screenheight - 50)
				/ mBitmapHeight);
		mCurrentPage = currentPage;

		Bitmap temp = BitmapFactory.decodeResource(getResources(),
				R.drawable.focus);
		Matrix matrix = new Matrix();
		matrix.postScale(mScale, mScale);
		focusBitmap = Bitmap.createBitmap(temp, 0, 0, temp.getWidth(),
				temp.getHeight(), matrix, false);
		// The left page is right-aligned against the screen centre; with the numbers above, 640 -
		// 600 * 0.8375 = 137.5.
		mX = screenwidth / 2 - mBitmapWidth * mScale;
		leftStartX = screenwidth / 2 - mBitmapWidth * mScale;
		mY = (float) 0;
	}

	private void drawFocus(Canvas canvas) {
		Paint paint = new Paint();
		Log.i("ddddddddddddddddddddddd", "zine============" + (mZine == null));
		// 添加焦点
		if (mZine != null) {
			// The previous page is drawn only when its number is at least 1, and clickFocus
			// applies the same rule.
			if ((mCurrentPage - 1 >= 1)) {
				if (mZine.getZinePage(mCurrentPage - 1).getFocusList() != null
						&& mZine.getZinePage(mCurrentPage - 1).getFocusList()
								.size() > 0) {
					for (ZineFocus zf : mZine.getZinePage(mCurrentPage - 1)
							.getFocusList()) {
						canvas.drawBitmap(focusBitmap,
								leftStartX + zf.getX1() * mScale, zf.getY1()
										* mScale, paint);
					}
				}
			}
			if (mZine.getZinePage(mCurrentPage).getFocusList() != null) {
				for (ZineFocus zf : mZine.getZinePage(mCurrentPage)
						.getFocusList()) {
					canvas.drawBitmap(focusBitmap, mScreenWidth / 2 + zf.getX1()
							* mScale, zf.getY1() * mScale, paint);

				}
			}
		}
	}

	/**
	 * Returns false when no Zine is set; on a hit it redraws and returns true, with the right page
	 * checked first so it wins where markers overlap.
	 */
	public boolean clickFocus(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		if (mZine != null) {
			ArrayList<ZineFocus> rightFocus = mZine.getZinePage(mCurrentPage)
					.getFocusList();
			if (checkFocus(rightFocus, x, y, false)) {
				invalidate();
				return true;
			}
			// The left page is tested only where drawFocus draws its focuses.
			if (mCurrentPage - 1 >= 1) {
				ArrayList<ZineFocus> leftFocus = mZine.getZinePage(
						mCurrentPage - 1).getFocusList();
				if (checkFocus(leftFocus, x, y, true)) {
					invalidate();
					return true;
				}
			}
		}
		return false;
	}

	private boolean checkFocus(ArrayList<ZineFocus> zfocus, float x, float y,
			boolean islift) {
		if (zfocus == null) {
			return false;
		}
		float startX = mX, startY = mY;
		float zfScale = mScale;
		if (!islift) {
			// With the example numbers this gives 137.5 + 502.5 = 640, the screen centre, which is
			// where drawFocus puts right-page markers.
			startX += mBitmapWidth * mScale;// 如果是非左页面的话就要加上左页面的宽度
		} else {
			startX = leftStartX;
		}
		Log.i("startX", "startX=======" + startX);
		for (ZineFocus zf : zfocus) {
			float zfX = zf.getX1(), zfY = zf.getY1();
			// focusBitmap is already drawn at mScale, so its size is not scaled again.
			float zfWidth = focusBitmap.getWidth(), zfHeight = focusBitmap
					.getHeight();
			// Bounds are strict, so a tap exactly on a marker edge misses, and the first matching
			// focus in list order is taken.
			if (x > startX + zfX * zfScale
					&& x < startX + zfX * zfScale + zfWidth
					&& y > startY + zfY * zfScale
					&& y < startY + zfY * zfScale + zfHeight) {

				// Quadrant code: right page 1 top, 2 bottom; left page 0 top, 3 bottom; e.g. y =
				// 500 on a 720-pixel screen on the right page gives 2. The view's context must be
				// a MagActivity for the call below.
				int position;
				if (!islift) {
					position = (y > (mScreenHeight / 2.0f)) ? 2 : 1;
				} else {
					position = (y > (mScreenHeight / 2.0f)) ? 3 : 0;
				}

				((MagActivity) mContext).clickFoucs(zf, (byte) position);
				return true;
			}
		}
		return false;
	}
}
