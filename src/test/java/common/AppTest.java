/*
 * Runs App under Robolectric and checks its launch state, splash timing, toolbar actions, back-key
 * handling, WebView pause and resume, the offline overlay and the two failure logs. Each test gets
 * a fresh activity from launch and keeps the WebView's shadow to inspect loaded URLs and the
 * goBack and reload counts. App's background work runs on real threads. For that reason idleFor
 * sleeps real time first and then drains the main looper, so whatever those threads posted to the
 * UI has run before the asserts.
 */
package common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import com.webapp.Travelodge.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    ActivityController<App> controller;
    App app;
    ShadowWebView web;

    @Before
    public void launch() {
        // setup runs create, start and resume, so each test begins with a visible activity whose
        // first page load has already been requested.
        controller = Robolectric.buildActivity(App.class).setup();
        app = controller.get();
        web = shadowOf(app.webView);
    }

    void tap(int id) {
        app.findViewById(id).performClick();
    }

    /**
     * The sleep gives background threads real time to run; idling the main looper then executes
     * the UI work they posted, which would otherwise still be waiting in the queue.
     */
    static void idleFor(long millis) throws InterruptedException {
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the whole log as text; this throws if nothing has been written under that name yet.
     */
    String log(String name) throws Exception {
        return new String(Files.readAllBytes(new File(app.getFilesDir(), name + ".log").toPath()));
    }

    @Test
    public void launchShowsSiteFontBannerAndSplash() {
        TextView lost = app.findViewById(R.id.tv_connectionLost);
        assertNotNull(App.FONT_REGULAR);
        assertEquals(App.FONT_REGULAR, lost.getTypeface());
        assertEquals("Ad", ((TextView) app.findViewById(R.id.adView)).getText().toString());
        assertTrue(app.webView.getSettings().getJavaScriptEnabled());
        assertEquals(App.WEB_URL, web.getLastLoadedUrl());
        assertEquals(View.VISIBLE, app.splashCtrl.getVisibility());
        // Advancing the looper clock by three seconds runs what App scheduled within that time,
        // after which the splash is gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, app.splashCtrl.getVisibility());
    }

    @Test
    public void toolbarNavigatesInsideTheWebView() {
        // A true return means the client handles the link itself, and the next check shows it
        // loads in the same WebView.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(app.webView, "http://webapp-home.example/a"));
        assertEquals("http://webapp-home.example/a", web.getLastLoadedUrl());
        tap(R.id.fl_back);
        // With no back history the button does nothing; goBack is counted only after
        // setCanGoBack(true).
        assertEquals(0, web.getGoBackInvocations());
        web.setCanGoBack(true);
        tap(R.id.fl_back);
        assertEquals(1, web.getGoBackInvocations());
        tap(R.id.fl_face);
        assertEquals("https://www.facebook.com/ExampleCompany/", web.getLastLoadedUrl());
        tap(R.id.fl_home);
        assertEquals(App.WEB_URL, web.getLastLoadedUrl());
        // fl_pint gets no check of its own; rl_home is then expected to bring back the home URL.
        tap(R.id.fl_pint);
        tap(R.id.rl_home);
        assertEquals(App.WEB_URL, web.getLastLoadedUrl());
        tap(R.id.fl_refresh);
        assertEquals(1, web.getReloadInvocations());
    }

    @Test
    public void toolbarStartsRateCallEmailAndShare() {
        tap(R.id.fl_rate);
        Intent rate = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.webapp.Travelodge", rate.getDataString());
        tap(R.id.fl_call);
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+10000000000", call.getDataString());
        tap(R.id.fl_email);
        assertEquals("mailto:info@company.example", shadowOf(app).getNextStartedActivity().getDataString());
        tap(R.id.fl_share);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        // The share intent travels inside the chooser as its EXTRA_INTENT extra.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(app.webView.getTitle(), share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(App.WEB_URL, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void backKeyGoesBackThenCloses() {
        web.setCanGoBack(true);
        // Both halves of the key press are dispatched; with history, back steps the WebView back
        // and the activity stays open.
        app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(app.isFinishing());
        web.setCanGoBack(false);
        app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Without history the same key press finishes the activity.
        assertTrue(app.isFinishing());
    }

    @Test
    public void webViewPausesAndResumesWithTheActivity() {
        controller.pause();
        assertTrue(web.wasOnPauseCalled());
        controller.resume();
        assertTrue(web.wasOnResumeCalled());
    }

    @Test
    public void offlineOverlayFollowsTheNetwork() throws Exception {
        // Letting the splash time pass first means the later VISIBLE check comes from losing the
        // network, not from launch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // A null active network is what IsNetworkAvailable reports as offline; the 1.5 second wait
        // gives App's background check time to notice and post the change.
        shadowOf(manager).setActiveNetworkInfo(null);
        idleFor(1500);
        assertEquals(View.VISIBLE, app.splashCtrl.getVisibility());
        assertEquals(View.VISIBLE, app.tv_connectionLost.getVisibility());
        shadowOf(manager).setActiveNetworkInfo(network);
        idleFor(1500);
        assertEquals(View.GONE, app.splashCtrl.getVisibility());
        assertEquals(View.GONE, app.tv_connectionLost.getVisibility());
        // After destroy the network check must be stopped, so losing the network again leaves the
        // splash hidden.
        controller.pause().stop().destroy();
        idleFor(1500);
        shadowOf(manager).setActiveNetworkInfo(null);
        idleFor(1500);
        assertEquals(View.GONE, app.splashCtrl.getVisibility());
    }

    @Test
    public void uncaughtExceptionIsWrittenToTheExceptionsLogAndPassedOn() throws Exception {
        Throwable[] passedOn = new Throwable[1];
        // Replacing App's stored default handler captures the error App forwards after logging it.
        App.defaultHandler = (source, error) -> passedOn[0] = error;
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("broken");
        }, "worker-7");
        thread.start();
        // join returns only after the uncaught-exception handler has finished on that thread, so
        // the log is complete before it is read.
        thread.join();
        String log = log("ExceptionsLog");
        // The entry must carry the thread name worker-7 together with the exception's class and
        // message.
        assertTrue(log, log.contains("worker-7") && log.contains("IllegalStateException: broken"));
        assertTrue(passedOn[0] instanceof IllegalStateException);
    }

    @Test
    public void failedToolbarActionIsWrittenToTheErrorLog() throws Exception {
        // With activity checking on, startActivity throws ActivityNotFoundException when nothing
        // resolves the intent, so the call button fails.
        shadowOf(app.getApplication()).checkActivities(true);
        tap(R.id.fl_call);
        String log = log("ErrorsLog");
        // The failure is expected in ErrorsLog under the place tag App::fl_call, followed by the
        // exception's trace.
        assertTrue(log, log.contains("App::fl_call") && log.contains("ActivityNotFoundException"));
    }
}
