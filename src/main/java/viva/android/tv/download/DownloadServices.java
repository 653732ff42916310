/*
 * A started service that downloads items in the background. invoke packs a DownloadItem into an
 * intent, and onStart unpacks it, creates a DownloadTask, keeps it in downloadTasks and runs it on
 * the thread pool. onDestroy cancels every kept task. Each task writes into a temp file, resuming
 * with an HTTP Range request when that file already exists, broadcasts progress under
 * ACTION_DOWNLOAD, and saves the item through the DAO. Status 3 both stops a task's read loop and
 * marks the item finished.
 */
package viva.android.tv.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Debug;
import android.os.IBinder;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import viva.android.tv.db.DAO;
import viva.android.tv.db.DAOFactory;
import viva.android.tv.utils.Utils;

public class DownloadServices extends Service {

	/**
	 * Action of the progress broadcast; its extras are "vmagid" and "percent".
	 */
	public static final String ACTION_DOWNLOAD = "download";

	/**
	 * Holds every task started by onStart so that onDestroy can cancel them; it is created in
	 * onCreate, which runs before any onStart.
	 */
	ArrayList<DownloadTask> downloadTasks;

	private Context mContext;

	@Override
	public IBinder onBind(Intent intent) {
		// Binding isn't supported; clients start the service through invoke.
		return null;
	}

	@Override
	public void onCreate() {
		if (downloadTasks == null) {

			downloadTasks = new ArrayList<DownloadTask>();

		}

		super.onCreate();
	}

	@Override
	public void onDestroy() {
		if (downloadTasks != null) {

			for (DownloadTask downTask : downloadTasks) {
				// cancel(true) also interrupts a running task, and its onCancelled then saves the
				// item.
				downTask.cancel(true);
			}
		}

		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The default onStartCommand calls onStart, which is where the download is started.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// A null intent, or one without a "downloaditem" extra, starts nothing.
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				DownloadItem downloaditem = (DownloadItem) bundle
						.getSerializable("downloaditem");
				if (downloaditem != null) {
					DownloadTask downTask = new DownloadTask(downloaditem,
							getApplicationContext());
					downloadTasks.add(downTask);
					// THREAD_POOL_EXECUTOR lets several downloads run at once instead of queuing
					// one after another.
					downTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			}
		}
		super.onStart(intent, startId);
	}

	/*
	 * 请求下载
	 */
	public static void invoke(Context context, DownloadItem downloadItem) {
		// The item travels as a Serializable under "downloaditem", the key onStart reads.
		Intent intent = new Intent();
		intent.setClass(context, DownloadServices.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("downloaditem", downloadItem);
		intent.putExtras(bundle);
		context.startService(intent);
	}

	public void saveDownloadTask() {
	}

	/**
	 * Downloads one item on a worker thread, then reports on the main thread through broadcasts,
	 * DAO updates and a toast.
	 */
	class DownloadTask extends AsyncTask<Void, Integer, Boolean> {

		private DownloadItem downloaditem;

		private Context context;
		DAO db;

		public DownloadTask(DownloadItem downloaditem, Context context) {
			this.downloaditem = downloaditem;
			this.context = context;
			this.db = DAOFactory.getDAO(context);
		}

		public DownloadItem getDownloaditem() {
			return downloaditem;
		}

		public void setDownloaditem(DownloadItem downloaditem) {
			this.downloaditem = downloaditem;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Stays false if any step throws; onPostExecute then shows the toast instead of
			// marking the item finished.
			boolean succeeded = false;
			try {
				URL myURL;
				HttpURLConnection conn = null;
				InputStream is;
				RandomAccessFile rsFile;
				byte[] buf = new byte[4096];
				int size = 0;
				int nowPercent;// 当前百分比
				// The item's folder is created before its temp file is made inside it.
				File file = Utils.getVmagFile(downloaditem.getVmagid());
				if (!file.exists()) {
					file.mkdirs();
				}
				int downSize = 0;
				File tempFile = Utils
						.getVmagTempFile(downloaditem.getVmagid());
				// With no temp file the download starts from zero; otherwise the else branch
				// resumes from the temp file's size.
				if (!tempFile.exists()) {
					myURL = new URL(downloaditem.getUrl());
					conn = (HttpURLConnection) myURL.openConnection();
					is = new BufferedInputStream(conn.getInputStream());
					tempFile.createNewFile();
					rsFile = new RandomAccessFile(tempFile, "rw");
					int percent = 0;

					// The total is stored so that a later resume can build its Range header and
					// percent from it.
					long length = conn.getContentLength();
					float totalSize = length;

					downloaditem.setLength(length);
					db.updateDownloadItem(downloaditem);
					// Reading stops at end of stream or when status becomes 3, which the loop
					// itself sets on reaching 100 percent.
					while ((size = is.read(buf)) != -1 && !(downloaditem.getStatus() == 3)) {
						rsFile.write(buf, 0, size);
						downSize += size;
						downloaditem.setDownloadedLength(downSize);
						// With 2048 of 8192 bytes written this is (2048 / 8192f) * 100 = 25.
						nowPercent = (int) ((downSize / totalSize) * 100);// 进度百分比

						// Only jumps of more than 5 points are broadcast. With 10 last published,
						// 15 is skipped and 16 is sent; 100 is always sent.
						if (nowPercent > percent) {// 百分比增长的时候更新通知与进度条
							downloaditem.setFinishPercent(nowPercent);
							if (nowPercent >= 100) {
								downloaditem.setStatus(3);
								publishProgress(nowPercent);
								percent = nowPercent;
							} else {
								// 当百分比变化大于5%才执行publishProgress
								if (nowPercent - percent > 5) {
									publishProgress(nowPercent);
									percent = nowPercent;
								}

							}

						}

					}
					conn.disconnect();
					// The temp file is renamed as soon as the loop stops, whether by end of stream
					// or by status 3.
					tempFile.renameTo(Utils.renameFile(downloaditem.getVmagid()));
					is.close();
					rsFile.close();
					db.updateDownloadItem(downloaditem);
				} else {
					// 取文件长度继续下载

					myURL = new URL(downloaditem.getUrl());
					conn = (HttpURLConnection) myURL.openConnection();
					// The stored item supplies the total length recorded on the first attempt and
					// the last saved percent.
					DownloadItem localItem = db.getDownloadItem(downloaditem
							.getVmagid());
					downSize = (int) localItem.getDownloadedLength();
					rsFile = new RandomAccessFile(tempFile, "rw");
					rsFile.seek(tempFile.length());
					int percent = localItem.getFinishPercent();
					
					// The temp file's size replaces the stored count, because writing resumes at
					// the file's end.
					downSize = (int) tempFile.length();
					long length = localItem.getLength();
					// With downSize 1000 and length 5000 this sends "bytes=1000-4999". The percent
					// uses the stored length as the total.
					conn.setRequestProperty("Range", "bytes=" + downSize + "-"
							+ (length - 1));// 设置range，即断点续传
					is = new BufferedInputStream(conn.getInputStream());
					// A server that ignores the range sends the whole file: start over.
					if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
						// setLength(0) also pulls the file pointer back to 0, so the full body
						// overwrites the file from the start.
						rsFile.setLength(0);
						downSize = 0;
					}

					float totalSize = length;

					// The same loop, percent and broadcast rules as the first download.
					while ((size = is.read(buf)) != -1 && !(downloaditem.getStatus() == 3)) {
						
						rsFile.write(buf, 0, size);
						downSize += size;
						downloaditem.setDownloadedLength(downSize);
						nowPercent = (int) ((downSize / totalSize) * 100);// 进度百分比

						if (nowPercent > percent) {// 百分比增长的时候更新通知与进度条
							downloaditem.setFinishPercent(nowPercent);
							if (nowPercent >= 100) {
								downloaditem.setStatus(3);
								publishProgress(nowPercent);
								percent = nowPercent;
							} else {
								// 当百分比变化大于5%才执行publishProgress
								if (nowPercent - percent > 5) {
									publishProgress(nowPercent);
									percent = nowPercent;
								}

							}

						}

					}
					conn.disconnect();
					tempFile.renameTo(Utils.renameFile(downloaditem.getVmagid()));
					is.close();
					rsFile.close();
					db.updateDownloadItem(downloaditem);
				}
				succeeded = true;
			} catch (Exception e) {
				e.printStackTrace();
				Debug.stopMethodTracing();
			}
			return succeeded;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

			// Runs on the main thread. It sends the broadcast, then saves the item so that the
			// stored percent follows the one just broadcast.
			Intent intent = new Intent(ACTION_DOWNLOAD);
			intent.putExtra("vmagid", downloaditem.getVmagid());
			intent.putExtra("percent", values[0]);

			DownloadServices.this.sendBroadcast(intent);
			db.updateDownloadItem(downloaditem);
			super.onProgressUpdate(values);
		}

		@Override
		protected void onCancelled() {
			// Saves how far the item got when the task is cancelled, for example by onDestroy.
			db.updateDownloadItem(downloaditem);
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Boolean result) {

			// Success sets status 3 and saves again; any exception in doInBackground leads to the
			// toast instead.
			if (result) {
				downloaditem.setStatus(3);
				db.updateDownloadItem(downloaditem);
			} else {
				Toast.makeText(getApplicationContext(), "网络连接出问题啦，请检查连接是否正确",
						Toast.LENGTH_LONG).show();
			}
			super.onPostExecute(result);
		}

	}

}
