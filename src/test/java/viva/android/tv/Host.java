/*
 * Shared helpers for the Robolectric tests, plus one test of its own that launches the app and
 * saves a screenshot of the home screen. home and launch start the app as the launcher intent
 * resolves it, and files moves the app's storage folders into a temp folder. row seeds the
 * Download table. until, next and press move the main looper on while background tasks post back.
 * recycles and remote reproduce a reused list cell and a D-pad remote. Every helper is static and
 * relies on static state in FileUtil, UserInfo and MagazineServer that the calling tests reset.
 */
package viva.android.tv;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import viva.android.tv.db.DAOFactory;
import viva.android.tv.download.DownloadItem;
import viva.stub.MagazineServer;
import viva.vplayer.FileUtil;

/**
 * The host's part: starts the stand-in server, launches the launcher's activity as a TV's
 * launcher does, lets its background work complete, and takes screenshots. Run as the start
 * command: mvn test -Dtest=Host
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Host {

	@Test
	public void start() throws Exception {
		HomePageActivity home = home();
		android.widget.ImageView cover = home.findViewById(R.id.mag_item_img);
		// Waits until the first cover is drawn, so the screenshot shows images rather than empty
		// cells.
		until(() -> cover.getDrawable() != null);
		screenshot(home, "home");
	}

	/** The server up and the app started on its home screen. */
	public static HomePageActivity home() throws Exception {
		MagazineServer.start();
		HomePageActivity home = (HomePageActivity) launch().get();
		// The home bar only exists once startup has passed the splash, so its presence marks the
		// home screen as ready.
		until(() -> home.findViewById(R.id.home_magbar) != null);
		return home;
	}

	/** Clicks the issue on the home screen's Latest tab, as a user opens it, and shows its detail. */
	public static MagazineDetailActivity detail(HomePageActivity home, String vmagid) throws Exception {
		// Switches to Latest first, so the grid holds the latest issues. Every item with a
		// matching id is clicked; if none matches, next() fails after its 20-second limit.
		home.findViewById(R.id.home_newest).performClick();
		android.widget.GridView grid = (android.widget.GridView) ((android.view.ViewGroup) home
				.findViewById(R.id.home_magbar)).getChildAt(0);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (((viva.android.tv.item.MagItem) grid.getAdapter().getItem(i)).getVmagid().equals(vmagid)) {
				grid.performItemClick(null, i, i);
			}
		}
		// The click only records the detail intent, so it is built into a real, set-up activity
		// here.
		return Robolectric.buildActivity(MagazineDetailActivity.class, next()).setup().get();
	}

	/** A row of the Download table, as a download leaves it. */
	public static DownloadItem row(String vmagid, int percent, int status) {
		DownloadItem item = new DownloadItem();
		item.setVmagid(vmagid);
		item.setUrl("http://vmag.example/vmag/" + vmagid + ".vmag");
		item.setImageUrl("http://vmag.example/img/cover_" + vmagid + ".png");
		item.setFinishPercent(percent);
		item.setStatus(status);
		// Written straight through the DAO with the caller's percent and status; for example,
		// ("m102", 40, 0) gives an unfinished download at 40%.
		DAOFactory.getDAO(RuntimeEnvironment.getApplication()).insertDownloadItem(item);
		return item;
	}

	/** The launcher's activity started, and the app's folders in a fresh temporary folder. */
	public static ActivityController<? extends Activity> launch() throws Exception {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName())
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The launcher activity is resolved from the package's manifest rather than named, and the
		// first match is taken.
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0).get(0);
		intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		ActivityController<? extends Activity> app = Robolectric
				.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), intent).setup();
		// Runs after setup, so the folders that onCreate sets are replaced by the temp ones.
		files();
		return app;
	}

	/** Points the app's folders, which onCreate sets to absolute paths, at a fresh temporary folder. */
	public static File files() throws Exception {
		// A new temporary root on every call, so files from one test never reach the next.
		File root = Files.createTempDirectory("viva_tv").toFile();
		FileUtil.VIVA_ROOT_PATH = root + "/";
		FileUtil.VIVA_CACHE_PATH = root + "/img/";
		FileUtil.VIVA_MAGZINE_PATH = root + "/magazine/";
		new File(FileUtil.VIVA_CACHE_PATH).mkdirs();
		new File(FileUtil.VIVA_MAGZINE_PATH).mkdirs();
		return root;
	}

	/** Runs the main looper while background tasks post their results, until the condition holds. */
	public static void until(BooleanSupplier condition) throws InterruptedException {
		// A 20-second limit. The looper is idled once before the first check, so work that is
		// already posted counts.
		long end = System.currentTimeMillis() + 20000;
		shadowOf(Looper.getMainLooper()).idle();
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// 20 ms sleeps let background threads run between idles; a condition that holds after
			// 3 seconds takes about 150 rounds.
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * A scrolled list reuses a cell: bound to the first item while its cover is on its way, then at
	 * once to the second, whose cover is known. The cell shows no cover in between, and keeps the
	 * second's once the first's comes.
	 */
	public static void recycles(android.widget.Adapter adapter, android.view.ViewGroup parent, int image,
			String firstCover, Runnable forgetFirst, BooleanSupplier firstBack) throws Exception {
		// Binds position 1 into a new cell and waits until its cover is shown.
		View cell = adapter.getView(1, null, parent);
		android.widget.ImageView view = cell.findViewById(image);
		java.util.function.Supplier<Bitmap> shown = () -> view.getDrawable() == null ? null
				: ((android.graphics.drawable.BitmapDrawable) view.getDrawable()).getBitmap();
		until(() -> shown.get() != null);
		// Forgetting item 0's bitmap and deleting its cached file forces a fresh load when the
		// cell is bound to position 0. Right after that bind the cell must show nothing, not item
		// 1's cover.
		forgetFirst.run();
		new File(FileUtil.VIVA_CACHE_PATH, viva.android.tv.utils.Utils.getPicFileName(firstCover)).delete();
		adapter.getView(0, cell, parent);
		org.junit.Assert.assertNull(shown.get());
		// Rebinding to position 1 shows its already-known bitmap. Once item 0's load completes,
		// the cell must still hold that same bitmap object.
		adapter.getView(1, cell, parent);
		Bitmap second = shown.get();
		until(firstBack);
		org.junit.Assert.assertSame(second, shown.get());
	}

	/** A TV remote: D-pad keys, no touch mode. */
	public static void remote(View view) throws Exception {
		// Calls the hidden ensureTouchMode(false) on the view's root, which leaves touch mode as a
		// key press would, so focus and selection behave as they do with a remote.
		java.lang.reflect.Method keys = android.view.ViewRootImpl.class.getDeclaredMethod("ensureTouchMode", boolean.class);
		keys.setAccessible(true);
		keys.invoke(view.getViewRootImpl(), false);
	}

	public static Intent next() throws InterruptedException {
		// A one-element array lets the lambda hand the intent out; each call takes the recorded
		// intent off the queue.
		Intent[] started = new Intent[1];
		until(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return started[0];
	}

	public static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// Idling after the click runs the button's listener and anything it posts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static String opened(Intent intent) {
		return intent.getComponent().getClassName();
	}

	public static void screenshot(Activity activity, String name) throws Exception {
		// The 100 ms idle lets pending work finish. The decor view is then measured and laid out
		// at the display size, drawn into a bitmap and saved as a PNG under target/screens.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		View root = activity.getWindow().getDecorView();
		int w = activity.getResources().getDisplayMetrics().widthPixels;
		int h = activity.getResources().getDisplayMetrics().heightPixels;
		root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, w, h);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
