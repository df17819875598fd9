/*
 * Runs the splash activity until it finishes itself, then builds MainActivity from the exact
 * intent the splash started, so it gets the same extras it would on a device. The test then waits
 * for the home container to show, walks the whole decor view for visible non-empty texts, and
 * requires more than ten of them. The drawn screen is written to disk only after that assertion
 * passes.
 */
package org.ixratec.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.ixratec.app.view.activity.MainActivity;
import org.ixratec.app.view.activity.SplashScreenActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): the launcher activity, then MainActivity on Home filled from the
 * site. Prints the texts that show and saves the screen as target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class AppStartTest {

    @Test
    public void startShowsTheHomeFeed() throws Exception {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // The splash ends by starting the next screen; only once it is finishing is that intent
        // sure to be recorded.
        Wait.until(splash::isFinishing);
        Intent next = shadowOf(splash).getNextStartedActivity();

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        View home = main.findViewById(R.id.home_container);
        Wait.until(() -> home.getVisibility() == View.VISIBLE);
        // Gives results that arrive on other threads time to reach the home screen before its
        // texts are read.
        Thread.sleep(1000);
        Wait.until(() -> true);

        View root = main.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        for (String text : texts) {
            System.out.println(text);
        }
        // More than ten visible texts is the bar for a home screen that the site's content has
        // filled.
        assertTrue(texts.size() > 10);

        // The bitmap matches the laid-out decor view; createBitmap throws IllegalArgumentException
        // if either side is zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // FileOutputStream throws FileNotFoundException when the target directory does not exist.
        try (FileOutputStream out = new FileOutputStream(new File("target", "start-screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Depth-first, in drawing order. A view that is not VISIBLE (INVISIBLE or GONE) is skipped
     * together with its whole subtree, because its children are never visited.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Subclasses such as Button and EditText count as TextViews; views with empty text are
        // left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
