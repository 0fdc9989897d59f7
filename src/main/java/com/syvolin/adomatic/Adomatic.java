/*
 * Fetches an ad page over HTTP and hands it to an AdomaticDialog. serveAd measures the screen,
 * builds a query URL, stores the callback and starts a background GET. The task reads the whole
 * body into a field. Back on the main thread, it either builds the dialog from that HTML or
 * reports false to the callback. moreGamesURL builds a similar URL without fetching anything.
 */
package com.syvolin.adomatic;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

public class Adomatic {
	// Inner Class - AsyncTask
	private class RequestAdomaticAsyncTask extends AsyncTask<String, Void, Boolean>
	{
		/**
		 * Written on the worker thread and read in onPostExecute, which AsyncTask runs only after
		 * doInBackground returns.
		 */
		private String mHtmlSource;
		
		@Override
		protected Boolean doInBackground(String... params) {
			Boolean result = true;
			
			String sUrl = params[0];
			
			StringBuilder htmlSource = new StringBuilder();
			
			URL url;
			try {
				url = new URL(sUrl);
			} catch (MalformedURLException e) {
				e.printStackTrace();
				result = false;
				return result;
			}
			
			HttpURLConnection conn = null;
			BufferedReader br = null;
			try {
				conn = (HttpURLConnection) url.openConnection();
				// Bounds only the connect phase, at 5000 ms; no read timeout is set here.
				conn.setConnectTimeout(5000);
				conn.setRequestMethod("GET");
				
				final int responseCode = conn.getResponseCode();
				
				// For statuses of 400 and above, getInputStream throws, so the IOException branch
				// reports false. Lines are joined without separators.
				br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				
				String line;
				while ((line = br.readLine()) != null) {
					htmlSource.append(line);
				}
				
				// Kept even for a non-200 status, but onPostExecute only uses it when the result
				// is true.
				mHtmlSource = htmlSource.toString();
				
				if (responseCode == HttpURLConnection.HTTP_OK)
				{
					result = true;
				}
				else
				{
					result = false;
					Log.e(TAG, conn.getResponseMessage());
				}
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
				result = false;
			} catch (IOException e) {
				e.printStackTrace();
				result = false;
			} finally {
				// Runs on every exit, including timeouts, closing the reader before disconnecting.
				try {
					if (br != null)
					{
						br.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (conn != null)
				{
					conn.disconnect();
				}
			}
			
			return result;
		}

		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			// Runs on the main thread, so creating views here is allowed. On success the callback
			// is not called yet; the dialog reports later.
			if (result)
			{
				AdomaticDialog dialog = new AdomaticDialog(mContext, mHtmlSource);
				dialog.setAdomaticCallback(mListener);
			}
			else
			{
				mListener.onFinished(false);
			}
		}
	}
	
	
	// Constants
	private static final String TAG = Adomatic.class.getSimpleName();
	
	
	// Fields
	private String mProduct;
	private String mSecret;
	private String mUDID;
	private Context mContext = null;
	private String mUrl;

	private AdomaticCallback mListener;
	
	
	// Constructor
	public Adomatic(Context context, String product, String secret, String UDID) {
		mContext = context;
		mProduct = product;
		mSecret = secret;
		mUDID = UDID;
	}
	
	
	// Methods
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public void	serveAd(AdomaticCallback callback) {
		// On API 17 and up, real metrics give the full panel size including system bars; older
		// versions fall back to getMetrics.
		DisplayMetrics displayMetrics = new DisplayMetrics();
		
		final WindowManager wm = (WindowManager) mContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		final Display disp = wm.getDefaultDisplay();
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
		{
			disp.getRealMetrics(displayMetrics);
		}
		else
		{
			disp.getMetrics(displayMetrics);
		}
		
		final int width = displayMetrics.widthPixels;
		final int height = displayMetrics.heightPixels;
		
		final String os = "android";
		final String androidOS = Build.VERSION.RELEASE;
		
		String urlFormat = "https://ads.example/serve?width=%d&height=%d&os=%s&osversion=%s&devicetype=phone&product=%s&udid=%s&secretKey=%s";
		// Example: a 1080x1920 screen on Android 9 yields
		// width=1080&height=1920&os=android&osversion=9, then product, device id and key inserted
		// as given.
		mUrl = String.format(urlFormat, width, height, os, androidOS, mProduct, mUDID, mSecret);
		
		// Stored before the request starts because onPostExecute reads it; a later serveAd call
		// replaces both URL and callback.
		mListener = callback;
		
		requestAdomatic();
		
	}
	
	public String moreGamesURL()
	{
		DisplayMetrics displayMetrics = new DisplayMetrics();
		
		final WindowManager wm = (WindowManager) mContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		final Display disp = wm.getDefaultDisplay();
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
		{
			disp.getRealMetrics(displayMetrics);
		}
		else
		{
			disp.getMetrics(displayMetrics);
		}
		
		final int width = displayMetrics.widthPixels;
		final int height = displayMetrics.heightPixels;
		
		final String os = "android";
		final String androidOS = Build.VERSION.RELEASE;
				
		// Same parameters as serveAd on a different path; the string is only returned, never
		// requested.
		String url = "https://ads.example/moregames?width=%d&height=%d&os=%s&osversion=%s&devicetype=phone&product=%s&udid=%s&secretKey=%s";
		url = String.format(url, width, height, os, androidOS, mProduct, mUDID, mSecret);
		
		return url;
	}
	
	private void requestAdomatic()
	{
		// A new task per call, since an AsyncTask instance can execute only once.
		new RequestAdomaticAsyncTask().execute(mUrl);
	}
}
