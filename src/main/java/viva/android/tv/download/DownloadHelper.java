package viva.android.tv.download;

/**
 * 下载类
 */
public class DownloadHelper {

}
