/*
 * Fronts the download subsystem: each operation records a download's state in the SQLite store
 * through SQLiteHelper and mirrors it in one Downloader, which owns the running tasks and the
 * waiting map. A single instance is shared through getInstance, so the helper and downloader are
 * built once and reused. The status bytes written here (100, 102, 103) are the same ones
 * Downloader broadcasts and DownloadMsgReceiver dispatches as progress, stop and finish. Deletions
 * remove stored rows and files on disk, and list reads refresh each item's downloadSize from its
 * file.
 */
package viva.util.download;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import viva.util.database.SQLiteHelper;

public class DownloadManager {

	private static final String TAG = DownloadManager.class.getName();
	/**
	 * Result codes returned by Downloader.addDownload: SUCCESS when the download is started,
	 * queued or already waiting, DOWNLOAD_EXIST when a task for the same url is already running.
	 */
	public static final byte SUCCESS = 0;
	public static final byte DOWNLOAD_EXIST = 1;

	Context mContext;
	String mDatabaseName;

	Downloader downloader;

	/**
	 * Created on the first getInstance call and kept afterwards; later calls ignore their context
	 * argument.
	 */
	private static DownloadManager instance;
	private SQLiteHelper sqlHelper;

	private DownloadManager(Context context, String databasename) {
		mContext = context;
		mDatabaseName = databasename;
		sqlHelper = new SQLiteHelper(mContext);
		downloader = new Downloader(context, sqlHelper);

	}

	public static DownloadManager getInstance(Context context) {
		if (instance == null) {
			instance = new DownloadManager(context, "VMAGDATABASE");
		}
		return instance;
	}

	public void addDownload(Download download, boolean mustStart) {
		// The item is stamped and stored as 102, the state the receiver treats as stopped;
		// Downloader's task rewrites it to 100 once a response body arrives, so a download left
		// waiting stays 102 in the store.
		download.downloadTime = System.currentTimeMillis();
		download.status = 102;
		sqlHelper.addDownloadItem(download);
		downloader.addDownload(download, mustStart);

	}

	/**
	 * True whenever the store holds a row for this id; the file on disk is not consulted.
	 */
	public boolean hasDownload(String vmagId) {
		Download item = sqlHelper.getDownloadItem(vmagId);
		if (item == null) {
			return false;
		}
		return true;
	}

	public Download getDownloadById(String vmagId) {
		Download item = sqlHelper.getDownloadItem(vmagId);
		return item;

	}

	public void deleteDownload(Download download) {
		// The task is cancelled or dequeued before the row and file go, and removeDownload also
		// starts a waiting download if a slot frees up.
		downloader.removeDownload(download);
		sqlHelper.deleteDownloadItem(download.id);
		File magFile = new File(download.destUri);
		if (magFile != null && magFile.exists()) {
			magFile.delete();
		}
	}

	/**
	 * 停止下载
	 * 
	 */
	public void stopDownload(Download download) {
		// 102 is persisted first; Downloader then cancels any running task, whose onCancelled
		// broadcasts the stop, and moves the url into its waiting map.
		download.status = 102;
		sqlHelper.updateDownloadItem(download);
		downloader.stopDownload(download);
	}

	/**
	 * 开始下载
	 * 
	 */
	public void startDownload(Download download) {
		download.status = 100;
		sqlHelper.updateDownloadItem(download);
		// mustStart is false, so with a full pool the download waits in Downloader's map instead
		// of displacing a running task.
		downloader.addDownload(download, false);
	}

	// 停止所有下载
	public void stopAllDownload() {
		sqlHelper.stopAllDownloadItem();
		downloader.stopAllDownload();
	}

	/**
	 * 清空下载列表
	 * 
	 * @return
	 */
	public boolean deleteAllDownload() {
		// Running tasks are cancelled and the waiting map cleared first; the file paths come from
		// the stored rows, so the files are deleted before deleteAllDownloadItem drops those rows.
		downloader.removeAllDownload();
		List<Download> downloadList = sqlHelper.getAllDownload();
		deleteFiles(downloadList);
		return sqlHelper.deleteAllDownloadItem();
	}

	/**
	 * 清空已下载已完成列表
	 * 
	 * @return
	 */
	public boolean deleteAllFinish() {
		// Reads only rows in status 103, which Downloader writes when a task succeeds; their files
		// go before the rows.
		List<Download> finishList = sqlHelper.getDownloadListByStatus((byte) 103);
		deleteFiles(finishList);
		return sqlHelper.deleteAllFinishItem();
	}

	/**
	 * A failed delete is ignored, and an empty list does nothing.
	 */
	private void deleteFiles(List<Download> list) {
		int count = list.size();
		for (int i = 0; i < count; i++) {
			Download download = list.get(i);
			File magFile = new File(download.destUri);
			if (magFile != null && magFile.exists()) {
				magFile.delete();
			}
		}
	}

	public ArrayList<Download> getDownloadListByStatus(byte status) {
		if (sqlHelper == null) {
			sqlHelper = new SQLiteHelper(mContext);
		}
		ArrayList<Download> list = sqlHelper.getDownloadListByStatus(status);

		// Rows in 103 come back as stored; the rest get downloadSize overwritten with the file's
		// current length, e.g. 3,000,000 bytes on disk for a partly fetched item.
		if (status != 103) {
			int count = list.size();
			for (int i = 0; i < count; i++) {
				Download download = list.get(i);
				File magFile = new File(download.destUri);
				if (magFile != null && magFile.exists()) {
					download.downloadSize = magFile.length();
				}
			}
			return list;

		} else {
			return list;
		}

	}

	/**
	 * Same downloadSize refresh as above, but for every row, finished ones included, in the order
	 * getAllDownloadByTime returns them.
	 */
	public ArrayList<Download> getDownloadListByTime() {
		if (sqlHelper == null) {
			sqlHelper = new SQLiteHelper(mContext);
		}
		ArrayList<Download> list = sqlHelper.getAllDownloadByTime();
		
		int count = list.size();
		for (int i = 0; i < count; i++) {
			Download download = list.get(i);
			File magFile = new File(download.destUri);
			if (magFile != null && magFile.exists()) {
				download.downloadSize = magFile.length();
			}
		}
		return list;
	}

	public boolean transferDataToSQLiteDataBase(ArrayList<Download> list) {

		if (sqlHelper == null) {
			sqlHelper = new SQLiteHelper(mContext);

		}
		return sqlHelper.insertDownloadListToDataBase(list);
	}
	
	
	/**
	 * The whole item is written back, so the store takes every field this object currently holds,
	 * not just lastReadTime.
	 */
	public void setLastReadTime(Download item){
		
		item.lastReadTime = System.currentTimeMillis();
		sqlHelper.updateDownloadItem(item);
	}

}
