package com.selmebex.palmkingdoms;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;

import com.crashlytics.android.Crashlytics;
import com.syvolin.adomatic.Adomatic;

import org.cocos2dx.lib.Cocos2dxActivity;

public class palmkingdoms3 extends Cocos2dxActivity{

	
	protected void onCreate(Bundle savedInstanceState){
		// These empty values stay if the package lookup fails; getString gives null for a missing
		// key.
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
	}
	
	static {
		 // Loads the native game library when the class is initialised, before onCreate runs.
		 System.loadLibrary("game");
	}
	
	
	
}
