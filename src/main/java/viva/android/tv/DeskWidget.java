/*
 * Drives a home-screen app widget that shows five magazine images and four buttons, loading its
 * data over HTTP in AsyncTasks. A refresh logs in first when no user is held in memory, then runs
 * either the home-page or the rank request. Each success stores its result on the application
 * object and paints the images, while a failure shows a notice text in place of the image row. The
 * two refresh buttons broadcast back into onReceive with the widget id, which repaints from the
 * stored data or, if it is missing, starts the same login and fetch chain. A widget id of -1 means
 * every id saved by the last onUpdate.
 */
package viva.android.tv;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.RemoteViews;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.xmlpull.v1.XmlPullParser;

import viva.android.tv.db.DAO;
import viva.android.tv.db.DAOFactory;
import viva.android.tv.http.BitmapConsumer;
import viva.android.tv.http.BitmapHelper;
import viva.android.tv.http.HttpHelper;
import viva.android.tv.http.ParserHelper;
import viva.android.tv.http.RequestManager;
import viva.android.tv.item.HomePage;
import viva.android.tv.item.MagItem;
import viva.android.tv.item.UserInfo;

public class DeskWidget extends AppWidgetProvider {

	/**
	 * Extra key carrying the widget id in both refresh broadcasts; a missing extra reads as -2,
	 * which is not -1, so such a broadcast targets that single id rather than all saved widgets.
	 */
	private final String KEY_ID = "widgetid";
	private final String ACTION_REFRESH_NEW = "com.viva.refresh.image_new";
	private final String ACTION_REFRESH_BAN = "com.viva.refresh.image_ban";

	/**
	 * View types passed through login and refreshImage: 0 shows the home-page list, 1 the rank
	 * list; onReceive and loginSuccess use the literals 0 and 1 for the same meaning.
	 */
	private final int TYPE_NEW = 0;
	private final int TYPE_BAN = 1;

	/**
	 * Ids from the latest onUpdate on this instance; read only when a widget id is -1, and while
	 * null that case updates nothing.
	 */
	int[] widgetIds = null;

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {

		super.onDeleted(context, appWidgetIds);
	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		// Newest button: with no user in memory the widget first shows the loading notice, then
		// logs in and fetches the home page; otherwise it repaints from the cached home page
		// without a request.
		if (ACTION_REFRESH_NEW.equals(action)) {
			int widgetId = intent.getIntExtra(KEY_ID, -2);

			if (UserInfo.currentUser == null) {
				String notifi = context.getString(R.string.widget_dataload);
				initNoData(context, widgetId, notifi);
				login(context, widgetId, 0);
			} else {
				refreshImage(context, widgetId, 0);
			}

		}
		// Rank button, same pattern with view type 1, which ends in the rank request instead of
		// the home page.
		if (ACTION_REFRESH_BAN.equals(action)) {
			int widgetId = intent.getIntExtra(KEY_ID, -2);

			if (UserInfo.currentUser == null) {
				String notifi = context.getString(R.string.widget_dataload);
				initNoData(context, widgetId, notifi);
				login(context, widgetId, 1);
			} else {
				refreshImage(context, widgetId, 1);
			}

		}

		// The superclass still dispatches the standard widget broadcasts, such as update and
		// delete, to the callbacks of this class.
		super.onReceive(context, intent);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);

		// Saved so that the -1 passed below can later reach each of these widgets.
		widgetIds = appWidgetIds;

		// Passing -1 makes the later success or failure paint every id in widgetIds; unlike
		// onReceive, no loading notice is shown first.
		if (UserInfo.currentUser == null) {
			login(context, -1, 0);
		} else {
			startHomePageTask(context, -1);
		}

	}

	private void login(Context context, int id, int view_type) {
		// The stored user is loaded first so its id goes into the login request; with none stored
		// the id is the empty string and currentUser stays null.
		DAO dao = DAOFactory.getDAO(context);
		UserInfo.currentUser = dao.getUser();
		new LoginTask(context,id,view_type).execute(RequestManager.login(context,
				UserInfo.currentUser == null ? "" : UserInfo.currentUser
						.getUserId()));
	}

	private class LoginTask extends AsyncTask<HttpGet, String, XmlPullParser> {
		Context mContext;
		int id;
		int view_type;

		LoginTask(Context context, int id, int view_type) {
			mContext = context;
			this.id = id;
			this.view_type = view_type;
		}
		@Override
		protected void onPreExecute() {

		}

		@Override
		protected XmlPullParser doInBackground(HttpGet... args) {
			// Both exceptions are swallowed and yield null, which onPostExecute treats as a failed
			// login.
			XmlPullParser parser = null;
			try {
				parser = HttpHelper.getXML(args[0]);
			} catch (ClientProtocolException e) {
			} catch (IOException e) {
			}
			return parser;
		}

		@Override
		protected void onPostExecute(XmlPullParser parser) {
			// onPostExecute runs on the main thread, so the widget updates that follow happen
			// there.
			if (parser == null) {
				loginFail();
			} else {
				loginSuccess(parser, mContext, id, view_type);
			}
		}
	}

	/**
	 * Does nothing, so the widget keeps whatever it last showed, such as the loading notice.
	 */
	private void loginFail() {
	}

	private void loginSuccess(XmlPullParser parser, Context context,
			int widgetId, int view_type) {
		UserInfo user = ParserHelper.getUserInfo(parser);
		// The user is written to the DAO only when none was stored, because login already copied
		// any stored user into currentUser; otherwise the in-memory user is just replaced.
		if (UserInfo.currentUser == null) {
			UserInfo.currentUser = user;
			DAO dao = DAOFactory.getDAO(context);
			dao.saveUser(user);
		} else {
			UserInfo.currentUser = user;
		}
		UserInfo.isOnline = true;
		// The view type chosen by the button decides which request follows the login; any other
		// value stops here.
		if (view_type == 0) {
			getHomePage(context, widgetId);
		} else if(view_type == 1){
			getRank(widgetId,context);
		}
	}
	
	private void getHomePage(Context context, int widgetId) {
		// currentUser can be null here if the parsed user is null; then nothing is fetched and the
		// widget is left as it is.
		if (UserInfo.currentUser == null) {
			loginFail();
		} else {
			startHomePageTask(context, widgetId);
		}
	}

	private void startHomePageTask(Context context, int widgetId) {
		// Needs a non-null currentUser, since its id and session id go into the index request.
		new HomePageTask(context, widgetId)
				.execute(RequestManager.indexRequest(
						UserInfo.currentUser.getUserId(),
						UserInfo.currentUser.getSessionId(), "1"));
	}

	private class HomePageTask extends AsyncTask<HttpGet, String, XmlPullParser> {
		Context context;
		int widgetId;

		HomePageTask(Context context, int widgetId) {
			this.context = context;
			this.widgetId = widgetId;
		}

		@Override
		protected void onPreExecute() {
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
			// A null parser, from a failed or refused request, turns into the load-failed notice.
			if (parser == null) {
				getHomePageFail(context, widgetId);
			} else {
				getHomePageSuccess(parser, context, widgetId);
			}
		}
	}

	/**
	 * 获取首页数据失败的处理
	 */
	private void getHomePageFail(Context context,int widgetid) {
		// Shows the load-failed text instead of the image row for one widget or, with -1, for
		// every saved id.
		String notifi = context.getString(R.string.widget_dataloadfail);
		initNoData(context,widgetid,notifi);
	}

	private void getHomePageSuccess(XmlPullParser parser, Context context,
			int widgetId) {
		((M_Application) context.getApplicationContext()).mHomepage = ParserHelper
				.getHomePage(parser);

		// The parsed page replaces the one stored on the application object even when parsing
		// gives null, so a failed parse also clears any earlier page.
		if (((M_Application) context.getApplicationContext()).mHomepage == null) {
			getHomePageFail(context,widgetId);
		} else {
			// A real id paints just that widget; -1 paints each id from onUpdate, and nothing when
			// none were saved.
			if (widgetId != -1) {
				initHomePageImage(context, widgetId);
			} else if (widgetIds != null) {
				for (int i = 0; i < widgetIds.length; i++) {
					initHomePageImage(context, widgetIds[i]);
				}
			}
		}

	}

	private void initHomePageImage(Context context, int widgetId) {
		if (((M_Application) context.getApplicationContext()).mHomepage != null) {
			// Takes the first five items, one per image slot; subList needs the list to hold at
			// least five.
			final List<MagItem> maglist = ((M_Application) context
					.getApplicationContext()).mHomepage.getMagItemList()
					.subList(0, 5);
			final int[] imageViewIds = { R.id.iv1, R.id.iv2, R.id.iv3,
					R.id.iv4, R.id.iv5 };
			final RemoteViews views = new RemoteViews(context.getPackageName(),
					R.layout.widget_layout);

			// Hides the notice text and shows the image row, the reverse of initNoData.
			views.setViewVisibility(R.id.w_notifi, View.GONE);
			views.setViewVisibility(R.id.ll, View.VISIBLE);
			setImage(context, widgetId, views, maglist, imageViewIds);
			AppWidgetManager wm = AppWidgetManager.getInstance(context);
			initHomePageButton(context, widgetId, views);
			// Pushes the full RemoteViews now; images still loading are pushed later from the
			// setImage callback with this same views object.
			wm.updateAppWidget(widgetId, views);
		}
	}

	private void refreshImage(Context context, int widgetId,
			int type) {
		// TYPE_NEW repaints from the cached home page; TYPE_BAN repaints from the rank list held
		// by the application object.
		switch (type) {
		case TYPE_NEW:
			HomePage homepage = ((M_Application) context
					.getApplicationContext()).mHomepage;
			if (homepage != null) {
				final List<MagItem> maglist = homepage.getMagItemList()
						.subList(0, 5);

			final RemoteViews views = new RemoteViews(context.getPackageName(),
					R.layout.widget_layout);
			views.setViewVisibility(R.id.w_notifi, View.GONE);
			views.setViewVisibility(R.id.ll, View.VISIBLE);
			setImage(context, widgetId, views, maglist,
					new int[] { R.id.iv1, R.id.iv2, R.id.iv3, R.id.iv4, R.id.iv5 });
			initHomePageButton(context, widgetId, views);
			AppWidgetManager wm = AppWidgetManager.getInstance(context);
			wm.updateAppWidget(widgetId, views);
			}else{
				String notifi = context.getString(R.string.widget_dataload);
				initNoData(context, widgetId, notifi);
				// Without a cached page the loading notice is shown and the home page is fetched;
				// this needs currentUser, which onReceive checked before calling here.
				getHomePage(context, widgetId);
			}

			break;
		case TYPE_BAN:
			List<MagItem> rankList = ((M_Application) context
					.getApplicationContext()).getRankTop7();
			// A null list means no rank data is held yet, so it is fetched; getRankSuccess then
			// broadcasts back into onReceive, which returns here with the list stored.
			if (rankList == null) {
				String notifi = context.getString(R.string.widget_dataload);
				initNoData(context, widgetId, notifi);
				getRank(widgetId,context);
			} else {
				RemoteViews views = new RemoteViews(context.getPackageName(),
						R.layout.widget_layout);
				views.setViewVisibility(R.id.w_notifi, View.GONE);
				views.setViewVisibility(R.id.ll, View.VISIBLE);
				setImage(context,widgetId,views,rankList,new int[] { R.id.iv1, R.id.iv2, R.id.iv3, R.id.iv4, R.id.iv5 });
				initHomePageButton(context,widgetId,views);
				AppWidgetManager wm = AppWidgetManager.getInstance(context);
				wm.updateAppWidget(widgetId, views);
			}
			break;
		default:
			break;
		}

	}

	private void setImage(final Context context, final int widgetId, final RemoteViews views,final List<MagItem> maglist,int[] imageViewIds) {
		// When no bitmap is returned at once, the slot keeps the layout's default image until the
		// success callback puts the fetched bitmap into it and updates this widget.
		for (int i = 0; i < maglist.size(); i++) {
			final MagItem magItem = maglist.get(i);
			final int slot = imageViewIds[i];
			// A bitmap already held by the item is reused; otherwise BitmapHelper is asked for it.
			if (magItem.getBitmap() == null) {
				// 如果缓存中没有图片
				Bitmap bm = BitmapHelper.getBitmap(
						new BitmapConsumer() {

							@Override
							public void success(Bitmap bitmap) {
								magItem.setBitmap(bitmap);
								views.setImageViewBitmap(slot, bitmap);
								AppWidgetManager.getInstance(context).updateAppWidget(widgetId, views);
							}

							@Override
							public void fail(String msg) {

							}
						}, magItem.getImg());
				// A bitmap returned at once goes straight into the slot.
				if (bm != null)
					views.setImageViewBitmap(imageViewIds[i], bm);
			} else {
				views.setImageViewBitmap(imageViewIds[i],
						magItem.getBitmap());
			}

			// 单击
			Intent intent = new Intent(context, ImageClickService.class);
			// A click on the image sends the item's vmagid to ImageClickService.
			intent.putExtra("vmagid", magItem.getVmagid());
			// The request code widgetId * 5 + i keeps one PendingIntent per slot of each widget; the
			// intents differ only in extras, which do not make PendingIntents distinct, so a shared
			// code would make FLAG_UPDATE_CURRENT point every such slot at the last item.
			PendingIntent pendingIntentg = PendingIntent.getService(context, widgetId * 5 + i, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			views.setOnClickPendingIntent(imageViewIds[i],
					pendingIntentg);
		}
	}

	/**
	 * Wires the four buttons. The two broadcasts share request code widgetId but differ in action,
	 * so they stay separate, and the code keeps each widget's own; the two activity intents differ
	 * only in extras and so need the separate codes 0 and 1.
	 */
	private void initHomePageButton(Context context, int widgetId,
			RemoteViews views) {
		// 最新
		Intent intent_newest = new Intent();
		intent_newest.setAction(ACTION_REFRESH_NEW);
		intent_newest.putExtra(KEY_ID, widgetId);
		PendingIntent pendingIntent_newest = PendingIntent.getBroadcast(
				context, widgetId, intent_newest,PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.w_newest, pendingIntent_newest);

		// 排行

		Intent intent_banner = new Intent();
		intent_banner.setAction(ACTION_REFRESH_BAN);
		intent_banner.putExtra(KEY_ID, widgetId);
		PendingIntent pendingIntent_ban = PendingIntent.getBroadcast(context,
				widgetId, intent_banner,PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.w_banner, pendingIntent_ban);

		// 分类
		Intent intent_cag = new Intent(context, HomePageActivity.class);
		intent_cag.putExtra("type", 2);
		PendingIntent pendingIntent_cag = PendingIntent.getActivity(context, 0, intent_cag,PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.w_cag,
				pendingIntent_cag);

		// 书架

		Intent intent_she = new Intent(context, HomePageActivity.class);
		intent_she.putExtra("type", 3);
		PendingIntent pendingIntent_she = PendingIntent.getActivity(context, 1, intent_she,PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.w_shelf,
				pendingIntent_she);

	}

	private void getRank(int widgetId,Context context) {

		// Needs a non-null currentUser, reached only after a login or when onReceive found a user
		// already in memory.
		new GetRankMagTask(widgetId,context).execute(RequestManager.rankRequest(
				UserInfo.currentUser.getUserId(),
				UserInfo.currentUser.getSessionId(), "1"));
	}

	private void getRankSuccess(ArrayList<MagItem> list, int widgetId,
			Context context) {
		// A null list from the parser is handled like a failed request.
		if (list == null) {
			getRankFail(context,widgetId);
		} else {
			((M_Application) context.getApplicationContext()).setRank(list);
			// Instead of painting here, the list is stored and a refresh broadcast carrying the
			// widget id is sent, so onReceive runs refreshImage with type 1 and draws from the
			// stored rank list.
			Intent intent_banner = new Intent();
			intent_banner.setAction(ACTION_REFRESH_BAN);
			intent_banner.putExtra(KEY_ID, widgetId);
			context.sendBroadcast(intent_banner);
		}
	}
	/**
	 * 没有获取到排行数据的处理方式
	 */
	private void getRankFail(Context context,int widgetId) {
		String notifi = context.getString(R.string.widget_dataloadfail);
		initNoData(context, widgetId, notifi);
	}

	private class GetRankMagTask extends
			AsyncTask<HttpGet, String, XmlPullParser> {

		int widgetId;
		Context context;

		GetRankMagTask(int widgetId, Context context) {
			this.widgetId = widgetId;
			this.context = context;
		}

		@Override
		protected XmlPullParser doInBackground(HttpGet... params) {
			XmlPullParser parser = null;
			try {
				// Catches every exception, not just the two HTTP ones caught by the other tasks,
				// and reports any of them as null.
				parser = HttpHelper.getXML(params[0]);
			} catch (Exception e) {

			}
			return parser;
		}

		@Override
		protected void onPostExecute(XmlPullParser result) {
			if (result == null) {
				getRankFail(context,widgetId);

			} else {
				getRankSuccess(ParserHelper.getRankList(result), widgetId,
						context);
				super.onPostExecute(result);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

	}
	
	/**
	 * 数据未就绪时，显示提示文字和无图片的布局，只设置按钮的点击
	 */
	private void initNoData(Context context, int widgetId, String notifi) {
		// The buttons are still wired while the image row is hidden, so the user can retry from
		// the notice; -1 repeats this for each saved id.
		if (widgetId != -1) {
			RemoteViews views = new RemoteViews(context.getPackageName(),
					R.layout.widget_layout);
			views.setTextViewText(R.id.w_notifi, notifi);
			views.setViewVisibility(R.id.w_notifi, View.VISIBLE);
			views.setViewVisibility(R.id.ll, View.GONE);
			initHomePageButton(context, widgetId, views);
			AppWidgetManager.getInstance(context).updateAppWidget(widgetId,
					views);
		} else if (widgetIds != null) {
			for (int i = 0; i < widgetIds.length; i++) {
				RemoteViews views = new RemoteViews(context.getPackageName(),
						R.layout.widget_layout);
				views.setTextViewText(R.id.w_notifi, notifi);
				views.setViewVisibility(R.id.w_notifi, View.VISIBLE);
				views.setViewVisibility(R.id.ll, View.GONE);
				initHomePageButton(context, widgetIds[i], views);
				AppWidgetManager.getInstance(context).updateAppWidget(
						widgetIds[i], views);
			}
		}
	}
}
