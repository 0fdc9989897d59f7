/*
 * Shows fetched ad HTML in a WebView laid over the callback activity's content view. The view
 * loads off-screen. The client attaches it on the first finished page. On a load error or a
 * handled link, it removes the view and tells the callback false. The callback must be an
 * Activity.
 */
package com.syvolin.adomatic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class AdomaticDialog extends RelativeLayout {
	// Inner Class
	private class AdWebViewClient extends WebViewClient {
		 @Override
		 public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		  // Cancelling refuses the load on any certificate error.
		  handler.cancel();
		 }

		 @Override
		 public boolean shouldOverrideUrlLoading(WebView view, String url) {
			 boolean button_handled = false;
			 
			 String urldecode = null;
			 try {
				// Decoding first lets percent-encoded markers such as market%3A match too.
				urldecode = URLDecoder.decode(url, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				button_handled = true;
			}
			 
			 // Substring checks run in order, so the first matching marker wins; a null: link just
			 // closes the ad.
			 if (urldecode.contains("null:"))
			 {
				 button_handled = true;
			 }
			 else if (urldecode.contains("market:"))
			 {
				 Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urldecode));
				 ((Activity)(mListener)).startActivity(browserIntent);
				 
				 button_handled = true;
			 }
			 else if (urldecode.contains("external:"))
			 {
				 urldecode = urldecode.replace("external", "http");
				 Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urldecode));
				 ((Activity)(mListener)).startActivity(browserIntent);
				 
				 button_handled = true;
			 }
			 else if (urldecode.contains("externals:"))
			 {
				 urldecode = urldecode.replace("externals", "https");
				 Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urldecode));
				 ((Activity)(mListener)).startActivity(browserIntent);
				 
				 button_handled = true;
			 }

			 // Returning true stops the WebView loading the link itself; unmarked links load in
			 // place.
			 if (button_handled)
			 {
				 mWebView.stopLoading();
				 mListener.onFinished(false);			 
				 FrameLayout frame = ((FrameLayout) mWebView.getParent());
				 if (mWebView != null && frame != null)
				 {
					 frame.removeView(mWebView);
				 }
			 }
			 
			 return button_handled;
		 }
		 
		 @Override
		 public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			 // Can fire before the view is attached; removal is then skipped because there is no
			 // parent.
			 mListener.onFinished(false);
			 FrameLayout frame = ((FrameLayout) mWebView.getParent());
			 if (mWebView != null && frame != null)
			 {
				 frame.removeView(mWebView);
			 }
		 }
		 
		 @Override
		 public void onPageFinished(WebView view, String url) {
			 super.onPageFinished(view, url);
			 CookieSyncManager.getInstance().sync();
			 // Attaching only on the first finished load avoids adding a view that already has a
			 // parent.
			 if (!mLoaded)
			 {
				 final FrameLayout content = ((Activity)(mListener)).getWindow().getDecorView().findViewById(android.R.id.content);
				 content.addView(mWebView);
			 }
			 
			 mLoaded = true;
		 }
	}

	
	// Constants
	private static final String TAG = AdomaticDialog.class.getSimpleName();
	private static final FrameLayout.LayoutParams MATCH = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);

	// Fields
	private AdomaticCallback mListener;

	private WebView mWebView;
	private Context mContext;
	
	// Constructor
    @SuppressLint("SetJavaScriptEnabled")
	public AdomaticDialog(Context context, String htmlSource) {
        super(context);

        mContext = context;
        CookieSyncManager.createInstance(mContext);
        mWebView = new WebView(mContext);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setSupportZoom(false);
        mWebView.setLayoutParams(MATCH);
        mWebView.setWebViewClient(new AdWebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.getSettings().setUseWideViewPort(true);
        
        mWebView.loadDataWithBaseURL(null, htmlSource, "text/html", "utf-8", null);
        
        // setInitialScale takes a percentage, so the page starts at 5% zoom.
        mWebView.setInitialScale(5);
        
        // Swallow move events so the ad cannot be scrolled
        mWebView.setOnTouchListener(new View.OnTouchListener()
        {
            public boolean onTouch(View v,MotionEvent event)
            {
                // Consumes moves only; taps still reach the page and its links.
                return(event.getAction()==MotionEvent.ACTION_MOVE);
            }
        }); 
        
    }
    
    boolean mLoaded = false;
    
    
    // Methods
    public void setAdomaticCallback(AdomaticCallback callback)
    {
    	// Must be set before loading ends, since the client calls and casts it; Adomatic sets it
    	// right after construction.
    	this.mListener = callback;
    }

}
