/*
 * A GridView that paints a shelf image behind each row: init decodes the shelf drawable at a
 * quarter of its width and height, and onDraw stretches it to the screen width and the row height
 * at each row's first child before the grid's own drawing. The XML constructor also converts
 * android:verticalSpacing into pixels.
 */
package viva.android.tv.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import viva.android.tv.R;

public class MyShelf extends GridView {

	Context mContext;
	int numColumns = 5;
	int displayrows = 3;
	int viewrows;
	int verticalSpacing_px = 0;
	Bitmap bitmap = null;

	public MyShelf(Context context) {
		super(context);
		init(context);
	}

	public MyShelf(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);

		// Takes the first run of digits from the raw attribute text: "10dip" yields 10 and is
		// converted by density, while any other unit is taken as pixels.
		String vesp = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "verticalSpacing");
		if (vesp != null) {

			Pattern pattern = Pattern.compile("\\d+");
			Matcher matcher = pattern.matcher(vesp);
			String number = "";
			if (matcher.find()) {
				number = matcher.group();
			}

			if (vesp.endsWith("dip")) {
				verticalSpacing_px = dip2px(mContext, Integer.parseInt(number));
			} else {
				verticalSpacing_px = Integer.parseInt(number);
			}
		}
	}

	private void init(Context context) {
		mContext = context;
		BitmapFactory.Options op = new BitmapFactory.Options();
		op.inSampleSize = 4;
		bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.home_shelf_1, op);
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 3dip at density 1.5 is 4.5,
		// plus 0.5 gives 5.
		return (int) (dpValue * scale + 0.5f);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int childrenCount = getChildCount();
		int correntPostion = 0;
		View view = null;
		float shelfWidth = mContext.getResources().getDisplayMetrics().widthPixels;
		for (int i = 0; i < childrenCount; i++) {

			correntPostion = i;
			if (correntPostion % numColumns == 0) {
				view = getChildAt(i);
				int shelfLeftTop = view.getLeft();
				int shelfLeftBottom = view.getTop();
				float shelfbgHeight = view.getHeight();

				final Matrix matrix = new Matrix();
				// Scale first and translate after, so the image is sized to screen width by row
				// height and then moved to the child's left and top.
				matrix.setScale(shelfWidth / bitmap.getWidth(), shelfbgHeight / bitmap.getHeight());
				matrix.postTranslate(shelfLeftTop, shelfLeftBottom);

				canvas.drawBitmap(bitmap, matrix, null);
			}
		}

		super.onDraw(canvas);
	}

	/**
	 * True when position lies within rema below the last index, or within numColumns below it when
	 * the count divides evenly, both ends included.
	 */
	private boolean isLastRow(int position) {
		int total = getAdapter().getCount();
		int maxP = total - 1;
		int rema = total % numColumns;

		if (rema == 0) {
			if (position <= maxP && position >= maxP - numColumns) {
				return true;
			}
		} else {
			if (position <= maxP && position >= maxP - rema) {
				return true;
			}
		}
		return false;
	}
}
