/*
 * Robolectric tests for the category screen, run against a stub MagazineServer. Each case starts
 * home through Host, opens the Category tab, clicks a channel and builds MyCategoryActivity from
 * the intent that click started. The cases cover the first brand's grid, switching brand, the
 * options list, a missing channel or user, leaving the screen, and the no-data alert.
 */
package viva.android.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static viva.android.tv.Host.next;
import static viva.android.tv.Host.opened;
import static viva.android.tv.Host.press;
import static viva.android.tv.Host.until;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import viva.android.tv.item.MagItem;
import viva.android.tv.item.UserInfo;
import viva.android.tv.views.MagViewAnimator;
import viva.stub.MagazineServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CategoryTest {
	MyCategoryActivity channel;

	@Before
	public void reset() {
		// Cleared so each case starts without a user left over from an earlier one.
		UserInfo.currentUser = null;
	}

	@After
	public void stopServer() {
		MagazineServer.stop();
	}

	/** Starts the app, opens the Category tab and clicks the first channel. */
	MyCategoryActivity open() throws Exception {
		HomePageActivity home = Host.home();
		home.findViewById(R.id.home_catelog).performClick();
		((GridView) ((MagViewAnimator) home.findViewById(R.id.home_magbar)).getChildAt(0)).performItemClick(null, 0, 0);
		// Built from the recorded intent, because Robolectric only records started activities and
		// does not launch them.
		channel = Robolectric.buildActivity(MyCategoryActivity.class, next()).setup().get();
		return channel;
	}

	ViewAnimator issues() {
		return channel.findViewById(R.id.magazine_category_maglist);
	}

	/**
	 * grid picks a child grid of the animator and position picks an issue in it; vmagid(1, 0) is
	 * the first issue of the second grid.
	 */
	String vmagid(int grid, int position) {
		return ((MagItem) ((GridView) issues().getChildAt(grid)).getAdapter().getItem(position)).getVmagid();
	}

	@Test
	public void openShowsFirstBrandAndOpensAnIssue() throws Exception {
		open();
		// Loading runs in the background, so the test waits for the first grid before reading it.
		until(() -> issues().getChildCount() == 1);
		GridView grid = (GridView) issues().getChildAt(0);
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals("m102", vmagid(0, 0));
		grid.performItemClick(null, 1, 1);
		assertEquals(MagazineDetailActivity.class.getName(), opened(next()));
	}

	@Test
	public void otherBrandShowsItsIssues() throws Exception {
		open();
		until(() -> issues().getChildCount() == 1);
		// Opens the brand picker; its panel must become visible, and row 1 names the second brand.
		channel.findViewById(R.id.magazine_category_list_layout_jumpto_other).performClick();
		ListView brands = channel.findViewById(R.id.magazine_category_dialog_listview);
		assertEquals(View.VISIBLE, channel.findViewById(R.id.magazine_category_list_linearlayout).getVisibility());
		assertEquals("美妆周刊", ((TextView) brands.getAdapter().getView(1, null, brands)
				.findViewById(R.id.dialog_list_item_text)).getText().toString());
		brands.performItemClick(null, 1, 1);
		// Picking that brand reloads a single grid whose first issue is m104.
		until(() -> issues().getChildCount() == 1 && "m104".equals(vmagid(0, 0)));
	}

	@Test
	public void optionsBackIssuesAndShowAll() throws Exception {
		open();
		until(() -> issues().getChildCount() == 1);
		channel.findViewById(R.id.magazine_category_option).performClick();
		ListView options = channel.findViewById(R.id.magazine_category_show_option_list);
		assertEquals(2, options.getAdapter().getCount());
		// Option 0 splits the issues into two grids, led by m102 and m101; option 1 returns to one
		// grid of two issues.
		options.performItemClick(null, 0, 0);
		assertEquals(2, issues().getChildCount());
		assertEquals("m102", vmagid(0, 0));
		assertEquals("m101", vmagid(1, 0));
		channel.findViewById(R.id.magazine_category_option).performClick();
		options.performItemClick(null, 1, 1);
		until(() -> issues().getChildCount() == 1 && ((GridView) issues().getChildAt(0)).getAdapter().getCount() == 2);
	}

	@Test
	public void noBrandListOrNoUserLeavesTheScreenFree() throws Exception {
		open();
		// Copies the intent without its "channel" extra to run the screen with no brand list, then
		// waits until the latest dialog is no longer showing.
		android.content.Intent bare = new android.content.Intent(channel.getIntent());
		bare.removeExtra("channel");
		channel = Robolectric.buildActivity(MyCategoryActivity.class, bare).setup().get();
		until(() -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
		// With no user, choosing option 1 must add no grid.
		UserInfo.currentUser = null;
		channel.findViewById(R.id.magazine_category_option).performClick();
		((ListView) channel.findViewById(R.id.magazine_category_show_option_list)).performItemClick(null, 1, 1);
		assertEquals(0, issues().getChildCount());
	}

	@Test
	public void backLeaves() throws Exception {
		open();
		channel.findViewById(R.id.magazine_category_list_layout_backpre).performClick();
		assertTrue(channel.isFinishing());
		// A fresh instance is built because the first one is already finishing, so the BACK key is
		// tested on its own.
		channel = Robolectric.buildActivity(MyCategoryActivity.class, channel.getIntent()).setup().get();
		channel.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(channel.isFinishing());
	}

	@Test
	public void failedRequestShowsNoDataAndLeaves() throws Exception {
		HomePageActivity home = Host.home();
		home.findViewById(R.id.home_catelog).performClick();
		((GridView) ((MagViewAnimator) home.findViewById(R.id.home_magbar)).getChildAt(0)).performItemClick(null, 1, 1);
		// Clicks the second channel and takes its intent before stopping the server, so the
		// screen's request fails.
		android.content.Intent intent = next();
		MagazineServer.stop();
		channel = Robolectric.buildActivity(MyCategoryActivity.class, intent).setup().get();
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// Expects the null_date message; confirming the alert closes the screen.
		assertEquals(channel.getString(R.string.null_date), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(channel.isFinishing());
	}
}
