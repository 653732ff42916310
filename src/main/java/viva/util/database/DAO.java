/*
 * Declares the storage operations for download records keyed by their vmagid string: add, look up,
 * update and delete single items, insert a list, list by status or download time, and delete or
 * pause many at once by status.
 */
package viva.util.database;

import java.util.ArrayList;

import viva.util.download.Download;

public interface DAO {
	public boolean addDownloadItem(Download item); // 向数据库插入一个下载项目

	public boolean deleteDownloadItem(String vmagid);// 删除数据库中一个下载项目
	
	public Download getDownloadItem(String vmagid);// 获取某一详细下载项，若不存在则返回null
	
	public boolean updateDownloadItem(Download item);// 更新数据库中的下载项目
	
	public ArrayList<Download> getAllDownload();//获取所有未完成的下载项
	
	public ArrayList<Download> getAllDownloadByTime();
	
	public boolean deleteAllDownloadItem();//删除所有未完成的下载项
	
	public boolean deleteAllFinishItem();
	
	public  boolean stopAllDownloadItem(); //将数据库中状态为下载中的下载项状态改为暂停
	
	public boolean insertDownloadListToDataBase(ArrayList<Download> downloadList);
	
	public ArrayList<Download> getDownloadListByStatus(byte status);
	
}
