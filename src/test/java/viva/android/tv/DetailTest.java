/*
 * Robolectric tests for the issue detail screen, run against the stub MagazineServer. open()
 * starts home once per test, wires it with Host.remote and opens an issue through Host.detail.
 * Several tests finish one detail screen and open another on the same home, so state carries
 * across. The cases cover shown fields, an unknown issue, recommendations, rating, subscribing,
 * comments, the table of contents online and from a local copy, reading and downloading.
 */
package viva.android.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static viva.android.tv.Host.next;
import static viva.android.tv.Host.opened;
import static viva.android.tv.Host.until;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import viva.android.tv.db.DAOFactory;
import viva.android.tv.download.DownloadItem;
import viva.android.tv.http.RequestManager;
import viva.android.tv.item.MagItem;
import viva.android.tv.item.UserInfo;
import viva.android.tv.task.GetZineTask;
import viva.android.tv.views.MagViewAnimator;
import viva.stub.MagazineServer;
import viva.vplayer.FileUtil;
import viva.vplayer.MagReadActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetailTest {
	HomePageActivity home;
	MagazineDetailActivity detail;

	@Before
	public void reset() {
		UserInfo.currentUser = null;
		// mOrderList is static and the subscribe tests wait for its size to reach 2, so it is
		// cleared to keep one test's list out of the next.
		HomePageActivity.mOrderList = null;
	}

	@After
	public void stopServer() {
		MagazineServer.stop();
	}

	/** Starts the app and clicks the issue on the Latest tab, as a user opens it. */
	MagazineDetailActivity open(String vmagid) throws Exception {
		// JUnit makes a new instance per test, so home is built on the first open and reused for
		// later opens in the same test.
		if (home == null) {
			home = Host.home();
			Host.remote(home.findViewById(R.id.home_magbar));
		}
		return detail = Host.detail(home, vmagid);
	}

	String text(int id) {
		return ((TextView) detail.findViewById(id)).getText().toString();
	}

	/**
	 * Sends a lone ACTION_UP at (10, 5); the rating tests use it to make the bar send its current
	 * value.
	 */
	void touchUp(View view) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 5, 0));
	}

	@Test
	public void openShowsTheIssue() throws Exception {
		open("m102");
		assertEquals("风尚志2011年5月刊", text(R.id.magazine_detail_caption));
		// Stub data for m102: read once, no rating yet, and the brand is not subscribed, so the
		// button offers to subscribe.
		assertEquals("1次", text(R.id.detail_reading_count));
		assertEquals("时尚", text(R.id.magazine_detail_catelog));
		assertEquals("2011-05-01", text(R.id.magazinedetail_update));
		assertEquals("本期介绍夏季流行趋势。", text(R.id.magazine_detail_dic));
		assertEquals("风尚志", text(R.id.magazine_detail_brandname));
		assertEquals(0f, ((RatingBar) detail.findViewById(R.id.magazinedetail_ratingbar)).getRating(), 0f);
		assertEquals(detail.getString(R.string.order_string), text(R.id.magazinedetail_bookmag));
	}

	@Test
	public void unknownIssueShowsNoData() throws Exception {
		open("m102");
		UserInfo u = UserInfo.currentUser;
		// Runs GetZineTask directly with an id the stub does not know and expects the null_date
		// alert on home.
		new GetZineTask(home, "m999", 0).execute(RequestManager.downloadRequest(u.getUserId(), u.getSessionId(), "m999", "0", "1", "0"));
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& home.getString(R.string.null_date).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
	}

	@Test
	public void recommendationRedrawsForTheChosenIssue() throws Exception {
		open("m102");
		detail.findViewById(R.id.magazinedetail_bookmag).performClick();
		// Subscribing to m102's brand brings the shared order list to two entries; only then are
		// the recommendations checked.
		until(() -> HomePageActivity.mOrderList != null && HomePageActivity.mOrderList.size() == 2);
		Gallery gallery = detail.findViewById(R.id.magazinedetail_recomment_gallery);
		until(() -> gallery.getAdapter() != null);
		assertEquals(3, gallery.getAdapter().getCount());
		int chosen = -1;
		// Looks up m103's position instead of relying on the gallery order.
		for (int i = 0; i < 3; i++) {
			if ("m103".equals(((MagItem) gallery.getAdapter().getItem(i)).getVmagid())) {
				chosen = i;
			}
		}
		gallery.performItemClick(null, chosen, chosen);
		until(() -> "美妆周刊第18期".equals(text(R.id.magazine_detail_caption)));
		// m103 is from a brand that is not subscribed, so the button offers to subscribe again,
		// and reading uses m103's own vmag address.
		assertEquals(detail.getString(R.string.order_string), text(R.id.magazinedetail_bookmag));
		detail.findViewById(R.id.magazinedetail_readonline).performClick();
		assertEquals("http://vmag.example/vmag/m103.vmag", next().getDataString());
	}

	@Test
	public void reusedRecommendationShowsOnlyItsOwnCover() throws Exception {
		open("m102");
		Gallery gallery = detail.findViewById(R.id.magazinedetail_recomment_gallery);
		until(() -> gallery.getAdapter() != null);
		MagItem first = (MagItem) gallery.getAdapter().getItem(0);
		// Uses Host.recycles to check that a reused gallery view shows only the first item's
		// cover; the two lambdas clear and test that item's cached bitmap.
		Host.recycles(gallery.getAdapter(), gallery, R.id.magazine_gallery_item_img, first.getImg(),
				() -> first.setBitmap(null), () -> first.getBitmap() != null);
	}

	@Test
	public void rateSendsStarsAndLaterDetailShowsThem() throws Exception {
		open("m105");
		RatingBar bar = detail.findViewById(R.id.magazinedetail_ratingbar);
		// Sets 4 stars and lifts the touch; after post_success, reopening m105 must show the 4
		// stars the server now holds.
		bar.setRating(4);
		touchUp(bar);
		until(() -> detail.getString(R.string.post_success).equals(ShadowToast.getTextOfLatestToast()));
		detail.finish();
		open("m105");
		assertEquals(4f, ((RatingBar) detail.findViewById(R.id.magazinedetail_ratingbar)).getRating(), 0f);
	}

	@Test
	public void rateFailsWithoutServerAndLeavesNoDialogWithoutUser() throws Exception {
		open("m105");
		RatingBar bar = detail.findViewById(R.id.magazinedetail_ratingbar);
		// With the server down the post fails with post_fail; with no user, a further touch must
		// leave every dialog closed.
		MagazineServer.stop();
		touchUp(bar);
		until(() -> detail.getString(R.string.post_fail).equals(ShadowToast.getTextOfLatestToast()));
		UserInfo.currentUser = null;
		touchUp(bar);
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse(dialog.isShowing());
		}
	}

	@Test
	public void subscribeAndCancelTheBrand() throws Exception {
		open("m102");
		Button order = detail.findViewById(R.id.magazinedetail_bookmag);
		order.performClick();
		until(() -> detail.getString(R.string.scribe_successful).equals(ShadowToast.getTextOfLatestToast()));
		// Success turns the button into cancel; m101 then shows cancel too, so it shares m102's
		// brand. Cancelling flips it back.
		assertEquals(detail.getString(R.string.cancel_order_string), order.getText().toString());
		until(() -> HomePageActivity.mOrderList != null && HomePageActivity.mOrderList.size() == 2);
		detail.finish();
		open("m101");
		Button again = detail.findViewById(R.id.magazinedetail_bookmag);
		assertEquals(detail.getString(R.string.cancel_order_string), again.getText().toString());
		again.performClick();
		until(() -> detail.getString(R.string.cancel_scribe_successful).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(detail.getString(R.string.order_string), again.getText().toString());
		home.findViewById(R.id.home_order).performClick();
		GridView grid = (GridView) ((MagViewAnimator) home.findViewById(R.id.home_magbar)).getChildAt(0);
		// After cancelling, the order tab shows no grid or an empty one.
		until(() -> grid == null || grid.getAdapter().getCount() == 0);
	}

	@Test
	public void commentsListOrEmptyText() throws Exception {
		open("m102");
		detail.findViewById(R.id.magazinedetail_comment_button).performClick();
		// m102 has two comments and keeps the brand caption hidden; m101 shows that caption
		// instead.
		ListView list = detail.findViewById(R.id.magazinedetail_comment_list);
		until(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(View.GONE, detail.findViewById(R.id.comment_top_brand_caption).getVisibility());
		detail.finish();
		open("m101");
		detail.findViewById(R.id.magazinedetail_comment_button).performClick();
		until(() -> detail.findViewById(R.id.comment_top_brand_caption).getVisibility() == View.VISIBLE);
	}

	@Test
	public void tableOfContentsOpensArticlePage() throws Exception {
		open("m103");
		detail.findViewById(R.id.magazinedetail_zineindex_button).performClick();
		ListView index = detail.findViewById(R.id.magazinedetail_index_list);
		until(() -> index.getAdapter() != null);
		// m103's contents have three entries; row 1 opens the reader at page_index 3 on the online
		// vmag.
		assertEquals(3, index.getAdapter().getCount());
		index.performItemClick(null, 1, 1);
		Intent reader = next();
		assertEquals(MagReadActivity.class.getName(), opened(reader));
		assertEquals(3, reader.getIntExtra("page_index", -1));
		assertEquals("http://vmag.example/vmag/m103.vmag", reader.getDataString());
	}

	@Test
	public void tableOfContentsAndReadUseTheLocalCopy() throws Exception {
		open("m103");
		// Copies m103's vmag from the stub into the local magazine folder and stops the server, so
		// only the copy can serve the contents and the reading.
		File copy = new File(FileUtil.getMagazinePath("m103", true), "m103.vmag");
		try (InputStream in = new URL("http://vmag.example/vmag/m103.vmag").openStream()) {
			Files.copy(in, copy.toPath());
		}
		MagazineServer.stop();
		detail.findViewById(R.id.magazinedetail_zineindex_button).performClick();
		ListView index = detail.findViewById(R.id.magazinedetail_index_list);
		until(() -> index.getAdapter() != null);
		assertEquals(3, index.getAdapter().getCount());
		detail.findViewById(R.id.magazinedetail_cover).performClick();
		// The reader receives the local file path instead of the URL.
		assertEquals(copy.getAbsolutePath(), next().getDataString());
	}

	@Test
	public void readOpensTheUrl() throws Exception {
		open("m104");
		detail.findViewById(R.id.magazinedetail_cover).performClick();
		Intent reader = next();
		assertEquals(MagReadActivity.class.getName(), opened(reader));
		assertEquals("http://vmag.example/vmag/m104.vmag", reader.getDataString());
		// Clicking the cover opens MagReadActivity with the online address and the vmagid extra.
		assertEquals("m104", reader.getStringExtra("vmagid"));
	}

	@Test
	public void downloadAddsOnceAndNeedsSpace() throws Exception {
		open("m104");
		View download = detail.findViewById(R.id.magazinedetail_download);
		download.performClick();
		// With no free space registered, the first click only shows no_space_down. Once
		// ShadowStatFs reports free blocks, the second click adds a row and starts a service, and
		// the third reports a duplicate.
		assertEquals(detail.getString(R.string.no_space_down), ShadowToast.getTextOfLatestToast());
		ShadowStatFs.registerStats(new File(FileUtil.VIVA_MAGZINE_PATH), 100000, 50000, 50000);
		download.performClick();
		until(() -> "杂志已添加到下载列表".equals(ShadowToast.getTextOfLatestToast()));
		DownloadItem row = DAOFactory.getDAO(detail).getDownloadItem("m104");
		assertEquals("http://vmag.example/vmag/m104.vmag", row.getUrl());
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertNotNull(service);
		download.performClick();
		until(() -> "重复下载,杂志已经在下载列表中".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void backLeaves() throws Exception {
		open("m104");
		detail.findViewById(R.id.magazinedetail_back_to_pre).performClick();
		assertTrue(detail.isFinishing());
		open("m104");
		// Both the back view and onBackPressed must finish the detail screen.
		detail.onBackPressed();
		assertTrue(detail.isFinishing());
	}
}
