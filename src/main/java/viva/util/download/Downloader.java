/*
 * Runs HTTP downloads as AsyncTasks, keeping normally at most five in mTaskPool and the rest in
 * mWaitingQueue, both keyed by url. addDownload starts a task while the pool has room and
 * otherwise parks the download, unless mustStart forces it in; removeDownload frees a slot and
 * pulls one waiting download into it. Each task resumes from the length of its destination file,
 * stores status changes through SQLiteHelper, and reports start, progress, stop, finish and error
 * by broadcast to DownloadMsgReceiver. On a mobile network whose preferred APN matches one of
 * three names, requests go through a fixed proxy.
 */
package viva.util.download;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;

import viva.tools.android.Log;
import viva.util.database.SQLiteHelper;

public class Downloader {
	private static final String TAG = Downloader.class.getName();

	private static final int MAX_TASK_SIZE = 5;

	private static final Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");
	/**
	 * Static, so the lookup of the most recently constructed Downloader applies to all instances.
	 */
	private static String sAPN = null;

	HashMap<String, DownloadTask> mTaskPool = new HashMap<String, DownloadTask>(MAX_TASK_SIZE);
	/**
	 * 100 is only the initial capacity; the map grows without limit.
	 */
	HashMap<String, Download> mWaitingQueue = new HashMap<String, Download>(100);

	private SQLiteHelper sqlHelper;

	private Context context;

	public Downloader(Context context, SQLiteHelper sqlHelper) {
		this.context = context;
		this.sqlHelper = sqlHelper;
		setAPNType();
	}

	public byte addDownload(Download download, boolean mustStart) {
		// Duplicates are found by url, not id; a url already running returns DOWNLOAD_EXIST and
		// changes nothing.
		boolean taskExist = mTaskPool.containsKey(download.url);
		if (taskExist) {
			Log.d(TAG, "repeat download," + download.url + "is downloading");
			return DownloadManager.DOWNLOAD_EXIST;
		}
		boolean waitingExist = mWaitingQueue.containsKey(download.url);
		// A free slot starts it at once, removing it from the waiting map if it was there.
		if (mTaskPool.size() < MAX_TASK_SIZE) {
			excuteDownloadTask(download, waitingExist);

		} else {
			// mustStart bypasses the limit, so the task joins the five already in the pool.
			if (mustStart) {
				stopDownload(download);
				// stopDownload has just put the url in the waiting map; the start takes it out.
				excuteDownloadTask(download, true);
			} else {
				// Without mustStart a full pool parks it; an existing waiting entry for the url is
				// kept as it is.
				if (!waitingExist) {
					mWaitingQueue.put(download.url, download);
				}
			}
		}
		return DownloadManager.SUCCESS;
	}

	private void excuteDownloadTask(Download download, boolean waitingExist) {

		File magFile = new File(download.destUri);
		if (magFile != null && magFile.exists() && download.filesize > 0) {
			// The start notice carries the share already on disk, e.g. 2,500,000 of 10,000,000
			// bytes gives 25; with no file or a filesize of 0 the stored percent is sent
			// unchanged.
			download.percent = (int) ((100 * magFile.length()) / download.filesize);
		}
		sendTaskNotice(download.id, (byte) 105, download.percent);

		DownloadTask task = new DownloadTask(download);
		// Pooled before execute so a repeated addDownload for the same url already sees it.
		mTaskPool.put(download.url, task);
		if (waitingExist) {
			mWaitingQueue.remove(download.url);
		}
		task.execute();
	}

	public void stopDownload(Download download) {
		DownloadTask task;
		task = mTaskPool.get(download.url);
		if (task != null) {
			// cancel(true) interrupts the worker, and copy's isCancelled check then ends the loop.
			task.cancel(true);
			mTaskPool.remove(download.url);
		}
		// Runs even when no task was found, so any stopped url can later be restarted by
		// triggerNextDownload.
		mWaitingQueue.put(download.url, download);
	}

	public void stopAllDownload() {

		if (!mTaskPool.isEmpty()) {
			int count;
			Set<String> urlSet = mTaskPool.keySet();
			count = urlSet.size();
			String[] urlArray = new String[count];
			// Urls are copied out first because stopDownload removes entries from mTaskPool, which
			// would break iteration over the live key set.
			urlSet.toArray(urlArray);
			for (int i = 0; i < count; i++) {
				String url = urlArray[i];
				if (url != null && mTaskPool.containsKey(url)) {
					stopDownload(mTaskPool.get(url).mDownload);

				}
			}
		}
	}

	public void removeAllDownload() {
		stopAllDownload();
		// Stopping moved each running download into the waiting map, so clearing it afterwards
		// leaves both maps empty.
		mWaitingQueue.clear();
	}

	public void removeDownload(Download download) {
		DownloadTask task;
		task = mTaskPool.get(download.url);
		if (task != null) {
			task.cancel(true);
			mTaskPool.remove(download.url);
		}
		mWaitingQueue.remove(download.url);
		// One waiting download starts if this removal left the pool under five.
		triggerNextDownload();
	}

	private void triggerNextDownload() {
		if (!mWaitingQueue.isEmpty() && mTaskPool.size() < MAX_TASK_SIZE) {
			// HashMap order is unspecified, so which waiting download starts next is not
			// first-come.
			String url = mWaitingQueue.keySet().iterator().next();
			if (mWaitingQueue.containsKey(url)) {
				Download download = mWaitingQueue.get(url);
				excuteDownloadTask(download, true);
			}
		}
	}

	private class DownloadTask extends AsyncTask<Integer, Integer, Boolean> {
		private static final int IO_BUFFER_SIZE = 8 * 1024;

		Download mDownload;

		public DownloadTask(Download download) {
			mDownload = download;
		}

		@Override
		protected Boolean doInBackground(Integer... params) {

			File file = new File(mDownload.destUri);
			long start = 0;
			if (!file.exists()) {
				try {
					file.createNewFile();
				} catch (IOException e) {
					Log.e(TAG, "I/O error,while create file:" + file.getAbsolutePath(), e);
				}
			} else {
				start = file.length();
				if (start >= mDownload.filesize) {
					Log.d(TAG, "File exists:" + file.getAbsolutePath());
					// A file at least filesize long counts as done with no request, and
					// onPostExecute reports it as finished.
					return true;
				}
			}

			HttpClient client = getHttpClient();
			// no active network
			if (client == null) {
				// false makes onPostExecute store and broadcast 104 and park the download in the
				// waiting map.
				return false;
			}
			HttpGet getRequest = new HttpGet(mDownload.url);
			// e.g. bytes=0- for a new file, bytes=4000000- after 4,000,000 stored bytes.
			getRequest.setHeader("Range", "bytes=" + start + "-");

			Log.e(TAG, "DownloadTask started,Range from:" + start);

			try {
				HttpResponse response = client.execute(getRequest);

				int statusCode = response.getStatusLine().getStatusCode();

				// Both 200 and 206 are accepted. A 206 body is appended after the existing bytes; a
				// 200 body is the whole file from a server that ignored Range, and replaces them.
				if (statusCode == HttpStatus.SC_OK) {
					start = 0;
				}
				if (statusCode != HttpStatus.SC_OK && statusCode != HttpStatus.SC_PARTIAL_CONTENT) {
					Log.e(TAG, "Error " + statusCode + ": " + mDownload);
					return false;

				} else {
					HttpEntity entity = response.getEntity();
					if (entity != null) {
						InputStream in = null;
						FileOutputStream fos = null;
						try {
							in = entity.getContent();
							long length = entity.getContentLength();
							// -1 means unknown length and keeps the stored filesize. Otherwise the
							// body's length follows the start, so the two make the whole file.
							if (length != -1) {
								// e.g. a 206 body of 6,000,000 bytes after 4,000,000 on disk gives
								// 10,000,000; a 200 body of 10,000,000 gives the same, since start
								// was reset.
								mDownload.filesize = start + length;
							}
							Log.d(TAG, "ContentLength:" + length + ",filesize:" + mDownload.filesize);
							// Storing 100 only once a body has arrived is what moves an item added
							// as 102 into the running state.
							mDownload.status = 100;
							sqlHelper.updateDownloadItem(mDownload);

							// Appends only when resuming; after a 200, start is 0 and the file is
							// truncated and rewritten from the start.
							fos = new FileOutputStream(file, start > 0);

							copy(in, fos, start);
						} finally {
							if (in != null) {
								in.close();
							}
							if (fos != null) {
								fos.close();
							}
							entity.consumeContent();
						}
					}
				}
			} catch (IOException e) {
				// The partial file stays, so the next attempt resumes after it.
				getRequest.abort();
				Log.e(TAG, "I/O error" + mDownload.url, e);
				return false;
			}
			return true;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		private void copy(InputStream in, OutputStream out, long range) throws IOException {
			byte[] b = new byte[IO_BUFFER_SIZE];
			int read;

			// total counts from the resume offset so the percent covers the whole file; sinceNotice
			// counts bytes since the last notice.
			int total = (int) range;
			int sinceNotice = 0;
			// send a progress notice roughly every 120 KB
			int noticeStep = 120 * 1024;
			while ((read = in.read(b)) != -1) {
				// On cancel the chunk just read is not written and no final 100 goes out;
				// onCancelled sends the stop instead.
				if (isCancelled()) {
					out.flush();
					Log.d("task isCancelled,loop break", "total:"+total);
					return;
				}
				out.write(b, 0, read);

				total += read;
				sinceNotice += read;
				// With 8 KB reads a notice goes out every 16 reads (131,072 > 122,880). The
				// percent uses long arithmetic, and goes out only while the size is known.
				if (sinceNotice > noticeStep && mDownload.filesize > 0) {
					sendTaskNotice(mDownload.id, (byte) 100, (int) (total * 100L / mDownload.filesize));
					sinceNotice = 0;
				}
			}
			out.flush();
			// Sent when the stream ends normally, after the last periodic notice.
			sendTaskNotice(mDownload.id, (byte) 100, 100);
			Log.d("readData finished", "total:"+total);
			return;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onPostExecute(Boolean result) {
			Log.d(TAG, "onPostExecute,download finished" + result + "==" + mDownload);
			if (result) {
				// Success removes the task, which may start a waiting download, before the row is
				// marked 103 and the finish broadcast sent.
				removeDownload(mDownload);
				mDownload.status = 103;
				sqlHelper.updateDownloadItem(mDownload);

				sendTaskNotice(mDownload.id, (byte) 103, 100);

			} else {
				// Failure goes through stopDownload, which keeps the download in the waiting map
				// and does not start another one in the freed slot.
				stopDownload(mDownload);
				mDownload.status = 104;
				sqlHelper.updateDownloadItem(mDownload);
				sendTaskNotice(mDownload.id, (byte) 104, 0);
			}
		}

		@Override
		protected void onCancelled() {
			Log.d(TAG, "DownloadTask onCancelled" + mDownload);
			// Only broadcasts the stop; stopDownload and removeDownload, the two callers of
			// cancel, have already taken the task out of the pool.
			sendTaskNotice(mDownload.id, (byte) 102, 0);
		}

	}

	private void sendTaskNotice(String vmagId, byte status, int progress) {
		Log.e("sendTaskNotice", "vmagId:" + vmagId + ",state:" + status + ",progress:" + progress);

		Intent it = new Intent(DownloadMsgReceiver.DOWNLOAD_ACTION);
		it.putExtra("vmag_id", vmagId);
		it.putExtra("state", status);
		// progress is attached only for 100 and 105, the two states the receiver reads it for.
		if (status == 100 || status == 105) {
			it.putExtra("progress", progress);
		}
		context.sendBroadcast(it);
	}

	private void setAPNType() {

		ContentResolver contentResolver = context.getContentResolver();
		Cursor cursor = contentResolver.query(PREFERRED_APN_URI, new String[] { "_id", "apn", "type" },
				null, null, null);

		if (cursor != null) {
			// Only the first row's apn column is used; an empty result clears sAPN, and a null
			// cursor leaves the previous value.
			cursor.moveToFirst();
			if (cursor.isAfterLast())
				sAPN = null;
			else {
				sAPN = cursor.getString(1);
			}
		}
	}

	private HttpClient getHttpClient() {
		// Built before the check; no active network turns it to null, and any failure while
		// checking is printed and the client returned without a proxy set.
		HttpClient client = new DefaultHttpClient();

		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info == null) {
				client = null;
			} else {

				HttpHost proxy = null;
				// WAP access points on mobile networks need the carrier proxy
				boolean isCmwap = (info.getTypeName().equalsIgnoreCase("MOBILE"))
						&& (null != sAPN)
						&& (sAPN.equalsIgnoreCase("cmwap") || sAPN.equalsIgnoreCase("uinwap") || sAPN
								.equalsIgnoreCase("3gwap"));
				if (isCmwap) {
					proxy = new HttpHost("10.0.0.172", 80);
				}
				// Set to null unless the WAP case matched, so other connections get no proxy.
				client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return client;
	}
}
