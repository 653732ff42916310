/*
 * Shows the system settings layout with no title bar; init is empty. invoke starts the screen from
 * an Activity with a zoom-in transition. As a VMagApp subclass, it inherits that class's behaviour
 * of ending the process on the home key.
 */
package viva.android.tv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

public class SystemSetActivity extends VMagApp {
    private String mVerifyMessage;
    TextView mBindmark;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.system_setting_layout);
		init();
	}

	private void init() {
	}
	
	public static void invoke(Context context){
		Intent intent = new Intent();
		intent.setClass(context, SystemSetActivity.class);
		context.startActivity(intent);
		((Activity)context).overridePendingTransition(R.anim.zoom_in, R.anim.hold);
	}
}
