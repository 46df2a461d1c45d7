/*
 * Hosts a single screen: a web view that opens a fixed home URL, with a toolbar whose buttons move
 * through the web view, open external intents or share the current page. onCreate wires every
 * control and starts two background loops. The first runs once a second and, after a three-second
 * splash period, reuses the splash overlay with a connection-lost message whenever AppModel
 * reports no network. The second asks the AdBuddiz SDK to show an ad while the activity is
 * visible. onResume and onPause keep isActivityVisible and the web view in step, and onDestroy
 * stops the ad loop.
 */
package common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.purplebrain.adbuddiz.sdk.AdBuddiz;
import com.webapp.Travelodge.R;

import java.util.Locale;

public class App extends Activity {

    /**
     * Assigned in onCreate before setContentView, so TextViewCustom views inflated from the layout
     * read a loaded font.
     */
    public static Typeface FONT_REGULAR;
    /**
     * Latest created instance, passed to AdBuddiz from the ad loop.
     */
    public static App Object;
    AppModel Model;
    /**
     * Home page, loaded at start and by both home controls.
     */
    public static String WEB_URL = "http://webapp-home.example";
    public WebView webView;
    /**
     * Splash overlay whose tag is "wait" during the first three seconds and null afterwards;
     * OnEverySecond changes it only while the tag is null.
     */
    RelativeLayout splashCtrl;

    RelativeLayout rl_home;
    TextView tv_connectionLost;

    /**
     * Ad loop thread, started by StartAds and interrupted in onDestroy.
     */
    Thread adThread;
    /** The handler in place before any App replaced it, to which uncaught exceptions are passed on. */
    static Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Model = new AppModel(getApplicationContext());
        Object = this;
        Locale.setDefault(Locale.ENGLISH);

        // Replaces the process-wide handler, so an uncaught exception on any thread is written to
        // the log file and then passed on to the default handler.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                // An empty name is logged when no thread is given.
                String ThreadName = thread != null ? thread.getName() : "";
                String StackTrace = AppModel.getStackTrace(throwable);
                AppModel.WriteLog("ExceptionsLog", ThreadName, StackTrace);
                // defaultHandler was captured when the class loaded, before this handler replaced
                // it, so the platform's usual crash handling still runs after logging.
                if (defaultHandler != null)
                    defaultHandler.uncaughtException(thread, throwable);
            }
        });

        // Loaded before setContentView because TextViewCustom reads it while the layout is
        // inflated.
        FONT_REGULAR = Typeface.createFromAsset(getAssets(), "Proxima.ttf");

        setContentView(R.layout.main);

        final AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        tv_connectionLost = findViewById(R.id.tv_connectionLost);
        splashCtrl = findViewById(R.id.splashCtrl);
        // Keeps OnEverySecond from touching the splash until the delayed task below clears the
        // tag.
        splashCtrl.setTag("wait");
        rl_home = findViewById(R.id.rl_home);

        webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setPluginsEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setBuiltInZoomControls(false);
        // With the wide viewport below, pages render zoomed out to fit the screen width.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);

        webView.loadUrl(WEB_URL);
        // Loading the URL in the same view and returning true keeps every followed link inside
        // this web view instead of an external browser.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        // Does nothing when there is no history, unlike onBackPressed, which then leaves the
        // activity.
        findViewById(R.id.fl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                try {
                    if (webView.canGoBack()) {
                        webView.goBack();
                    }
                } catch (Exception ex) {
                    AppModel.ApplicationError(ex, "App::fl_back");
                }
            }
        });

        findViewById(R.id.fl_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                try {
                    webView.loadUrl(WEB_URL);
                } catch (Exception ex) {
                    AppModel.ApplicationError(ex, "App::fl_home");
                }
            }
        });

        // Builds the store listing URL from this app's own package name.
        findViewById(R.id.fl_rate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(
                        Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="
                        + App.this.getPackageName()));
                startActivity(browserIntent);
            }
        });

        // Social pages load inside the embedded web view, replacing the current page and adding to
        // its back history.
        findViewById(R.id.fl_face).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                try {
                    webView.loadUrl("https://www.facebook.com/ExampleCompany/");
                } catch (Exception ex) {
                    AppModel.ApplicationError(ex, "App::fl_face");
                }
            }
        });

        findViewById(R.id.fl_linked).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                try {
                    webView.loadUrl("https://www.linkedin.com/company/example-company");
                } catch (Exception ex) {
                    AppModel.ApplicationError(ex, "App::fl_linked");
                }
            }
        });

        findViewById(R.id.fl_call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                try {
                    // ACTION_CALL places the call without a dialer step; without call permission
                    // startActivity throws, and the catch below logs it.
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:+10000000000"));
                    startActivity(intent);
                } catch (Exception ex) {
                    AppModel.ApplicationError(ex, "App::fl_call");
                }
            }
        });

        findViewById(R.id.fl_email).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                try {
                    // A mailto URI with ACTION_VIEW lets an installed mail client take it; with
                    // none, the thrown exception is logged.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri data = Uri.parse("mailto:info@company.example");
                    intent.setData(data);
                    startActivity(intent);
                } catch (Exception ex) {
                    AppModel.ApplicationError(ex, "App::fl_email");
                }
            }
        });

        findViewById(R.id.fl_twit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                try {
                    webView.loadUrl("https://mobile.twitter.com/ExampleUser");
                } catch (Exception ex) {
                    AppModel.ApplicationError(ex, "App::fl_twit");
                }
            }
        });

        findViewById(R.id.fl_goog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                try {
                    webView.loadUrl("https://plus.google.com/u/0/000000000000000000000/posts");
                } catch (Exception ex) {
                    AppModel.ApplicationError(ex, "App::fl_goog");
                }
            }
        });

        findViewById(R.id.fl_pint).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                try {
                    webView.loadUrl("https://www.pinterest.com/exampleuser/");
                } catch (Exception ex) {
                    AppModel.ApplicationError(ex, "App::fl_pint");
                }
            }
        });

        findViewById(R.id.fl_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                try {
                    webView.reload();
                } catch (Exception ex) {
                    AppModel.ApplicationError(ex, "App::fl_share");
                }
            }
        });

        // Shares the current page's title and URL as plain text.
        findViewById(R.id.fl_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                try {
                    Share();
                } catch (Exception ex) {
                    AppModel.ApplicationError(ex, "App::fl_share");
                }
            }
        });

        rl_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                try {
                    webView.loadUrl(WEB_URL);
                } catch (Exception ex) {
                    AppModel.ApplicationError(ex, "App::iv_home");
                }
            }
        });

        // Posted on the main thread; after 3000 ms it clears the tag and hides the splash, handing
        // the overlay over to OnEverySecond.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                splashCtrl.setTag(null);
                splashCtrl.setVisibility(View.GONE);
            }
        }, 3000);

        // Runs until the activity is destroyed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The flag is checked once per pass, so one more tick can run after destruction;
                // an interrupt only prints and the loop goes on.
                while (!isDestroyed()) {
                    OnEverySecond();
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } /*end try*/
                }
            }
        }).start();

        // The key is set before caching starts, and cacheAds begins preloading so that
        // isReadyToShowAd can later become true.
        AdBuddiz.setPublisherKey("YOUR_ADBUDDIZ_PUBLISHER_KEY");
        AdBuddiz.cacheAds(this);
        StartAds();
    } //End onCreate

    /**
     * Polls for an ad every second until one has been shown, then every 60 seconds; an ad ready at
     * 3.5 s is shown at the 4 s tick, and the next try comes about 60 s later.
     */
    private void StartAds() {

        adThread = new Thread(new Runnable() {
            @Override
            public void run() {

                // onDestroy interrupts the thread, which ends the loop, also during sleep.
                while (!adThread.isInterrupted()) {
                    try {
                        // Read on this background thread but written on the UI thread after the
                        // first ad is shown.
                        if (displayedOnce == true)
                            Thread.sleep(60 * 1000);
                        else
                            Thread.sleep(1 * 1000);
                    } catch (InterruptedException e) {
                        // An interrupt during sleep ends the loop at once; otherwise the while
                        // condition ends it at the next check.
                        break;
                    }

                    // The SDK calls and the visibility check run on the UI thread, so a paused
                    // activity never gets an ad.
                    App.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (AdBuddiz.isReadyToShowAd(App.Object)
                                        && isActivityVisible) {
                                    AdBuddiz.showAd(App.Object);
                                    displayedOnce = true;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

            }
        });
        adThread.start();

    }

    /**
     * Becomes true once, after the first ad, which stretches the ad interval from one second to a
     * minute.
     */
    boolean displayedOnce = false;
    /**
     * Starts true because onCreate comes before the first onResume; onResume and onPause keep it
     * current.
     */
    boolean isActivityVisible = true;

    @Override
    protected void onResume() {
        super.onResume();
        isActivityVisible = true;
        // Resumes the web view along with the activity; onPause pauses it again.
        webView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActivityVisible = false;
        webView.onPause();
    }

    protected void onDestroy() {
        super.onDestroy();
        // Releases the SDK and stops the ad loop; the once-a-second loop ends by itself through
        // isDestroyed.
        AdBuddiz.onDestroy();
        adThread.interrupt();
    }

 /**
  * The chooser lets the user pick a target app each time, rather than reusing a default.
  */
 private void Share() {
     Intent sharingIntent = new Intent(Intent.ACTION_SEND);

            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT,
                    webView.getTitle());
            sharingIntent.putExtra(Intent.EXTRA_TEXT, webView.getUrl());
            startActivity(Intent.createChooser(sharingIntent, "Share URL via"));
 }

    @Override
    public void onBackPressed() {
        // The back key walks the web history first and leaves the activity only when no history
        // remains.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Called from the background loop and posts to the UI thread because it touches views. Once
     * the splash tag is cleared, it shows the overlay with the connection-lost text while there is
     * no network and hides both when the network returns, checking again each second.
     */
    public void OnEverySecond() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (splashCtrl.getTag() == null) {
                    if (AppModel.Object.IsNetworkAvailable()) {
                        tv_connectionLost.setVisibility(View.GONE);
                        splashCtrl.setVisibility(View.GONE);
                    } else {
                        tv_connectionLost.setVisibility(View.VISIBLE);
                        splashCtrl.setVisibility(View.VISIBLE);
                    }
                }

            }
        });

    }

}
