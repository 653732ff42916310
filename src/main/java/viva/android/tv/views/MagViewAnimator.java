/*
 * ViewAnimator subclass used from XML layouts; it adds no behaviour beyond the two-argument
 * constructor that inflation needs.
 */
package viva.android.tv.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewAnimator;

/**
 * 杂志列表的容器: 每次显示一个列表
 */
public class MagViewAnimator extends ViewAnimator {

	public MagViewAnimator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
