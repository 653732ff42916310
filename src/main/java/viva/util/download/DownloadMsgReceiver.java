/*
 * Turns the broadcasts sent by Downloader.sendTaskNotice into DownloadUpdater callbacks, picking
 * one by the state byte and passing the vmag_id extra.
 */
package viva.util.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DownloadMsgReceiver extends BroadcastReceiver {

	public static final String DOWNLOAD_ACTION = "download_action";

	private DownloadUpdater updater;

	public DownloadMsgReceiver(DownloadUpdater updater) {
		this.updater = updater;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if (action != null && action.equals(DOWNLOAD_ACTION)) {
			String vmagId = intent.getStringExtra("vmag_id");
			// A missing state defaults to 100, so such an intent is handled as a progress update.
			byte state = intent.getByteExtra("state", (byte) 100);
			switch (state) {
			case 100:
				int progress = intent.getIntExtra("progress",0);
				updater.onDownloadProgress(vmagId, progress);
				break;
			case 102:
				updater.onDownloadStop(vmagId);
				break;
			case 103:
				updater.onDownloadFinish(vmagId);
				break;
			case 104:
				updater.onDownloadError(vmagId);
				break;
			case 105:
				// Start notices carry the share already on disk, e.g. 40 when 4 MB of a 10 MB file
				// exist.
				int startProgress = intent.getIntExtra("progress", 0);
				updater.onDownloadStart(vmagId, startProgress);
				break;
			// Unrecognised states are ignored.
			default:
			}
		}
	}
}
