/*
 * Fetches a magazine's detail XML off the UI thread, parses it into a MagzineDetailInfo on the UI
 * thread, and then either opens MagazineDetailActivity with that info and the stored path or shows
 * a no-data dialog. A progress dialog is only created for an Activity context, and cancelling it
 * cancels the task.
 */
package viva.android.tv.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import java.util.ArrayList;

import org.apache.http.client.methods.HttpGet;
import org.xmlpull.v1.XmlPullParser;

import viva.android.tv.MagazineDetailActivity;
import viva.android.tv.R;
import viva.android.tv.http.HttpHelper;
import viva.android.tv.http.ParserHelper;
import viva.android.tv.item.MagzineDetailInfo;

public class GetMagazineTask extends AsyncTask< HttpGet, String, XmlPullParser> {

	ProgressDialog pb;
	MagzineDetailInfo info;
	ArrayList<String[]> index;
	Context mContext;
	/**
	 * Passed through unchanged to MagazineDetailActivity.invoke; GetZineTask supplies the URL from
	 * its Magazine record here.
	 */
	String path;

	public static final String SRC_HOMEPAGE = "1";// 首页
	public static final String SRC_HOTARTICLE = "2";// 刊中热文
	public static final String SRC_SERIES_RECOMMEND = "3";// 刊刊都推荐
	public static final String SRC_PAST_RECOMMEND = "4";// 往期推荐
	public static final String SRC_MYORDER = "5";// 我的订阅
	public static final String SRC_LATEST = "6";//最新
	public static final String SRC_RANK = "7";//排行
	public static final String SRC_CATEGORY = "8";//栏目
	public static final String SRC_OTHER = "0";//其他

	public GetMagazineTask(Context context, String path) {
		this.mContext = context;
		this.path = path;
		if (mContext instanceof Activity) {
			pb = new ProgressDialog(mContext);
		}
	}

	@Override
	protected XmlPullParser doInBackground( HttpGet... params) {
		XmlPullParser parser = null;
		try {
			// Any failure is printed and swallowed, so a null parser reaches onPostExecute.
			parser = HttpHelper.getXML(params[0]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return parser;
	}

	@Override
	protected void onPostExecute(XmlPullParser result) {
		info = ParserHelper.getMagDetailInfo(result);
		// A parsed info without a vmagid counts as empty; the progress dialog is dismissed on both
		// branches.
		if(info == null || info.getVmagid() == null){
			if (pb != null) {
				pb.dismiss();
			}
			// Without an Activity the failure ends silently, since only an Activity context gets
			// the alert.
			if (mContext instanceof Activity) {
				new AlertDialog.Builder(mContext)
						.setMessage(
								mContext.getResources().getString(
										R.string.null_date))
						.setPositiveButton(
								mContext.getResources().getString(
										R.string.comfirm),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}
								}).show();
			}
		}else{
			if (pb != null) {
				pb.dismiss();
			}
			MagazineDetailActivity.invoke(mContext, info, path);
		}
		super.onPostExecute(result);
	}

	@Override
	protected void onPreExecute() {
		if (pb != null) {
			pb.setMessage(mContext.getResources().getString(
							R.string.data_is_loading));
			pb.setCanceledOnTouchOutside(false);
			pb.setCancelable(true);
			pb.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
					// cancel(true) may interrupt the fetch; a cancelled AsyncTask runs onCancelled
					// instead of onPostExecute, so the detail screen is not opened.
					GetMagazineTask.this.cancel(true);
				}
			});
			pb.show();
		}
		super.onPreExecute();
	}

}
