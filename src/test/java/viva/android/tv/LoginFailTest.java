package viva.android.tv;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginFailTest {
	@Test
	public void loginWithoutServerOpensOfflineShelf() throws Exception {
		HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
		long end = System.currentTimeMillis() + 20000;
		Intent next = null;
		while (next == null && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(home).getNextStartedActivity();
		}
		assertEquals(LocalZineActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(home.getString(R.string.login_fail_tolocal), ShadowToast.getTextOfLatestToast());
	}
}
