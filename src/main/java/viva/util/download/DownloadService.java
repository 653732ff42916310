/*
 * Android Service that takes download requests as started intents and handles them one at a time
 * on a background HandlerThread. onStart hands each intent's extras to ServiceHandler, which reads
 * a type byte and, for MSG_DOWNLOAD_ADD, puts the parcelable download into mUrlQueue unless an
 * equal item is already queued. DownloadTask is a resumable HTTP fetch that appends to destUri
 * from the file's current length and drops itself from mTaskPool when it completes or is
 * cancelled. Binding is not supported, as onBind returns null.
 */
package viva.util.download;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.concurrent.ArrayBlockingQueue;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DownloadService extends Service {
	private static final String TAG = DownloadService.class.getName();

	private static final int MAX_TASK_SIZE = 5;

	public static final byte MSG_DOWNLOAD_ADD = 1;
	public static final byte MSG_DOWNLOAD_STOP = 2;
	public static final byte MSG_DOWNLOAD_DELETE = 3;

	/**
	 * Tasks keyed by download url; removeDownload takes entries out by that key.
	 */
	HashMap<String, DownloadTask> mTaskPool = new HashMap<String, DownloadTask>();

	/**
	 * Bounded to 100 entries; ArrayBlockingQueue.add throws IllegalStateException once full.
	 */
	ArrayBlockingQueue<Download> mUrlQueue = new ArrayBlockingQueue<Download>(100);

	private volatile Looper mServiceLooper;
	private volatile ServiceHandler mServiceHandler;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		Log.d(TAG, "服务创建");

		// Every message runs in order on this one thread, so the contains check and add in
		// addDownload never interleave with another request.
		HandlerThread thread = new HandlerThread("DownloadService",
				Process.THREAD_PRIORITY_BACKGROUND);
		thread.start();

		mServiceLooper = thread.getLooper();
		mServiceHandler = new ServiceHandler(mServiceLooper);

		mTaskPool = new HashMap<String, DownloadTask>();
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "服务销毁");
		// Quitting ends the worker thread and drops messages not yet handled.
		mServiceLooper.quit();
		if (mTaskPool != null && !mTaskPool.isEmpty()) {
			mTaskPool.clear();
		}
		mTaskPool = null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// A sticky restart brings no intent, and so nothing to handle.
		if (intent == null) {
			return;
		}
		final Message msg = mServiceHandler.obtainMessage();
		// The start id travels in arg1 and the extras Bundle in obj, which handleMessage reads
		// back.
		msg.arg1 = startId;
		Bundle b = intent.getExtras();
		msg.obj = b;
		mServiceHandler.sendMessage(msg);
		Log.d(TAG, "服务开始" + startId);
	}

	private void addDownload(Download download, boolean mustStart) {

		// contains uses Download.equals, so what counts as a repeat depends on that type's
		// equality.
		boolean inList = mUrlQueue.contains(download);
		if (inList) {
			Log.d(TAG, "重复下载," + download.url + "已在下载任务列表里");
		} else {
			mUrlQueue.add(download);
		}
	}

	private void removeDownload(Download download) {
		mTaskPool.remove(download.url);
	}

	private final class ServiceHandler extends Handler {
		public ServiceHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			Log.d(TAG, "处理消息");
			Bundle arguments = (Bundle) msg.obj;
			// Expects a parcelable under download, a byte under type and, for adds, a boolean
			// under start; other type values do nothing.
			Download download = arguments.getParcelable("download");

			byte type = arguments.getByte("type");

			switch (type) {
			case MSG_DOWNLOAD_ADD:
				boolean start = arguments.getBoolean("start");
				addDownload(download, start);

				break;
			default:
			}
		}
	}

	private class DownloadTask extends AsyncTask<Integer, Integer, Void> {
		private static final int IO_BUFFER_SIZE = 4 * 1024;

		Download mDownload;

		public DownloadTask(Download download) {
			mDownload = download;
		}

		@Override
		protected Void doInBackground(Integer... params) {

			File file = new File(mDownload.destUri);
			// A directory at destUri ends the task before any request.
			if (file == null || file.isDirectory()) {
				return null;
			}
			if (!file.exists()) {
				try {
					// A failed create is only logged; length() then reports 0 and the fetch starts
					// from the beginning.
					file.createNewFile();
				} catch (IOException e) {
					Log.e(TAG, "I/O error,while create file:" + file.getAbsolutePath(), e);
				}
			}

			long start = file.length();
			// The resume offset is the byte count already on disk; e.g. 10,000 bytes against a
			// filesize of 10,000 means no request at all.
			if (start >= mDownload.filesize) {
				Log.d(TAG, "文件已下载完毕，不用重复下载" + file.getAbsolutePath());
				return null;
			}

			DefaultHttpClient client = new DefaultHttpClient();
			HttpGet getRequest = new HttpGet(mDownload.url);
			// Asks only for the remainder, e.g. bytes=4096- after 4,096 stored bytes.
			getRequest.setHeader("Range", "bytes=" + start + "-");
			try {
				HttpResponse response = client.execute(getRequest);

				int statusCode = response.getStatusLine().getStatusCode();

				// Any status other than 200 ends the task with just a log line.
				if (statusCode != HttpStatus.SC_OK) {
					Log.e(TAG, "Error " + statusCode + ": " + mDownload);
					return null;

				}

				HttpEntity entity = response.getEntity();
				if (entity != null) {
					InputStream in = null;
					FileOutputStream fos = null;
					try {
						in = entity.getContent();
						// Append mode places the new bytes after those already on disk.
						fos = new FileOutputStream(file, true);

						copy(in, fos);
					} finally {
						if (in != null) {
							in.close();
						}
						if (fos != null) {
							fos.close();
						}
						// Runs even when the copy fails, so the remaining response content is
						// released.
						entity.consumeContent();
					}
				}
			} catch (IOException e) {
				// The bytes already written stay on disk, so a later task resumes after them.
				getRequest.abort();
				Log.e(TAG, "I/O error" + mDownload.url, e);
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		private void copy(InputStream in, OutputStream out) throws IOException {
			byte[] b = new byte[IO_BUFFER_SIZE];
			int read;
			while ((read = in.read(b)) != -1) {
				// Checked once per 4 KB read; on cancel the chunk just read is dropped and what
				// was written is flushed.
				if (isCancelled()) {
					out.flush();
					break;
				}
				out.write(b, 0, read);
			}
			out.flush();
			return;
		}

		@Override
		protected void onPreExecute() {
			Log.d(TAG, "下载任务开始" + mDownload);
		}

		@Override
		protected void onPostExecute(Void result) {
			Log.d(TAG, "下载任务完成" + mDownload);
			// Completion here and cancellation in onCancelled both drop the task from mTaskPool.
			removeDownload(mDownload);
		}

		@Override
		protected void onCancelled() {
			removeDownload(mDownload);
			Log.d(TAG, "下载任务取消" + mDownload);
		}
	}
}
