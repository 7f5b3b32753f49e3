/*
 * Drives the Main activity under Robolectric and checks its layout, its JavaScript bridge, its
 * link and alert handling, back key, rotation and lifecycle. Each test starts from a freshly
 * built, resumed activity, then calls the object the page sees as "android" just as page script
 * would. Work that Main or the ad stubs post to the main looper is run with idle() before
 * asserting. Results are read back from Robolectric shadows: the WebView's last loaded URL, the
 * next started intent, and Log messages grouped by tag, some of them written by the ad stubs.
 */
package com.belmevex.android.moonphases;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.CalendarContract;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
    /**
     * Kept so tests can drive lifecycle steps and configuration changes on the same activity.
     */
    private ActivityController<Main> controller;
    private Main main;
    private WebView webView;
    /**
     * The cast only holds if Main registered this class under the name "android".
     */
    private Main.AndroidJavaScriptInterface android;

    @Before
    public void start() {
        // setup() runs create, start, post-create, resume and makes the activity visible.
        controller = Robolectric.buildActivity(Main.class).setup();
        main = controller.get();
        webView = main.findViewById(R.id.webview);
        android = (Main.AndroidJavaScriptInterface) shadowOf(webView).getJavascriptInterface("android");
        // Runs work posted during startup, such as the stub's interstitial load, so its single
        // onAdLoaded log is in place before any test.
        idle();
    }

    private static void idle() {
        // Runs every task queued on the main looper; posted work does not run until a test idles
        // it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String lastUrl() {
        return shadowOf(webView).getLastLoadedUrl();
    }

    /**
     * Keeps only the message text, in the order it was logged.
     */
    private static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).collect(Collectors.toList());
    }

    @Test
    public void launchShowsThePageAboveABanner() throws Exception {
        LinearLayout layout = main.findViewById(R.id.mainLayout);
        assertEquals(2, layout.getChildCount());
        assertSame(webView, layout.getChildAt(0));
        assertTrue(layout.getChildAt(1) instanceof AdView);
        assertTrue(main.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertEquals(0xFF303030, shadowOf(webView).getBackgroundColor());
        assertEquals("file:///android_asset/index.html", lastUrl());
        // read() gives the first byte, or -1 for an empty file, so this fails on a missing or
        // empty asset and also when the first byte is zero.
        assertTrue(main.getAssets().open("index.html").read() > 0);
        // Exactly one load at launch: the later interstitial test counts on this as its starting
        // point.
        assertEquals(1, logs("MoonFree").stream().filter("onAdLoaded"::equals).count());
    }

    @Test
    public void storedValuesAreKeptAndRemoved() {
        android.storeValue("note", "Full moon");
        // getPreferences is the activity's own preference file, so storeValue must write there to
        // pass.
        assertEquals("Full moon", main.getPreferences(Context.MODE_PRIVATE).getString("note", null));
        android.removeValue("note");
        assertFalse(main.getPreferences(Context.MODE_PRIVATE).contains("note"));
    }

    @Test
    public void loadAllHandsEachEscapedPairToTheCallbackThenEnds() {
        // Tests the escaping: the key it's becomes it\'s, and a, a backslash, quoted b, a newline
        // and c become a \\ \'b\'\nc, so each backslash is doubled, each quote is prefixed with
        // one and the newline turns into \n.
        android.storeValue("it's", "a \\ 'b'\nc");
        android.loadAll("restore");
        idle();
        assertTrue(logs("MoonFree").contains("javascript:restore('it\\'s','a \\\\ \\'b\\'\\nc')"));
        // Each loadUrl replaces the last URL, so the pair is checked in the log and only the
        // closing empty call is seen here.
        assertEquals("javascript:restore()", lastUrl());
    }

    @Test
    public void sendMailStartsASendIntentWithTheRecipientOnlyWhenGiven() {
        android.sendMail("Moon", "Tonight", "a@example.org");
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("text/plain", mail.getType());
        assertEquals("Moon", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Tonight", mail.getStringExtra(Intent.EXTRA_TEXT));
        // The recipient goes in as a one-element array, as mail apps read EXTRA_EMAIL.
        assertArrayEquals(new String[] {"a@example.org"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        android.sendMail("Moon", "Tonight", null);
        // getNextStartedActivity takes intents off the queue, so this reads the second intent, not
        // the first.
        assertFalse(shadowOf(main).getNextStartedActivity().hasExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void testCalendarEnablesTheCalendarInThePage() {
        android.testCalendar();
        idle();
        assertEquals("javascript:enableCalendar()", lastUrl());
    }

    @Test
    public void addCalendarEventInsertsAQuarterHourEvent() {
        android.addCalendarEvent(1000000L, "Full moon");
        Intent event = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, event.getAction());
        assertEquals(CalendarContract.Events.CONTENT_URI, event.getData());
        assertEquals(1000000L, event.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        // The end is the begin plus 900000 ms, a quarter hour: 1000000 + 900000 = 1900000.
        assertEquals(1900000L, event.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
        assertEquals("Full moon", event.getStringExtra(CalendarContract.Events.TITLE));
    }

    @Test
    public void backKeyGoesToThePageOnlyWhileCanceled() {
        android.cancelBackKey(true);
        pressBack();
        assertEquals("javascript:onBackKey()", lastUrl());
        // The back press went to the page as onBackKey() and did not finish the activity.
        assertFalse(main.isFinishing());

        android.cancelBackKey(false);
        pressBack();
        // With canceling off, the usual back handling finishes the activity.
        assertTrue(main.isFinishing());
    }

    private void pressBack() {
        // A full down and up pair is sent so the activity sees a complete press whichever event it
        // acts on.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    @Test
    public void getVersionAnswersTheSdkLevel() {
        assertEquals(Build.VERSION.SDK_INT, android.getVersion());
    }

    @Test
    public void interstitialIsShownThenReplacedAndRequestedWhenMissing() {
        android.interstitial();
        // The first call shows the loaded ad; its reload is only posted, so the second call finds
        // none and requests one. After idle: 1 at launch + 1 reload + 1 request = 3 onAdLoaded.
        android.interstitial();
        idle();
        assertTrue(logs("TAG").contains("The ad was shown."));
        assertTrue(logs("MoonFree").contains("Interstitial not loaded"));
        assertEquals(3, logs("MoonFree").stream().filter("onAdLoaded"::equals).count());
    }

    @Test
    public void fileLinksStayInThePageAndOthersOpenOutside() {
        // A file URL is loaded in the WebView itself and reported as handled, with no activity
        // started.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "file:///android_asset/index.html#about"));
        assertEquals("file:///android_asset/index.html#about", lastUrl());
        assertNull(shadowOf(main).getNextStartedActivity());

        // Any other URL leaves the app as a VIEW intent; the return value is not checked here.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://example.org/moon");
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("http://example.org/moon"), view.getData());
    }

    @Test
    public void pageAlertsAreLoggedAndConfirmed() {
        boolean[] confirmed = {false};
        // The receiver records getResult(), which is true only when the client confirmed; the
        // array lets the lambda write it.
        JsResult result = new JsResult(done -> confirmed[0] = done.getResult());
        assertTrue(shadowOf(webView).getWebChromeClient().onJsAlert(webView, "file:///android_asset/index.html", "Hello moon", result));
        assertTrue(confirmed[0]);
        assertTrue(logs("MoonFree").contains("Hello moon"));
    }

    @Test
    public void rotationReplacesTheBannerInTheSameActivity() {
        LinearLayout layout = main.findViewById(R.id.mainLayout);
        View banner = layout.getChildAt(1);
        // Cleared so "Banner destroyed" can only come from the rotation.
        ShadowLog.clear();
        // "+land" adds landscape to the current configuration; configurationChange() then applies
        // it.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        assertTrue(logs("Ads").contains("Banner destroyed"));
        // Robolectric recreates the activity unless it declares that it handles the change, so the
        // same instance shows Main handles rotation itself.
        assertSame(main, controller.get());
        assertEquals(2, layout.getChildCount());
        assertTrue(layout.getChildAt(1) instanceof AdView);
        // Index 1 now holds a new AdView, not the old one.
        assertNotSame(banner, layout.getChildAt(1));
    }

    @Test
    public void pauseResumeAndDestroyReachTheBanner() {
        ShadowLog.clear();
        controller.pause().resume().pause().stop().destroy();
        List<String> banner = logs("Ads");
        assertTrue(banner.contains("Banner paused"));
        assertTrue(banner.contains("Banner resumed"));
        // The last Ads message must be the destroy, so nothing touches the banner after it.
        assertEquals("Banner destroyed", banner.get(banner.size() - 1));
    }
}
