/*
 * Shows a magazine as two-page spreads. mPage is the right-hand page and mPage - 1 is the left,
 * starting at 0 with an empty left side. A single background HandlerThread opens the .vmag, either
 * from the magazine folder or by HTTP, and loads pages into a PageCache. It then sends uiHandler
 * message 1, which redraws both page ImageViews from the cache on the main thread. Taps close any
 * open pop-up, go to a PageView hotspot, or turn the spread by two pages depending on the screen
 * half. The loading dialog is shown before each job and dismissed by whatever message uiHandler
 * handles.
 */
package viva.vplayer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import viva.android.tv.R;
import viva.tools.android.FileVMagReader;
import viva.tools.android.HttpVMagReader;
import viva.tools.android.VMagReader;
import viva.vmag.android.Zine;
import viva.vmag.android.ZineFocus;
import viva.vmag.android.ZineImage;
import viva.vmag.android.ZineInfo;
import viva.vmag.android.ZinePage;

public class MagActivity extends Activity {
	public static final String TAG = MagActivity.class.getName();
	/**
	 * Only changes by steps of two from 0, so it stays even.
	 */
	int mPage;
	Zine mZine;
	PageCache mPageCache;
	private PageView mPageView;
	RelativeLayout mZinePageContainer;
	RelativeLayout mImgbox;
	LinearLayout mTextbox;
	LinearLayout mTextboxBar;
	ScrollView mTextboxScroll;
	int mBitmapWidth;
	int mBitmapHeight;
	int mScreenWidth;
	DisplayMetrics mDisplayMetrics;
	/**
	 * Number of parsed pages PageCache holds before evicting the oldest.
	 */
	int mCacheSize = 9;
	DisplayMetrics mMetrics;
	boolean mTextboxFullScreen;
	private int textBoxPos;
	/**
	 * One worker thread runs jobs in post order, so readZine finishes and sets mZine before any
	 * readPage job it queues begins.
	 */
	private static Handler sZineQueue;
	private static HandlerThread sZineThread;
	private ProgressDialog lodingDialog;
	/**
	 * Created during construction on the main thread, so handleMessage runs on the UI thread and
	 * may touch views.
	 */
	private Handler uiHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Reads the cache only, and pages that are not loaded yet are cleared. readPage sends
			// this message again once loading is done. The right page's bitmap size is recorded in
			// mBitmapWidth and mBitmapHeight.
			case 1:
				ImageView right = (ImageView) findViewById(R.id.zine_page_right);
				ImageView left = (ImageView) findViewById(R.id.zine_page_left);
				ZinePage zinePage = MagActivity.this.getZinePage(mPage);
				if (zinePage != null) {
					ZineImage zinePageBG = (ZineImage) zinePage.getBackground();
					Bitmap bitmap = zinePageBG.getBitmap(MagActivity.this.mZine.getVmagReader());
					right.setImageBitmap(bitmap);

					mBitmapWidth = bitmap.getWidth();
					mBitmapHeight = bitmap.getHeight();
				} else {
					right.setImageBitmap(null);
				}
				zinePage = MagActivity.this.getZinePage(mPage - 1);
				if (zinePage != null) {
					ZineImage zinePageBG = (ZineImage) zinePage.getBackground();
					left.setImageBitmap(zinePageBG.getBitmap(MagActivity.this.mZine.getVmagReader()));
				} else {
					left.setImageBitmap(null);
				}
				break;
			case 3:
				Toast.makeText(MagActivity.this, "no file", Toast.LENGTH_LONG).show();
				break;
			}
			// Runs after every message, including ones no case handles.
			closeLoadingDialog();
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mPageCache = new PageCache(mCacheSize);

		sZineThread = new HandlerThread("Zine-worker");
		sZineThread.start();
		sZineQueue = new Handler(sZineThread.getLooper());

		mDisplayMetrics = getResources().getDisplayMetrics();
		mScreenWidth = mDisplayMetrics.widthPixels;

		// The launch intent must carry extras containing vmagid; if getExtras() returns null, this
		// line throws.
		final String vmagid = getIntent().getExtras().getString("vmagid");
		setContentView(R.layout.main);
		mZinePageContainer = (RelativeLayout) findViewById(R.id.zine_page_container);
		mMetrics = getResources().getDisplayMetrics();
		mPageView = (PageView) findViewById(R.id.main_pageview);
		mTextbox = (LinearLayout) findViewById(R.id.main_zine_textbox);
		mTextboxBar = (LinearLayout) findViewById(R.id.main_zine_textbox_bar);
		mTextboxScroll = (ScrollView) findViewById(R.id.main_zine_text_content_scroll);
		mImgbox = (RelativeLayout) findViewById(R.id.main_zine_imgbox);
		showLoadingDialog();

		// Opening the magazine may read a file or the network, so it runs on the worker rather
		// than the main thread.
		sZineQueue.post(new Runnable() {
			public void run() {
				readZine(vmagid);
			};
		});
	}

	/**
	 * 上一页的处理方法
	 */
	private void prePage() {
		// Stepping back two pages from spread 4 lands on 2, loading pages 2 and 1 if page 2 is not
		// cached. At spread 0 nothing happens.
		if (mPage == 0) {
			return;
		}
		int page;
		page = mPage - 2;
		if (page >= 0) {
			mPage = page;
			if (mPageCache.getZinePage(mPage) == null) {
				readPage(mPage, mPage - 1);
			}
		}
		Message msg = Message.obtain(uiHandler, 1);
		uiHandler.sendMessage(msg);
	}

	/**
	 * 下一页的处理方法
	 */
	private void nextPage() {
		// 如果是最后一页则返回
		if (mPage == mZine.getPageIndex().size() - 1)
			return;

		// Returns early when the right-hand page is the last index.
		int page;

		// With 10 pages and mPage 8, the step to 10 shows page index 9 alone on the left; from 10,
		// 12 is past the count, so mPage stays and a redraw is sent.
		page = mPage + 2;
		if (page <= mZine.getPageIndex().size()) {
			mPage = page;
			if (mPageCache.getZinePage(mPage) == null) {
				// Loads both pages of the new spread, but only when its right-hand page is missing
				// from the cache.
				readPage(mPage - 1, mPage);
			}
		}

		// Redraws immediately from whatever is cached; readPage sends a second redraw after its
		// pages load.
		Message msg = Message.obtain(uiHandler, 1);
		uiHandler.sendMessage(msg);
	}

	/**
	 * readParameters runs before any page is read. The first spread, pages 0 and 1, plus page 2
	 * ahead of it, are queued together.
	 */
	private void readZine(String vmagid) {
		File file = FileUtil.getMagFile(vmagid, false);
		if (file != null && file.exists()) {
			VMagReader vmagReader = new FileVMagReader(file);
			mZine = new Zine(vmagReader);
			ZineInfo zineInfo = mZine.getZineInfo();
			zineInfo.readParameters(mZine);
			readPage(0, 1, 2);
		} else {
			// When no local .vmag exists for the id, a fixed remote magazine is read over HTTP
			// instead.
			String url = "http://vmag.example/cms/newmag/Mag/SampleMag/2011/VMAG/SampleMag254.vmag";
			VMagReader vmagReader = new HttpVMagReader(url);
			mZine = new Zine(vmagReader);
			ZineInfo zineInfo = mZine.getZineInfo();
			zineInfo.readParameters(mZine);
			readPage(0, 1, 2);
		}
	}

	/**
	 * Returns only cached pages, giving null for indexes outside 0 to size - 1 or pages not yet
	 * loaded.
	 */
	private ZinePage getZinePage(int page) {
		ZinePage zinePage = null;
		if (page >= 0 && page <= mZine.getPageIndex().size() - 1) {
			zinePage = mPageCache.getZinePage(page);

		}
		return zinePage;
	}

	/**
	 * The worker skips indexes outside the page range and parses a full page only if it is not
	 * cached. It sends one redraw after the whole batch.
	 */
	private void readPage(final int... pages) {
		showLoadingDialog();
		sZineQueue.post(new Runnable() {

			@Override
			public void run() {
				for (int page : pages) {
					if (page >= 0 && page <= mZine.getPageIndex().size() - 1) {
						ZinePage zinePage = mPageCache.getZinePage(page);
						if (zinePage == null) {
							zinePage = mZine.getZinePageFull(page);
							mPageCache.addZinePage(page, zinePage);
						}
					}
				}
				Message msg = Message.obtain(uiHandler, 1);
				uiHandler.sendMessage(msg);
			}
		});
	}

	private void showLoadingDialog() {
		// One dialog is reused, and show() is skipped while it is already visible.
		if (lodingDialog == null)
			lodingDialog = new ProgressDialog(this);

		if (!lodingDialog.isShowing()) {
			lodingDialog.setMessage(getBaseContext().getString(R.string.loading));
			lodingDialog.setCancelable(false);
			lodingDialog.show();
		}
	}

	private void closeLoadingDialog() {
		Log.e("66666666666666666", "2222222222222222222222222222222222222");
		if (lodingDialog != null)
			lodingDialog.dismiss();
	}

	public void clickFoucs(ZineFocus focus, byte pos) {
		switch (focus.getActionType()) {
		}
	}

	private void initImgboxButtons() {
		final Button buttonClose = (Button) findViewById(R.id.main_zine_imgbox_left_close);
		buttonClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeImgBox();
			}

		});
	}

	/**
	 * The close listener is set again on each show. The empty click listener on the image makes
	 * taps on it count as handled.
	 */
	private void showImagebox(Bitmap bitmap) {
		initImgboxButtons();
		ImageView img = (ImageView) findViewById(R.id.main_zine_imgbox_img);
		img.setImageBitmap(bitmap);
		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}

		});
		showPopView(mImgbox);
	}

	private void closeImgBox() {
		hidePopView(mImgbox);
	}

	private void showTextBox(String text, byte pos) {
		// The position must be set before the box fades in, so it appears in its final place.
		setTextBoxPos(pos);
		TextView content = (TextView) findViewById(R.id.main_zine_text_content);
		initTextboxButtons();
		content.setText(text);
		showPopView(mTextbox);
	}

	private void initTextboxButtons() {
		Button buttonClose = (Button) findViewById(R.id.main_zine_textbox_left_close);
		buttonClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeTextBox();
			}

		});
	}

	private void closeTextBox() {
		hidePopView(mTextbox);
	}

	private void setTextBoxPos(int pos) {
		if (mTextbox == null || mTextboxBar == null)
			return;
		textBoxPos = pos;
		// Starts at full screen size; the margins below then push the box toward one half.
		RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(mMetrics.widthPixels, mMetrics.heightPixels);

		boolean portrait = (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);

		if (portrait) {
			mTextbox.setOrientation(LinearLayout.VERTICAL);
			mTextboxBar.setOrientation(LinearLayout.HORIZONTAL);
			mTextboxBar.setBackgroundResource(R.drawable.zine_textbox_bar_top);
		} else {
			mTextbox.setOrientation(LinearLayout.HORIZONTAL);
			mTextboxBar.setOrientation(LinearLayout.VERTICAL);
			mTextboxBar.setBackgroundResource(R.drawable.zine_textbox_bar_left);
		}
		mTextboxScroll.setBackgroundResource(R.drawable.zine_textbox_content_left);
		// In portrait, positions 0 and 1 get a top margin of half the height and 2 and 3 a bottom
		// one. In landscape, 0 and 3 get a left margin of half the width and 1 and 2 a right one;
		// a 1080-pixel-wide screen gives a 540 margin.
		switch (pos) {
		case 0:
			if (portrait) textParams.setMargins(10, mMetrics.heightPixels / 2, 10, 10);
			else textParams.setMargins(mMetrics.widthPixels / 2, 10, 10, 10);
			break;
		case 1:
			if (portrait) textParams.setMargins(10, mMetrics.heightPixels / 2, 10, 10);
			else textParams.setMargins(10, 10, mMetrics.widthPixels / 2, 10);
			break;
		case 2:
			if (portrait) textParams.setMargins(10, 10, 10, mMetrics.heightPixels / 2);
			else textParams.setMargins(10, 10, mMetrics.widthPixels / 2, 10);
			break;
		case 3:
			if (portrait) textParams.setMargins(10, 10, 10, mMetrics.heightPixels / 2);
			else textParams.setMargins(mMetrics.widthPixels / 2, 10, 10, 10);
			break;
		}
		mTextbox.setLayoutParams(textParams);
		// A newly placed box is never full screen.
		mTextboxFullScreen = false;
	}

	/**
	 * The view only becomes INVISIBLE once the fade ends, so the fade stays visible.
	 */
	private void hidePopView(final View bar) {
		Animation an = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
		bar.startAnimation(an);
		an.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				bar.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
	}

	/**
	 * VISIBLE is set only when the fade-in animation ends.
	 */
	private void showPopView(final View bar) {
		Animation an = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
		bar.startAnimation(an);
		an.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				bar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only ACTION_UP is handled here; every other action goes to the superclass.
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			// PageView 点击判断
			if (mTextbox.isShown()) {
				closeTextBox();
				return true;
			}
			if (mImgbox.isShown()) {
				closeImgBox();
				return true;
			}

			if (mPageView.clickFocus(event)) {
				// 如果点击到热点则返回
				return true;
			} else {
				// On a screen 1080 pixels wide, a tap with x below 540 goes back and any other tap
				// goes forward.
				float x = event.getX();
				// 点击页面左半屏翻上一页
				if (x < mScreenWidth / 2) prePage();
				// 点击页面右半屏翻下一页
				else nextPage();
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

}
