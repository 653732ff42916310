/*
 * Robolectric tests that drive MagReadActivity, and the older MagActivity, against MagazineServer,
 * which is started before and stopped after every test. Helpers build an activity from an intent,
 * wait for loading to finish and read which page indices the current spread shows. Turns are made
 * with key pairs or touches at either screen edge. Each open() replaces the shared controller and
 * reader fields, so every assertion after it applies to the most recently opened activity.
 */
package viva.vplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static viva.android.tv.Host.next;
import static viva.android.tv.Host.until;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import viva.android.tv.Host;
import viva.android.tv.R;
import viva.android.tv.task.ReadZineByArticleId;
import viva.stub.MagazineServer;

/**
 * NATIVE graphics makes Robolectric decode and draw bitmaps for real, which the drawable and
 * bitmap checks below rely on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderTest {
	static final String URL_M103 = "http://vmag.example/vmag/m103.vmag";
	/**
	 * Each open() overwrites these; the earlier activity is not destroyed.
	 */
	ActivityController<MagReadActivity> controller;
	MagReadActivity reader;

	/**
	 * start() returns early while a server runs, and stopServer() clears it after every test, so
	 * each test reloads the catalogue and begins with empty users, views, ratings and cached .vmag
	 * bytes.
	 */
	@Before
	public void serve() throws Exception {
		MagazineServer.start();
		Host.files();
	}

	@After
	public void stopServer() {
		MagazineServer.stop();
	}

	/**
	 * Files.copy without REPLACE_EXISTING throws FileAlreadyExistsException if the issue is
	 * already on disk, so a test can download each issue only once.
	 */
	static File download(String vmagid) throws Exception {
		File file = new File(FileUtil.getMagazinePath(vmagid, true), vmagid + ".vmag");
		try (InputStream in = new URL("http://vmag.example/vmag/" + vmagid + ".vmag").openStream()) {
			Files.copy(in, file.toPath());
		}
		return file;
	}

	/**
	 * The data may be a file path or a URL; the vmagid extra is always m103, even when the data
	 * names another issue.
	 */
	MagReadActivity open(String data, int page) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MagReadActivity.class)
				.setData(Uri.parse(data)).putExtra("page_index", page).putExtra("vmagid", "m103");
		controller = Robolectric.buildActivity(MagReadActivity.class, intent).setup();
		reader = controller.get();
		shown();
		return reader;
	}

	/**
	 * Returns only once requestedPages is set and isLoading is false, so the array reflects a
	 * finished load rather than one in progress.
	 */
	Integer[] shown() throws Exception {
		until(() -> reader.requestedPages != null && !reader.isLoading);
		return reader.requestedPages;
	}

	/**
	 * A down and an up are both sent, then only isLoading is awaited; callers read the new spread
	 * through shown().
	 */
	void key(int code) throws Exception {
		reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		until(() -> !reader.isLoading);
	}

	/**
	 * Advances the paused main looper by one second, so work posted with a delay of up to that
	 * long runs before the visibility checks that follow.
	 */
	void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void openLocalFileAndUrlShowFirstPageWithHotspots() throws Exception {
		open(download("m103").getAbsolutePath(), 0);
		assertArrayEquals(new Integer[] { 0 }, shown());
		assertNotNull(reader.pageLayout.bg1.getDrawable());
		assertEquals(3, reader.pageLayout.getFocusViewList().size());
		open(URL_M103, 0);
		assertArrayEquals(new Integer[] { 0 }, shown());
		assertEquals(3, reader.pageLayout.getFocusViewList().size());
	}

	/**
	 * Spreads pair pages as 0 alone, then (1,2), (3,4), and 5. Opening at page 2 therefore shows
	 * (1,2). Opened directly, the ends come back as one-element arrays. Reached by turning, they
	 * come back as {5, null} and {null, 0}, as the next test shows.
	 */
	@Test
	public void openAtPageShowsItsSpread() throws Exception {
		open(URL_M103, 3);
		assertArrayEquals(new Integer[] { 3, 4 }, shown());
		open(URL_M103, 2);
		assertArrayEquals(new Integer[] { 1, 2 }, shown());
		open(URL_M103, 5);
		assertArrayEquals(new Integer[] { 5 }, shown());
		key(KeyEvent.KEYCODE_DPAD_LEFT);
		assertArrayEquals(new Integer[] { 3, 4 }, shown());
	}

	@Test
	public void keysAndTouchTurnSpreadsToTheEnds() throws Exception {
		open(URL_M103, 0);
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertArrayEquals(new Integer[] { 1, 2 }, shown());
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertArrayEquals(new Integer[] { 3, 4 }, shown());
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertArrayEquals(new Integer[] { 5, null }, shown());
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertArrayEquals(new Integer[] { 5, null }, shown());
		key(KeyEvent.KEYCODE_DPAD_LEFT);
		assertArrayEquals(new Integer[] { 3, 4 }, shown());
		key(KeyEvent.KEYCODE_DPAD_LEFT);
		assertArrayEquals(new Integer[] { 1, 2 }, shown());
		// Both touches are ACTION_UP with the same timestamps: x = width - 10 turns forward and x
		// = 10 turns back.
		long now = SystemClock.uptimeMillis();
		int width = reader.getResources().getDisplayMetrics().widthPixels;
		reader.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, width - 10, 10, 0));
		assertArrayEquals(new Integer[] { 3, 4 }, shown());
		reader.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
		assertArrayEquals(new Integer[] { 1, 2 }, shown());
		key(KeyEvent.KEYCODE_DPAD_LEFT);
		assertArrayEquals(new Integer[] { null, 0 }, shown());
	}

	@Test
	public void hotspotsMoveByKeysAndOpenTheirBoxes() throws Exception {
		open(URL_M103, 0);
		// After this call the first DPAD_DOWN focuses the first hotspot. The three hotspots of
		// page 0 follow the order VmagWriter writes them: article text (action 8001), image
		// (8002), then video (8003).
		Host.remote(reader.pageLayout);
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		ImageView first = reader.pageLayout.getFocusViewList().get(0);
		assertTrue(first.isFocused());
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		assertTrue(reader.pageLayout.getFocusViewList().get(1).isFocused());
		key(KeyEvent.KEYCODE_DPAD_UP);
		assertTrue(first.isFocused());

		first.performClick();
		assertEquals(View.VISIBLE, reader.mTextbox.getVisibility());
		assertEquals("选择防晒霜要看SPF与PA值。", ((TextView) reader.findViewById(R.id.main_zine_text_content)).getText().toString());
		reader.onBackPressed();
		settle();
		assertFalse(reader.mTextbox.isShown());

		reader.pageLayout.getFocusViewList().get(1).performClick();
		assertTrue(reader.mImgbox.isShown());
		reader.findViewById(R.id.main_zine_imgbox_left_close).performClick();
		settle();
		assertFalse(reader.mImgbox.isShown());

		reader.pageLayout.getFocusViewList().get(2).performClick();
		until(() -> reader.mVideoBox.isShown());
		// 401 is the uid VmagWriter gives the media clip, whose bytes are "video clip of " plus
		// the issue id.
		File video = new File(FileUtil.VIVA_MAGZINE_PATH + "m103/401.video");
		assertEquals("video clip of m103", new String(Files.readAllBytes(video.toPath()), "UTF-8"));
		reader.onBackPressed();
		settle();
		assertFalse(reader.mVideoBox.isShown());

		// Page 2 holds the spread's only hotspot, on the right half: the box keeps the left half.
		open("http://vmag.example/vmag/m101.vmag", 1);
		reader.pageLayout.getFocusViewList().get(0).performClick();
		assertEquals(reader.mMetrics.widthPixels / 2,
				((android.widget.RelativeLayout.LayoutParams) reader.mTextbox.getLayoutParams()).rightMargin);
	}

	@Test
	public void key186OpensFirstHotspot() throws Exception {
		open(URL_M103, 3);
		// Called directly rather than dispatched, so no key-up is sent and no loading wait
		// follows.
		reader.onKeyDown(186, new KeyEvent(KeyEvent.ACTION_DOWN, 186));
		assertTrue(reader.mTextbox.isShown());
		assertEquals("清爽保湿是夏季护肤的重点。", ((TextView) reader.findViewById(R.id.main_zine_text_content)).getText().toString());
		open(URL_M103, 0);
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		key(KeyEvent.KEYCODE_DPAD_LEFT);
		// Returning to the first spread by keys still leaves page 0 as the place key 186 takes its
		// first hotspot from.
		assertArrayEquals(new Integer[] { null, 0 }, shown());
		reader.onKeyDown(186, new KeyEvent(KeyEvent.ACTION_DOWN, 186));
		assertTrue(reader.mTextbox.isShown());
		assertEquals("选择防晒霜要看SPF与PA值。", ((TextView) reader.findViewById(R.id.main_zine_text_content)).getText().toString());
	}

	@Test
	public void restartShowsPagesAgain() throws Exception {
		open(URL_M103, 1);
		controller.pause().stop();
		// Stopping leaves bg1 a BitmapDrawable whose bitmap is null; the restart below waits for a
		// bitmap to come back.
		assertEquals(null, ((android.graphics.drawable.BitmapDrawable) reader.pageLayout.bg1.getDrawable()).getBitmap());
		controller.restart().start().resume();
		until(() -> !reader.isLoading
				&& ((android.graphics.drawable.BitmapDrawable) reader.pageLayout.bg1.getDrawable()).getBitmap() != null);
		reader.onBackPressed();
		assertTrue(reader.isFinishing());
	}

	@Test
	public void notAVmagShowsLoadFailed() throws Exception {
		File junk = new File(FileUtil.VIVA_MAGZINE_PATH, "junk.vmag");
		Files.write(junk.toPath(), "not a magazine".getBytes());
		// No page_index or vmagid extras are given, only the path to bytes that are not a .vmag.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MagReadActivity.class).setData(Uri.parse(junk.getAbsolutePath()));
		reader = Robolectric.buildActivity(MagReadActivity.class, intent).setup().get();
		until(() -> reader.getString(R.string.widget_dataloadfail).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void articleOfUnreadableFileSaysDataError() throws Exception {
		// This overwrites the issue's file in place, so the task reads the broken bytes instead of
		// downloading.
		File file = new File(FileUtil.getMagazinePath("m103", true), "m103.vmag");
		Files.write(file.toPath(), "broken".getBytes());
		new ReadZineByArticleId(RuntimeEnvironment.getApplication(), "m103", "a302", URL_M103).execute();
		until(() -> "抱歉,数据错误.".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void invokeTestOpensSampleAtPageFive() throws Exception {
		Robolectric.buildActivity(InvokeTestActivity.class).setup();
		// The intent InvokeTestActivity started, taken through Host.next, is reused unchanged to
		// open the reader.
		Intent intent = next();
		assertEquals(5, intent.getIntExtra("page_index", -1));
		reader = Robolectric.buildActivity(MagReadActivity.class, intent).setup().get();
		assertArrayEquals(new Integer[] { 5 }, shown());
	}

	/** The older reader on a downloaded issue, its first spread shown. */
	static MagActivity old(String vmagid) throws Exception {
		download(vmagid);
		MagActivity old = Robolectric.buildActivity(MagActivity.class,
				new Intent().putExtra("vmagid", vmagid)).setup().get();
		// The first spread has only a right page, so waiting on the right image is enough.
		until(() -> old.mZine != null && page(old, R.id.zine_page_right) != null);
		return old;
	}

	static android.graphics.Bitmap page(MagActivity old, int side) {
		android.graphics.drawable.Drawable d = ((ImageView) old.findViewById(side)).getDrawable();
		return d == null ? null : ((android.graphics.drawable.BitmapDrawable) d).getBitmap();
	}

	static void touch(MagActivity old, int times, boolean rightHalf) {
		long now = SystemClock.uptimeMillis();
		for (int i = 0; i < times; i++) {
			old.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, rightHalf ? old.mScreenWidth - 10 : 10, 10, 0));
		}
	}

	@Test
	public void oldReaderOpensDownloadOrSampleAndTurnsByTouch() throws Exception {
		MagActivity old = old("m107");
		assertEquals(8, old.mZine.getPageIndex().size());
		// Five right touches end at mPage 8 with only the left image, so touches past the last
		// spread leave it there. Five left touches return to 0 with only the right image.
		touch(old, 5, true);
		assertEquals(8, old.mPage);
		until(() -> page(old, R.id.zine_page_left) != null && page(old, R.id.zine_page_right) == null);
		touch(old, 5, false);
		assertEquals(0, old.mPage);
		until(() -> page(old, R.id.zine_page_left) == null && page(old, R.id.zine_page_right) != null);
		MagActivity five = old("m108");
		touch(five, 3, true);
		assertEquals(4, five.mPage);
		until(() -> page(five, R.id.zine_page_left) != null && page(five, R.id.zine_page_right) != null);

		// m101 is not downloaded in this test, yet the reader ends with a 6-entry page index and a
		// right page image.
		MagActivity sample = Robolectric.buildActivity(MagActivity.class,
				new Intent().putExtra("vmagid", "m101")).setup().get();
		until(() -> sample.mZine != null && sample.mZine.getPageIndex().size() == 6
				&& ((ImageView) sample.findViewById(R.id.zine_page_right)).getDrawable() != null);
	}
}
