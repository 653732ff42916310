/*
 * Declares the storage operations the app uses for download records, looked up or matched by a
 * vmagid string, and for a single saved user record; DAOFactory returns the SQLite-backed
 * implementation.
 */
package viva.android.tv.db;

import java.util.ArrayList;

import viva.android.tv.download.DownloadItem;
import viva.android.tv.item.UserInfo;

public interface DAO {

	public DownloadItem getDownloadItem(String vmagid);

	public ArrayList<DownloadItem> getAllDownloadItem(byte type);

	public ArrayList<DownloadItem> getDownloadingItem();

	public boolean insertDownloadItem(DownloadItem item);

	public boolean updateDownloadItem(DownloadItem item);

	public boolean deleteAllDownloadItem(byte type);

	public boolean deleteDownloadItem(DownloadItem item);

	public void saveUser(UserInfo info);
	
	public UserInfo getUser();
	
	public boolean updateUser(UserInfo info);
}
