/*
 * Logs the user in, loads the home page data and runs a TV-style tabbed magazine browser over it.
 * onCreate shows the splash layout and starts LoginTask. A successful login leads, through the
 * version check, to three parallel requests: home page, subscription list and bookmarks. Only the
 * parsed home page switches the screen to the home layout; after that, each tab button rebuilds
 * the shared MagViewAnimator and tags it so receivers and callbacks know which grid is showing.
 * State is shared through static fields (mOrderList, UserInfo.currentUser) and through
 * M_Application (mHomepage, mRankList). Both broadcast receivers are registered in onCreate and
 * unregistered in onDestroy.
 */
package viva.android.tv;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.URLUtil;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.xmlpull.v1.XmlPullParser;

import viva.android.tv.adapter.CategoryAdapter;
import viva.android.tv.adapter.DownloadItemAdapter;
import viva.android.tv.adapter.HotArtcileAdapter;
import viva.android.tv.adapter.MagItemAdapter;
import viva.android.tv.db.DAO;
import viva.android.tv.db.DAOFactory;
import viva.android.tv.download.DownloadItem;
import viva.android.tv.download.DownloadServices;
import viva.android.tv.http.BitmapConsumer;
import viva.android.tv.http.BitmapHelper;
import viva.android.tv.http.HttpHelper;
import viva.android.tv.http.ParserHelper;
import viva.android.tv.http.RequestManager;
import viva.android.tv.item.AdItem;
import viva.android.tv.item.MagItem;
import viva.android.tv.item.UserInfo;
import viva.android.tv.task.GetZineTask;
import viva.android.tv.views.AdViewFilpper;
import viva.android.tv.views.MagViewAnimator;
import viva.android.tv.views.MyShelf;
import viva.android.tv.views.Splash;
import viva.vplayer.FileUtil;
import viva.vplayer.MagReadActivity;

public class HomePageActivity extends VMagApp {
	/**
	 * Key of the int extra read into current_type in onCreate: 0 or TYPE_NEWEST opens the latest
	 * tab, TYPE_CAG the category tab and TYPE_SHELF the download shelf.
	 */
	public final static String init_type = "type";
	public static final int TYPE_CAG = 2;
	public static final int TYPE_NEWEST = 1;
	public static final int TYPE_SHELF = 3;
	/**
	 * Action of the broadcast handled by RefreshShelfBD, which redraws the order grid only while
	 * that grid is on screen.
	 */
	static final String ACTION_REFRESH_SHELF = "refresh gridview";
	public final static String TAG = HomePageActivity.class.getName();
	/**
	 * Static, so every instance and any caller of the static helpers below share one list. It is
	 * null until GetMyOrderFirstTast or getMyOrderSuccess assigns it, and the add and delete
	 * helpers do nothing while it is null.
	 */
	public static ArrayList<MagItem> mOrderList;
	private LinearLayout homeShelfTop;
	DownloadReceiver mReceiver;
	BroadcastReceiver refreshReceiver;
	/**
	 * When true, dispatchKeyEvent swallows the MENU key. Every tab handler except resetDownload
	 * sets it, so MENU reaches the download grid's delete dialog and nothing else.
	 */
	boolean consumeMenuKey = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only logs the key and the launch type; handling is left to the superclass.
		Log.e(getClass().getSimpleName(), keyCode + "current_type="
				+ current_type);
		return super.onKeyDown(keyCode, event);
	}

	public int current_type;

	public static ArrayList<MagItem> getOrderList() {
		return mOrderList;
	}

	public static void setOrderList(ArrayList<MagItem> l) {
		mOrderList = l;
	}

	/**
	 * Returns true whenever the list exists, with no duplicate check, so adding an item that is
	 * already present appends a second copy.
	 */
	public static boolean addOrderListElement(MagItem element) {
		boolean hasOrdered = false;
		if (mOrderList != null) {
			mOrderList.add(element);
			hasOrdered = true;
		}

		return hasOrdered;
	}

	/**
	 * The result of remove is ignored, so true means only that the list existed, not that the item
	 * was found. Matching relies on MagItem's equals.
	 */
	public static boolean deleteOrderListElement(MagItem element) {
		boolean res = false;
		if (mOrderList != null) {
			mOrderList.remove(element);
			res = true;
		}
		return res;
	}

	/**
	 * Compares vmagids with equals on each item and stops at the first match. If the list has not
	 * loaded yet, the button label is left as it is.
	 */
	public static void checkIsOrdered(Button order, String currentVmagid) {
		if (getOrderList() != null) {
			int size = getOrderList().size();
			boolean isorder = false;
			for (int i = 0; i < size; i++) {
				if (getOrderList().get(i).getVmagid().equals(currentVmagid)) {
					isorder = true;
					break;
				}
			}
			if (isorder) {
				order.setText(R.string.cancel_order_string);
			} else {
				order.setText(R.string.order_string);
			}
		}
	}

	/**
	 * Its tag string records which tab's content it holds. RefreshShelfBD, downloadCallback and
	 * the reset handlers read the tag before touching its children.
	 */
	MagViewAnimator mMagListContainer;
	private MagItemAdapter mOrderAdapter;
	private MagItemAdapter mLeastAdapter;
	private HotArtcileAdapter mHotArticleAdapter;
	private MagItemAdapter mRankAdapter;
	ProgressDialog mProgressDialog;
	M_Application application;

	private RelativeLayout adContainer;
	Splash mSplashView;
	/*
	 * 最新 分类 排行榜 杂志架
	 */

	Button mOrderButton;
	Button mLatestButton;
	Button mCategoryButton;
	Button mRankButton;

	AdViewFilpper mHomepageAdZone;
	Button mDownloadButton;
	Button mAboutButton;
	List<DownloadItem> mDownloadList;
	/**
	 * Saved on state save. Values written by the tab handlers: 0 order, 1 latest, 2 category, 3
	 * rank, 4 download, 5 about.
	 */
	public int tabState = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Subclass setup runs first, and the file root path is set before any magazine or cache
		// path is used.
		super.onCreate(savedInstanceState);
		application = (M_Application) getApplicationContext();
		FileUtil.setRootPath(getApplicationContext());
		// requestWindowFeature must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash);
		// Read here but used only later, in initHomePage, once the home page has arrived.
		current_type = getIntent().getIntExtra(init_type, 0);
		mSplashView = (Splash) findViewById(R.id.splash_content);
		login();
		mReceiver = new DownloadReceiver();
		refreshReceiver = new RefreshShelfBD();
		// Registered for the whole activity lifetime; each registration is matched by an
		// unregister in onDestroy.
		registerReceiver(mReceiver, new IntentFilter("download"));
		registerReceiver(refreshReceiver, new IntentFilter(ACTION_REFRESH_SHELF));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("outState", tabState);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onLowMemory() {
		// Drops the cached cover bitmaps of the rank, order and home-page lists so they can be
		// collected; the home-page list is reached through application.mHomepage.
		Log.d(TAG, "内存低，清理magitem列表中的图片对象");
		if (application.mRankList != null)
			for (MagItem item : application.mRankList) {
				item.setBitmap(null);
			}
		if (mOrderList != null)
			for (MagItem item : mOrderList) {
				item.setBitmap(null);
			}
		if (application.mHomepage.getMagItemList() != null)
			for (MagItem item : application.mHomepage.getMagItemList()) {
				item.setBitmap(null);
			}
		System.gc();
		super.onLowMemory();
	}

	@Override
	protected void onDestroy() {
		// Stops the download service together with the activity, so downloads do not continue
		// after it is destroyed.
		stopService(new Intent(this, DownloadServices.class));
		unregisterReceiver(mReceiver);
		unregisterReceiver(refreshReceiver);
		super.onDestroy();

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	private void login() {
		// Loads any stored user first; with none stored, the login request carries an empty user
		// id. LoginTask.onPostExecute then chooses loginSuccess or loginFail.
		DAO dao = DAOFactory.getDAO(getApplicationContext());
		UserInfo.currentUser = dao.getUser();
		new LoginTask()
				.execute(RequestManager
						.login(this,
								UserInfo.currentUser == null ? ""
										: UserInfo.currentUser.getUserId()));
	}

	private void getHomePage() {
		// All three requests use the same user id and session. Only HomePageTask changes the
		// screen; the order and bookmark tasks just fill static lists.
		if (UserInfo.currentUser == null) {
			loginFail();
		} else {
			startHomePageTask();
			startgetOrderTast();
			startBookMarkTast();
		}
	}

	private void startgetOrderTast() {
		// This silent variant shows no dialog and only fills mOrderList, so checkIsOrdered has
		// data before the order tab is ever opened.
		new GetMyOrderFirstTast().execute(RequestManager.subscribeRequest(
				UserInfo.currentUser.getUserId(), UserInfo
						.currentUser.getSessionId(), "1"));
	}

	private void startBookMarkTast() {
		// The empty last argument is passed to the bookmark query as is.
		new BookmarkTask()
				.execute(RequestManager.queryBookMarkRequest(UserInfo
						.getCurrentUser().getUserId(), UserInfo
						.getCurrentUser().getSessionId(), ""));
	}

	private class BookmarkTask extends AsyncTask<HttpGet, String, XmlPullParser> {

		@Override
		protected XmlPullParser doInBackground(HttpGet... params) {
			XmlPullParser parser = null;
			try {
				parser = HttpHelper.getXML(params[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return parser;
		}

		@Override
		protected void onPostExecute(XmlPullParser result) {
			super.onPostExecute(result);
			// A failed request gives a null parser, which is passed straight to the parser helper.
			LocalZineActivity.setBookMarkList(ParserHelper.getBookMarkList(result));
		}
	}

	private void startHomePageTask() {
		new HomePageTask().execute(RequestManager.indexRequest(UserInfo
				.currentUser.getUserId(), UserInfo.currentUser
				.getSessionId(), "1"));
	}

	private void loginSuccess(XmlPullParser parser) {
		// The parsed user is stored in the database only when none was stored before; otherwise
		// only the in-memory user is replaced.
		UserInfo user = ParserHelper.getUserInfo(parser);
		if (UserInfo.currentUser == null) {
			UserInfo.currentUser = user;
			DAO dao = DAOFactory.getDAO(getApplicationContext());
			dao.saveUser(user);
		} else {
			UserInfo.currentUser = user;
		}
		UserInfo.isOnline = true;
		// Goes on to the home page when the reported version equals the app's fixed version string
		// or the update type is not "1". Otherwise it is a forced update and the home page is
		// never requested.
		if ("VIVACD_Android4.0(TV)_AH_S1060.0001_V1.0.0_082714".equals(user.getVersion())
				|| !"1".equals(user.getType())) {
			// Inside the allowed branch, a different version with type "0" gets an optional update
			// dialog. The home page is requested right after, behind the dialog.
			if (!"VIVACD_Android4.0(TV)_AH_S1060.0001_V1.0.0_082714".equals(user.getVersion())
					&& "0".equals(user.getType())) {
				Log.d(TAG, "非最新版本，非强制升级");

				new AlertDialog.Builder(this)
						.setMessage(R.string.force_update)
						.setPositiveButton(R.string.comfirm,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Opens the update URL with whatever handles ACTION_VIEW
										// and closes this activity.
										Uri uri = Uri.parse(user.getUrl());
										Intent it = new Intent(
												Intent.ACTION_VIEW, uri);
										startActivity(it);
										finish();
									}
								})
						.setNegativeButton(R.string.cancel,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {

									}
								}).show();
			}
			getHomePage();
		} else // 版本过低
		{
			// 0：非强制升级 1：强制升级
			if (URLUtil.isNetworkUrl(user.getUrl())) {
				new AlertDialog.Builder(this)
						.setMessage(R.string.force_update)
						.setPositiveButton(R.string.comfirm,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										Uri uri = Uri.parse(user.getUrl());
										Intent it = new Intent(
												Intent.ACTION_VIEW, uri);
										startActivity(it);
										finish();
									}
								})
						.setNegativeButton(R.string.quit,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Declining a forced update closes the activity.
										finish();
									}
								}).show();
			}
		}
	}

	private void loginFail() {
		// Also reached when the home page cannot be loaded or parsed. It marks the user offline
		// and hands over to the local magazine screen.
		UserInfo.isOnline = false;
		Toast.makeText(this, R.string.login_fail_tolocal, Toast.LENGTH_LONG)
				.show();
		finish();
		showLocalZine();
	}

	private void isNewVersion() {
	}

	private void getHomePageSuccess(XmlPullParser parser) {
		// A parse result of null is treated the same as a network failure.
		application.mHomepage = ParserHelper.getHomePage(parser);
		if (application.mHomepage == null) {
			getHomePageFail();
		} else {
			initHomePage();
		}
	}

	private void getHomePageFail() {
		loginFail();
	}

	private void initHomePage() {
		// Replaces the splash with the home layout. Every view field used by the tab handlers,
		// receivers and callbacks is bound here, so those code paths assume this has already run.
		setContentView(R.layout.home);
		mMagListContainer = (MagViewAnimator) findViewById(R.id.home_magbar);
		mOrderButton = (Button) findViewById(R.id.home_order);
		mLatestButton = (Button) findViewById(R.id.home_newest);
		mLatestButton.requestFocus();
		mRankButton = (Button) findViewById(R.id.home_rank);
		mCategoryButton = (Button) findViewById(R.id.home_catelog);
		mDownloadButton = (Button) findViewById(R.id.home_shelf);
		mHomepageAdZone = (AdViewFilpper) findViewById(R.id.home_adbar);
		mAboutButton = (Button) findViewById(R.id.home_about);
		adContainer = (RelativeLayout) findViewById(R.id.home_ad_area);
		homeShelfTop = (LinearLayout) findViewById(R.id.home_shelf_top_one);
		buttonListener();
		// Chooses the first tab from the launch type: TYPE_CAG shows categories, TYPE_SHELF loads
		// the download list on a background task, and 0 or TYPE_NEWEST shows the latest issues.
		if (current_type != 0 && current_type != TYPE_NEWEST) {
			if (current_type == TYPE_CAG) {
				mOrderButton.setSelected(false);
				mLatestButton.setSelected(false);
				mRankButton.setSelected(false);
				mDownloadButton.setSelected(false);
				mAboutButton.setSelected(false);
				adContainer.setVisibility(View.GONE);
				homeShelfTop.setVisibility(View.VISIBLE);
				mCategoryButton.setSelected(true);
				mMagListContainer.removeAllViews();
				mMagListContainer.setTag("category");
				getCategory();
			} else if (current_type == TYPE_SHELF) {
				mOrderButton.setSelected(false);
				mLatestButton.setSelected(false);
				mRankButton.setSelected(false);
				adContainer.setVisibility(View.GONE);
				homeShelfTop.setVisibility(View.VISIBLE);
				mCategoryButton.setSelected(false);
				mAboutButton.setSelected(false);
				mDownloadButton.setSelected(true);
				mMagListContainer.removeAllViews();
				mMagListContainer.setTag("download");
				// FavorTask's doInBackground ignores its argument and reads all download items
				// from the DAO.
				new FavorTask().execute(0);
			}
		} else {
			mLatestButton.setSelected(true);
			resetLastest();
		}
		// The ad flipper is filled for every start tab, even when its area was just hidden.
		setAdView();
		Log.e("app", "RequestManager:XMTV  VIVACD_Android4.0(TV)_AH_S1060.0001_V1.0.0_082714");
		// the splash is no longer shown, release its resources
		mSplashView.recycle();
		mSplashView = null;
		System.gc();
	}

	private void showLocalZine() {
		LocalZineActivity.invoke(this);
	}

	private void showSetting() {
	}

	private void getMyOrder() {
		if (UserInfo.currentUser != null) {
			new GetMyOrderTask().execute(RequestManager.subscribeRequest(
					UserInfo.currentUser.getUserId(), UserInfo
							.currentUser.getSessionId(), "1"));
		}
	}

	private void getMyOrderSuccess(ArrayList<MagItem> list) {
		// A null list counts as failure and empties the container.
		if (list == null) {
			getMyOrderFail();
		} else {
			// Clearing empties the old list object itself, which also empties it for anything else
			// that still holds it.
			if (mOrderList != null)
				mOrderList.clear();
			mOrderList = list;
			mMagListContainer.removeAllViews();
			final List<MagItem> flist;
			// Shows at most 16 items. With 16 or fewer, flist is mOrderList itself; with more, it
			// is a subList view backed by mOrderList.
			if (mOrderList.size() > 16) {				
				flist = mOrderList.subList(0,
						Math.min(16, mOrderList.size()));
			} else {

				flist = mOrderList;
			}
			try{
				GridView gd = (GridView) View.inflate(this, R.layout.grid_maglist,
						null);

				// -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the grid fills the width and
				// wraps its height.
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(-1, -2);
				mMagListContainer.addView(gd, params);
				mOrderAdapter = new MagItemAdapter(this, flist );
				gd.setAdapter(mOrderAdapter);
				
				gd.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The source code "5" is not part of the request built by getMagzineInfo.
						getMagzineInfo(flist.get(position).getVmagid(), "5");

					}
					
				});
				mMagListContainer.setTag("myorder");
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	private void getMyOrderFail() {
		mMagListContainer.removeAllViews();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		System.gc();
	}

	/**
	 * Rebuilds the ad flipper with one focusable ImageView per ad. An ad with an empty URL opens
	 * the magazine; otherwise the URL is passed on as the article id. Needs application.mHomepage
	 * to be loaded.
	 */
	private void setAdView() {
		if (mHomepageAdZone != null) {
			mHomepageAdZone.removeAllViews();
			List<AdItem> list = application.mHomepage.getAdItemList();
			for (final AdItem ad : list) {
				final ImageView imgView = new ImageView(getApplicationContext());
				imgView.setFocusable(true);
				imgView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
				imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				imgView.setBackgroundResource(R.drawable.common_selector);

				imgView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (TextUtils.isEmpty(ad.getUrl()))
							getMagzineInfo(ad.getVmagid(), "1");
						else {
							readZineByAritcleId(ad.getVmagid(), "1", ad.getUrl());

						}

					}
				});
				// Reuses a bitmap cached on the ad. Otherwise BitmapHelper may return one at once
				// or deliver it later to the consumer; either way it is stored on the ad so the
				// next rebuild reuses it.
				if (ad.getBitmap() != null)
					imgView.setImageBitmap(ad.getBitmap());
				else {
					Bitmap bm = BitmapHelper.getBitmap(new BitmapConsumer() {

						@Override
						public void success(Bitmap bitmap) {
							ad.setBitmap(bitmap);
							imgView.setImageBitmap(bitmap);
						}

						@Override
						public void fail(String msg) {
						}
					}, ad.getImg());
					if (bm != null) {
						ad.setBitmap(bm);
						imgView.setImageBitmap(bm);
					}
				}

				mHomepageAdZone.addView(imgView);
			}
		}
	}

	private void resetLastest() {
		// Fills the container with up to the first 16 home-page issues as a subList view of
		// mHomepage's list. For example, 10 issues show 10 and 40 issues show 16.
		Log.d("mygrid", "zhixingle");
		mMagListContainer.removeAllViews();		
		final List<MagItem> fList = application.mHomepage.getMagItemList()
				.subList(0, Math.min(16, application.mHomepage.getMagItemList().size()));
		try{
			// The grid_maglist root is cast to MyShelf here but to GridView elsewhere; a failed
			// cast is caught below and leaves the container empty.
			MyShelf gd = (MyShelf) View.inflate(this, R.layout.grid_maglist,
					null);

			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(-1, -2);
			mMagListContainer.addView(gd, params);
			mLeastAdapter = new MagItemAdapter(this, fList);
			gd.setAdapter(mLeastAdapter);

			gd.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,final int position,
						long id) {

					// Clicks map back through fList by position, so the adapter must keep fList's
					// order.
					getMagzineInfo(fList.get(position).getVmagid(),"6");
				}
				
			});
		}catch(Exception e){
			e.printStackTrace();
		}
		mMagListContainer.setTag("lastest");
	}

	private void getCategory() {
		// One grid cell per channel. A click looks the channel up again by position in mHomepage,
		// so the adapter must keep that list's order.
		mMagListContainer.removeAllViews();
		GridView gd = (GridView) View.inflate(this, R.layout.grid_category,
				null);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(-1, -2);
		mMagListContainer.addView(gd, params);
		gd.setAdapter(new CategoryAdapter(this, application.mHomepage
				.getChnInfoList()));
		gd.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				MyCategoryActivity.invoke(HomePageActivity.this,
						application.mHomepage.getChnInfoList().get(position)
								.getChannelid(), application.mHomepage
								.getChnInfoList().get(position).getBrandList());
			}
		});
		mMagListContainer.setTag("category");
	}

	private class LoginTask extends AsyncTask<HttpGet, String, XmlPullParser> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected XmlPullParser doInBackground(HttpGet... args) {
			XmlPullParser parser = null;
			// Network exceptions are swallowed, and the resulting null parser sends onPostExecute
			// to loginFail.
			try {
				parser = HttpHelper.getXML(args[0]);
			} catch (ClientProtocolException e) {

			} catch (IOException e) {

			}
			return parser;
		}

		@Override
		protected void onPostExecute(XmlPullParser parser) {
			if (parser == null) {
				loginFail();
			} else {
				loginSuccess(parser);
			}
		}

	}

	private class HomePageTask extends AsyncTask<HttpGet, String, XmlPullParser> {

		@Override
		protected void onPreExecute() {
			// Shows the shared non-cancelable dialog; both branches of onPostExecute close it
			// again.
			showProgressBar();
			super.onPreExecute();
		}

		@Override
		protected XmlPullParser doInBackground(HttpGet... args) {
			XmlPullParser parser = null;
			try {
				parser = HttpHelper.getXML(args[0]);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return parser;
		}

		@Override
		protected void onPostExecute(XmlPullParser parser) {
			if (parser == null) {
				getHomePageFail();
				closeProgressBar();
			} else {
				getHomePageSuccess(parser);
				closeProgressBar();
			}
		}

	}

	private class GetRankMagTask extends
			AsyncTask<HttpGet, String, XmlPullParser> {
		ProgressDialog pd;

		@Override
		protected XmlPullParser doInBackground(HttpGet... params) {
			XmlPullParser parser = null;
			try {
				parser = HttpHelper.getXML(params[0]);
			} catch (Exception e) {

			}
			return parser;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(XmlPullParser result) {
			if (result == null) {
				getRankFail();
				if (pd != null)
					pd.dismiss();
			} else {
				getRankSuccess(ParserHelper.getRankList(result));
				if (pd != null)
					pd.dismiss();
				super.onPostExecute(result);
			}
		}

		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(HomePageActivity.this);
			pd.setMessage(getString(R.string.data_is_loading));
			pd.setCanceledOnTouchOutside(false);
			pd.show();
			pd.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface arg0) {
					GetRankMagTask.this.cancel(true);
				}
			});
			super.onPreExecute();
		}

	}

	private class GetMyOrderTask extends
			AsyncTask<HttpGet, String, XmlPullParser> {
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(HomePageActivity.this);
			pd.setMessage(getString(R.string.data_is_loading));
			pd.setCanceledOnTouchOutside(false);
			pd.show();
			pd.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface arg0) {
					GetMyOrderTask.this.cancel(true);
				}
			});
			super.onPreExecute();
		}

		@Override
		protected XmlPullParser doInBackground(HttpGet... params) {
			XmlPullParser parser = null;
			try {
				parser = HttpHelper.getXML(params[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return parser;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(XmlPullParser parser) {
			if (parser == null) {
				getMyOrderFail();
				if (pd != null)
					pd.dismiss();
			} else {
				getMyOrderSuccess(ParserHelper.getOrderMagList(parser));
				if (pd != null)
					pd.dismiss();
				super.onPostExecute(parser);
			}
		}

	}

	private class GetMyOrderFirstTast extends
			AsyncTask<HttpGet, String, XmlPullParser> {

		@Override
		protected XmlPullParser doInBackground(HttpGet... params) {
			XmlPullParser parser = null;
			try {
				parser = HttpHelper.getXML(params[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return parser;
		}

		@Override
		protected void onPostExecute(XmlPullParser parser) {
			if (parser != null) {
				mOrderList = ParserHelper.getOrderMagList(parser);
				super.onPostExecute(parser);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

	}

	private void getRank() {
		// Rank data is fetched at most once while application.mRankList stays non-null; later
		// visits rebuild the grid from that cache. Without a user nothing happens.
		if (UserInfo.getCurrentUser() != null) {
			if (application.mRankList == null) {
				new GetRankMagTask()
						.execute(RequestManager.rankRequest(UserInfo
								.currentUser.getUserId(), UserInfo
								.currentUser.getSessionId(), "1"));
			} else {
				getRankSuccess(application.mRankList);
			}
		}

	}

	private void getRankSuccess(ArrayList<MagItem> list) {
		if (list == null) {
			getRankFail();
		} else {
			application.mRankList = list;			
			// Shows up to the first 24 ranked issues, as a subList view of the cached list.
			final List<MagItem> fList = application.mRankList.subList(0, Math.min(24,
						application.mRankList.size()));
			mMagListContainer.removeAllViews();
			GridView gd = (GridView) View.inflate(this, R.layout.grid_maglist,
					null);
			mRankAdapter = new MagItemAdapter(this, fList);			 
			gd.setAdapter(mRankAdapter);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(-1, -2);
			mMagListContainer.addView(gd, params);

			gd.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,final int position, long id) {
					getMagzineInfo(fList.get(position).getVmagid(),"7");
					
				}
				
			});

			gd.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {

				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {

				}
			});
			mMagListContainer.setTag("rank");
		}

	}

	private void getRankFail() {
		mMagListContainer.removeAllViews();
	}

	private void resetOrder() {
		// Order and latest are the only tabs that show the ad area; every other tab hides it and
		// shows the shelf header.
		tabState = 0;
		consumeMenuKey = true;
		mOrderButton.setSelected(true);
		mLatestButton.setSelected(false);
		mRankButton.setSelected(false);
		mDownloadButton.setSelected(false);
		mCategoryButton.setSelected(false);
		mAboutButton.setSelected(false);
		adContainer.setVisibility(View.VISIBLE);
		homeShelfTop.setVisibility(View.GONE);

		// Clears only when switching from another tab. getMyOrderSuccess clears and rebuilds the
		// container again once the request returns.
		if (!"myorder".equals(mMagListContainer.getTag())) // 之前不是当前的tab
		{
			mMagListContainer.removeAllViews();
		}
		mMagListContainer.setTag("myorder");
		setAdView();
		getMyOrder();

	}

	private void resetLatest() {
		tabState = 1;
		consumeMenuKey = true;
		mOrderButton.setSelected(false);
		mLatestButton.setSelected(true);
		mRankButton.setSelected(false);
		mAboutButton.setSelected(false);
		adContainer.setVisibility(View.VISIBLE);
		homeShelfTop.setVisibility(View.GONE);
		mCategoryButton.setSelected(false);
		mDownloadButton.setSelected(false);

		// Compared with "latest", while resetLastest, called two lines below, tags the container
		// "lastest".
		if (!"latest".equals(mMagListContainer.getTag())) // 之前不是当前的tab
		{
			mMagListContainer.removeAllViews();
		}
		mMagListContainer.setTag("latest");
		setAdView();
		resetLastest();
		Log.e(getClass().getSimpleName(), "Focus" + mLatestButton.requestFocus());

	}

	private void resetRank() {

		// Uses the rank cache when present, so going back to this tab normally needs no request.
		tabState = 3;
		consumeMenuKey = true;
		mOrderButton.setSelected(false);
		mLatestButton.setSelected(false);
		mRankButton.setSelected(true);
		adContainer.setVisibility(View.GONE);
		homeShelfTop.setVisibility(View.VISIBLE);

		mCategoryButton.setSelected(false);
		mDownloadButton.setSelected(false);
		mAboutButton.setSelected(false);

		if (!"rank".equals(mMagListContainer.getTag())) // 之前不是当前的tab
		{
			mMagListContainer.removeAllViews();
		}
		mMagListContainer.setTag("rank");
		getRank();
		mRankButton.requestFocus();
	}

	private void resetCategory() {
		// Categories come from the already loaded home page, so no request is made.
		tabState = 2;

		consumeMenuKey = true;
		mOrderButton.setSelected(false);
		mLatestButton.setSelected(false);
		mRankButton.setSelected(false);
		mDownloadButton.setSelected(false);
		mAboutButton.setSelected(false);
		adContainer.setVisibility(View.GONE);
		homeShelfTop.setVisibility(View.VISIBLE);

		mCategoryButton.setSelected(true);

		mMagListContainer.removeAllViews();
		mMagListContainer.setTag("category");
		getCategory();
		mCategoryButton.requestFocus();
	}

	private void resetDownload() {
		// Unlike the TYPE_SHELF start path, this reads the DAO on the main thread and then resumes
		// pending downloads. consumeMenuKey is false so MENU reaches the grid's key listener.
		tabState = 4;
		consumeMenuKey = false;
		mOrderButton.setSelected(false);
		mLatestButton.setSelected(false);
		mRankButton.setSelected(false);
		adContainer.setVisibility(View.GONE);
		homeShelfTop.setVisibility(View.VISIBLE);
		mCategoryButton.setSelected(false);
		mAboutButton.setSelected(false);
		mDownloadButton.setSelected(true);

		mMagListContainer.removeAllViews();
		mMagListContainer.setTag("download");
		DAO dao = DAOFactory.getDAO(getApplicationContext());
		List<DownloadItem> list = dao
				.getAllDownloadItem((byte) 3);
		getFavorSuccess(list);
		continueDownload(list);
		// A duration of 0 is Toast.LENGTH_SHORT.
		Toast.makeText(getApplicationContext(), "按menu键可以选择删除杂志", 0).show();
		mDownloadButton.requestFocus();
	}

	private void resetAbout() {
		// Empties the container and opens SystemSetActivity instead of showing anything in place.
		tabState = 5;
		consumeMenuKey = true;
		mOrderButton.setSelected(false);
		mLatestButton.setSelected(false);
		mRankButton.setSelected(false);
		adContainer.setVisibility(View.GONE);
		homeShelfTop.setVisibility(View.VISIBLE);
		mCategoryButton.setSelected(false);
		mDownloadButton.setSelected(false);
		mAboutButton.setSelected(true);

		mMagListContainer.removeAllViews();

		Intent i = new Intent(this, SystemSetActivity.class);
		startActivity(i);
		mAboutButton.requestFocus();
	}

	private void buttonListener() {
		// Each click goes to the matching reset handler, which moves the selection and rebuilds
		// the container.
		mOrderButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetOrder();
			}
		});
		mLatestButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetLatest();
			}
		});
		mRankButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetRank();
			}
		});
		mCategoryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetCategory();
			}
		});
		mDownloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetDownload();
			}
		});
		mAboutButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				resetAbout();

			}
		});

		// Focus listeners change the background only on the selected button, swapping between its
		// focused and normal art; unselected buttons are left as they are.
		mOrderButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (v.isSelected()) {
					if (hasFocus) {
						v.setBackgroundResource(R.drawable.homepage_order_focus);
					} else {
						v.setBackgroundResource(R.drawable.homepage_order);
					}
				}
			}
		});

		mLatestButton
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (v.isSelected()) {
							if (hasFocus) {
								v.setBackgroundResource(R.drawable.homepage_newest_focus);
							} else {
								v.setBackgroundResource(R.drawable.homepage_newest);
							}
						}
					}
				});

		mCategoryButton
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						Log.e("", "mCategoryButton --mCategoryButton ");
						if (v.isSelected()) {
							if (hasFocus) {
								Log.e("", "mCategoryButton 11--mCategoryButton ");
								v.setBackgroundResource(R.drawable.homepage_catelog_focus);
							} else {
								v.setBackgroundResource(R.drawable.homepage_catelog);
								Log.e("", "mCategoryButton 22--mCategoryButton ");
							}
						}
					}
				});

		mRankButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (v.isSelected()) {
					if (hasFocus) {
						v.setBackgroundResource(R.drawable.homepage_rank_focus);
					} else {
						v.setBackgroundResource(R.drawable.homepage_rank);
					}
				}
			}
		});

		mDownloadButton
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (v.isSelected()) {
							if (hasFocus) {
								v.setBackgroundResource(R.drawable.homepage_shelf_focus);
							} else {
								v.setBackgroundResource(R.drawable.homepage_shelf);
							}
						}
					}
				});

		mAboutButton
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (v.isSelected()) {
							if (hasFocus) {
								v.setBackgroundResource(R.drawable.homepage_about_focus);
							} else {
								v.setBackgroundResource(R.drawable.homepage_about);
							}
						}
					}
				});
	}

	private void showAbout() {
		// Puts the settings layout inline in the container and tags it "about".
		mMagListContainer.removeAllViews();
		ScrollView view = (ScrollView) LayoutInflater.from(this).inflate(
				R.layout.system_setting_layout, null, false);
		mMagListContainer.addView(view);
		mMagListContainer.setTag("about");
	}

	/**
	 * show progress dialog
	 */
	public void showProgressBar() {
		// Shows the shared dialog without a task.
		showProgressBar(null);
	}

	/**
	 * Reuses one dialog across calls. It is non-cancelable and placed at the bottom of the screen,
	 * and any failure while showing it is printed and ignored.
	 */
	public void showProgressBar(final AsyncTask<HttpGet, String, XmlPullParser> task) {
		try {
			if (mProgressDialog == null) {
				mProgressDialog = new ProgressDialog(this);
				mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				mProgressDialog.setMessage(getResources().getString(
						R.string.data_is_loading));
			}

			if (mProgressDialog != null && !mProgressDialog.isShowing()) {
				mProgressDialog.show();
				mProgressDialog.getWindow().setGravity(Gravity.BOTTOM);
				mProgressDialog.setCancelable(false);
				mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface arg0) {
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * show back-cancel-able progress dialog
	 */
	public void showCancelAbleProgressBar() {

		try {
			// Always drops the previous reference and creates a fresh dialog, which can be
			// cancelled with back.
			mProgressDialog = null;
			if (mProgressDialog == null) {
				mProgressDialog = new ProgressDialog(this);
				mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				mProgressDialog.setMessage(getResources().getString(
						R.string.data_is_loading));
				mProgressDialog.setCancelable(true);
			}

			if (mProgressDialog != null && !mProgressDialog.isShowing()) {
				mProgressDialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * close progress dialog
	 */
	public void closeProgressBar() {

		// Dismisses only a showing dialog and keeps the instance for reuse by showProgressBar.
		if (mProgressDialog != null) {
			try {
				if (mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void clickReflushToDo() {
		// Reloads whichever tab's button is selected, checking rank, category, order and latest in
		// that order; other tabs are not refreshed.
		if (mRankButton.isSelected()) {
			getRank();
		} else if (mCategoryButton.isSelected()) {
			getCategory();
		} else if (mOrderButton.isSelected()) {
			getMyOrder();
		} else if (mLatestButton.isSelected()) {
			resetLastest();
		}
	}

	private void getMagzineInfo(final String magid, final String source) {
		// Does nothing without a current user. The source argument is not sent; GetZineTask
		// receives mode 0 and the magazine id.
		if (UserInfo.getCurrentUser() != null) {
			HttpGet rm = RequestManager.downloadRequest(UserInfo
					.getCurrentUser().getUserId(), UserInfo.getCurrentUser()
					.getSessionId(), magid, "0", "1", "0");
			new GetZineTask(this, magid, 0).execute(rm);
		}
	}

	private void readZineByAritcleId(final String magid, final String source,
			final String aritcleId) {
		if (UserInfo.getCurrentUser() != null) {
			HttpGet rm = RequestManager.downloadRequest(UserInfo
					.getCurrentUser().getUserId(), UserInfo.getCurrentUser()
					.getSessionId(), magid, "0", "1", "0");
			new GetZineTask(this, magid, 3, aritcleId).execute(rm);
		}
	}

	private void showNoResultDialog() {
		new AlertDialog.Builder(this)
				.setMessage(R.string.no_search_result)
				.setNegativeButton(
						getResources().getString(R.string.comfirm),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();
	}

	// ------------------------------------------------
	// BroadcastReceiver
	// ------------------------------------------------

	class DownloadReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Expects the extras "vmagid" and "percent" on each "download" broadcast; a missing
			// percent reads as 0.
			String vmagid = intent.getExtras().getString("vmagid");
			int percent = intent.getExtras().getInt("percent");
			downloadCallback(vmagid, percent);
		}

	}

	private void quit() {
		// The dialog offers exit, cancel, or clear cache then exit; both exit paths finish the
		// activity and restart the package through ActivityManager.
		new AlertDialog.Builder(this)
				.setMessage(R.string.quit_comfirm_message)
				.setPositiveButton(R.string.only_exit,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
								ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
								am.restartPackage(getPackageName());
							}
						}
						)
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						})
				.setNeutralButton(R.string.deletecache,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								deleteChe();
								finish();
								ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
								am.restartPackage(getPackageName());
							}
						}
						).show();
	}

	private void deleteChe() {
		// Deletes each entry directly in the cache directory and then the directory itself.
		// File.delete fails on a non-empty subdirectory, and any exception, such as listFiles
		// returning null, is swallowed.
		try {
			File f = new File(FileUtil.VIVA_CACHE_PATH);
			File[] files = f.listFiles();
			for (int i = 0; i < files.length; i++) {
				files[i].delete();
			}
			f.delete();
		} catch (Exception e) {
		}

	}

	@Override
	public void onBackPressed() {
		// Back never finishes directly; it always goes through the quit dialog.
		quit();
	}

	private class FavorTask extends
			AsyncTask<Integer, String, List<DownloadItem>> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected List<DownloadItem> doInBackground(Integer... args) {
			// Reads download items off the main thread; a null result leaves the container
			// untouched.
			DAO dao = DAOFactory.getDAO(getApplicationContext());
			return dao.getAllDownloadItem((byte) 3);
		}

		@Override
		protected void onProgressUpdate(String... args) {
		}

		@Override
		protected void onPostExecute(List<DownloadItem> list) {
			if (list != null) {
				getFavorSuccess(list);
				try {
					Log.d("houtai", "houtai");

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}

	}

	private void getFavorSuccess(List<DownloadItem> list) {
		// Keeps the full list in mDownloadList for downloadCallback and deleteDownload, but shows
		// at most the first 24 items.
		if (list != null) {
			mMagListContainer.removeAllViews();
			mDownloadList = list;
			final List<DownloadItem> fList = mDownloadList.subList(0, Math
					.min(24, mDownloadList.size()));
			final GridView gd = (GridView) View.inflate(this, R.layout.grid_maglist,
					null);
			DownloadItemAdapter diAdapter = new DownloadItemAdapter(this, fList);
			gd.setAdapter(diAdapter);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(-1, -2);
			mMagListContainer.addView(gd, params);
			gd.setOnKeyListener(new View.OnKeyListener() {

				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// Fires on the key-up of MENU, and only while consumeMenuKey is false, that is
					// after resetDownload. It deletes the grid's D-pad selection.
					if (keyCode == KeyEvent.KEYCODE_MENU
							&& event.getAction() == KeyEvent.ACTION_UP) {
						new AlertDialog.Builder(HomePageActivity.this)
								.setMessage(R.string.delete_download)
								.setPositiveButton(R.string.comfirm,
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// getSelectedItemPosition follows D-pad selection;
												// with no item selected nothing is deleted.
												int selected = gd
														.getSelectedItemPosition();
												if (selected != AdapterView.INVALID_POSITION)
													deleteDownload(fList
															.get(selected));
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
						return true;
					}
					return false;
				}
			});

			gd.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						final int position, long id) {
					DownloadItem di = fList.get((int) id);
					Log.d("didi", "" + di.getStatus());
					Log.d("didi_finish", "" + di.getFinishPercent());
					// Opens an item only when its finish percent is at least 100; otherwise the
					// user is asked to wait until the download ends.
					if (fList.get(position).getFinishPercent() >= 100) {
						getRead(fList.get(position).getVmagid());
					} else {
						Toast
								.makeText(HomePageActivity.this,
										"请在杂志下载完成后再进行阅读",
										Toast.LENGTH_LONG).show();
					}
				}
			});

			gd
					.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
						@Override
						public boolean onItemLongClick(AdapterView<?> parent,
								View view, final int position, long id) {
							new AlertDialog.Builder(HomePageActivity.this)
									.setMessage(R.string.delete_download)
									.setPositiveButton(
											R.string.comfirm,
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													// Long-press deletes the pressed item itself, by
													// position in fList.
													deleteDownload(fList
															.get(position));
												}
											})
									.setNegativeButton(
											R.string.cancel,
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {

												}
											}).show();
							return true;
						}
					});
		}
	}

	private void continueDownload(final List<DownloadItem> list) {
		// Runs only when the login succeeded and a network is available. Each item whose status is
		// neither 3 nor 1 is handed to DownloadServices and set to 1, so calling this again on the
		// same objects skips them.
		if (UserInfo.isOnline && detect(this)) {
			if (list != null) {
				for (int i = 0; i < list.size(); i++) {
					Log.d("continue", "zhixingle" + i);
					if (list.get(i).getStatus() != 3
							&& list.get(i).getStatus() != 1) {
						Log.d("list.get", "" + i);
						DownloadServices.invoke(this, list.get(i));
						list.get(i).setStatus(1);
					}
				}
			}
		}
	}

	private boolean detect(Context context) {
		// Returns true only when an active network exists and reports itself available.
		boolean flag = false;
		ConnectivityManager manager = (ConnectivityManager) context
				.getApplicationContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			Log.i(TAG, "manager===null");
		} else {
			NetworkInfo networkinfo = manager.getActiveNetworkInfo();
			if (networkinfo == null || !networkinfo.isAvailable()) {
				Log.i(TAG, "netwrokinfo now available");
			} else {
				flag = true;
			}
		}
		return flag;
	}

	// ------------------------------------------------
	// RefreshShelfBD
	// ------------------------------------------------

	class RefreshShelfBD extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				// Redraws the order adapter only when the intent carries the refresh action and
				// the container is tagged "myorder"; exceptions are logged.
				if (ACTION_REFRESH_SHELF.equals(intent.getAction())) {
					if (mOrderAdapter != null && mMagListContainer != null)
						if (mMagListContainer != null
								&& mMagListContainer.getTag() != null
								&& "myorder".equals(mMagListContainer.getTag()))
							mOrderAdapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
				Log.e("app", "homepageactivity refreshshelfbd " + e.toString());
			}
		}
	}

	void downloadCallback(String vmagid, int percent) {
		// Applies progress only for an item in mDownloadList while the shelf tab is showing.
		// Progress only grows: with 40 stored, a broadcast of 35 is ignored and 60 is stored. The
		// item is the same object the adapter shows, so notifying redraws it.
		DownloadItem di = getDownloadListItem(vmagid);
		if (di != null) {
			try {
				if (mDownloadButton.isSelected()
						&& "download".equals(mMagListContainer.getTag())) {
					// Assumes the container's current view is the download grid; a null here is
					// caught and logged.
					DownloadItemAdapter diAdapter = (DownloadItemAdapter) ((GridView) mMagListContainer
							.getCurrentView()).getAdapter();

					if (di.getFinishPercent() < percent) {
						di.setFinishPercent(percent);
						diAdapter.notifyDataSetChanged();
					}
				}
			} catch (NullPointerException e) {
				Log.e("app", "homepage downloadcallback " + e.toString());

			}

		}
	}

	public DownloadItem getDownloadListItem(String vmagid) {
		// Linear search that returns the first item with that vmagid, or null when either argument
		// or the list is null.
		if (vmagid != null && mDownloadList != null) {
			Log.d(TAG, "getDownloadListItem" + mDownloadList.size());
			Iterator<DownloadItem> iterator = mDownloadList.iterator();
			while (iterator.hasNext()) {
				DownloadItem di = iterator.next();
				if (vmagid.equals(di.getVmagid())) {
					return di;
				}
			}
		}
		return null;
	}

	// ------------------------------------------------
	// Delete
	// ------------------------------------------------

	public void deleteDownload(DownloadItem di) {
		// Removes the item from the database, the in-memory list and disk, then rebuilds the grid
		// from the reduced list, so the list must be updated before the rebuild.
		DAO dao = DAOFactory.getDAO(this);
		dao.deleteDownloadItem(di);
		mDownloadList.remove(di);
		FileUtil.deleteMagazine(di.getVmagid());
		getFavorSuccess(mDownloadList);
	}

	private void getRead(String vmagid) {
		Intent i = new Intent();
		i.setClass(this, MagReadActivity.class);
		// The file path is built as magazinePath/vmagid/vmagid.vmag; for vmagid "abc" that is
		// magazinePath/abc/abc.vmag. A missing file gives a toast instead of starting the reader.
		File f = new File(FileUtil.getMagazinePath() + "/" + vmagid + "/"
				+ vmagid + ".vmag");
		if (f.exists()) {
			i.setData(Uri.parse(f.getAbsolutePath()));
			i.putExtra("vmagid", vmagid);
			startActivity(i);
		} else {
			Toast.makeText(getBaseContext(), "下载文件不存在或已经被移除",
					Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * While consumeMenuKey is true, both the down and up events of MENU are swallowed. Only the
	 * download tab clears consumeMenuKey, so its grid's key listener can open the delete dialog.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
			if (consumeMenuKey) {
				return true;
			} else {
				return super.dispatchKeyEvent(event);
			}
		}
		return super.dispatchKeyEvent(event);
	}

}
