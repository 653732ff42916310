/*
 * An Apache HttpClient response handler. It reads the whole body into memory, saves it to the
 * image cache, then returns the bitmap decoded back from that cache file. mType, fixed by the
 * constructor, picks the cache. The magid constructor selects that magazine's folder, while the
 * other two select the common cache and set the sample size used when decoding.
 */
package viva.android.tv.http;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;

import viva.vplayer.FileUtil;

public class BitmapResponseHandler implements ResponseHandler<Bitmap> {

	private static final byte TYPE_DEFAULT = 0;
	private static final byte TYPE_MAGZINE_BITMAP = 1;

	String mFileName;
	String mMagid;
	int resize;
	byte mType;

	public BitmapResponseHandler(String cacheFileName) {
		mFileName = cacheFileName;
		mType = TYPE_DEFAULT;
		resize = 1;
	}

	public BitmapResponseHandler(String cacheFileName, int resize) {
		mFileName = cacheFileName;
		mType = TYPE_DEFAULT;
		this.resize = resize;
	}

	public BitmapResponseHandler(String cacheFileName, String magid) {
		mFileName = cacheFileName;
		mMagid = magid;
		// resize stays 0 here; the magazine branch decodes without it.
		mType = TYPE_MAGZINE_BITMAP;
	}

	@Override
	public Bitmap handleResponse(HttpResponse resp)
			throws ClientProtocolException, IOException {
		HttpEntity entity = resp.getEntity();
		InputStream is = entity.getContent();
		Bitmap bitmap = null;
		byte[] buffer = new byte[1024];
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		int readBytes = 0;
		// Copies the body in 1 KB chunks until end of stream.
		while ((readBytes = is.read(buffer)) != -1) {
			content.write(buffer, 0, readBytes);

		}

		byte[] out = content.toByteArray();
		// Saving must come first, because the bitmap is decoded from the saved cache file rather
		// than from the bytes.
		saveFile(out);
		System.gc();
		
		switch (mType) {
		case TYPE_DEFAULT:
			bitmap = FileUtil.getBitmapFromCache(mFileName, resize);
			break;
		case TYPE_MAGZINE_BITMAP:
			bitmap = FileUtil.getMagBitmapFromCache(mMagid, mFileName);
			break;

		default:
			break;
		}

		return bitmap;
	}

	private void saveFile(byte[] buffer) throws IOException {
		switch (mType) {
		case TYPE_DEFAULT:
			FileUtil.saveImageCacheFile(mFileName, buffer);
			break;
		case TYPE_MAGZINE_BITMAP:
			FileUtil.saveMagImageCacheFile(mMagid, mFileName, buffer);
			break;
		default:
			break;
		}
	}

}
