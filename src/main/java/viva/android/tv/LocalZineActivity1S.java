/*
 * Shows locally stored magazines in a grid. FavorTask reads download items from the DAO off the UI
 * thread, and getFavorSuccess replaces the MagViewAnimator's content with a new GridView bound to
 * them and stores the list in mDownloadList. A click opens an item whose finish percent is at
 * least 100 through getRead. The menu key offers to delete the selected item, and deleteDownload
 * removes it from the database, the list and storage before rebuilding the grid. No receiver is
 * registered here, so the grid changes only when it is rebuilt.
 */
package viva.android.tv;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import java.io.File;
import java.util.List;

import viva.android.tv.adapter.DownloadItemAdapter;
import viva.android.tv.db.DAO;
import viva.android.tv.db.DAOFactory;
import viva.android.tv.download.DownloadItem;
import viva.android.tv.views.MagViewAnimator;
import viva.vplayer.FileUtil;
import viva.vplayer.MagReadActivity;

public class LocalZineActivity1S extends VMagApp {

	Button mButtonBack;

	Button mButtonEdit;

	List<DownloadItem> mDownloadList;
	MagViewAnimator magListContainer;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Log.d("Local1S", "local");
		setContentView(R.layout.localzine);
		// The container is looked up here, and getFavorSuccess looks it up again before each
		// rebuild.
		magListContainer = ((MagViewAnimator) findViewById(R.id.localzine_content_download));
		initButtons();
		
		new FavorTask().execute(0);

		
	}

	/**
	 * No exception is caught, so a context that is not an Activity throws at the cast after the
	 * activity has already been started.
	 */
	public static void invoke(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, LocalZineActivity1S.class);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.fade, R.anim.hold);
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
	}


	

	/**
	 * Deletes from the database, then the list, then the files, and rebuilds the grid from the
	 * shortened list.
	 */
	public void deleteDownload(DownloadItem di) {
		DAO dao = DAOFactory.getDAO(this);
		dao.deleteDownloadItem(di);
		mDownloadList.remove(di);
		FileUtil.deleteMagazine(di.getVmagid());
		getFavorSuccess(mDownloadList);
	}
	/**
	 * Opens <magazine path>/<vmagid>/<vmagid>.vmag if present; otherwise it uses the launching
	 * intent's "magpath" extra as both the "path" extra and the data.
	 */
	private void getRead(String vmagid) {
		Intent intent = new Intent();
		intent.setClass(LocalZineActivity1S.this, MagReadActivity.class);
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
			// On a null result only an error is logged and the grid stays empty.
			if (list != null) {
				viva.tools.android.Log.d("list_size", list.size() + "");
				getFavorSuccess(list);
			} else {
				viva.tools.android.Log.e("app", "list is null");
			}
		}
	}

	/**
	 * A null list is ignored; otherwise each call clears the container and adds one new grid with
	 * a new adapter and new listeners.
	 */
	private void getFavorSuccess(List<DownloadItem> list) {
		if (list != null) {
			
			 magListContainer = ((MagViewAnimator) findViewById(R.id.localzine_content_download));
			

			magListContainer.removeAllViews();

			mDownloadList = list;
			viva.tools.android.Log.d("app","获取收藏列表"+ mDownloadList.size());
			final GridView gd = (GridView) View.inflate(this, R.layout.grid_maglist, null);
			DownloadItemAdapter diAdapter;
			
			diAdapter = new DownloadItemAdapter(this, mDownloadList);

			gd.setAdapter(diAdapter);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			magListContainer.addView(gd, params);
			viva.tools.android.Log.d("tianjiawancheng","tianjiawancheng");
			gd.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapter,
						View view, int position, long id) {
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
						new AlertDialog.Builder(LocalZineActivity1S.this)
								.setMessage(R.string.delete_download)
								.setPositiveButton(R.string.comfirm,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// Acts on the item selected when the dialog is
												// confirmed; with no selection nothing is deleted.
												int i = gd.getSelectedItemPosition();
												if (i != AdapterView.INVALID_POSITION)
													deleteDownload(mDownloadList.get(i));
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
						// Consumes only the menu key's release so other keys keep their grid
						// behavior.
						return true;
					}
					return false;
				}
			});
			gd.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> adapter, View view,
						int position, long id) {
					final DownloadItem di = mDownloadList.get((int) id);
					Log.i("dididi", "" + di.getStatus());
					// A finish percent below 100 shows the wait toast instead of opening the item.
					if(mDownloadList.get(position).getFinishPercent()>=100){
						getRead(mDownloadList.get(position).getVmagid());
					}
					else{
						Toast.makeText(LocalZineActivity1S.this,
								"请在..杂志下载完成后,再进行阅读", Toast.LENGTH_LONG).show();
					}
					
					
					
				}
			});
		}
	}

	}
