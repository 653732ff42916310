/*
 * Handles a start request carrying a "vmagid" extra. When a user is logged in, it builds a
 * download request for that issue and runs GetZineTask with it. It then always stops itself and
 * does not ask to be restarted.
 */
package viva.android.tv;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import org.apache.http.client.methods.HttpGet;

import viva.android.tv.http.RequestManager;
import viva.android.tv.item.UserInfo;
import viva.android.tv.task.GetZineTask;

/**
 * 桌面小部件点击封面: 打开该期刊的详情, 与 HomePageActivity.getMagzineInfo 相同
 */
public class ImageClickService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The intent can be null on a restart, so the extra is read only when an intent is
		// present.
		String vmagid = intent != null ? intent.getStringExtra("vmagid") : null;
		if (vmagid != null && UserInfo.getCurrentUser() != null) {
			HttpGet rm = RequestManager.downloadRequest(UserInfo
					.getCurrentUser().getUserId(), UserInfo.getCurrentUser()
					.getSessionId(), vmagid, "0", "1", "0");
			new GetZineTask(this, vmagid, 0).execute(rm);
		}
		// Runs on every path, including a missing id or user, so the service never stays running;
		// passing startId keeps a later start from being cut short.
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
