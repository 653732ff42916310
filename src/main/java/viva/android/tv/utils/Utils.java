/*
 * Builds File paths for a magazine's folder and its .vmag, .temp, .video and .tmpv files, all
 * under FileUtil.VIVA_MAGZINE_PATH with vmagid appended directly, and adds an MD5 hex helper and a
 * URL-to-name helper. Only createVideoTempFileByFocusId touches the disk; every other path method
 * just builds a File.
 */
package viva.android.tv.utils;

import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import viva.vplayer.FileUtil;

public class Utils {

	public static File getVmagByVmagId(String vmagid){
		File vfile = new File(FileUtil.VIVA_MAGZINE_PATH+vmagid+"/"+vmagid+".vmag");
		return vfile;
	}
	public static File getVideoFileByFocusId(String vmagid, String focusid){
		File vfile = new File(FileUtil.VIVA_MAGZINE_PATH+vmagid+"/"+focusid+".video");
		return vfile;
	}
	public static File getFolderByVmagid(String vmagid){
		File vfile = new File(FileUtil.VIVA_MAGZINE_PATH+vmagid);
		return vfile;
	}
	/**
	 * Creates the .tmpv file empty if it is absent; an IOException, such as a missing folder, is
	 * only printed and the File is still returned.
	 */
	public static File createVideoTempFileByFocusId(String vmagid, String focusid){
		File vfile = new File(FileUtil.VIVA_MAGZINE_PATH+vmagid+"/"+focusid+".tmpv");
		if(!vfile.exists()){
			try {
				vfile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return vfile;
	}
	public static File getVideoTempFileByFocusId(String vmagid, String focusid){
		File vfile = new File(FileUtil.VIVA_MAGZINE_PATH+vmagid+"/"+focusid+".tmpv");
		return vfile;
	}
	/**
	 * Builds the same path as getVideoFileByFocusId; no file is renamed here.
	 */
	public static File reNameVideoFileAsVideo(String vmagid, String focusid){
		File vfile = new File(FileUtil.VIVA_MAGZINE_PATH+vmagid+"/"+focusid+".video");		
		return vfile;
	}
	public static File getVmagFile(String vmagid){
		File vfile = new File(FileUtil.VIVA_MAGZINE_PATH+vmagid);		
		return vfile;
	}
	public static File getVmagTempFile(String vmagid){
		File vfile = new File(FileUtil.VIVA_MAGZINE_PATH+vmagid+"/"+vmagid+".temp");		
		return vfile;
	}
	public static File renameFile(String vmagid){
		File vfile = new File(FileUtil.VIVA_MAGZINE_PATH+vmagid+"/"+vmagid+".vmag");		
		return vfile;
	}
	
	public static String md5(final String inStr) {
		MessageDigest md5 = null;
		try {
			md5 = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return "";
		}
		byte[] byteArray = inStr.getBytes();
		byte[] md5Bytes = md5.digest(byteArray);
		StringBuilder hexValue = new StringBuilder();
		for (byte b : md5Bytes) {
			// Masking turns a signed byte into 0..255, so -1 becomes 255 and appends "ff".
			int val = b & 0xff;
			hexValue.append(Integer.toHexString(val));
		}
		return hexValue.toString();

	}

	/**
	 * Returns the text between the last '/' and the last '.', so "img/cover.png" gives "cover";
	 * with no dot, or a dot before the last slash, substring throws, the exception is printed and
	 * the url comes back unchanged, as does a null or empty one.
	 */
	public static final String getPicFileName(String url){
		if(!TextUtils.isEmpty(url)){
			try {
				int start =url.lastIndexOf('/');
				int end =url.lastIndexOf('.');
				url = url.substring(start+1,end);
				return url;
			} catch (StringIndexOutOfBoundsException e) {
				e.printStackTrace();
			}
		}
		return url;
	}
}
