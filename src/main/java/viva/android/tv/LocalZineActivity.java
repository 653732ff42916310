/*
 * Shows the user's locally stored magazines in a grid, opens a finished one in MagReadActivity,
 * deletes one from the menu key, and adds or deletes server-side bookmarks. onCreate starts
 * FavorTask, which loads download items from the DAO off the UI thread; getFavorSuccess then
 * replaces the MagViewAnimator's content with a fresh GridView and keeps the list in
 * mDownloadList. DownloadReceiver turns "download" broadcasts into downloadCallback, which updates
 * the matching item's percent and refreshes that grid's adapter. Bookmarks take a static path:
 * addOrDeleteBookMark checks the shared static mBookmarkList, AddOrDeleteBookMardTask posts the
 * request, and showBookMarkMessage toasts the outcome and updates that cache.
 */
package viva.android.tv;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import org.apache.http.client.methods.HttpPost;
import org.xmlpull.v1.XmlPullParser;

import viva.android.tv.adapter.DownloadItemAdapter;
import viva.android.tv.db.DAO;
import viva.android.tv.db.DAOFactory;
import viva.android.tv.download.DownloadItem;
import viva.android.tv.download.DownloadServices;
import viva.android.tv.http.HttpHelper;
import viva.android.tv.http.ParserHelper;
import viva.android.tv.http.RequestManager;
import viva.android.tv.item.Bookmark;
import viva.android.tv.item.UserInfo;
import viva.android.tv.views.MagViewAnimator;
import viva.tools.android.Log;
import viva.vplayer.FileUtil;
import viva.vplayer.MagReadActivity;

public class LocalZineActivity extends VMagApp {

	public static final String TAG = LocalZineActivity.class.getName();
	/**
	 * Function codes sent with a bookmark request, "0" to add and "1" to delete; onPostExecute
	 * also compares the server's "card" reply to "0" to decide success.
	 */
	public static final String SADDBOOKMARK = "0";
	public static final String SDELETEBOOKMARK = "1";
	public static final int SGRIDCOUNT = 12;
	Button mButtonBack;

	Button mButtonEdit;

	List<DownloadItem> mDownloadList;

	/**
	 * Mode flag read by edit (acts only when 0) and downloadCallback (skips updates when 1); it
	 * starts at 0.
	 */
	byte mStatus;

	DownloadReceiver mReceiver;

	private ProgressDialog mLoadingDialog;
	/**
	 * Static, so one cache is shared by every instance and by the static bookmark methods; it
	 * stays null until setBookMarkList is called.
	 */
	private static List<Bookmark> mBookmarkList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.localzine);

		initButtons();

		// The grid is built only in FavorTask.onPostExecute, so mDownloadList is null until the
		// load finishes.
		new FavorTask().execute(0);

		// Progress broadcasts with action "download" reach downloadCallback; this registration
		// must be paired with the unregister in onDestroy.
		mReceiver = new DownloadReceiver();
		registerReceiver(mReceiver, new IntentFilter("download"));

		Toast.makeText(this, R.string.localzine_tip, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onDestroy() {
		// The download service is stopped on leaving only when offline; continueDownload starts
		// downloads only when online.
		if (!UserInfo.isOnline) {
			stopService(new Intent(this, DownloadServices.class));
		}
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		closeLoadingDialog();
		super.onStop();
	}

	private void initButtons() {

		mButtonBack = (Button) findViewById(R.id.localzine_button_back);
		mButtonBack.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Finishes this screen, then calls ActivityManager.restartPackage for this app's
				// own package.
				finish();  
				ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);   
				am.restartPackage(getPackageName());  
			}
		});

		mButtonEdit = (Button) findViewById(R.id.localzine_button_edit);
		mButtonEdit.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				edit();
			}
		});
	}

	/**
	 * Does nothing when no user is logged in. It scans the cached bookmarks for one with both the
	 * same articleid and vmagid; a match with any function other than "1" only toasts that it
	 * exists. Otherwise it sends the request. Example: function "0" for a cached pair gives a
	 * toast only, while function "1" sends the request whether or not the pair is cached.
	 */
	public static void addOrDeleteBookMark(String vmagid, String articleid,
			String function, Context context) {
		boolean exist = false;
		if (UserInfo.getCurrentUser() != null) {
			if (getBookMarkList() != null) {
				int count = getBookMarkList().size();
				for (int i = 0; i < count; i++) {
					if (getBookMarkList().get(i).getArticleid()
							.equals(articleid)
							&& getBookMarkList().get(i).getVmagid()
									.equals(vmagid)) {
						exist = true;
					}
				}
			}
			if (exist && !SDELETEBOOKMARK.equals(function))
				Toast.makeText(context, R.string.bookmark_exist,
						Toast.LENGTH_LONG).show();
			else 
				new AddOrDeleteBookMardTask(function, context, vmagid, articleid)
						.execute(RequestManager.addBookMarkRequest(
								UserInfo.getCurrentUser().getUserId(),
								UserInfo.getCurrentUser().getSessionId(),
								vmagid, articleid, String.valueOf(function)));
		}
	}

	/**
	 * Picks one of four toasts from the function and the outcome; an add success appends the item
	 * through addBookMarkElement, which ignores it while the cache is null.
	 */
	private static void showBookMarkMessage(Context context, String function,
			boolean successfull, Bookmark item) {
		// Only a success changes the cache. Any function other than "0" or "1" shows
		// nothing.
		if (SADDBOOKMARK.equals(function)) {
			if (successfull) {
				Toast.makeText(context, R.string.add_bookmark_succesfull,
						Toast.LENGTH_LONG).show();
				LocalZineActivity.addBookMarkElement(item);
			} else {
				Toast.makeText(context, R.string.add_bookmark_fail,
						Toast.LENGTH_LONG).show();
			}
		} else if (SDELETEBOOKMARK.equals(function)) {
			if (successfull) {
				Toast.makeText(context, R.string.delete_bookmark_successfull,
						Toast.LENGTH_LONG).show();
				// The deleted bookmark leaves the cache, so it can be added again.
				for (int i = 0; mBookmarkList != null && i < mBookmarkList.size(); i++) {
					if (mBookmarkList.get(i).getArticleid().equals(item.getArticleid())
							&& mBookmarkList.get(i).getVmagid().equals(item.getVmagid()))
						mBookmarkList.remove(i--);
				}
			} else {
				Toast.makeText(context, R.string.delete_bookmark_fail,
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Keeps the request's ids so that onPostExecute can build the Bookmark used to update the
	 * cache, and the caller's context for the toasts.
	 */
	private static class AddOrDeleteBookMardTask extends
			AsyncTask<HttpPost, String, XmlPullParser> {

		private String function;
		private Context context;
		private String vmagid;
		private String articleid;

		public AddOrDeleteBookMardTask(String function, Context context,
				String vmagid, String articleid) {
			this.function = function;
			this.context = context;
			this.vmagid = vmagid;
			this.articleid = articleid;
		}

		@Override
		protected XmlPullParser doInBackground(HttpPost... params) {
			XmlPullParser parser = null;
			// Any exception from the request is caught and leaves the parser null, so
			// onPostExecute reports it as a failure.
			try {
				parser = HttpHelper.getXML(params[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return parser;
		}

		@Override
		protected void onPostExecute(XmlPullParser result) {
			String remessage = ParserHelper.getReturnString(result,
					"card");
			Bookmark item = null;
			// A null "card" value, from no reply or none found, reports failure with a null item.
			if (remessage == null) {
				showBookMarkMessage(context, function, false, item);
			} else {

				Bookmark item1 = new Bookmark();
				item1.setArticleid(articleid);
				item1.setVmagid(vmagid);
				// Only a "card" value of "0" counts as success; any other value reports failure
				// for the same ids.
				if (SADDBOOKMARK.equals(remessage)) {
					showBookMarkMessage(context, function, true, item1);

				} else {
					showBookMarkMessage(context, function, false, item1);
				}
				super.onPostExecute(result);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	/**
	 * Removes the item from the database, then the in-memory list, then its files, and rebuilds
	 * the grid from the shortened list.
	 */
	public void deleteDownload(DownloadItem di) {
		DAO dao = DAOFactory.getDAO(this);
		dao.deleteDownloadItem(di);
		mDownloadList.remove(di);
		FileUtil.deleteMagazine(di.getVmagid());
		getFavorSuccess(mDownloadList);
	}

	/**
	 * A null list is ignored. Otherwise the container is cleared and one new GridView with a new
	 * adapter is added, so each call replaces the grid, its adapter and its listeners.
	 */
	private void getFavorSuccess(List<DownloadItem> list) {
		if (list != null) {
			MagViewAnimator magListContainer;

				magListContainer = ((MagViewAnimator) findViewById(R.id.localzine_content_download));

			magListContainer.removeAllViews();

			mDownloadList = list;
			Log.d("app","获取收藏列表"+ mDownloadList.size());
			final GridView gd = (GridView) View.inflate(this,
					R.layout.grid_maglist, null);
			DownloadItemAdapter diAdapter;

			diAdapter = new DownloadItemAdapter(this, mDownloadList);

			gd.setAdapter(diAdapter);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			magListContainer.addView(gd, params);
			Log.d("tianjiawancheng","tianjiawancheng"); 
			gd.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> adapter, View view,
						int position, long id) {
					final DownloadItem di = mDownloadList.get((int) id);
					getRead(di.getVmagid());
				}
			});

			// Menu key asks whether to delete the selected download
			gd.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_MENU
							&& event.getAction() == KeyEvent.ACTION_UP) {
						new AlertDialog.Builder(LocalZineActivity.this)
								.setMessage(R.string.delete_download)
								.setPositiveButton(R.string.comfirm,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// Uses the item selected when the dialog is
												// confirmed; with no selection the position is
												// INVALID_POSITION and nothing is deleted.
												int i = gd
														.getSelectedItemPosition();
												if (i != AdapterView.INVALID_POSITION)
													deleteDownload(mDownloadList
															.get(i));
											}

										})
								.setNegativeButton(R.string.cancel,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {

											}
										}).show();
						// Consumes only the menu key's release; every other key returns false so
						// the grid handles it as usual.
						return true;
					}
					return false;
				}
			});
			// Opens an item only once its finish percent reaches 100, via getRead1; 99 gives the
			// wait toast.
			gd.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> adapter, View view,
						int position, long id) {
					final DownloadItem di = mDownloadList.get((int) id);
					android.util.Log.i("dididi", "" + di.getStatus());
					if (mDownloadList.get(position).getFinishPercent() >= 100) {
						getRead1(mDownloadList.get(position).getVmagid());
					} else {
						Toast.makeText(LocalZineActivity.this,
								"请在杂志下载完成后,再进行阅读", Toast.LENGTH_LONG).show();
					}
				}
			});
		}
	}

	private void readZine(String vmagid, String articleid) {
	}

	/**
	 * Runs only when the user is online and a network is available; each item whose status is not
	 * 3 is handed to DownloadServices.
	 */
	private void continueDownload(List<DownloadItem> list) {

		if (UserInfo.isOnline) {
			if (!detect(this)) {
				return;
			}

			if (list != null) {
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i).getStatus() != 3) {
						DownloadServices.invoke(this, list.get(i));
					}
				}
			}
		}
	}

	/**
	 * In mode 0 with a non-empty list, flips the editable flag of the adapter on the GridView
	 * currently shown and invalidates it so every cell redraws; mode 1 and other values do
	 * nothing.
	 */
	protected void edit() { 
		switch (mStatus) {  
		case 0:
			if (mDownloadList != null && !mDownloadList.isEmpty()) {
				ViewAnimator magListContainer = ((ViewAnimator) findViewById(R.id.localzine_content_download));
				DownloadItemAdapter diAdapter = (DownloadItemAdapter) ((GridView) magListContainer
						.getCurrentView()).getAdapter();
				diAdapter.setEditable(!diAdapter.isEditable());
				diAdapter.notifyDataSetInvalidated();
			}
			break;

		case 1:
			break;
		}
	}

	/**
	 * The activity is started before the cast, so a context that is not an Activity still opens
	 * the screen; the resulting exception, like any other, is swallowed.
	 */
	public static void invoke(Context context) {
		try {

					Intent intent = new Intent();
					intent.setClass(context, LocalZineActivity.class);
					context.startActivity(intent);
					((Activity) context).overridePendingTransition(R.anim.fade,
							R.anim.hold);
		} catch (Exception e) {
		}
	}

	class DownloadReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String vmagid = intent.getExtras().getString("vmagid");
			// A missing "percent" extra reads as 0.
			int percent = intent.getExtras().getInt("percent");

			downloadCallback(vmagid, percent);
		}
	}

	/**
	 * Ignored in mode 1 or when no listed item has this vmagid. Setting the percent and notifying
	 * the adapter redraws that cell, and once it reaches 100 the item-click check lets it open.
	 */
	void downloadCallback(String vmagid, int percent) {
		if (mStatus != 1) {
			DownloadItem di = getDownloadListItem(vmagid);

			if (di != null) {
				ViewAnimator magListContainer = ((ViewAnimator) findViewById(R.id.localzine_content_download));
				DownloadItemAdapter diAdapter = (DownloadItemAdapter) ((GridView) magListContainer
						.getCurrentView()).getAdapter();

				di.setFinishPercent(percent);
				diAdapter.notifyDataSetChanged(); 
			}
		}
	}

	/**
	 * Linear scan that returns the first item whose vmagid matches; null for a null id, no list
	 * yet or no match.
	 */
	public DownloadItem getDownloadListItem(String vmagid) {
		if (vmagid == null || mDownloadList == null)
			return null;

		Iterator<DownloadItem> iterator = mDownloadList.iterator();
		DownloadItem di;
		while (iterator.hasNext()) {
			di = iterator.next();
			if (vmagid.equals(di.getVmagid())) {
				return di;
			}
		}
		return null;

	}

	private class FavorTask extends
			AsyncTask<Integer, String, List<DownloadItem>> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected List<DownloadItem> doInBackground(Integer... args) {
			return DAOFactory.getDAO(
					getApplicationContext()).getAllDownloadItem((byte) 3);
		}

		@Override
		protected void onProgressUpdate(String... args) {
		}

		@Override
		protected void onPostExecute(List<DownloadItem> list) {
			// On a null result only an error is logged and no grid is built.
			if (list != null) {
				Log.d("list_size", list.size() + "");
				getFavorSuccess(list);
			} else {
				Log.e("app", "list is null");

			}
		}
	}

	/**
	 * Creates one dialog lazily and reuses it; it is shown only if hidden, so repeated calls never
	 * stack dialogs.
	 */
	private void startLoadingDialog() {
		if (mLoadingDialog == null) {
			mLoadingDialog = new ProgressDialog(this);
		}

		mLoadingDialog.setMessage(getResources().getString(
				R.string.data_is_loading));
		if (!mLoadingDialog.isShowing()) {
			mLoadingDialog.show();
		}
	}

	private void closeLoadingDialog() {
		if (mLoadingDialog != null) {
			if (mLoadingDialog.isShowing()) {
				mLoadingDialog.dismiss();
			}
		}
	}

	public static List<Bookmark> getBookMarkList() {
		return mBookmarkList;
	}

	public static void setBookMarkList(List<Bookmark> mBookMarkList) {
		LocalZineActivity.mBookmarkList = mBookMarkList;
	}

	/**
	 * Adds are dropped while the cache is null, so setBookMarkList must run first for additions to
	 * be kept.
	 */
	public static void addBookMarkElement(Bookmark item) {
		if (mBookmarkList != null) {
			LocalZineActivity.mBookmarkList.add(item);
		}
	}

	/**
	 * True only when an active network exists and reports isAvailable; a missing
	 * ConnectivityManager gives false.
	 */
	private boolean detect(Context context) {
		boolean hasConnectedNetwork = false;
		ConnectivityManager cm = (ConnectivityManager) context
				.getApplicationContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);

		if (cm != null) {
			NetworkInfo net = cm.getActiveNetworkInfo();

			if (net != null && net.isAvailable()) {
				hasConnectedNetwork = true;
			}
		}
		return hasConnectedNetwork;
	}

	private void showReadBookMarkFail() {
		new AlertDialog.Builder(this).setMessage(R.string.get_bookmark_fail)
				.setPositiveButton(R.string.comfirm,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();
	}

	/**
	 * Prefers <magazine path>/<vmagid>/<vmagid>.vmag, so vmagid "123" gives .../123/123.vmag.
	 * Without that file it falls back to the launching intent's "magpath" extra, passed as both
	 * the "path" extra and the data.
	 */
	private void getRead(String vmagid) {
		Intent intent = new Intent();
		intent.setClass(LocalZineActivity.this, MagReadActivity.class);
		File file = new File(FileUtil.getMagazinePath() + "/" + vmagid + "/"
				+ vmagid + ".vmag");
		final Bundle b = getIntent().getExtras();
		if (file.exists()) {
			intent.setData(Uri.parse(file.getAbsolutePath()));
		} else if (b == null) {
			// Opened through invoke, there is no "magpath" to fall back on.
			Toast.makeText(getBaseContext(), "下载文件不存在或已经被移除",
					Toast.LENGTH_LONG).show();
			return;
		} else {
			intent.putExtra("path", b.getString("magpath"));
			intent.setData(Uri.parse(b.getString("magpath")));
		}
		startActivity(intent);
	}

	/**
	 * Uses the same file path with no fallback and also passes the vmagid extra; a missing file
	 * gives a toast.
	 */
	private void getRead1(String vmagid) {
		Intent intent = new Intent();
		intent.setClass(LocalZineActivity.this, MagReadActivity.class);
		File file = new File(FileUtil.getMagazinePath() + "/" + vmagid + "/"
				+ vmagid + ".vmag");
		if (file.exists()) {
			intent.setData(Uri.parse(file.getAbsolutePath()));
			intent.putExtra("vmagid", vmagid);
			startActivity(intent);
		} else {
			Toast.makeText(getBaseContext(), "下载文件不存在或已经被移除",
					Toast.LENGTH_LONG).show();
		}
	}
}
