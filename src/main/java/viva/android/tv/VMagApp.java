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
 * Base for the app's screens. The home key, or the broadcast action in TAG, ends the whole
 * process.
 */
public class VMagApp extends Activity {
	private static final String TAG = "com.lenovo.dll.nebula.launcher.home";
	private static final String TAG1 = "com.lenovo.nebula.settings.action.launch";
	IntentFilter mIntentFilter;
	BroadcastReceiver mbroadcastReceiver;

    @Override
     protected void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
        //receive home action    
        mIntentFilter = new IntentFilter(TAG);
        mIntentFilter.addAction(TAG1);
        
    	mbroadcastReceiver = new BroadcastReceiver(){
    	    @Override    
    	    public void onReceive(Context context, Intent intent) {
    	    	// Only the TAG action kills the process. TAG1 is registered but ignored here.
    	    	if(intent.getAction().equals(TAG)) {
    	    		 Process.killProcess(Process.myPid()); 
    	    	}
    	    }		
         };    
    	// Registered per instance and unregistered in onDestroy, so subclasses must call super in
    	// both methods.
    	this.registerReceiver(mbroadcastReceiver,mIntentFilter);
         
    }
    
    @Override
    public void onAttachedToWindow() {
        // keyguard window type, so the home key reaches dispatchKeyEvent
        this.getWindow().setType(2004);
         super.onAttachedToWindow();
    }
    
    @Override
    protected void onDestroy() {
		this.unregisterReceiver(mbroadcastReceiver);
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
