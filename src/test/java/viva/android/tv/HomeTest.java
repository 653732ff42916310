/*
 * Robolectric tests of the home screen. They cover login at launch, the splash, the ad bar, the
 * Latest, Rank, Order, Category, Shelf and About tabs, deleting downloads, the quit dialog, login
 * failure, upgrade prompts and bookmark caching. Most tests launch through Host.home, which starts
 * the local magazine server and waits for the home bar. They then click views and check the next
 * recorded activity or service intent through Host.next and shadowOf. reset clears the static
 * current user and HomePageActivity.mOrderList so nothing carries over between tests, and
 * stopServer stops the server after each test.
 */
package viva.android.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static viva.android.tv.Host.next;
import static viva.android.tv.Host.opened;
import static viva.android.tv.Host.press;
import static viva.android.tv.Host.until;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import viva.android.tv.db.DAOFactory;
import viva.android.tv.download.DownloadItem;
import viva.android.tv.download.DownloadServices;
import viva.android.tv.http.HttpHelper;
import viva.android.tv.http.RequestManager;
import viva.android.tv.item.UserInfo;
import viva.android.tv.views.AdViewFilpper;
import viva.android.tv.views.MagViewAnimator;
import viva.stub.MagazineServer;
import viva.vplayer.FileUtil;
import viva.vplayer.MagReadActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest {
	HomePageActivity home;

	@Before
	public void reset() {
		UserInfo.currentUser = null;
		// mOrderList is static, so an order list loaded by an earlier test would otherwise show on
		// the Order tab.
		HomePageActivity.mOrderList = null;
	}

	@After
	public void stopServer() throws Exception {
		MagazineServer.stop();
	}

	/** Launches the app and waits for its home screen. */
	HomePageActivity start() throws Exception {
		return home = Host.home();
	}

	GridView grid() {
		// Looked up on every call rather than kept: after a tab switch the animator may briefly
		// hold no grid, which is why the tab tests wait for grid() != null.
		return (GridView) ((MagViewAnimator) home.findViewById(R.id.home_magbar)).getChildAt(0);
	}

	@Test
	public void startLogsInAndShowsLatestShelf() throws Exception {
		start();
		// The user logged in at launch is also stored, so the DAO returns the same id.
		String uid = UserInfo.currentUser.getUserId();
		assertEquals(uid, DAOFactory.getDAO(home).getUser().getUserId());
		assertTrue(home.findViewById(R.id.home_newest).isSelected());
		// These counts come from the server's data: three ads, a five-column grid and eight latest
		// issues.
		assertEquals(3, ((AdViewFilpper) home.findViewById(R.id.home_adbar)).getChildCount());
		assertEquals(5, grid().getNumColumns());
		assertEquals(8, grid().getAdapter().getCount());
		// After finishing and launching again, the current user keeps the stored id.
		home.finish();
		start();
		assertEquals(uid, UserInfo.currentUser.getUserId());
		// saveUser with a second user replaces what getUser returns.
		UserInfo next = new UserInfo();
		next.setUserId("u-next");
		DAOFactory.getDAO(home).saveUser(next);
		assertEquals("u-next", DAOFactory.getDAO(home).getUser().getUserId());
	}

	@Test
	public void startWithSplashThenHome() throws Exception {
		MagazineServer.start();
		// Only create, without setup or waiting, so the splash can be seen before loading ends.
		home = org.robolectric.Robolectric.buildActivity(HomePageActivity.class).create().get();
		assertNotNull(home.findViewById(R.id.splash_content));
		// When loading finishes, the home layout replaces the splash and the splash view can no
		// longer be found.
		until(() -> home.findViewById(R.id.home_magbar) != null);
		assertNull(home.findViewById(R.id.splash_content));
	}

	@Test
	public void adsOpenDetailOrReaderAtArticlePage() throws Exception {
		start();
		AdViewFilpper ads = home.findViewById(R.id.home_adbar);
		// Ad 0 opens the detail of m102. Ad 1 opens the reader on the issue's remote .vmag URL
		// with page_index 3.
		ads.getChildAt(0).performClick();
		Intent detail = next();
		assertEquals(MagazineDetailActivity.class.getName(), opened(detail));
		assertEquals("m102", ((viva.android.tv.item.MagzineDetailInfo) detail.getSerializableExtra("magazineinfo")).getVmagid());
		ads.getChildAt(1).performClick();
		Intent reader = next();
		assertEquals(MagReadActivity.class.getName(), opened(reader));
		assertEquals("http://vmag.example/vmag/m103.vmag", reader.getDataString());
		assertEquals(3, reader.getIntExtra("page_index", -1));
	}

	@Test
	public void latestRankAndOrderTabsOpenDetail() throws Exception {
		start();
		grid().performItemClick(null, 0, 0);
		assertEquals(MagazineDetailActivity.class.getName(), opened(next()));

		home.findViewById(R.id.home_rank).performClick();
		// The Rank tab loads in the background; the wait needs its eight items.
		until(() -> grid() != null && grid().getAdapter().getCount() == 8);
		grid().performItemClick(null, 1, 1);
		assertEquals(MagazineDetailActivity.class.getName(), opened(next()));

		UserInfo u = UserInfo.currentUser;
		// Places an order through orderMagRequest with the current user's id and session before
		// opening the tab. The Order tab's load then lists two issues, and the first opens m106.
		HttpHelper.getXML(RequestManager.orderMagRequest(u.getUserId(), u.getSessionId(), "b3", "0"));
		home.findViewById(R.id.home_order).performClick();
		until(() -> grid() != null && grid().getAdapter().getCount() == 2);
		grid().performItemClick(null, 0, 0);
		Intent detail = next();
		assertEquals("m106", ((viva.android.tv.item.MagzineDetailInfo) detail.getSerializableExtra("magazineinfo")).getVmagid());
	}

	@Test
	public void reusedCellShowsOnlyItsOwnCover() throws Exception {
		start();
		// Item 0's image URL and bitmap hooks go to Host.recycles, which clears the bitmap and
		// deletes the cached file so the cover must load again into a reused cell.
		viva.android.tv.item.MagItem first = (viva.android.tv.item.MagItem) grid().getAdapter().getItem(0);
		Host.recycles(grid().getAdapter(), grid(), R.id.mag_item_img, first.getImg(),
				() -> first.setBitmap(null), () -> first.getBitmap() != null);
	}

	@Test
	public void orderTabShowsAtMostSixteen() throws Exception {
		start();
		ArrayList<viva.android.tv.item.MagItem> many = new ArrayList<>();
		for (int i = 0; i < 21; i++) {
			many.add(new viva.android.tv.item.MagItem());
		}
		// The private getMyOrderSuccess is called by reflection with 21 empty items, which skips
		// the network; the grid must stop at 16 of them.
		java.lang.reflect.Method success = HomePageActivity.class.getDeclaredMethod("getMyOrderSuccess", ArrayList.class);
		success.setAccessible(true);
		success.invoke(home, many);
		assertEquals(16, grid().getAdapter().getCount());
	}

	@Test
	public void categoryTabOpensChannel() throws Exception {
		start();
		home.findViewById(R.id.home_catelog).performClick();
		// The category tab lists two channels; item 1 opens MyCategoryActivity with channelid c2.
		assertEquals(2, grid().getAdapter().getCount());
		grid().performItemClick(null, 1, 1);
		Intent channel = next();
		assertEquals(MyCategoryActivity.class.getName(), opened(channel));
		assertEquals("c2", channel.getStringExtra("channelid"));
	}

	@Test
	public void shelfTabShowsDownloadsResumesAndOpens() throws Exception {
		start();
		// m101 is finished and has a file; m102 is at 40% with status 0.
		Host.row("m101", 100, 3);
		Host.row("m102", 40, 0);
		File file = FileUtil.getMagazinePath("m101", true);
		new File(file, "m101.vmag").createNewFile();
		home.findViewById(R.id.home_shelf).performClick();
		assertEquals(2, grid().getAdapter().getCount());
		// Opening the shelf starts DownloadServices once, for m102 only. The next recorded start
		// is null, so the finished row is not downloaded again.
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(DownloadServices.class.getName(), service.getComponent().getClassName());
		assertEquals("m102", ((DownloadItem) service.getSerializableExtra("downloaditem")).getVmagid());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

		// Item 0 opens the reader on the local file's absolute path; item 1 is unfinished and
		// shows a toast instead.
		grid().performItemClick(null, 0, 0);
		Intent reader = next();
		assertEquals(MagReadActivity.class.getName(), opened(reader));
		assertEquals(new File(file, "m101.vmag").getAbsolutePath(), reader.getDataString());
		grid().performItemClick(null, 1, 1);
		assertEquals("请在杂志下载完成后再进行阅读", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void deleteDownloadByLongPressOrMenu() throws Exception {
		start();
		Host.row("m101", 100, 3);
		Host.row("m102", 100, 3);
		File folder = FileUtil.getMagazinePath("m101", true);
		new File(folder, "m101.vmag").createNewFile();
		home.findViewById(R.id.home_shelf).performClick();
		// The long-press listener is called directly for position 0, which is m101.
		grid().getOnItemLongClickListener().onItemLongClick(grid(), null, 0, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(home.getString(R.string.delete_download), shadowOf(dialog).getMessage());
		// Confirming deletes m101's folder and its row, leaving one row and one cell.
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		assertFalse(folder.exists());
		assertEquals(1, DAOFactory.getDAO(home).getAllDownloadItem((byte) 3).size());
		assertEquals(1, grid().getAdapter().getCount());

		// The second delete goes through the MENU key. Touch mode is turned off, item 0 selected
		// and the looper run for 100 ms so the selection settles before the key arrives.
		Host.remote(grid());
		grid().requestFocus();
		grid().setSelection(0);
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, DAOFactory.getDAO(home).getAllDownloadItem((byte) 3).size());
	}

	@Test
	public void aboutTabOpensSettingsScreen() throws Exception {
		start();
		// The About tab opens SystemSetActivity.
		home.findViewById(R.id.home_about).performClick();
		assertEquals(SystemSetActivity.class.getName(), opened(next()));
	}

	@Test
	public void backAsksToQuit() throws Exception {
		start();
		home.onBackPressed();
		// The negative button dismisses the quit dialog and keeps the home screen open.
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertFalse(home.isFinishing());
		// A file placed in the cache folder must be gone after the neutral button, which also
		// finishes the activity.
		File cached = new File(FileUtil.VIVA_CACHE_PATH, "cover_m101.png");
		cached.createNewFile();
		home.onBackPressed();
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEUTRAL);
		assertFalse(cached.exists());
		assertTrue(home.isFinishing());
	}

	@Test
	public void onlyExitFinishes() throws Exception {
		start();
		home.onBackPressed();
		// The positive button finishes as well, with no check on the cache.
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(home.isFinishing());
	}

	@Test
	public void loginFailureOpensOfflineShelf() throws Exception {
		// No server is running, so login fails: the app opens LocalZineActivity, toasts
		// login_fail_tolocal and finishes.
		HomePageActivity failed = (HomePageActivity) Host.launch().get();
		Intent next = next();
		assertEquals(LocalZineActivity.class.getName(), opened(next));
		assertEquals(failed.getString(R.string.login_fail_tolocal), ShadowToast.getTextOfLatestToast());
		assertTrue(failed.isFinishing());
	}

	@Test
	public void optionalUpgradeAsksAndStillLoadsHome() throws Exception {
		MagazineServer.start();
		// The second field is 0 here and 1 in the forced test. Here a force_update dialog appears,
		// and Host.home still reaches the home bar.
		MagazineServer.release = new String[] { "VIVACD_Android4.0(TV)_V2.0.0", "0", "http://vmag.example/apk/new.apk" };
		start();
		// Searches all shown dialogs, because the upgrade dialog need not be the latest one.
		assertTrue(org.robolectric.shadows.ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AlertDialog
				&& home.getString(R.string.force_update).equals(shadowOf((AlertDialog) d).getMessage())));
	}

	@Test
	public void forcedUpgradeAsksInsteadOfHome() throws Exception {
		MagazineServer.start();
		MagazineServer.release = new String[] { "VIVACD_Android4.0(TV)_V2.0.0", "1", "https://vmag.example/apk/new.apk" };
		// Host.launch rather than Host.home, which would wait for a home bar that never appears
		// here.
		home = (HomePageActivity) Host.launch().get();
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertNull(home.findViewById(R.id.home_magbar));
		// Accepting the upgrade fires an ACTION_VIEW intent.
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(Intent.ACTION_VIEW, next().getAction());
	}

	@Test
	public void bookmarksReachTheOfflineCache() throws Exception {
		// Cleared first, so a non-null list afterwards shows that startup filled it.
		LocalZineActivity.setBookMarkList(null);
		start();
		until(() -> LocalZineActivity.getBookMarkList() != null);
	}
}
