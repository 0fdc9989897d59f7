/*
 * Game activity that reads an ad product name and key from the app's manifest metadata and passes
 * startup to the Cocos2d-x base. It then starts crash reporting and asks Adomatic to serve an ad,
 * with itself as the callback. The static block loads the native game library when the class
 * loads.
 */
package com.selmebex.palmkingdoms;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.syvolin.adomatic.Adomatic;
import com.syvolin.adomatic.AdomaticCallback;

import org.cocos2dx.lib.Cocos2dxActivity;

public class palmkingdoms3 extends Cocos2dxActivity implements AdomaticCallback{

	private static final String TAG = palmkingdoms3.class.getSimpleName();

	private Adomatic mAdomatic;
	
	protected void onCreate(Bundle savedInstanceState){
		String productName = "";
		String secret = "";
		try {
			ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
		    Bundle aBundle = ai.metaData;
			productName = aBundle.getString("com.selmebex.adomatic.productName");
		    secret = aBundle.getString("com.selmebex.adomatic.secretKey");
		} catch (PackageManager.NameNotFoundException e) {
			
		}
		
		super.onCreate(savedInstanceState);
		
		Crashlytics.start(this);
		String deviceID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID); 
		mAdomatic = new Adomatic(this, productName, secret, deviceID);
		// Passing this activity as the callback is required, because AdomaticDialog casts the
		// callback to Activity to start intents and reach the content view.
		mAdomatic.serveAd(this);
	}
	
	/**
	 * Only logs the outcome; false arrives both on failure and when a handled ad link closes the
	 * ad.
	 */
	public void onFinished(boolean success){
		Log.i(TAG, "Ad finished, success: " + success);
	}
	
	static {
		 System.loadLibrary("game");
	}
	
	
	
}
