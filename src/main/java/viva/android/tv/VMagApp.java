package viva.android.tv;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Process;
import android.util.Log;
import android.view.KeyEvent;

/**
 * Base for the app's screens. The home key, or the HOME_ACTION broadcast, ends the whole process.
 */
public class VMagApp extends Activity {
	private static final String HOME_ACTION = "com.lenovo.dll.nebula.launcher.home";
	private static final String SETTINGS_ACTION = "com.lenovo.nebula.settings.action.launch";
	IntentFilter mIntentFilter;
	BroadcastReceiver mBroadcastReceiver;

    @Override
     protected void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
        //receive home action    
        mIntentFilter = new IntentFilter(HOME_ACTION);
        mIntentFilter.addAction(SETTINGS_ACTION);
        
    	mBroadcastReceiver = new BroadcastReceiver(){
    	    @Override    
    	    public void onReceive(Context context, Intent intent) {
    	    	// Only HOME_ACTION kills the process. SETTINGS_ACTION is registered but ignored here.
    	    	if(intent.getAction().equals(HOME_ACTION)) {
    	    		 Process.killProcess(Process.myPid()); 
    	    	}
    	    }		
         };    
    	// Registered per instance and unregistered in onDestroy, so subclasses must call super in
    	// both methods.
    	this.registerReceiver(mBroadcastReceiver,mIntentFilter);
         
    }
    
    @Override
    public void onAttachedToWindow() {
        // keyguard window type, so the home key reaches dispatchKeyEvent
        this.getWindow().setType(2004);
         super.onAttachedToWindow();
    }
    
    @Override
    protected void onDestroy() {
		this.unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
    }
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Consumes the home key and kills the process rather than just finishing this activity.
		if(event.getKeyCode() == KeyEvent.KEYCODE_HOME){
			Log.i("dddddddddddddddddd","---------------------------------");
			Process.killProcess(Process.myPid());
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
}
