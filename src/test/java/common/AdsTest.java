package common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.purplebrain.adbuddiz.sdk.AdBuddiz;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** In a JVM of its own (surefire reuses no fork), so no ad loop of another test's App runs here. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Test
    public void interstitialShowsOnlyWhileVisibleUntilDestroyed() throws Exception {
        // The first start loads and instruments every class and takes seconds; after it, a start
        // and pause fit well inside the ad loop's first second.
        Robolectric.buildActivity(App.class).setup().pause().stop().destroy();
        ActivityController<App> controller = Robolectric.buildActivity(App.class).setup().pause();
        // The newest dialog before any ad, so that a later ad can be told apart from it.
        Dialog before = ShadowDialog.getLatestDialog();
        // While paused, 1.5 seconds of the ad loop must bring no new dialog.
        AppTest.idleFor(1500);
        assertSame(before, ShadowDialog.getLatestDialog());
        controller.resume();
        // After the resume, a new dialog must be showing within 1.5 seconds.
        AppTest.idleFor(1500);
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad != before && ad.isShowing());
        controller.pause().stop().destroy();
        // The AdBuddiz stub is false only while it holds no key or no cached activity.
        assertFalse(AdBuddiz.isReadyToShowAd(controller.get()));
        // The ad thread must end soon after the destroy rather than go on running.
        controller.get().adThread.join(2000);
        assertFalse(controller.get().adThread.isAlive());
    }
}
