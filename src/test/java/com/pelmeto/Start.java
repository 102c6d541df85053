package com.pelmeto;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its host does: the Pelmeto application (Robolectric creates it), then SplashActivity;
 * each activity it starts is built in turn until none follows. Prints the screen reached (activity and
 * visible fragments) and saves it as start.png in the build directory (target/start.png).
 * Run: mvn -q test -Dtest=Start            (a fresh install: the setup wizard)
 *      mvn -q test -Dtest=Start -Dplant=configured   (a plant set up by TestPlant: Home)
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTestBase {

    @Test
    public void start() throws Exception {
        TestPlant plant = "configured".equals(System.getProperty("plant")) ? TestPlant.configure(false) : null;
        try {
            Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
            for (int hop = 0; hop < 5; hop++) {
                final Activity current = activity;
                // Splash waits 100 ms; then give the screen 2 s to start another one.
                long until = System.currentTimeMillis() + 2000;
                TestPlant.waitFor(() -> shadowOf(current).peekNextStartedActivity() != null
                        || System.currentTimeMillis() > until);
                Intent next = shadowOf(current).getNextStartedActivity();
                if (next == null) break;
                if (next.getComponent() == null) {
                    System.out.println("Started outside the app: " + next);
                    continue;
                }
                activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
            }
            List<String> fragments = new ArrayList<>();
            if (activity instanceof FragmentActivity) {
                for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                    if (f.isVisible()) fragments.add(f.getClass().getSimpleName());
                }
            }
            File png = new File(new File(System.getProperty("java.class.path").split(File.pathSeparator)[0])
                    .getParentFile(), "start.png");
            View decor = activity.getWindow().getDecorView();
            DisplayMetrics dm = activity.getResources().getDisplayMetrics();
            decor.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, dm.widthPixels, dm.heightPixels);
            Bitmap bitmap = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            try (OutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen reached: " + activity.getClass().getName()
                    + (fragments.isEmpty() ? "" : " showing " + String.join(", ", fragments)) + "; saved " + png);
            assertTrue(png.length() > 0);
        } finally {
            if (plant != null) plant.stop();
        }
    }
}
