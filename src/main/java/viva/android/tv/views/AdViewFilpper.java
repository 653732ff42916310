/*
 * ViewFlipper for the home advert bar that starts flipping on its own once attached, moving to the
 * next child every 5000 ms.
 */
package viva.android.tv.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

/**
 * 首页广告栏: 轮流显示广告图片
 */
public class AdViewFilpper extends ViewFlipper {

	public AdViewFilpper(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFlipInterval(5000);
		setAutoStart(true);
	}
}
