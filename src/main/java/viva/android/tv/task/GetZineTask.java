/*
 * Loads a magazine's download record and its Zine in the background, then on the UI thread acts by
 * type: chaining to GetMagazineTask for details, queuing a download, checking readability, or
 * chaining to ReadZineByArticleId. The Zine is read from the local file when FileUtil finds one,
 * otherwise over HTTP from the record's URL. Missing data ends in a no-data alert on some paths
 * and silently on others, and the progress dialog, shown only for an Activity context, is
 * dismissed after the switch in every case.
 */
package viva.android.tv.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.client.methods.HttpGet;

import viva.android.tv.R;
import viva.android.tv.db.DAO;
import viva.android.tv.db.DAOFactory;
import viva.android.tv.download.DownloadItem;
import viva.android.tv.download.DownloadServices;
import viva.android.tv.http.HttpHelper;
import viva.android.tv.http.ParserHelper;
import viva.android.tv.http.RequestManager;
import viva.android.tv.item.MagaZineObject;
import viva.android.tv.item.UserInfo;
import viva.tools.android.FileVMagReader;
import viva.tools.android.HttpVMagReader;
import viva.tools.android.VMagReader;
import viva.vmag.android.Zine;
import viva.vmag.android.ZineInfo;
import viva.vplayer.FileUtil;

public class GetZineTask extends AsyncTask<HttpGet, String, MagaZineObject>{
	public static final int TASK_TO_MAGAZINE_DETAIL = 0;// 跳转到杂志详情
	public static final int TASK_TO_READ_INPAGE = 1;
	public static final int TASK_TO_DOWNLOAD_MAGAZINE = 2;// 下载
	public static final int TASK_TO_READ_BY_ARTICLEID = 3;// 根据articleid打开
	
	/**
	 * Limit on simultaneous downloads, checked against dao.getDownloadingItem(): with 2 in
	 * progress a new one is queued, with 3 the user gets the limit toast.
	 */
	private final int MAX_DOWN = 3;
	private Context mContext;
	private ProgressDialog mProgressDialog;
	private String vmagid;
	private int page;
	private String url;
	private int type;

	public GetZineTask(Context context, String vmagid, int type) {
		this.mContext = context;
		this.vmagid = vmagid;
		this.type = type;

		if (mContext instanceof Activity) {
			mProgressDialog = new ProgressDialog(mContext);
		}
	}

	public GetZineTask(Context context, String vmagid, int type, int page) {
		this.mContext = context;
		this.vmagid = vmagid;
		this.type = type;
		this.page = page;

		if (mContext instanceof Activity) {
			mProgressDialog = new ProgressDialog(mContext);
		}
	}
	
	/**
	 * url serves two roles: it becomes the download item's image URL for TASK_TO_DOWNLOAD_MAGAZINE
	 * and is passed as the article ID for TASK_TO_READ_BY_ARTICLEID.
	 */
	public GetZineTask(Context context, String vmagid, int type, String url){
		this.mContext = context;
		this.vmagid = vmagid;
		this.type = type;
		this.url = url;
		
		if (mContext instanceof Activity) {
			mProgressDialog = new ProgressDialog(mContext);
		}
	}

	@Override
	protected void onPreExecute() {
		if (mProgressDialog != null) {
			mProgressDialog.setMessage(mContext
					.getString(R.string.data_is_loading));
			mProgressDialog.setCancelable(true);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface arg0) {
					GetZineTask.this.cancel(true);
				}
			});
			mProgressDialog.show();
		}
		super.onPreExecute();
	}

	@Override
	protected MagaZineObject doInBackground(HttpGet... params) {
		// The object is returned even on failure, possibly with only the Magazine set or with both
		// parts null, so callers check each part.
		MagaZineObject object = new MagaZineObject();
		try {
			File file = FileUtil.getMagFile(vmagid, false);
			if (file != null && file.exists()) {
				// The download record is fetched from the request in both branches; only the Zine
				// source differs.
				object.setMagazine(ParserHelper.getDownloadInfo(HttpHelper
						.getXML(params[0])));
				VMagReader vmagReaderFile = new FileVMagReader(file);
				object.setZine(new Zine(vmagReaderFile));
				ZineInfo zineInfo = object.getZine().getZineInfo();
				zineInfo.readParameters(object.getZine());
			} else {
				object.setMagazine(ParserHelper.getDownloadInfo(HttpHelper
						.getXML(params[0])));
				// A null record or URL throws here and is caught below, leaving the Zine unset.
				VMagReader vmagReaderHttp = new HttpVMagReader(object
						.getMagazine().getUrl());
				object.setZine(new Zine(vmagReaderHttp));
				ZineInfo zineInfo = object.getZine().getZineInfo();
				zineInfo.readParameters(object.getZine());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return object;
	}

	@Override
	protected void onPostExecute(MagaZineObject result) {
		
		switch (type) {
		case TASK_TO_MAGAZINE_DETAIL:
			if (result != null && result.getMagazine() != null
					&& result.getMagazine().getUrl() != null) {
				// With no logged-in user nothing happens and no dialog is shown.
				if (UserInfo.getCurrentUser() != null) {
					HttpGet rm = RequestManager.magzineDetailsRequest(
							UserInfo.getCurrentUser().getUserId(), UserInfo
									.getCurrentUser().getSessionId(), vmagid,
							"1");

					// The chained task's onPreExecute runs inside execute on this thread, so its
					// own progress dialog is up before this one is dismissed below.
					new GetMagazineTask(mContext, result.getMagazine().getUrl())
							.execute(rm);

				}

			} else {
				showNullDataDialog();
			}

			break;
		case TASK_TO_DOWNLOAD_MAGAZINE:

			if (result.getMagazine() != null
					&& result.getMagazine().getUrl() != null) {
				DAO dao = DAOFactory.getDAO(mContext);
				// Duplicate check: if any item returned for the byte argument 3 has the same
				// vmagid, the download is refused with a toast.
				ArrayList<DownloadItem> allList = dao
						.getAllDownloadItem((byte) 3);
				boolean isHas = false;
				for (int i = 0; i < allList.size(); i++) {
					if (vmagid.equals(allList.get(i).getVmagid())) {
						isHas = true;
						break;
					}
				}

				if (isHas) {
					Toast.makeText(mContext, "重复下载,杂志已经在下载列表中", Toast.LENGTH_SHORT)
							.show();
				} else {
					ArrayList<DownloadItem> downloadingList = dao.getDownloadingItem();
					if (downloadingList.size() < MAX_DOWN) {
						DownloadItem item = new DownloadItem();
						item.setVmagid(vmagid);
						item.setImageUrl(url);
						item.setUrl(result.getMagazine().getUrl());
						// The item is stored in the database before the download service is
						// started with it.
						dao.insertDownloadItem(item);
						DownloadServices.invoke(mContext, item);
						Toast.makeText(mContext, "杂志已添加到下载列表",
								Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(mContext, "正在下载的杂志已超过3本，请等正在下载的杂志下载完成后，继续下载", Toast.LENGTH_SHORT).show();
					}

				}

			} else {
				showNullDataDialog();
			}

			break;

		case TASK_TO_READ_INPAGE:

			// This branch only reports missing data; a complete result opens nothing here.
			if (result.getMagazine() == null || result.getZine() == null) {
				showNullDataDialog();
			}

			break;
			
		case TASK_TO_READ_BY_ARTICLEID:
			// Missing data here ends silently, with no alert.
			if(result.getMagazine() != null && result.getMagazine().getUrl() != null){
				new ReadZineByArticleId(mContext, vmagid, url , result.getMagazine().getUrl()).execute();
			}
			break;
		default:
			break;
 		}

		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		super.onPostExecute(result);
	}

	/**
	 * Shown only for an Activity context; other contexts get no feedback.
	 */
	private void showNullDataDialog() {
		if (mContext instanceof Activity) {
			new AlertDialog.Builder(mContext)
					.setMessage(R.string.null_date)
					.setPositiveButton(R.string.comfirm,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).show();
		}
	}

}
