/*
 * Wraps an image entry of the file, either decoding its bytes into a cached Bitmap or copying them
 * unchanged into a file.
 */
package viva.vmag.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import viva.tools.android.VMagReader;

public class ZineImage extends ZineObjectSimple {
	Bitmap mBitmap;
	public static final String TAG = ZineImage.class.getName();
	/**
	 * Reads the entry's bytes, decodes them at full size (inSampleSize 1), then drops the raw
	 * bytes. If decoding fails, BitmapFactory returns null, so the next call reads and decodes
	 * again.
	 */
	public Bitmap getBitmap(VMagReader vmagReader) {
		if (mBitmap == null) {
			readData(vmagReader);

		    ByteArrayInputStream ai=new ByteArrayInputStream(mData);    //mData是byte[]的图像资源
		    Rect r = new Rect(0,0, 499,652);
		    BitmapFactory.Options o = new BitmapFactory.Options();
		    o.inSampleSize = 1;
		    mBitmap=BitmapFactory.decodeStream(ai,null,o);    //获取Bitmap
		    mData = null;
		}
		return mBitmap;
	}

	/**
	 * file.length() is 0 for both an empty and a missing file, so only a file without content is
	 * written. The raw bytes are released either way, and a later call reads them again.
	 */
	public void toFile(VMagReader vmagReader, File file){
		readData(vmagReader);
		if(file != null && file.length() == 0){
			FileOutputStream fos;
			try {
				fos = new FileOutputStream(file);
				fos.write(mData);
				fos.flush();
				fos.close();
				} catch (IOException e) {
					Log.d(TAG, e.getMessage());
				}
		}
		mData = null;
		System.gc();
	}

	public void clearData() {
		
	}

	/**
	 * Returns only the cached bitmap, which is null until getBitmap(VMagReader) has decoded it.
	 */
	public Bitmap getBitmap() {
		return mBitmap;
	}
}
