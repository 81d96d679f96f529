/*
 * Drives a first start from the splash screen through the main screen and each bottom tab,
 * printing the visible text of every screen and saving a PNG of it when it has a size. The storage
 * permission is granted first, and the first dialog is dismissed through its default button. The
 * test then waits for the splash to start the main activity, for its tabs to exist and for the
 * base login to finish before it reports. report walks the view tree through collect, so only
 * visible TextViews with non-empty text are printed, in depth-first order.
 */
package com.obbevel.mygold;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbevel.spdq.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command (README): opens the app from its launcher with the server stand-in up, as a
 * user does on a first start, and reports what each screen shows; screenshots go to
 * target/screens/. Run with: mvn -B test -Dtest=StartTour
 */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTour {

    @Test
    public void tour() throws Exception {
        // The grant happens before the splash is opened, so any permission check made during
        // startup already finds it granted.
        Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
                .grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SplashActivity splash = AppDriver.open(SplashActivity.class, null);
        // The latest dialog right after opening the splash is reported as the privacy screen, then
        // closed through its default button.
        Dialog privacy = AppDriver.latestDialog();
        report("1-privacy", privacy.getWindow().getDecorView());
        AppDriver.tap(privacy.findViewById(R.id.default_btn));
        report("2-splash", splash.getWindow().getDecorView());
        // Polls until the splash has queued an activity start; follow then builds that started
        // activity as MainActivityV2.
        AppDriver.waitUntil("the main screen", () -> Shadows.shadowOf(splash).peekNextStartedActivity() != null);
        MainActivityV2 main = AppDriver.follow(splash, MainActivityV2.class);
        AppDriver.waitUntil("the tabs", () -> !main.bottomViews.isEmpty());
        AppDriver.waitUntil("the device login", com.obbevel.mygold.service.AppServer::hasBaseLogged);
        report("3-main", main.getWindow().getDecorView());
        // Index 0 is skipped; with four tabs this reports 4-tab-1, 4-tab-2 and 4-tab-3.
        for (int i = 1; i < main.bottomViews.size(); i++) {
            AppDriver.tap(main.bottomViews.get(i));
            // The condition is true at once, so this wait ends on its first check.
            AppDriver.waitUntil("the tab", () -> true);
            report("4-tab-" + i, main.getWindow().getDecorView());
        }
    }

    private static void report(String name, View root) throws Exception {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        System.out.println("[screen " + name + "] " + String.join(" | ", texts));
        // A view that is not laid out yet has zero width or height, and Bitmap.createBitmap
        // rejects such sizes, so only the texts are printed then.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File dir = new File("target/screens");
            // mkdirs returns false when the folder already exists; the result is ignored and the
            // write below still runs.
            dir.mkdirs();
            try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    private static void collect(View view, List<String> texts) {
        // A hidden or gone view ends the walk for its whole subtree, so text inside invisible
        // containers is never printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Newlines become spaces so each screen stays on one printed line.
            texts.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
