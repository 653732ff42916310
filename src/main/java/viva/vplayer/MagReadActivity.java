package viva.vplayer;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.MalformedURLException;
import java.util.ArrayList;

import viva.android.tv.R;
import viva.android.tv.VMagApp;
import viva.android.tv.utils.Utils;
import viva.tools.android.FileVMagReader;
import viva.tools.android.HttpVMagReader;
import viva.tools.android.VMagReader;
import viva.vmag.android.Zine;
import viva.vmag.android.ZineFocus;
import viva.vmag.android.ZineImage;
import viva.vmag.android.ZineInfo;
import viva.vmag.android.ZinePage;
import viva.vmag.android.ZineString;
import viva.vmag.android.ZineVideo;

public class MagReadActivity extends VMagApp implements OnErrorListener,OnCompletionListener{
	private ProgressDialog dialog;
	/**
	 * The only dialog id that displayDialog and hideDialog act on; any other id is ignored by
	 * both.
	 */
	private static final int DIALOG_PROGRESS=333;
	PageLayout pageLayout;
	private MediaController mMediaController;
	LinearLayout mTextbox,mTextboxBar;
	ScrollView mTextboxScroll;
	RelativeLayout mImgbox;
	RelativeLayout mVideoBox;
	
	/**
	 * Direction of the last flip, true for forward. It tells prePage and nextPage whether
	 * pageIndex sits on the right or the left edge of the shown spread. It starts true to match
	 * the opening spread that ReadZineTask picks.
	 */
	boolean flipNext=true;
	MediaPlayer player;
	/**
	 * Records the position last passed to setTextBoxPos.
	 */
	private int textBoxPos;
	FocusClickListener fcListener;
	boolean mTextboxFullScreen;
	/**
	 * Index in PageLayout's focus view list that hidePopView gives focus back to when a popup
	 * closes. It is reset to 0 after every successful page load.
	 */
	int focusPosition=0;
	Zine mZine;
	
	ActivityManager am=null;
	/**
	 * Page indices of the last readPage call, in left-to-right order. A null entry is an empty
	 * slot. shownPages counts this array and onRestart reloads it.
	 */
	Integer[] requestedPages=null;
	
	String vmagid;
	String magPath;
	/**
	 * Starts from the intent extra page_index (0 when absent), then tracks the edge of the shown
	 * spread.
	 */
	int pageIndex;
	int pageCount;
	DisplayMetrics mMetrics;
	/**
	 * Cached orientation. It is refreshed on touch and on configuration change, and is read by
	 * dispatchKeyEvent and PageLoadTask without a new query.
	 */
	int screenOrientation;
	/**
	 * Left and right page of the last load. They are written in PageLoadTask's background thread
	 * and read on the UI thread afterwards.
	 */
	ZinePage zinePage,zinePage2;
	/**
	 * Set while a PageLoadTask runs and cleared in its onPostExecute on both success and failure.
	 */
	boolean isLoading;
	
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		// requestWindowFeature must come before setContentView, which is why both window calls
		// precede the layout.
		getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN,  
	       WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mMetrics = getResources().getDisplayMetrics();
		screenOrientation=getResources().getConfiguration().orientation;
		am=(ActivityManager)getSystemService(ACTIVITY_SERVICE);
		setContentView(R.layout.mag_read_layout);	
		pageLayout=(PageLayout)findViewById(R.id.page_view);		
		
		// Records which focus view holds focus when a focus is clicked, so hidePopView can return
		// focus there. If no view is focused, focusPosition keeps its earlier value.
		pageLayout.setFocusClickListener(new FocusClickListener() {
			@Override
			public void onFocusClick(ZineFocus zFocus,int pos) {
				Log.d("111111111","11111");
				ArrayList<ImageView> focusList=pageLayout.getFocusViewList();
				if(focusList!=null){
					for (int i = 0; i < focusList.size(); i++) {
						if(focusList.get(i).isFocused()){
							focusPosition=i;
							Log.i("MagReadActivity", "position ======="+focusPosition);
							Log.e("focuslist",""+i);
							break;
						}
					}					
					
				}else{
					
					Log.d("22222","2222");
				}
				Log.d("position",""+pos);
				clickFoucs(zFocus,pos);
			}
		});
		
		mTextbox = (LinearLayout) findViewById(R.id.main_zine_textbox);
		mVideoBox=(RelativeLayout)findViewById(R.id.mag_read_videobox);
		mTextboxBar = (LinearLayout) findViewById(R.id.main_zine_textbox_bar);
		mTextboxScroll = (ScrollView) findViewById(R.id.main_zine_text_content_scroll);
		mImgbox = (RelativeLayout) findViewById(R.id.main_zine_imgbox);

		
		magPath=this.getIntent().getDataString();
		pageIndex=getIntent().getIntExtra("page_index", 0);
		vmagid=getIntent().getStringExtra("vmagid");
		System.gc();
		
		String s=getResources().getString(R.string.read_pro);
		Toast.makeText(getApplicationContext(), s, Toast.LENGTH_LONG).show();
		// Pages can only load after this task sets mZine. Until then, PageLoadTask reports failure
		// and nextPage returns at once.
		new ReadZineTask().execute();
		
	}
	

	/**
	 * Casts the focus resource according to the action type, so each type must carry the matching
	 * resource class. Action types not listed here do nothing.
	 */
	public void clickFoucs(ZineFocus f,int position) {
		Bitmap bm=null;
		Log.i("imagetype", "type==========="+f.getActionType());
		switch(f.getActionType()){
		case Zine.TYPE_BUTTON_TEXT:
		case Zine.AC_TEXT:
			ZineString zs=(ZineString)f.getResource();
			showTextBox(zs.getString(),position);
				break;
		case Zine.AC_PICTURE:
			ZineImage zi=(ZineImage)f.getResource();
		    bm=zi.getBitmap();
			showImagebox(bm);
			break;
		case Zine.AC_VIDEO:
			ZineVideo zv = (ZineVideo) f.getResource();
			// The video id becomes the focus id string that PlayVideo uses to name the extracted
			// file. Offset and length are passed to the magazine reader to get the clip's bytes.
			showVideoBox(vmagid, String.valueOf(zv.getId()),zv.getOffset(),zv.getLength());
			break;
		}
	}

	/**
	 * A new MediaController is made on each call. The activity receives completion and error
	 * callbacks, which hide the video box.
	 */
	private void showVideoBox(String vmagid,String focusid,int offset,int length) {
		VideoView view =(VideoView)findViewById(R.id.mag_read_video_view);
		mMediaController = new MediaController(MagReadActivity.this);
		view.setOnCompletionListener(this);
		view.setOnErrorListener(this);
		view.setMediaController(mMediaController);
		new PlayVideo(focusid,vmagid,view).execute(offset,length);
	}

	private void showTextBox(String zString,int position) {
		setTextBoxPos(position);
		TextView textBox = (TextView) findViewById(R.id.main_zine_text_content);
		mTextboxScroll.scrollTo(0, 0);
		initTextboxButtons();
		// indent every line that follows a line break
		StringBuffer sb = new StringBuffer(zString);
		int lastIndex = 0;
		int index = 0;
		// Each search restarts at index+3, inside the three inserted spaces, so the same break is
		// never found twice. Example: "a\nb" finds the break at 1, becomes "a\n   b", and the next
		// search starts at 4.
		while ((index = sb.indexOf("\n", lastIndex)) != -1) {
			lastIndex = index + 3;
			sb.insert(index + 1, "   ");
		}
		textBox.setText(sb.toString());
		mTextbox.setVisibility(View.VISIBLE);

	}
	
	
	private void initImgboxButtons() {
		findViewById(R.id.main_zine_imgbox_left_close).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						closeImgBox();
					}
				});
	}
	
	private void showImagebox(Bitmap bitmap) {
		initImgboxButtons();
		ImageView img = (ImageView) findViewById(R.id.main_zine_imgbox_img);
		img.setImageBitmap(bitmap);
		img.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
			}
		});
		img.setVisibility(View.VISIBLE);
		mImgbox.setVisibility(View.VISIBLE);
	}
	private void closeImgBox() {
		hidePopView(mImgbox);
		
	}

	private void initTextboxButtons() {
		
		
	}
	private void closeTextBox() {
		hidePopView(mTextbox);	

	}
	
	/**
	 * Position 0 to 3 picks which half of the screen the box is pushed into. In portrait, 0 and 1
	 * get a top margin of half the height and 2 and 3 a bottom margin of half the height. In
	 * landscape, 0 and 3 get a left margin of half the width and 1 and 2 a right margin of half
	 * the width. Any other value keeps full-screen size with no margins.
	 */
	private void setTextBoxPos(int pos) {
		if (mTextbox == null || mTextboxBar == null)
			return;

		textBoxPos = pos;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				mMetrics.widthPixels, mMetrics.heightPixels);
		
	    // The orientation is read fresh here rather than from screenOrientation, so the layout
	    // matches the current configuration.
	    boolean portraitHint = this.getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT;
		
		if(portraitHint) {
			mTextbox.setOrientation(LinearLayout.VERTICAL);
			mTextboxBar.setOrientation(LinearLayout.HORIZONTAL);
			mTextboxBar.setBackgroundResource(R.drawable.zine_textbox_bar_top);
		}
		else {

			mTextbox.setOrientation(LinearLayout.HORIZONTAL);
			mTextboxBar.setOrientation(LinearLayout.VERTICAL);
			mTextboxBar.setBackgroundResource(R.drawable.zine_textbox_bar_left);
		}
		
		mTextboxScroll.setBackgroundResource(R.drawable.zine_textbox_content_left);		
		mTextboxScroll.requestFocus();
		switch (pos) {
		case 0:
			// Example: on a 1080x1920 portrait screen, position 0 gives margins of 10 on the sides
			// and bottom and 960 on the top.
			if (portraitHint)
				params.setMargins(10, mMetrics.heightPixels / 2, 10, 10);
			else
				params.setMargins(mMetrics.widthPixels / 2, 10, 10, 10);
			break;
		case 1:
			if (portraitHint)
				params.setMargins(10, mMetrics.heightPixels / 2, 10, 10);
			else
				params.setMargins(10, 10, mMetrics.widthPixels / 2, 10);
			break;
		case 2:
			if (portraitHint)
				params.setMargins(10, 10, 10, mMetrics.heightPixels / 2);
			else
				params.setMargins(10, 10, mMetrics.widthPixels / 2, 10);
			break;
		case 3:
			if (portraitHint)
				params.setMargins(10, 10, 10, mMetrics.heightPixels / 2);
			else
				params.setMargins(mMetrics.widthPixels / 2, 10, 10, 10);
			break;
		}
		mTextbox.setLayoutParams(params);
		mTextboxFullScreen = false;

	}
	
	/**
	 * Fades the view out, then makes it INVISIBLE rather than GONE. isShown then turns false, so
	 * dispatchKeyEvent resumes page flips.
	 */
	private void hidePopView(final View bar) {
		Animation an = AnimationUtils.loadAnimation(MagReadActivity.this,
				android.R.anim.fade_out);
		bar.startAnimation(an);
		an.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				bar.setVisibility(View.INVISIBLE);
					// Focus is restored only while the remembered index is still inside the
					// current page's list.
					if(pageLayout.getFocusViewList()!=null&&pageLayout.getFocusViewList().size()>0&&focusPosition<pageLayout.getFocusViewList().size())
				{
					pageLayout.getFocusViewList().get(focusPosition).requestFocus();
				}
			}
		});
	}
	
	/**
	 * Only a finger lift acts, and nothing happens while the text or image box is visible. The
	 * left half of the screen goes back and the right half goes forward, by two pages in landscape
	 * and one in portrait. The event is always passed on to super.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		screenOrientation=getResources().getConfiguration().orientation;
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			if (mTextbox.getVisibility() == View.VISIBLE||mImgbox.getVisibility()==View.VISIBLE) {
				break;
			}
			float x=event.getX();
			if(x<mMetrics.widthPixels/2){
				if(screenOrientation==Configuration.ORIENTATION_LANDSCAPE){
					prePage(2);
				}else{
				    prePage(1);
				}
			}else{
				if(screenOrientation==Configuration.ORIENTATION_LANDSCAPE){
					  nextPage(2);
				}else{
				  nextPage(1);
				}
			}
			
			break;
		}
		return super.onTouchEvent(event);
	}
	
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// On release, left and right flip pages only while no popup is shown. With a popup shown,
		// they fall through to super.
		if (event.getAction() == KeyEvent.ACTION_UP) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT&&!mTextbox.isShown()&&!mImgbox.isShown()&&!mVideoBox.isShown()) {                 
				prePage(screenOrientation == Configuration.ORIENTATION_LANDSCAPE ? 2 : 1);
				return true;
			}else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT&&!mTextbox.isShown()&&!mImgbox.isShown()&&!mVideoBox.isShown()) {					
					nextPage(screenOrientation == Configuration.ORIENTATION_LANDSCAPE ? 2 : 1);
  				return true;
			}
			else if (event.getKeyCode() == KeyEvent.KEYCODE_HOME) {	
				// The Home key ends the whole process, not just this activity.
				System.exit(0);
				return true;
			}
			else if(mTextbox.getVisibility() != View.VISIBLE
					&&mImgbox.getVisibility() != View.VISIBLE
					&&mVideoBox.getVisibility()!=View.VISIBLE)
			{
				if(event.getKeyCode()==KeyEvent.KEYCODE_DPAD_DOWN){
					// If no focus view is focused, down lands on the first view and up on the
					// first. The result is clamped to the list bounds.
					int position=-1;
					ArrayList<ImageView> focusList=pageLayout.getFocusViewList();
					if(focusList!=null&&focusList.size()>0)
					{
						for(int i = 0;i < focusList.size();i++)
						{
							if(focusList.get(i).isFocused()){
								position = i;
								
								break;
							}
						}
						// Example: with three focus views and the last one focused, the index
						// becomes 3 and is clamped back to 2.
						position++;
						if(position>focusList.size()-1){
							position=focusList.size()-1;
						}
						pageLayout.getFocusViewList().get(position).requestFocus();
						return true;
					}else
					{
						// The key is consumed even when the page has no focus views.
						return true;
					}
				}else if(event.getKeyCode()==KeyEvent.KEYCODE_DPAD_UP){
					int position=0;
					ArrayList<ImageView> focusList=pageLayout.getFocusViewList();
					if(focusList!=null&&focusList.size()>0)
					{
						
						for(int i = 0;i < focusList.size();i++)
						{
							if(focusList.get(i).isFocused()){
								position = i;
								
								break;
							}
						}
						// Example: with index 2 focused, up moves to 1. With index 0 focused, or
						// none, it stays at 0.
						position--;
						if(position<=0){
							position=0;
						}
						pageLayout.getFocusViewList().get(position).requestFocus();
						return true;
					}else
					{
						return true;
					}
				}
			}
		}else if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT){
				return true;
			}else if(event.getKeyCode()==KeyEvent.KEYCODE_DPAD_RIGHT){
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}
	
	/**
	 * Does nothing on the first page. If fewer than pageNum earlier pages exist, the leading slots
	 * stay null.
	 */
	private void prePage(int pageNum) {
		if(pageIndex==0){
			return;
		}
		
		Integer[] pages=new Integer[pageNum];
		// pageIndex marks the outer edge of the spread in the direction of the last flip. On a
		// change of direction it first steps back past the other pages shown. Example: spread 3,4
		// after a forward flip gives pageIndex 4; prePage(2) moves to 3, then fills pages[1]=2 and
		// pages[0]=1, and leaves pageIndex at 1.
		if (flipNext) {
			pageIndex -= shownPages() - 1;
		}
		for(int i = pageNum - 1;i >= 0;i--)
		{
			// Example: pageIndex 1 after a backward flip with pageNum 2 fills pages[1]=0 and
			// leaves pages[0] null. Landscape then shows page 0 in the right slot only.
			if (pageIndex - 1 < 0) {
				continue;
			}
			pageIndex--;
			pages[i] = pageIndex;
		}
		this.flipNext = false;
		readPage(pages);
	   
	}
	
	private void nextPage(int pageNum) {
		 try{
		       // Also stops before mZine is loaded, since the page count comes from mZine.
		       if(mZine==null||this.pageIndex==mZine.getPageIndex().size()-1){
					return;
				}
			 
				Integer[] pages=new Integer[pageNum];
				
				// This mirrors prePage. After a backward flip pageIndex sits on the left page of
				// the spread, so it first skips past the spread's other pages. Example: spread 1,2
				// with pageIndex 1 becomes 2, then pages = {3,4} and pageIndex ends at 4.
				if (!flipNext) {
					pageIndex += shownPages() - 1;
				}
				for(int i = 0;i < pageNum;i++)
				{
					// Slots past the last page stay null. Example: with 10 pages and pageIndex 8,
					// nextPage(2) gives {9, null}.
					if (pageIndex + 1 >= mZine.getPageIndex().size()) {
						continue;
					}
					pageIndex++;
					pages[i] = pageIndex;
				}
				this.flipNext=true;
				readPage(pages);
	    }catch(Exception e){	    
		        e.printStackTrace();
	    }
	}

	/** The number of pages in the spread last asked for, at least one. */
	private int shownPages() {
		int n = 0;
		if (requestedPages != null) {
			for (Integer p : requestedPages) {
				if (p != null)
					n++;
			}
		}
		// The floor of one keeps the edge adjustment in prePage and nextPage at zero when no pages
		// were requested, instead of shifting pageIndex by one the wrong way.
		return Math.max(n, 1);
	}

	/**
	 * Reports true whenever an active network info object exists; its connection state is not
	 * checked.
	 */
	private boolean networkAlive() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo == null) {			
			return false;
		}
		return true;
	}

	private void readPage(Integer... pageIndex) {
		// Only one load runs at a time. A request made while isLoading is set just overwrites
		// requestedPages and starts no task, so the flip still changes pageIndex but nothing is
		// loaded for it.
		requestedPages=pageIndex;
		if(!isLoading){
			isLoading=true;
		    new PageLoadTask().execute(pageIndex);
		}
	}
	class PageLoadTask extends AsyncTask<Integer, Object, Object> {
		 
		
		/**
		 * Closes any open text or image box before new pages arrive, since their content belongs
		 * to the old page.
		 */
		@Override
		protected void onPreExecute() {
			
			mTextbox.setVisibility(View.GONE);
			mImgbox.setVisibility(View.GONE);
			String s=getResources().getString(R.string.loading_page);
			displayDialog(DIALOG_PROGRESS, s);

		}

		@Override
		protected Object doInBackground(Integer... params) {
			boolean loaded;
			try {
				if (mZine != null) {
					// Both slots are cleared first, so a slot that is not requested shows nothing
					// rather than an old page.
					zinePage=null;
					zinePage2=null;
					if(params[0]!=null)
					{
					    zinePage = mZine.getZinePageFull(params[0]);
					}  
					// Only the first two indices are ever read; a single-index request leaves
					// zinePage2 null.
					if(params.length==2&&params[1]!=null){
					  zinePage2 =	mZine.getZinePageFull(params[1]);
					}
					loaded = true;
				} else {
					loaded = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				loaded = false;
			}

			return loaded;
		}
		@Override
		protected void onPostExecute(Object result) {
			if ((Boolean) result) {
				// Portrait shows only the left page. Landscape shows both, and either may be null.
				// Each background bitmap is cleared before setImage and the new data arrive.
				if(screenOrientation == Configuration.ORIENTATION_PORTRAIT){
					pageLayout.bg1.setImageBitmap(null);
					if(zinePage!=null){
					   zinePage.setImage();
					}
					pageLayout.setPageData(zinePage);
				}else if(screenOrientation == Configuration.ORIENTATION_LANDSCAPE){
					pageLayout.bg1.setImageBitmap(null);
					if(zinePage!=null){
					   zinePage.setImage();
					}
					pageLayout.bg2.setImageBitmap(null);
					if(zinePage2!=null){
					  zinePage2.setImage();
					}
					pageLayout.setPageData4Landscape(zinePage,zinePage2);
					Log.e(getClass().getSimpleName(),"==ORIENTATION_LANDSCAPE="+screenOrientation);
				}
				// These steps run for any orientation value once the load succeeded.
				hideDialog(DIALOG_PROGRESS);
			    isLoading=false;
			    focusPosition=0;
			}else{
				hideDialog(DIALOG_PROGRESS);
				isLoading=false;
				Toast.makeText(getApplicationContext(), R.string.widget_dataloadfail, Toast.LENGTH_LONG)
							.show();
				}
			}	

		
	}
	
	
	/**
	 * Makes a new ProgressDialog on each call and stores it in dialog, replacing any earlier
	 * reference. A failure to show is only logged.
	 */
	private void displayDialog(int id,String msg)
	{
		switch(id)
		{
			case DIALOG_PROGRESS:
				try
				{
					dialog=new ProgressDialog(this);
					dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					dialog.setMessage(msg);
					dialog.setCanceledOnTouchOutside(false);	
					dialog.show();
				}catch(Exception e)
				{
					e.printStackTrace();
				}
				break;
			default:break;
		}
	}
	
	private void hideDialog(int id)
	{
		switch(id)
		{
			// Dismisses and forgets the dialog only when it exists and is showing; otherwise the
			// field is left as it is.
			case DIALOG_PROGRESS:try{if(dialog!=null&&dialog.isShowing()){dialog.dismiss();dialog=null;}}catch(Exception e){e.printStackTrace();}
			break;
			default:break;
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		  super.onConfigurationChanged(newConfig);	
		  // Nothing is redrawn until the magazine has loaded.
		  if(mZine!=null){
		    Log.e("((((((((((", "onConfigurationChanged");
		    pageLayout.changeScreenOrientation();
			screenOrientation = getResources().getConfiguration().orientation;
			// Reloads the current page. Landscape pairs it with the next page when one exists; for
			// example, pageIndex 4 of 10 pages loads 4 and 5. pageIndex and flipNext are not
			// changed.
			if (zinePage != null) {
				if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE
						&& pageIndex + 1 < mZine.getPageIndex().size()) {
					readPage(pageIndex, pageIndex + 1);
				} else {

					readPage(pageIndex);
				}
			}
			// Open popups are hidden because setTextBoxPos placed them for the old orientation.
			if (mTextbox.getVisibility() == View.VISIBLE) {
				mTextbox.setVisibility(View.GONE);
			}
			if (mImgbox.getVisibility() == View.VISIBLE) {
				mImgbox.setVisibility(View.GONE);
			}
		   }
	}
	
	@Override
	public void onBackPressed() {
		if(mTextbox.isShown()){
        	hidePopView(mTextbox);
        	mTextboxScroll.clearFocus();
        	
        }
		else if(mImgbox.isShown())
			hidePopView(mImgbox);
		else if(mVideoBox.isShown()){
			hidePopView(mVideoBox);
			VideoView view=(VideoView)findViewById(R.id.mag_read_video_view);
			view.stopPlayback();
		}
		else{
			if(dialog!=null&&dialog.isShowing()){
				dialog.cancel();
			}
			super.onBackPressed();
			
			
		}
	}
	
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		boolean flag = false;
		Log.i("MagReadActivity", "onError======" + what + " extra ===="
				+ extra);
		if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
			mp.stop();
			mp.reset();
			mVideoBox.setVisibility(View.GONE);
			flag =true;
		}
		return flag;
	}

	@Override
	protected void onDestroy() {
		if(dialog!=null){
		    dialog.dismiss();
		}
		if(pageLayout!=null){
			pageLayout.release();
		}
		
		zinePage=null;
		zinePage2=null;
		mZine=null;
		super.onDestroy();
		System.gc();
		
	}	
		 
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		Log.d("diaoyongle","diaoyongle");
		switch (keyCode) {
		// This key opens the first focus of the current page (the left one, or the right one when
		// the left slot is empty), with the text box at position 1.
		case 186:
			ZinePage shown = zinePage != null ? zinePage : zinePage2;
			if(shown!=null&&shown.getFocusList().size()!=0)
			{
				ZineFocus zineFocus=shown.getFocusList().get(0);
				clickFoucs(zineFocus, 1);
			}
			break;
		default:
			// Every key other than 186 goes to super; key 186 is always reported as handled.
			flag = super.onKeyDown(keyCode, event);
			break;
		}
		return flag;
	}
	
	
	
	@Override
	public void onCompletion(MediaPlayer mp) {
		Log.i("MagReadActivity", "=================================onCompletion");
		mp.stop();		
		mVideoBox.setVisibility(View.GONE);
	}
	
	
	
	@Override
	protected void onRestart() {
		// onStop cleared the page images: load the spread again.
		if(requestedPages!=null){
		    // The reload is started before super.onRestart.
		    readPage(requestedPages);
		}

		super.onRestart();
	}
	
	@Override
	protected void onStop() {
		// Clears the page bitmaps while the activity is not visible.
		if(pageLayout.bg1!=null){
			pageLayout.bg1.setImageBitmap(null);
		}
		if(pageLayout.bg2!=null){
		    pageLayout.bg2.setImageBitmap(null);
		}
		System.gc();
		super.onStop();
	}
	
	
	@SuppressWarnings("deprecation")
	private class PlayVideo extends AsyncTask<Integer, String, File> {

		ProgressDialog dialog;
		VideoView view;
		private String focusId;
		private String vmagid;
		
		public PlayVideo(String focusid,String vmagid,VideoView view) {
			this.focusId = focusid;
			this.vmagid = vmagid;
			this.view = view;
		}

		@Override
		protected File doInBackground(Integer... param) {
			// execute passes the clip's offset as param[0] and its length as param[1].
			File vmagFile = Utils.getVmagByVmagId(vmagid);
			File videofile = Utils.getVideoFileByFocusId(vmagid, focusId);
			File tempVideoFile = Utils.createVideoTempFileByFocusId(vmagid,
					focusId);
			int bytesRead;
			byte[] byteBuffer = new byte[81920];
			// An already extracted file is returned directly and no bytes are copied.
			if (!videofile.exists()) {
				// When the magazine exists as a local file, bytes are written through a buffered
				// stream. Otherwise they go through a RandomAccessFile. Both read from mZine's
				// reader.
				if (vmagFile.exists()) {
					try {
						if (!tempVideoFile.exists()) {
							tempVideoFile.createNewFile();
						}
						InputStream is = mZine.getVmagReader().getInputStream(
								param[0], param[1]);
						BufferedOutputStream outPutStream = new BufferedOutputStream(
								new FileOutputStream(tempVideoFile));
						while ((bytesRead = is.read(byteBuffer)) != -1) {
							outPutStream.write(byteBuffer, 0, bytesRead);
						}
						outPutStream.close();
						is.close();
						// Bytes land in the temp file first and are renamed only after the whole
						// clip has been read, so onCancelled can remove a partial copy.
						tempVideoFile.renameTo(Utils.reNameVideoFileAsVideo(vmagid, focusId));
						return videofile;
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (NullPointerException e) {
						e.printStackTrace();
					}
				} else {
					try {
						if (!tempVideoFile.exists()) {
							tempVideoFile.createNewFile();
						}

						RandomAccessFile raf = new RandomAccessFile(
								tempVideoFile, "rw");
						InputStream in = mZine.getVmagReader().getInputStream(
								param[0], param[1]);
						while ((bytesRead = in.read(byteBuffer)) != -1) {
							raf.write(byteBuffer, 0, bytesRead);
						}
						in.close();
						raf.close();
						tempVideoFile.renameTo(Utils.reNameVideoFileAsVideo(vmagid, focusId));
						return videofile;
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (NullPointerException e) {
						e.printStackTrace();
					}
				}
				// Every exception path ends here. onPostExecute then gets null and does not start
				// playback.
				videofile = null;
			}
			return videofile;
		}

		@Override
		protected void onPreExecute() {
			if (dialog == null) {
				dialog = new ProgressDialog(MagReadActivity.this);
			}
			dialog.setMessage("Video loading......");
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(false);
			// Cancelling the dialog interrupts the task. Android then calls onCancelled instead of
			// onPostExecute.
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					cancel(true);
				}
			});

			// The magazine's folder is made before the background copy creates files in it.
			File folder = Utils.getFolderByVmagid(vmagid);
			if (!folder.exists()) {
				folder.mkdirs();
			}
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(File result) {
			// Playback starts from the file's absolute path. The dialog is dismissed whether or
			// not a file was returned.
			if (result != null) {
				mVideoBox.setVisibility(View.VISIBLE);
				Log.i("result", "file absolutePath==========="
						+ result.getAbsolutePath());
				view.setVideoURI(Uri.parse(result.getAbsolutePath()));
				view.start();
			}
			if (dialog != null) {
				dialog.dismiss();
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			// Removes the partial temp copy so a later attempt starts over.
			File tempFile = Utils.getVideoTempFileByFocusId(this.vmagid, focusId);
			if (tempFile.exists()) {
				tempFile.delete();
			}
			super.onCancelled();
		}
	}
	
	/**
	 * Builds mZine from magPath, then picks and loads the opening spread.
	 */
	class ReadZineTask extends AsyncTask<Object, Object, Object> {
		
		@Override
		protected void onPreExecute() {
			String s=getResources().getString(R.string.read_data);
			displayDialog(DIALOG_PROGRESS, s);
		}

		@Override
		protected Object doInBackground(Object... params) {
			
			boolean loaded;
			try {
				if (magPath != null) {
					if (magPath.startsWith("http://")) {
						VMagReader reader = new HttpVMagReader(magPath);
						mZine = new Zine(reader);
					} else {
						final File fileLocation = new File(magPath);
						if (fileLocation != null && fileLocation.exists()) {
							VMagReader reader = new FileVMagReader(fileLocation);
							mZine = new Zine(reader);
						}
					}
				}
				if (mZine != null) {
					ZineInfo info = mZine.getZineInfo();
					// Reads the magazine parameters and the page count before any page is loaded.
					info.readParameters(mZine);
					pageCount=mZine.getPageIndex().size();
					loaded = true;
				} else {
					loaded = false;

				}
			} catch (Exception e) {
				Log.e("app",
						"MageReadActivity ReadZineTask doinbackgroud "
								+ e.toString());
				loaded = false;
			}

			return loaded;
		}

		@Override
		protected void onPostExecute(Object result) {
			// The parse dialog is hidden first; readPage's PageLoadTask shows its own.
			hideDialog(DIALOG_PROGRESS);
			if ((Boolean) result) {
				// Choose the opening spread. Page 0 is shown alone. An odd index is paired with
				// the page after it and an even index with the page before it, so 5 gives 5,6 and
				// 4 gives 3,4; an odd last page is shown alone. pageIndex ends on the spread's
				// right page, as after a forward flip.
				if(pageIndex==0){
					  readPage(pageIndex);
				}
				else if(pageIndex==pageCount-1){
					if(pageIndex%2!=0){
			 			   readPage(pageIndex);
			 		}else{
			 		   readPage(pageIndex-1,pageIndex);
			 		}
					
				}else{
				    if(pageIndex%2!=0){
					   // Arguments are evaluated left to right, so with pageIndex 5 the call gets
					   // 5 and 6, and pageIndex becomes 6.
					   readPage(pageIndex,++pageIndex);
				    }
				    else{
					 readPage(pageIndex-1,pageIndex);
				   }
				}
			
			}else{
				// On failure only a toast appears, and the activity stays open with no page shown.
				Toast.makeText(getApplicationContext(), R.string.widget_dataloadfail, Toast.LENGTH_LONG)
								.show();
			}
		}
	}
}
