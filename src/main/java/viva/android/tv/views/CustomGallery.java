/*
 * A Gallery that only adds the constructor layout inflation calls, with no extra behaviour.
 */
package viva.android.tv.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

public class CustomGallery extends Gallery {

	public CustomGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
