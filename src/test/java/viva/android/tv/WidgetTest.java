package viva.android.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static viva.android.tv.Host.next;
import static viva.android.tv.Host.opened;
import static viva.android.tv.Host.until;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

import viva.android.tv.item.UserInfo;
import viva.stub.MagazineServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetTest {
	ShadowAppWidgetManager widgets;
	int id;

	@Before
	public void place() throws Exception {
		UserInfo.currentUser = null;
		Host.files();
		widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
		// As a launcher does, each update draws the widget anew from its layout.
		widgets.setAlwaysRecreateViewsDuringUpdate(true);
	}

	@After
	public void stopServer() {
		MagazineServer.stop();
	}

	View widget() {
		return widgets.getViewFor(id);
	}

	boolean covers() {
		for (int iv : new int[] { R.id.iv1, R.id.iv2, R.id.iv3, R.id.iv4, R.id.iv5 }) {
			if (((ImageView) widget().findViewById(iv)).getDrawable() == null) {
				return false;
			}
		}
		return true;
	}

	/** Placed on the home screen: the host creates its id and the widget draws itself and its covers. */
	void placed() throws Exception {
		MagazineServer.start();
		id = widgets.createWidget(DeskWidget.class, R.layout.widget_layout);
		until(() -> widget().findViewById(R.id.ll).getVisibility() == View.VISIBLE && covers());
		assertEquals(View.GONE, widget().findViewById(R.id.w_notifi).getVisibility());
	}

	@Test
	public void placedLogsInAndShowsCovers() throws Exception {
		placed();
		assertNotNull(UserInfo.currentUser);
	}

	@Test
	public void loadingThenFailedText() throws Exception {
		placed();
		UserInfo.currentUser = null;
		widget().findViewById(R.id.w_newest).performClick();
		until(() -> widget().findViewById(R.id.w_notifi).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, widget().findViewById(R.id.ll).getVisibility());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.widget_dataload),
				((TextView) widget().findViewById(R.id.w_notifi)).getText().toString());
		until(() -> UserInfo.currentUser != null && widget().findViewById(R.id.ll).getVisibility() == View.VISIBLE);
		MagazineServer.stop();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
				.setClass(RuntimeEnvironment.getApplication(), DeskWidget.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { id }));
		until(() -> RuntimeEnvironment.getApplication().getString(R.string.widget_dataloadfail)
				.equals(((TextView) widget().findViewById(R.id.w_notifi)).getText().toString()));
	}

	@Test
	public void rankShowsRankedCovers() throws Exception {
		placed();
		M_Application app = (M_Application) RuntimeEnvironment.getApplication();
		widget().findViewById(R.id.w_banner).performClick();
		until(() -> app.mRankList != null && covers());
	}

	/** The issue that a cover of the widget opens. */
	String opens(int widgetId) {
		widgets.getViewFor(widgetId).findViewById(R.id.iv1).performClick();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getStringExtra("vmagid");
	}

	@Test
	public void twoWidgetsEachActOnItself() throws Exception {
		placed();
		int second = widgets.createWidget(DeskWidget.class, R.layout.widget_layout);
		M_Application app = (M_Application) RuntimeEnvironment.getApplication();
		String newest = app.mHomepage.getMagItemList().get(0).getVmagid();
		until(() -> widgets.getViewFor(second).findViewById(R.id.ll).getVisibility() == View.VISIBLE);
		widget().findViewById(R.id.w_banner).performClick();
		until(() -> app.mRankList != null && !newest.equals(opens(id)));
		assertEquals(app.getRankTop7().get(0).getVmagid(), opens(id));
		assertEquals(newest, opens(second));
		widget().findViewById(R.id.w_newest).performClick();
		until(() -> newest.equals(opens(id)));
	}

	@Test
	public void categoryAndShelfOpenHomeTabs() throws Exception {
		placed();
		widget().findViewById(R.id.w_cag).performClick();
		Intent category = next();
		assertEquals(2, category.getIntExtra("type", 0));
		HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class, category).setup().get();
		until(() -> home.findViewById(R.id.home_catelog) != null && home.findViewById(R.id.home_catelog).isSelected());
		widget().findViewById(R.id.w_shelf).performClick();
		Intent shelf = next();
		HomePageActivity home2 = Robolectric.buildActivity(HomePageActivity.class, shelf).setup().get();
		until(() -> home2.findViewById(R.id.home_shelf) != null && home2.findViewById(R.id.home_shelf).isSelected());
	}

	@Test
	public void coverOpensDetail() throws Exception {
		placed();
		widget().findViewById(R.id.iv2).performClick();
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(ImageClickService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(ImageClickService.class, service).create().startCommand(0, 1);
		Intent detail = next();
		assertEquals(MagazineDetailActivity.class.getName(), opened(detail));
		assertEquals(service.getStringExtra("vmagid"),
				((viva.android.tv.item.MagzineDetailInfo) detail.getSerializableExtra("magazineinfo")).getVmagid());
	}

	@Test
	public void coverWithoutDetailShowsNoDialogFromTheService() throws Exception {
		placed();
		widget().findViewById(R.id.iv2).performClick();
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
		long done = pool.getCompletedTaskCount();
		Robolectric.buildService(ImageClickService.class, service).create().startCommand(0, 1);
		while (pool.getCompletedTaskCount() == done) {
			Thread.sleep(10);
		}
		// The file was found; its detail request meets no server.
		MagazineServer.stop();
		until(() -> pool.getCompletedTaskCount() >= done + 2);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNull(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog());
	}
}
