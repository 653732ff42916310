/*
 * Static helpers that map names to files under three storage folders: an image cache, an app root
 * and a magazine folder. The folder paths are mutable static strings. setFileRootPath points them
 * at external storage when it is mounted, or at internal app data otherwise, and creates the
 * folders. Call it first, or the defaults below are used. Image and magazine files follow one
 * pattern: resolve the file, optionally create it empty, fill it only while its length is zero,
 * and later decode it into a Bitmap.
 */
package viva.vplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {
	public static final String TAG = FileUtil.class.getName();
	/**
	 * 50 * 1024 * 1024 = 52,428,800 bytes.
	 */
	public static final long CACHE_SIZE = 50 * 1024 * 1024;
	/**
	 * 1024 * 1024 * 1024 = 1,073,741,824, computed in int arithmetic and still below
	 * Integer.MAX_VALUE of 2,147,483,647.
	 */
	public static final long MAGAZINE_SIZE = 1024 * 1024 * 1024;
	/**
	 * These defaults hold until setFileRootPath reassigns them; because the fields are static and
	 * non-final, every later call in the process sees the chosen root.
	 */
	public static String VIVA_CACHE_PATH = "/data/data/viva.android.tv//viva_tv/img/";
	public static String VIVA_ROOT_PATH = "/data/data/viva.android.tv//viva_tv/";
	public static String VIVA_MAGZINE_PATH = "/data/data/viva.android.tv//viva_tv/magazine/";
	public static String VIVA_HOMEPAGE_PATH = "/homepage";

	/**
	 * Decodes at full size, since a sample size of 1 keeps every pixel.
	 */
	public static Bitmap getBitmapFromCache(String fileName) {
		return getBitmapFromCache(fileName, 1);
	}

	/**
	 * 从缓存文件中得到图片
	 * 
	 * @param fileName
	 * @return
	 */
	public static Bitmap getBitmapFromCache(String fileName, int zoomRatio) {
		// Returns null when the cache file is absent (create is false) or decoding fails.
		Bitmap bm = null;
		File fc = getImageCacheFile(fileName, false);

		if (fc != null) {
			// The stream is closed however decoding ends.
			try (FileInputStream fis = new FileInputStream(fc)) {
				BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
				// A zoomRatio of 2 decodes half the width and half the height, which is a quarter
				// of the pixels.
				bitmapOptions.inSampleSize = zoomRatio;

				bm = BitmapFactory.decodeStream(fis, null, bitmapOptions);
			} catch (FileNotFoundException e) {
				Log.e(TAG, e.getMessage());
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
			} catch (Error e) {
			}
		}
		return bm;
	}

	/**
	 * 判断
	 * 
	 * @param dir
	 * @param fileName
	 * @return
	 */
	public static boolean fileExist(File dir, String fileName) {
		// Resolves fileName relative to dir; it does not create anything.
		File file = new File(dir, fileName);
		return file.exists();
	}

	/**
	 * 获得缓存路径
	 * 
	 * @return
	 */
	public static File getImageCachePath() {

		// The cache folder is created on demand, so callers can assume the path exists.
		File file = new File(VIVA_CACHE_PATH);
		if (!file.exists()) {
			file.mkdirs();
		}

		return file;
	}

	/**
	 * 获得缓存文件
	 * 
	 * @param filename
	 * @return
	 */
	public static File getImageCacheFile(String filename, boolean create) {
		// Returns an existing file as is, even if it is empty. A missing file is created empty
		// when create is true, and the result is null if creation throws. When create is false, a
		// missing file gives null.
		File dir = getImageCachePath();
		File file = new File(dir, filename);
		if (!file.exists()) {
			if (create) {
				try {
					file.createNewFile();
				} catch (IOException e) {
					Log.e(TAG,
							"getImageCacheFile:" + e.getMessage() + "     "
									+ file.getAbsolutePath());
					file = null;
				}
			} else {
				file = null;
			}

		}

		return file;
	}

	/**
	 * 得到缓存文件
	 * 
	 * @param fileName
	 * @return
	 */
	public static File getMagFile(String fileName, boolean create) {
		// Ensures the magazine root exists. The file path is root/id/id.vmag, so id "m1" gives
		// magazine/m1/m1.vmag; java.io.File collapses the doubled slash. If createNewFile throws,
		// the error is only logged and the File is still returned.
		getMagazinePath(true);
		File file = new File(VIVA_MAGZINE_PATH + "/" + fileName + "/"
				+ fileName + ".vmag");
		if (!file.exists()) {
			if (create) {
				try {
					file.createNewFile();
				} catch (IOException e) {
					Log.e(TAG, "getMagXMLFile:" + e.getMessage());
				}
			} else {
				file = null;
			}
		}
		return file;
	}

	/**
	 * 获得杂志路径
	 * 
	 * @param create
	 * @return
	 */
	private static File getMagazinePath(boolean create) {
		// With create set, makes the magazine root on demand; otherwise a missing root gives null.
		File file = new File(VIVA_MAGZINE_PATH);
		if (!file.exists()) {
			if (create) {
				file.mkdirs();
			} else {
				file = null;
			}
		}
		return file;
	}

	/**
	 * Never creates the folder; returns null while the magazine root does not exist.
	 */
	public static File getMagazinePath() {
		File file = new File(VIVA_MAGZINE_PATH);
		if (!file.exists()) {
			file = null;
		}
		return file;
	}

	/**
	 * Deletes each entry directly inside the magazine's folder, then the folder itself. The static
	 * synchronized lock is shared with both save methods, so a delete never interleaves with a
	 * save.
	 */
	public static synchronized void deleteMagazine(String fileName) {
		File foldFile = new File(VIVA_MAGZINE_PATH + fileName);
		if (foldFile == null || !foldFile.exists())
			return;
		File[] files = foldFile.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
				Log.d(TAG, "删除文件 ==" + file.getAbsolutePath());
			}
			foldFile.delete();
			Log.d(TAG, "删除文件夹 ==" + foldFile.getAbsolutePath());
		}
	}

	/**
	 * 保存图片到文件中
	 * 
	 * @param fileName
	 * @param bytes
	 */
	public static synchronized void saveImageCacheFile(String fileName,
			byte[] bytes) {

		File file = getImageCacheFile(fileName, true);
		// A nonzero length means the image is already cached, so the first write wins and later
		// bytes are dropped.
		if (file == null || file.length() != 0)
			return;

		// Runs under the class lock, so two threads cannot write the same cache file at once.
		try (FileOutputStream fos = new FileOutputStream(file)) {
			fos.write(bytes);
			fos.flush();
			Log.d(TAG, "save Image ==" + fileName);
		} catch (IOException e) {
			Log.d(TAG, e.getMessage());
		}
	}

	/**
	 * 从缓存文件中得到图片
	 * 
	 * @param magid
	 * @param fileName
	 * @return
	 */
	public static Bitmap getMagBitmapFromCache(String magid, String fileName) {
		// Decodes at full size; an OutOfMemoryError is caught and turned into a null result.
		Bitmap bm = null;
		File fc = getMagImageCacheFile(magid, fileName, false);
		if (fc == null) {
			return null;
		}
		try (FileInputStream fis = new FileInputStream(fc)) {
			bm = BitmapFactory.decodeStream(fis);
		} catch (OutOfMemoryError ofme) {
			bm = null;
			Log.e(TAG, ofme.getMessage());
			Log.e("app", "getMagBitmapFromCache  " + ofme.toString());
		} catch (IOException ioe) {
			ioe.printStackTrace();
			Log.e("app", "getMagBitmapFromCache  " + ioe.toString());
		}
		return bm;
	}

	/**
	 * 获得缓存文件
	 * 
	 * @param fileName
	 * @return
	 */
	public static File getMagImageCacheFile(String magid, String fileName,
			boolean bCreate) {
		// Always creates the magazine's subfolder; after that the file contract matches
		// getImageCacheFile.
		File dir = getMagazinePath(magid, true);
		File file = new File(dir, fileName);
		if (!file.exists()) {
			if (bCreate) {
				try {
					file.createNewFile();
				} catch (IOException e) {
					Log.e(TAG, "getMagImageCacheFile:" + e.getMessage());
					file = null;
				}
			} else {
				file = null;
			}

		}
		return file;
	}

	/**
	 * 获得杂志路径
	 * 
	 * @param fileName
	 * @return
	 */
	public static File getMagazinePath(String fileName, boolean create) {
		// The root ends in a slash, so fileName "m1" yields root + "m1" with no separator added.
		File file = new File(VIVA_MAGZINE_PATH + fileName);
		if (!file.exists()) {
			if (create) {
				file.mkdirs();
			} else {
				file = null;
			}
		}

		return file;
	}

	/**
	 * 获得杂志路径
	 * 
	 * @return
	 */
	public static File getMagazineRoot() {
		// Returns the root path without checking that it exists.
		File file = new File(VIVA_MAGZINE_PATH);
		return file;
	}

	/**
	 * 设置路径
	 * 
	 * @param context
	 */
	public static void setRootPath(Context context) {
		setFileRootPath(context);
	}

	public static void setFileRootPath(Context context) {
		// Each branch reassigns all three paths and creates any missing folder. Callers therefore
		// get the same folder layout on either storage.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			VIVA_CACHE_PATH = "/sdcard/viva_tv/img/";
			File file = new File(VIVA_CACHE_PATH);
			if (!file.exists()) {
				file.mkdirs();
			}

			VIVA_ROOT_PATH = "/sdcard/viva_tv/";
			File vivaRoot = new File(VIVA_ROOT_PATH);
			if (!vivaRoot.exists()) {
				vivaRoot.mkdirs();
			}

			VIVA_MAGZINE_PATH = "/sdcard/viva_tv/magazine/";
			File magFile = new File(VIVA_MAGZINE_PATH);
			if (!magFile.exists()) {
				magFile.mkdirs();
			}
		} else {
			VIVA_CACHE_PATH = "/data/data/viva.android.tv/viva_tv/img/";
			File file = new File(VIVA_CACHE_PATH);
			if (!file.exists()) {
				file.mkdirs();
			}

			VIVA_ROOT_PATH = "/data/data/viva.android.tv/viva_tv/";
			File vivaRoot = new File(VIVA_ROOT_PATH);
			if (!vivaRoot.exists()) {
				vivaRoot.mkdirs();
			}

			VIVA_MAGZINE_PATH = "/data/data/viva.android.tv/viva_tv/magazine/";
			File magFile = new File(VIVA_MAGZINE_PATH);
			if (!magFile.exists()) {
				magFile.mkdirs();
			}
		}
	}

	/**
	 * 保存图片到文件中
	 * 
	 * @param magid
	 * @param fileName
	 * @param bytes
	 */
	public static synchronized void saveMagImageCacheFile(String magid,
			String fileName, byte[] bytes) {
		// The per-magazine folder is created by getMagImageCacheFile; the rest follows
		// saveImageCacheFile's empty-file rule.
		File file = getMagImageCacheFile(magid, fileName, true);
		if (file == null || file.length() != 0)
			return;

		try (FileOutputStream fos = new FileOutputStream(file)) {
			fos.write(bytes);
			fos.flush();
		} catch (IOException e) {
			Log.d(TAG, e.getMessage());
		}
	}

}
