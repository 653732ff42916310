/*
 * Callbacks DownloadMsgReceiver makes, one per broadcast state, each keyed by the download's vmag
 * id; progress values are percentages of the whole file.
 */
package viva.util.download;

public interface DownloadUpdater {

	public void onDownloadProgress(String vmagId, int progress);

	public void onDownloadStop(String vmagId);

	public void onDownloadStart(String vmagId, int progress);

	public void onDownloadError(String vmagId);

	public void onDownloadFinish(String vmagId);
}
