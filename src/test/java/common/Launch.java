package common;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start, not a test: `mvn -q test -Dtest=Launch` starts App as the launcher does, lets the
 * splash pass, prints what the WebView shows and saves a picture of the window to
 * target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void start() throws Exception {
        App app = Robolectric.buildActivity(App.class).setup().get();
        // Four seconds of looper time, more than the three after which AppTest expects the splash
        // gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        System.out.println("WebView shows: " + shadowOf(app.webView).getLastLoadedUrl());
        System.out.println("Splash showing: " + (app.splashCtrl.getVisibility() == View.VISIBLE));
        View root = app.getWindow().getDecorView();
        // The decor view already has its size from setup(), and NATIVE graphics mode makes draw()
        // produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory and fails if target does not exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
