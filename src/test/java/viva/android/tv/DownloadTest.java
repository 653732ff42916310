/*
 * Robolectric tests of the download flow and the offline shelf. Each test either launches the app
 * through Host against the local magazine server or builds LocalZineActivity directly. It seeds
 * Download rows with Host.row, then drives clicks, key events and broadcasts. Robolectric only
 * records startService, so runService takes the recorded intent and runs DownloadServices itself.
 * until keeps idling the main looper while AsyncTask work posts back. Static state (the current
 * user, the FileUtil folders, the DAOFactory database) is reset in reset and by Host.files, and
 * stopServer lets the AsyncTask pool drain before stopping the server.
 */
package viva.android.tv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static viva.android.tv.Host.next;
import static viva.android.tv.Host.opened;
import static viva.android.tv.Host.press;
import static viva.android.tv.Host.until;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ViewAnimator;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import viva.android.tv.db.DAO;
import viva.android.tv.db.DAOFactory;
import viva.android.tv.download.DownloadItem;
import viva.android.tv.download.DownloadServices;
import viva.android.tv.item.MagItem;
import viva.android.tv.item.UserInfo;
import viva.android.tv.views.MagViewAnimator;
import viva.stub.MagazineServer;
import viva.vplayer.FileUtil;
import viva.vplayer.MagReadActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DownloadTest {
	/**
	 * Set by start, so that detail() can click through the launched home screen.
	 */
	HomePageActivity home;
	/**
	 * Fetched from the application in reset, the same way Host.row reaches the database, so seeded
	 * rows and the app's rows land in one table.
	 */
	DAO dao;

	@Before
	public void reset() {
		// Clearing the static user makes every launch log in again instead of reusing a user left
		// by an earlier test.
		UserInfo.currentUser = null;
		dao = DAOFactory.getDAO(RuntimeEnvironment.getApplication());
	}

	@After
	public void stopServer() throws Exception {
		// A download still writing its row would close the shared database under the next test.
		until(() -> ((java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
		// Runs after every test, including the offline ones that never call MagazineServer.start.
		MagazineServer.stop();
	}

	HomePageActivity start() throws Exception {
		// Host.home also starts the server and waits for the home bar; the activity is kept for
		// detail().
		return home = Host.home();
	}

	GridView grid(ViewAnimator animator) {
		return (GridView) animator.getChildAt(0);
	}

	static byte[] served(String vmagid) throws Exception {
		// Uses the same URL form that Host.row stores, so the bytes can be compared one for one
		// with what the download wrote to disk.
		try (InputStream in = new URL("http://vmag.example/vmag/" + vmagid + ".vmag").openStream()) {
			return in.readAllBytes();
		}
	}

	/** The host's part: Robolectric records startService, so the host runs the service with the app's intent. */
	static void runService() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// Guards against running some other recorded service by mistake.
		assertEquals(DownloadServices.class.getName(), intent.getComponent().getClassName());
		// create must come before startCommand, as Android would do; startCommand gets flags 0 and
		// start id 1.
		Robolectric.buildService(DownloadServices.class, intent).create().startCommand(0, 1);
	}

	/** The row reads as finished; a read that meets the download's own write reads null. */
	boolean finished(String vmagid) {
		DownloadItem item = dao.getDownloadItem(vmagid);
		// A missing row counts as not finished, so until keeps polling instead of failing on null.
		return item != null && item.getStatus() == 3;
	}

	MagazineDetailActivity detail(String vmagid) throws Exception {
		MagazineDetailActivity detail = Host.detail(home, vmagid);
		// Registers block counts for the magazine folder with Robolectric's StatFs, so any size
		// query the app makes on that folder gets numbers back.
		ShadowStatFs.registerStats(new File(FileUtil.VIVA_MAGZINE_PATH), 100000, 50000, 50000);
		return detail;
	}

	@Test
	public void downloadFetchesWholeFileAndShelfFollows() throws Exception {
		start();
		detail("m104").findViewById(R.id.magazinedetail_download).performClick();
		// Waits for the row the click inserts, so the shelf's adapter has an item at position 0
		// when it is read.
		until(() -> dao.getDownloadItem("m104") != null);
		home.findViewById(R.id.home_shelf).performClick();
		GridView shelf = grid(home.findViewById(R.id.home_magbar));
		// Keeps the adapter's own item: the wait below needs this same object to reach 100, so
		// progress must reach the shelf's item and not only the table row.
		DownloadItem shown = (DownloadItem) shelf.getAdapter().getItem(0);
		// Nothing downloads until the recorded DownloadServices start is run here.
		runService();
		until(() -> shown.getFinishPercent() == 100 && finished("m104"));
		File file = new File(FileUtil.VIVA_MAGZINE_PATH + "m104/m104.vmag");
		// The finished file must equal the served bytes, and the .temp file written during the
		// download must be gone.
		assertArrayEquals(served("m104"), Files.readAllBytes(file.toPath()));
		assertFalse(new File(FileUtil.VIVA_MAGZINE_PATH + "m104/m104.temp").exists());
		// A freshly built cell for the finished item must hide its progress bar.
		View cell = shelf.getAdapter().getView(0, null, shelf);
		assertEquals(View.INVISIBLE, cell.findViewById(R.id.download_item_pb).getVisibility());
	}

	@Test
	public void fourthDownloadIsRefused() throws Exception {
		start();
		// Three rows with status 0 fill the limit, so the click on a fourth issue must be refused
		// with the toast polled below.
		Host.row("m101", 10, 0);
		Host.row("m102", 10, 0);
		Host.row("m103", 10, 0);
		detail("m104").findViewById(R.id.magazinedetail_download).performClick();
		until(() -> "正在下载的杂志已超过3本，请等正在下载的杂志下载完成后，继续下载".equals(ShadowToast.getTextOfLatestToast()));
		// Still exactly the three seeded rows: m104 was never added.
		assertEquals(3, dao.getAllDownloadItem((byte) 3).size());
	}

	@Test
	public void resumeContinuesFromTheBytesItHas() throws Exception {
		start();
		byte[] whole = served("m103");
		// The row records the whole length and 1000 bytes done, and the .temp file holds exactly
		// the first 1000 served bytes. The final file equals the served file only if the resumed
		// download adds the rest after those bytes.
		DownloadItem item = Host.row("m103", 30, 0);
		item.setLength(whole.length);
		item.setDownloadedLength(1000);
		dao.updateDownloadItem(item);
		File folder = new File(FileUtil.VIVA_MAGZINE_PATH + "m103");
		folder.mkdirs();
		Files.write(new File(folder, "m103.temp").toPath(), Arrays.copyOf(whole, 1000));
		// Opening the shelf records a DownloadServices start for the unfinished row (HomeTest
		// checks this), and runService then runs it.
		home.findViewById(R.id.home_shelf).performClick();
		runService();
		// The row is read once the file stands, so no read meets the download's own read of it.
		until(() -> new File(folder, "m103.vmag").exists() && finished("m103"));
		assertArrayEquals(whole, Files.readAllBytes(new File(folder, "m103.vmag").toPath()));
	}

	LocalZineActivity offline() throws Exception {
		// Built without the server. Host.files runs after setup because onCreate sets the folder
		// paths that files then replaces.
		LocalZineActivity local = Robolectric.buildActivity(LocalZineActivity.class).setup().get();
		Host.files();
		return local;
	}

	@Test
	public void offlineShelfShowsDownloadsAndProgress() throws Exception {
		// Rows are seeded before the activity is built, so its first load sees both.
		Host.row("m101", 100, 3);
		Host.row("m102", 40, 0);
		LocalZineActivity local = offline();
		// The localzine_tip toast is shown as soon as the offline screen opens.
		assertEquals(local.getString(R.string.localzine_tip), ShadowToast.getTextOfLatestToast());
		MagViewAnimator animator = local.findViewById(R.id.localzine_content_download);
		// The animator only gets its grid child once loading has finished.
		until(() -> animator.getChildCount() == 1);
		GridView grid = grid(animator);
		assertEquals(2, grid.getAdapter().getCount());
		// A broadcast with action download, the issue id and a percent updates the matching item
		// in place; item 1 is m102, the second row seeded.
		local.sendBroadcast(new Intent("download").putExtra("vmagid", "m102").putExtra("percent", 70));
		until(() -> ((DownloadItem) grid.getAdapter().getItem(1)).getFinishPercent() == 70);
	}

	@Test
	public void readOfflineOpensFileOrSaysWhy() throws Exception {
		Host.row("m101", 100, 3);
		Host.row("m102", 40, 0);
		// m103 is marked finished but gets no file, which gives the missing-file case below.
		Host.row("m103", 100, 3);
		LocalZineActivity local = offline();
		// Only m101 gets a real .vmag, inside the folder that getMagazinePath returns.
		File file = new File(FileUtil.getMagazinePath("m101", true), "m101.vmag");
		file.createNewFile();
		MagViewAnimator animator = local.findViewById(R.id.localzine_content_download);
		until(() -> animator.getChildCount() == 1);
		GridView grid = grid(animator);
		// Item 0 (finished, file present) opens the reader on the local path. Item 1 (40%, status
		// 0) and item 2 (finished, no file) each show their own toast instead.
		grid.performItemClick(null, 0, 0);
		Intent reader = next();
		assertEquals(MagReadActivity.class.getName(), opened(reader));
		assertEquals(file.getAbsolutePath(), reader.getDataString());
		grid.performItemClick(null, 1, 1);
		assertEquals("请在杂志下载完成后,再进行阅读", ShadowToast.getTextOfLatestToast());
		grid.performItemClick(null, 2, 2);
		assertEquals("下载文件不存在或已经被移除", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void reusedCellShowsOnlyItsOwnCover() throws Exception {
		// Started only to serve covers; offline() does not start the server.
		MagazineServer.start();
		DownloadItem first = Host.row("m101", 100, 3);
		Host.row("m102", 100, 3);
		LocalZineActivity local = offline();
		MagViewAnimator animator = local.findViewById(R.id.localzine_content_download);
		until(() -> animator.getChildCount() == 1);
		GridView grid = grid(animator);
		DownloadItem shown = (DownloadItem) grid.getAdapter().getItem(0);
		// first's image URL lets recycles delete its cached cover, so that cover has to be loaded
		// again; the bitmap hooks act on the adapter's own item.
		Host.recycles(grid.getAdapter(), grid, R.id.download_item_img, first.getImageUrl(),
				() -> shown.setBitmap(null), () -> shown.getBitmap() != null);
	}

	@Test
	public void deleteByMenuOrCloseIcon() throws Exception {
		Host.row("m101", 100, 3);
		Host.row("m102", 100, 3);
		LocalZineActivity local = offline();
		// Only m101 gets a folder and file, so its deletion can be checked on disk.
		File folder = FileUtil.getMagazinePath("m101", true);
		new File(folder, "m101.vmag").createNewFile();
		MagViewAnimator animator = local.findViewById(R.id.localzine_content_download);
		until(() -> animator.getChildCount() == 1);
		// Touch mode off, item 0 selected and the looper run for 100 ms give the grid a selected
		// item for the MENU key to act on.
		Host.remote(grid(animator));
		grid(animator).requestFocus();
		grid(animator).setSelection(0);
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		// The key-up on the selected item asks for confirmation with the delete_download message;
		// the positive button removes m101's folder and its cell.
		local.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		assertEquals(local.getString(R.string.delete_download), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertFalse(folder.exists());
		assertEquals(1, grid(animator).getAdapter().getCount());

		// Edit mode shows a close icon on each cell; clicking it on the one remaining item empties
		// the table.
		local.findViewById(R.id.localzine_button_edit).performClick();
		View cell = grid(animator).getAdapter().getView(0, null, grid(animator));
		assertEquals(View.VISIBLE, cell.findViewById(R.id.download_item_close).getVisibility());
		cell.findViewById(R.id.download_item_close).performClick();
		assertEquals(0, dao.getAllDownloadItem((byte) 3).size());
	}

	@Test
	public void backLeavesOfflineShelf() throws Exception {
		LocalZineActivity local = offline();
		// The back button finishes the offline shelf.
		local.findViewById(R.id.localzine_button_back).performClick();
		assertTrue(local.isFinishing());
	}
}
