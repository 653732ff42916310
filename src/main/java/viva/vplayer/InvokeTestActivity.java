/*
 * Opens MagReadActivity by class name, passing a remote .vmag address as the intent data and a
 * page_index extra of 5.
 */
package viva.vplayer;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * desc :用于测试由别的应用调用杂志阅读器的例子
 */
public class InvokeTestActivity extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String magPath = "http://vmag.example/cms/newmag/Mag/SampleMag/2011/VMAG/SampleMag254.vmag";
		Intent magIntent = new Intent();
		// The target class is given as a string, so it is resolved at runtime; if it is not
		// registered, startActivity throws ActivityNotFoundException.
		magIntent.setClassName(this, "viva.vplayer.MagReadActivity");
		magIntent.setData(Uri.parse(magPath));
		//打开特定页码的页面
		magIntent.putExtra("page_index", 5);
		
		startActivity(magIntent);
	}
}
