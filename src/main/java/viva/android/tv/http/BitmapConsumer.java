/*
 * Callback for asynchronous bitmap loads: success gets the bitmap, fail gets a cause.
 */
package viva.android.tv.http;

import android.graphics.Bitmap;

public interface BitmapConsumer {
	public void success(Bitmap bm);
	public void fail(String cause);
}
