/*
 * Sends the back key to the main screen twice and checks that the first press only shows the
 * warning toast while the second finishes the activity.
 */
package com.obbevel.mygold.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.obbevel.mygold.AppDriver;
import com.obbevel.mygold.AppRunner;
import com.obbevel.mygold.MainActivityV2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/** Back on the main screen: the first press warns, a second one within 2 s leaves the app. */
@RunWith(AppRunner.class)
public class MainExitTest {

    private static void back(MainActivityV2 main) {
        // A full down and up pair is sent, and the main looper is idled so that posted work such
        // as the toast runs before the asserts.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    @Test
    public void doubleBackLeavesTheMainScreen() {
        MainActivityV2 main = AppDriver.startMain(false);
        back(main);
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        back(main);
        assertTrue(main.isFinishing());
    }
}
