/*
 * Tests the palmkingdoms3 activity under Robolectric against a local HTTPS ad server: launching it
 * builds an Adomatic and shows the served ad in the content view, and the ad's WebView client then
 * routes links and errors. Each test gets a fresh server and a fixed secure device ID before any
 * activity is built. Ad fetches finish in the background and post back to the main looper, so
 * every launch or serveAd call is followed by finishFetch before the test checks views or
 * outcomes.
 */
package com.selmebex.palmkingdoms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syvolin.adomatic.AdServerStub;
import com.syvolin.adomatic.Adomatic;
import com.syvolin.adomatic.ShadowAdWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAdWebView.class)
public class palmkingdoms3Test {
	private AdServerStub mServer;

	@Before
	public void startAdServer() throws Exception {
		mServer = new AdServerStub();
		// Set before any launch so the Adomatic reads device42 as its udid, which the URL
		// assertions below expect.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device42");
	}

	@After
	public void stopAdServer() {
		mServer.stop();
	}

	/** Waits for the ad fetch in the background, then runs what it posted to the main looper. */
	private static void finishFetch() throws InterruptedException {
		CountDownLatch fetched = new CountDownLatch(1);
		// The serial executor runs tasks in order, so this countdown runs only once every fetch
		// queued before it has finished.
		AsyncTask.SERIAL_EXECUTOR.execute(fetched::countDown);
		// A false result after 20 seconds fails the test, so a hung fetch cannot stall the suite.
		assertTrue(fetched.await(20, TimeUnit.SECONDS));
		// Runs the work that the fetch posted back, such as adding the ad view, so the views can
		// be checked afterwards.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static palmkingdoms3 launch() throws InterruptedException {
		// setup() takes the activity through create, start and resume before finishFetch waits on
		// what it queued.
		palmkingdoms3 activity = Robolectric.buildActivity(palmkingdoms3.class).setup().get();
		finishFetch();
		return activity;
	}

	private static ViewGroup content(palmkingdoms3 activity) {
		return activity.findViewById(android.R.id.content);
	}

	@Test
	public void launchBuildsAdomaticFromManifestAndDeviceId() throws Exception {
		Adomatic adomatic = ReflectionHelpers.getField(launch(), "mAdomatic");
		// endsWith leaves out the screen size and OS version parts, which depend on the test
		// device.
		assertTrue(adomatic.moreGamesURL().endsWith("&product=palmkingdoms3&udid=device42&secretKey=placeholder-secret"));
	}

	@Test
	public void launchShowsServedAdInContent() throws Exception {
		ViewGroup content = content(launch());
		assertEquals(1, content.getChildCount());
		WebView ad = (WebView) content.getChildAt(0);
		// Only the start is checked because the served page goes on with its links.
		assertTrue(shadowOf(ad).getLastLoadDataWithBaseURL().data.startsWith("<html><body><h1>palmkingdoms3</h1>"));
	}

	@Test
	public void failedFetchTellsFalseAndShowsNothing() throws Exception {
		// With the server down, the fetch made at launch also fails, so no ad is ever added.
		mServer.stop();
		palmkingdoms3 activity = launch();
		List<Boolean> outcomes = new ArrayList<>();
		// A separate Adomatic with the same arguments makes the serveAd outcome visible to the
		// test.
		new Adomatic(activity, "palmkingdoms3", "placeholder-secret", "device42").serveAd(outcomes::add);
		finishFetch();
		// Equal to List.of(false) only if the callback ran exactly once and got false.
		assertEquals(List.of(false), outcomes);
		assertEquals(0, content(activity).getChildCount());
	}

	@Test
	public void adLinksOpenTheirPageAndCloseTheAd() throws Exception {
		// Each row pairs an ad link with the URI expected in the started intent, and null means
		// nothing is opened; external and externals become http and https.
		String[][] links = {
				{"market://details?id=palmkingdoms3", "market://details?id=palmkingdoms3"},
				{"external://ads.example/palmkingdoms3", "http://ads.example/palmkingdoms3"},
				{"externals://ads.example/palmkingdoms3", "https://ads.example/palmkingdoms3"},
				{"null:close", null}};
		for (String[] link : links) {
			// Every link removes the ad, so each row needs a freshly launched activity with a new
			// ad.
			palmkingdoms3 activity = launch();
			WebView ad = (WebView) content(activity).getChildAt(0);
			assertTrue(shadowOf(ad).getWebViewClient().shouldOverrideUrlLoading(ad, link[0]));
			Intent opened = shadowOf(activity).getNextStartedActivity();
			if (link[1] == null) {
				assertNull(opened);
			} else {
				assertEquals(Intent.ACTION_VIEW, opened.getAction());
				assertEquals(Uri.parse(link[1]), opened.getData());
			}
			assertEquals(0, content(activity).getChildCount());
		}
	}

	@Test
	public void otherLinksLoadInPlaceAndErrorsCloseTheAd() throws Exception {
		palmkingdoms3 activity = launch();
		WebView ad = (WebView) content(activity).getChildAt(0);
		WebViewClient client = shadowOf(ad).getWebViewClient();
		// False leaves the load to the WebView, so the same ad stays in place and no activity
		// starts.
		assertFalse(client.shouldOverrideUrlLoading(ad, "https://ads.example/next"));
		assertSame(ad, content(activity).getChildAt(0));
		assertNull(shadowOf(activity).getNextStartedActivity());

		boolean[] cancelled = {false};
		// The error argument is null, so this only checks that the client cancels the load.
		client.onReceivedSslError(ad, new SslErrorHandler() {
			@Override
			public void cancel() {
				cancelled[0] = true;
			}
		}, null);
		assertTrue(cancelled[0]);

		// The error code and text are arbitrary here; the check is only that the ad is removed.
		client.onReceivedError(ad, -2, "failed", "https://ads.example/next");
		assertEquals(0, content(activity).getChildCount());
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void moreGamesURLDescribesThisDevice() {
		String url = new Adomatic(RuntimeEnvironment.getApplication(), "palmkingdoms3", "placeholder-secret", "device42").moreGamesURL();
		// At xhdpi one dp is two pixels, so 360 by 640 dp gives width 720 and height 1280.
		assertEquals("https://ads.example/moregames?width=720&height=1280&os=android&osversion=" + Build.VERSION.RELEASE
				+ "&devicetype=phone&product=palmkingdoms3&udid=device42&secretKey=placeholder-secret", url);
	}
}
