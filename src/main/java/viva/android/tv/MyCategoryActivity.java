/*
 * Shows the magazines of one channel in a grid, and lets the user switch brand within that channel
 * or pick a display option. The channel id and its brand list arrive as intent extras written by
 * invoke. onCreate binds the views, picks the first brand and starts a GetMagazineByChannleId
 * task, which fetches XML off the main thread, parses it into mCurrentChannleList and builds a
 * grid inside mMagAnimator. Clicks in the brand panel lead back into resetOtherChannle, and grid
 * clicks start a GetZineTask download. The mMagAnimator tag records the last chosen view mode, so
 * a landscape configuration change can rebuild it.
 */
package viva.android.tv;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpGet;
import org.xmlpull.v1.XmlPullParser;

import viva.android.tv.adapter.MagItemAdapter;
import viva.android.tv.http.HttpHelper;
import viva.android.tv.http.ParserHelper;
import viva.android.tv.http.RequestManager;
import viva.android.tv.item.BrandItem;
import viva.android.tv.item.MagItem;
import viva.android.tv.item.UserInfo;
import viva.android.tv.task.GetZineTask;
import viva.tools.android.Log;

public class MyCategoryActivity extends VMagApp {
	
	private final String TAG = MyCategoryActivity.class.getSimpleName();
	/**
	 * String resource ids for the option panel. Their order matters, because the option click
	 * handler treats position 0 as the back-issue view and position 1 as show all.
	 */
	private int[] mOptionArray = new int[]{
												R.string.percolate_preperoid,
												R.string.show_all
											};
	Button mPrePage;
	Button mOtherChannel;
	Button mOption;
	ViewAnimator mMagAnimator;
	LinearLayout mOptionLayout;
	ListView mChannleList,mShowOptionList;
	LinearLayout mListLayout;
	/**
	 * Magazines parsed from the last successful response. The list is replaced on each response
	 * and read by both grid builders and their click handlers.
	 */
	ArrayList<MagItem> mCurrentChannleList;
	MagItemAdapter mAdapter;
	/**
	 * Brands of the current channel, taken from the "channel" extra. Its size decides whether a
	 * grid is built after a response.
	 */
	ArrayList<BrandItem> mChannleBrandInfoList;

	BitmapDrawable magAreaBG;
	ProgressDialog mProgressDialog;
	
	/**
	 * Channel id from the intent; it stays fixed while the user switches brands.
	 */
	public String mCurrentChannleid;
	public String mCurrentBrandId;
	
	Context mContext;
	RelativeLayout rl = null;
	boolean quit = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.magazine_category_list_layout);
		rl = (RelativeLayout) this.findViewById(R.id.mag_category);
		init();
		listener();
	}

	private void init() {
		mPrePage = (Button) findViewById(R.id.magazine_category_list_layout_backpre);
		mOtherChannel = (Button) findViewById(R.id.magazine_category_list_layout_jumpto_other);
		mOption = (Button) findViewById(R.id.magazine_category_option);
		mMagAnimator = (ViewAnimator) findViewById(R.id.magazine_category_maglist);
		mOptionLayout = (LinearLayout)findViewById(R.id.magazine_category_show_option);
		mChannleList = (ListView)findViewById(R.id.magazine_category_dialog_listview);
		mChannleList.setVerticalFadingEdgeEnabled(false);
		mChannleList.setHorizontalFadingEdgeEnabled(false);
		mShowOptionList = (ListView)findViewById(R.id.magazine_category_show_option_list);
		mShowOptionList.setVerticalFadingEdgeEnabled(false);
		mShowOptionList.setHorizontalFadingEdgeEnabled(false);
		mListLayout = (LinearLayout)findViewById(R.id.magazine_category_list_linearlayout);
		mContext = this.getBaseContext();

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The keys read here must match the ones written by invoke.
		mCurrentChannleid = bundle.getString("channelid");
		mChannleBrandInfoList = (ArrayList<BrandItem>)bundle.getSerializable("channel");
		// If the brand list is missing or empty, mCurrentBrandId stays null and that null is
		// passed into the first request.
		if (mChannleBrandInfoList!=null && mChannleBrandInfoList.size()>0) {
			mCurrentBrandId = mChannleBrandInfoList.get(0).getBrandid();
		}
		
		// The first load asks for the first brand of the channel from the "channelid" extra.
		resetOtherChannle(mCurrentBrandId, mCurrentChannleid);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Only landscape triggers a rebuild. The tag set by resetPassPrePeroid or resetShowAll
		// chooses which one, and an untagged animator is left as it is.
		if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
			if("passpreperoid".equals(mMagAnimator.getTag())){
				resetPassPrePeroid();
			}else if("mShowallButton".equals(mMagAnimator.getTag())){
				resetShowAll();
			}
		}else{
			if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){
				
			}
		}
		super.onConfigurationChanged(newConfig);
	}
	
	private void resetReflush() {
	}

	/**
	 * 点击过刊库之后，重新显示
	 */
	private void resetPassPrePeroid() {
		mMagAnimator.removeAllViews();
		// The back-issue layout reuses the list that is already loaded; no new request is made
		// here.
		if (mCurrentChannleList != null && mChannleBrandInfoList.size() > 0) {
			showPassPriodByChannelId();
		}
		
		// The tag is set even when no grids were rebuilt, so a later landscape change repeats this
		// path.
		mMagAnimator.setTag("passpreperoid");
	}
	
	/**
	 *  重新加载其他频道数据
	 *  
	 * @param channelid
	 */
	private void resetOtherChannle(String brandid,String channelid) {
		// Old grids are cleared at once; the new grid is only added when the response arrives.
		if (mMagAnimator!=null) {
			mMagAnimator.removeAllViews();
		}
		// Without a logged-in user nothing is requested, and the animator stays empty.
		if (UserInfo.getCurrentUser()!=null) {
			GetMagazineRequest(brandid, channelid, "0");
		}
	}
	
	/**
	 * Callers must have checked that a current user exists, because its user id and session id are
	 * read here without a null check.
	 */
	private void GetMagazineRequest(String brandid,String channelid,String frombit) {
		new GetMagazineByChannleId().execute(RequestManager.magListRequest(UserInfo.getCurrentUser().getUserId(), 
							UserInfo.getCurrentUser().getSessionId(), channelid, brandid, "", "", frombit, ""));
	}
	
	private void showSelectCategoryDialog(){
		// Hides the option panel so that only one of the two panels shows at a time.
		if (mOptionLayout.getVisibility() == View.VISIBLE) {
			mOptionLayout.setVisibility(View.GONE);
		}
		mListLayout.setVisibility(View.VISIBLE);
		
		try {
			// A new adapter is built each time the panel opens, so it reflects the current brand
			// list.
			mChannleList.setAdapter(new listViewAdapter(mChannleBrandInfoList));
			mChannleList.setFocusable(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		mChannleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mListLayout.setVisibility(View.GONE);
				// Picking a brand closes the panel and reloads the same channel with that brand,
				// which also clears the grid.
				mCurrentBrandId = mChannleBrandInfoList.get(position).getBrandid();
				resetOtherChannle(mCurrentBrandId, mCurrentChannleid);
			}
		});
	}
	
	private void showOptionList(){
		if (mListLayout.getVisibility() == View.VISIBLE) {
			mListLayout.setVisibility(View.GONE);
		}
		
		// Mirrors showSelectCategoryDialog: the brand panel is closed before the option panel
		// opens.
		mOptionLayout.setVisibility(View.VISIBLE);
		mShowOptionList.setAdapter(new OptionAdatper());
		mShowOptionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				mOptionLayout.setVisibility(View.GONE);
				if (position == 0) {	// 过刊库
					resetPassPrePeroid();
				} else if (position == 1) {	// 查看全部
					resetShowAll();
				}
			}
		});
	}
	
	/**
	 * 重新加载查看全部的内容
	 */
	private void resetShowAll() {
		// Show all requests the current brand of the channel from offset "0", when a user is
		// logged in.
		resetOtherChannle(mCurrentBrandId, mCurrentChannleid);
		// The tag is set as soon as the request is queued, before the response has built the grid.
		mMagAnimator.setTag("mShowallButton");
	}
	
	private void closeOptionList(){
		if (mOptionLayout!=null) {
			mOptionLayout.setVisibility(View.GONE);
		}
	}
	
	private void getShowAllFail() {
		if (mMagAnimator!=null) {
			mMagAnimator.removeAllViews();
		}
	}
	
	private void getShowAllSuccess() {
		// Reissues the show-all request for the current brand and channel.
		resetShowAll();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	@Override
	protected void onDestroy() {
		// Clears the root layout's children before the base class runs its own cleanup, which
		// unregisters its broadcast receiver.
		rl.removeAllViewsInLayout();
		rl.removeAllViews();
		Log.e(this.getClass().getSimpleName(), "onDestroy()");
		System.gc();
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Back sets quit and finishes, but the event still goes on to super.onKeyDown
				// below.
				quit = true;
				finish();
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				// Down moves focus from the top buttons into an open panel: from the two
				// navigation buttons into the brand panel, or from the option button into the
				// option list.
				if (mOtherChannel.isFocused() || mPrePage.isFocused()) {
					if (mListLayout.getVisibility() ==View.VISIBLE) {
						mListLayout.requestFocus();
					}
				} else if (mOption.isFocused() && mShowOptionList.getVisibility() == View.VISIBLE) {
					mShowOptionList.requestFocus();
				}
				break;

			default:
				break;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void listener() {
		// Wires the three top buttons: back finishes, the other-channel button toggles the brand
		// panel, and the option button toggles the option panel.
		mPrePage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				quit = true;
				finish();
			}
		});

		mOtherChannel
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mListLayout.getVisibility()==View.VISIBLE) {
							mListLayout.setVisibility(View.GONE);
						} else {
							showSelectCategoryDialog();
						}

					}
				});
		
		mOption.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// INVISIBLE and GONE both count as closed.
				if (mOptionLayout.getVisibility() == View.INVISIBLE
						|| mOptionLayout.getVisibility() == View.GONE) {
					showOptionList();
				} else {
					closeOptionList();
				}
			}
		});
	}

	/**
	 * 获取到本报内容之后
	 */
	private void afterGetMagazineByChannelId() {
		mMagAnimator.setBackgroundDrawable(magAreaBG);
		// Adds a single grid that holds the whole list, so grid positions index
		// mCurrentChannleList directly.
		GridView gd = (GridView) View.inflate(this, R.layout.grid_maglist, null);
		mMagAnimator.addView(gd);
		mAdapter = new MagItemAdapter(this, mCurrentChannleList);
		gd.setAdapter(mAdapter);
		
		gd.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// While the brand panel is open, a grid click only closes the panel; otherwise it
				// requests that magazine with source "8".
				if (mListLayout.getVisibility()==View.VISIBLE) {
					mListLayout.setVisibility(View.GONE);
				} else {
					getMagzineInfo(mCurrentChannleList.get(position).getVmagid(), "8");
				}
				
			}
		});
		
	}

	private void showPassPriodByChannelId() {
		mMagAnimator.setBackgroundDrawable(magAreaBG);
		// One grid is built per item, each holding that item. subList is a view backed by
		// mCurrentChannleList, not a copy.
		for(int i =0;i<mCurrentChannleList.size();i++){
			// mMagAnimator ends up with one child per magazine, and a ViewAnimator shows one child
			// at a time. For example, three magazines give three grids, each backed by a one-item
			// view of the list.
			GridView gd = (GridView) View.inflate(this, R.layout.grid_maglist,null);
			mMagAnimator.addView(gd);
			final List<MagItem> sublist = mCurrentChannleList.subList(i, i + 1);
			mAdapter = new MagItemAdapter(this, sublist);
			gd.setAdapter(mAdapter);
			
			gd.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if (mListLayout.getVisibility()==View.VISIBLE) {
						mListLayout.setVisibility(View.GONE);
					} else {
						// Each sublist holds one item, so position here is always 0.
						getMagzineInfo(sublist.get(position).getVmagid(), "8");
					}
				}
			});
		}
	}
	
	/**
	 * Needs a logged-in user. The download request is built with fixed "0" arguments around the id
	 * and source, and is run by a GetZineTask given this activity, the id and 0.
	 */
	private void getMagzineInfo(String vmagid,String source) {
		if (UserInfo.getCurrentUser()!=null) {
			HttpGet rm = RequestManager.downloadRequest(UserInfo.getCurrentUser().getUserId(), 
								UserInfo.getCurrentUser().getSessionId(), vmagid, 
								"0", source, "0");
			new GetZineTask(this, vmagid, 0).execute(rm);
		}
	}
	
	/**
	 * Loads a channel's magazine list. Any exception in the background step yields a null parser,
	 * which onPostExecute treats as failure.
	 */
	private class GetMagazineByChannleId extends AsyncTask<HttpGet, String, XmlPullParser> {

		@Override
		protected XmlPullParser doInBackground(HttpGet... params) {
			XmlPullParser parser = null;
			try {
				parser = HttpHelper.getXML(params[0]);
			} catch (Exception e) {
				Log.e(TAG, "GetMagaineByBrandId:"+e);
			}
			return parser;
		}

		@Override
		protected void onPreExecute() {
			showProgressDialog();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(XmlPullParser result) {
			// A failed fetch closes the spinner and shows an alert whose confirm button closes
			// this screen.
			if (result==null) {
				closeProgressDialog();
				getChannelFail();
			} else {
				try {
					// The old list is emptied before being replaced, so any adapter still holding
					// it sees no items.
					if(mCurrentChannleList!=null){
							mCurrentChannleList.clear();
					}
					mCurrentChannleList = ParserHelper.getBrandListByChannelId(result);
					// The new grid is built only when the channel has at least one brand.
					// Exceptions from parsing or building are caught, so the spinner still closes.
					if(mChannleBrandInfoList.size()>0){
							afterGetMagazineByChannelId();
					}
					closeProgressDialog();
				}catch (Exception e) {
					e.printStackTrace();
					closeProgressDialog();
				}
				super.onPostExecute(result);
			}
		}
	}
	
	private void showProgressDialog() {
		// One dialog is reused across requests. It is made non-cancelable so the user waits for
		// the result.
		if(mProgressDialog==null){			
			mProgressDialog = new ProgressDialog(this);
		}
		if(mProgressDialog!=null){
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setMessage(getResources().getString(R.string.data_is_loading));
			mProgressDialog.show();
			mProgressDialog.setCancelable(false);
		}
	}
	
	private void closeProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}
	
	/**
	 * Starts this screen. The context must be an Activity, because it is cast to one for the zoom
	 * transition.
	 */
	public static void invoke(Context mContext,String channleid,ArrayList<BrandItem> channel){
		Intent intent = new Intent();
		intent.setClass(mContext, MyCategoryActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("channelid", channleid);
		bundle.putSerializable("channel", channel);
		intent.putExtras(bundle);
		mContext.startActivity(intent);
		((Activity)mContext).overridePendingTransition(R.anim.zoom_in, R.anim.hold);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch while the brand panel is open only closes the panel and consumes the event.
		if (mListLayout.getVisibility()==View.VISIBLE) {
			mListLayout.setVisibility(View.GONE);
			return true;
		} else {
			return super.onTouchEvent(event);
		}
	}
	
	/**
	 * Rows for the brand panel. A null list counts as zero rows, and getView inflates a new row on
	 * every call instead of reusing convertView.
	 */
	private class listViewAdapter extends BaseAdapter{

		ArrayList<BrandItem> list;
		
		public listViewAdapter(ArrayList<BrandItem> list) {
			this.list = list;
		}
		
		@Override
		public int getCount() {
			return list!=null?list.size():0;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RelativeLayout layout = (RelativeLayout) convertView;
			BrandItem info = (BrandItem) getItem(position);
			RelativeLayout view = (RelativeLayout) LayoutInflater
					.from(mContext).inflate(
							R.layout.dialog_list_item, null, false);
			TextView tv = (TextView) view.findViewById(R.id.dialog_list_item_text);
			tv.setText(info.getCaption());
			return view;
		}
		
	}
	
	private class OptionAdatper extends BaseAdapter{

		@Override
		public int getCount() {
			return mOptionArray.length;
		}

		@Override
		public Object getItem(int position) {
			// Returns the string resource id, not the text; getView resolves the text.
			return mOptionArray[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RelativeLayout layout = (RelativeLayout) convertView;
			RelativeLayout view = (RelativeLayout) LayoutInflater
			.from(mContext).inflate(
					R.layout.dialog_list_item, null, false);
			TextView tv = (TextView) view.findViewById(R.id.dialog_list_item_text);
			tv.setText(mContext.getString(mOptionArray[position]));
			return view;
		}
	}
	
	private void getChannelFail() {
		// Alert shown when the channel list could not be fetched; confirming finishes the
		// activity.
		new AlertDialog.Builder(this)
		.setMessage(R.string.null_date)
		.setPositiveButton(R.string.comfirm,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(
							DialogInterface dialog,
							int which) {
						finish();
					}
				}).show();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
}
