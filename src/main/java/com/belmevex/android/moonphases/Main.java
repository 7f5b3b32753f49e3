/*
 * Hosts a bundled HTML page in a full-window WebView and shows an adaptive banner and interstitial
 * ads around it. The page calls Java through the object registered as "android". Its methods send
 * mail, add calendar events, keep key/value strings in the activity's private preferences and
 * trigger interstitials. Replies go back to the page by loading "javascript:" URLs. Bridge methods
 * run off the UI thread, so WebView calls and ad shows are posted through mHandler. The two sides
 * share the preferences store, the backKeyCanceled flag read by onKeyDown, and one cached
 * interstitial that requestNewInterstitial refills after each use.
 */
package com.belmevex.android.moonphases;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CalendarContract;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.browser.customtabs.CustomTabsIntent;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class Main extends Activity 
{
	private static final String LOG_TAG = "MoonFree";
	
	private static final String AD_UNIT_ID = "YOUR_BANNER_AD_UNIT_ID";
    private static final String INTERSTITIAL_UNIT_ID = "YOUR_INTERSTITIAL_AD_UNIT_ID";
	
    /**
     * Created while the activity is constructed, so it is bound to the main thread's looper;
     * bridge methods use it to move WebView and ad calls onto the UI thread.
     */
    private Handler mHandler = new Handler();
    private CustomTabsIntent customTabsIntent;
    private AdView adView = null;
    /**
     * Holds at most one loaded interstitial. Null means none is ready, and showInterstitial then
     * starts a load instead of showing.
     */
    private InterstitialAd mInterstitialAd;
	
    /**
     * Set by the page through cancelBackKey. When true, onKeyDown hands the Back key to the page's
     * onBackKey() instead of the default handling.
     */
    private boolean backKeyCanceled = false;
    private WebView mWebView;
    
	final class AndroidJavaScriptInterface
	{
		@JavascriptInterface
		public void sendMail ( String subject, String body, String recipient )
		{
			try
			{
				Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // A null recipient leaves EXTRA_EMAIL unset; subject and body are attached either
                // way, even when null.
                if ( recipient != null)
                	intent.putExtra(Intent.EXTRA_EMAIL, new String[]{ recipient });
                intent.putExtra(Intent.EXTRA_SUBJECT,   subject );
                intent.putExtra(Intent.EXTRA_TEXT,		body );
                Main.this.startActivity( intent );
			}
			catch( Exception e)
			{
				// Failures such as no app handling ACTION_SEND are only logged; the page gets no
				// error back.
				Log.d( LOG_TAG, "Send Mail Error: " + e );
			}
		}
		
		@JavascriptInterface
		public void testCalendar()
		{
			try
			{
				// Probes for the calendar provider class. If it loads, enableCalendar() tells the
				// page that addCalendarEvent is usable; if it is missing, the page hears nothing.
				Class.forName("android.provider.CalendarContract");
				Main.this.mHandler.post( new Runnable() {
					
					public void run() 
					{
						Main.this.mWebView.loadUrl("javascript:enableCalendar()");						
					} 
				});
				
			}
			catch (ClassNotFoundException e)
			{
				Log.d( LOG_TAG, "No Calendar API");
			}			
		}
		
		@JavascriptInterface
		public void addCalendarEvent( long time, String title)
		{
			try
			{
				Calendar start  = Calendar.getInstance();
				start.setTimeInMillis( time );
				
				Calendar end  = Calendar.getInstance();
				// Events always last 15 minutes: 15*60000 = 900000 ms, so a start of 1000 ms ends
				// at 901000 ms.
				end.setTimeInMillis( time + 15*60000 );

				// Opens an insert screen prefilled with start, end and title; nothing is written
				// to the calendar from here.
				Intent intent = new Intent(Intent.ACTION_INSERT)
						  		.setData(CalendarContract.Events.CONTENT_URI)
						  		.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, start.getTimeInMillis() )
						  		.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, end.getTimeInMillis() )
						  		.putExtra(CalendarContract.Events.TITLE, title );
				startActivity(intent);
			}
			catch ( Exception e)
			{
				Log.d( LOG_TAG, "Failed to add Calendar Event: " + e );
			}
		}

		
		@JavascriptInterface
		public void loadAll( String callback )
		{
			Log.d( LOG_TAG, "Load All");
			
			// Takes the snapshot on the calling thread before posting, so the UI-thread loop
			// iterates this map rather than the live preferences.
			final Map<String, ?> values = Main.this.getPreferences(Context.MODE_PRIVATE).getAll();
			
			Main.this.mHandler.post( new Runnable() {
				
				public void run() 
				{
					Set<String> set = values.keySet();
					Iterator<String > it = set.iterator();
					
					// Calls callback(key, value) once per stored pair, in the map's unspecified
					// order. With an empty store, only the final no-argument call is made.
					while( it.hasNext())
					{
						// The String cast below holds because storeValue, the only writer shown,
						// stores strings.
						String key = it.next();
						// Escape backslashes, quotes and line breaks so the pair stays inside the JavaScript string literals
						String value = ((String) values.get( key )).replaceAll("\\\\", "\\\\\\\\").replaceAll("'", "\\\\'").replaceAll("\n", "\\\\n");
						// Backslashes are doubled first so the ones added before quotes are not
						// doubled again: a'b becomes a\'b and a\b becomes a\\b. Keys do not get
						// the newline escaping that values get.
						String safeKey = key.replaceAll("\\\\", "\\\\\\\\").replaceAll("'", "\\\\'");
						Log.d(LOG_TAG, value );
						
						String scr = "javascript:" + callback + "('" + safeKey + "','" + value + "')";
						
						Log.d(LOG_TAG, scr );
						
						mWebView.loadUrl( scr );						
					}	

			
					// A call with no arguments marks the end of the stored pairs for the page.
					mWebView.loadUrl("javascript:" + callback + "()");						
				} 
			});
		}

	
		@JavascriptInterface
		public void storeValue( String key, String value )
		{
			SharedPreferences.Editor editor = Main.this.getPreferences(Context.MODE_PRIVATE).edit();
			editor.putString(key, value );
			// commit() writes synchronously, on the bridge thread rather than the UI thread.
			editor.commit();
			Log.d( LOG_TAG, "Stored: " + key + ": " + value );
		}
		
		@JavascriptInterface
		public void removeValue( String key )
		{
			SharedPreferences.Editor editor = Main.this.getPreferences(Context.MODE_PRIVATE).edit();
			// Removing a key that is not stored still commits and leaves the store unchanged.
			editor.remove(key );
			editor.commit();	
			
			Log.d( LOG_TAG, "Removed: " + key );
		}

		@JavascriptInterface
		public void cancelBackKey( boolean cancel )
		{
			Main.this.backKeyCanceled = cancel;
		}
		
		@JavascriptInterface
		public int getVersion( )
		{
			// Lets the page branch on the device API level.
			return Build.VERSION.SDK_INT;
		}
		
		@JavascriptInterface
		public void interstitial()
		{
			Log.d( LOG_TAG, "Interstitial" );
			
			// Posted because showing a full-screen ad needs the activity on the UI thread.
			Main.this.mHandler.post( new Runnable() {
				
				public void run() 
				{
					showInterstitial();
				} 
			});
			
			
		}
	}
    
    /**
     * Handles alert() without a dialog: the message is logged, confirm() lets the script continue,
     * and returning true means the WebView shows no dialog of its own.
     */
    final class MyWebChromeClient extends WebChromeClient 
    {
    	@Override
    	public boolean onJsAlert( WebView view, String url, String message, JsResult result) 
    	{
    		Log.d(LOG_TAG, message );
    		result.confirm();
    		return( true );
    	}		
    }
	
    
	@Override
	public void onCreate( Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Has to come before setContentView; the framework throws if a window feature is requested
		// after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView( R.layout.main );
		
		// findViewById only finds the view after setContentView has inflated the layout.
		mWebView = findViewById(R.id.webview);

		// Initialize the Google Mobile Ads SDK.
		MobileAds.initialize(this, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {
			}
		});

		// Needs mainLayout from the inflated layout, so it must follow setContentView.
		createAdView();
		
	
		WebSettings settings = mWebView.getSettings();
		
		settings.setSaveFormData( false );
		settings.setJavaScriptEnabled( true );
		settings.setSupportZoom(  false );
		
		try 
		{
			settings.setAllowUniversalAccessFromFileURLs(true);
		} 
		catch (NoSuchMethodError e) 
		{
			Log.d( LOG_TAG, "Older than 16");
		}
		
		mWebView.setWebChromeClient( new MyWebChromeClient());
		
		// Registered before loadUrl so the first page load already sees window.android.
		mWebView.addJavascriptInterface( new AndroidJavaScriptInterface(), "android");

		mWebView.setVerticalScrollbarOverlay( true );
		// Passing true also clears disk-cached files, so bundled assets are fetched fresh each
		// launch.
		mWebView.clearCache( true );
		
		// Packs ARGB: 255<<24 | 48<<16 | 48<<8 | 48 = 0xFF303030, an opaque dark grey that shows
		// until the page paints.
		mWebView.setBackgroundColor( 255 << 24 | 48 << 16 | 48 <<8 | 48 );
		
		
		DisplayMetrics metrics = new DisplayMetrics( );
		getWindowManager().getDefaultDisplay().getMetrics( metrics );
		int deviceWidth = metrics.widthPixels;
		float densityIndependentWidth = deviceWidth/metrics.density;

		
		int deviceHeight = metrics.heightPixels;
		float densityIndependentHeight = deviceHeight/metrics.density;

		mWebView.loadUrl( "file:///android_asset/index.html");

		mWebView.setWebViewClient(
				new WebViewClient() 
				{
					public boolean shouldOverrideUrlLoading(WebView view, String url) 
					{
						
						// A URL whose lowercase form starts with none of the three prefixes, such
						// as a mailto: link, goes to an external ACTION_VIEW. Any other URL is
						// loaded in this WebView. Both branches return true, so the WebView never
						// navigates on its own.
						if (
								   !url.toLowerCase().startsWith( "http1" ) 
								&& !url.toLowerCase().startsWith( "https1" )
								&& !url.toLowerCase().startsWith( "file" )
						)
						{
							try
							{
								Uri uri = Uri.parse(url);
								Intent intent = new Intent( Intent.ACTION_VIEW, uri );
								Main.this.startActivity( intent );
							}
							catch( Exception e)
							{
								// When no app handles the URI, the error is only logged and the
								// page stays as it is.
								Log.d( LOG_TAG, "Webview Error:" + e.getMessage() );
							}
						}
						else
						{
							mWebView.loadUrl(url);
						}
						return( true );
					}
				}
		);
		
		CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
		// Same ARGB packing as the WebView background, giving 0xFF1E1E1E for the toolbar.
		builder.setToolbarColor( 255 << 24 | 30 << 16 | 30 <<8 | 30 );
		builder.addDefaultShareMenuItem();
		customTabsIntent = builder.build();
		
	    // Preloads the first interstitial so a later interstitial() call from the page can show at
	    // once.
	    requestNewInterstitial();
	}
	
    /**
     * Both banner and interstitial loads go through here. Each call reapplies the test device list
     * to the global MobileAds configuration, then returns a plain request.
     */
    private AdRequest createAdRequest()
    {
    	/**
    	// Create an ad request. Check your logcat output for the hashed device ID to
    	// get test ads on a physical device.
    	**/
    			
    	java.util.List<String> testDevices = Arrays.asList(
    			"814597A89CE762658CE3B14FDF53B995",
    			"8F58752CE54D675341576EDD1D860D70",
    			"B5F72565A608A8D8762094D73F183695",
    			"7C6AA4654A6DADC3C3D68AC879A026AC",
    			"09596020D7575F4C8BD8F44B5B06DD4B",
    			"3146E18DE1E9B00A35436F0A15A76939",
    			"724EB84359AC4BDC6F4946CA883F05E3",
    			"6D872A7D15BC68D58427B3B5A913DD77",
    			"FCC9C4CBA2EB39828541F69C209EAF51",
    			"ED50A54A53C5796C6AF0E35E42B0D131",
    			"33BE2250B43518CCDA7DE426D04EE231"
    			);    			
    			// Set test devices.
    				
    	RequestConfiguration requestConfiguration =
    			new RequestConfiguration.Builder().setTestDeviceIds(testDevices).build();
    	// This setting applies to every later ad request in the process, not just the one built
    	// below.
    	MobileAds.setRequestConfiguration(requestConfiguration);
    				
    	// Initiate a generic request to load it with an ad.
    	return( new AdRequest.Builder().build() );
    }
    	
	/**
	 * The load is asynchronous: mInterstitialAd keeps its old value until one of the callbacks
	 * below runs.
	 */
	private void requestNewInterstitial() {

    	AdRequest adRequest = createAdRequest();
    	
	    InterstitialAd.load(this,
							INTERSTITIAL_UNIT_ID, 
							adRequest,
							new InterstitialAdLoadCallback()
							{
								@Override
								public void onAdLoaded(InterstitialAd interstitialAd) {
									Main.this.mInterstitialAd = interstitialAd;
									Log.i(LOG_TAG, "onAdLoaded");

									// Set on each newly loaded ad. Whether it shows or fails to
									// show, the reference is dropped and a new one is loaded, so
									// each ad is shown at most once.
									Main.this.mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
										@Override
										public void onAdDismissedFullScreenContent() {
											Log.d("TAG", "The ad was dismissed.");
										}

										@Override
										public void onAdFailedToShowFullScreenContent(AdError adError) {
											// Called when fullscreen content failed to show.
											// Make sure to set your reference to null so you don't
											// show it a second time.
											Main.this.mInterstitialAd = null;
											requestNewInterstitial();
											Log.d("TAG", "The ad failed to show.");
										}

										@Override
										public void onAdShowedFullScreenContent() {
											// Called when fullscreen content is shown.
											// Make sure to set your reference to null so you don't
											// show it a second time.
											Main.this.mInterstitialAd = null;
											requestNewInterstitial();
											Log.d("TAG", "The ad was shown.");
										}
									});
								}


								@Override
								public void onAdFailedToLoad(LoadAdError loadAdError) {
									Log.i(LOG_TAG, loadAdError.getMessage());
									// No retry here; the next showInterstitial call starts a fresh
									// load.
									Main.this.mInterstitialAd = null;
								}
							});
	}

	private void showInterstitial() {
        // When nothing is loaded, this request is dropped. The load started here only serves a
        // later call.
        if (mInterstitialAd != null) {
			   mInterstitialAd.show(Main.this);
		  } else {
			   Log.d(LOG_TAG, "Interstitial not loaded");
			  requestNewInterstitial();
		  }
    }

	   private AdSize getAdSize() 
	   {
	        Display      display = getWindowManager().getDefaultDisplay();
	        DisplayMetrics metrics = new DisplayMetrics();
	        display.getMetrics(metrics);
	        float density = metrics.density;
	        // Converts to density-independent width: 1080 px at density 2.625 gives 411.43, which
	        // the cast truncates to 411.
	        int adWidth = (int) (metrics.widthPixels / density);
	        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
	    }
	   
	private void createAdView()
	{
		LinearLayout layout = this.findViewById( R.id.mainLayout );
		
		// Removes and destroys the old banner first, so a rebuild never leaves two banners in the
		// layout.
		if ( this.adView != null )
		{
			layout.removeView( this.adView );
			this.adView.destroy();
			this.adView = null;
		}
		this.adView = new AdView( this );
		
		this.adView.setAdUnitId( AD_UNIT_ID );
		this.adView.setAdSize(getAdSize());
		
		layout.addView( this.adView );
		
		AdRequest request = createAdRequest();
		
		this.adView.loadAd( request );			
	}
	
	@Override
	public void onConfigurationChanged( Configuration newConfig)
	{
		super.onConfigurationChanged( newConfig );
		// Rebuilds the banner so its adaptive size matches the new screen width, for example after
		// rotation.
		createAdView();
		Log.d( LOG_TAG, "New Ad");
	}
	
	@Override
    public void onAttachedToWindow() 
	{
        super.onAttachedToWindow();
        Window window = getWindow();
        // Switches the window to a translucent pixel format once it is attached.
        window.setFormat(PixelFormat.TRANSLUCENT);
    }

	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event ) 
	{
	    // Only the first Back event counts. Auto-repeats with a repeat count above zero fall
	    // through to the default handling.
	    if ( ( keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0)
	    {
	    	if ( this.backKeyCanceled )
	    	{
	    		// Navigate back in JavaScript
	    		mHandler.post( new Runnable() {
	    			
		    			public void run() 
		    			{
		    				Main.this.mWebView.loadUrl("javascript:onBackKey()");						
		    			} 
	    		});
	    		// Consuming the key stops the default Back handling, which would otherwise finish
	    		// the activity.
	    		return( true );
	    	}
	    }
	    return super.onKeyDown( keyCode, event );
	}
	
	@Override
	public void onResume()
	{
		// Forwards the lifecycle to the banner so it resumes with the activity and pauses in
		// onPause.
		if ( this.adView != null )
			this.adView.resume();
		super.onResume();
	}
	
	@Override
	public void onPause()
	{
		if (  this.adView != null)
			this.adView.pause();
		super.onPause();
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
	}
	
	@Override
	public void onDestroy()
	{
		// Releases the banner's resources before the activity is torn down.
		if ( this.adView != null )
			this.adView.destroy();
		Log.d( LOG_TAG, "Destroyed" );					
		super.onDestroy();
	}
}
