/*
 * Reads a magazine's table of contents in the background, from the local file when Utils finds one
 * or otherwise over HTTP, then finds the first row whose article ID matches and starts
 * MagReadActivity at that row's page. GetZineTask starts it with the URL from its Magazine record.
 * A null directory gets an error toast; an empty one, or one with no match, ends with nothing
 * shown.
 */
package viva.android.tv.task;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import viva.android.tv.utils.Utils;
import viva.tools.android.FileVMagReader;
import viva.tools.android.HttpVMagReader;
import viva.tools.android.VMagReader;
import viva.vmag.android.Zine;
import viva.vmag.android.ZineInfo;
import viva.vplayer.MagReadActivity;

/**
 * 根据文章id查找杂志，后打开
 * 
 * 
 */
public class ReadZineByArticleId extends AsyncTask<Void, String, ArrayList<String[]>> {
	private String vmagid;
	private String articleId;
	private String vmagurl;
	private Context context;

	/**
	 * Stays null when reading fails, which onPostExecute reports as a data error.
	 */
	private ArrayList<String[]> mIndex;

	public ReadZineByArticleId(Context context, String vmagid, String articleId, String vmagUrl) {
		this.vmagid = vmagid;
		this.articleId = articleId;
		this.vmagurl = vmagUrl;
		this.context = context;
	}

	/**
	 * Reads the magazine directory, preferring the local file and falling back to the remote URL.
	 * A file that can't be read leaves the directory null.
	 */
	@Override
	protected ArrayList<String[]> doInBackground(Void... params) {
		try {
		File file = Utils.getVmagByVmagId(vmagid);
		if (file != null && file.exists()) {
			VMagReader vmagReaderFile = new FileVMagReader(file);
			Zine zine = new Zine(vmagReaderFile);
			ZineInfo zineInfo = zine.getZineInfo();
			zineInfo.readParameters(zine);
			mIndex = zineInfo.getDirectory();
		} else {
			// The remote fallback uses the URL the caller passed in, not a fresh lookup.
			VMagReader vmagReaderFile = new HttpVMagReader(vmagurl);
			Zine zine = new Zine(vmagReaderFile);
			ZineInfo zineInfo = zine.getZineInfo();
			zineInfo.readParameters(zine);
			mIndex = zineInfo.getDirectory();
		}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mIndex;
	}

	@Override
	protected void onPostExecute(ArrayList<String[]> result) {
		if(result != null){
			for(int i = 0 ;i < result.size();i++){
				// Each directory row is a String array. Column 1 is compared with the article ID
				// and column 3 holds the page counted from 1, so a non-numeric column 3 throws
				// NumberFormatException.
				if(result.get(i)[1] != null && articleId.equals(result.get(i)[1])){
					// The local file is checked again at open time, so if it has gone since
					// loading, the reader is pointed at the remote URL instead.
					File zineFile = Utils.getVmagByVmagId(vmagid);
					if(zineFile != null && zineFile.exists()){
						Intent intent = new Intent();
						intent.setClass(context, MagReadActivity.class);
						intent.setData(Uri.parse(zineFile.getAbsolutePath()));
						// Directory pages count from 1 and page_index from 0: a column value of 5
						// opens index 4.
						intent.putExtra("page_index", Integer.parseInt(result.get(i)[3]) - 1);
						intent.putExtra("vmagid", vmagid);
						context.startActivity(intent);
					}else{
						Intent intent = new Intent();
						intent.setClass(context, MagReadActivity.class);
						intent.setData(Uri.parse(vmagurl));
						intent.putExtra("page_index", Integer.parseInt(result.get(i)[3]) - 1);
						intent.putExtra("vmagid", vmagid);
						context.startActivity(intent);
					}
					// Only the first matching row is opened.
					break;
				}
			}
		}else{
			Toast.makeText(context, "抱歉,数据错误.", Toast.LENGTH_SHORT).show();
		}
		super.onPostExecute(result);
	}
}
