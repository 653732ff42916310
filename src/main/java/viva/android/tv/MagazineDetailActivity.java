/*
 * Shows the details of one magazine, which arrives in the intent as a MagzineDetailInfo plus the
 * location of its file, and lets the user read, download, rate, subscribe, browse comments, view
 * the table of contents and open related magazines. Most network work runs in inner AsyncTasks:
 * doInBackground fetches XML through HttpHelper, and onPostExecute parses it with ParserHelper and
 * hands the result to a matching success or fail method that updates views. Picking a related
 * magazine runs GetMagazineInThisTask, which replaces mZineinfo and magPath and calls init again,
 * so every later request and read uses the new magazine. The static HomePageActivity.mOrderList is
 * shared with the home page: it decides the subscribe label and is updated after subscribing or
 * cancelling. onStop nulls several container fields and recycles the cover bitmap, and onRestart
 * must find and reload them before the tab handlers touch them again.
 */
package viva.android.tv;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.client.methods.HttpGet;
import org.xmlpull.v1.XmlPullParser;

import viva.android.tv.adapter.MagItemAdapter;
import viva.android.tv.adapter.MagazineDetailCommentAdapter;
import viva.android.tv.adapter.MagazineGalleryAdapter;
import viva.android.tv.adapter.ZineIndexAdapter;
import viva.android.tv.http.BitmapConsumer;
import viva.android.tv.http.BitmapHelper;
import viva.android.tv.http.HttpHelper;
import viva.android.tv.http.ParserHelper;
import viva.android.tv.http.RequestManager;
import viva.android.tv.item.Comment;
import viva.android.tv.item.MagItem;
import viva.android.tv.item.Magazine;
import viva.android.tv.item.MagzineDetailInfo;
import viva.android.tv.item.UserInfo;
import viva.android.tv.task.GetZineTask;
import viva.tools.android.FileVMagReader;
import viva.tools.android.HttpVMagReader;
import viva.tools.android.Log;
import viva.tools.android.VMagReader;
import viva.vmag.android.Zine;
import viva.vmag.android.ZineInfo;
import viva.vplayer.FileUtil;
import viva.vplayer.MagReadActivity;

/**
 * 装载某一杂志信息的界面
 * 
 */
public class MagazineDetailActivity extends VMagApp {

	/**
	 * Passed as the source argument of every downloadRequest built here, both for the download
	 * button and for loading a related magazine.
	 */
	public static final String SSOURCE = "0";

	public final String TAG = MagazineDetailActivity.class.getName();

	/**
	 * The magazine on screen; read from the intent in onCreate and replaced by init when a related
	 * magazine loads, and every request takes its vmagid, bid, channel id or image from it.
	 */
	MagzineDetailInfo mZineinfo;

	/**
	 * The cover's bitmap is recycled in onStop by clearCoverImg and fetched again in onRestart by
	 * resetCoverImg.
	 */
	ImageView cover = null;

	TextView pv;

	TextView updateTime;

	RatingBar ratingBar;

	Button downloadNow;

	Button readonline;

	Button orderButton;

	RelativeLayout coverContainer;

	TextView caption;

	TextView category;

	LinearLayout zineInfoSub;

	LinearLayout parent;

	RelativeLayout zineInfoContainer;

	LinearLayout commentContainer;

	Button commentButton;

	Button zineInfoButton;

	Button zineIndexButton;

	Button recommentButton;

	ListView mCommentList;

	ListView mZineIndexList;

	TextView zineDics;

	Button backupButton;

	Gallery mRecommentGallery;

	/**
	 * Items behind the same-channel gallery; a gallery click position indexes straight into this
	 * list, and it is set to null when the request fails.
	 */
	ArrayList<MagItem> mRecommentList;

	private MagItemAdapter mPreAdapter;

	/**
	 * Items behind the past-issue grid; grid click positions index into it.
	 */
	ArrayList<MagItem> mPreProidList;

	/**
	 * Directory rows read from the zine by getZineIndex; element [3] of a row is parsed as a page
	 * number when a row is clicked; cleared and dropped in onDestroy.
	 */
	ArrayList<String[]> mIndex;

	ViewAnimator mPreAnimator;

	ViewAnimator mRrecommentAnimator;

	/**
	 * Set to true by both the success and the fail handler of the past-issue request, so it
	 * records that the request finished, not that it returned data.
	 */
	boolean mZinePrepSucc;

	/**
	 * Set to true on both success and failure of the same-channel request.
	 */
	boolean mZineRecoSucc;

	/**
	 * Set to true on both success and failure of the comment request.
	 */
	boolean mZineCommSucc;

	boolean mZineIndexSucc;

	/**
	 * Kept so clearTask can cancel it; replaced by a new task on each getPrePeroid call.
	 */
	GetPreProid mZinePrepTask;

	/**
	 * Kept so clearTask can cancel it; each init with a logged-in user starts a new one.
	 */
	GetSameRecomment mZineRecoTask;

	/**
	 * Not cancelled by clearTask; a new task is created on every switch to the comment tab.
	 */
	GetCommentTask mZineCommTask;

	ProgressBar getIndexProgress;

	/**
	 * Blocking dialog owned by GetMagazineInThisTask: created in its onPreExecute, dismissed in
	 * onPostExecute, and dismissed and dropped in onDestroy.
	 */
	ProgressDialog mProgressDialog;

	/**
	 * One waiting spinner shared by rating posts and subscription requests; created lazily by
	 * showProgressDialog and reused after that.
	 */
	ProgressDialog mWaitingDialog;

	Zine mZine;

	Magazine mDownloadInfo;

	TextView brandName;

	Button indexBackButton;

	RelativeLayout topContainer;

	boolean mIsGetIndex;

	getZineIndex getZineIndexTask;

	/**
	 * Rating the bar shows for the current magazine; captured in initLayoutZineInfo right after
	 * the level is applied, and again in onCreate.
	 */
	Float tempRating;

	TextView scrollTip;

	/* Type of order */
	private static final int ORDER = 0;

	/**
	 * ORDER and CANCEL_ORDER are sent as the strings "0" and "1" in the order request and also
	 * pick the success and failure toasts and the new button label.
	 */
	private static final int CANCEL_ORDER = 1;

	/**
	 * Starts this screen with the magazine info and path as extras; from an Activity it also plays
	 * the zoom-in transition, while any other Context needs FLAG_ACTIVITY_NEW_TASK because Android
	 * requires a new task to start an activity from outside an activity.
	 */
	public static void invoke(Context context, MagzineDetailInfo mZineinfo,
			String magpath) {
		Intent intent = new Intent(context, MagazineDetailActivity.class)
				.putExtra("magazineinfo", mZineinfo).putExtra(
						"magpath", magpath);
		if (context instanceof Activity) {
			context.startActivity(intent);
			((Activity) context).overridePendingTransition(R.anim.zoom_in,
					R.anim.hold);
		} else {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}

	}

	LayoutInflater mLayoutInflater;

	/**
	 * Remote location of the magazine file; getRead and getReadOnItemClick use it when no
	 * downloaded copy exists, and getZineIndex reads the directory from it.
	 */
	String magPath;

	/**
	 * Grid size for past issues; PREGRIDCOUNT_PORT is derived from it as 9 - 1 = 8.
	 */
	final int PREGRIDCOUNT = 9;

	/** 预留存储大小为30M */
	final long MIN_BLOCK = 31457280l;

	/** 默认显示8个往期杂志 */
	private final int PREGRIDCOUNT_PORT = PREGRIDCOUNT - 1;

	/** 默认显示4个同品牌 */
	final int SAMEBRANDCOUNT = 4;

	/**
	 * Expects a non-null magazineinfo extra: with null, init skips the view lookups that
	 * initButton and the rating read here depend on.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		View view = this.getLayoutInflater().inflate(
				R.layout.magazinedetail, null);
		// The root view is sized to the full display in pixels, e.g. 1280 × 720 on such a screen,
		// rather than to the window.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				dm.widthPixels, dm.heightPixels);
		this.setContentView(view, lp);
		Log.e(TAG, "dm.widthPixels=" + dm.widthPixels + "---heightPixels"
				+ dm.heightPixels);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		mZineinfo = (MagzineDetailInfo) bundle
				.getSerializable("magazineinfo");
		magPath = bundle.getString("magpath");
		mLayoutInflater = LayoutInflater.from(this);
		// Cancels any tracked past-issue or same-channel task before init starts a fresh
		// same-channel request.
		clearTask();
		mIsGetIndex = true;
		// init ends by calling initButton, so with a valid magazine the tab setup runs twice here;
		// the second run finds the same buttons and replaces the same listeners.
		init(mZineinfo);
		initButton();
		// Rating read back after init so tempRating matches what the bar actually shows.
		tempRating = ratingBar.getRating();
		System.gc();

	}

	/**
	 * Each container that onStop nulled is looked up again before any tab handler can use it, then
	 * the cover image recycled in onStop is fetched again.
	 */
	@Override
	protected void onRestart() {
		if (commentContainer == null)
			commentContainer = (LinearLayout) this
					.findViewById(R.id.magazinedetail_comment_container);
		if (zineInfoSub == null)
			zineInfoSub = (LinearLayout) this
					.findViewById(R.id.magazinedetail_zineinfo);
		if (parent == null)
			parent = (LinearLayout) this
					.findViewById(R.id.magazinedetail_parent);
		if (coverContainer == null)
			coverContainer = (RelativeLayout) this
					.findViewById(R.id.mgazinedetail_cover_container);
		if (zineInfoContainer == null)
			zineInfoContainer = (RelativeLayout) this
					.findViewById(R.id.magazinedetail_zineinfo_container);
		if (topContainer == null) {
			topContainer = (RelativeLayout) findViewById(R.id.magazine_detail_tap_bar);
		}
		resetCoverImg();
		super.onRestart();
	}

	@Override
	protected void onStop() {
		// Dropping these view references and recycling the cover in onStop frees memory while the
		// screen is hidden; onRestart restores both, so code that runs while stopped must not use
		// these fields.
		commentContainer = null;
		zineInfoSub = null;
		parent = null;
		coverContainer = null;
		zineInfoContainer = null;
		topContainer = null;
		clearCoverImg();
		super.onStop();
		System.gc();
	}

	/**
	 * Only requests a garbage collection before the default handling.
	 */
	public void onLowMemory() {
		Log.d(TAG, "内存低，清理magitem列表中的图片对象");
		System.gc();
		super.onLowMemory();
	}

	/**
	 * BitmapHelper.getBitmap returns a bitmap at once when it has one; otherwise the result may
	 * arrive later through success, which sets the image but not the magitem_bg frame background.
	 */
	public void resetCoverImg() {
		Bitmap bm = BitmapHelper.getBitmap(new BitmapConsumer() {
			@Override
			public void fail(String msg) {
			}

			@Override
			public void success(Bitmap bitmap) {
				cover.setImageBitmap(bitmap);
			}
		}, mZineinfo.getImg(), 4);
		if (bm != null) {
			cover.setImageBitmap(bm);
			cover.setBackgroundResource(R.drawable.magitem_bg);
		}
		cover.invalidate();
	}

	/**
	 * Assumes the cover's drawable is a BitmapDrawable; the image is detached from the view before
	 * recycling so the view never draws a recycled bitmap.
	 */
	public void clearCoverImg() {
		BitmapDrawable bd = (BitmapDrawable) cover.getDrawable();
		if (bd != null) {
			Bitmap temp = bd.getBitmap();
			if (temp != null) {
				cover.setImageBitmap(null);
				temp.recycle();
			}
		}
	}

	/**
	 * Cancels, with interruption, only the past-issue and same-channel tasks; comment, index,
	 * rating and subscription tasks keep running.
	 */
	private void clearTask() {
		if (mZinePrepTask != null)
			mZinePrepTask.cancel(true);
		if (mZineRecoTask != null)
			mZineRecoTask.cancel(true);

	}

	/**
	 * Also called from GetMagazineInThisTask with a newly loaded magazine, so it must fully
	 * rebuild the screen: views are looked up again, texts refilled, listeners rebound and the
	 * same-channel list fetched again. With null, only mZineinfo changes.
	 */
	private void init(MagzineDetailInfo zineinfo) {
		mZineinfo = zineinfo;

		// init info recomment fields
		if (zineinfo != null) {
			initLayoutZineInfo();
			getSameRecomment();
		}
	}

	/**
	 * Looks up every detail view, sets the subscribe label from the shared order list, fills
	 * cover, counts, texts and rating from mZineinfo, and binds the cover, download, read,
	 * subscribe, rating and back handlers; it ends by resetting the tabs and moving focus to the
	 * read button.
	 */
	private void initLayoutZineInfo() {
		cover = (ImageView) findViewById(R.id.magazinedetail_cover);
		caption = (TextView) findViewById(R.id.magazine_detail_caption);
		pv = (TextView) findViewById(R.id.detail_reading_count);
		updateTime = (TextView) findViewById(R.id.magazinedetail_update);
		ratingBar = (RatingBar) findViewById(R.id.magazinedetail_ratingbar);
		category = (TextView) findViewById(R.id.magazine_detail_catelog);
		downloadNow = (Button) findViewById(R.id.magazinedetail_download);
		readonline = (Button) findViewById(R.id.magazinedetail_readonline);

		coverContainer = (RelativeLayout) findViewById(R.id.mgazinedetail_cover_container);
		zineInfoContainer = (RelativeLayout) findViewById(R.id.magazinedetail_zineinfo_container);
		commentContainer = (LinearLayout) findViewById(R.id.magazinedetail_comment_container);
		mCommentList = (ListView) findViewById(R.id.magazinedetail_comment_list);
		mZineIndexList = (ListView) this
				.findViewById(R.id.magazinedetail_index_list);
		// Transparent cache hint so the list's background shows through while it scrolls instead
		// of a solid fill.
		mZineIndexList.setCacheColorHint(Color.parseColor("#00000000"));
		zineDics = (TextView) findViewById(R.id.magazine_detail_dic);
		backupButton = (Button) findViewById(R.id.magazinedetail_back_to_pre);
		mRecommentGallery = (Gallery) findViewById(R.id.magazinedetail_recomment_gallery);
		getIndexProgress = (ProgressBar) this
				.findViewById(R.id.magazinedetail_zineindex_progress);
		brandName = ((TextView) findViewById(R.id.magazine_detail_brandname));
		zineInfoSub = (LinearLayout) findViewById(R.id.magazinedetail_zineinfo);
		parent = (LinearLayout) findViewById(R.id.magazinedetail_parent);
		topContainer = (RelativeLayout) findViewById(R.id.magazine_detail_tap_bar);
		indexBackButton = (Button) findViewById(R.id.magazinedetail_dismiss_index_button);
		scrollTip = (TextView) findViewById(R.id.magazinedetail_scroll_tip);
		final Button bookThisMag = ((Button) findViewById(R.id.magazinedetail_bookmag));

		// The label switches to cancel only when this vmagid is in the shared order list.
		// Otherwise it reads order_string, also when a related magazine replaces a subscribed one.
		bookThisMag.setText(R.string.order_string);
		// Scans for the first order entry with the same vmagid; the loop stops at the first match.
		if (HomePageActivity.mOrderList != null) {

			for (MagItem item : HomePageActivity.mOrderList) {

				if (mZineinfo != null) {
					if (item.getVmagid().equals(mZineinfo.getVmagid())) {
						bookThisMag.setText(R.string.cancel_order_string);
						break;
					}
				}
			}
		}

		orderButton = bookThisMag;
		// Any exception while filling the fields, such as a null value from mZineinfo, skips the
		// remaining fills but still lets the listeners below be bound.
		try {

			Bitmap bm = BitmapHelper.getBitmap(new BitmapConsumer() {

				@Override
				public void fail(String msg) {

				}

				@Override
				public void success(Bitmap bitmap) {
					cover.setImageBitmap(bitmap);

				}

			}, mZineinfo.getImg(), 4);
			if (bm != null) {
				cover.setImageBitmap(bm);
				cover.setBackgroundResource(R.drawable.magitem_bg);
			}
			// Fields are emptied first because several are filled with append, and init can run
			// again for a related magazine; without this the new text would be added to the old.
			pv.setText("");
			caption.setText("");
			category.setText("");
			updateTime.setText("");
			zineDics.setText("");
			brandName.setText("");
			// Reading count shown with a suffix, e.g. pv 1523 gives "1523次".
			pv.append(String.valueOf(mZineinfo.getPv()));
			pv.append("次");

			caption.setText(mZineinfo.getCaption());
			category.append(mZineinfo.getChannelname());
			updateTime.append(mZineinfo.getDate());
			zineDics.setText(mZineinfo.getBrief());
			brandName.setText(mZineinfo.getBrandname());
			// The level is halved for the star bar, e.g. a level of 7 shows 3.5 stars.
			ratingBar.setRating((float) mZineinfo.getLevel() / 2);
			tempRating = ratingBar.getRating();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Tapping the cover opens the reader just like the read-online button, provided external
		// storage is available.
		cover.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				android.util.Log.i("cover", "cover");
				if (isSdCardMounted()) {
					getRead();
				} else {
					sdcardUnmountDialog();
				}
			}
		});

		downloadNow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				android.util.Log.i("download", "download");
				// Downloads only when free space on the magazine storage exceeds MIN_BLOCK (30 ×
				// 1024 × 1024 = 31457280 bytes); with no logged-in user the click does nothing and
				// shows no message.
				if (getAvailableInternalMemorySize() > MIN_BLOCK) {
					if (UserInfo.getCurrentUser() != null) {
						HttpGet rm = RequestManager.downloadRequest(UserInfo
								.getCurrentUser().getUserId(), UserInfo
								.getCurrentUser().getSessionId(), mZineinfo
								.getVmagid(), SSOURCE, "0", "0");
						new GetZineTask(MagazineDetailActivity.this,
								mZineinfo.getVmagid(), 2,
								mZineinfo.getImg()).execute(rm);
					}
				} else {
					Toast.makeText(MagazineDetailActivity.this,
							R.string.no_space_down, Toast.LENGTH_LONG).show();
				}
			}
		});

		readonline.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				android.util.Log.i("readonline", "readonline");
				if (isSdCardMounted()) {
					getRead();
				} else {
					sdcardUnmountDialog();
				}
			}
		});

		// The branch is chosen by comparing the label with the order string, so the label itself
		// stores the subscription state.
		bookThisMag.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (bookThisMag.getText().equals(
						getResources().getString(R.string.order_string))) {
					// Subscribing waits for the server; on success the label changes and getOrder
					// refreshes the shared order list.
					subscribe(ORDER);
				} else {

					// Cancelling removes the entry from the shared list and tells the shelf to
					// refresh at once, without waiting for the server reply.
					subscribe(CANCEL_ORDER);

					if (HomePageActivity.mOrderList != null) {

						for (MagItem item : HomePageActivity.mOrderList) {

							if (mZineinfo != null) {
								if (item.getVmagid().equals(
										mZineinfo.getVmagid())) {
									HomePageActivity.mOrderList.remove(item);

									// Breaking right after remove ends the for-each before its
									// iterator advances again, which would otherwise throw
									// ConcurrentModificationException.
									break;
								}
							}
						}
					}

					MagazineDetailActivity.this
							.sendBroadcast(new Intent(HomePageActivity.ACTION_REFRESH_SHELF));

				}
			}
		});
		// Down and move events return false so the RatingBar still tracks the finger; on release
		// the current value is posted and the event consumed.
		ratingBar.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_UP) {

					postLevel();
					return true;
				}

				return false;
			}
		});

		backupButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		initButton();
		// 取消进入界面默认的光标
		readonline.requestFocus();
	}

	/**
	 * Free bytes on the filesystem holding FileUtil.VIVA_MAGZINE_PATH, as available blocks times
	 * block size; assigning the block count to a long first keeps the product in long arithmetic,
	 * e.g. 10000 × 4096 = 40960000 bytes.
	 */
	public long getAvailableInternalMemorySize() {
		File path = new File(FileUtil.VIVA_MAGZINE_PATH);
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		return availableBlocks * blockSize;
	}

	/**
	 * Switches to the full-height index view: shows the index back button and hides the top bar,
	 * the info block and both lower tabs; reVisibleViews undoes exactly these changes.
	 */
	private void inVisibleViews() {
		indexBackButton.setVisibility(View.VISIBLE);
		topContainer.setVisibility(View.GONE);
		zineInfoSub.setVisibility(View.GONE);
		zineIndexButton.setVisibility(View.GONE);
		recommentButton.setVisibility(View.GONE);
	}

	private void reVisibleViews() {
		indexBackButton.setVisibility(View.GONE);
		topContainer.setVisibility(View.VISIBLE);
		zineInfoSub.setVisibility(View.VISIBLE);
		zineIndexButton.setVisibility(View.VISIBLE);
		recommentButton.setVisibility(View.VISIBLE);
	}

	/** 初始化tab按钮 */
	private void initButton() {
		// Buttons are looked up on every call, since init calls this again after each magazine
		// change.
		zineInfoButton = (Button) this
				.findViewById(R.id.magazinedetail_info_button);
		commentButton = (Button) this
				.findViewById(R.id.magazinedetail_comment_button);
		zineIndexButton = (Button) this
				.findViewById(R.id.magazinedetail_zineindex_button);
		recommentButton = (Button) this
				.findViewById(R.id.magazinedetail_zine_recomment_button);
		// Starting state: the info tab and the recommendation tab are selected, the comment list
		// and index progress are hidden.
		zineInfoButton.setSelected(true);
		recommentButton.setSelected(true);
		commentButton.setSelected(false);
		zineIndexButton.setSelected(false);
		coverContainer.setVisibility(View.VISIBLE);
		zineInfoContainer.setVisibility(View.VISIBLE);
		mRecommentGallery.setVisibility(View.VISIBLE);
		commentContainer.setVisibility(View.GONE);
		getIndexProgress.setVisibility(View.GONE);
		// The info and comment tabs swap the cover and info area against the comment list; tapping
		// the tab that is already selected does nothing.
		zineInfoButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (!zineInfoButton.isSelected()) {
					zineInfoSub.setVisibility(View.VISIBLE);
					zineInfoButton.setSelected(true);
					commentButton.setSelected(false);
					zineInfoContainer.setVisibility(View.VISIBLE);
					coverContainer.setVisibility(View.VISIBLE);
					commentContainer.setVisibility(View.GONE);
				}
			}
		});

		commentButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (!commentButton.isSelected()) {
					zineInfoSub.setVisibility(View.VISIBLE);
					zineInfoButton.setSelected(false);
					commentButton.setSelected(true);
					zineInfoContainer.setVisibility(View.GONE);
					coverContainer.setVisibility(View.GONE);
					commentContainer.setVisibility(View.VISIBLE);
					// Comments are requested again each time the comment tab becomes selected.
					getComment();
				}

			}
		});
		// Entering index mode hides the gallery and the info block and starts a new getZineIndex
		// on magPath every time the tab becomes selected.
		zineIndexButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (!zineIndexButton.isSelected()) {
					zineInfoSub.setVisibility(View.GONE);
					zineIndexButton.setSelected(true);
					recommentButton.setSelected(false);
					mZineIndexList.setVisibility(View.VISIBLE);
					mRecommentGallery.setVisibility(View.GONE);
					inVisibleViews();
					new getZineIndex().execute(new HttpGet(magPath));
				}
			}
		});

		// Unlike the other tabs this one acts even when already selected, which lets
		// indexBackButton leave index mode by clicking it.
		recommentButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				reVisibleViews();
				zineIndexButton.setSelected(false);
				recommentButton.setSelected(true);

				mZineIndexList.setVisibility(View.GONE);
				getIndexProgress.setVisibility(View.GONE);
				mRecommentGallery.setVisibility(View.VISIBLE);
			}
		});

		indexBackButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				recommentButton.performClick();
			}
		});

		// Focus only changes the background of a selected tab; the info and index tabs use the
		// left drawables and the comment and recommendation tabs the right ones, e.g. a focused,
		// selected index tab gets button_left_focus.
		zineInfoButton
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					public void onFocusChange(View v, boolean hasFocus) {
						if (zineInfoButton.isSelected()) {
							if (hasFocus) {
								zineInfoButton
										.setBackgroundResource(R.drawable.button_left_focus);
							} else {
								zineInfoButton
										.setBackgroundResource(R.drawable.button_left_selector);
							}
						}
					}
				});

		zineIndexButton
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					public void onFocusChange(View v, boolean hasFocus) {
						if (zineIndexButton.isSelected()) {
							if (hasFocus) {
								zineIndexButton
										.setBackgroundResource(R.drawable.button_left_focus);
							} else {
								zineIndexButton
										.setBackgroundResource(R.drawable.button_left_selector);
							}
						}
					}
				});

		commentButton
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					public void onFocusChange(View v, boolean hasFocus) {
						if (commentButton.isSelected()) {
							if (hasFocus) {
								commentButton
										.setBackgroundResource(R.drawable.button_right_focus);
							} else {
								commentButton
										.setBackgroundResource(R.drawable.button_right_selector);
							}
						}
					}
				});

		recommentButton
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					public void onFocusChange(View v, boolean hasFocus) {
						if (recommentButton.isSelected()) {
							if (hasFocus) {
								recommentButton
										.setBackgroundResource(R.drawable.button_right_focus);
							} else {
								recommentButton
										.setBackgroundResource(R.drawable.button_right_selector);
							}
						}
					}
				});
	}

	private void getPrePeroid() {
		// Asks for a magazine list keyed by the brand id together with this vmagid; runs only with
		// a logged-in user.
		if (UserInfo.getCurrentUser() != null) {
			mZinePrepTask = new GetPreProid();
			mZinePrepTask.execute(RequestManager.magListRequest(UserInfo
					.getCurrentUser().getUserId(), UserInfo.getCurrentUser()
					.getSessionId(), "", mZineinfo.getBid(), mZineinfo
					.getVmagid(), "", "", ""));
		}
	}

	private void getPrePeroidSuccess(
			ArrayList<MagItem> preProidRecommentList) {
		// A null list is handled as a failure; otherwise the animator's old child is replaced by a
		// new grid, whose clicks load the chosen magazine as a past-issue recommendation.
		if (preProidRecommentList == null) {
			this.getPrePeroidFail();
		} else {
			mPreProidList = preProidRecommentList;
			mPreAnimator.removeAllViews();
			GridView gd = (GridView) View.inflate(this, R.layout.grid_maglist,
					null);
			mPreAnimator.addView(gd);
			mPreAdapter = new MagItemAdapter(this, mPreProidList);
			gd.setAdapter(mPreAdapter);

			gd.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					getMagzineInfo(mPreProidList.get(position).getVmagid(),
							GetMagazineInThisTask.SRC_PAST_RECOMMEND);

				}

			});
			mZinePrepSucc = true;
		}
	}

	private void getPrePeroidFail() {
		mZinePrepSucc = true;
	}

	private void getComment() {
		// The task is created every time but executed only when a user is logged in.
		mZineCommTask = new GetCommentTask();
		if (UserInfo.getCurrentUser() != null) {
			mZineCommTask.execute(RequestManager.getCommentRequest(UserInfo
					.getCurrentUser().getUserId(), UserInfo.getCurrentUser()
					.getSessionId(), "", mZineinfo.getVmagid(), ""));
		}
	}

	private void getCommentSuccess(ArrayList<Comment> commentDate) {
		if (commentDate == null) {
			this.getCommentFail();
		} else {
			mCommentList.setAdapter(new MagazineDetailCommentAdapter(this,
					commentDate));
			// The caption shows only for an empty list: 0 comments gives VISIBLE, any other count
			// GONE.
			this.findViewById(R.id.comment_top_brand_caption).setVisibility(
					commentDate.size() == 0 ? View.VISIBLE : View.GONE);
			mZineCommSucc = true;
		}
	}

	private void getCommentFail() {
		mZineCommSucc = true;
	}

	private void getSameRecomment() {
		// Same-channel list keyed by the channel id together with this vmagid; runs only with a
		// logged-in user.
		if (UserInfo.getCurrentUser() != null) {
			mZineRecoTask = new GetSameRecomment();
			mZineRecoTask.execute(RequestManager.magListRequest(UserInfo
					.getCurrentUser().getUserId(), UserInfo.getCurrentUser()
					.getSessionId(), mZineinfo.getChannelid(), "", mZineinfo
					.getVmagid(), "", "", ""));
		}
	}

	private void getSameRecommentSuccess(
			ArrayList<MagItem> sameProidRecommentList) {
		if (sameProidRecommentList == null) {
			this.getSameRecommentFail();
		} else {
			mRecommentList = sameProidRecommentList;
			MagazineGalleryAdapter adapter = new MagazineGalleryAdapter(
					mRecommentList, this);
			mRecommentGallery.setAdapter(adapter);
			// The gallery opens on its middle item, e.g. 5 items selects position 2 and 4 items
			// also selects position 2.
			mRecommentGallery
					.setSelection(adapter.getCount()
							/ 2);

			mRecommentGallery
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							// Loads the chosen magazine into this same screen, tagged as a series
							// recommendation.
							getMagzineInfo(
									mRecommentList.get(position).getVmagid(),
									GetMagazineInThisTask.SRC_SERIES_RECOMMEND);
						}
					});
			mZineRecoSucc = true;

		}
	}

	private void getSameRecommentFail() {
		// A failed request leaves the gallery's old adapter in place but drops the list.
		mRecommentList = null;
		mZineRecoSucc = true;
	}

	private void postLevelSuccess(XmlPullParser result) {
		// Spaces are removed before the emptiness check, so a message of only spaces still shows
		// the generic success text; a null message throws inside the try and no toast is shown.
		closeProgressDialog();
		String message = ParserHelper.getLevelMessage(result);
		try {
			if (TextUtils.isEmpty(message.replace(" ", ""))) {
				Toast.makeText(this, R.string.post_success, Toast.LENGTH_SHORT)
						.show();
			} else {
				Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void postLevelFail() {
		closeProgressDialog();
		Toast.makeText(MagazineDetailActivity.this, R.string.post_fail,
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * 评分
	 */
	private void postLevel() {
		// The bar value is rounded before sending, e.g. 3.5 stars is sent as "4"; without a
		// current user the request cannot be built, so the exception is logged and the spinner
		// closed.
		showProgressDialog();
		try {
			PostLevel task = new PostLevel();
			task.execute(RequestManager.postLevelRequest(UserInfo
					.getCurrentUser().getUserId(), UserInfo.getCurrentUser()
					.getSessionId(), mZineinfo.getVmagid(), String
					.valueOf(Math.round(ratingBar.getRating()))));
		} catch (Exception e) {
			Log.e(TAG, "postLevelAction:" + e.getMessage());
			closeProgressDialog();
		}
	}

	private void subscribe(int orderType) {
		// Without a logged-in user no request runs and no spinner appears, since the spinner is
		// shown in the task's onPreExecute.
		if (UserInfo.getCurrentUser() != null) {
			new SrcibeMagazineReqeust(orderType)
					.execute(RequestManager.orderMagRequest(UserInfo
							.getCurrentUser().getUserId(), UserInfo
							.getCurrentUser().getSessionId(), mZineinfo
							.getBid(), String.valueOf(orderType)));
		}
	}

	private void subscribeSuccess(int type) {
		closeProgressDialog();
		// Type 0 is ORDER; the button is looked up again rather than using orderButton.
		if (type == 0) {
			Toast.makeText(this, R.string.scribe_successful, Toast.LENGTH_SHORT)
					.show();

			((Button) findViewById(R.id.magazinedetail_bookmag))
					.setText(R.string.cancel_order_string);
		} else {
			Toast.makeText(this, R.string.cancel_scribe_successful,
					Toast.LENGTH_SHORT).show();
			((Button) findViewById(R.id.magazinedetail_bookmag))
					.setText(R.string.order_string);

		}
	}

	private void subscribeFail(int type) {
		closeProgressDialog();
		if (type == 0) {

			Toast.makeText(MagazineDetailActivity.this, R.string.scribe_fail,
					Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(MagazineDetailActivity.this,
					R.string.cancel_scribe_fail, Toast.LENGTH_LONG).show();

		}
	}

	private void onlineRead(int page) {
		if (mZine == null)
			closeProgressDialog();
		else
			closeProgressDialog();
	}

	/**
	 * Reuses one dialog for all waits; it is not cancelable, so only closeProgressDialog hides it.
	 */
	public void showProgressDialog() {
		if (mWaitingDialog == null) {
			mWaitingDialog = new ProgressDialog(MagazineDetailActivity.this);
		}
		if (mWaitingDialog != null) {
			mWaitingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mWaitingDialog.setMessage(getResources().getString(
					R.string.data_is_loading));
			mWaitingDialog.setCancelable(false);
			mWaitingDialog.show();
		}
	}

	public void closeProgressDialog() {
		// Does nothing when the dialog was never created or is already hidden.
		if (mWaitingDialog != null) {
			if (mWaitingDialog.isShowing()) {
				mWaitingDialog.dismiss();
			}
		}
	}

	/** 浏览相关杂志 */
	private void getMagzineInfo(String vmagid, String source) {

		// Builds the detail request and the download-info request for the chosen vmagid, both
		// tagged with the source code; the task reads them in this order as params[0] and
		// params[1].
		if (UserInfo.getCurrentUser() != null) {

			HttpGet rm = RequestManager.magzineDetailsRequest(UserInfo
					.getCurrentUser().getUserId(), UserInfo.getCurrentUser()
					.getSessionId(), vmagid, source);
			HttpGet downloadInfo = RequestManager.downloadRequest(UserInfo
					.getCurrentUser().getUserId(), UserInfo.getCurrentUser()
					.getSessionId(), vmagid, SSOURCE, source, "0");
			new GetMagazineInThisTask(this).execute(rm, downloadInfo);
		}

	}

	/** 获取我的订阅列表 */
	private void getOrder() {
		// Reads UserInfo.currentUser directly; it is called only after a successful subscription,
		// which needed a logged-in user to be sent.
		new GetMyOrderFirstTast().execute(RequestManager.subscribeRequest(
				UserInfo.currentUser.getUserId(),
				UserInfo.currentUser.getSessionId(), "1"));
	}
	
	/**
	 * 获取详细信息
	 * 
	 */
	private class GetMagazineInThisTask extends
			AsyncTask<HttpGet, String, XmlPullParser> {
		/**
		 * Source codes sent with detail and download requests; within this class only
		 * SRC_PAST_RECOMMEND and SRC_SERIES_RECOMMEND are passed.
		 */
		public static final String SRC_CATEGORY = "8";

		public static final String SRC_HOMEPAGE = "1";

		public static final String SRC_HOTARTICLE = "2";

		public static final String SRC_LATEST = "6";

		public static final String SRC_MYORDER = "5";

		public static final String SRC_OTHER = "0";

		public static final String SRC_PAST_RECOMMEND = "4";

		public static final String SRC_RANK = "7";

		public static final String SRC_SERIES_RECOMMEND = "3";

		/**
		 * Detail parsed on the UI thread in onPostExecute.
		 */
		MagzineDetailInfo info;
		/**
		 * File location from the download info; written in the background and copied into magPath
		 * only when the detail is valid.
		 */
		String path;
		ProgressDialog waitingDialog;
		Context context;

		public GetMagazineInThisTask(Context context) {
			this.context = context;
		}

		/**
		 * An exception from either request is swallowed; the detail parser already fetched is
		 * still returned, and path then keeps whatever value it had, null for a new task.
		 */
		@Override
		protected XmlPullParser doInBackground(HttpGet... params) {
			XmlPullParser parser = null;
			try {
				parser = HttpHelper.getXML(params[0]);
				XmlPullParser parserMagazine = HttpHelper.getXML(params[1]);
				if (parserMagazine != null) {
					Magazine magazine = ParserHelper
							.getDownloadInfo(parserMagazine);
					// magPath takes the new magazine's location only with its detail, in
					// onPostExecute.
					path = magazine.getUrl();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return parser;
		}

		@Override
		protected void onPostExecute(XmlPullParser result) {
			info = ParserHelper.getMagDetailInfo(result);
			// A detail counts as valid only when it parses and carries a vmagid; otherwise the old
			// magazine stays on screen and a dialog with a single confirm button is shown.
			if (info != null && info.getVmagid() != null) {

				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				magPath = path;
				MagazineDetailActivity.this.init(info);
			} else {
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				new AlertDialog.Builder(context).setMessage(
						context.getResources().getString(R.string.null_date))
						.setPositiveButton(
								context.getResources().getString(
										R.string.comfirm),
								new android.content.DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
									}
								}).show();
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			// The blocking dialog stops further clicks while the new magazine loads; the index
			// list is emptied because its rows belong to the previous magazine.
			mProgressDialog = new ProgressDialog(context);
			mProgressDialog.setMessage(context.getResources().getString(
					R.string.data_is_loading));
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
			mZineIndexList.setAdapter(null);
			mZineIndexList.postInvalidate();
			super.onPreExecute();
		}
	}

	class GetPreProid extends AsyncTask<HttpGet, String, XmlPullParser> {
		/**
		 * Exceptions are swallowed, so any network or parse error reaches onPostExecute as null
		 * and ends in getPrePeroidFail.
		 */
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
		protected void onPostExecute(XmlPullParser result) {
			if (result == null) {
				MagazineDetailActivity.this.getPrePeroidFail();
			} else {
				ArrayList<MagItem> preProidRecommentList = ParserHelper
						.getMagazineList(result);
				MagazineDetailActivity.this
						.getPrePeroidSuccess(preProidRecommentList);
				super.onPostExecute(result);
			}

		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
		}
	}

	class GetSameRecomment extends AsyncTask<HttpGet, String, XmlPullParser> {
		/**
		 * Exceptions are swallowed, so any error reaches onPostExecute as null and ends in
		 * getSameRecommentFail.
		 */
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
		protected void onPostExecute(XmlPullParser result) {
			if (result == null) {
				MagazineDetailActivity.this.getSameRecommentFail();
			} else {
				ArrayList<MagItem> sameProidRecommentList = ParserHelper
						.getMagazineList(result);
				MagazineDetailActivity.this
						.getSameRecommentSuccess(sameProidRecommentList);
				super.onPostExecute(result);
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	/** 评分 */
	class PostLevel extends AsyncTask<HttpGet, String, XmlPullParser> {

		/**
		 * Network errors become a null result, which postLevelFail reports.
		 */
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
		protected void onPostExecute(XmlPullParser result) {
			// After every post, success or failure, the bar goes back to tempRating, the rating of
			// the magazine that init shows.
			ratingBar.setRating(tempRating);

			// Both outcomes close the waiting spinner that postLevel opened.
			if (result == null) {
				MagazineDetailActivity.this.postLevelFail();
			} else {
				MagazineDetailActivity.this.postLevelSuccess(result);
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
		}
	}

	/** 订阅杂志反馈 */
	private class SrcibeMagazineReqeust extends
			AsyncTask<HttpGet, String, XmlPullParser> {

		/**
		 * ORDER or CANCEL_ORDER; chooses the toasts and the new label in the callbacks.
		 */
		int type;

		public SrcibeMagazineReqeust(int type) {
			this.type = type;
		}

		@Override
		protected XmlPullParser doInBackground(HttpGet... params) {
			XmlPullParser parser = null;
			try {
				parser = (HttpHelper.getXML(params[0]));
			} catch (Exception e) {
				e.printStackTrace();
			}

			return parser;
		}

		@Override
		protected void onPostExecute(XmlPullParser result) {
			if (result == null) {
				MagazineDetailActivity.this.subscribeFail(type);
			} else {
				// The request counts as successful only when the "card" field equals "0"; any
				// other value, or an exception while checking it, is reported as a failure.
				String message = ParserHelper.getReturnString(result, "card");
				try {
					if ("0".equals(message)) {
						MagazineDetailActivity.this.subscribeSuccess(type);

						// After a successful change the shared order list is reloaded from the
						// server.
						getOrder();
					} else {
						MagazineDetailActivity.this.subscribeFail(type);
					}
				}

				catch (Exception e) {

					MagazineDetailActivity.this.subscribeFail(type);

				}
				super.onPostExecute(result);
			}
		}

		@Override
		protected void onPreExecute() {
			// The spinner shown here is closed by subscribeSuccess or subscribeFail, and closing
			// it again in the order refresh does nothing.
			showProgressDialog();
			super.onPreExecute();
		}
	}

	/**
	 * Cancels the tracked fetches before leaving so their callbacks are less likely to update a
	 * closing screen.
	 */
	@Override
	public void onBackPressed() {
		this.clearTask();
		super.onBackPressed();
		finish();
	}

	/**
	 * 评论
	 * 
	 */
	class GetCommentTask extends AsyncTask<HttpGet, String, XmlPullParser> {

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
		protected void onPostExecute(XmlPullParser result) {
			// A parse exception is handled like a network failure, so mZineCommSucc is still set.
			try {
				if (result == null) {
					MagazineDetailActivity.this.getCommentFail();
				} else {
					ArrayList<Comment> commentDate = ParserHelper
							.getCommentList(result);
					MagazineDetailActivity.this.getCommentSuccess(commentDate);

				}
			} catch (Exception e) {
				MagazineDetailActivity.this.getCommentFail();
			}

			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {

		}
	}

	/**
	 * Reloads the shared subscription list used by the home page and by the label check in
	 * initLayoutZineInfo.
	 */
	private class GetMyOrderFirstTast extends
			AsyncTask<HttpGet, String, XmlPullParser> {

		@Override
		protected XmlPullParser doInBackground(HttpGet... params) {
			XmlPullParser parser = null;
			try {
				parser = HttpHelper.getXML(params[0]);
			} catch (Exception e) {
				Log.e(getClass().getName(), e.getMessage());
			}
			return parser;
		}

		@Override
		protected void onPostExecute(XmlPullParser parser) {

			// On a null parser the existing shared list is kept unchanged.
			if (parser != null) {
				HomePageActivity.mOrderList = ParserHelper.getOrderMagList(parser);
				MagazineDetailActivity.this.closeProgressDialog();

				super.onPostExecute(parser);
			}
		}
	}

	/**
	 * Cancels tracked tasks, dismisses and drops the detail dialog, and clears the index rows
	 * before the activity goes away.
	 */
	@Override
	protected void onDestroy() {

		clearTask();
		if (mProgressDialog != null) {
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			mProgressDialog = null;
		}

		if (mIndex != null) {
			mIndex.clear();
			mIndex = null;
		}

		super.onDestroy();
		System.gc();
	}

	/**
	 * Prefers a downloaded copy at magazine path / vmagid / vmagid.vmag, e.g. vmagid 123 gives
	 * .../123/123.vmag; without one the reader gets the remote magPath both as data and as the
	 * "path" extra.
	 */
	private void getRead() {

		Intent intent = new Intent();
		intent.setClass(this, MagReadActivity.class);
		File file = new File(FileUtil.getMagazinePath() + "/"
				+ mZineinfo.getVmagid() + "/" + mZineinfo.getVmagid()
				+ ".vmag");
		android.util.Log.i("MagazineDetailActivity",
				"vmag file length==============" + file.length());
		if (file.exists()) {
			intent.setData(Uri.parse(file.getAbsolutePath()));
			intent.putExtra("vmagid", mZineinfo.getVmagid());
		} else {
			intent.putExtra("path", magPath);
			intent.setData(Uri.parse(magPath));
			intent.putExtra("vmagid", mZineinfo.getVmagid());
		}

		startActivity(intent);
	}

	/**
	 * Same local-or-remote choice as getRead, plus the page to open under "page_index".
	 */
	private void getReadOnItemClick(int page) {
		Intent intent = new Intent();
		intent.setClass(this, MagReadActivity.class);

		File file = new File(FileUtil.getMagazinePath() + "/"
				+ mZineinfo.getVmagid() + "/" + mZineinfo.getVmagid()
				+ ".vmag");
		getIntent().getExtras();
		if (file.exists()) {
			intent.setData(Uri.parse(file.getAbsolutePath()));
			intent.putExtra("page_index", page);
			intent.putExtra("vmagid", mZineinfo.getVmagid());
		} else {
			intent.setData(Uri.parse(magPath));
			intent.putExtra("page_index", page);
			intent.putExtra("vmagid", mZineinfo.getVmagid());
		}

		startActivity(intent);
	}

	/**
	 * Here row element [3] is passed as the page unchanged, and a row whose value does not parse
	 * is only logged.
	 */
	private void setListView(final ArrayList<String[]> listdata) {

		if (listdata != null) {

			mZineIndexList.setAdapter(new ZineIndexAdapter(listdata, this
					.getBaseContext()));
			mZineIndexList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					try {

						getReadOnItemClick(Integer
								.parseInt(listdata.get(position)[3]));

					} catch (NumberFormatException efe) {
						Log.e("ListViewDialog", "setListView onItemClick:"
								+ efe);
					}

				}
			});

			ImageView imageView = new ImageView(this);
			imageView.setImageResource(R.drawable.scrollbar_thum);
			// The same thumb image serves as both scroll indicators.
			mZineIndexList.setScrollIndicators(imageView, imageView);
		}
	}

	/**
	 * Shows the index list inside a dialog that does not close on outside touches.
	 */
	private void showIndexDialog(final ArrayList<String[]> listdata) {

		Dialog dialog = new Dialog(this);
		dialog.setContentView(mZineIndexList);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

	}

	/**
	 * Reads the magazine's directory in the background, from the downloaded file when it exists
	 * and from magPath otherwise, stores it in mIndex, and on success binds it to the index list
	 * with click and scroll handling; the progress bar is shown before and hidden after.
	 */
	private class getZineIndex extends
			AsyncTask<HttpGet, String, ArrayList<String[]>> {
		@Override
		protected ArrayList<String[]> doInBackground(HttpGet... params) {

			try {

				// A downloaded copy is read from disk, otherwise magPath goes through
				// HttpVMagReader. Both paths build the directory the same way.
				File file = viva.android.tv.utils.Utils.getVmagByVmagId(mZineinfo.getVmagid());
				if (file != null && file.exists()) {
					VMagReader vmagReader = new FileVMagReader(file);
					Zine zine = new Zine(vmagReader);
					ZineInfo zineInfo = zine.getZineInfo();
					zineInfo.readParameters(zine);
					// mIndex is written on the background thread and then read by onPostExecute on
					// the UI thread.
					mIndex = zineInfo.getDirectory();
				} else {
					VMagReader vmagReader = new HttpVMagReader(magPath);
					Zine zine = new Zine(vmagReader);
					ZineInfo zineInfo = zine.getZineInfo();
					zineInfo.readParameters(zine);
					mIndex = zineInfo.getDirectory();

				}

				return mIndex;
			} catch (Exception e) {
				e.printStackTrace();
				// Any read or parse error returns null, so onPostExecute leaves the list empty and
				// only hides the progress bar.
				return null;
			}
		}

		@Override
		protected void onPostExecute(final ArrayList<String[]> result) {
			if (result != null) {

				mZineIndexList
						.setAdapter(new ZineIndexAdapter(mIndex, MagazineDetailActivity.this));
				// Focus moves to the list so remote-control keys act on the rows at once.
				mZineIndexList.setSelected(true);
				mZineIndexList.requestFocus();
				mZineIndexList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						try {
							// Page values are converted to zero-based and capped at the last row's
							// page, e.g. a row with "5" and last row "20" gives min(4, 19) = 4.
							getReadOnItemClick(Math.min(
									Integer.parseInt(result.get(position)[3]) - 1,
									Integer.parseInt(result.get(result.size() - 1)[3])- 1));
						} catch (NumberFormatException nfe) {
							nfe.printStackTrace();
						}

					}
				});

				mZineIndexList
						.setOnScrollListener(new AbsListView.OnScrollListener() {

							public void onScrollStateChanged(
									android.widget.AbsListView view,
									int scrollState) {

								// On every scroll-state change the list snaps to its first visible
								// row, so it comes to rest aligned to a row.
								mZineIndexList
										.setSelection(mZineIndexList
												.getFirstVisiblePosition());
							}

							public void onScroll(
									android.widget.AbsListView view,
									int firstVisibleItem,
									int visibleItemCount, int totalItemCount) {

							}
						});

			}
			// Hidden on success and failure alike.
			getIndexProgress.setVisibility(View.GONE);
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {

			getIndexProgress.setVisibility(View.VISIBLE);
			// Clearing focus from the back button lets the list take focus when it arrives.
			indexBackButton.clearFocus();
			super.onPreExecute();
		}

	}

	/**
	 * Only bad removal, shared and unmounted count as unavailable; any other state, including
	 * removed or read-only, passes this check.
	 */
	private boolean isSdCardMounted() {
		return !Environment.getExternalStorageState().equals(
				Environment.MEDIA_BAD_REMOVAL)
				&& !Environment.getExternalStorageState().equals(
						Environment.MEDIA_SHARED)
				&& !Environment.getExternalStorageState().equals(
						Environment.MEDIA_UNMOUNTED);
	}

	/**
	 * Shows a notice whose single confirm button just closes it.
	 */
	private void sdcardUnmountDialog() {
		new AlertDialog.Builder(this)
				.setMessage(R.string.sdcard_unmount)
				.setPositiveButton(R.string.comfirm,
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).show();
	}

	private void regetCover() {

		try {
			// Works on a fresh lookup of the cover view, so it does not depend on the cover field
			// being set.
			final ImageView cover = (ImageView) findViewById(R.id.magazinedetail_cover);
			if (cover != null) {
				cover.setImageBitmap(null);

				Bitmap bm = BitmapHelper.getBitmap(new BitmapConsumer() {
					@Override
					public void fail(String msg) {
					}

					@Override
					public void success(Bitmap bitmap) {
						cover.setImageBitmap(bitmap);
						cover.setBackgroundResource(R.drawable.magitem_bg);
					}
				}, mZineinfo.getImg());
				if (bm != null) {
					cover.setImageBitmap(bm);
					cover.setBackgroundResource(R.drawable.magitem_bg);
				}
				// The frame background is set whether or not a bitmap was available immediately.
				cover.setBackgroundResource(R.drawable.magitem_bg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Offset example: a width of 1280 with a 180 item and spacing 10 gives 1280 - 180 - 20 = 1080;
	 * a width of 150 gives 75 - 90 - 10 = -25.
	 */
	private void alignGalleryToLeft(View parentView, Gallery gallery) {
		int galleryWidth = parentView.getWidth();
		int itemWidth = getResources().getDimensionPixelSize(180);
		final int spacing = getResources().getDimensionPixelSize(10);
		int offset;
		if (galleryWidth <= itemWidth) {
			offset = galleryWidth / 2 - itemWidth / 2 - spacing;

		} else {
			offset = galleryWidth - itemWidth - spacing * 2;

		}
		// the computed offset is not applied; the gallery keeps its left edge
		offset = 0;
		// The gallery's left margin becomes the negated offset while the other three margins keep
		// their values.
		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) gallery.getLayoutParams();
		mlp
				.setMargins(-offset, mlp.topMargin, mlp.rightMargin,
						mlp.bottomMargin);
	}
}
