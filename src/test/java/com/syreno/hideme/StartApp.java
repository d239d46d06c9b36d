/*
 * Runs a first start with native graphics on a 360x640 dp xhdpi screen, waits for the connection,
 * then draws MainActivity and the ConnectedActivity it started into PNG files.
 */
package com.syreno.hideme;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** README's start: the app's first start on a phone (scan, choose a server, connect), with screenshots in target/. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTestBase {

    @Test
    public void firstStart() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> connected(main));
        // Three more seconds of looper time let delayed UI work, such as animations, finish before
        // the shot.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        screenshot(main.getWindow().getDecorView(), "main.png");
        // The next started activity is ConnectedActivity, built from that same intent.
        View connectedPage = Robolectric.buildActivity(ConnectedActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().get().getWindow().getDecorView();
        shadowOf(Looper.getMainLooper()).idle();
        screenshot(connectedPage, "connected.png");
    }

    static void screenshot(View view, String name) throws IOException {
        // Uses the view's laid-out size; a view not yet laid out has zero size, which createBitmap
        // rejects.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The target directory must exist, or FileOutputStream throws; PNG ignores the quality of
        // 100.
        File file = new File("target", name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }
}
