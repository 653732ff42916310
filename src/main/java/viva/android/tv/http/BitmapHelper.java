/*
 * Loads images by URL, using a disk cache first. getBitmap and getZineBitmap map the URL to a
 * cache file name and return a cached bitmap at once. If none is cached, they return null and
 * start a BitmapTask. That task downloads the bytes through HttpHelper.getRawData, caches them and
 * hands the decoded bitmap to the consumer on the main thread. Magazine images are cached under
 * their magid, and the others in the common image cache. getZineBitmapLocal only reads the cache
 * and never downloads.
 */
package viva.android.tv.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;

import viva.android.tv.utils.Utils;
import viva.vplayer.FileUtil;

public class BitmapHelper {
	public static final String TAG = BitmapHelper.class.getName();

	/**
	 * A sample size of 1 decodes at full size.
	 */
	public static Bitmap getBitmap(BitmapConsumer bc, String urlString) {
		return getBitmap(bc, urlString, 1);
	}

	public static Bitmap getBitmap(BitmapConsumer bc, String urlString,
			int resize) {
		// A null URL returns null and never calls the consumer.
		if (urlString == null)
			return null;
		Log.d("getbitmap", "getBitmap获取图片：" + urlString);
		String filename = Utils.getPicFileName(urlString);
		Bitmap bm = FileUtil.getBitmapFromCache(filename);
		if (bm == null) {
			HttpGet httpget = new HttpGet(urlString);
			// The caller gets null now, and the consumer gets the bitmap later; when the bitmap
			// comes from the cache, the consumer is not called.
			new BitmapTask(bc, filename, resize).execute(httpget);
			Log.d(TAG, filename + "=return server bitmap,now is null");
		} else {
			Log.d("getbitmap_from", filename + "=return local bitmap");
		}
		return bm;
	}

	public static Bitmap getZineBitmap(BitmapConsumer bc, String magid,
			String urlString) {
		// If either argument is null, the method returns null and nothing is downloaded.
		if (urlString != null && magid != null) {
			String filename = Utils.getPicFileName(urlString);
			Bitmap bm = FileUtil.getMagBitmapFromCache(magid, filename);
			if (bm == null) {
				HttpGet httpget = new HttpGet(urlString);
				new BitmapTask(bc, filename, magid).execute(httpget);
				Log.d(TAG, filename + "=return server magbitmap,now is null");
			} else {
				Log.d(TAG, filename + "=return local magbitmap");
			}
			return bm;
		}
		return null;
	}

	public static Bitmap getZineBitmapLocal(String magid, String urlString) {
		if (urlString == null || magid == null) {
			return null;
		} else {
			String filename = Utils.getPicFileName(urlString);
			Bitmap bm = FileUtil.getMagBitmapFromCache(magid, filename);
			return bm;
		}
	}

	static class BitmapTask extends AsyncTask<HttpGet, String, Bitmap> {
		BitmapConsumer consumer;
		String cacheFileName;
		int resize;
		String magid;
		public BitmapTask(BitmapConsumer bc, String filename) {
			this(bc, filename, 1);
		}

		public BitmapTask(BitmapConsumer bc, String filename, int resize) {
			consumer = bc;
			cacheFileName = filename;
			this.resize = resize;
		}
		/**
		 * This constructor leaves resize at 0; BitmapFactory treats an inSampleSize below 1 as 1,
		 * so magazine images decode at full size.
		 */
		public BitmapTask(BitmapConsumer bc, String filename, String magid) {
			this.magid = magid;
			consumer = bc;
			cacheFileName = filename;
		}

		@Override
		protected Bitmap doInBackground(HttpGet... params) {
			Bitmap bm = null;
			try {
				byte[] contents = HttpHelper.getRawData(params[0]);
				// The bytes are cached before decoding, so the file is kept even if decoding
				// fails. A magazine's images go to that magazine's folder.
				if (magid == null) {
					FileUtil.saveImageCacheFile(cacheFileName, contents);
				} else {
					FileUtil.saveMagImageCacheFile(magid, cacheFileName, contents);
				}

				// InSampleSize按2的次幂算
				BitmapFactory.Options op = new BitmapFactory.Options();
				// With resize 2, a 1000x800 image decodes to 500x400.
				op.inSampleSize = resize;
				bm = BitmapFactory.decodeStream(
						new ByteArrayInputStream(contents), null, op);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				Log.i(TAG, "内存溢出");
			}
			return bm;
		}

		@Override
		protected void onPostExecute(Bitmap bm) {
			consumer.success(bm);
		}

	}

}
